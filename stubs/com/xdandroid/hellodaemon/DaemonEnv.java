/*
 * Stands in for HelloDaemon's DaemonEnv (com.xdandroid.hellodaemon), not served by any registry
 * here: keeps the app context, the work service's class and a wake-up interval; startService starts
 * the service and sets an alarm that starts it again every interval, until
 * AbsWorkService.cancelJobAlarmSub() cancels it. Other keep-alive tricks of the library are left out
 * (a plain stand-in).
 */
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class DaemonEnv {

    private static Context context;
    private static Class<? extends AbsWorkService> serviceClass;
    private static long intervalMillis;

    private DaemonEnv() {
    }

    public static void initialize(Context ctx, Class<? extends AbsWorkService> clz, Integer interval) {
        context = ctx.getApplicationContext();
        serviceClass = clz;
        intervalMillis = interval == null ? 6 * 60 * 1000 : interval;
    }

    public static void startService(Class<? extends AbsWorkService> clz) {
        context.startService(new Intent(context, clz));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis, restartIntent(clz));
    }

    static void cancelRestart() {
        if (context != null && serviceClass != null) {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarms.cancel(restartIntent(serviceClass));
        }
    }

    private static PendingIntent restartIntent(Class<? extends AbsWorkService> clz) {
        return PendingIntent.getService(context, 1, new Intent(context, clz),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
