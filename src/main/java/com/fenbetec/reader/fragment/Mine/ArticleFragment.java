/*
 * Lists a user's articles in a pull-to-refresh recycler, loading them page by page through an
 * ArticlePresenter. initData takes the signed-in uuid from the "user" preferences and the viewed
 * uuid from the arguments. It then hooks up the adapter, the paging listener, the loading-view
 * retry and swipe refresh, and requests page 0. Every request passes both uuids. Results arrive in
 * showArticles: a page below 1 replaces the list and may show the empty state, a later page is
 * appended, and the item count sets whether another page can load.
 */
package com.fenbetec.reader.fragment.Mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import unnamed.ArticlePresenter;
import unnamed.BookRepository;
import unnamed.LoadMoreView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ArticleFragment extends XFragment {

    @BindView(R.id.XRecyclerView)
    XRecyclerView xRecyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    /**
     * Holds the list data; showArticles either replaces it or extends it.
     */
    private ArticleNoFollowAdapter articleAdapter;
    /**
     * Empty string when no uuid is stored in the preferences.
     */
    private String loginUuid;
    /**
     * Stays null when the fragment has no arguments or they have no "uuid" entry.
     */
    private String user_id;

    @Override
    public Object newP() {
        // getP() is cast to ArticlePresenter everywhere, so the presenter built here has to be
        // one.
        return createPresenter();
    }

    public ArticlePresenter createPresenter() {
        return new ArticlePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to an activity when initData runs.
        SharedPreferences sp = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
        loginUuid = sp.getString("uuid", "");
        Bundle bundle = getArguments();
        if (bundle != null) {
            user_id = bundle.getString("uuid");
        }

        init();
        articleAdapter = new ArticleNoFollowAdapter(getActivity());
        xRecyclerView.setAdapter(articleAdapter);
        xRecyclerView.setOnRefreshAndLoadMoreListener(pageListener);
        xRecyclerView.onRefresh();
        xRecyclerView.verticalLayoutManager(getActivity());
        xRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));
        ((ArticlePresenter) getP()).loadCommentArticles(loginUuid, user_id, 0);
        // A pull-down asks for page 0 again, which showArticles treats as a fresh list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ArticlePresenter) getP()).loadCommentArticles(loginUuid, user_id, 0);
            }
        });
    }

    private void init() {
        // Reloads the first page when the loading view asks for a retry
        BookRepository.instance.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Unit invoke() {
                ((ArticlePresenter) getP()).loadCommentArticles(
                        loginUuid, user_id, 0);
                return null;
            }
        });
    }

    /**
     * Clears only the swipe spinner and leaves the list and loading view as they are.
     */
    public void stopRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Set at construction, so it is already non-null when initData registers it.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener pageListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
        }

        // Forwards the page number the recycler asks for unchanged.
        @Override
        public void onLoadMore(int page) {
            ((ArticlePresenter) getP()).loadCommentArticles(loginUuid, user_id, page);
        }
    };

    public void showArticles(ArticleListBean listBean, int page) {
        // Stopped first so the spinner clears on every result, including appended pages.
        mSwipeRefreshLayout.setRefreshing(false);
        // The empty state shows only for an empty first page; an empty later page hides the
        // loading view and keeps the items already shown.
        if (page < 1 && listBean.getData().isEmpty()) {
            mLoadingView.setState(LoadingState.STATE_EMPTY);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        if (page >= 1) {
            articleAdapter.appendData(listBean.getData());
        } else {
            articleAdapter.setData(listBean.getData());
        }
        // A page under 20 items passes the same page twice, a full one the next page: page 2 with
        // 7 items gives setPage(2, 2), with 20 gives setPage(2, 3).
        if (listBean.getData().size() < 20)
            xRecyclerView.setPage(page, page);
        else
            xRecyclerView.setPage(page, page + 1);
    }
}
