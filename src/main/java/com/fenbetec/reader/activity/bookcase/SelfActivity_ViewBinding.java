/*
 * Links SelfActivity's four view fields to views found in the given root and routes taps on the
 * back view to onViewClicked. The constructor fills the fields and keeps the back view so that
 * unbind can detach its listener. unbind clears everything and can run only once.
 */
package com.fenbetec.reader.activity.bookcase;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.assistne.icondottextview.IconDotTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.v3reader.book.R;

public class SelfActivity_ViewBinding implements Unbinder {
  private SelfActivity target;

  private View backView;

  public SelfActivity_ViewBinding(final SelfActivity target, View source) {
    this.target = target;

    View view;
    target.mTabLayout2 = Utils.findRequiredViewAsType(source, R.id.tabLayout2, "field 'mTabLayout2'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mIconDotTextViewLeft = Utils.findRequiredViewAsType(source, R.id.top_img1, "field 'mIconDotTextViewLeft'", IconDotTextView.class);
    target.mIconDotTextViewRight = Utils.findRequiredViewAsType(source, R.id.top_img2, "field 'mIconDotTextViewRight'", IconDotTextView.class);
    // The back view has no field in the activity, so it is kept in backView here; unbind needs it
    // to remove the listener.
    view = Utils.findRequiredView(source, R.id.Back, "method 'onViewClicked'");
    backView = view;
    // DebouncingOnClickListener merges rapid repeated taps into one call, so a double tap does not
    // call finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelfActivity target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of failing later
    // on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout2 = null;
    target.mViewPager = null;
    target.mIconDotTextViewLeft = null;
    target.mIconDotTextViewRight = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
