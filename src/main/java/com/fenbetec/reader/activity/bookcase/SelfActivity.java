/*
 * Hosts a two-page tabbed screen, with a message page and a book-circle page, and two dot
 * indicators for unread counts. initData reads the stored user id and token and asks the presenter
 * for notice counts. It then fills the fragment list, attaches the adapter to the ViewPager and
 * hooks the tab strip to the pager. The count result comes back through showNoticeCount, which
 * only toggles the two dots. The back button closes the screen with a slide animation.
 */
package com.fenbetec.reader.activity.bookcase;

import unnamed.StatusBarUtil;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.assistne.icondottextview.IconDotTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.fenbetec.reader.bean.login.NoticeCountBean;
import com.fenbetec.reader.fragment.BookCase.BookCircleFragment;
import com.fenbetec.reader.fragment.BookCase.MsgFragment;
import com.v3reader.book.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.SelfPresenter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;

public class SelfActivity extends BaseActivity{
	@BindView(R.id.tabLayout2)
	SlidingTabLayout mTabLayout2;
	@BindView(R.id.viewPager)
	ViewPager mViewPager;
	@BindView(R.id.top_img1)
	IconDotTextView mIconDotTextViewLeft;
	@BindView(R.id.top_img2)
	IconDotTextView mIconDotTextViewRight;
	/**
	 * Both fragments are created along with the activity and added to fragments in initData, so
	 * pager positions 0 and 1 map to them in that order.
	 */
	private MsgFragment msgFragment = new MsgFragment();
	private BookCircleFragment bookCircleFragment = new BookCircleFragment();
	private String[] tabTitles;
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private String user_id;
	private String token;
	/**
	 * Returns a new presenter from createPresenter; getPresenter is cast to SelfPresenter in
	 * initData, so the two must keep returning that type.
	 */
	public Object newPresenter() {
		return createPresenter();
	}
	
	/**
	 * Inner, non-static class so it can read the activity's fragments list and tabTitles array
	 * directly.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public int getCount() {
			// getPageTitle reads tabTitles with the same index, so the string array needs at least as many
			// entries as this list.
			return fragments.size();
		}
		// tab title
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		// page fragment
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		SharedPreferences sp =getSharedPreferences("user", Context.MODE_PRIVATE);
		// A missing uuid becomes "0" and a missing token becomes "", and both are passed to the
		// presenter unchanged.
		user_id = sp.getString("uuid","0");
		token = sp.getString("token","");
		((SelfPresenter) getPresenter()).loadNoticeCount(user_id, token);
		StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
		tabTitles = getResources().getStringArray(R.array.self_activity);
		// The order of these adds fixes the tab order: message page at index 0 and book circle at
		// index 1, matching tabTitles[0] and tabTitles[1].
		fragments.add(msgFragment);
		fragments.add(bookCircleFragment);
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(tabPagerAdapter);
		// The tab strip takes its titles from the pager's adapter, so the adapter has to be set on
		// the pager first.
		mTabLayout2.setViewPager(mViewPager);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_self;
	}

	public SelfPresenter createPresenter() {
		return new SelfPresenter();
	}
	

	@OnClick(R.id.Back)
	public void onViewClicked() {
		finish();
		// Applied right after finish so the closing screen slides out with these animations.
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * The counts arrive as strings and go through Integer.parseInt, which throws on non-numeric
	 * text. Each positive count shows its own dot. Both dots are hidden only when both counts are zero, and a dot
	 * shown earlier is otherwise left as it is.
	 */
	public void showNoticeCount(NoticeCountBean data){
		// Example: book count "3" and article count "0" turn the left dot on; the else-if then
		// sees 3, which is not at most 0, so the right dot keeps its earlier state.
		if(Integer.parseInt(data.getData().getCount_book_comments()) > 0){
			mIconDotTextViewLeft.setDotVisibility(true);
		}
		if(Integer.parseInt(data.getData().getCount_article_comments()) > 0){
			mIconDotTextViewRight.setDotVisibility(true);
		}else if(Integer.parseInt(data.getData().getCount_book_comments()) <= 0){
			mIconDotTextViewLeft.setDotVisibility(false);
			mIconDotTextViewRight.setDotVisibility(false);
		}
	}
}
