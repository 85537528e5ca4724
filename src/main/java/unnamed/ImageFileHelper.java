/*
 * Makes named folders for pictures. It keeps only the application context of whatever context it
 * is given, and getInstance returns a new helper on every call.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class ImageFileHelper {
    private final Context context;

    private ImageFileHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageFileHelper getInstance(Context context) {
        return new ImageFileHelper(context);
    }

    /**
     * A folder for pictures under the app's external pictures folder, made when missing.
     */
    public File createImageDir(String name) {
        File base = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // When external storage is unavailable and getExternalFilesDir returns null, the folder
        // goes under internal files instead.
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
