/*
 * Binds SimpleWebActivity's header views and WebView from the inflated layout, and makes the back
 * view call onClick through a debouncing listener. unbind clears those fields and detaches the
 * listener.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class SimpleWebActivity_ViewBinding implements Unbinder {
    private SimpleWebActivity target;

    private View backView;

    public SimpleWebActivity_ViewBinding(final SimpleWebActivity target, View source) {
        this.target = target;

        View view;
        // back is looked up once and serves both as the LinearLayout field and as the click
        // target. The same view is kept in backView so that unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
        target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        SimpleWebActivity target = this.target;
        // Clearing target first marks the binding as released, so calling unbind again fails at
        // once with IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.title = null;
        target.rightTxt = null;
        target.rightImg = null;
        target.webView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
