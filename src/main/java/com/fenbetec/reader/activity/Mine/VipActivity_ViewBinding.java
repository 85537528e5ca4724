/*
 * Connects VipActivity's views and clicks in the form ButterKnife generates. The constructor finds
 * each required view in source, casts it into the activity's field, and sends clicks on back, the
 * three plan rows and pay to onViewClicked. It keeps its own references to those five clickable
 * views so unbind can detach their listeners and release every field.
 */
package com.fenbetec.reader.activity.Mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  private View backView;
  private View ll1View;
  private View ll2View;
  private View ll3View;
  private View payView;

  /**
   * findRequiredView throws if an id is missing, and the quoted text names the field and method in
   * that error. DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap
   * reaches onViewClicked once.
   */
  public VipActivity_ViewBinding(final VipActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'onViewClicked'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which finds and casts in one step.
    target.mHead = Utils.findRequiredViewAsType(source, R.id.head, "field 'mHead'", CircleImageView.class);
    target.mUser = Utils.findRequiredViewAsType(source, R.id.user, "field 'mUser'", TextView.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.state, "field 'mState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll1, "field 'mLl1' and method 'onViewClicked'");
    target.mLl1 = Utils.castView(view, R.id.ll1, "field 'mLl1'", LinearLayout.class);
    ll1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll2, "field 'mLl2' and method 'onViewClicked'");
    target.mLl2 = Utils.castView(view, R.id.ll2, "field 'mLl2'", LinearLayout.class);
    ll2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll3, "field 'mLl3' and method 'onViewClicked'");
    target.mLl3 = Utils.castView(view, R.id.ll3, "field 'mLl3'", LinearLayout.class);
    ll3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTvTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pay, "field 'mTvPay' and method 'onViewClicked'");
    target.mTvPay = Utils.castView(view, R.id.tv_pay, "field 'mTvPay'", TextView.class);
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mXRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'mXRecyclerContentLayout'", XRecyclerContentLayout.class);
  }

  /**
   * Works only once: target is nulled first, so a second call throws. Nulling the fields and the
   * kept views stops the binding and the activity from holding each other's views after teardown.
   */
  @Override
  public void unbind() {
    VipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mHead = null;
    target.mUser = null;
    target.mState = null;
    target.mLl1 = null;
    target.mLl2 = null;
    target.mLl3 = null;
    target.mTvTotal = null;
    target.mTvPay = null;
    target.mXRecyclerContentLayout = null;

    // The kept references are needed here because the activity's fields were already nulled above.
    backView.setOnClickListener(null);
    backView = null;
    ll1View.setOnClickListener(null);
    ll1View = null;
    ll2View.setOnClickListener(null);
    ll2View = null;
    ll3View.setOnClickListener(null);
    ll3View = null;
    payView.setOnClickListener(null);
    payView = null;
  }
}
