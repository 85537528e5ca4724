/*
 * Binds ten views of the UserInfoSettingActivity layout to its fields. Clicks from four views
 * (back, send, LL_photo and ll_sex) all go to the activity's single onClick(View), each through a
 * debouncing listener, and onClick receives the view that was clicked. unbind nulls every field
 * and detaches all four listeners. The stored click views make this possible for LL_photo and
 * ll_sex, which have no field. A second unbind throws.
 */
package com.fenbetec.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoSettingActivity_ViewBinding implements Unbinder {
  private UserInfoSettingActivity target;

  private View backView;

  private View sendView;

  private View photoView;

  private View sexView;

  public UserInfoSettingActivity_ViewBinding(final UserInfoSettingActivity target, View source) {
    this.target = target;

    View view;
    // back is both a field and a click target, so it is found once and then cast, and the same
    // view gets the listener.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // change_photo is bound only as a field; photo clicks come from the LL_photo view bound
    // further down.
    target.change_photo = Utils.findRequiredViewAsType(source, R.id.change_photo, "field 'change_photo'", CircleImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nickName'", EditText.class);
    target.EtUserName = Utils.findRequiredViewAsType(source, R.id.EtUserName, "field 'EtUserName'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", EditText.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tvSex, "field 'tvSex'", TextView.class);
    // send follows the same find-cast-listen pattern as back and also reports to onClick.
    view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'onClick'");
    target.send = Utils.castView(view, R.id.send, "field 'send'", TextView.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.ed, "field 'mEditText'", EditText.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.cellphone, "field 'mEtPhone'", EditText.class);
    target.leftNum = Utils.findRequiredViewAsType(source, R.id.leftNum, "field 'leftNum'", TextView.class);
    // LL_photo has no activity field; photoView holds it only so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.LL_photo, "method 'onClick'");
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ll_sex is handled the same way as LL_photo: it is a click target held only in sexView.
    view = Utils.findRequiredView(source, R.id.ll_sex, "method 'onClick'");
    sexView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoSettingActivity target = this.target;
    // target is nulled on the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.change_photo = null;
    target.nickName = null;
    target.EtUserName = null;
    target.address = null;
    target.tvSex = null;
    target.send = null;
    target.mEditText = null;
    target.mEtPhone = null;
    target.leftNum = null;

    // Removing each listener drops its captured reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    sexView.setOnClickListener(null);
    sexView = null;
  }
}
