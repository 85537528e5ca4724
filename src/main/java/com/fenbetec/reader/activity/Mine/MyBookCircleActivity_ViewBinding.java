/*
 * Puts the views of MyBookCircleActivity's layout into the activity's fields, and clears those
 * fields again when unbound. The constructor looks up eleven view IDs under the given source view,
 * checks each view's type and assigns it to the matching activity field. unbind then sets those
 * same eleven fields to null. unbind works once per binding, because clearing the stored activity
 * reference is what blocks a second call.
 */
package com.fenbetec.reader.activity.Mine;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyBookCircleActivity_ViewBinding implements Unbinder {
  /**
   * Target activity. It is non-null from construction until unbind, and null means the binding was
   * already cleared.
   */
  private MyBookCircleActivity activity;

  /**
   * Every lookup searches source, so the layout must already be inflated under it before the
   * binding is built.
   */
  public MyBookCircleActivity_ViewBinding(MyBookCircleActivity activity, View source) {
    this.activity = activity;

    // Each required lookup throws an exception naming the field if the ID is missing under source
    // or the view has another type, so the layout must contain all eleven.
    activity.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
    activity.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_2, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    activity.mHeadImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'mHeadImg'", CircleImageView.class);
    activity.mIvIsVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'mIvIsVip'", ImageView.class);
    activity.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    activity.mLevel = Utils.findRequiredViewAsType(source, R.id.level, "field 'mLevel'", TextView.class);
    activity.mIntro = Utils.findRequiredViewAsType(source, R.id.intro, "field 'mIntro'", TextView.class);
    activity.mFollowNum = Utils.findRequiredViewAsType(source, R.id.follow_num, "field 'mFollowNum'", TextView.class);
    activity.mArticleNum = Utils.findRequiredViewAsType(source, R.id.article_num, "field 'mArticleNum'", TextView.class);
    activity.mArticleLikeNum = Utils.findRequiredViewAsType(source, R.id.article_like_num, "field 'mArticleLikeNum'", TextView.class);
  }

  @Override
  public void unbind() {
    MyBookCircleActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so that a repeated unbind hits the check above and throws instead
    // of nulling fields twice.
    this.activity = null;

    activity.mViewPager = null;
    activity.mSlidingTabLayout = null;
    activity.toolbar = null;
    activity.mHeadImg = null;
    activity.mIvIsVip = null;
    activity.mNickName = null;
    activity.mLevel = null;
    activity.mIntro = null;
    activity.mFollowNum = null;
    activity.mArticleNum = null;
    activity.mArticleLikeNum = null;
  }
}
