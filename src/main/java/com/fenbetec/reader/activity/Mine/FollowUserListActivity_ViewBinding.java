/*
 * Binds FollowUserListActivity's content layout, loading view and title to its fields, and sends
 * back-button clicks to onViewClicked through a debouncing listener. unbind reverses both and may
 * run only once.
 */
package com.fenbetec.reader.activity.Mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class FollowUserListActivity_ViewBinding implements Unbinder {
  private FollowUserListActivity target;

  private View backView;

  public FollowUserListActivity_ViewBinding(final FollowUserListActivity target, View source) {
    this.target = target;

    View view;
    target.mXRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'mXRecyclerContentLayout'", XRecyclerContentLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The back view has no field on the activity; it is kept in backView only so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FollowUserListActivity target = this.target;
    // target is cleared on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerContentLayout = null;
    target.mLoadingView = null;
    target.title = null;

    // Dropping the listener releases its captured reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
