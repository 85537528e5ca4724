/*
 * Connects LoadFragment's content layout to the view with id xRecyclerContentLayout under a source
 * view, and clears it again. findRequiredViewAsType throws if the view is missing or of another
 * type. unbind nulls the field and drops the target, so a second call throws.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class LoadFragment_ViewBinding implements Unbinder {
    private LoadFragment target;

    public LoadFragment_ViewBinding(LoadFragment target, View source) {
        this.target = target;

        target.mXRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'mXRecyclerContentLayout'", XRecyclerContentLayout.class);
    }

    @Override
    public void unbind() {
        LoadFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mXRecyclerContentLayout = null;
    }
}
