/*
 * Static holder for a Context set by init, plus the thread init ran on and a Handler on the main
 * looper; getContext returns null until init has been called.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 用于持有全局的Context handler等
 */
public class AppContextHolder {
    private static Context mContext;

    private static Thread mainThread;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void init(Context context) {
        mContext = context;
        mainThread = Thread.currentThread();
    }

    public static Context getContext() {
        return mContext;
    }

}
