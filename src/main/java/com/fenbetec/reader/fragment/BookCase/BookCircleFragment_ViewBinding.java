/*
 * Connects BookCircleFragment's two view fields to views found by id under a source view, and
 * disconnects them again. findRequiredViewAsType throws if either id is missing or holds a view of
 * another type, naming the field in its message. unbind nulls both fields and drops the target, so
 * a second call throws IllegalStateException.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class BookCircleFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private BookCircleFragment target;

    public BookCircleFragment_ViewBinding(BookCircleFragment target, View source) {
        this.target = target;

        target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    }

    @Override
    public void unbind() {
        BookCircleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.xRecyclerContentLayout = null;
        target.mLoadingView = null;
    }
}
