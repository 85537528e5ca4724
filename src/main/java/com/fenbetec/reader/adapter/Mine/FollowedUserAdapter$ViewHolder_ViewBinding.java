/*
 * Connects one followed-user row's layout to its view holder by finding the avatar, nickname,
 * intro, VIP badge, follow button and header container, and later releases them. The constructor
 * fills every holder field from the row view. unbind() clears all of them and must run at most
 * once per binding.
 */
package com.fenbetec.reader.adapter.Mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class FollowedUserAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FollowedUserAdapter.ViewHolder holder;

  public FollowedUserAdapter$ViewHolder_ViewBinding(FollowedUserAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // findRequiredViewAsType throws if the id is missing from the row layout or the view is not an
    // ImageView, so a layout change shows up at bind time rather than as a null later.
    holder.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    holder.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    holder.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    holder.ivIsVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'ivIsVip'", ImageView.class);
    holder.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
    holder.rlHead = Utils.findRequiredViewAsType(source, R.id.rlHead, "field 'rlHead'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FollowedUserAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the stored holder before clearing its fields makes a second unbind() call hit the
    // exception above.
    this.holder = null;

    holder.mIvAvatar = null;
    holder.mTvNickname = null;
    holder.mTvIntro = null;
    holder.ivIsVip = null;
    holder.mTvFollow = null;
    holder.rlHead = null;
  }
}
