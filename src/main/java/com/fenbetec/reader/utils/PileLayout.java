/*
 * Lays out children left to right in rows that wrap when the next child would pass the padded
 * width, with neighbours in a row overlapping by horizontalOverlap and rows separated by
 * verticalSpacing. onMeasure walks the visible children to find the widest row and the summed row
 * heights, and uses them only for a dimension that is not EXACTLY. onLayout repeats the walk with
 * the measured sizes to place each child. Both passes read the two spacing fields set in the
 * constructor and cast child params to MarginLayoutParams, which the generateLayoutParams
 * overrides supply.
 */
package com.fenbetec.reader.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.v3reader.book.R;

public class PileLayout extends ViewGroup {
    /**
     * Pixels by which a child is pulled left onto its predecessor in the same row.
     */
    protected float horizontalOverlap; //item间隔
    protected float verticalSpacing; //行间隔

    public PileLayout(Context context) {
        this(context, null, 0);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PileLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Attributes are read by position: index 0 is the row spacing and index 1 the overlap.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PileLayout);//获取自定义属性和默认值

        // The defaults are 4dp and 10dp, converted to pixels for the current display.
        verticalSpacing = typedArray.getDimension(0, dpToPx(4));//行距，子view间距
        horizontalOverlap = typedArray.getDimension(1, dpToPx(10));//列距，子view间距

        // The values are already copied into fields, so the TypedArray can be recycled here.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This sets a provisional size, which setMeasuredDimension at the end of the method
        // replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获得它的父容器为它设置的测量模式和大小
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        int currentLineWidth = 0; //当前行宽度
        int currentLineHeight = 0; //当前行高度
        int maxLinesLineWidth = 0; //全部最大宽度
        int allHeight = 0; //全部高度
        int lineChilds = 0; //当前行子view个数
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // GONE children take no space, but if the last child is GONE the open row must still
            // be closed here, because the close further down runs only for a visible last child.
            if (child.getVisibility() == GONE) {
                if (i == childCount - 1) {
                    maxLinesLineWidth = Math.max(maxLinesLineWidth, currentLineWidth);
                    allHeight += currentLineHeight;
                }
                continue;
            }

            // Zero used width and height let each child measure against the full parent spec minus
            // padding and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);//测量子view
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();//获得子view的LayoutParams

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;//获得子view测量宽度，加上margin
            final int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;//获得子view测量高度，加上margin

            // Wraps when the row plus this child, less the overlap if the row already holds a
            // child, exceeds the content width; for example, content 300, row 250, child 70 and
            // overlap 10 give 310 > 300, so the child wraps.
            if (currentLineWidth + childWidth - (lineChilds > 0 ? horizontalOverlap : 0) > selfWidth - getPaddingLeft() - getPaddingRight()) {//如果当前行宽+子child宽>父容器宽，换行
                maxLinesLineWidth = Math.max(maxLinesLineWidth, currentLineWidth);//全部最大行宽
                // verticalSpacing is a float, so this compound assignment truncates the sum back
                // to int.
                allHeight += currentLineHeight + verticalSpacing;//全部高度+行高
                lineChilds = 0; //换行后重置行子view个数
                //新行以当前子view开始
                currentLineWidth = childWidth;
                currentLineHeight = childHeight;
            } else {//当前行未超上面父容器宽度
                currentLineWidth += childWidth;//增加当前行宽
                if (lineChilds > 0) {
                    currentLineWidth -= horizontalOverlap;
                }
                //当前行高度取子view高度大的
                currentLineHeight = Math.max(currentLineHeight, childHeight);
            }

            // Edge case: full-length last line
            if (i == childCount - 1) {
                // The last visible child's row is never closed by a wrap, so its width and height
                // are added here.
                maxLinesLineWidth = Math.max(currentLineWidth, maxLinesLineWidth);//全部最大行宽
                allHeight += currentLineHeight;//全部高度
            }

            // This also runs after a wrap, so the wrapping child counts as the first child of its
            // new row.
            lineChilds++;

        }


        // For AT_MOST and UNSPECIFIED, the content size plus padding is used without clamping to
        // the size the parent allows.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? selfWidth : getPaddingLeft() + maxLinesLineWidth + getPaddingRight(),
                heightMode == MeasureSpec.EXACTLY ? selfHeight : getPaddingTop() + allHeight + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        // Own width taken from the layout bounds, which includes the padding.
        final int width = r - l;
        int childRight = getPaddingLeft();
        int childTop = getPaddingTop();
        int lineHeight = 0;
        int lineChilds = 0;
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            final int childw, childh;
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();//获得子view的LayoutParams
	/*
	 * 经过Measure,子view的wrap_content属性没了，已转变成精确的值，需要获得子view测量后的大小
	 */
            childw = child.getMeasuredWidth();
            childh = child.getMeasuredHeight();

            final int childWidth = lp.leftMargin + childw + lp.rightMargin; //当前子view占用宽度
            // The wrap test compares the right edge plus padding with the width, without
            // subtracting the overlap.
            if (childRight + childWidth + getPaddingRight() > width) {
                childRight = getPaddingLeft();//重置为父容器左内边距
                // childTop is an int, so adding the float spacing truncates the fractional part.
                childTop += lineHeight + verticalSpacing;//增加高度
                lineHeight = 0;//重置行高度
                lineChilds = 0;//重置行内子view个数
            }


            //分别获得子view的左、上、右、下坐标
            child.layout(lp.leftMargin + childRight, lp.topMargin + childTop,
                    lp.leftMargin + childRight + childw,
                    lp.topMargin + childTop + childh);

            childRight += childWidth;
            if (lineChilds != childCount - 1) {
                // The overlap is skipped only when lineChilds equals childCount - 1; with 4
                // children all in one row, the fourth child is the one that adds no overlap.
                childRight -= horizontalOverlap;
            }
            // Row height includes the vertical margins, matching the heights summed in onMeasure.
            lineHeight = Math.max(lineHeight, childh + lp.topMargin + lp.bottomMargin);//当前行高度取子view高度大的
            lineChilds++;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams, so the casts in onMeasure and
        // onLayout succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Uses this view's display metrics, so 10dp at density 2.0 returns 20f.
     */
    public float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

}
