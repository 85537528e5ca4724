/*
 * Stands in for VerticalTabLayout (com.view.verticaltablayout), not served by any registry here:
 * a scrolling column of tabs (unnamed.Tab / TabItem), added one by one (addTab) or made from a
 * TabAdapter; one tab is chosen at a time (the first added, until another is). Tapping a tab or
 * setTabSelected chooses it and tells the listeners (given with addOnTabSelectedListener):
 * onTabSelected for a new choice, onTabReselected for the tab already chosen.
 */
package com.view.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Tab;
import unnamed.TabAdapter;
import unnamed.TabItem;

public class VerticalTabLayout extends ScrollView {

    /** Told when a tab is newly chosen, and when the chosen tab is chosen again. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, int position);

        void onTabReselected(Tab tab, int position);
    }

    private final LinearLayout column;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** Adds a tab at the end. */
    public void addTab(final Tab tab) {
        column.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(column.indexOfChild(tab));
            }
        });
        if (selected < 0) {
            selected = column.getChildCount() - 1;
            tab.setChecked(true);
        }
    }

    /** The tab at a position. */
    public Tab getTabAt(int position) {
        return (Tab) column.getChildAt(position);
    }

    public void removeAllTabs() {
        column.removeAllViews();
        selected = -1;
    }

    public void setTabAdapter(TabAdapter adapter) {
        removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(new TabItem(getContext()).setIcon(adapter.getIcon(i)).setTitle(adapter.getTitle(i))
                    .setBadge(adapter.getBadge(i)).setBackground(adapter.getBackground(i)));
        }
    }

    public void setTabSelected(int position) {
        Tab tab = getTabAt(position);
        if (position == selected) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab, position);
            }
            return;
        }
        if (selected >= 0 && selected < column.getChildCount()) {
            getTabAt(selected).setChecked(false);
        }
        selected = position;
        tab.setChecked(true);
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(tab, position);
        }
    }
}
