/*
 * A Switch whose setOn and isOn pass straight through to setChecked and isChecked, so both names
 * share one state.
 */
package com.fenbetec.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关控件: on/off 状态即 Switch 的 checked 状态.
 */
public class ShSwitchView extends Switch {

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOn(boolean on) {
        setChecked(on);
    }

    public boolean isOn() {
        return isChecked();
    }
}
