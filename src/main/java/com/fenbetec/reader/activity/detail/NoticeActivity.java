/*
 * Shows the signed-in user's system notices in a paged list with refresh and load-more. initData
 * reads the uuid (default "0") and token from the "user" preferences, requests page currentPage
 * from NoticePresenter, then sets up the recycler with the adapter, a vertical layout, the
 * refresh/load-more listener and a footer. showMessages takes each batch with its state page
 * number: it chooses between replacing and appending, switches between the empty view and the
 * list, and tells the list whether another page may follow. currentPage is never reassigned in
 * this class, so both the first load and every refresh request page 0.
 */
package com.fenbetec.reader.activity.detail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.SystemMsgAdapter;
import com.fenbetec.reader.bean.login.SystemMsgBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.BaseActivity;
import unnamed.BookRepository;
import unnamed.LoadMoreView;
import unnamed.NoticePresenter;

public class NoticeActivity extends BaseActivity<NoticePresenter> {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    /**
     * onRefresh requests currentPage again; onLoadMore requests page state+1, where state is the value the list
     * passes in.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener loadMoreListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // currentPage stays 0, so a pull-to-refresh always reloads the first page.
            getPresenter().loadNotices(user_id,currentPage);
        }

        @Override
        public void onLoadMore(int state) {
            // The next page is asked for explicitly, e.g. a state of 2 requests page 3.
            getPresenter().loadNotices(user_id,state+1);
        }
    };
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    private SystemMsgAdapter adapter;
    /**
     * Assigned in initData; showMessages relies on it through setPage.
     */
    private XRecyclerView xRecyclerView;
    /**
     * 0 is the value below 1 that makes showMessages replace the adapter's data rather than
     * append.
     */
    private int currentPage=0;
    private String user_id;
    private String token;
    /**
     * Delegates to createPresenter, so each call yields a new NoticePresenter.
     */
    public Object newPresenter() {
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs first because init and the list setup below depend on the bound views already being
        // present.
        mTitle.setText(getString(R.string.notice));
        init();
        adapter = new SystemMsgAdapter(this);
        SharedPreferences preferences = Objects.requireNonNull(this).getSharedPreferences("user", MODE_PRIVATE);
        // A user with no stored uuid is sent to the presenter as "0".
        user_id = preferences.getString("uuid", "0");
        token = preferences.getString("token", "");
        getPresenter().loadNotices(user_id,currentPage);
        xRecyclerView = xRecyclerContentLayout.getRecyclerView();
        xRecyclerView.onRefresh();
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.setOnRefreshAndLoadMoreListener(loadMoreListener);
        xRecyclerContentLayout.showLoading();
        // The footer is a LoadMoreView built with this activity as context.
        xRecyclerView.loadMoreFooterView(new LoadMoreView(this));

    }
    /**
     * Hands mLoadingView to the shared BookRepository with a null second argument.
     */
    private void init() {
        /*加载页*/
        BookRepository.INSTANCE.bindLoadingView(mLoadingView, null);
    }
    /**
     * A state of 1 or more appends the batch to the adapter; anything lower replaces its data. An
     * empty first batch shows the empty state and hides the list; an empty later batch keeps it.
     */
    public void showMessages(SystemMsgBean systemMsgBean, int state) {
        if (systemMsgBean.getData().isEmpty() && state < 1){
            mLoadingView.setVisibility(View.VISIBLE);
            xRecyclerContentLayout.setVisibility(View.GONE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        }else {
            // Any non-empty batch, or any batch with state 1 or more, hides the empty view. A
            // refresh that returns data after an empty result therefore brings the list back.
            mLoadingView.setVisibility(View.GONE);
            xRecyclerContentLayout.setVisibility(View.VISIBLE);
        }
        if (state>=1){
            // Appending keeps the earlier pages, e.g. a state 3 batch is added after the rows of
            // pages 0 to 2.
            adapter.addData(systemMsgBean.getData());
        }else {
            adapter.setData(systemMsgBean.getData());
        }
        // A batch of 20 or more passes state+1 to setPage, fewer passes state; e.g. 20 items at state 2
        // give setPage(2, 3), 7 items give setPage(2, 2).
        if (systemMsgBean.getData().size()>=20){
            xRecyclerView.setPage(state, state+1);
        }else {
            xRecyclerView.setPage(state, state);
        }
    }

    public NoticePresenter createPresenter() {
        return new NoticePresenter();
    }

    /**
     * Bound through NoticeActivity_ViewBinding, which routes debounced clicks on back here and
     * closes the screen.
     */
    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
