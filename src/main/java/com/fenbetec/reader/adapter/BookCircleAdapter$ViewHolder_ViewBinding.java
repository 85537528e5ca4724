/*
 * Connects the BookCircleAdapter row holder's seven view fields to views found by id in the row
 * view, and clears them again. The constructor fills every field in turn. unbind works only once:
 * it drops the holder and sets each field back to null.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookCircleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookCircleAdapter.ViewHolder target;

  public BookCircleAdapter$ViewHolder_ViewBinding(BookCircleAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the row view or the view there is of another
    // type, and the error names the quoted field.
    target.followImg = Utils.findRequiredViewAsType(source, R.id.follow_img, "field 'followImg'", CircleImageView.class);
    target.followDate = Utils.findRequiredViewAsType(source, R.id.follow_date, "field 'followDate'", TextView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.follow, "field 'follow'", TextView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'tvUser'", TextView.class);
    target.tvSelfContent = Utils.findRequiredViewAsType(source, R.id.tv_self_content, "field 'tvSelfContent'", TextView.class);
    target.ivIsVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'ivIsVip'", ImageView.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
  }

  @Override
  public void unbind() {
    BookCircleAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind call fails the null check above and
    // throws.
    this.target = null;

    target.followImg = null;
    target.followDate = null;
    target.follow = null;
    target.tvUser = null;
    target.tvSelfContent = null;
    target.ivIsVip = null;
    target.tvLevel = null;
  }
}
