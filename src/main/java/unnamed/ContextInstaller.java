package unnamed;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Installs the application's secondary dex files (MultiDex) from attachBaseContext.
 */
public class ContextInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
