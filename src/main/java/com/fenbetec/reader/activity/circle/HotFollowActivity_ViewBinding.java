/*
 * Binds six views of a HotFollowActivity by looking each required id up in the source view and
 * storing it in the matching field, and unbind nulls those fields again. Binding happens all at
 * once in the constructor, and unbind works only once.
 */
package com.fenbetec.reader.activity.circle;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class HotFollowActivity_ViewBinding implements Unbinder {
  private HotFollowActivity target;

  public HotFollowActivity_ViewBinding(HotFollowActivity target, View source) {
    this.target = target;

    target.mLlBack = Utils.findRequiredViewAsType(source, R.id.llBack, "field 'mLlBack'", LinearLayout.class);
    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEtSearch'", EditText.class);
    target.mLlSearch = Utils.findRequiredViewAsType(source, R.id.llSearch, "field 'mLlSearch'", LinearLayout.class);
    target.mTv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'mTv1'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.swipeHotFollow = Utils.findRequiredViewAsType(source, R.id.swipe_hot_follow, "field 'swipeHotFollow'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    HotFollowActivity target = this.target;
    // The target is cleared before the fields, so a second unbind stops at this null check with
    // IllegalStateException and leaves the activity untouched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlBack = null;
    target.mEtSearch = null;
    target.mLlSearch = null;
    target.mTv1 = null;
    target.mListView = null;
    target.swipeHotFollow = null;
  }
}
