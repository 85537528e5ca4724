/*
 * Stands in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout), not served by any registry
 * here: a row of segments built from setTabData, one of them chosen (filled); tapping a segment
 * chooses it and tells the listener.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {

    static final int ACCENT = Color.parseColor("#3F8CFF");

    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Passes attrs only to LinearLayout, so FlycoTabLayout's tl_ attributes for colours, corners
     * and sizes are ignored and the fixed ACCENT look is always used.
     */
    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(Math.round(getResources().getDisplayMetrics().density), ACCENT);
        outline.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(outline);
    }

    /**
     * A null array throws NullPointerException and an empty one just leaves no segments, whereas
     * FlycoTabLayout throws IllegalStateException for both.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean again = position == currentTab;
                    setCurrentTab(position);
                    if (listener != null) {
                        if (again) {
                            listener.onTabReselect(position);
                        } else {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(Math.min(currentTab, Math.max(0, titles.length - 1)));
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : ACCENT);
            tab.setBackgroundColor(i == position ? ACCENT : Color.TRANSPARENT);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
