/*
 * Builds a full-width dialog at the bottom of the reading screen and ties each control to a value
 * in ReadPreferences. Each init step first reads the stored value into its widget. It then
 * attaches a listener that saves the new value and applies it: to the BaseChapterLoader, to the
 * screen through ScreenUtils, or by posting an EventBus event. Radio groups map to stored values
 * by their button's position in MODE_IDS or TIME_IDS. The font type and more-settings entries
 * close the dialog and start other activities.
 */
package com.fenbetec.reader.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbetec.reader.activity.detail.MoreSettingActivity;
import com.fenbetec.reader.activity.setting.FrontActivity;
import com.fenbetec.reader.utils.ScreenUtils;
import com.fenbetec.reader.widget.page.PageMode;
import com.fenbetec.reader.widget.page.PageStyle;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseChapterLoader;
import unnamed.BaseRecyclerAdapter;
import unnamed.BooleanFlagEvent;
import unnamed.BooleanHolder;
import unnamed.ClearCacheEvent;
import unnamed.CountHolder;
import unnamed.EventBus;
import unnamed.PageStyleAdapter;
import unnamed.ReadPreferences;
import unnamed.VisibilityHolder;

/**
 * 阅读设置: 字号, 背景, 翻页模式, 亮度, 全屏, 横竖屏, 息屏时间, 页码显示, 自动翻页, 字型和更多设置的入口.
 * 字号, 背景, 翻页模式和亮度直接改 loader; 其余通过事件交给 ReadActivity.
 */
public class ReadSettingDialog extends Dialog {

    /**
     * Radio ids listed in PageMode declaration order. The mode's ordinal picks the button on open,
     * and the button's position picks the mode on change, so reordering either side breaks the
     * mapping. Example: SLIDE has ordinal 2 and maps to read_setting_rb_slide.
     */
    private static final int[] MODE_IDS = {R.id.read_setting_rb_simulation, R.id.read_setting_rb_cover,
            R.id.read_setting_rb_slide, R.id.read_setting_rb_none, R.id.read_setting_rb_scroll};
    /**
     * Button positions 0 to 3 are the values stored by setScreenClosingTime and carried by
     * CountHolder. A stored value outside that range makes the lookup in initSwitches throw.
     */
    private static final int[] TIME_IDS = {R.id.read_setting_rb_time_2, R.id.read_setting_rb_time_5,
            R.id.read_setting_rb_time_10, R.id.read_setting_rb_time_always};

    private Activity mActivity;
    private BaseChapterLoader mPageLoader;
    private ReadPreferences mSettingManager;
    private CheckBox mCbBrightnessAuto;
    private TextView mTvFontSize;
    /**
     * The font size shown and last applied; the plus and minus buttons step from this value.
     */
    private int mTextSize;

