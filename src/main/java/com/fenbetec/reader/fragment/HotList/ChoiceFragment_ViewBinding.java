/*
 * Wires a ChoiceFragment to its inflated layout. The constructor looks up each view by id in the
 * source hierarchy and stores it in the fragment's fields. It also attaches a debounced click
 * listener to eight views, and each listener forwards to the fragment's single onClick. Those
 * eight views are kept in this object's own fields so that unbind can detach their listeners.
 * unbind must follow construction and may run only once; it nulls every fragment field the
 * constructor set, then releases the listeners.
 */
package com.fenbetec.reader.fragment.HotList;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class ChoiceFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses this to detect a second call.
   */
  private ChoiceFragment target;

  /**
   * Clickable views are held here as well as on the fragment because ll2, ll3, ll4,
   * tv_ticket_list_all and rlSearch have no fragment field, and unbind still needs them to remove
   * their listeners.
   */
  private View viewTvFam;

  private View viewTvGuess;

  private View viewLlRecommend;

  private View viewLl2;

  private View viewLl3;

  private View viewLl4;

  private View viewTvTicketListAll;

  private View viewRlSearch;

  /**
   * source must contain every id looked up below. A missing id or a view of the wrong class makes
   * Butter Knife's Utils throw an IllegalStateException that quotes the description string.
   * Binding then stops partway, and the fields assigned before the failure stay set.
   */
  public ChoiceFragment_ViewBinding(final ChoiceFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. The raw view is fetched once, cast into the fragment field
    // if there is one, remembered for unbind, and then given its listener.
    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
    // The description names both the field and the method, so an error message points at both
    // bindings that depend on this id.
    view = Utils.findRequiredView(source, R.id.tv_fam, "field 'tvFam' and method 'onClick'");
    target.tvFam = Utils.castView(view, R.id.tv_fam, "field 'tvFam'", TextView.class);
    viewTvFam = view;
    // DebouncingOnClickListener instances share one enabled flag. After a click it ignores further
    // clicks until a runnable posted to the view has run, so a fast double tap, even across two of
    // these views, reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight listeners call the same onClick, so the fragment has to tell the sources apart
        // by the id of v.
        target.onClick(v);
      }
    });
    target.maleGrid = Utils.findRequiredViewAsType(source, R.id.male_grid, "field 'maleGrid'", XRecyclerContentLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_guess, "field 'tvGuess' and method 'onClick'");
    target.tvGuess = Utils.castView(view, R.id.tv_guess, "field 'tvGuess'", TextView.class);
    viewTvGuess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.femaleGrid = Utils.findRequiredViewAsType(source, R.id.female_grid, "field 'femaleGrid'", XRecyclerContentLayout.class);
    target.xRecyclerContentLayout = Utils.findRequiredViewAsType(source, R.id.xRecyclerContentLayout, "field 'xRecyclerContentLayout'", XRecyclerContentLayout.class);
    target.mRlBanner = Utils.findRequiredViewAsType(source, R.id.rl_banner, "field 'mRlBanner'", RelativeLayout.class);
    // below is bound as a plain View, so no class check is applied to it.
    target.below = Utils.findRequiredView(source, R.id.below, "field 'below'");
    view = Utils.findRequiredView(source, R.id.ll_recommend, "field 'llRecommend' and method 'onClick'");
    target.llRecommend = Utils.castView(view, R.id.ll_recommend, "field 'llRecommend'", LinearLayout.class);
    viewLlRecommend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.radioButtonOne = Utils.findRequiredViewAsType(source, R.id.radio_button_one, "field 'radioButtonOne'", RadioButton.class);
    target.radioButtonTwo = Utils.findRequiredViewAsType(source, R.id.radio_button_two, "field 'radioButtonTwo'", RadioButton.class);
    target.radioButtonThree = Utils.findRequiredViewAsType(source, R.id.radio_button_three, "field 'radioButtonThree'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.mmImageView1 = Utils.findRequiredViewAsType(source, R.id.iv_recommendBook, "field 'mmImageView1'", ImageView.class);
    target.mTvIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_introduction, "field 'mTvIntroduction'", TextView.class);
    target.mImageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'mImageView2'", ImageView.class);
    target.mTvBookName2 = Utils.findRequiredViewAsType(source, R.id.tv_book_name_2, "field 'mTvBookName2'", TextView.class);
    target.mTvBookName1 = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'mTvBookName1'", TextView.class);
    target.mTvAuthor1 = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTvAuthor1'", TextView.class);
    target.mTvAuthor2 = Utils.findRequiredViewAsType(source, R.id.tv_author_2, "field 'mTvAuthor2'", TextView.class);
    target.mImageView3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'mImageView3'", ImageView.class);
    target.mTvBookName3 = Utils.findRequiredViewAsType(source, R.id.tv_book_name_3, "field 'mTvBookName3'", TextView.class);
    target.mTvAuthor3 = Utils.findRequiredViewAsType(source, R.id.tv_author_3, "field 'mTvAuthor3'", TextView.class);
    target.mImageView4 = Utils.findRequiredViewAsType(source, R.id.imageView4, "field 'mImageView4'", ImageView.class);
    target.mTvBookName4 = Utils.findRequiredViewAsType(source, R.id.tv_book_name_4, "field 'mTvBookName4'", TextView.class);
    target.mTvAuthor4 = Utils.findRequiredViewAsType(source, R.id.tv_author_4, "field 'mTvAuthor4'", TextView.class);
    // ll2, ll3 and ll4 are click targets only; the fragment gets no reference to them.
    view = Utils.findRequiredView(source, R.id.ll2, "method 'onClick'");
    viewLl2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll3, "method 'onClick'");
    viewLl3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll4, "method 'onClick'");
    viewLl4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ticket_list_all, "method 'onClick'");
    viewTvTicketListAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSearch, "method 'onClick'");
    viewRlSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChoiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above rejects any later call.
    this.target = null;

    target.mScrollView = null;
    target.mLoadingView = null;
    target.tvFam = null;
    target.maleGrid = null;
    target.tvGuess = null;
    target.femaleGrid = null;
    target.xRecyclerContentLayout = null;
    target.mRlBanner = null;
    target.below = null;
    target.llRecommend = null;
    target.viewPager = null;
    target.radioButtonOne = null;
    target.radioButtonTwo = null;
    target.radioButtonThree = null;
    target.radioGroup = null;
    target.mmImageView1 = null;
    target.mTvIntroduction = null;
    target.mImageView2 = null;
    target.mTvBookName2 = null;
    target.mTvBookName1 = null;
    target.mTvAuthor1 = null;
    target.mTvAuthor2 = null;
    target.mImageView3 = null;
    target.mTvBookName3 = null;
    target.mTvAuthor3 = null;
    target.mImageView4 = null;
    target.mTvBookName4 = null;
    target.mTvAuthor4 = null;

    // Each listener captured the fragment, so removing it stops callbacks into a fragment whose
    // fields are now null and lets the views drop that reference.
    viewTvFam.setOnClickListener(null);
    viewTvFam = null;
    viewTvGuess.setOnClickListener(null);
    viewTvGuess = null;
    viewLlRecommend.setOnClickListener(null);
    viewLlRecommend = null;
    viewLl2.setOnClickListener(null);
    viewLl2 = null;
    viewLl3.setOnClickListener(null);
    viewLl3 = null;
    viewLl4.setOnClickListener(null);
    viewLl4 = null;
    viewTvTicketListAll.setOnClickListener(null);
    viewTvTicketListAll = null;
    viewRlSearch.setOnClickListener(null);
    viewRlSearch = null;
  }
}
