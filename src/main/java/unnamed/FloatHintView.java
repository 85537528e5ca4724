/*
 * Shows a short coloured text in a popup that ignores touches, then slides it up while fading and
 * dismisses the popup when the animation ends. The same popup and TextView are reused for every
 * show, and setText sets what the next show displays.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short text ("+1", "-1") that floats up from a view and fades out.
 */
public class FloatHintView {

    private PopupWindow popupWindow;
    private TextView textView;

    public FloatHintView(Context context) {
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#E8554E"));
        textView.setTextSize(16);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show(View anchor) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The previous animation left the text faded and moved, so alpha and offset are reset
        // first.
        textView.setAlpha(1f);
        textView.setTranslationY(0f);
        // Offsets are measured from the anchor's bottom-left corner: half its width across and
        // twice its height upward.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2, -anchor.getHeight() * 2);
        textView.animate().translationY(-60f).alpha(0f).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }).start();
    }
}
