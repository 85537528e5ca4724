/*
 * Attaches the six text views of the no-cover article row to an ArticleAdapter.OneViewHolder, and
 * later releases them. The constructor looks up each view by id in the inflated row and stores it
 * in the holder's field. unbind nulls those fields so the holder stops referencing the views, and
 * it may run only once per binding.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ArticleAdapter$OneViewHolder_ViewBinding implements Unbinder {
  private ArticleAdapter.OneViewHolder target;

  public ArticleAdapter$OneViewHolder_ViewBinding(ArticleAdapter.OneViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view there is not a TextView; the
    // quoted string names the field in that error.
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleAdapter.OneViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNickName = null;
    target.mTime = null;
    target.mTvTitle = null;
    target.mTvIntro = null;
    target.comment = null;
    target.like = null;
  }
}
