/*
 * Stands in for XRecyclerView's XRecyclerContentLayout (cn.droidlover.xrecyclerview), not served
 * by any registry here. Built in code: an XRecyclerView inside a SwipeRefreshLayout (pulling it
 * asks the list's listener to refresh), a loading spinner and an empty text. It shows one state at
 * a time: loading (showLoading), empty (showEmpty), or the list once its adapter has rows;
 * refreshState(false) ends the refresh spinner.
 */
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XRecyclerContentLayout extends FrameLayout {

    private final SwipeRefreshLayout swipe;
    private final XRecyclerView recyclerView;
    private final ProgressBar loadingView;
    private final TextView emptyView;

    public XRecyclerContentLayout(Context context) {
        this(context, null);
    }

    public XRecyclerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new XRecyclerView(context);
        recyclerView.host = this;
        swipe = new SwipeRefreshLayout(context);
        swipe.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (recyclerView.hasListener()) {
                    recyclerView.refresh();
                } else {
                    swipe.setRefreshing(false);
                }
            }
        });
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = new TextView(context);
        emptyView.setText("暫無資料");
        emptyView.setGravity(Gravity.CENTER);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(swipe);
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Starts or ends the pull-to-refresh spinner. */
    public void refreshState(boolean refreshing) {
        swipe.setRefreshing(refreshing);
    }

    /** Shows the empty text in place of the list. */
    public void showEmpty() {
        show(emptyView);
    }

    /** Shows the loading spinner until the list's adapter reports its rows. */
    public void showLoading() {
        show(loadingView);
    }

    /** At wrap_content the list takes its rows' height (SwipeRefreshLayout takes none of its own). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && swipe.getVisibility() == VISIBLE) {
            recyclerView.measure(widthMeasureSpec, heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void dataChanged(int count) {
        swipe.setRefreshing(false);
        show(count > 0 ? swipe : emptyView);
    }

    private void show(View state) {
        swipe.setVisibility(state == swipe ? VISIBLE : GONE);
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
    }
}
