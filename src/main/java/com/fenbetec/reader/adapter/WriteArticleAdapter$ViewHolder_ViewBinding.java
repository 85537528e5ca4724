/*
 * Connects the cover image, delete icon and progress text of a chosen-book tile to
 * WriteArticleAdapter.ViewHolder, and clears them on unbind. A missing or mistyped view fails with
 * the field's name. A second unbind throws because the stored holder is already null.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class WriteArticleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WriteArticleAdapter.ViewHolder holder;

  public WriteArticleAdapter$ViewHolder_ViewBinding(WriteArticleAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.bookImg = Utils.findRequiredViewAsType(source, R.id.book_img, "field 'bookImg'", ImageView.class);
    holder.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    // tvProgress comes from id tv_progress, but WriteArticleAdapter writes the book name into it.
    holder.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    WriteArticleAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.bookImg = null;
    holder.delete = null;
    holder.tvProgress = null;
  }
}
