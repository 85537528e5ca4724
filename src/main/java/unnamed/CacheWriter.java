/*
 * Writes a novel's cache to disk as JSON. writeJson serializes one chapter straight to a file.
 * writeNovelFiles first writes a small index naming the host, the novel, a timestamp and the
 * chapter count, then writes the chapter links to a second file beside it, named after the index
 * file plus that timestamp. Each writer comes from FileOpener and is closed in a finally block
 * through closeQuietly, so a failure part-way through still releases the file.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CacheWriter {

    /**
     * Serializes one chapter through ChapterContentAdapter, so the JSON has that adapter's keys and
     * order. A null file returns without writing anything.
     */
    public static void writeJson(final Context context, final File file, final ChapterContent content) throws IOException {
        if (file == null) return;
        Writer writer = null;
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(ChapterContent.class, new ChapterContentAdapter());
            Gson gson = builder.create();
            writer = FileOpener.open(context, file);
            gson.toJson(content, writer);
            // Flushing and closing inside the try lets an IOException from these calls reach the
            // caller, instead of being dropped as closeQuietly would drop it.
            writer.flush();
            writer.close();

        } finally {
            // Runs whether or not writing threw, and ignores any IOException it hits, so an
            // exception from the try body is the one the caller sees.
            closeQuietly(writer);
        }
    }

    /**
     * The path is wrapped in a File before the null check, so a null filename fails in the File
     * constructor with a NullPointerException instead of returning quietly.
     */
    public static void writeJson(final Context context, final String filename, final ChapterContent content) throws IOException {
        writeJson(context, new File(filename), content);
    }


    public static void writeNovelFiles(final Context context,
                                       final boolean conv2tw,
                                       final String host,
                                       final String novelname,
                                       final String novelurl,
                                       final String cachefile,
                                       final List<ChapterLink> links) throws IOException {

        Writer writer = null;
        File indexfile = new File(cachefile);
        File parentdir = indexfile.getParentFile();
        // One timestamp goes into the index and into the data file name, which keeps the two files
        // paired: cachefile "book.json" at time 12345 gives the data file "book.json_12345".
        long time = System.currentTimeMillis();

        NovelIndex index = new NovelIndex();
        index.host = host;
        index.novelname = novelname;
        index.novelurl = novelurl;
        index.utc_timestamp = time;
        // All links go into a single data file. links must be non-null because its size is read
        // here.
        index.datafile_count = 1;
        index.chapters_count = links.size();
        index.base_datafile = indexfile.getName() + "_" + index.utc_timestamp;

        Writer indexWriter = null;
        try {
            indexWriter = FileOpener.open(context, indexfile);
            indexWriter.write(JsonUtils.toJson(index));
            indexWriter.flush();
            indexWriter.close();

        } finally {
            closeQuietly(indexWriter);
        }


        // The data file goes in the index file's directory. If cachefile has no directory part,
        // getParentFile returns null and the name resolves as a relative path.
        File datafile = new File(parentdir, index.base_datafile);

        try {
            writer = FileOpener.open(context, datafile);

            // conv2tw is passed on to ChapterLinkAdapter, which uses it to decide whether chapter
            // names are converted.
            writer.write(JsonUtils.toLinkJson(context, conv2tw, links));
            writer.flush();
            writer.close();

        } finally {
            closeQuietly(writer);
        }


    }

    /**
     * Accepts null and ignores any IOException from close, so it can run in a finally block
     * without hiding the original error.
     */
    public static void closeQuietly(Writer writer) {

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
    }
}
