/*
 * Wires SearchResultActivity to its layout for Butter Knife. title, rightTxt, rightImg and
 * xRecyclerContentLayout are fetched as required views under source, and clicks on right_img and
 * back both go to onBack through debouncing listeners. unbind nulls the fields, removes both
 * listeners and may run only once.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class SearchResultActivity_ViewBinding implements Unbinder {
  private SearchResultActivity target;

  private View viewRightImg;

  private View viewBack;

  public SearchResultActivity_ViewBinding(final SearchResultActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    // right_img is both a field and a click target, so it is fetched once as a plain View and then
    // cast for the field, while the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.right_img, "field 'rightImg' and method 'onBack'");
    target.rightImg = Utils.castView(view, R.id.right_img, "field 'rightImg'", ImageView.class);
    viewRightImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rightTxt = null;
    target.rightImg = null;
    target.xRecyclerContentLayout = null;

    // Clearing the listeners drops the references to target held by the click callbacks.
    viewRightImg.setOnClickListener(null);
    viewRightImg = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
