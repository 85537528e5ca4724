/*
 * Binds ChoiceBookActivity's five view fields from the given root and sends taps on the finish,
 * close and search views to onViewClicked, which switches on the view id. The three clickable
 * views are kept so that unbind can detach their listeners. unbind also nulls the fields and
 * throws if it runs twice.
 */
package com.fenbetec.reader.activity.circle;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

public class ChoiceBookActivity_ViewBinding implements Unbinder {
  private ChoiceBookActivity target;

  private View finishView;

  private View escView;

  private View searchView;

  public ChoiceBookActivity_ViewBinding(final ChoiceBookActivity target, View source) {
    this.target = target;

    View view;
    target.mXRecyclerContentLayoutBookshelf = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout_bookshelf, "field 'mXRecyclerContentLayoutBookshelf'", XRecyclerContentLayout.class);
    target.mXRecyclerContentLayoutSearchResult = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout_searchResult, "field 'mXRecyclerContentLayoutSearchResult'", XRecyclerContentLayout.class);
    target.ivSearchSug = Utils.findRequiredViewAsType(source, R.id.ivSearchSug, "field 'ivSearchSug'", ImageView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    // tvFinish is both a field and a click target, so the view is found once, cast for the field,
    // and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.tvFinish, "field 'tvFinish' and method 'onViewClicked'");
    target.tvFinish = Utils.castView(view, R.id.tvFinish, "field 'tvFinish'", TextView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped view; onViewClicked relies on its id to pick the action.
        target.onViewClicked(p0);
      }
    });
    // The esc and tv_search views have no fields in the activity, only click handlers, so they are
    // kept here for unbind.
    view = Utils.findRequiredView(source, R.id.esc, "method 'onViewClicked'");
    escView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onViewClicked'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChoiceBookActivity target = this.target;
    // target is set to null on the first call, so a repeated unbind fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerContentLayoutBookshelf = null;
    target.mXRecyclerContentLayoutSearchResult = null;
    target.ivSearchSug = null;
    target.editSearch = null;
    target.tvFinish = null;

    // The listeners are removed because each anonymous listener holds the activity, and the views
    // would otherwise keep referencing it.
    finishView.setOnClickListener(null);
    finishView = null;
    escView.setOnClickListener(null);
    escView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
