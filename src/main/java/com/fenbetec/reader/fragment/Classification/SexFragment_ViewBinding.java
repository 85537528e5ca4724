/*
 * Binds SexFragment's content layout and loading view by id when constructed, and clears both
 * fields on unbind. No listener is attached here, so unbinding only nulls fields.
 */
package com.fenbetec.reader.fragment.Classification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class SexFragment_ViewBinding implements Unbinder {
    private SexFragment target;

    public SexFragment_ViewBinding(SexFragment target, View source) {
        this.target = target;

        // Both lookups throw if the inflated layout lacks the id or the view has a different type.
        target.mXRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'mXRecyclerContentLayout'", XRecyclerContentLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    }

    @Override
    public void unbind() {
        SexFragment target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mXRecyclerContentLayout = null;
        target.mLoadingView = null;
    }
}
