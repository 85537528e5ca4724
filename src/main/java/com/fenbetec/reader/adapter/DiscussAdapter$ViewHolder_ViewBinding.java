/*
 * Attaches a comment row holder to its item view: the constructor resolves each view by id and
 * stores it in the matching holder field, and unbind nulls every one of those fields and forgets
 * the holder.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds eleven views by id. A required lookup throws if discuss_item lacks an id or a view has
 * another type, for example if up_num is not a CheckBox or starBar is not a ChangeStarView.
 */
public class DiscussAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DiscussAdapter.ViewHolder holder;

  /**
   * Each lookup names its field in the message it passes, so a failure reports which holder field
   * had no matching view.
   */
  public DiscussAdapter$ViewHolder_ViewBinding(DiscussAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.discussImg = Utils.findRequiredViewAsType(source, R.id.discuss_img, "field 'discussImg'", CircleImageView.class);
    holder.rlHead = Utils.findRequiredViewAsType(source, R.id.rlHead, "field 'rlHead'", RelativeLayout.class);
    holder.discussWriter = Utils.findRequiredViewAsType(source, R.id.discuss_writer, "field 'discussWriter'", TextView.class);
    holder.discussPosition = Utils.findRequiredViewAsType(source, R.id.discuss_position, "field 'discussPosition'", TextView.class);
    holder.discussComment = Utils.findRequiredViewAsType(source, R.id.discuss_comment, "field 'discussComment'", TextView.class);
    holder.discussDate = Utils.findRequiredViewAsType(source, R.id.discuss_date, "field 'discussDate'", TextView.class);
    // upNum is a CheckBox, so one view carries both the like toggle and the like count as its
    // text.
    holder.upNum = Utils.findRequiredViewAsType(source, R.id.up_num, "field 'upNum'", CheckBox.class);
    holder.discussNum = Utils.findRequiredViewAsType(source, R.id.discuss_num, "field 'discussNum'", TextView.class);
    holder.starBar = Utils.findRequiredViewAsType(source, R.id.starBar, "field 'starBar'", ChangeStarView.class);
    holder.elite = Utils.findRequiredViewAsType(source, R.id.tv_elite, "field 'elite'", TextView.class);
    holder.isVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'isVip'", ImageView.class);
  }

  @Override
  public void unbind() {
    DiscussAdapter.ViewHolder holder = this.holder;
    // The null holder reference marks a finished unbind, so calling unbind twice throws.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.discussImg = null;
    holder.rlHead = null;
    holder.discussWriter = null;
    holder.discussPosition = null;
    holder.discussComment = null;
    holder.discussDate = null;
    // Clearing the fields lets the row's views be collected even if the holder object itself is
    // kept.
    holder.upNum = null;
    holder.discussNum = null;
    holder.starBar = null;
    holder.elite = null;
    holder.isVip = null;
  }
}
