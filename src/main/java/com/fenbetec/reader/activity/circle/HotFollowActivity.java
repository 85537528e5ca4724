/*
 * Shows a list of users: a default list first, then search results by name. initData reads the
 * stored user id and token, builds the adapter, requests the default list and wires the back,
 * search and pull-to-refresh actions. The presenter returns the default list through
 * showFollowedUsers and search results through showSearchResults, and both fill the same adapter.
 * finish is overridden, so the back row and any other finish call slide the screen out to the
 * right.
 */
package com.fenbetec.reader.activity.circle;

import unnamed.StatusBarUtil;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.fenbetec.reader.adapter.CircleOfBook.HotFollowedAdapter;
import com.fenbetec.reader.bean.CircleOfBooks.SearchUserBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.HotFollowPresenter;
import unnamed.ToastUtil;
import android.support.v4.content.ContextCompat;

public class HotFollowActivity extends BaseActivity {
	@BindView(R.id.tv1)
	TextView mTv1;
	@BindView(R.id.listView)
	ListView mListView;
	@BindView(R.id.llBack)
	LinearLayout mLlBack;
	@BindView(R.id.llSearch)
	LinearLayout mLlSearch;
    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.swipe_hot_follow)
	SwipeRefreshLayout swipeHotFollow;
	private HotFollowedAdapter hotFollowedAdapter;
    private String userId;

	public Object newPresenter() {
		return createPresenter();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
		// A missing uuid gives "0" and a missing token gives "", and both are passed on unchanged.
		userId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid","0");
		String token = getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "");
		hotFollowedAdapter = new HotFollowedAdapter(this, userId, token);
		((HotFollowPresenter) getPresenter()).searchUser(getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid","0"));
		mListView.setAdapter(hotFollowedAdapter);

		mLlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HotFollowActivity.this.finish();
			}
		});

		mLlSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and shows a toast; otherwise the untrimmed
				// text is sent together with userId.
				if(!mEtSearch.getText().toString().trim().equals("")){
					((HotFollowPresenter) getPresenter()).searchUserPaged(mEtSearch.getText().toString(),userId);
				}else {
					ToastUtil.showShortText("\u8acb\u8f38\u5165\u4f7f\u7528\u8005\u66b1\u7a31");
				}
			}
		});

		swipeHotFollow.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((HotFollowPresenter) getPresenter()).searchUser(getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid","0"));
				// The indicator is cleared as soon as the request is sent, without waiting for the
				// response.
				swipeHotFollow.setRefreshing(false);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// An exit-only animation: no enter animation is given for the screen that comes back into
		// view.
		overridePendingTransition(0, R.anim.out_to_right);
	}

	public void showFollowedUsers(SearchUserBean followedUserBean) {
		hotFollowedAdapter.setData(followedUserBean.getData());
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_hot_follow;
	}

	public HotFollowPresenter createPresenter() {
		return new HotFollowPresenter();
	}

	/**
	 * clearData runs before setData. showFollowedUsers does not change the header text set here.
	 */
	public void showSearchResults(SearchUserBean searchUserBean) {
		hotFollowedAdapter.clearData();
		mTv1.setText("\u641c\u5c0b\u7d50\u679c");
		hotFollowedAdapter.setData(searchUserBean.getData());
	}
}
