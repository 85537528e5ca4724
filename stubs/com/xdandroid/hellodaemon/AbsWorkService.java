/*
 * Stands in for HelloDaemon's AbsWorkService (com.xdandroid.hellodaemon), not served by any
 * registry here: an Android Service whose start command asks the subclass, under the short names
 * the code uses, whether to stop (b), whether the work already runs (e), and then starts (c) or
 * stops (d) the work; a (onBind) and b(intent) (the service being killed) are handed on too.
 * Aj() cancels the restart alarm that DaemonEnv set.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {

    /** Whether the service should stop rather than work. */
    public abstract Boolean b(Intent intent, int flags, int startId);

    /** Starts the work. */
    public abstract void c(Intent intent, int flags, int startId);

    /** Stops the work. */
    public abstract void d(Intent intent, int flags, int startId);

    /** Whether the work is running. */
    public abstract Boolean e(Intent intent, int flags, int startId);

    /** Binding: the subclass's binder, if any. */
    public abstract IBinder a(Intent intent, Void unused);

    /** The service is going away. */
    public abstract void b(Intent rootIntent);

    public static void Aj() {
        DaemonEnv.cancelRestart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Boolean stop = b(intent, flags, startId);
        if (stop != null && stop) {
            d(intent, flags, startId);
            stopSelf();
            return START_NOT_STICKY;
        }
        Boolean running = e(intent, flags, startId);
        if (running == null || !running) {
            c(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return a(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        b(rootIntent);
    }

    @Override
    public void onDestroy() {
        b(null);
        super.onDestroy();
    }
}
