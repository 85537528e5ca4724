/*
 * Binds BookdiscussActivity's annotated fields to views in a layout and routes clicks on the write
 * area and the back view to the activity's onClick. The constructor fills the fields from source,
 * and unbind nulls them and detaches both listeners, once only.
 */
package com.fenbetec.reader.activity.detail;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class BookdiscussActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards, which makes a repeated unbind throw.
   */
  private BookdiscussActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View writeDiscussView;

  private View backView;

  public BookdiscussActivity_ViewBinding(final BookdiscussActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has an unexpected type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    // writeDiscuss is both a field and a click target, so it is found as a View first and then
    // cast.
    view = Utils.findRequiredView(source, R.id.ll_write_discuss, "field 'writeDiscuss' and method 'onClick'");
    target.writeDiscuss = Utils.castView(view, R.id.ll_write_discuss, "field 'writeDiscuss'", LinearLayout.class);
    writeDiscussView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // back only gets a click handler and no field.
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
    BookdiscussActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rightTxt = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.rightImg = null;
    target.writeDiscuss = null;

    // Detaching the listeners removes the last references from the views back to the activity.
    writeDiscussView.setOnClickListener(null);
    writeDiscussView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
