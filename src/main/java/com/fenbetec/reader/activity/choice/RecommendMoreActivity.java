/*
 * Shows a paged list of recommended books filtered by the "sort" and "sex" extras of the launching
 * intent. initData reads the stored user id and token, sets up the recycler view with adapter and
 * load-more footer, shows the loading state and requests start 0. The refresh and load-more
 * listener asks the presenter for start 0 or for the index that the recycler passes. Results come
 * back through showBooks, which replaces or appends depending on start, and hideLoadingState ends
 * the refresh state of the content layout.
 */
package com.fenbetec.reader.activity.choice;

import unnamed.StatusBarUtil;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.choice.RecommendMoreAdapter;
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.LoadMoreView;
import unnamed.RecommendMorePresenter;
import android.support.v4.content.ContextCompat;

public class RecommendMoreActivity extends BaseActivity {
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout mXRecyclerContentLayout;
    @BindView(R.id.back)
    LinearLayout back;
    /**
     * Not bound by annotation; taken from the content layout in initData.
     */
    XRecyclerView recyclerView;
    private RecommendMoreAdapter adapter;
    private String user_id;
    private String sort;
    private String sex;
    public Object newPresenter() {
        return createPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sp.getString("uuid", "0");
        String token = sp.getString("token","");
        // getStringExtra gives null for an absent extra; sort and sex go unchanged into every
        // request.
        sort = getIntent().getStringExtra("sort");
        sex = getIntent().getStringExtra("sex");
        //初始化recyclerview
        recyclerView = mXRecyclerContentLayout.getRecyclerView();
        // The adapter gets both user id and token, while the page requests send only the user id.
        adapter = new RecommendMoreAdapter(this,user_id,token);
        recyclerView.onRefresh();
        recyclerView.setOnRefreshAndLoadMoreListener(recyclerListener);   //刷新与加载更多监听
        recyclerView.verticalLayoutManager(this);
        recyclerView.loadMoreFooterView(new LoadMoreView(this));  //加载更多样式
        recyclerView.setAdapter(adapter);
        mXRecyclerContentLayout.showLoading();
        ((RecommendMorePresenter) getPresenter()).loadRecommendMore(user_id, sort, sex, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_more;
    }

    public RecommendMorePresenter createPresenter() {
        return new RecommendMorePresenter();
    }

    public void showBooks(TicketListBookBean bookBean,int start) {
        // Example: start 0 from initData or onRefresh replaces the list, while a load-more index
        // of 2 appends to it.
        if(start >= 1){
            adapter.addData(bookBean.getData());
        }else {
            adapter.setData(bookBean.getData());
        }
    }

    public void hideLoadingState() {
        mXRecyclerContentLayout.refreshState(false);
    }
    /**
     * Field initializers run before initData, so this listener already exists when initData
     * registers it.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener recyclerListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((RecommendMorePresenter) getPresenter()).loadRecommendMore(user_id, sort, sex, 0);
        }
        @Override
        public void onLoadMore(int i) {
            ((RecommendMorePresenter) getPresenter()).loadRecommendMore(user_id, sort, sex, i);
        }
    };
}
