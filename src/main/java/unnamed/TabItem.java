package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The tab VerticalTabLayout shows: a title, and a red count at its top right when its badge counts
 * more than 0; the chosen tab is tinted and its title takes the chosen colour.
 */
public class TabItem extends Tab {

    private final TextView titleView;
    private final TextView badgeView;
    private TabConfig.Title title = new TabConfig.Title.Builder().build();
    private boolean checked;

    public TabItem(Context context) {
        super(context);
        int pad = dp(12);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badgeView.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable dot = new GradientDrawable();
        dot.setColor(Color.RED);
        dot.setCornerRadius(dp(8));
        badgeView.setBackground(dot);
        badgeView.setVisibility(GONE);
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setClickable(true);
        showTitle();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TabItem setIcon(TabConfig.Icon icon) {
        return this;
    }

    public TabItem setTitle(TabConfig.Title title) {
        if (title != null) {
            this.title = title;
        }
        showTitle();
        return this;
    }

    public TabItem setBadge(TabConfig.Badge badge) {
        if (badge != null && badge.count > 0) {
            badgeView.setText(String.valueOf(badge.count));
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
        return this;
    }

    public TabItem setBackground(int resId) {
        if (resId != 0) {
            setBackgroundResource(resId);
        }
        return this;
    }

    @Override
    public Tab updateTitle(TabConfig.Title title) {
        return setTitle(title);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        showTitle();
    }

    private void showTitle() {
        titleView.setText(title.content);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize);
        titleView.setTextColor(checked ? title.colorSelected : title.colorNormal);
        titleView.setBackgroundColor(checked ? 0x11000000 : Color.TRANSPARENT);
    }
}
