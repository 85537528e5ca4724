/*
 * Looks up the four row views of a HotFollowedAdapter.ViewHolder by resource id and stores them in
 * the holder's fields, and clears those fields again on unbind.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class HotFollowedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HotFollowedAdapter.ViewHolder target;

  public HotFollowedAdapter$ViewHolder_ViewBinding(HotFollowedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing from the row
    // layout or the view has a different type, so the layout must contain all four ids.
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
  }

  @Override
  public void unbind() {
    HotFollowedAdapter.ViewHolder target = this.target;
    // unbind works only once; a second call finds the target cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAvatar = null;
    target.mTvNickname = null;
    target.mTvIntro = null;
    target.mTvFollow = null;
  }
}
