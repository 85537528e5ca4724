/*
 * Connects BookTicketAdapter's row holder fields, the action and num text views and the row's
 * LinearLayout, to views by id, and clears them on unbind. unbind works once, because a second
 * call finds target already null and throws.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class BookTicketAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookTicketAdapter.ViewHolder target;

  public BookTicketAdapter$ViewHolder_ViewBinding(BookTicketAdapter.ViewHolder target, View source) {
    this.target = target;

    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    // mLinearLayout takes the view with id ll. The quoted name appears only in the exception
    // thrown when that view is missing or is not a LinearLayout.
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll, "field 'mLinearLayout'", LinearLayout.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
  }

  @Override
  public void unbind() {
    BookTicketAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action = null;
    target.mLinearLayout = null;
    target.num = null;
  }
}
