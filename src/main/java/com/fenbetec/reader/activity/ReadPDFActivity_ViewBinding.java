/*
 * Connects ReadPDFActivity to its layout for Butter Knife. The constructor looks up llPdfRoot and
 * common_toolbar under source and stores them in the activity's fields, and unbind nulls those
 * fields and may run only once.
 */
package com.fenbetec.reader.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ReadPDFActivity_ViewBinding implements Unbinder {
  private ReadPDFActivity target;

  public ReadPDFActivity_ViewBinding(ReadPDFActivity target, View source) {
    this.target = target;

    target.llPdfRoot = Utils.findRequiredViewAsType(source, R.id.llPdfRoot, "field 'llPdfRoot'", LinearLayout.class);
    target.mCommonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mCommonToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ReadPDFActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPdfRoot = null;
    target.mCommonToolbar = null;
  }
}
