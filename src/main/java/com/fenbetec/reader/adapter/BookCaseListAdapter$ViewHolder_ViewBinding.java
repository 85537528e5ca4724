/*
 * Connects each view field of BookCaseListAdapter.ViewHolder to its child view in an inflated
 * shelf row, and later drops those references. The constructor fills the holder right away; unbind
 * clears the holder reference first and then every field it set.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class BookCaseListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookCaseListAdapter.ViewHolder viewHolder;

  /**
   * Each lookup passes the view id, the field description used in the failure message, and the
   * expected class, so a row layout missing one of these ids or holding a different widget type
   * fails during construction instead of at first use.
   */
  public BookCaseListAdapter$ViewHolder_ViewBinding(BookCaseListAdapter.ViewHolder viewHolder, View view) {
    this.viewHolder = viewHolder;
    viewHolder.bookImg = Utils.findRequiredViewAsType(view, R.id.book_img, "field 'bookImg'", ImageView.class);
    viewHolder.bookName = Utils.findRequiredViewAsType(view, R.id.book_name, "field 'bookName'", TextView.class);
    viewHolder.tvTop = Utils.findRequiredViewAsType(view, R.id.tv_top, "field 'tvTop'", TextView.class);
    viewHolder.tvHasRead = Utils.findRequiredViewAsType(view, R.id.tv_has_read, "field 'tvHasRead'", TextView.class);
    viewHolder.tvLatestChapters = Utils.findRequiredViewAsType(view, R.id.tv_Latest_chapters, "field 'tvLatestChapters'", TextView.class);
    viewHolder.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_time, "field 'tvTime'", TextView.class);
    viewHolder.ivIsLatest = Utils.findRequiredViewAsType(view, R.id.tv_is_latest, "field 'ivIsLatest'", TextView.class);
    viewHolder.author = Utils.findRequiredViewAsType(view, R.id.author, "field 'author'", TextView.class);
    viewHolder.checkbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    BookCaseListAdapter.ViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.viewHolder = null;

    viewHolder.bookImg = null;
    viewHolder.bookName = null;
    viewHolder.tvTop = null;
    viewHolder.tvHasRead = null;
    viewHolder.tvLatestChapters = null;
    viewHolder.tvTime = null;
    viewHolder.ivIsLatest = null;
    viewHolder.author = null;
    viewHolder.checkbox = null;
  }
}
