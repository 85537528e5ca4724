/*
 * Connects a ReadActivity to the views of its layout and later releases them, following the Butter
 * Knife Unbinder contract. The constructor looks up each view by resource id inside the given root
 * view, checks its type and stores it straight into a field of the activity, so those fields must
 * be reachable from this package. unbind reverses every one of those assignments and may run only
 * once after construction; a second call fails. The view types chosen here, from drawer and
 * toolbar down to seek bars, radio groups, list views and a segment tab layout, fix what the
 * activity can assume about each field.
 */
package com.fenbetec.reader.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SegmentTabLayout;
import com.fenbetec.reader.widget.page.PageView;
import com.v3reader.book.R;

/**
 * Holds the activity between binding and unbinding; a null target marks the bindings as already
 * released.
 */
public class ReadActivity_ViewBinding implements Unbinder {
    private ReadActivity target;

    /**
     * Binds eagerly: every lookup runs in the constructor, so the source view's layout must
     * already be inflated. findRequiredViewAsType throws an IllegalStateException naming the
     * quoted field when an id is absent, and fails the same way when the view found is of another
     * class. A layout change that drops or retypes any of these ids therefore breaks the screen
     * when it is created rather than later.
     */
    public ReadActivity_ViewBinding(ReadActivity target, View source) {
        this.target = target;

        // The quoted strings are used only in those error messages, so they should match the field
        // names for a failure to point to the right field.
        target.mDlSlide = Utils.findRequiredViewAsType(source, R.id.read_dl_slide, "field 'mDlSlide'", DrawerLayout.class);
        target.firsRead = Utils.findRequiredViewAsType(source, R.id.firsRead, "field 'firsRead'", ImageView.class);
        target.mAblTopMenu = Utils.findRequiredViewAsType(source, R.id.read_abl_top_menu, "field 'mAblTopMenu'", AppBarLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLlWeb = Utils.findRequiredViewAsType(source, R.id.ll_original_web_site, "field 'mLlWeb'", LinearLayout.class);
        target.mTvOriginalWebSite = Utils.findRequiredViewAsType(source, R.id.tv_original_web_site, "field 'mTvOriginalWebSite'", TextView.class);
        // The page renderer is the app's own PageView, so the layout must use that class for this
        // id, not a plain View.
        target.mPvPage = Utils.findRequiredViewAsType(source, R.id.read_pv_page, "field 'mPvPage'", PageView.class);
        target.mTvPageTip = Utils.findRequiredViewAsType(source, R.id.read_tv_page_tip, "field 'mTvPageTip'", TextView.class);
        target.mLlBottomMenu = Utils.findRequiredViewAsType(source, R.id.read_ll_bottom_menu, "field 'mLlBottomMenu'", LinearLayout.class);
        target.mTvPreChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_pre_chapter, "field 'mTvPreChapter'", TextView.class);
        target.mSbChapterProgress = Utils.findRequiredViewAsType(source, R.id.read_sb_chapter_progress, "field 'mSbChapterProgress'", SeekBar.class);
        target.mTvNextChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_next_chapter, "field 'mTvNextChapter'", TextView.class);
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.read_tv_category, "field 'mTvCategory'", TextView.class);
        target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.read_tv_setting, "field 'mTvSetting'", TextView.class);
        target.mTvBrief = Utils.findRequiredViewAsType(source, R.id.read_tv_read, "field 'mTvBrief'", TextView.class);
        target.tvdown = Utils.findRequiredViewAsType(source, R.id.tv_download_all, "field 'tvdown'", TextView.class);
        target.tvDownLeave = Utils.findRequiredViewAsType(source, R.id.tv_download_leave, "field 'tvDownLeave'", TextView.class);
        target.mTvNight = Utils.findRequiredViewAsType(source, R.id.read_tv_night_mode, "field 'mTvNight'", TextView.class);
        target.mRlDownloadProgress = Utils.findRequiredViewAsType(source, R.id.rlDownloadProgress, "field 'mRlDownloadProgress'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pbDownloadProgress, "field 'mProgressBar'", ProgressBar.class);
        target.mTvDownloadProgress = Utils.findRequiredViewAsType(source, R.id.tvDownloadProgress, "field 'mTvDownloadProgress'", TextView.class);
        // Two ids with nearly the same name bind to different types: readLinear to a
        // RelativeLayout and readLinear2 to a LinearLayout, so swapping them in the layout would
        // fail the type check.
        target.mRlRead = Utils.findRequiredViewAsType(source, R.id.readLinear, "field 'mRlRead'", RelativeLayout.class);
        target.mLlRead = Utils.findRequiredViewAsType(source, R.id.readLinear2, "field 'mLlRead'", LinearLayout.class);
        // Despite the TextView-style field name, this id must be a CheckBox in the layout, and
        // code using the field gets a CheckBox.
        target.mTvReadPause = Utils.findRequiredViewAsType(source, R.id.tv_pause, "field 'mTvReadPause'", CheckBox.class);
        target.mTvReadSpeedLow = Utils.findRequiredViewAsType(source, R.id.tv_speed_low, "field 'mTvReadSpeedLow'", TextView.class);
        target.mTvReadSpeedFast = Utils.findRequiredViewAsType(source, R.id.tv_speed_fast, "field 'mTvReadSpeedFast'", TextView.class);
        target.mSkReadSpeed = Utils.findRequiredViewAsType(source, R.id.skbReadSpeed, "field 'mSkReadSpeed'", SeekBar.class);
        target.mTvExitRead = Utils.findRequiredViewAsType(source, R.id.esc_read, "field 'mTvExitRead'", TextView.class);
        target.mTvReadNext = Utils.findRequiredViewAsType(source, R.id.tv_down, "field 'mTvReadNext'", TextView.class);
        target.mTvReadLast = Utils.findRequiredViewAsType(source, R.id.tv_up, "field 'mTvReadLast'", TextView.class);
        // The voice choice is a RadioGroup plus four separately bound RadioButtons, so each button
        // can be read or set directly as well as through the group.
        target.mRgReadVoiceType = Utils.findRequiredViewAsType(source, R.id.read_voice_type, "field 'mRgReadVoiceType'", RadioGroup.class);
        target.mRbReadMale = Utils.findRequiredViewAsType(source, R.id.read_male, "field 'mRbReadMale'", RadioButton.class);
        target.mRbReadFemale = Utils.findRequiredViewAsType(source, R.id.read_female, "field 'mRbReadFemale'", RadioButton.class);
        target.mRbReadFemaleYaYa = Utils.findRequiredViewAsType(source, R.id.read_female_yaya, "field 'mRbReadFemaleYaYa'", RadioButton.class);
        target.mRbReadMaleXiaoyao = Utils.findRequiredViewAsType(source, R.id.read_male_xiaoyao, "field 'mRbReadMaleXiaoyao'", RadioButton.class);
        // Same pattern for the time choice: one group and four buttons, each bound by its own id.
        target.rgTime = Utils.findRequiredViewAsType(source, R.id.rgTime, "field 'rgTime'", RadioGroup.class);
        target.mRadioButton1 = Utils.findRequiredViewAsType(source, R.id.rbTime1, "field 'mRadioButton1'", RadioButton.class);
        target.mRadioButton2 = Utils.findRequiredViewAsType(source, R.id.rbTime2, "field 'mRadioButton2'", RadioButton.class);
        target.mRadioButton3 = Utils.findRequiredViewAsType(source, R.id.rbTime3, "field 'mRadioButton3'", RadioButton.class);
        target.mRadioButton4 = Utils.findRequiredViewAsType(source, R.id.rbTime4, "field 'mRadioButton4'", RadioButton.class);
        target.mRlAutoReadLinear2 = Utils.findRequiredViewAsType(source, R.id.AutoReadLinear2, "field 'mRlAutoReadLinear2'", LinearLayout.class);
        target.mTvAutoSpeedMinus = Utils.findRequiredViewAsType(source, R.id.auto_speed_minus, "field 'mTvAutoSpeedMinus'", TextView.class);
        target.mTvAutoSpeedPlus = Utils.findRequiredViewAsType(source, R.id.auto_speed_plus, "field 'mTvAutoSpeedPlus'", TextView.class);
        target.mTvAutoEscRead = Utils.findRequiredViewAsType(source, R.id.auto_esc_read, "field 'mTvAutoEscRead'", TextView.class);
        target.mAutoSpeedValue = Utils.findRequiredViewAsType(source, R.id.auto_speed, "field 'mAutoSpeedValue'", TextView.class);
        target.book_name = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'book_name'", TextView.class);
        // The category and bookmark lists are ListViews under ids spelled with iv; each also has
        // its containing LinearLayout bound on its own.
        target.mLvCategory = Utils.findRequiredViewAsType(source, R.id.read_iv_category, "field 'mLvCategory'", ListView.class);
        target.mLLCategory = Utils.findRequiredViewAsType(source, R.id.read_LL_category, "field 'mLLCategory'", LinearLayout.class);
        target.mLLBookmark = Utils.findRequiredViewAsType(source, R.id.read_LL_bookmark, "field 'mLLBookmark'", LinearLayout.class);
        target.mLvBookMark = Utils.findRequiredViewAsType(source, R.id.read_iv_bookmark, "field 'mLvBookMark'", ListView.class);
        target.llClearMarks = Utils.findRequiredViewAsType(source, R.id.llClearMarks, "field 'llClearMarks'", LinearLayout.class);
        // SegmentTabLayout comes from the FlycoTabLayout library, so that widget class must be in
        // the layout for this id.
        target.tabLayout_1 = Utils.findRequiredViewAsType(source, R.id.tl_1, "field 'tabLayout_1'", SegmentTabLayout.class);
    }

    /**
     * Drops the activity's hold on every bound view, so the views can be collected even if the
     * activity object outlives its layout.
     */
    @Override
    public void unbind() {
        ReadActivity target = this.target;
        // A null target means unbind has already run; a second call is treated as a usage error
        // rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what makes the check above trip on any later call.
        this.target = null;

        // Fields are cleared in the same order they were bound, one for one; any field added to
        // the constructor needs its matching null here, or the activity keeps that view after
        // unbind.
        target.mDlSlide = null;
        target.firsRead = null;
        target.mAblTopMenu = null;
        target.mToolbar = null;
        target.mLlWeb = null;
        target.mTvOriginalWebSite = null;
        target.mPvPage = null;
        target.mTvPageTip = null;
        target.mLlBottomMenu = null;
        target.mTvPreChapter = null;
        target.mSbChapterProgress = null;
        target.mTvNextChapter = null;
        target.mTvCategory = null;
        target.mTvSetting = null;
        target.mTvBrief = null;
        target.tvdown = null;
        target.tvDownLeave = null;
        target.mTvNight = null;
        target.mRlDownloadProgress = null;
        target.mProgressBar = null;
        target.mTvDownloadProgress = null;
        target.mRlRead = null;
        target.mLlRead = null;
        target.mTvReadPause = null;
        target.mTvReadSpeedLow = null;
        target.mTvReadSpeedFast = null;
        target.mSkReadSpeed = null;
        target.mTvExitRead = null;
        target.mTvReadNext = null;
        target.mTvReadLast = null;
        target.mRgReadVoiceType = null;
        target.mRbReadMale = null;
        target.mRbReadFemale = null;
        target.mRbReadFemaleYaYa = null;
        target.mRbReadMaleXiaoyao = null;
        target.rgTime = null;
        target.mRadioButton1 = null;
        target.mRadioButton2 = null;
        target.mRadioButton3 = null;
        target.mRadioButton4 = null;
        target.mRlAutoReadLinear2 = null;
        target.mTvAutoSpeedMinus = null;
        target.mTvAutoSpeedPlus = null;
        target.mTvAutoEscRead = null;
        target.mAutoSpeedValue = null;
        target.book_name = null;
        target.mLvCategory = null;
        target.mLLCategory = null;
        target.mLLBookmark = null;
        target.mLvBookMark = null;
        target.llClearMarks = null;
        target.tabLayout_1 = null;
    }
}
