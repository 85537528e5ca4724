/*
 * Looks up the six views of a UserDiscussAdapter.ViewHolder by resource id and stores them in the
 * holder's fields, and sets them all back to null on unbind.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class UserDiscussAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserDiscussAdapter.ViewHolder target;

  public UserDiscussAdapter$ViewHolder_ViewBinding(UserDiscussAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    // The field named title is bound to the R.id.nick_name view.
    target.title = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'title'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
    target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    // cover is the only ImageView. The other five are TextViews, and a view of the wrong class
    // makes this lookup throw IllegalStateException.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.introduction = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'introduction'", TextView.class);
  }

  @Override
  public void unbind() {
    UserDiscussAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target before it nulls the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.time = null;
    target.title = null;
    target.comment = null;
    target.like = null;
    target.cover = null;
    target.introduction = null;
  }
}
