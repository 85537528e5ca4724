/*
 * Binds the four views ClassifySexListActivity uses directly (the category title, loading view,
 * back button and drop-down menu) from the source view into the activity's fields, and unbind
 * nulls them again. Each lookup throws if its id is absent, so the layout must contain all four.
 * unbind works once; after it the stored target is null and another call throws
 * IllegalStateException.
 */
package com.fenbetec.reader.activity.classify;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.utils.DropDownMenu;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class ClassifySexListActivity_ViewBinding implements Unbinder {
  private ClassifySexListActivity target;

  public ClassifySexListActivity_ViewBinding(ClassifySexListActivity target, View source) {
    this.target = target;

    target.tvClassifyMini = Utils.findRequiredViewAsType(source, R.id.tv_classify_mini, "field 'tvClassifyMini'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    target.llBack = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    target.mDropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'mDropDownMenu'", DropDownMenu.class);
  }

  @Override
  public void unbind() {
    ClassifySexListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvClassifyMini = null;
    target.mLoadingView = null;
    target.llBack = null;
    target.mDropDownMenu = null;
  }
}
