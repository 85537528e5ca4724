/*
 * Small Android helpers that pick a code path by API level: one schedules a runnable for the next
 * frame, the other extracts the green channel of a packed ARGB color.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewCompatUtils {

    public static void postOnNextFrame(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimationApi16(view, runnable);
        } else {
            // Below API 16, a 16 ms delay stands in for one frame at 60 frames per second.
            view.postDelayed(runnable, 16L);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postOnAnimationApi16(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    /**
     * Both branches mask bits 8 to 15 and shift them down. For example, 0xFF12AB34 gives 0xAB,
     * which is 171.
     */
    public static int getGreenChannel(int color) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? getGreenChannelModern(color) : getGreenChannelLegacy(color);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static int getGreenChannelLegacy(int color) {
        return (color & '\uff00') >> 8;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getGreenChannelModern(int color) {
        return (color & '\uff00') >> 8;
    }

}
