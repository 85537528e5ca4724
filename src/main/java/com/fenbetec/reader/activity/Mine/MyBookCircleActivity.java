/*
 * Shows a user's book-circle profile header above two tabbed fragment pages, for the uuid given in
 * the launching intent. initData gives CommentFragment and ArticleFragment the same uuid bundle
 * and asks the MyBookCirclePresenter to fetch the user info. It then links the view pager to the
 * sliding tab layout. bindUserInfo fills the header from the fetched bean. Tab titles come from a
 * string-array resource and match the fragments list by index.
 */
package com.fenbetec.reader.activity.Mine;

import unnamed.StatusBarUtil;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenbetec.reader.bean.mine.UserInfoGeneralBean;
import com.fenbetec.reader.fragment.Mine.ArticleFragment;
import com.fenbetec.reader.fragment.Mine.CommentFragment;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import unnamed.BaseActivity;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.MyBookCirclePresenter;
import android.support.v4.content.ContextCompat;

public class MyBookCircleActivity extends BaseActivity implements OnTabSelectListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.head_img)
    CircleImageView mHeadImg;
    @BindView(R.id.nick_name)
    TextView mNickName;
    @BindView(R.id.level)
    TextView mLevel;
    @BindView(R.id.intro)
    TextView mIntro;
    @BindView(R.id.follow_num)
    TextView mFollowNum;
    @BindView(R.id.article_num)
    TextView mArticleNum;
    @BindView(R.id.article_like_num)
    TextView mArticleLikeNum;
    @BindView(R.id.tl_2)
    SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.vp)
    ViewPager mViewPager;
    @BindView(R.id.iv_isVip)
    ImageView mIvIsVip;
    private String[] tabTitles;
    /**
     * The fragments are created when the activity is built, and the pager adapter serves these
     * same instances.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArticleFragment articleFragment= new ArticleFragment();
    private CommentFragment commentFragment = new CommentFragment();


    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, com.just.agentweb.R.color.white));
        // getPageTitle indexes this array by pager position, so it needs at least as many entries
        // as fragments holds.
        tabTitles = getResources().getStringArray(R.array.book_circle_dynamics);
        toolbar.setNavigationIcon(R.drawable.fanhui_hei);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the intent carries no "uuid" extra; the value is passed on unchanged to both
        // fragments and the presenter.
        final String uuid = getIntent().getStringExtra("uuid");
        Bundle bundle = new Bundle();
        bundle.putString("uuid",uuid);
        // Both fragments receive the same Bundle object.
        articleFragment.setArguments(bundle);
        commentFragment.setArguments(bundle);
        // Insertion order sets the tab order: the comment page at position 0, the article page at
        // 1.
        fragments.add(commentFragment);
        fragments.add(articleFragment);
        ((MyBookCirclePresenter) getPresenter()).fetchUserInfo(uuid);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnTabSelectListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_book_circle;
    }

    public MyBookCirclePresenter newPresenter() {
        return new MyBookCirclePresenter();
    }

    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Level is prefixed with "LV", so level 3 shows as "LV3". Isvip "0" clears the badge with
     * resource 0, "1" shows month_7 and "2" shows yearvip_4. Any other value leaves the badge as
     * it was.
     */
    public void bindUserInfo(UserInfoGeneralBean userInfoGeneralBean) {
        UserInfoGeneralBean.DataBean data = userInfoGeneralBean.getData();
        Glide.with(context)
                .load(data.getAvatar())
                .placeholder(R.drawable.weideng)
                .into(mHeadImg);
        mNickName.setText(data.getNickname());
        mLevel.setText("LV"+data.getLevel());
        mIntro.setText(data.getIntro());
        mFollowNum.setText(data.getFollow_num());
        mArticleNum.setText(data.getArticle_num());
        mArticleLikeNum.setText(data.getArticle_like_num());
        switch (data.getIsvip()) {
            case "0":
                mIvIsVip.setImageResource(0);
                break;
            case "1":
                mIvIsVip.setImageResource(R.drawable.month_7);
                break;
            case "2":
                mIvIsVip.setImageResource(R.drawable.yearvip_4);
                break;
        }
    }


    /**
     * Reads the outer activity's fragments and tabTitles, so both must be filled before the
     * adapter is set on the pager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }


    }

}
