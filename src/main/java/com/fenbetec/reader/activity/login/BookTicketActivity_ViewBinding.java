/*
 * Connects a BookTicketActivity to its inflated views. The constructor finds each required id in
 * the source view, stores it in the activity's matching field and routes clicks on back,
 * ticket_get and ticket_regular to the activity's onClick. The three clickable views are also kept
 * here so that unbind can remove their listeners. unbind then clears every field, and it can run
 * only once per instance.
 */
package com.fenbetec.reader.activity.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.v3reader.book.R;

public class BookTicketActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Null means the bindings are already gone.
   */
  private BookTicketActivity target;

  /**
   * backView, ticketGetView and ticketRegularView hold the click targets only so that unbind can
   * detach their listeners.
   */
  private View backView;

  private View ticketGetView;

  private View ticketRegularView;

  public BookTicketActivity_ViewBinding(final BookTicketActivity target, View source) {
    this.target = target;

    View view;
    // The description text goes into the error raised when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    // The debouncing listener ignores clicks that come in quick succession, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views only display content, so each needs a type-checked lookup and no listener.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.ticketNum = Utils.findRequiredViewAsType(source, R.id.ticket_num, "field 'ticketNum'", TextView.class);
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerView'", XRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ticket_get, "method 'onClick'");
    ticketGetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ticket_regular, "method 'onClick'");
    ticketRegularView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BookTicketActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.rightTxt = null;
    target.rightImg = null;
    target.ticketNum = null;
    target.xRecyclerView = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity.
    backView.setOnClickListener(null);
    backView = null;
    ticketGetView.setOnClickListener(null);
    ticketGetView = null;
    ticketRegularView.setOnClickListener(null);
    ticketRegularView = null;
  }
}
