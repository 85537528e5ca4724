/*
 * Connects SystemMsgFragment's content layout to the view with id xRecyclerContentLayout under a
 * source view, and clears it again. findRequiredViewAsType throws if that view is missing or of
 * another type. unbind nulls the field and drops the target, so a second call throws.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class SystemMsgFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run.
     */
    private SystemMsgFragment target;

    public SystemMsgFragment_ViewBinding(SystemMsgFragment target, View source) {
        this.target = target;

        target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
    }

    @Override
    public void unbind() {
        SystemMsgFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.xRecyclerContentLayout = null;
    }
}
