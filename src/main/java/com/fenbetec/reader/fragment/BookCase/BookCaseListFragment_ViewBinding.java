/*
 * Connects BookCaseListFragment's three view fields to views found by id under a source view, and
 * disconnects them again. The constructor looks up each id and casts the view to the field's type;
 * ButterKnife's findRequiredViewAsType throws if a view is missing or of another type, and its
 * message names the field. unbind nulls the fields and drops the target, so it can run only once.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class BookCaseListFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    private BookCaseListFragment target;

    public BookCaseListFragment_ViewBinding(BookCaseListFragment target, View source) {
        this.target = target;

        target.bookcaseXrecy = Utils.findRequiredViewAsType(source, R.id.bookcase_Xrecy, "field 'bookcaseXrecy'", XRecyclerContentLayout.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_normal, "field 'mFrameLayout'", FrameLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    }

    @Override
    public void unbind() {
        BookCaseListFragment target = this.target;
        // A second unbind fails here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bookcaseXrecy = null;
        target.mFrameLayout = null;
        target.mLoadingView = null;
    }
}
