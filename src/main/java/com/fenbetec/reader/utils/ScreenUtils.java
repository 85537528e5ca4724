/*
 * Static helpers that convert dp and sp to pixels using the application context's display metrics,
 * and that read or set screen brightness for an activity. getScreenBrightness chooses between the
 * automatic and manual readings according to the system brightness mode. setScreenBrightness and
 * resetScreenBrightness change only the activity window's brightness override, not the system
 * setting. When a setting cannot be read, the stack trace is printed and the result falls back to
 * 0 or false.
 */
package com.fenbetec.reader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import unnamed.AppContextHolder;

public class ScreenUtils {
    /**
     * 0：XXHDPI  1：XHDPI  2：HDPI  3：MDPI
     */
    public static enum EScreenDensity {
        XXHDPI, XHDPI, HDPI, MDPI
    }

    public static float dpToPx(float dp) {
        // Plain multiplication without rounding, so 10dp at density 2.75 gives 27.5f.
        return AppContextHolder.getContext().getResources().getDisplayMetrics().density * dp;
    }

    public static int dpToPxInt(int dp) {
        // The cast truncates, so 3dp at density 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = AppContextHolder.getContext().getResources().getDisplayMetrics();
        return dm;
    }

    public static int dpToPxRounded(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer, so 4.5
        // becomes 5.
        return (int) (dpToPx(dp) + 0.5f);
    }

    public static float spToPx(float sp) {
        // scaledDensity includes the user's font-size preference, unlike density.
        return AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity * sp;
    }

    public static boolean isAutoBrightness(Activity activity) {
        boolean automicBrightness = false;
        try {
            // Returns false when the mode setting is missing, so callers then use the manual
            // reading.
            automicBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System
                    .SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * 获取屏幕的亮度
     */
    public static int getScreenBrightness(Activity activity) {
        // 获取当前是否为自动调节模式
        if (isAutoBrightness(activity)) {
            return getAutoBrightness(activity);
        } else {
            return getManualBrightness(activity);
        }
    }

    public static int getManualBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            // Falls back to 0 if the setting cannot be read.
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 获取自动调解屏幕的亮度。亮度值在0--225的范围内。
     */
    public static int getAutoBrightness(Activity activity) {
        float brightness = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            // A failed read leaves brightness at 0, so the method returns 0.
            brightness = Settings.System.getFloat(cr, "screen_auto_brightness_adj");
            Log.d("ScreenUtils", "getAutoScreenBrightness: " + brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scales the reading to the range given in the doc comment; 0.4 gives 90, and a negative
        // reading gives a negative result after truncation toward zero.
        brightness = brightness * 225.0f;
        Log.d("ScreenUtils", "brightness: " + brightness);
        return (int) brightness;

    }

    /**
     * 设置屏幕的亮度
     *
     * @param paramInt 亮度值（0--255）
     */
    public static void setScreenBrightness(int paramInt, Activity activity) {
        try {
            //调节当前应用程序窗口的亮度
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            //将0--255的值转换成0--1的比例
            localLayoutParams.screenBrightness = (paramInt) * (1.0f / 255.0f);
            Log.d("ScreenUtils", "lp.screenBrightness == " + localLayoutParams.screenBrightness);
            activity.getWindow().setAttributes(localLayoutParams);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }


    /**
     * 恢复窗口正常显示亮度
     */
    public static void resetScreenBrightness(Activity activity) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // BRIGHTNESS_OVERRIDE_NONE removes the window override so the system brightness
            // applies again.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(lp);

        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
