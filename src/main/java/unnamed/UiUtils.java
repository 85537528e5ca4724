package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 阅读界面的窗口: 状态栏的显示与隐藏
 */
public class UiUtils {

    /**
     * 页面铺到状态栏下面, 状态栏显示或隐藏时页面不跟着移动
     */
    public static void initWindow(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
