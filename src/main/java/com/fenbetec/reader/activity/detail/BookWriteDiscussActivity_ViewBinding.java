/*
 * Binds BookWriteDiscussActivity's annotated fields to views in a layout and routes clicks on the
 * send and back views to the activity's onClick. The constructor looks up each required view in
 * source and writes it into the target's fields. unbind reverses this by nulling the fields and
 * detaching both listeners, and it may run only once.
 */
package com.fenbetec.reader.activity.detail;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

public class BookWriteDiscussActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private BookWriteDiscussActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View sendWordView;

  private View backView;

  public BookWriteDiscussActivity_ViewBinding(final BookWriteDiscussActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // type, and the description string names the field in that error.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mBookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'mBookName'", TextView.class);
    target.mTvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTvAuthor'", TextView.class);
    target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    target.mTvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mTvState'", TextView.class);
    target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    target.leftNum = Utils.findRequiredViewAsType(source, R.id.leftNum, "field 'leftNum'", TextView.class);
    target.starBar1 = Utils.findRequiredViewAsType(source, R.id.starBar1, "field 'starBar1'", ChangeStarView.class);
    target.score1 = Utils.findRequiredViewAsType(source, R.id.score1, "field 'score1'", TextView.class);
    target.writeContent = Utils.findRequiredViewAsType(source, R.id.write_content, "field 'writeContent'", EditText.class);
    // sendWord needs both a field and a listener, so it is found as a plain View, cast for the
    // field and then given the click handler.
    view = Utils.findRequiredView(source, R.id.sendWord, "field 'sendWord' and method 'onClick'");
    target.sendWord = Utils.castView(view, R.id.sendWord, "field 'sendWord'", Button.class);
    sendWordView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after another one; both buttons
    // go to the same onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // back has no field in the activity, only a click handler.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BookWriteDiscussActivity target = this.target;
    // A second call throws instead of running against cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mBookName = null;
    target.mTvAuthor = null;
    target.mTvCategory = null;
    target.mTvState = null;
    target.mTvIntro = null;
    target.leftNum = null;
    target.starBar1 = null;
    target.score1 = null;
    target.writeContent = null;
    target.sendWord = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    sendWordView.setOnClickListener(null);
    sendWordView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
