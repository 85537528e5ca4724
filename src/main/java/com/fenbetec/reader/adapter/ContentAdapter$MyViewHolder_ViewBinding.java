/*
 * Fills a feedback row holder's avatar image, description and date views from the item view by id,
 * with required, typed lookups; unbind sets them back to null and clears its own holder reference.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ContentAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private ContentAdapter.MyViewHolder holder;

  public ContentAdapter$MyViewHolder_ViewBinding(ContentAdapter.MyViewHolder holder, View source) {
    this.holder = holder;

    holder.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    holder.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    holder.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
  }

  @Override
  public void unbind() {
    ContentAdapter.MyViewHolder holder = this.holder;
    // A second unbind throws, since the holder reference is already null.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivHead = null;
    holder.tvDescription = null;
    holder.tvDate = null;
  }
}
