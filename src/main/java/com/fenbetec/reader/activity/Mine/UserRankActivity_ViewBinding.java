/*
 * Binds UserRankActivity's layout views to its fields and its back view to onClick, and reverses
 * this on unbind. The back view is looked up once and used twice: it is cast to LinearLayout for
 * the back field and given a debouncing listener that calls onClick, which takes no view argument.
 * The other six fields are required lookups by ID and type. unbind nulls all seven fields,
 * detaches the back listener, and throws if the binding was already cleared.
 */
package com.fenbetec.reader.activity.Mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class UserRankActivity_ViewBinding implements Unbinder {
  private UserRankActivity activity;

  /**
   * Kept so unbind can detach the click listener from the same view object.
   */
  private View backView;

  public UserRankActivity_ViewBinding(final UserRankActivity activity, View source) {
    this.activity = activity;

    // Looking up first and casting separately lets one view serve both the field and the listener.
    // The description names both uses for the error message if the ID is missing.
    View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    activity.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick();
      }
    });
    activity.allNum = Utils.findRequiredViewAsType(source, R.id.all_num, "field 'allNum'", TextView.class);
    activity.todayNum = Utils.findRequiredViewAsType(source, R.id.today_num, "field 'todayNum'", TextView.class);
    activity.llHome = Utils.findRequiredViewAsType(source, R.id.ll_home, "field 'llHome'", LinearLayout.class);
    activity.mlvLevel = Utils.findRequiredViewAsType(source, R.id.lvLevel, "field 'mlvLevel'", ImageView.class);
    activity.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    activity.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_vertical_simple_shape, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UserRankActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled before the fields so the guard above rejects any second unbind.
    this.activity = null;

    activity.back = null;
    activity.allNum = null;
    activity.todayNum = null;
    activity.llHome = null;
    activity.mlvLevel = null;
    activity.tvLevel = null;
    activity.mProgressBar = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
