/*
 * Connects SearchTagsActivity to its inflated layout. The constructor looks up each required view
 * by id and stores it in the activity's fields. It routes clicks on right_img and back to onBack
 * through debouncing listeners, and unbind undoes all of it.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class SearchTagsActivity_ViewBinding implements Unbinder {
    private SearchTagsActivity target;

    private View rightImgView;
    private View backView;

    public SearchTagsActivity_ViewBinding(final SearchTagsActivity target, View source) {
        this.target = target;

        // view is reused as a scratch variable for the two clickable views. Those views are also
        // kept in fields so that unbind can detach their listeners later.
        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
        view = Utils.findRequiredView(source, R.id.right_img, "field 'rightImg' and method 'onBack'");
        target.rightImg = Utils.castView(view, R.id.right_img, "field 'rightImg'", ImageView.class);
        rightImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack(p0);
            }
        });
        target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
        view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SearchTagsActivity target = this.target;
        // target also serves as the bound flag: unbind nulls it, so a second call throws instead
        // of touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.rightTxt = null;
        target.rightImg = null;
        target.xRecyclerContentLayout = null;

        rightImgView.setOnClickListener(null);
        rightImgView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
