/*
 * Connects the detail activity's view fields to its layout and routes back-view taps to onClick.
 * The constructor fails on any missing or mistyped view. unbind clears the fields and the
 * listener, and may run only once.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.v3reader.book.R;

public class ChangeHttpDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then treats a null target as already unbound.
   */
  private ChangeHttpDetailActivity target;

  /**
   * Kept so unbind can remove the listener from the same view.
   */
  private View backView;

  public ChangeHttpDetailActivity_ViewBinding(final ChangeHttpDetailActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this description when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.xRecyclerView, "field 'xRecyclerView'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    ChangeHttpDetailActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.rightTxt = null;
    target.rightImg = null;
    target.xRecyclerView = null;

    // Removing the listener drops its reference to the activity.
    backView.setOnClickListener(null);
    backView = null;

  }
}
