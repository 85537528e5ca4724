/*
 * Assigns RecommendMoreActivity's two bound fields from the given root view and clears them again
 * in unbind, which throws if it is called a second time. No click handler is attached here,
 * because the back listener is set in the activity's initData.
 */
package com.fenbetec.reader.activity.choice;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class RecommendMoreActivity_ViewBinding implements Unbinder {
  private RecommendMoreActivity target;

  public RecommendMoreActivity_ViewBinding(RecommendMoreActivity target, View source) {
    this.target = target;

    target.mXRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'mXRecyclerContentLayout'", XRecyclerContentLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecommendMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerContentLayout = null;
    target.back = null;
  }
}
