/*
 * Static helpers that write and remove the sources' cache files. open and writeStream first make
 * the parent folder, then write UTF-8 text or copy a stream byte for byte.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Opens, writes and removes the cache files of the site sources; missing folders are made.
 */
public class FileOpener {

    public static Writer open(Context context, File file) throws IOException {
        makeDirs(context, file.getParentFile());
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
    }

    public static boolean writeStream(Context context, InputStream in, File file) throws IOException {
        makeDirs(context, file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until end of stream. Both streams are closed afterwards, the
            // caller's input too, even when a write fails.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean deleteFile(Context context, File file) {
        return file.delete();
    }

    public static boolean makeDirs(Context context, File dir) {
        // True when the folder already exists or was created. False when mkdirs fails, for example
        // when a plain file of that name is in the way.
        return dir.isDirectory() || dir.mkdirs();
    }
}
