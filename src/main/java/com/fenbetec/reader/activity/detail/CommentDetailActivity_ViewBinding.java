/*
 * Binds CommentDetailActivity's view fields from the layout root given as source and sends clicks
 * on four views (back, comment_Text, layout2 and layout3) to the activity's single onClick(View),
 * which must tell them apart by the view it receives. Each lookup uses ButterKnife's required-view
 * helpers, so a missing ID or wrong type fails in the constructor, with the quoted description
 * naming the field. The four clickable views are kept here so that unbind can detach their
 * listeners. unbind nulls every bound field, and it can run only once per binding.
 */
package com.fenbetec.reader.activity.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.utils.PileLayout;
import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here means the bindings are already gone.
   */
  private CommentDetailActivity target;

  /**
   * Kept only so unbind can remove the listener from the same View instance it was set on.
   */
  private View viewBack;

  /**
   * comment_Text, layout2 and layout3 have no field on the activity, so these references are the
   * only handle unbind has on them.
   */
  private View viewCommentText;

  private View viewLayout2;

  private View viewLayout3;

  public CommentDetailActivity_ViewBinding(final CommentDetailActivity target, View source) {
    this.target = target;

    View view;
    target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightTxt = Utils.findRequiredViewAsType(source, R.id.right_txt, "field 'rightTxt'", TextView.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", ImageView.class);
    target.discussImg = Utils.findRequiredViewAsType(source, R.id.discuss_img, "field 'discussImg'", CircleImageView.class);
    target.iv_isvip = Utils.findRequiredViewAsType(source, R.id.iv_isvip, "field 'iv_isvip'", ImageView.class);
    target.discussWriter = Utils.findRequiredViewAsType(source, R.id.discuss_writer, "field 'discussWriter'", TextView.class);
    // The et_name view is an EditText and lands in the field called name.
    target.name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'name'", EditText.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.level, "field 'level'", TextView.class);
    target.discussComment = Utils.findRequiredViewAsType(source, R.id.discuss_comment, "field 'discussComment'", TextView.class);
    target.discussDate = Utils.findRequiredViewAsType(source, R.id.discuss_date, "field 'discussDate'", TextView.class);
    target.dianZan = Utils.findRequiredViewAsType(source, R.id.tv_dianZan, "field 'dianZan'", TextView.class);
    target.discussNum = Utils.findRequiredViewAsType(source, R.id.discuss_num, "field 'discussNum'", TextView.class);
    // back is both a field and a click target, so it is found once and then cast. The field and
    // the listener share one View, and a wrong type fails in castView.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    viewBack = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap on back reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.framelayout = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'framelayout'", FrameLayout.class);
    target.starView = Utils.findRequiredViewAsType(source, R.id.starBar, "field 'starView'", ChangeStarView.class);
    target.pileLayout = Utils.findRequiredViewAsType(source, R.id.pileLayout, "field 'pileLayout'", PileLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.LL, "field 'mLinearLayout'", LinearLayout.class);
    // Bound for the click only: onClick receives this view, and nothing is stored on the activity.
    view = Utils.findRequiredView(source, R.id.comment_Text, "method 'onClick'");
    viewCommentText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout2, "method 'onClick'");
    viewLayout2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout3, "method 'onClick'");
    viewLayout3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CommentDetailActivity target = this.target;
    // A second unbind throws instead of quietly running over fields it has already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so any later unbind call fails at the check above.
    this.target = null;

    target.xRecyclerContentLayout = null;
    target.title = null;
    target.rightTxt = null;
    target.rightImg = null;
    target.discussImg = null;
    target.iv_isvip = null;
    target.discussWriter = null;
    target.name = null;
    target.level = null;
    target.discussComment = null;
    target.discussDate = null;
    target.dianZan = null;
    target.discussNum = null;
    target.back = null;
    target.framelayout = null;
    target.starView = null;
    target.pileLayout = null;
    target.mLinearLayout = null;

    // The anonymous listeners hold the final target, so removing them stops these views from
    // keeping the activity reachable after unbind.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCommentText.setOnClickListener(null);
    viewCommentText = null;
    viewLayout2.setOnClickListener(null);
    viewLayout2 = null;
    viewLayout3.setOnClickListener(null);
    viewLayout3 = null;
  }
}
