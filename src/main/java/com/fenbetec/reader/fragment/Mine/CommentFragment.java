/*
 * Lists one user's book discussions in a paged recycler taken from an XRecyclerContentLayout,
 * loading them through a CommentPresenter. initData reads the user uuid from the arguments, hooks
 * up the loading-view retry, adapter and paging listener, and subscribes to login events. Refresh
 * and retry request page 0, load-more requests the page the recycler asks for, and a login event
 * requests currentPage. showComments replaces the list for a page below 1 and appends later pages.
 * It also shows the empty state for an empty first page and sets whether more pages can load.
 */
package com.fenbetec.reader.fragment.Mine;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.CircleOfBook.UserDiscussAdapter;
import com.fenbetec.reader.bean.login.MyBookdiscussBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import unnamed.BookRepository;
import unnamed.CommentPresenter;
import unnamed.LoadMoreView;
import unnamed.LoginEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rx.functions.Action1;
import unnamed.EventBus;

public class CommentFragment extends XFragment {
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    private XRecyclerView xRecyclerView;
    private UserDiscussAdapter commentAdapter;
    /**
     * Null when there are no arguments or no "uuid" entry; it is passed as is to every load.
     */
    private String user_id;
    /**
     * Page requested when a login event arrives; it starts at 0, the case that replaces the list.
     */
    private int currentPage = 0;

    @Override
    public Object newP() {
        return createPresenter();
    }

    public CommentPresenter createPresenter() {
        return new CommentPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_discuss;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            user_id = bundle.getString("uuid");
        }
        init();
        // The recycler is not bound directly but taken from the content layout, so it is only
        // usable from here on.
        xRecyclerView = xRecyclerContentLayout.getRecyclerView();
        commentAdapter = new UserDiscussAdapter(getActivity());
        xRecyclerView.verticalLayoutManager(getActivity());
        xRecyclerView.setOnRefreshAndLoadMoreListener(pageListener);
        xRecyclerView.setAdapter(commentAdapter);
        xRecyclerView.onRefresh();
        xRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));
        // Reloads the comments whenever a login event is posted
        EventBus.getDefault().toObservable(LoginEvent.class).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                // The raw Action1 hands over an Object, so it is cast back to LoginEvent.
                onLogin((LoginEvent) event);
            }

            public void onLogin(LoginEvent loginEvent) {
                ((CommentPresenter) getP()).loadComments(user_id, currentPage);
            }
        });
    }

    private void init() {
        // Reloads the first page when the loading view asks for a retry
        BookRepository.instance.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Unit invoke() {
                ((CommentPresenter) getP()).loadComments(user_id, 0);
                return null;
            }
        });
    }


    /**
     * Set at construction, so it is non-null when initData registers it.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener pageListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((CommentPresenter) getP()).loadComments(user_id, 0);
        }

        @Override
        public void onLoadMore(int page) {
            ((CommentPresenter) getP()).loadComments(user_id, page);
        }
    };

    /**
     * Unlike ArticleFragment there is no swipe spinner to stop here; getData() must be non-null,
     * since isEmpty and size are called on it.
     */
    public void showComments(MyBookdiscussBean discussBean, int page) {
        if (page < 1 && discussBean.getData().isEmpty()) {
            mLoadingView.setState(LoadingState.STATE_EMPTY);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        // addData extends the list for later pages; setData swaps it out for page 0.
        if (page >= 1) {
            commentAdapter.addData(discussBean.getData());
        } else {
            commentAdapter.setData(discussBean.getData());
        }
        // Under 20 items passes the page twice, a full page the next one: page 1 with 20 items
        // gives setPage(1, 2).
        if (discussBean.getData().size() < 20)
            xRecyclerView.setPage(page, page);
        else
            xRecyclerView.setPage(page, page + 1);
    }
}
