/*
 * Connects a SystemMsgDetailActivity to its inflated views. The constructor looks up each required
 * id in the source view, assigns the activity's fields and routes clicks on back to the activity's
 * no-argument onClick. backView is kept so that unbind can remove that listener after it clears
 * the fields. unbind works only once per instance.
 */
package com.fenbetec.reader.activity.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class SystemMsgDetailActivity_ViewBinding implements Unbinder {
  private SystemMsgDetailActivity target;

  /**
   * Only back has a click handler, so it is the only view kept here.
   */
  private View backView;

  public SystemMsgDetailActivity_ViewBinding(final SystemMsgDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description text goes into the error raised if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    // The activity's onClick takes no view, so the click is forwarded without one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    // These views only display text, so they need a type-checked lookup and no listener.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.msgTitle = Utils.findRequiredViewAsType(source, R.id.msg_title, "field 'msgTitle'", TextView.class);
    target.msgDate = Utils.findRequiredViewAsType(source, R.id.msg_date, "field 'msgDate'", TextView.class);
    target.msgContent = Utils.findRequiredViewAsType(source, R.id.msg_content, "field 'msgContent'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemMsgDetailActivity target = this.target;
    // A second call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.rightTxt = null;
    target.rightImg = null;
    target.msgTitle = null;
    target.msgDate = null;
    target.msgContent = null;

    // The listener is removed before the reference is dropped, so back no longer calls into the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
