/*
 * Fills the eight row views of a ClassifySexListActivity.ViewHolder from a row's root view, one
 * required id per field, and clears them on unbind. The holder constructor triggers this through
 * ButterKnife.bind, and the adapter then reads the fields on every bind of the row.
 */
package com.fenbetec.reader.activity.classify;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ClassifySexListActivity$ViewHolder_ViewBinding implements Unbinder {
  private ClassifySexListActivity.ViewHolder target;

  public ClassifySexListActivity$ViewHolder_ViewBinding(ClassifySexListActivity.ViewHolder target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    // Field names do not always follow the ids: newest is bound to newest_chapter. The quoted
    // string names the field in the error raised when the id is absent from the row layout.
    target.newest = Utils.findRequiredViewAsType(source, R.id.newest_chapter, "field 'newest'", TextView.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mState'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
    target.mAddCase = Utils.findRequiredViewAsType(source, R.id.add_case, "field 'mAddCase'", TextView.class);
    target.mIntroduction = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'mIntroduction'", TextView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'itemView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ClassifySexListActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing makes any later unbind fail at the check above.
    this.target = null;

    target.mCover = null;
    target.mNickName = null;
    target.newest = null;
    target.mState = null;
    target.mAuthor = null;
    target.mAddCase = null;
    target.mIntroduction = null;
    target.itemView = null;
  }
}
