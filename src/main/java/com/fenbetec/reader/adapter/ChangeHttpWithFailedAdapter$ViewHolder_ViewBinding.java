/*
 * Connects ChangeHttpWithFailedAdapter's four row holder text views, bookName, fromName, date and
 * currentSource, to views by id, and clears them again on unbind.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ChangeHttpWithFailedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChangeHttpWithFailedAdapter.ViewHolder target;

  public ChangeHttpWithFailedAdapter$ViewHolder_ViewBinding(ChangeHttpWithFailedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.fromName = Utils.findRequiredViewAsType(source, R.id.from_name, "field 'fromName'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // Construction throws if any of the four ids is missing from the row view or is not a
    // TextView, and the error names the quoted field.
    target.currentSource = Utils.findRequiredViewAsType(source, R.id.current_source, "field 'currentSource'", TextView.class);
  }

  @Override
  public void unbind() {
    // unbind reads target and then clears it, so it works once and a second call throws.
    ChangeHttpWithFailedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookName = null;
    target.fromName = null;
    target.date = null;
    target.currentSource = null;
  }
}
