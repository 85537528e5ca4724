/*
 * Connects a ChagePwdActivity to its inflated views. The constructor looks up each required id in
 * the source view, assigns the activity's fields and routes clicks on back and bt_sign_up to the
 * activity's onClick. Those two clickable views are kept so that unbind can detach their listeners
 * before it clears every field. unbind works once per instance.
 */
package com.fenbetec.reader.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ChagePwdActivity_ViewBinding implements Unbinder {
  private ChagePwdActivity target;

  /**
   * Kept so unbind can remove the click listener. signUpView does the same for bt_sign_up.
   */
  private View backView;

  private View signUpView;

  public ChagePwdActivity_ViewBinding(final ChagePwdActivity target, View source) {
    this.target = target;

    View view;
    // The description appears in the error raised if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    // The debouncing listener ignores clicks that come in quick succession, so one double tap does
    // not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.EtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'EtUsername'", EditText.class);
    target.newPwd = Utils.findRequiredViewAsType(source, R.id.newPwd, "field 'newPwd'", EditText.class);
    target.newPwdAgain = Utils.findRequiredViewAsType(source, R.id.newPwd_again, "field 'newPwdAgain'", EditText.class);
    // bt_sign_up is both a field and a click target, so one lookup serves both purposes.
    view = Utils.findRequiredView(source, R.id.bt_sign_up, "field 'btSignUp' and method 'onClick'");
    target.btSignUp = Utils.castView(view, R.id.bt_sign_up, "field 'btSignUp'", Button.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChagePwdActivity target = this.target;
    // Calling unbind a second time throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.rightTxt = null;
    target.rightImg = null;
    target.EtUsername = null;
    target.newPwd = null;
    target.newPwdAgain = null;
    target.btSignUp = null;

    // Listeners are removed before the references, so the views stop calling into the activity.
    backView.setOnClickListener(null);
    backView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
  }
}
