/*
 * Ties DragAdapter.DragViewHolder's tagItemTxt to the row's tv_tag view and fails if that id is
 * missing. unbind nulls the field and throws if called twice.
 */
package com.fenbetec.reader.adapter.tag;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class DragAdapter$DragViewHolder_ViewBinding implements Unbinder {
    private DragAdapter.DragViewHolder target;

    public DragAdapter$DragViewHolder_ViewBinding(DragAdapter.DragViewHolder target, View source) {
        this.target = target;

        target.tagItemTxt = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tagItemTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        DragAdapter.DragViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tagItemTxt = null;
    }
}
