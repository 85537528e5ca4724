/*
 * Connects MyReadHistoryActivity's layout to its fields and click handler, and undoes this on
 * unbind. The constructor assigns three required views and gives the back and setting views
 * debouncing click listeners. Both listeners forward to onViewClicked, which tells the views apart
 * by ID. The two clickable views are kept so unbind can detach their listeners after nulling the
 * activity fields. A second unbind throws.
 */
package com.fenbetec.reader.activity.Mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class MyReadHistoryActivity_ViewBinding implements Unbinder {
  private MyReadHistoryActivity activity;

  /**
   * Kept only so unbind can remove the listener set on it. settingView below serves the same
   * purpose.
   */
  private View backView;

  private View settingView;

  public MyReadHistoryActivity_ViewBinding(final MyReadHistoryActivity activity, View source) {
    this.activity = activity;

    activity.bookcaseSwipe = Utils.findRequiredViewAsType(source, R.id.bookcase_Swipe, "field 'bookcaseSwipe'", SwipeMenuRecyclerView.class);
    activity.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    activity.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    // DebouncingOnClickListener drops a repeat click that comes in quick succession, so a fast
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'onViewClicked'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyReadHistoryActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.bookcaseSwipe = null;
    activity.swipeRefreshLayout = null;
    activity.mLoadingView = null;

    // Removing the listeners stops these views from holding references back to the activity
    // through the anonymous classes.
    backView.setOnClickListener(null);
    backView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
