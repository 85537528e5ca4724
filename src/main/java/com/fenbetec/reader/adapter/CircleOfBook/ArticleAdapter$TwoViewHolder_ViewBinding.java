/*
 * Attaches the views of the single-cover article row to an ArticleAdapter.TwoViewHolder, including
 * the intro text and one cover image. Views are found by id in the constructor, so the holder is
 * ready before onBindViewHolder writes to it; unbind sets every field back to null.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ArticleAdapter$TwoViewHolder_ViewBinding implements Unbinder {
  private ArticleAdapter.TwoViewHolder target;

  public ArticleAdapter$TwoViewHolder_ViewBinding(ArticleAdapter.TwoViewHolder target,
      View source) {
    this.target = target;

    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    // The cover must be an ImageView; any other view type under R.id.cover throws here, when the
    // holder is built.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleAdapter.TwoViewHolder target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind throw instead of running a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNickName = null;
    target.mTime = null;
    target.mTvTitle = null;
    target.mTvIntro = null;
    target.cover = null;
    target.comment = null;
    target.like = null;
  }
}
