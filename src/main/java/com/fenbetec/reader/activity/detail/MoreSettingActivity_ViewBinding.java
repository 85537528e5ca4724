/*
 * Fills seven MoreSettingActivity fields, two ShSwitchViews, two RelativeLayouts, a TextView, a
 * Spinner and the back LinearLayout, from the layout root, and nulls them again on unbind. No
 * click listeners are set, so unbind only clears fields and the target reference. A second unbind
 * throws IllegalStateException.
 */
package com.fenbetec.reader.activity.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.ShSwitchView;
import com.v3reader.book.R;

public class MoreSettingActivity_ViewBinding implements Unbinder {
  private MoreSettingActivity target;

  public MoreSettingActivity_ViewBinding(MoreSettingActivity target, View source) {
    this.target = target;

    target.mScVolume = Utils.findRequiredViewAsType(source, R.id.more_setting_sc_volume, "field 'mScVolume'", ShSwitchView.class);
    target.mScFullScreen = Utils.findRequiredViewAsType(source, R.id.more_setting_sc_full_screen, "field 'mScFullScreen'", ShSwitchView.class);
    // The convert-type row and its Spinner (more_setting_sc_convert_type) are bound as separate
    // fields.
    target.mRlConvertType = Utils.findRequiredViewAsType(source, R.id.more_setting_rl_convert_type, "field 'mRlConvertType'", RelativeLayout.class);
    target.mRlBrightType = Utils.findRequiredViewAsType(source, R.id.more_setting_rl_bright, "field 'mRlBrightType'", RelativeLayout.class);
    target.mrTvBrightType = Utils.findRequiredViewAsType(source, R.id.more_setting_bright, "field 'mrTvBrightType'", TextView.class);
    target.mScConvertType = Utils.findRequiredViewAsType(source, R.id.more_setting_sc_convert_type, "field 'mScConvertType'", Spinner.class);
    // back is bound only as a field, with no click handler here, so any action on it has to be
    // attached by the activity itself.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MoreSettingActivity target = this.target;
    // A null target means unbind already ran, and repeating it is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScVolume = null;
    target.mScFullScreen = null;
    target.mRlConvertType = null;
    target.mRlBrightType = null;
    target.mrTvBrightType = null;
    target.mScConvertType = null;
    target.back = null;
  }
}
