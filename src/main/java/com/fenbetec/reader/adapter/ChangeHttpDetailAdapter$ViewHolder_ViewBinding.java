/*
 * Connects ChangeHttpDetailAdapter's four row holder text views to views found by id in the row
 * view, and sets them back to null on unbind.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ChangeHttpDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChangeHttpDetailAdapter.ViewHolder target;

  public ChangeHttpDetailAdapter$ViewHolder_ViewBinding(ChangeHttpDetailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    target.fromName = Utils.findRequiredViewAsType(source, R.id.from_name, "field 'fromName'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // Each of the four ids must be present in the row view with a TextView there. Otherwise
    // construction throws, and the error names the quoted field.
    target.currentSource = Utils.findRequiredViewAsType(source, R.id.current_source, "field 'currentSource'", TextView.class);
  }

  @Override
  public void unbind() {
    // unbind can run only once: it reads target and clears it, so a second call finds null and
    // throws.
    ChangeHttpDetailAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookName = null;
    target.fromName = null;
    target.date = null;
    target.currentSource = null;
  }
}
