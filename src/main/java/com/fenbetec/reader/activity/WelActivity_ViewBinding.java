/*
 * Binds WelActivity's pager, start button and radio group to its fields, and sends start-button
 * clicks through a debouncing listener to onViewClicked. unbind clears the fields and the listener
 * and may run only once.
 */
package com.fenbetec.reader.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class WelActivity_ViewBinding implements Unbinder {
  private WelActivity target;

  private View startExperienceView;

  public WelActivity_ViewBinding(final WelActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_guide, "field 'mViewPager'", ViewPager.class);
    // The start button is both a field and a click target, so it is found once and cast, and the
    // same view gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_guide_start_experience, "field 'btnStartExperience' and method 'onViewClicked'");
    target.btnStartExperience = Utils.castView(view, R.id.btn_guide_start_experience, "field 'btnStartExperience'", Button.class);
    startExperienceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    WelActivity target = this.target;
    // target is nulled by the first unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.btnStartExperience = null;
    target.radioGroup = null;

    // Detaching the listener drops its captured reference to the activity.
    startExperienceView.setOnClickListener(null);
    startExperienceView = null;
  }
}
