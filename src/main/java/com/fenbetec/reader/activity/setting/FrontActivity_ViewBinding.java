/*
 * Connects a FrontActivity to its inflated layout. It looks up the back row and the list
 * container, stores them in the activity's fields, and routes back-row clicks to onViewClicked
 * through ButterKnife's debouncing listener. unbind reverses this once by clearing the fields and
 * the click listener.
 */
package com.fenbetec.reader.activity.setting;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class FrontActivity_ViewBinding implements Unbinder {
  private FrontActivity target;

  private View backView;

  public FrontActivity_ViewBinding(final FrontActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    // The back view is kept here so unbind can still remove its listener after the activity's
    // field is nulled.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
  }

  @Override
  public void unbind() {
    FrontActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.xRecyclerContentLayout = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
