/*
 * Connects one recommendation row's layout to its view holder by finding the cover image and the
 * name, state, author and introduction text views. The constructor fills every field from the row
 * view, and unbind() nulls them again. A missing or wrongly typed view throws during construction.
 * Calling unbind() a second time throws.
 */
package com.fenbetec.reader.adapter.choice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class RecommendAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecommendAdapter.ViewHolder holder;

  public RecommendAdapter$ViewHolder_ViewBinding(RecommendAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // Field names do not match the ids: mNickName holds the nick_name view, which the adapter uses
    // for the book name.
    holder.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    holder.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    holder.mState = Utils.findRequiredViewAsType(source, R.id.state, "field 'mState'", TextView.class);
    holder.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    holder.mIntroduction = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'mIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    RecommendAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is dropped before the fields, so a repeat unbind() fails fast.
    this.holder = null;

    holder.mCover = null;
    holder.mNickName = null;
    holder.mState = null;
    holder.mAuthor = null;
    holder.mIntroduction = null;
  }
}
