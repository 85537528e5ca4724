/*
 * Connects MyInfoFragment's view fields and its onClick handler to the inflated layout, and later
 * undoes that. The constructor looks up each required id in the source view and casts the typed
 * views into the target's fields. It also gives each of the 21 clickable views a debouncing
 * listener that forwards to target.onClick, and keeps a reference to each of those views. unbind
 * nulls the target's fields and removes every listener. It can run once; a second call throws
 * IllegalStateException.
 */
package com.fenbetec.reader.fragment.Mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One instance serves one inflated view of one fragment, and it holds that fragment until unbind.
 */
public class MyInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the bindings as already cleared.
   */
  private MyInfoFragment target;

  /**
   * The views below are kept only so that unbind can remove their click listeners; head_img and
   * zuanshi are also assigned to fields of the target.
   */
  private View viewHeadImg;

  private View viewVipSign;

  private View viewMyArticle;

  private View viewTicket;

  private View viewGrade;

  private View viewMyBookCircle;

  private View viewInvite;

  private View viewSetting;

  private View viewDownloadCenter;

  private View viewSign;

  private View viewChangePsd;

  private View viewEditInfo;

  private View viewFollowUser;

  private View viewGetZan;

  private View viewBookcase;

  private View viewFans;

  private View viewBookCircle;

  private View viewHotFollow;

  private View viewUserMsg;

  private View viewNotice;

  private View viewAddLimit;

  public MyInfoFragment_ViewBinding(final MyInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.head_img, "field 'headImg' and method 'onClick'");
    // castView checks the type here, so a head_img that is not a CircleImageView fails at binding
    // time rather than at first use.
    target.headImg = Utils.castView(view, R.id.head_img, "field 'headImg'", CircleImageView.class);
    viewHeadImg = view;
    // DebouncingOnClickListener ignores a click that comes before the previous one has been
    // re-enabled on the main thread, so a quick double tap reaches onClick once and starts one
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are found and cast in one step, and no reference is kept for
    // unbind.
    target.introduction = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'introduction'", TextView.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
    target.Zan = Utils.findRequiredViewAsType(source, R.id.get_zan, "field 'Zan'", TextView.class);
    // The ticket_num view goes into the field named bookcase, and updateUserInfo writes the
    // bookshelf count into it.
    target.bookcase = Utils.findRequiredViewAsType(source, R.id.ticket_num, "field 'bookcase'", TextView.class);
    target.fans = Utils.findRequiredViewAsType(source, R.id.fans, "field 'fans'", TextView.class);
    target.followed = Utils.findRequiredViewAsType(source, R.id.followed, "field 'followed'", TextView.class);
    target.tvLimitDate = Utils.findRequiredViewAsType(source, R.id.tv_limit_date, "field 'tvLimitDate'", TextView.class);
    // zuanshi follows the same pattern as head_img: it is a field of the target and also a click
    // source.
    view = Utils.findRequiredView(source, R.id.zuanshi, "field 'vipSign' and method 'onClick'");
    target.vipSign = Utils.castView(view, R.id.zuanshi, "field 'vipSign'", ImageView.class);
    viewVipSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'mTvLevel'", TextView.class);
    // Both the scroll view and the swipe layout are required, because the fragment's refresh and
    // scroll listeners use both of them.
    target.scroll_my_info = Utils.findRequiredViewAsType(source, R.id.scroll_my_info, "field 'scroll_my_info'", ScrollView.class);
    target.swipe_my_info = Utils.findRequiredViewAsType(source, R.id.swipe_my_info, "field 'swipe_my_info'", SwipeRefreshLayout.class);
    // Rows from here on are bound only for clicks: the target gets no field for them, only a
    // listener, and a stored reference remains for unbind.
    view = Utils.findRequiredView(source, R.id.ll_my_article, "method 'onClick'");
    viewMyArticle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ticket, "method 'onClick'");
    viewTicket = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_grade, "method 'onClick'");
    viewGrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_book_circle, "method 'onClick'");
    viewMyBookCircle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_invite, "method 'onClick'");
    viewInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'onClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_download_center, "method 'onClick'");
    viewDownloadCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sign, "method 'onClick'");
    viewSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change_psd, "method 'onClick'");
    viewChangePsd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editInfo, "method 'onClick'");
    viewEditInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_follow_user, "method 'onClick'");
    viewFollowUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_get_zan, "method 'onClick'");
    viewGetZan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bookcase, "method 'onClick'");
    viewBookcase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_fans, "method 'onClick'");
    viewFans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_book_circle, "method 'onClick'");
    viewBookCircle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hot_follow, "method 'onClick'");
    viewHotFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_msg, "method 'onClick'");
    viewUserMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_notice, "method 'onClick'");
    viewNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This is the last of the 21 clickable ids, and it matches the last id in the fragment's
    // OnClick list.
    view = Utils.findRequiredView(source, R.id.ll_add_limit, "method 'onClick'");
    viewAddLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the rest of the method can
    // still reach the fragment.
    MyInfoFragment target = this.target;
    // This check turns a second unbind into an explicit error instead of a NullPointerException
    // further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every view field of the fragment is null until the next binding; the fragment's
    // scroll listener tests swipe_my_info for null, which covers this state.
    target.headImg = null;
    target.introduction = null;
    target.login = null;
    target.Zan = null;
    target.bookcase = null;
    target.fans = null;
    target.followed = null;
    target.tvLimitDate = null;
    target.vipSign = null;
    target.mTvLevel = null;
    target.scroll_my_info = null;
    target.swipe_my_info = null;

    // Each listener is removed before its reference is dropped, because the anonymous listeners
    // capture target and would otherwise keep the fragment reachable from the old views.
    viewHeadImg.setOnClickListener(null);
    viewHeadImg = null;
    viewVipSign.setOnClickListener(null);
    viewVipSign = null;
    viewMyArticle.setOnClickListener(null);
    viewMyArticle = null;
    viewTicket.setOnClickListener(null);
    viewTicket = null;
    viewGrade.setOnClickListener(null);
    viewGrade = null;
    viewMyBookCircle.setOnClickListener(null);
    viewMyBookCircle = null;
    viewInvite.setOnClickListener(null);
    viewInvite = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewDownloadCenter.setOnClickListener(null);
    viewDownloadCenter = null;
    viewSign.setOnClickListener(null);
    viewSign = null;
    viewChangePsd.setOnClickListener(null);
    viewChangePsd = null;
    viewEditInfo.setOnClickListener(null);
    viewEditInfo = null;
    viewFollowUser.setOnClickListener(null);
    viewFollowUser = null;
    viewGetZan.setOnClickListener(null);
    viewGetZan = null;
    viewBookcase.setOnClickListener(null);
    viewBookcase = null;
    viewFans.setOnClickListener(null);
    viewFans = null;
    viewBookCircle.setOnClickListener(null);
    viewBookCircle = null;
    viewHotFollow.setOnClickListener(null);
    viewHotFollow = null;
    viewUserMsg.setOnClickListener(null);
    viewUserMsg = null;
    viewNotice.setOnClickListener(null);
    viewNotice = null;
    // Every clickable view stored by the constructor is cleared by the time this pair runs, so no
    // listener outlives unbind.
    viewAddLimit.setOnClickListener(null);
    viewAddLimit = null;
  }
}
