/*
 * Wires SearchActivity to its layout for Butter Knife. The constructor fetches each required view
 * under source, casts it to the declared type and stores it in the activity's field, then routes
 * clicks on tv_clear and ll_refresh to the activity's onClick. unbind reverses this once: it nulls
 * the fields and detaches both click listeners, and a second call throws.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.LkxFlowLayout;
import com.v3reader.book.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Kept so unbind can remove the click listener attached to this view.
   */
  private View viewTvClear;

  private View viewLlRefresh;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.flowLayoutSearch = Utils.findRequiredViewAsType(source, R.id.flowLayout_search, "field 'flowLayoutSearch'", LkxFlowLayout.class);
    target.mListViewHis = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListViewHis'", ListView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.refersh = Utils.findRequiredViewAsType(source, R.id.tv_refresh, "field 'refersh'", ImageView.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.ivSearchSug = Utils.findRequiredViewAsType(source, R.id.ivSearchSug, "field 'ivSearchSug'", ImageView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_clear, "method 'onClick'");
    viewTvClear = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier one is still
    // pending, so a quick double tap cannot run the clear twice in one frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_refresh, "method 'onClick'");
    viewLlRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flowLayoutSearch = null;
    target.mListViewHis = null;
    target.tvTip = null;
    target.refersh = null;
    target.tvSearch = null;
    target.ivSearchSug = null;
    target.editSearch = null;

    // Detaching the listeners drops their references to the activity along with the fields above.
    viewTvClear.setOnClickListener(null);
    viewTvClear = null;
    viewLlRefresh.setOnClickListener(null);
    viewLlRefresh = null;
  }
}
