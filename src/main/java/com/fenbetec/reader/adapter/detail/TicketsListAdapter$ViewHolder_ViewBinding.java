/*
 * Fills the seven view fields of a TicketsListAdapter.ViewHolder from a row view, and clears them
 * again later. The constructor looks up each view by id inside the source view and casts it to the
 * field's type. If a view is absent or has the wrong type, it fails with an exception that names
 * the field. unbind nulls the same fields and may run only once.
 */
package com.fenbetec.reader.adapter.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TicketsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which uses null here to detect a second call.
   */
  private TicketsListAdapter.ViewHolder target;

  public TicketsListAdapter$ViewHolder_ViewBinding(TicketsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Direct assignment works because the holder's fields are package-private and this class is in
    // the same package.
    target.mTvGrade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'mTvGrade'", TextView.class);
    target.mFollowImg = Utils.findRequiredViewAsType(source, R.id.follow_img, "field 'mFollowImg'", CircleImageView.class);
    target.mIvIsVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'mIvIsVip'", ImageView.class);
    target.mTvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'mTvLevel'", TextView.class);
    target.mTicket = Utils.findRequiredViewAsType(source, R.id.ticket, "field 'mTicket'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TicketsListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so a repeated unbind call fails at
    // the check above.
    this.target = null;

    target.mTvGrade = null;
    target.mFollowImg = null;
    target.mIvIsVip = null;
    target.mTvLevel = null;
    target.mTicket = null;
    target.mName = null;
    target.item = null;
  }
}
