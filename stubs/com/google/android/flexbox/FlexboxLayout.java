/*
 * Stands in for Flexbox's FlexboxLayout (com.google.android.flexbox), not served by any registry
 * here: lays its children out left to right in rows, starting a new row when the next child does
 * not fit (with FlexWrap.WRAP), and spreads each row's free space as JustifyContent says.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Children keep plain MarginLayoutParams, so Flexbox's layout_flexGrow, layout_flexShrink,
 * layout_order and layout_alignSelf are ignored, and flexDirection, alignItems and alignContent do
 * not exist here.
 */
public class FlexboxLayout extends ViewGroup {

    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    /** Index of the first child of each row, as measured. */
    private final List<Integer> rowStarts = new ArrayList<>();

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    private int widthOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int heightOf(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        rowStarts.clear();
        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int w = widthOf(child);
            // With NOWRAP, children never shrink to fit one row and run past the right edge,
            // whereas Flexbox shrinks them by their flexShrink, which defaults to 1.
            if (rowStarts.isEmpty() || (flexWrap == FlexWrap.WRAP && bounded && rowWidth > 0 && rowWidth + w > available)) {
                rowStarts.add(i);
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, heightOf(child));
            widest = Math.max(widest, rowWidth);
        }
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (int row = 0; row < rowStarts.size(); row++) {
            int start = rowStarts.get(row);
            int end = row + 1 < rowStarts.size() ? rowStarts.get(row + 1) : getChildCount();
            int used = 0;
            int count = 0;
            int rowHeight = 0;
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    used += widthOf(child);
                    rowHeight = Math.max(rowHeight, heightOf(child));
                    count++;
                }
            }
            // Every justifyContent other than SPACE_AROUND is laid out as FLEX_START, unlike
            // Flexbox, where FLEX_END, CENTER, SPACE_BETWEEN and SPACE_EVENLY each place the row
            // differently.
            float gap = justifyContent == JustifyContent.SPACE_AROUND && count > 0
                    ? Math.max(0, available - used) / (float) count : 0;
            float x = getPaddingLeft() + gap / 2;
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = Math.round(x) + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                x += widthOf(child) + gap;
            }
            top += rowHeight;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
