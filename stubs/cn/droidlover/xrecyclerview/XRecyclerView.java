/*
 * Stands in for XRecyclerView (cn.droidlover.xrecyclerview), not served by any registry here.
 * A RecyclerView that pages: the adapter it is given is shown with a load-more footer below it;
 * scrolling to the end while setPage says a later page exists shows the footer loading and
 * asks the listener for the next page; a refresh (pulled in XRecyclerContentLayout) asks for the
 * first again, as onRefresh() does.
 */
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import unnamed.LoadMoreContract;

public class XRecyclerView extends RecyclerView {

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }

    /** The footer's row type: a new one for each footer, so a replaced footer's row is not reused. */
    private int footerType = Integer.MIN_VALUE;
    private OnRefreshAndLoadMoreListener listener;
    private View footer;
    private int currentPage;
    private int totalPage;
    private boolean paged;
    private boolean loadingMore;
    XRecyclerContentLayout host;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        return this;
    }

    public void setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Refreshes: asks the listener, if one is set yet, for the first page (as a pull does). */
    public XRecyclerView onRefresh() {
        refresh();
        return this;
    }

    /** Sets the view shown below the list while a page loads and when the last page is shown. */
    public XRecyclerView loadMoreFooterView(View view) {
        footer = view;
        footerType++;
        showFooter();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        return this;
    }

    /** The page just shown and the count of pages: a later page exists while current < total. */
    public void setPage(int current, int total) {
        currentPage = current;
        totalPage = total;
        paged = true;
        loadingMore = false;
        showFooter();
    }

    boolean hasListener() {
        return listener != null;
    }

    void refresh() {
        loadingMore = false;
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void loadMore() {
        if (loadingMore || listener == null || currentPage >= totalPage) {
            return;
        }
        loadingMore = true;
        showFooter();
        listener.onLoadMore(currentPage + 1);
    }

    private void showFooter() {
        if (footer instanceof LoadMoreContract) {
            if (loadingMore) {
                ((LoadMoreContract) footer).showLoading();
            } else {
                ((LoadMoreContract) footer).setFinished(!paged || currentPage < totalPage);
            }
        } else if (footer != null) {
            footer.setVisibility(loadingMore ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
        fitFooterSpan();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        fitFooterSpan();
    }

    /** In a grid the footer takes a whole row. */
    private void fitFooterSpan() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        if (!(grid.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup)) {
            return;
        }
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Adapter adapter = getAdapter();
                return adapter != null && adapter.getItemViewType(position) == footerType ? grid.getSpanCount() : 1;
            }
        });
    }

    /** The caller's adapter with the footer as one more row. */
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        FooterAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    dataChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                    dataChanged();
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                    dataChanged();
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        private void dataChanged() {
            if (host != null) {
                host.dataChanged(inner.getItemCount());
            }
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footer == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position < inner.getItemCount() ? inner.getItemViewType(position) : footerType;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getItemCount() ? inner.getItemId(position) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != footerType) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }
    }
}
