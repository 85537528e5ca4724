/*
 * Wires WifiBookActivity's views for ButterKnife: five fields are assigned, and both the retry
 * text and the back container get a debouncing click listener. Each listener forwards the clicked
 * view to onViewClicked, which tells them apart by id. unbind nulls the fields and removes both
 * listeners; retryView and backView are kept only so the listeners can be detached.
 */
package com.fenbetec.reader.activity.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class WifiBookActivity_ViewBinding implements Unbinder {
  private WifiBookActivity target;

  private View retryView;

  private View backView;

  public WifiBookActivity_ViewBinding(final WifiBookActivity target, View source) {
    this.target = target;

    View view;
    target.mIvPcAndPhone = Utils.findRequiredViewAsType(source, R.id.iv_pc_and_phone, "field 'mIvPcAndPhone'", ImageView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mMTvWifiIp = Utils.findRequiredViewAsType(source, R.id.mTvWifiIp, "field 'mMTvWifiIp'", TextView.class);
    // The retry view is both a field and a click target, so it is looked up once and then cast.
    // The back container has no field and is kept only in backView.
    view = Utils.findRequiredView(source, R.id.tvRetry, "field 'mTvRetry' and method 'onViewClicked'");
    target.mTvRetry = Utils.castView(view, R.id.tvRetry, "field 'mTvRetry'", TextView.class);
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mMTvWifiName = Utils.findRequiredViewAsType(source, R.id.mTvWifiName, "field 'mMTvWifiName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    WifiBookActivity target = this.target;
    // Calling unbind twice throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPcAndPhone = null;
    target.mTvContent = null;
    target.mMTvWifiIp = null;
    target.mTvRetry = null;
    target.mMTvWifiName = null;

    retryView.setOnClickListener(null);
    retryView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
