package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: under the app's external files folder, or its internal one when
 * there is no external storage. Folder paths used as prefixes end with a separator.
 */
public class StoragePaths {
    public static final String root = rootDir(AppContextHolder.getContext());
    public static final String sdCachePath = root + "/cache";
    public static final String bookCachePath = root + "/book" + File.separator;
    public static final String collectionPath = root + "/collection";
    public static final String localBookDir = root + "/local";
    public static final String recordDir = root + "/record";
    public static final String fontDir = root + "/font" + File.separator;
    public static final String EPUB_CACHE_PATH = root + "/epub";

    private static String rootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
