/*
 * Shows and edits reading preferences held by the ReadPreferences singleton. Each control is first
 * set from the stored value, then given a listener that writes every change straight back, so
 * nothing is saved on leaving the screen. The full-screen switch also posts a BooleanFlagEvent so
 * subscribers learn the new state at once. The brightness row toggles its flag and redraws its
 * label through showBrightType.
 */
package com.fenbetec.reader.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.fenbetec.reader.view.ShSwitchView;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.BooleanFlagEvent;
import unnamed.EventBus;
import unnamed.ReadPreferences;

/**
 * 阅读的更多设置: 音量键翻页, 全屏, 简繁转换, 亮度跟随系统.
 */
public class MoreSettingActivity extends BaseActivity {
    @BindView(R.id.more_setting_sc_volume)
    ShSwitchView mScVolume;
    @BindView(R.id.more_setting_sc_full_screen)
    ShSwitchView mScFullScreen;
    @BindView(R.id.more_setting_rl_convert_type)
    RelativeLayout mRlConvertType;
    @BindView(R.id.more_setting_rl_bright)
    RelativeLayout mRlBrightType;
    @BindView(R.id.more_setting_bright)
    TextView mrTvBrightType;
    @BindView(R.id.more_setting_sc_convert_type)
    Spinner mScConvertType;
    @BindView(R.id.back)
    LinearLayout back;

    private ReadPreferences mSettingManager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MoreSettingActivity.class));
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mSettingManager = ReadPreferences.getInstance();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The stored value is shown before the listener is attached, so this initial setOn cannot
        // write back through it.
        mScVolume.setOn(mSettingManager.isVolumeTurnPage());
        mScVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettingManager.setVolumeTurnPage(isChecked);
            }
        });
        mScFullScreen.setOn(mSettingManager.isFullScreen());
        mScFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettingManager.setFullScreen(isChecked);
                // The event carries the new full-screen flag. It is posted after the preference is
                // saved, so a subscriber reading ReadPreferences sees the same value.
                EventBus.getDefault().post(new BooleanFlagEvent(isChecked));
            }
        });
        // 0 繁体, 1 简体: 与 getLanguage 的 "traditional" / "simple" 对应
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.more_setting_convert_type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mScConvertType.setAdapter(adapter);
        // The stored convert type is used directly as a spinner index, so it must lie within the
        // string array's range.
        mScConvertType.setSelection(mSettingManager.getConvertType());
        mScConvertType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the index and the language string are written so the two preferences stay
                // in step; any position other than 0 yields simple.
                mSettingManager.setConvertType(position);
                mSettingManager.setLanguage(position == 0 ? "traditional" : "simple");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showBrightType();
        mRlBrightType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag and then redraws, so the label reflects the saved value
                // after each tap.
                mSettingManager.setAutoBrightness(!mSettingManager.isAutoBrightness());
                showBrightType();
            }
        });
    }

    /**
     * Reads the flag from preferences rather than from the click, so it serves both start-up and
     * each toggle: true shows the follow-system text, false the custom text.
     */
    private void showBrightType() {
        mrTvBrightType.setText(mSettingManager.isAutoBrightness() ? "跟隨系統" : "自訂");
    }
}
