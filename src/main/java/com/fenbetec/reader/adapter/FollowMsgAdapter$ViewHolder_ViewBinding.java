/*
 * Connects the seven views of a follow-notice row to the matching fields of
 * FollowMsgAdapter.ViewHolder, and later detaches them. The constructor looks up each view by id
 * inside the row's root view. unbind clears the same fields, and it can succeed only once per
 * instance.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FollowMsgAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled. unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private FollowMsgAdapter.ViewHolder holder;

  public FollowMsgAdapter$ViewHolder_ViewBinding(FollowMsgAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup passes the field name into the failure message. A layout that lacks the id, or
    // holds a view of another type there, reports which field could not be bound.
    holder.followImg = Utils.findRequiredViewAsType(source, R.id.follow_img, "field 'followImg'", CircleImageView.class);
    holder.followDate = Utils.findRequiredViewAsType(source, R.id.follow_date, "field 'followDate'", TextView.class);
    holder.follow = Utils.findRequiredViewAsType(source, R.id.follow, "field 'follow'", TextView.class);
    holder.tvUser = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'tvUser'", TextView.class);
    holder.tvSelfContent = Utils.findRequiredViewAsType(source, R.id.tv_self_content, "field 'tvSelfContent'", TextView.class);
    holder.isVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'isVip'", ImageView.class);
    // tvLevel is filled from the view whose id is discuss_position, so the field name and the id
    // name differ here.
    holder.tvLevel = Utils.findRequiredViewAsType(source, R.id.discuss_position, "field 'tvLevel'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the holder into a local before resetting this.holder, so the views can still be
    // nulled after the reference is cleared.
    FollowMsgAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.followImg = null;
    holder.followDate = null;
    holder.follow = null;
    holder.tvUser = null;
    holder.tvSelfContent = null;
    holder.isVip = null;
    holder.tvLevel = null;
  }
}
