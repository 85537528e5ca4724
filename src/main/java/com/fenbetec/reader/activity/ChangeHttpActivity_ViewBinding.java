/*
 * Connects the activity's view fields to the matching views in the inflated layout and routes taps
 * on the back view to the activity's onClick. The constructor looks up each id and fails if a view
 * is absent or of the wrong type. unbind reverses this by clearing every field and the click
 * listener, and it may run only once.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class ChangeHttpActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which then treats a null target as bindings already cleared.
     */
    private ChangeHttpActivity target;

    /**
     * Kept so unbind can detach the click listener from the same view.
     */
    private View backView;

    public ChangeHttpActivity_ViewBinding(final ChangeHttpActivity target, View source) {
        this.target = target;

        View view;
        // Throws when the id is not in the layout; the description string is used in that error
        // message.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
        backView = view;
        // The debouncing listener filters rapid repeated taps before forwarding one to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
        target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.LL, "field 'mLinearLayout'", LinearLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", XHLoadingView.class);
        target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.xRecyclerView, "field 'xRecyclerView'", XRecyclerView.class);
        target.xRecyclerView2 = Utils.findRequiredViewAsType(source, R.id.xRecyclerView2, "field 'xRecyclerView2'", XRecyclerView.class);
        target.tv_success = Utils.findRequiredViewAsType(source, R.id.tv_success, "field 'tv_success'", TextView.class);
        target.tv_failed = Utils.findRequiredViewAsType(source, R.id.tv_failed, "field 'tv_failed'", TextView.class);
    }

    @Override
    public void unbind() {
        ChangeHttpActivity target = this.target;
        // A second call throws instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.title = null;
        target.rightTxt = null;
        target.rightImg = null;
        target.mLinearLayout = null;
        target.mLoadingView = null;
        target.xRecyclerView = null;
        target.xRecyclerView2 = null;
        target.tv_success = null;
        target.tv_failed = null;

        // Detaching the listener drops its reference to the activity.
        backView.setOnClickListener(null);
        backView = null;

    }
}
