/*
 * Shows a paged list of users for the current account. When the intent flag "isFollow" is true
 * (the default), it titles the screen "書圈關注" and loads through loadFollowUsers. Otherwise it
 * titles it "書圈粉絲" and loads through loadFollowedUsers. initData wires the recycler view, adapter
 * and refresh/load-more listener, and init then requests page 0 from the FollowUserPresenter.
 * showFollowedUsers takes each loaded page, fills or extends the adapter, and sets whether another
 * page exists. Each SyncEvent on the event bus reruns init for as long as the lifecycle binding
 * keeps the subscription.
 */
package com.fenbetec.reader.activity.Mine;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.Mine.FollowedUserAdapter;
import com.fenbetec.reader.bean.mine.FollowedUserBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.List;

import rx.functions.Action1;

import unnamed.BaseActivity;
import unnamed.BookRepository;
import unnamed.EventBus;
import unnamed.FollowUserPresenter;
import unnamed.LoadMoreView;
import android.support.v4.content.ContextCompat;
import unnamed.SyncEvent;

public class FollowUserListActivity extends BaseActivity {
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout mXRecyclerContentLayout;
    private XRecyclerView xRecyclerView;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.title)
    TextView title;
    private String uuid;
    /**
     * Static handle on the live activity: set in initData and cleared in onDestroy, so any outside
     * reader must expect null.
     */
    public static FollowUserListActivity instance = null;
    private boolean isFollow;
    private FollowedUserAdapter adapter;
    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, com.just.agentweb.R.color.white));
        // uuid is kept in a field because every presenter request needs it, while the token only
        // goes to the adapter.
        uuid = FollowUserListActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid", "");
        String token = FollowUserListActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token","");
        instance = this;
        // Read once here; init, the load listener and the adapter all branch on this value.
        isFollow = getIntent().getBooleanExtra("isFollow", true );
        xRecyclerView = mXRecyclerContentLayout.getRecyclerView();
        xRecyclerView.onRefresh();
        adapter = new FollowedUserAdapter(this, uuid,token,isFollow);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.setOnRefreshAndLoadMoreListener(loadListener);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));
        init();
        showLoading();

        // bindToLifecycle ends the subscription with the activity, so a SyncEvent after teardown
        // does not reload a dead screen.
        EventBus.getDefault().toObservable(SyncEvent.class).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onSyncEvent((SyncEvent) o);
            }
            public void onSyncEvent(SyncEvent event) {
                FollowUserListActivity.this.init();
            }
        });
    }

    /**
     * Runs at startup and on each SyncEvent, so a sync always resets the list to page 0;
     * showFollowedUsers then replaces the adapter data instead of appending.
     */
    private void init() {
        if(isFollow){
            title.setText("書圈關注");
            ((FollowUserPresenter) getPresenter()).loadFollowUsers(uuid, 0);

        }
        else {
            ((FollowUserPresenter) getPresenter()).loadFollowedUsers(uuid, 0);
            title.setText("書圈粉絲");
        }
    }

    public void showLoading() {
        BookRepository.instance.bindLoadingView(mLoadingView, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_follow_user_list;
    }

    public FollowUserPresenter newPresenter() {
        return new FollowUserPresenter();
    }
    /**
     * Page 0 replaces the adapter contents, and any later page appends. A page with 20 or more
     * items allows a next page: page 2 with 20 items gives setPage(2, 3), while page 2 with 12
     * items gives setPage(2, 2), leaving nothing further to load.
     */
    public void showFollowedUsers(List<FollowedUserBean.DataBean> data, int page) {
        // An empty later page keeps the list visible; only an empty first page switches to the
        // empty state.
        if (data.isEmpty() && page < 1) {//第一次进入页面，如果没有数据显示空布局页面
            mLoadingView.setVisibility(View.VISIBLE);
            mXRecyclerContentLayout.setVisibility(View.GONE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        }else {
            mLoadingView.setVisibility(View.GONE);
            mXRecyclerContentLayout.setVisibility(View.VISIBLE);
        }
        if(page>=1){
            adapter.addData(data);
        }
        else{
            adapter.setData(data);
        }
        if (data.size() >= 20) {
            xRecyclerView.setPage(page, page + 1);
        } else {
            xRecyclerView.setPage(page, page);
        }

    }

    /**
     * Both callbacks branch on isFollow like init: onRefresh reloads page 0, and onLoadMore loads the page it is
     * given.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener loadListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            if(isFollow){
                ((FollowUserPresenter) getPresenter()).loadFollowUsers(uuid, 0);

            }
            else {
                ((FollowUserPresenter) getPresenter()).loadFollowedUsers(uuid, 0);
            }
        }

        @Override
        public void onLoadMore(int page) {
            if(isFollow){
                ((FollowUserPresenter) getPresenter()).loadFollowUsers(uuid, page);

            }
            else {
                ((FollowUserPresenter) getPresenter()).loadFollowedUsers(uuid, page);
            }
        }
    };

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

}
