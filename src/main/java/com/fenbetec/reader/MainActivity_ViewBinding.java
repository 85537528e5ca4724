/*
 * Connects MainActivity's fields and click handlers to the views in its layout. The constructor
 * finds each required view by id and casts it to the field's type. It then installs debouncing
 * click listeners: tab buttons call onClick and delete-bar buttons call bottomButton. Views that
 * carry a click handler are also kept in fields of this class so unbind can detach their
 * listeners. unbind may be called once; it nulls the activity's view fields, removes the
 * listeners, and drops the target, and a second call throws IllegalStateException.
 */
package com.fenbetec.reader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private MainActivity target;

  /**
   * Each of the eight views below gets a click listener in the constructor. Keeping them here lets
   * unbind remove those listeners, including for Del_Btn, Del_Fin and tv_middle, which have no
   * field on the activity.
   */
  private View bookCaseClickView;

  private View selectClickView;

  private View settingClickView;

  private View searchClickView;

  private View classifyClickView;

  private View deleteClickView;

  private View deleteFinishClickView;

  private View middleClickView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type, so a layout change that drops one of these ids shows up as soon as the activity binds.
    // The description string names the field in the failure message.
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", CircleImageView.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
    View view;
    // For views that are both a field and a click target, finding and casting are separate steps.
    // This lets the same View be cast into the activity, stored here, and given its listener.
    view = Utils.findRequiredView(source, R.id.rb_bookcase, "field 'rbBookCase' and method 'onClick'");
    target.rbBookCase = Utils.castView(view, R.id.rb_bookcase, "field 'rbBookCase'", RadioButton.class);
    bookCaseClickView = view;
    // DebouncingOnClickListener guards against a quick repeat tap firing the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.setting = Utils.findRequiredViewAsType(source, R.id.setting, "field 'setting'", LinearLayout.class);
    target.tvTodayReadChapterCount = Utils.findRequiredViewAsType(source, R.id.tv__today_read_chapter_count, "field 'tvTodayReadChapterCount'", TextView.class);
    target.mainviewdown = Utils.findRequiredViewAsType(source, R.id.main_view_down, "field 'mainviewdown'", RadioGroup.class);
    target.DelLayout = Utils.findRequiredViewAsType(source, R.id.Del_Layout, "field 'DelLayout'", LinearLayout.class);
    // The select button routes to bottomButton, which reads the button's text to choose between
    // FlagEvent(true) and FlagEvent(false).
    view = Utils.findRequiredView(source, R.id.sel_Btn, "field 'selBtn' and method 'bottomButton'");
    target.selBtn = Utils.castView(view, R.id.sel_Btn, "field 'selBtn'", Button.class);
    selectClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingbtn, "field 'mRadioButton' and method 'onClick'");
    target.mRadioButton = Utils.castView(view, R.id.settingbtn, "field 'mRadioButton'", RadioButton.class);
    settingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mainLinearLayout = Utils.findRequiredViewAsType(source, R.id.main_linearLayout, "field 'mainLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'mBtnClassiify' and method 'onClick'");
    target.mBtnClassiify = Utils.castView(view, R.id.tv_search, "field 'mBtnClassiify'", RadioButton.class);
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_calssify, "field 'mBtnHot' and method 'onClick'");
    target.mBtnHot = Utils.castView(view, R.id.rb_calssify, "field 'mBtnHot'", RadioButton.class);
    classifyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Del_Btn posts a KeywordEvent and Del_Fin leaves delete mode, both through bottomButton.
    // tv_middle, bound next, goes to onClick and selects tab 2.
    view = Utils.findRequiredView(source, R.id.Del_Btn, "method 'bottomButton'");
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.Del_Fin, "method 'bottomButton'");
    deleteFinishClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bottomButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_middle, "method 'onClick'");
    middleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity release its views. The listeners are removed below so
    // the views no longer call back into the activity.
    target.headImg = null;
    target.login = null;
    target.rbBookCase = null;
    target.setting = null;
    target.tvTodayReadChapterCount = null;
    target.mainviewdown = null;
    target.DelLayout = null;
    target.selBtn = null;
    target.mRadioButton = null;
    target.mainLinearLayout = null;
    target.mBtnClassiify = null;
    target.mBtnHot = null;

    // Each stored view is nulled after its listener is removed, so this object holds no views once
    // unbind returns.
    bookCaseClickView.setOnClickListener(null);
    bookCaseClickView = null;
    selectClickView.setOnClickListener(null);
    selectClickView = null;
    settingClickView.setOnClickListener(null);
    settingClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    classifyClickView.setOnClickListener(null);
    classifyClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    deleteFinishClickView.setOnClickListener(null);
    deleteFinishClickView = null;
    middleClickView.setOnClickListener(null);
    middleClickView = null;
  }
}
