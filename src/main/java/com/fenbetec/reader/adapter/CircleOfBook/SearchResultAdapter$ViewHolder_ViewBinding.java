/*
 * Looks up the five views of a SearchResultAdapter.ViewHolder by resource id and stores them in
 * the holder's fields. unbind clears the fields and detaches the holder.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class SearchResultAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.ViewHolder target;

  public SearchResultAdapter$ViewHolder_ViewBinding(SearchResultAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.book_img, "field 'cover'", ImageView.class);
    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    // The field named type is bound to the R.id.author view, and tv_category to
    // bookcase_tv_category.
    target.type = Utils.findRequiredViewAsType(source, R.id.author, "field 'type'", TextView.class);
    target.tv_category = Utils.findRequiredViewAsType(source, R.id.bookcase_tv_category, "field 'tv_category'", TextView.class);
    // Every lookup is required: a missing id, or a view of the wrong class, throws
    // IllegalStateException during construction.
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchResultAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.bookName = null;
    target.type = null;
    target.tv_category = null;
    target.tvAdd = null;
  }
}
