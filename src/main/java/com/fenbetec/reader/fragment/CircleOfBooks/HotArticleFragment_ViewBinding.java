/*
 * Fills HotArticleFragment's three bound view fields from the inflated layout by id, and clears
 * them on unbind.
 */
package com.fenbetec.reader.fragment.CircleOfBooks;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class HotArticleFragment_ViewBinding implements Unbinder {
  private HotArticleFragment target;

  /**
   * findRequiredViewAsType throws if an id is absent or the view has another class, and it names
   * the field in its message.
   */
  public HotArticleFragment_ViewBinding(HotArticleFragment target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.XRecyclerView, "field 'xRecyclerView'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    HotArticleFragment target = this.target;
    // Guards against a second unbind after target has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingView = null;
    target.mSwipeRefreshLayout = null;
    target.xRecyclerView = null;
  }
}
