/*
 * Connects one reading-history row's layout to its view holder by finding the title, date and
 * author text views, and releases them on unbind. Each lookup fails at once if the id is missing
 * or has the wrong type. A second unbind() call throws because the holder reference is already
 * cleared.
 */
package com.fenbetec.reader.adapter.Mine;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class MyReadHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyReadHistoryAdapter.ViewHolder holder;

  public MyReadHistoryAdapter$ViewHolder_ViewBinding(MyReadHistoryAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    holder.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    holder.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
  }

  @Override
  public void unbind() {
    MyReadHistoryAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the reference first is what makes a repeated unbind() detectable.
    this.holder = null;

    holder.mTvTitle = null;
    holder.mDate = null;
    holder.mAuthor = null;
  }
}
