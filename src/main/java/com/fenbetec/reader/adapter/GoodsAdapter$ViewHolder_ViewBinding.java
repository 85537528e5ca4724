/*
 * Connects the title, description, price and container views of a goods row to
 * GoodsAdapter.ViewHolder, and clears them again. The constructor fails on any missing or mistyped
 * view and names the field in the message. unbind nulls each field and throws if the bindings were
 * already cleared.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class GoodsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GoodsAdapter.ViewHolder holder;

  public GoodsAdapter$ViewHolder_ViewBinding(GoodsAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    holder.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvDescription'", TextView.class);
    holder.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    // The container is the view with id ll. GoodsAdapter toggles its selected state to mark the
    // chosen item.
    holder.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll, "field 'mLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GoodsAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.mTvTitle = null;
    holder.mTvDescription = null;
    holder.mTvPrice = null;
    holder.mLinearLayout = null;
  }
}
