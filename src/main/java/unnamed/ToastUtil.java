/*
 * Toast helpers that use a context taken from AppContextHolder. makeToast creates a fresh Toast on
 * every call. getCachedToast keeps one Toast and replaces its text, so rapid calls update a single
 * toast; its duration is fixed by whichever call created it.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Read once at class initialization, so AppContextHolder must already hold the context by
     * then.
     */
    private static Context context = AppContextHolder.getContext();
    private static Toast mToast;

    public static void showShortResource(int id) {
        getToastFromResource(id, Toast.LENGTH_SHORT).show();
    }

    public static void showShortText(String msg) {
        getCachedToast(msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(String msg) {
        makeToast(msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        makeToast(msg, Toast.LENGTH_LONG).show();
    }

    public static Toast makeToast(String msg, int duration) {
        return Toast.makeText(context, msg, duration);
    }

    public static Toast getToastFromResource(int id, int duration) {
        return getCachedToast(context.getResources()
                .getText(id)
                .toString(), duration);
    }


    public static Toast getCachedToast(String id, int duration) {
        if (mToast == null) {
            mToast = makeToast(id, duration);
        } else {
            mToast.setText(id);
        }
        return mToast;
    }

}
