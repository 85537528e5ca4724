/*
 * Attaches the views of the three-cover article row to an ArticleAdapter.ThreeViewHolder: name,
 * time and title text, three cover images, and the comment and like counts. The constructor
 * resolves every field from the row view before the adapter writes data into it, and unbind drops
 * them all again. A second unbind call fails because target is cleared first.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ArticleAdapter$ThreeViewHolder_ViewBinding implements Unbinder {
  private ArticleAdapter.ThreeViewHolder target;

  public ArticleAdapter$ThreeViewHolder_ViewBinding(ArticleAdapter.ThreeViewHolder target,
      View source) {
    this.target = target;

    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // All three ImageViews are required, so a three-cover layout without cover2 fails here, even
    // though the adapter fills cover2 only when a third URL exists.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.cover1 = Utils.findRequiredViewAsType(source, R.id.cover1, "field 'cover1'", ImageView.class);
    target.cover2 = Utils.findRequiredViewAsType(source, R.id.cover2, "field 'cover2'", ImageView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleAdapter.ThreeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNickName = null;
    target.mTime = null;
    target.mTvTitle = null;
    target.cover = null;
    target.cover1 = null;
    target.cover2 = null;
    target.comment = null;
    target.like = null;
  }
}