    public ReadSettingDialog(Activity activity, BaseChapterLoader pageLoader) {
        super(activity, R.style.loading_dialog);
        mActivity = activity;
        mPageLoader = pageLoader;
        mSettingManager = ReadPreferences.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_setting);
        Window window = getWindow();
        // Makes the dialog span the screen width and sit at the bottom, with its height taken from
        // its content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // The init methods look views up by id, so they must run after setContentView. Each sets
        // its widget before attaching the listener, so opening the dialog neither writes
        // preferences nor posts events.
        initFontSize();
        initPageStyle();
        initPageMode();
        initBrightness();
        initSwitches();
        initEntries();
    }

    private void initFontSize() {
        mTextSize = mSettingManager.getDefaultFontSize();
        mTvFontSize = (TextView) findViewById(R.id.read_setting_tv_font);
        mTvFontSize.setText(String.valueOf(mTextSize));
        findViewById(R.id.read_setting_tv_font_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(mTextSize - 1);
            }
        });
        findViewById(R.id.read_setting_tv_font_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(mTextSize + 1);
            }
        });
    }

    private void changeTextSize(int textSize) {
        // Sizes below 10 are ignored: pressing minus at 10 leaves the label, preference and loader
        // unchanged. Plus has no bound here.
        if (textSize < 10) {
            return;
        }
        mTextSize = textSize;
        mTvFontSize.setText(String.valueOf(textSize));
        mSettingManager.setDefaultFontSize(textSize);
        mPageLoader.setTextSize(textSize);
    }

    private void initPageStyle() {
        // 除夜间外的每种背景一行, 行号即 PageStyle 的序号
        List<Drawable> drawables = new ArrayList<>();
        // NIGHT is declared last, so skipping it keeps list positions equal to ordinals 0 to 4 for
        // BG_0 to BG_4.
        for (PageStyle style : PageStyle.values()) {
            if (style != PageStyle.NIGHT) {
                drawables.add(new ColorDrawable(style.getBgColor()));
            }
        }
        PageStyleAdapter adapter = new PageStyleAdapter();
        adapter.replaceAll(drawables);
        adapter.setPageStyle(mSettingManager.getBgStyle());
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap at position 2 selects BG_2; NIGHT cannot be picked from this list.
                PageStyle style = PageStyle.values()[position];
                mSettingManager.setBgStyle(style);
                mPageLoader.setPageStyle(style);
            }
        });
        RecyclerView rv = (RecyclerView) findViewById(R.id.read_setting_rv_bg);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
    }

    private void initPageMode() {
        RadioGroup rgMode = (RadioGroup) findViewById(R.id.read_setting_rg_page_mode);
        rgMode.check(MODE_IDS[mSettingManager.getPageMode().ordinal()]);
        rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PageMode mode = PageMode.values()[indexOf(MODE_IDS, checkedId)];
                mSettingManager.setPageMode(mode);
                mPageLoader.setPageMode(mode);
            }
        });
    }

    private void initBrightness() {
        final SeekBar sbBrightness = (SeekBar) findViewById(R.id.read_setting_sb_brightness);
        mCbBrightnessAuto = (CheckBox) findViewById(R.id.read_setting_cb_brightness_auto);
        sbBrightness.setProgress(mSettingManager.getLightness());
        mCbBrightnessAuto.setChecked(mSettingManager.isAutoBrightness());
        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; progress set in code leaves auto brightness alone. A drag
                // first unchecks auto, whose listener stores false and applies the current
                // progress. The progress is then stored and applied again.
                if (fromUser) {
                    mCbBrightnessAuto.setChecked(false);
                    mSettingManager.setLightness(progress);
                    ScreenUtils.setScreenBrightness(progress, mActivity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mCbBrightnessAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettingManager.setAutoBrightness(isChecked);
                // Checking applies the value ScreenUtils reads as the system brightness;
                // unchecking returns to the slider's level.
                if (isChecked) {
                    // 跟随系统亮度
                    ScreenUtils.setScreenBrightness(ScreenUtils.getScreenBrightness(mActivity), mActivity);
                } else {
                    ScreenUtils.setScreenBrightness(sbBrightness.getProgress(), mActivity);
                }
            }
        });
    }

    private void initSwitches() {
        CheckBox cbFullScreen = (CheckBox) findViewById(R.id.read_setting_cb_full_screen);
        cbFullScreen.setChecked(mSettingManager.isFullScreen());
        cbFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored before the event is posted, so a subscriber reading
                // ReadPreferences sees the new value.
                mSettingManager.setFullScreen(isChecked);
                EventBus.getDefault().post(new BooleanFlagEvent(isChecked));
            }
        });
        CheckBox cbLandscape = (CheckBox) findViewById(R.id.read_setting_cb_landscape);
        cbLandscape.setChecked(mSettingManager.isScreenType());
        cbLandscape.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettingManager.setScreenType(isChecked);
                // Landscape travels as a BooleanHolder and full screen as a BooleanFlagEvent, so
                // subscribers tell them apart by event type.
                EventBus.getDefault().post(new BooleanHolder(isChecked));
            }
        });
        CheckBox cbIndicator = (CheckBox) findViewById(R.id.read_setting_cb_indicator);
        // This box is not set from preferences, and its change is not stored; only a
        // VisibilityHolder is posted.
        cbIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new VisibilityHolder(isChecked));
            }
        });
        RadioGroup rgTime = (RadioGroup) findViewById(R.id.read_setting_rg_screen_time);
        // The stored closing time is an index into TIME_IDS. The same index is stored and posted
        // in a CountHolder on change; for example, the 10 button is index 2.
        rgTime.check(TIME_IDS[mSettingManager.getScreenClosingTime()]);
        rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = indexOf(TIME_IDS, checkedId);
                mSettingManager.setScreenClosingTime(index);
                EventBus.getDefault().post(new CountHolder(index));
            }
        });
        findViewById(R.id.read_setting_tv_auto_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the ClearCacheEvent goes out.
                dismiss();
                EventBus.getDefault().post(new ClearCacheEvent());
            }
        });
    }

    private void initEntries() {
        findViewById(R.id.read_setting_tv_font_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry closes the dialog before opening the other screen.
                dismiss();
                mActivity.startActivity(new Intent(mActivity, FrontActivity.class));
            }
        });
        findViewById(R.id.read_setting_tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MoreSettingActivity.start(mActivity);
            }
        });
    }

    /**
     * Linear search for a button's position. An id not in the array yields 0, which means the
     * first mode or the first time.
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 勾选"跟随系统"时, 系统亮度的变化同步到阅读页
     */
    public boolean isBrightnessSyncEnabled() {
        // Reads the preference on every call, so it follows the checkbox once its listener has
        // run.
        return mSettingManager.isAutoBrightness();
    }
}
