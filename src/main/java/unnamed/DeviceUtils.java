/*
 * Static helpers that read device facts: SDK level, model name, size of the default display, and a
 * dp-to-pixel conversion based on screen density.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * 系统工具类
 */
public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();
    /**
     * sdk版本号
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 设备名
     */
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * 手机屏幕可显示宽高
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getDisplaySize(Context activity) {
        Point p = null;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Display.getSize exists only from this API level on, so older devices use the separate
        // width and height getters.
        if (sdk < Build.VERSION_CODES.HONEYCOMB_MR2) {
            p = new Point(display.getWidth(), display.getHeight());
        }else {
            p = new Point();
            display.getSize(p);
        }
        return p;
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 7 dp at density 2.625
        // gives 18.375 + 0.5 = 18.875, hence 18.
        return (int) (dp * scale + 0.5f);
    }
}
