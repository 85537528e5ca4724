/*
 * Fills the seven view fields of a DetailTagListAdapter.ViewHolder from a book row view, and
 * clears them again later. The constructor finds each view by id in the source view and casts it
 * to the field's type. If a view is missing or mistyped, it throws an exception that names the
 * field. unbind nulls the same fields and works only once.
 */
package com.fenbetec.reader.adapter.rank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class DetailTagListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which throws if it finds it already null.
   */
  private DetailTagListAdapter.ViewHolder target;

  public DetailTagListAdapter$ViewHolder_ViewBinding(DetailTagListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    // The type field is found under the showCheckBox id, matching the shared book_rank_item
    // layout.
    target.type = Utils.findRequiredViewAsType(source, R.id.showCheckBox, "field 'type'", TextView.class);
    target.introduction = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'introduction'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.mAddCase = Utils.findRequiredViewAsType(source, R.id.add_case, "field 'mAddCase'", TextView.class);
    target.tvLatestChapters = Utils.findRequiredViewAsType(source, R.id.tv_Latest_chapters, "field 'tvLatestChapters'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailTagListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first so a repeated unbind fails at the check above.
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.type = null;
    target.introduction = null;
    target.tvState = null;
    target.mAddCase = null;
    target.tvLatestChapters = null;
  }
}
