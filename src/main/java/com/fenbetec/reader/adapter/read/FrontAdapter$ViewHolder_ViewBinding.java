/*
 * Ties the five widget fields of a FrontAdapter.ViewHolder to the views with matching ids in a
 * row, then nulls them again on unbind. The constructor fills every field at once, and unbind can
 * run only once per instance.
 */
package com.fenbetec.reader.adapter.read;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class FrontAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FrontAdapter.ViewHolder target;

    public FrontAdapter$ViewHolder_ViewBinding(FrontAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is missing or the view
        // has another type, so the row layout must contain all five ids.
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.tvExample = Utils.findRequiredViewAsType(source, R.id.tv_example, "field 'tvExample'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
        target.cbState = Utils.findRequiredViewAsType(source, R.id.cb_state, "field 'cbState'", CheckBox.class);
        target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    }

    @Override
    public void unbind() {
        FrontAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // once only.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvType = null;
        target.tvExample = null;
        target.tvState = null;
        target.cbState = null;
        target.tvSize = null;
    }
}
