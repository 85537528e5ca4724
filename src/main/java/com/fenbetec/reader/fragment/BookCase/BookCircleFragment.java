/*
 * Shows a paged list of notices in BookCircleAdapter; BookCirclePresenter loads each page and
 * hands it back to showNotices. initData reads the stored user id and token, wires the recycler
 * and triggers the first refresh. The listener then loads page 0 on refresh and index + 1 on
 * load-more. showNotices switches between the empty state and the list, replaces rows on page 0,
 * appends them on later pages, and uses the row count to decide whether more pages exist.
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

import com.fenbetec.reader.adapter.BookCircleAdapter;
import com.fenbetec.reader.bean.login.NoticeListBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.BookCirclePresenter;
import unnamed.BookRepository;
import unnamed.LoadMoreView;

public class BookCircleFragment extends XFragment {

    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;

    private BookCircleAdapter adapter;

    private XRecyclerView xRecyclerView;

    private String user_id;
    private String token;
    private int pageIndex = 0;

    @Override
    public Object newP() {
        return newPresenter();
    }

    @Override
    public void initData(Bundle bundle) {
        init();
        // 获取token
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);

        adapter = new BookCircleAdapter(getActivity());

        // A missing uuid defaults to "0", and that value is sent as is to loadNotices.
        user_id = sharedPreferences.getString("uuid", "0");
        token = sharedPreferences.getString("token", "");

        xRecyclerView = xRecyclerContentLayout.getRecyclerView();

        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setOnRefreshAndLoadMoreListener(listener);
        // Called after the listener is attached, so a refresh raised here can reach loadNotices;
        // the layout manager and the load-more footer are set only afterwards.
        xRecyclerView.onRefresh();
        xRecyclerView.verticalLayoutManager(getActivity());
        xRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));

        xRecyclerContentLayout.showLoading();
    }

    private void init() {
        // Registers mLoadingView with BookRepository and passes no callback.
        BookRepository.instance.bindLoadingView(mLoadingView, null);
    }

    public void showNotices(NoticeListBean noticeListBean, int page) {
        // An empty first page (page 0 or below) shows the empty state. An empty later page keeps
        // the list visible with its earlier rows. In both cases the data still goes to the adapter
        // below.
        if (noticeListBean.getData().isEmpty() && page < 1) {
            xRecyclerContentLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        } else {
            mLoadingView.setVisibility(View.GONE);
            xRecyclerContentLayout.setVisibility(View.VISIBLE);
        }
        if (page >= 1) {
            adapter.addData(noticeListBean.getData());
        } else {
            adapter.setData(noticeListBean.getData());
        }
        // Fewer than 20 notices marks this page as the last: 12 notices on page 1 give setPage(1,
        // 1), while exactly 20 give setPage(1, 2).
        if (noticeListBean.getData().size() < 20) {
            xRecyclerView.setPage(page, page);
        } else {
            xRecyclerView.setPage(page, page + 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    public BookCirclePresenter newPresenter() {
        return new BookCirclePresenter();
    }

    /**
     * Refresh uses pageIndex, which is never reassigned and stays 0. Load-more requests index + 1,
     * so index 2 asks for page 3.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener listener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((BookCirclePresenter) getP()).loadNotices(user_id, token, pageIndex);
        }

        @Override
        public void onLoadMore(int index) {
            ((BookCirclePresenter) getP()).loadNotices(user_id, token, index + 1);
        }
    };

}
