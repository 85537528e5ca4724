/*
 * Builds the classification screen: a tab strip over a ViewPager with four pages in this order: a
 * tag page of kind 0, the male and female channel pages with sex "1" and "2", and a tag page of
 * kind 1. initData fills the fragments list and hands it to an inner pager adapter. That adapter
 * reads both that list and the tabTitles array by position, so the two must stay in the same
 * order. Views come from ButterKnife binding in onCreateView and are released in onDestroyView,
 * and the search icon opens SearchActivity.
 */
package com.fenbetec.reader.fragment.Classification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.droidlover.xdroidmvp.mvp.XFragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenbetec.reader.activity.SearchActivity;
import com.v3reader.book.R;

import java.util.ArrayList;

import unnamed.ClassifySexPresenter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 分类Fragment
 */
public class ClassifySexFragment extends XFragment {

    /**
     * Holds the binding made in onCreateView; onDestroyView calls unbind on it, which nulls the
     * bound fields and detaches the click listener.
     */
    Unbinder unbinder;
    @BindView(R.id.tabLayout_classify)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;


    /**
     * Page list shared with ClassifyPagerAdapter; its index order is the tab order, so a page
     * inserted here needs a title at the same index in tabTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Child pages are created once as fields; initData sets their arguments before they reach the
     * adapter.
     */
    private SexFragment maleFragment = new SexFragment();
    private SexFragment femaleFragment = new SexFragment();

    private TagFragment tagFragmentFirst = new TagFragment();
    private TagFragment tagFragmentSecond = new TagFragment();
    /**
     * getPageTitle indexes this by page position, so it needs at least as many entries as
     * fragments or it throws ArrayIndexOutOfBoundsException.
     */
    private String[] tabTitles;




    @Override
    public Object newP() {
        return buildPresenter();
    }

    @Override
    public void initData(Bundle bundle) {

        tabTitles = getResources().getStringArray(R.array.classify_sexFragment);

        Bundle tagBundleOne = new Bundle();
        // TagFragment reads "kind": 0 gives a three-column grid, any other value two columns.
        tagBundleOne.putInt("kind",0);
        tagFragmentFirst.setArguments(tagBundleOne);
        fragments.add(tagFragmentFirst);

        Bundle maleBundle = new Bundle();
        // "sex" is a string and is passed unchanged to SexPresenter.loadSexType and
        // SexCategoryAdapter.
        maleBundle.putString("sex","1");
        maleFragment.setArguments(maleBundle);
        fragments.add(maleFragment);

        Bundle femaleBundle = new Bundle();
        femaleBundle.putString("sex","2");
        femaleFragment.setArguments(femaleBundle);
        fragments.add(femaleFragment);

        Bundle tagBundleTwo = new Bundle();
        tagBundleTwo.putInt("kind",1);
        tagFragmentSecond.setArguments(tagBundleTwo);
        fragments.add(tagFragmentSecond);


        // The child fragment manager nests the pages under this fragment, so they are saved and
        // destroyed along with it.
        ClassifyPagerAdapter pagerAdapter = new ClassifyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // SlidingTabLayout builds its tabs from the pager's adapter count and titles, so
        // setAdapter must come first.
        mTabLayout.setViewPager(mViewPager);




    }




    @Override
    public int getLayoutId() {
        return R.layout.fragment_classify_sex;
    }

    public ClassifySexPresenter buildPresenter(){
        return new ClassifySexPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initData uses mViewPager and mTabLayout, so it depends on this binding having already
        // run.
        unbinder = ButterKnife.bind(this, view);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    class ClassifyPagerAdapter extends FragmentPagerAdapter {

        ClassifyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Follows the list size, so there are no pages until initData has filled fragments.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when its
            // manager has no fragment at that position yet.
            return fragments.get(position);
        }
    }





    @OnClick(R.id.iv_right)
    public void onViewClicked(View view) {
        Intent intent;
        // Only iv_right is bound to this handler, so the binding shown never reaches the default
        // branch.
        switch (view.getId()) {
            case R.id.iv_right:
                // 搜索页面
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
