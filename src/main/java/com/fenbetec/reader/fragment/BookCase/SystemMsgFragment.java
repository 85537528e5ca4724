/*
 * Shows a paged list of system messages in SystemMsgAdapter; SystemMsgPresenter loads each page
 * and passes it to showSystemMsgs. initData reads the stored user id, requests page 0 directly,
 * and then wires the recycler and listener. The listener reloads page 0 on refresh and index + 1
 * on load-more. showSystemMsgs has no empty state: it only replaces or appends rows and sets the
 * page bounds.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.SystemMsgAdapter;
import com.fenbetec.reader.bean.login.SystemMsgBean;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.SystemMsgPresenter;
import unnamed.LoadMoreView;

public class SystemMsgFragment extends XFragment {
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;

    private SystemMsgAdapter adapter;

    private XRecyclerView xRecyclerView;

    private int pageIndex = 0;

    private String user_id;
    private String token;

    @Override
    public Object newP() {
        return newPresenter();
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new SystemMsgAdapter(getActivity());

        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("uuid", "");
        token = sharedPreferences.getString("token", "");
        ((SystemMsgPresenter) getP()).loadSystemMessages(user_id, pageIndex);

        xRecyclerView = xRecyclerContentLayout.getRecyclerView();

        // Called before the adapter and listener are attached; the first page comes from the
        // direct request above.
        xRecyclerView.onRefresh();
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.verticalLayoutManager(getActivity());
        xRecyclerView.setOnRefreshAndLoadMoreListener(listener);
        xRecyclerContentLayout.showLoading();
        xRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));
    }

    public void showSystemMsgs(SystemMsgBean systemMsgBean, int pageIndex) {
        // Page 1 and above append. Page 0 replaces the rows, even with an empty list, which clears
        // them.
        if (pageIndex >= 1) {
            adapter.addData(systemMsgBean.getData());
        } else {
            adapter.setData(systemMsgBean.getData());

        }
        // Fewer than 20 messages marks the last page: 9 messages on page 0 give setPage(0, 0), and
        // 20 give setPage(0, 1).
        if (systemMsgBean.getData().size() < 20) {
            xRecyclerView.setPage(pageIndex, pageIndex);
        } else {
            xRecyclerView.setPage(pageIndex, pageIndex+1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_msg;
    }

    public SystemMsgPresenter newPresenter() {
        return new SystemMsgPresenter();
    }

    /**
     * Refresh loads pageIndex, which is never reassigned and stays 0. onLoadMore loads index + 1.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener listener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((SystemMsgPresenter) getP()).loadSystemMessages(user_id, pageIndex);
        }

        @Override
        public void onLoadMore(int index) {
            ((SystemMsgPresenter) getP()).loadSystemMessages(user_id, index + 1);
        }
    };

}
