/*
 * Measures storage use by adding up the lengths of all files under a path; listFiles returns null
 * for a plain file, and then that file's own length is used.
 */
package unnamed;

import java.io.File;

public class CacheSizeUtil {
    /**
     * The size in bytes of the file, or of everything in the folder.
     */
    public double getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        double size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }
}
