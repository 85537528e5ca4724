/*
 * Connects one extended recommendation row's layout to its view holder by finding the cover, name,
 * newest-chapter text, state, author, add-to-shelf button and introduction. The constructor
 * resolves each required view and fails at once if an id is absent or has the wrong type. unbind()
 * clears the holder reference and then all seven fields. A second call throws instead of clearing
 * twice.
 */
package com.fenbetec.reader.adapter.choice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class RecommendMoreAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecommendMoreAdapter.ViewHolder holder;

  public RecommendMoreAdapter$ViewHolder_ViewBinding(RecommendMoreAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    holder.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    // The newest field is bound to the newest_chapter id, and mState to tv_state rather than
    // state.
    holder.newest = Utils.findRequiredViewAsType(source, R.id.newest_chapter, "field 'newest'", TextView.class);
    holder.mState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mState'", TextView.class);
    holder.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    holder.mAddCase = Utils.findRequiredViewAsType(source, R.id.add_case, "field 'mAddCase'", TextView.class);
    holder.mIntroduction = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'mIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    RecommendMoreAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // With the reference already null, any later unbind() hits the exception above.
    this.holder = null;

    holder.mCover = null;
    holder.mNickName = null;
    holder.newest = null;
    holder.mState = null;
    holder.mAuthor = null;
    holder.mAddCase = null;
    holder.mIntroduction = null;
  }
}
