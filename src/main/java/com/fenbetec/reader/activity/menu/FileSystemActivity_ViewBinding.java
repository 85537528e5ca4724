/*
 * Wires FileSystemActivity's six view fields for ButterKnife. It attaches no click listeners,
 * since the activity registers its own in bindListeners. unbind nulls the same six fields and
 * throws if the binding was already cleared.
 */
package com.fenbetec.reader.activity.menu;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class FileSystemActivity_ViewBinding implements Unbinder {
  private FileSystemActivity target;

  public FileSystemActivity_ViewBinding(FileSystemActivity target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view is not of the given class, so a
    // layout change shows up as an error at bind time rather than as a later null.
    target.mCbSelectAll = Utils.findRequiredViewAsType(source, R.id.file_system_cb_selected_all, "field 'mCbSelectAll'", CheckBox.class);
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.file_system_btn_delete, "field 'mBtnDelete'", Button.class);
    target.mBtnAddBook = Utils.findRequiredViewAsType(source, R.id.file_system_btn_add_book, "field 'mBtnAddBook'", Button.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.tab_vp, "field 'mVp'", ViewPager.class);
    target.mTlIndicator = Utils.findRequiredViewAsType(source, R.id.tab_tl_indicator, "field 'mTlIndicator'", TabLayout.class);
    target.mCommonToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mCommonToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    FileSystemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCbSelectAll = null;
    target.mBtnDelete = null;
    target.mBtnAddBook = null;
    target.mVp = null;
    target.mTlIndicator = null;
    target.mCommonToolbar = null;
  }
}
