/*
 * Shows a paged list of articles rendered by ArticleAdapter, and every request carries the
 * ordering string "comment_num". initData reads the user id and token from preferences, sets up
 * the list, requests page 0 and subscribes to ContentEvent. The presenter answers through
 * showArticles or finishLoading. Page 0 is requested on start, on swipe-to-refresh, on the loading
 * view's retry and on every ContentEvent, while load-more asks for later pages. mList keeps a
 * running copy of the items handed to showArticles.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.BookRepository;
import unnamed.ContentEvent;
import unnamed.EventBus;
import rx.functions.Action1;
import kotlin.jvm.functions.Function0;
import unnamed.HotArticlePresenter;
import unnamed.LoadMoreView;
import unnamed.LoadingDialog;
import kotlin.Unit;

public class HotArticleFragment extends XFragment<HotArticlePresenter> {
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.XRecyclerView)
    XRecyclerView xRecyclerView;

    private ArticleAdapter articleAdapter;
    private String user_id;
    private LoadingDialog loadingDialog;
    /**
     * Appended to on every showArticles call, whatever the page number.
     */
    private List<ArticleListBean.DataBean> mList = new ArrayList<>();

    @Override
    public HotArticlePresenter newP() {
        return new HotArticlePresenter();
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
        // requireNonNull throws if the fragment has no activity; missing "uuid" or "token" entries
        // both fall back to "0".
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("uuid", "0");
        String token = sharedPreferences.getString("token", "0");
        init();
        // The adapter receives the user id and token read above.
        articleAdapter = new ArticleAdapter(getActivity(), user_id, token);
        xRecyclerView.setOnRefreshAndLoadMoreListener(pagingListener);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.onRefresh();
        xRecyclerView.setAdapter(articleAdapter);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));
        // Initial request for page 0, which showArticles handles as a full replace.
        getP().loadArticles(user_id, "comment_num", 0);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getP().loadArticles(user_id, "comment_num", 0);
            }
        });
        // bindToLifecycle ties the subscription to the fragment's lifecycle, so events that arrive
        // after teardown do not reach the presenter.
        EventBus.getDefault()
                .toObservable(ContentEvent.class).compose(bindToLifecycle())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object obj) {
                        onEvent((ContentEvent) obj);
                    }

                    public void onEvent(ContentEvent contentEvent) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getUuid().equals(contentEvent.getContent())) {
                            }
                        }
                        // Whatever the event carries, the list reloads from page 0.
                        getP().loadArticles(user_id, "comment_num", 0);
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
                getP().loadArticles(user_id, "comment_num", 0);
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void finishLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
        dismissLoadingDialog();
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
            getP().loadArticles(user_id, "comment_num", pageIndex);
        }
    };

    /**
     * Presenter callback for one page. An empty page 0 shows the empty state; anything else hides
     * the loading view, including an empty later page.
     */
    public void showArticles(ArticleListBean list, int page) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (list.getData().isEmpty() && page == 0) {
            mLoadingView.setState(LoadingState.STATE_EMPTY);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        mList.addAll(list.getData());
        // Page 0 replaces the adapter's data; other pages are appended.
        if (page == 0) {
            articleAdapter.setData(list.getData());
        } else {
            articleAdapter.appendData(list.getData());
        }

        // Fewer than 10 items marks this as the last page. Page 1 with 4 items gives setPage(1,
        // 1), while 10 items gives setPage(1, 2) and leaves load-more open.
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
