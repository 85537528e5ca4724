/*
 * Wires a ReadEPubActivity to its layout. The constructor looks up the pager, the title, the menu
 * icon and the toolbar by id, stores them in the activity's fields, and routes the menu icon's
 * clicks to showMenu. unbind reverses this once, nulling the fields and detaching the click
 * listener, so it only works after the constructor has run.
 */
package com.fenbetec.reader.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.epubview.DirectionalViewpager;
import com.v3reader.book.R;

/**
 * Binds the EPUB screen's pager and toolbar views; the menu icon opens the chapter popup.
 */
public class ReadEPubActivity_ViewBinding implements Unbinder {
  private ReadEPubActivity target;

  /**
   * Kept so unbind can still detach the click listener after the activity's ivMenu field has been
   * nulled.
   */
  private View menuView;

  public ReadEPubActivity_ViewBinding(final ReadEPubActivity target, View source) {
    this.target = target;

    View view;
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.epubViewPager, "field 'viewpager'", DirectionalViewpager.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvTitle'", TextView.class);
    // The menu view is looked up once and serves both the field and the click handler, so the
    // description names both; it appears in the error raised when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.toolbar_menu, "field 'ivMenu' and method 'showMenu'");
    target.ivMenu = Utils.castView(view, R.id.toolbar_menu, "field 'ivMenu'", ImageView.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMenu();
      }
    });
    target.mCommonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mCommonToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ReadEPubActivity target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.tvTitle = null;
    target.ivMenu = null;
    target.mCommonToolbar = null;

    menuView.setOnClickListener(null);
    menuView = null;
  }
}
