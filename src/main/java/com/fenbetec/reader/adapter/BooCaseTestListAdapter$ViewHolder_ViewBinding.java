/*
 * Fills a book row holder's view fields from an inflated item view and clears them again. The
 * constructor looks up each field's view by resource id and checks its type. unbind nulls the
 * holder reference first and then every field, so the holder can be unbound only once.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class BooCaseTestListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BooCaseTestListAdapter.ViewHolder holder;

  public BooCaseTestListAdapter$ViewHolder_ViewBinding(BooCaseTestListAdapter.ViewHolder holder,
      View view) {
    this.holder = holder;

    // Butter Knife's findRequiredViewAsType throws if the id is missing or the view has a
    // different class; the quoted string names the field in that error.
    holder.bookImg = Utils.findRequiredViewAsType(view, R.id.book_img, "field 'bookImg'", ImageView.class);
    holder.bookName = Utils.findRequiredViewAsType(view, R.id.book_name, "field 'bookName'", TextView.class);
    holder.tvTop = Utils.findRequiredViewAsType(view, R.id.tv_top, "field 'tvTop'", TextView.class);
    holder.tvHasRead = Utils.findRequiredViewAsType(view, R.id.tv_has_read, "field 'tvHasRead'", TextView.class);
    holder.tvLatestChapters = Utils.findRequiredViewAsType(view, R.id.tv_Latest_chapters, "field 'tvLatestChapters'", TextView.class);
    holder.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The field is ivIsLatest but the view is a TextView, matching the holder's declaration.
    holder.ivIsLatest = Utils.findRequiredViewAsType(view, R.id.tv_is_latest, "field 'ivIsLatest'", TextView.class);
    holder.checkbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    holder.addBook = Utils.findRequiredViewAsType(view, R.id.addBook, "field 'addBook'", LinearLayout.class);
    holder.normal = Utils.findRequiredViewAsType(view, R.id.normal, "field 'normal'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BooCaseTestListAdapter.ViewHolder holder = this.holder;
    // A second unbind finds holder already null and throws, because the reference is cleared
    // before the fields are.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.bookImg = null;
    holder.bookName = null;
    holder.tvTop = null;
    holder.tvHasRead = null;
    holder.tvLatestChapters = null;
    holder.tvTime = null;
    holder.ivIsLatest = null;
    holder.checkbox = null;
    holder.addBook = null;
    holder.normal = null;
  }
}
