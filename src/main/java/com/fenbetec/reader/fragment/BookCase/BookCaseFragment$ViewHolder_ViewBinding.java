/*
 * Connects the popup menu's views to a BookCaseFragment.ViewHolder. The constructor looks up each
 * required view in the inflated popup layout, stores the six typed ones in the holder's fields and
 * points eleven clickable views at the holder's single onClick, which switches on the view id. It
 * keeps eight of those clickable views so unbind can detach their listeners. unbind clears the
 * fields and those listeners and may be called only once.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.assistne.icondottextview.IconDotTextView;
import com.v3reader.book.R;

public class BookCaseFragment$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. unbind sets it to null, and that is how a second unbind call is
     * detected.
     */
    private BookCaseFragment.ViewHolder target;

    /**
     * Each kept view is saved only so unbind can remove its listener. tvMode and dotFeedback get
     * no listener, so no view is kept for them.
     */
    private View showModeView;
    private View editView;
    private View managerView;
    private View wifiView;
    private View languageView;
    private View localView;
    private View settingView;
    private View downloadView;

    public BookCaseFragment$ViewHolder_ViewBinding(final BookCaseFragment.ViewHolder viewHolder, View view) {
        this.target = viewHolder;

        View source;
        // findRequiredView throws IllegalStateException quoting the field and method named here if
        // the id is missing, so a layout without tv_show_mode fails when the popup is built, not
        // on first click. castView likewise throws if the view is not a LinearLayout.
        source = Utils.findRequiredView(view, R.id.tv_show_mode, "field 'tvShowMode' and method 'onClick'");
        viewHolder.tvShowMode = Utils.castView(source, R.id.tv_show_mode, "field 'tvShowMode'", LinearLayout.class);
        showModeView = source;
        // DebouncingOnClickListener ignores further clicks on any debounced view until a runnable
        // posted on the first click has run. It then passes the clicked view to doClick, so
        // onClick can switch on its id.
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        source = Utils.findRequiredView(view, R.id.tv_edit, "field 'tvEdit' and method 'onClick'");
        viewHolder.tvEdit = Utils.castView(source, R.id.tv_edit, "field 'tvEdit'", RelativeLayout.class);
        editView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        source = Utils.findRequiredView(view, R.id.tv_manager, "field 'tvManager' and method 'onClick'");
        viewHolder.tvManager = Utils.castView(source, R.id.tv_manager, "field 'tvManager'", LinearLayout.class);
        managerView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        source = Utils.findRequiredView(view, R.id.tv_wifi, "field 'tvWifi' and method 'onClick'");
        viewHolder.tvWifi = Utils.castView(source, R.id.tv_wifi, "field 'tvWifi'", LinearLayout.class);
        wifiView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        // These two are read by the holder but get no listener. findRequiredViewAsType finds and
        // casts in one step.
        viewHolder.tvMode = Utils.findRequiredViewAsType(view, R.id.tv_mode, "field 'tvMode'", TextView.class);
        viewHolder.dotFeedback = Utils.findRequiredViewAsType(view, R.id.dot_feedback, "field 'dotFeedback'", IconDotTextView.class);
        // Click-only views: there is no holder field, only the listener, and the view is kept for
        // unbind.
        source = Utils.findRequiredView(view, R.id.tv_language, "method 'onClick'");
        languageView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        source = Utils.findRequiredView(view, R.id.tv_local, "method 'onClick'");
        localView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        source = Utils.findRequiredView(view, R.id.tv_setting, "method 'onClick'");
        settingView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
        // The three catalogue entries use the same routing to onClick, but no reference to them is
        // stored, so unbind does not touch them.
        for (int id : new int[]{R.id.tv_sites, R.id.tv_kinds, R.id.tv_ranks}) {
            Utils.findRequiredView(view, id, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    viewHolder.onClick(p0);
                }
            });
        }
        source = Utils.findRequiredView(view, R.id.tv_download, "method 'onClick'");
        downloadView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                viewHolder.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying and nulling target first means a second call finds null and throws instead of
        // clearing twice.
        BookCaseFragment.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        viewHolder.tvShowMode = null;
        viewHolder.tvEdit = null;
        viewHolder.tvManager = null;
        viewHolder.tvWifi = null;
        viewHolder.tvMode = null;
        viewHolder.dotFeedback = null;

        // Removing each listener drops the anonymous listener's reference to the holder. As a
        // non-static inner class, the holder also reaches the fragment.
        showModeView.setOnClickListener(null);
        showModeView = null;
        editView.setOnClickListener(null);
        editView = null;
        managerView.setOnClickListener(null);
        managerView = null;
        wifiView.setOnClickListener(null);
        wifiView = null;
        languageView.setOnClickListener(null);
        languageView = null;
        localView.setOnClickListener(null);
        localView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
    }
}
