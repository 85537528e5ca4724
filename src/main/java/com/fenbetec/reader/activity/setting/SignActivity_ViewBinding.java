/*
 * Binds the four annotated views of a SignActivity by id and type, and unbind clears them once. No
 * clicks are wired here: SignActivity sets its own listener in initViews and finds the sign button
 * there by hand.
 */
package com.fenbetec.reader.activity.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

public class SignActivity_ViewBinding implements Unbinder {
    private SignActivity target;

    public SignActivity_ViewBinding(SignActivity target, View source) {
        this.target = target;

        target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_sign_back, "field 'tvBack'", LinearLayout.class);
        target.starBar = Utils.findRequiredViewAsType(source, R.id.starBar, "field 'starBar'", ChangeStarView.class);
        target.tvIsSign = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tvIsSign'", TextView.class);
        target.SignDays = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'SignDays'", TextView.class);
    }

    @Override
    public void unbind() {
        SignActivity target = this.target;
        // target is already null after the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBack = null;
        target.starBar = null;
        target.tvIsSign = null;
        target.SignDays = null;
    }
}
