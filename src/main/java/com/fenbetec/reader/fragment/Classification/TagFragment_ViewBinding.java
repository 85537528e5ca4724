/*
 * Binds TagFragment's content layout and loading view by id and nulls them on unbind. These are
 * the same ids SexFragment binds, because both fragments inflate the same layout.
 */
package com.fenbetec.reader.fragment.Classification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class TagFragment_ViewBinding implements Unbinder {
    private TagFragment target;

    public TagFragment_ViewBinding(TagFragment target, View source) {
        this.target = target;

        // Each lookup throws if the inflated layout lacks the id or the view is of another type.
        target.mXRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'mXRecyclerContentLayout'", XRecyclerContentLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    }

    @Override
    public void unbind() {
        TagFragment target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mXRecyclerContentLayout = null;
        target.mLoadingView = null;
    }
}
