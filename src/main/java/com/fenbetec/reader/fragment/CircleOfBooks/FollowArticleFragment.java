/*
 * Shows a paged list of articles in an XRecyclerView through ArticleNoFollowAdapter, and every
 * request carries the user id and the ordering string "comment_num". initData reads the user id,
 * sets up the list and asks the presenter for page 0. The presenter answers with showArticles for
 * each page, or with finishLoading to stop the spinners. Page 0 is requested on start, on
 * swipe-to-refresh and by the loading view's retry callback. Later pages come from the list's
 * load-more callback.
 */
package com.fenbetec.reader.fragment.CircleOfBooks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.CircleOfBook.ArticleNoFollowAdapter;
import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.BookRepository;
import unnamed.FollowArticlePresenter;
import kotlin.jvm.functions.Function0;
import unnamed.LoadMoreView;
import unnamed.LoadingDialog;
import kotlin.Unit;

public class FollowArticleFragment extends XFragment<FollowArticlePresenter> {
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.XRecyclerView)
    XRecyclerView xRecyclerView;

    /**
     * Built in initData. showArticles replaces its data on page 0 and appends to it on later
     * pages.
     */
    private ArticleNoFollowAdapter noFollowAdapter;
    private String user_id;
    private LoadingDialog loadingDialog;

    @Override
    public FollowArticlePresenter newP() {
        return new FollowArticlePresenter();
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
        // Reads "uuid" from the "user" preferences, falling back to "0" when it is absent;
        // requireNonNull throws if the fragment has no activity yet.
        user_id = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid", "0");

        // Binds the retry callback before the first request, so the loading view can ask for page
        // 0 again from the start.
        init();
        noFollowAdapter = new ArticleNoFollowAdapter(getActivity());
        xRecyclerView.setOnRefreshAndLoadMoreListener(pagingListener);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.setAdapter(noFollowAdapter);

        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));
        // First request is page 0, which showArticles handles as a full replace.
        getP().loadArticles(user_id, "comment_num", 0);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getP().loadArticles(user_id, "comment_num", 0);
            }
        });
    }

    private void init() {
        BookRepository.instance.bindLoadingView(mLoadingView, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                getP().loadArticles(user_id, "comment_num", 0);
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the swipe spinner and closes any dialog; unlike showArticles, it touches neither the
     * list nor the loading view.
     */
    public void finishLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
        dismissLoadingDialog();
    }


    /**
     * Pull-to-refresh is handled by mSwipeRefreshLayout's listener, so only load-more does work
     * here, passing the list's page index straight to the presenter.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener pagingListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(final int pageIndex) {
            getP().loadArticles(user_id, "comment_num", pageIndex);
        }
    };

    /**
     * Presenter callback for one page of results. Page 0 with no items shows the empty state; any
     * other result hides the loading view, even an empty later page.
     */
    public void showArticles(ArticleListBean list, int page) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (list.getData().isEmpty() && page == 0) {
            mLoadingView.setState(LoadingState.STATE_EMPTY);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        // Page 0 replaces the adapter's items, so a refresh drops earlier pages; other pages are
        // appended.
        if (page == 0) {
            noFollowAdapter.setData(list.getData());
        } else {
            noFollowAdapter.appendData(list.getData());
        }

        // Ten items counts as a full page. Page 2 with 10 items gives setPage(2, 3), so more can
        // load; with 7 items it gives setPage(2, 2), which marks page 2 as the last.
        if (list.getData().size() < 10) {
            xRecyclerView.setPage(page, page);
        } else {
            xRecyclerView.setPage(page, page + 1);
        }

    }


    @Override
    public int getLayoutId() {
        // This layout must contain the ids swipe, lv_loading and XRecyclerView for the view
        // binding to succeed.
        return R.layout.fragment_article;
    }

}
