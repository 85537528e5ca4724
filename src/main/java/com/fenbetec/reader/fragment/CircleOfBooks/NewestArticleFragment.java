/*
 * Shows a paged list of articles rendered by ArticleAdapter with the stored user id and token, and
 * every request carries the ordering string "create_date". initData sets up the list and asks for
 * page 0. Page 0 is also requested by swipe-to-refresh and the loading view's retry, while
 * load-more asks for later pages. The presenter replies through showArticles, or through
 * showNoNetwork. showNoNetwork hides the list and shows the no-network state until showArticles
 * makes the list visible again.
 */
package com.fenbetec.reader.fragment.CircleOfBooks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.CircleOfBook.ArticleAdapter;
import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.BookRepository;
import kotlin.jvm.functions.Function0;
import unnamed.LoadMoreView;
import unnamed.LoadingDialog;
import unnamed.NewestArticlePresenter;
import kotlin.Unit;

public class NewestArticleFragment extends XFragment<NewestArticlePresenter> {
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.XRecyclerView)
    XRecyclerView xRecyclerView;

    private ArticleAdapter articleAdapter;
    private String user_id;
    private LoadingDialog loadingDialog;

    @Override
    public NewestArticlePresenter newP() {
        return new NewestArticlePresenter();
    }

    /**
     * Nulling the field after dismissing turns a repeated call into a no-op.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // requireNonNull throws if the fragment has no activity; a missing "uuid" or "token" entry
        // falls back to "0".
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("uuid", "0");
        String token = sharedPreferences.getString("token", "0");

        init();
        articleAdapter = new ArticleAdapter(getActivity(), user_id, token);
        xRecyclerView.setOnRefreshAndLoadMoreListener(pagingListener);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.onRefresh();
        xRecyclerView.setAdapter(articleAdapter);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));

        // Every load path in this class passes the same "create_date" string, so refresh, retry
        // and load-more requests differ only in the page number.
        getP().loadArticles(user_id, "create_date", 0);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getP().loadArticles(user_id, "create_date", 0);
            }
        });
    }


    /**
     * Gives the loading view a retry action that requests page 0 again.
     */
    private void init() {
        BookRepository.instance.bindLoadingView(mLoadingView, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                getP().loadArticles(user_id, "create_date", 0);
                return null;
            }
        });
    }

    /**
     * Stops the refresh spinner, closes any dialog, hides the list and switches the loading view
     * to the no-network state; the list stays hidden until showArticles sets it visible.
     */
    public void showNoNetwork() {
        dismissLoadingDialog();
        mSwipeRefreshLayout.setRefreshing(false);
        xRecyclerView.setVisibility(View.GONE);

        if (mLoadingView.getVisibility() == View.VISIBLE)
            mLoadingView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_NO_NET);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Refresh goes through mSwipeRefreshLayout's listener, so only load-more acts here, forwarding
     * the list's page index.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener pagingListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(final int pageIndex) {
            getP().loadArticles(user_id, "create_date", pageIndex);
        }
    };

    /**
     * Presenter callback for one page. It first makes the list visible again, undoing
     * showNoNetwork. An empty page 0 shows the empty state; any other result hides the loading
     * view.
     */
    public void showArticles(ArticleListBean list, int page) {
        mSwipeRefreshLayout.setRefreshing(false);
        xRecyclerView.setVisibility(View.VISIBLE);
        if (list.getData().isEmpty() && page == 0) {
            mLoadingView.setState(LoadingState.STATE_EMPTY);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }

        // Page 0 replaces the adapter's data, so a refresh drops earlier pages; later pages are
        // appended.
        if (page == 0) {
            articleAdapter.setData(list.getData());
        } else {
            articleAdapter.appendData(list.getData());
        }

        // Page 3 with 9 items gives setPage(3, 3), which ends load-more; with 10 items it gives
        // setPage(3, 4).
        if (list.getData().size() < 10) {
            xRecyclerView.setPage(page, page);
        } else {
            xRecyclerView.setPage(page, page + 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article;
    }

}
