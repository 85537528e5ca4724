/*
 * Lays out a scrolling view below a header view inside a CoordinatorLayout, with the header chosen
 * by the subclass through findFirstDependency. The measure override a gives a match-parent or
 * wrap-content child the parent height minus the header height plus the header's scroll range. The
 * layout override c places the child under the header's bottom edge, then shifts it up by an
 * overlap built from setOverlapPixels and getOverlapRatio. Each layout records the gap between
 * header and child for getLayoutOffset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.List;

public abstract class HeaderScrollingViewBehavior extends cl<View> {
    /**
     * Scratch rectangles reused on every layout pass: mTempRect1 holds the available area and
     * mTempRect2 the gravity-placed result.
     */
    protected final Rect mTempRect1 = new Rect();
    final Rect mTempRect2 = new Rect();
    /**
     * Maximum overlap in pixels; the default of 0 turns the overlap off.
     */
    private int overlapPixels = 0;
    /**
     * Distance from the header's bottom to the child's top as of the last layout, or 0 when no
     * header was found.
     */
    private int layoutOffset = 0;

    public HeaderScrollingViewBehavior() {
    }

    public HeaderScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true when it measured the child itself, or asked the child to relayout; false leaves
     * measuring to the default.
     */
    @Override
    public boolean a(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        int childLpHeight = child.getLayoutParams().height;
        // Only heights of -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) are resized here.
        if(childLpHeight == -1 || childLpHeight == -2) {
            View header = this.findFirstDependency(parent.s(child));
            if(header != null) {
                if(jq.an(header) && !jq.an(child)) {
                    jq.e(child, true);
                    if(jq.an(child)) {
                        child.requestLayout();
                        return true;
                    }
                }

                int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
                // A size of 0 in the spec falls back to the parent's current height.
                if(parentHeight == 0) {
                    parentHeight = parent.getHeight();
                }

                // Example: a parent of 1000, a header measured at 200 and the default scroll range
                // of 200 give 1000 - 200 + 200 = 1000, the full parent height.
                int height = parentHeight - header.getMeasuredHeight() + this.getScrollRange(header);
                // MATCH_PARENT is measured at exactly that height, WRAP_CONTENT at most that
                // height.
                int heightSpec = childLpHeight == -1?1073741824:-2147483648;
                parent.c(child, parentWidthMeasureSpec, widthUsed, MeasureSpec.makeMeasureSpec(height, heightSpec), heightUsed);
                return true;
            }
        }

        return false;
    }

    /**
     * Without a header, this falls back to the inherited layout and resets the offset to 0.
     */
    @Override
    protected void c(CoordinatorLayout parent, View child, int layoutDirection) {
        View dependency = this.findFirstDependency(parent.s(child));
        if(dependency != null) {
            CoordinatorLayout.e lp = (CoordinatorLayout.e)child.getLayoutParams();
            Rect available = this.mTempRect1;
            // Example: with a header bottom of 200, a parent height of 1000 and no padding or
            // margins, the area runs from 200 to 1200, keeping a full parent height below the
            // header.
            available.set(parent.getPaddingLeft() + lp.leftMargin, dependency.getBottom() + lp.topMargin, parent
                    .getWidth() - parent.getPaddingRight() - lp.rightMargin, parent.getHeight() + dependency
                    .getBottom() - parent.getPaddingBottom() - lp.bottomMargin);
            jy lastInsets = parent.getLastWindowInsets();
            if(lastInsets != null && jq.an(parent) && !jq.an(child)) {
                available.left += lastInsets.getSystemWindowInsetLeft();
                available.right -= lastInsets.getSystemWindowInsetRight();
            }

            Rect out = this.mTempRect2;
            iy.apply(resolveGravity(lp.gravity), child.getMeasuredWidth(), child.getMeasuredHeight(), available, out, layoutDirection);
            // The child's top and bottom both move up by this overlap value.
            int overlap = this.getOverlapPixelsForOffset(dependency);
            child.layout(out.left, out.top - overlap, out.right, out.bottom - overlap);
            // Measured from the gravity result before the overlap shift, so the overlap is not
            // included.
            this.layoutOffset = out.top - dependency.getBottom();
        } else {
            super.c(parent, child, layoutDirection);
            this.layoutOffset = 0;
        }

    }

    /**
     * Subclasses pick the header from the list; returning null makes measuring return false and
     * layout fall back.
     */
    protected abstract View findFirstDependency(List<View> dependencies);

    /**
     * Multiplier for overlapPixels; subclasses can scale the overlap from the given view.
     */
    protected float getOverlapRatio(View child) {
        return 1.0F;
    }

    // Overlap scaled by the ratio and clamped to [0, overlapPixels].
    protected final int getOverlapPixelsForOffset(View child) {
        return this.overlapPixels == 0?0:hc.c((int)(this.getOverlapRatio(child) * (float)this.overlapPixels), 0, this.overlapPixels);
    }

    /**
     * Gravity 0 becomes 8388659, which is Gravity.TOP | Gravity.START, so an unset gravity puts
     * the child in the top start corner.
     */
    private static int resolveGravity(int gravity) {
        return gravity == 0?8388659:gravity;
    }

    /**
     * By default the range is the header's full measured height, which measuring adds back to the
     * height left below the header.
     */
    protected int getScrollRange(View v) {
        return v.getMeasuredHeight();
    }

    protected final int getLayoutOffset() {
        return this.layoutOffset;
    }

    public final void setOverlapPixels(int overlapPixels) {
        this.overlapPixels = overlapPixels;
    }

    public final int getOverlapPixels() {
        return this.overlapPixels;
    }
}
