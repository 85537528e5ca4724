/*
 * Wires UserMsgActivity's views for ButterKnife: the back view is stored in the back field and
 * also given a click listener that calls onClick. The radio group and pager are only assigned to
 * fields. unbind clears the three fields and the listener, and throws if called a second time.
 */
package com.fenbetec.reader.activity.login;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class UserMsgActivity_ViewBinding implements Unbinder {
  private UserMsgActivity target;

  private View backView;

  public UserMsgActivity_ViewBinding(final UserMsgActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, and castView then checks that the view
    // is a LinearLayout before it is assigned.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg, "field 'radioGroup'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UserMsgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.radioGroup = null;
    target.viewPager = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
