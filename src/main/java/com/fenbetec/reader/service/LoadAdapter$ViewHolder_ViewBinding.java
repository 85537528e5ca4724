/*
 * Binds the seven view fields of LoadAdapter.ViewHolder. The constructor looks up each view by id
 * in the row view and stores it in the holder, and unbind clears them again.
 */
package com.fenbetec.reader.service;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.CircleTextProgressbar;
import com.v3reader.book.R;

public class LoadAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LoadAdapter.ViewHolder holder;

  public LoadAdapter$ViewHolder_ViewBinding(LoadAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type, so the download_item layout must hold all seven views.
    holder.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
    holder.progressstate = Utils.findRequiredViewAsType(source, R.id.progress_state, "field 'progressstate'", TextView.class);
    holder.cpbProgress = Utils.findRequiredViewAsType(source, R.id.cpb_progress, "field 'cpbProgress'", CircleTextProgressbar.class);
    holder.numProgressbar = Utils.findRequiredViewAsType(source, R.id.num_progressbar, "field 'numProgressbar'", TextView.class);
    holder.topLinear = Utils.findRequiredViewAsType(source, R.id.top_linear, "field 'topLinear'", LinearLayout.class);
    holder.btImg = Utils.findRequiredViewAsType(source, R.id.bt_img, "field 'btImg'", ImageView.class);
    holder.btControl = Utils.findRequiredViewAsType(source, R.id.bt_control, "field 'btControl'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LoadAdapter.ViewHolder holder = this.holder;
    // The holder reference is cleared right after this check, so a second unbind call always
    // reaches this throw.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.bookName = null;
    holder.progressstate = null;
    holder.cpbProgress = null;
    holder.numProgressbar = null;
    holder.topLinear = null;
    holder.btImg = null;
    holder.btControl = null;
  }
}
