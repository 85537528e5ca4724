/*
 * Connects a source-switch row's holder to its item view: the constructor looks up the four
 * TextViews by id with required, typed lookups and stores them in the holder, and unbind clears
 * those fields and drops the holder reference.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ChangeHttpWithSuccessAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChangeHttpWithSuccessAdapter.ViewHolder holder;

  public ChangeHttpWithSuccessAdapter$ViewHolder_ViewBinding(ChangeHttpWithSuccessAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    holder.fromName = Utils.findRequiredViewAsType(source, R.id.from_name, "field 'fromName'", TextView.class);
    holder.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    holder.currentSource = Utils.findRequiredViewAsType(source, R.id.current_source, "field 'currentSource'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeHttpWithSuccessAdapter.ViewHolder holder = this.holder;
    // The holder reference doubles as a once-only flag, so a second unbind throws instead of doing
    // nothing.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.bookName = null;
    holder.fromName = null;
    holder.date = null;
    holder.currentSource = null;
  }
}
