/*
 * Connects a SettingActivity to its inflated layout. The constructor looks up each view the
 * activity needs, casts it to the field's type and assigns it. It gives every clickable view a
 * debouncing listener that forwards to the single onClick(View) method, which then switches on the
 * view's id. Each clickable view is also kept in a field here so unbind can remove its listener
 * later. unbind clears nine view fields on the activity and seven listeners, and may run only
 * once.
 */
package com.fenbetec.reader.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.ShSwitchView;
import com.v3reader.book.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    /**
     * These hold the seven clickable views so unbind can detach their listeners; only
     * clearCacheView is also assigned to an activity field.
     */
    private View clearCacheView;
    private View checkVersionView;
    private View backView;
    private View bookShelfSortView;
    private View aboutUsView;
    private View scoreView;
    private View signUpView;

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description when the id is not in the layout, so
        // every listed id must exist there.
        view = Utils.findRequiredView(source, R.id.clear_Cache, "field 'clearCache' and method 'onClick'");
        target.clearCache = Utils.castView(view, R.id.clear_Cache, "field 'clearCache'", LinearLayout.class);
        clearCacheView = view;
        // The debouncing wrapper drops a rapid repeat tap, so a quick double tap cannot open two
        // dialogs or start two activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without click handling are only looked up and cast to the declared type of their
        // field.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
        target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
        target.chooseSwitch = Utils.findRequiredViewAsType(source, R.id.choose_switch, "field 'chooseSwitch'", ShSwitchView.class);
        target.chooseSwitch1 = Utils.findRequiredViewAsType(source, R.id.choose_switch1, "field 'chooseSwitch1'", ShSwitchView.class);
        target.chooseSwitch2 = Utils.findRequiredViewAsType(source, R.id.choose_switch2, "field 'chooseSwitch2'", ShSwitchView.class);
        target.mTvBookshelftSort = Utils.findRequiredViewAsType(source, R.id.tv_bookshelves_sort, "field 'mTvBookshelftSort'", TextView.class);
        target.currentVersionText = Utils.findRequiredViewAsType(source, R.id.current_Version_Text, "field 'currentVersionText'", TextView.class);
        // The remaining six clickable views have no activity field; they are looked up only to
        // attach the click forwarder.
        view = Utils.findRequiredView(source, R.id.ll_check_version, "method 'onClick'");
        checkVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The back row shares onClick with the others; in SettingActivity that case starts
        // MainActivity and finishes.
        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bookShelf_sort, "method 'onClick'");
        bookShelfSortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.score, "method 'onClick'");
        scoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.about_us, "method 'onClick'");
        aboutUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_sign_up, "method 'onClick'");
        signUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared before listeners are removed. Each stored view is still non-null
        // here, because the constructor sets all seven.
        target.clearCache = null;
        target.title = null;
        target.rightTxt = null;
        target.rightImg = null;
        target.chooseSwitch = null;
        target.chooseSwitch1 = null;
        target.chooseSwitch2 = null;
        target.mTvBookshelftSort = null;
        target.currentVersionText = null;

        clearCacheView.setOnClickListener(null);
        clearCacheView = null;
        checkVersionView.setOnClickListener(null);
        checkVersionView = null;
        backView.setOnClickListener(null);
        backView = null;
        bookShelfSortView.setOnClickListener(null);
        bookShelfSortView = null;
        scoreView.setOnClickListener(null);
        scoreView = null;
        aboutUsView.setOnClickListener(null);
        aboutUsView = null;
        signUpView.setOnClickListener(null);
        signUpView = null;
    }
}
