/*
 * Shows a paged list of notices in FollowMsgAdapter; MsgPresenter loads each page and hands it
 * back to showNotices. initData registers the loading view, reads the stored user id and token,
 * wires the recycler and triggers the first refresh. The listener then requests page 0 on refresh
 * and index + 1 on load-more. showNotices chooses between the empty state and the list, replaces
 * or appends rows depending on the page, and sets the page bounds from the row count.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.FollowMsgAdapter;
import com.fenbetec.reader.bean.login.NoticeListBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.MsgPresenter;
import unnamed.BookRepository;
import unnamed.LoadMoreView;

public class MsgFragment extends XFragment {

    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;

    private FollowMsgAdapter adapter;

    private XRecyclerView xRecyclerView;

    private String user_id;
    private String token;
    /**
     * Never reassigned, so every refresh requests page 0. The showNotices parameter of the same
     * name hides this field.
     */
    private int pageIndex = 0;

    @Override
    public Object newP() {
        return newPresenter();
    }

    @Override
    public void initData(Bundle bundle) {
        // Runs before the preferences are read; it only needs mLoadingView to be bound.
        init();
        // 获取token
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);

        adapter = new FollowMsgAdapter(getActivity());

        // A missing uuid defaults to an empty string here, whereas BookCircleFragment uses "0".
        user_id = sharedPreferences.getString("uuid", "");
        token = sharedPreferences.getString("token", "");

        xRecyclerView = xRecyclerContentLayout.getRecyclerView();

        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setOnRefreshAndLoadMoreListener(listener);
        // Called after the listener is attached, so a refresh raised here can reach loadNotices;
        // the layout manager and footer are set after it.
        xRecyclerView.onRefresh();

        xRecyclerView.verticalLayoutManager(getActivity());
        xRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));

        xRecyclerContentLayout.showLoading();
    }

    private void init() {
        BookRepository.instance.bindLoadingView(mLoadingView, null);
    }

    public void showNotices(NoticeListBean noticeListBean, int pageIndex) {
        // Empty data on page 0 shows the empty state but still reaches the adapter, so page 0
        // clears the rows.
        if (noticeListBean.getData().size() == 0 && pageIndex < 1) {
            xRecyclerContentLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        } else {
            mLoadingView.setVisibility(View.GONE);
            xRecyclerContentLayout.setVisibility(View.VISIBLE);
        }
        // Any page of 1 or more appends; page 0 or below replaces the rows.
        if (pageIndex >= 1) {
            adapter.addData(noticeListBean.getData());
        } else {
            adapter.setData(noticeListBean.getData());
        }
        // Fewer than 20 rows marks the last page: 5 rows on page 3 give setPage(3, 3), and 20 rows
        // on page 3 give setPage(3, 4), which leaves room for one more load-more.
        if (noticeListBean.getData().size() < 20) {
            xRecyclerView.setPage(pageIndex, pageIndex );
        } else {
            xRecyclerView.setPage(pageIndex,  pageIndex+ 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    public MsgPresenter newPresenter() {
        return new MsgPresenter();
    }

    /**
     * Refresh uses the field pageIndex, which stays 0. onLoadMore asks for index + 1, so index 0 loads
     * page 1.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener listener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((MsgPresenter) getP()).loadNotices(user_id, token, pageIndex);
        }

        @Override
        public void onLoadMore(int index) {
            ((MsgPresenter) getP()).loadNotices(user_id, token, index + 1);
        }
    };

}
