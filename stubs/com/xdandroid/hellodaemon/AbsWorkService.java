/*
 * Stands in for HelloDaemon's AbsWorkService (com.xdandroid.hellodaemon), not served by any
 * registry here: an Android Service whose start command asks the subclass whether to stop
 * (shouldStopService), whether the work already runs (isWorkRunning), and then starts (startWork)
 * or stops (stopWork) the work; onBind and onServiceKilled (the service being killed) are handed on
 * too. cancelJobAlarmSub() cancels the restart alarm that DaemonEnv set.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {

    /** Whether the service should stop rather than work. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    /** Starts the work. */
    public abstract void startWork(Intent intent, int flags, int startId);

    /** Stops the work. */
    public abstract void stopWork(Intent intent, int flags, int startId);

    /** Whether the work is running. */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    /** Binding: the subclass's binder, if any. */
    public abstract IBinder onBind(Intent intent, Void unused);

    /** The service is going away. */
    public abstract void onServiceKilled(Intent rootIntent);

    public static void cancelJobAlarmSub() {
        DaemonEnv.cancelRestart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Boolean stop = shouldStopService(intent, flags, startId);
        if (stop != null && stop) {
            stopWork(intent, flags, startId);
            stopSelf();
            return START_NOT_STICKY;
        }
        Boolean running = isWorkRunning(intent, flags, startId);
        if (running == null || !running) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    /**
     * Both onTaskRemoved and onDestroy only hand the end to onServiceKilled, unlike HelloDaemon,
     * which then starts the work service and its watchdog service again.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }
}
