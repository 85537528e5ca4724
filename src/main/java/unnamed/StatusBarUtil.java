/*
 * Tints the status bar. On Lollipop and later it sets the window's status bar colour. On KitKat it
 * recolours the content view's first child if that child is exactly status-bar height, and
 * otherwise appends a new view of that height. A color of -1 selects the resource colour nor. The
 * tint view is returned only on the KitKat path; otherwise the result is null.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.v3reader.book.R;

public class StatusBarUtil {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static View applyStatusBarColor(Activity activity, int color) {
        View mStatusBarTintView = null;
        // Resolved on every call, because -1 can be passed on either API path.
        int curColor = ContextCompat.getColor(activity, R.color.nor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow()
                    .setStatusBarColor((color == -1 ? curColor : color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            mStatusBarTintView = contentView.getChildAt(0);
            if (color == -1)
                color = curColor;
            // The height check tells an existing tint view apart from ordinary content. Before
            // layout, measured height is 0, so the check fails unless the status bar height is
            // also 0.
            if (mStatusBarTintView != null && mStatusBarTintView.getMeasuredHeight() == getStatusBarHeight(activity)) {
                mStatusBarTintView.setBackgroundColor(color);
            } else {
                mStatusBarTintView = new View(activity);
                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                mStatusBarTintView.setBackgroundColor(color);
                contentView.addView(mStatusBarTintView, lParams);
            }
        }
        return mStatusBarTintView;
    }

    /**
     * Reads the platform dimension status_bar_height and returns 0 when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
