/*
 * Shows a two-page image guide and leaves for MainActivity from a start button on the last page.
 * initData builds the guide ImageViews and sends the current local time to the WelPresenter's
 * syncSystemTime. It then attaches the pager adapter. A page listener and a radio-group listener
 * keep the pager and the rb0/rb1 indicators in step. The last page swaps the indicator for the
 * start button. Swipe-back is turned off.
 */
package com.fenbetec.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.MainActivity;
import com.v3reader.book.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.WelPresenter;

public class WelActivity extends BaseActivity {

  @BindView(R.id.vp_guide)
  ViewPager mViewPager;
  @BindView(R.id.btn_guide_start_experience)
  Button btnStartExperience;
  @BindView(R.id.rg)
  RadioGroup radioGroup;
  /**
   * Built once in initGuideViews; the pager adapter hands out these same views, so it must be
   * filled before the adapter is set.
   */
  private List<ImageView> guideImages;

  @Override
  public Object createPresenter() {
    return newPresenter();
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return false;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    // Must run before the adapter is created, because getCount and instantiateItem read
    // guideImages.
    initGuideViews();
      // The pattern gives 14 digits in the device's default time zone: four for the year, then two
      // each for month, day, hour, minute and second.
      String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
      ((WelPresenter) getPresenter()).syncSystemTime(time);
    GuidePagerAdapter mGuidePagerAdapter = new GuidePagerAdapter();
    mViewPager.setAdapter(mGuidePagerAdapter);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {

        // With two images the last index is 1, so page 1 shows the start button and hides the
        // indicator, and page 0 does the opposite.
        if (i == guideImages.size() - 1) {
            btnStartExperience.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
        } else {
            btnStartExperience.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        }

        // Only pages 0 and 1 have radio buttons; more guide images would need matching cases here
        // and in the checked-change listener.
        switch (i) {
            case 0:
                radioGroup.check(R.id.rb0);
                break;
            case 1:
                radioGroup.check(R.id.rb1);
                break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });


    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb0:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rb1:
                mViewPager.setCurrentItem(1);
                break;
        }
      }
    });
  }


  // 初始化引导界面
  private void initGuideViews() {

    // Array order is page order.
    int imagerId[] = new int[]{R.mipmap.guide_1, R.mipmap.guide_2};

    guideImages = new ArrayList<>();

    // 根据图片资源文件创建图片对象集合
    for (int i = 0; i < imagerId.length; i++) {
      ImageView mImageView = new ImageView(this);
      mImageView.setBackgroundResource(imagerId[i]);
      guideImages.add(mImageView);
    }

  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_wel;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public WelPresenter newPresenter() {
    return new WelPresenter();
  }

  @OnClick({R.id.btn_guide_start_experience})
  public void onViewClicked(View view) {
    switch (view.getId()) {
        case R.id.btn_guide_start_experience:
            // finish only marks the activity for closing, so the following startActivity still
            // launches MainActivity from here.
            finish();
            startActivity(new Intent(WelActivity.this, MainActivity.class));

            break;
    }
  }

  class GuidePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return guideImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * The stored view itself is the page key, which isViewFromObject compares by identity.
     * destroyItem removes it from the container so the same view can be added again when the page
     * comes back.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

      ImageView mImageView = guideImages.get(position);
      container.addView(mImageView);
      return mImageView;
    }
  }

}
