/*
 * Shows search results for one query in a paged XRecyclerView backed by DetailRankListAdapter. The
 * query comes from the launching intent's "writer" or "word" extra, or from a later intent's
 * "writer"; it is kept in currentQuery and sent with user_id to the SearchResultPresenter.
 * Pull-to-refresh requests page 0 and marks the next results to be cleared first, load-more
 * requests the page the view supplies, and showRankResults appends each batch and sets the paging
 * state.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import unnamed.AppLogger;
import android.support.v4.content.ContextCompat;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.rank.DetailRankListAdapter;
import com.fenbetec.reader.bean.rank.RankTypeListBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.LoadMoreView;
import android.support.v4.content.ContextCompat;
import unnamed.SearchResultPresenter;
import unnamed.ToastUtil;

/**
 * 搜索结果页
 */
public class SearchResultActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    private XRecyclerView xRecyclerView;
    private DetailRankListAdapter rankAdapter;
    private String token;
    private String user_id;
    private String writer;
    private String intentWriter;
    private String word;
    /**
     * page is never advanced in this class. Later pages arrive through onLoadMore's argument.
     */
    private int page = 0;

    /**
     * Set on the onRefresh path, so the next showRankResults calls rankAdapter.clearData() before adding data.
     */
    private boolean loadingMore = false;
    private boolean pendingRefresh = false;
    /**
     * The query reused by refresh and load-more; set by initData and onNewIntent.
     */
    private String currentQuery;

    /**
     * 刷新及加载更多监听
     */
    XRecyclerView.OnRefreshAndLoadMoreListener listener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            loadingMore = true;
            ((SearchResultPresenter) getPresenter()).loadRankList(user_id, currentQuery, 0);
        }

        @Override
        public void onLoadMore(int page) {
            ((SearchResultPresenter) getPresenter()).loadRankList(user_id, currentQuery, page);
        }
    };


    @Override
    public Object createPresenter() {
        return createSearchResultPresenter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // writer still holds the launching intent's value, so a new writer reloads only when it is
        // non-empty and differs from that value; for example, launched with "A", then "B" reloads,
        // then "A" again does not.
        intentWriter = intent.getExtras().getString("writer", "");
        if (!intentWriter.equals("") && !writer.equals(intentWriter)) {
            AppLogger.logError("SearchResultActivity", writer, null);
            // Old rows are cleared here because showRankResults clears only after a refresh.
            rankAdapter.clearData();
            ((SearchResultPresenter) getPresenter()).loadRankList(user_id, intentWriter, page);
            currentQuery = intentWriter;
        }
    }

    @Override
    public void initData(Bundle bundle) {

        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, com.just.agentweb.R.color.white));

        rightImg.setVisibility(View.VISIBLE);

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Defaults are "0" for a missing uuid and "" for a missing token.
        user_id = preferences.getString("uuid", "0");
        token = preferences.getString("token", "");
        writer = getIntent().getExtras().getString("writer", "");
        word = getIntent().getExtras().getString("word", "");
        //作者
        if (!writer.equals("")) {
            AppLogger.logError("SearchResultActivity", writer, null);
            ((SearchResultPresenter) getPresenter()).loadRankList(user_id, writer, page);
            currentQuery = writer;
        }
        //非作者
        if (!word.equals("")) {
            ((SearchResultPresenter) getPresenter()).loadRankList(user_id, word, page);
            // If both extras are set, two loads are issued and currentQuery ends as word.
            currentQuery = word;
        }

        rankAdapter = new DetailRankListAdapter(this, user_id, token);
        rightTxt.setVisibility(View.GONE);
        title.setText(R.string.search_result);

        xRecyclerView = xRecyclerContentLayout.getRecyclerView();
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.onRefresh();
        xRecyclerView.setOnRefreshAndLoadMoreListener(listener);
        xRecyclerView.setAdapter(rankAdapter);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));

    }

    /**
     * 搜索结果
     */
    public void showRankResults(RankTypeListBean detailRankList, int flag) {
        if (loadingMore) {
            loadingMore = false;
            rankAdapter.clearData();
        }
        // A null bean or an empty data list adds nothing; the empty view and toast appear only
        // when the adapter also holds no rows, so an empty later page leaves earlier results in
        // place.
        if (detailRankList == null || !(1 <= detailRankList.getData().size())) {
            if (!(1 <= rankAdapter.getItemCount())) {
                xRecyclerContentLayout.showEmpty();
                ToastUtil.showShortToast("搜尋完成");
            }
            xRecyclerView.setPage(flag, flag);
        } else {
            rankAdapter.addData(detailRankList.getData());
            // The threshold uses the adapter's total count, not this batch: flag 1 with 15 rows in
            // total gives setPage(1, 1), and flag 2 with 40 rows gives setPage(2, 3).
            if (rankAdapter.getItemCount() < 20) {
                xRecyclerView.setPage(flag, flag);
            } else {
                xRecyclerView.setPage(flag, flag + 1);
            }
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Both the back view and right_img close the screen.
     */
    @OnClick({R.id.back, R.id.right_img})
    public void onBack(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_reslut;
    }

    public SearchResultPresenter createSearchResultPresenter() {
        return new SearchResultPresenter();
    }


}
