/*
 * Binds the fragment's xRecyclerContentLayout field to the view with that id in the given root,
 * and fails if the view is missing or has another type. unbind clears both that field and the held
 * target.
 */
package com.fenbetec.reader.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class BookDiscussListFragment_ViewBinding implements Unbinder {
  private BookDiscussListFragment target;

  public BookDiscussListFragment_ViewBinding(BookDiscussListFragment target, View source) {
    this.target = target;

    target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
  }

  @Override
  public void unbind() {
    BookDiscussListFragment target = this.target;
    // A second call to unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xRecyclerContentLayout = null;
  }
}
