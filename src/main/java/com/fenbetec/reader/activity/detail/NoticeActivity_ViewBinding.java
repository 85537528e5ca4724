/*
 * Fills NoticeActivity's title, list container and loading view from the layout root, and routes
 * debounced clicks on back to onViewClicked, which takes no View argument. unbind nulls those
 * three fields, detaches the back listener and throws if it is called again.
 */
package com.fenbetec.reader.activity.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class NoticeActivity_ViewBinding implements Unbinder {
  private NoticeActivity target;

  /**
   * Held only so unbind can remove the listener; back has no field on the activity.
   */
  private View viewBack;

  public NoticeActivity_ViewBinding(final NoticeActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    // The description names only the method, because back is looked up for its click and never
    // stored on the activity.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any repeated call fails at the null check above.
    this.target = null;

    target.mTitle = null;
    target.xRecyclerContentLayout = null;
    target.mLoadingView = null;

    // Removing the listener drops its reference to the activity through the captured target.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
