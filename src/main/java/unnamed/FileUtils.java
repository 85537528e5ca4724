/*
 * Static path and file helpers for the reader, the local import and the Wi-Fi transfer. Paths come
 * from StoragePaths and files are made on demand by getFile. Reads and writes go through the
 * private copy, which always closes both streams. Most helpers print or swallow IOException and
 * return an empty or null result; createTempFile, moveFile and unzip pass it on.
 */
package unnamed;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the reader, the local import and the Wi-Fi transfer.
 */
public class FileUtils {

    /**
     * Returns the file, creating it and its folders when missing.
     */
    public static File getFile(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                // getParentFile is null for a bare file name, so path must include a folder.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            // The File is returned even when creating it failed, so it may not exist.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The file that records which chapters of a book are downloaded.
     */
    public static File getRecordFile(String bookId) {
        return getFile(StoragePaths.recordDir + File.separator + bookId + ".txt");
    }

    /**
     * A local book's text: localBookDir/<name>/1.txt.
     */
    public static File getBookFile(String name) {
        return getFile(StoragePaths.localBookDir + File.separator + name + File.separator + "1.txt");
    }

    public static File createTempFile() throws IOException {
        File dir = new File(StoragePaths.sdCachePath);
        dir.mkdirs();
        // The folder must exist before createTempFile can place a file in it; the name gets a
        // random middle between upload and .tmp.
        return File.createTempFile("upload", ".tmp", dir);
    }

    public static boolean moveFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        if (to.exists()) {
            to.delete();
        }
        // A rename is tried first. When it fails, for example across storage volumes, the bytes
        // are copied, and the result is whether the source could then be deleted.
        if (from.renameTo(to)) {
            return true;
        }
        copy(new FileInputStream(from), new FileOutputStream(to));
        return from.delete();
    }

    public static void deleteIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes everything in the folder; the folder stays, so a cache opened on it still writes.
     */
    public static void deleteDir(File dir) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Each child folder is emptied before its own delete, because only an empty folder can be
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
                file.delete();
            }
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.5KB".
     */
    public static String formatSize(long size) {
        // Zero and negative sizes both give 0B.
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // group is the largest power of 1024 not above size, capped at TB. Example: 5000000 gives
        // a log ratio of about 2.23, so group is 2, and 5000000 / 1048576 prints as 4.8MB.
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        // The pattern keeps at most one decimal and groups thousands in the default locale, so
        // 1000 to 1023 in a unit carry a separator, as in 1,023B.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + units[group];
    }

    /**
     * Returns "" when the file cannot be read.
     */
    public static String readText(String path, String charset) {
        try {
            // readBytes already turns read errors into an empty array, so an unreadable file
            // decodes to empty text. This catch handles an unknown charset name.
            return new String(readBytes(new File(path)), charset);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeText(String path, String text, boolean append) {
        Writer writer = null;
        try {
            // append true adds to the end and false replaces the contents; getFile creates the
            // file and its folders first.
            writer = new OutputStreamWriter(new FileOutputStream(getFile(path), append), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * The file's bytes; empty when it can't be read.
     */
    public static byte[] readBytes(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(new FileInputStream(file), out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a failure partway, the bytes read so far are still returned, so the result can be
        // partial.
        return out.toByteArray();
    }

    /**
     * Reads a file of the app's assets, e.g. "/index.html"; null when there is none.
     */
    public static byte[] readPathBytes(String path) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Asset paths are relative, so leading slashes are stripped: /index.html opens
            // index.html.
            copy(AppContextHolder.getContext().getAssets().open(path.replaceFirst("^/+", "")), out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static void unzip(String zipPath, String destDir) throws IOException {
        // The trailing separator makes the prefix test match only paths inside destDir, not a
        // sibling such as destDir2.
        String destPath = new File(destDir).getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // Entries whose resolved path falls outside destDir, such as names starting with
                // ../, are skipped and not written.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here because a zip need not list a folder entry
                    // before its files.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int n;
                    // zip.read stops at the end of the current entry, so this loop copies exactly
                    // one file.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * The unzipped EPUB of a book.
     */
    public static String getBookDir(String bookName) {
        return StoragePaths.EPUB_CACHE_PATH + File.separator + bookName;
    }

    /**
     * The folder of the OPF file that META-INF/container.xml names, e.g. "OEBPS"; "" when it sits
     * in the root.
     */
    public static String getContentFolder(String bookDir) {
        String container = readText(bookDir + "/META-INF/container.xml", "UTF-8");
        // Only the first full-path attribute counts. A missing container.xml reads as empty text,
        // finds no match and yields the root.
        Matcher matcher = Pattern.compile("full-path=\"([^\"]*)\"").matcher(container);
        if (!matcher.find()) {
            return "";
        }
        String opfPath = matcher.group(1);
        int slash = opfPath.lastIndexOf('/');
        // Example: OEBPS/content.opf gives OEBPS, while content.opf alone gives the empty string.
        return slash < 0 ? "" : opfPath.substring(0, slash);
    }

    public static boolean isContentInRoot(String bookDir) {
        return getContentFolder(bookDir).isEmpty();
    }

    /**
     * Both streams are always closed, even on failure, so callers pass fresh streams and must not
     * reuse them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
