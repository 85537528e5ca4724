/*
 * Stands in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served by any registry
 * here: holds one list (a RecyclerView, from its layout); pulling down past the top asks the listener to
 * refresh, and scrolling or pulling up past the end asks it to load more, with a spinner shown at
 * the bottom until finishLoadmore() is called.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import unnamed.RefreshHandler;

public class TwinklingRefreshLayout extends FrameLayout {

    private final ProgressBar footer;
    private final int pullDistance;
    private RefreshHandler listener;
    private boolean loadingMore;
    private float downY;
    private boolean pullHandled;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        footer = new ProgressBar(context);
        footer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        if (getChildAt(0) instanceof RecyclerView) {
            ((RecyclerView) getChildAt(0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView list, int dx, int dy) {
                    if (dy > 0 && !list.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshHandler listener) {
        this.listener = listener;
    }

    /** Ends loading more: the bottom spinner goes away and the next end of list asks again. */
    public void finishLoadmore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    private void loadMore() {
        if (loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        listener.onLoadMore(this);
    }

    /**
     * Always returns false, so a pull never moves the list or shows a header and onRefresh needs
     * no closing call, unlike the library, which drags out its header view and keeps it until
     * finishRefreshing().
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View list = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!pullHandled && list != null && listener != null) {
                    if (dy > pullDistance && !list.canScrollVertically(-1)) {
                        pullHandled = true;
                        listener.onRefresh(this);
                    } else if (-dy > pullDistance && !list.canScrollVertically(1)) {
                        pullHandled = true;
                        loadMore();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
