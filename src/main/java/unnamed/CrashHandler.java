/*
 * A single shared instance whose start method does nothing, so calling it at startup installs no
 * uncaught-exception handler of its own.
 */
package unnamed;

import android.content.Context;

/** Stand-in for the maker's SDK crash reporter: uncaught exceptions keep the platform's handling. */
public class CrashHandler {
    private static final CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    public void start(Context ctx, int mode, Class<?> restartActivity) {
    }
}
