/*
 * Fills FollowArticleFragment's three view fields from the inflated layout by id, and clears them
 * again on unbind.
 */
package com.fenbetec.reader.fragment.CircleOfBooks;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class FollowArticleFragment_ViewBinding implements Unbinder {
  private FollowArticleFragment target;

  /**
   * Each lookup throws if its id is missing or the view has another class, and the field's name
   * appears in the message.
   */
  public FollowArticleFragment_ViewBinding(FollowArticleFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.XRecyclerView, "field 'xRecyclerView'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    FollowArticleFragment target = this.target;
    // A second unbind fails here, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mLoadingView = null;
    target.xRecyclerView = null;
  }
}
