/*
 * Runs the daily sign-in screen for the user stored in the "user" preferences. initData reads the
 * uuid and token, wires the back row and the sign button, builds the dialogs, and asks the
 * presenter for the sign-in record. showSignInfo draws a record as stars and shows whether today
 * is already signed. A tap on the sign button asks the presenter to check the user, and
 * onSignSuccess marks today as signed and requests the record again.
 */
package com.fenbetec.reader.activity.setting;

import unnamed.ToastUtil;
import unnamed.AppLogger;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.fenbetec.reader.bean.SigninRecordBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.SignPresenter;
import unnamed.TimeUtils;

public class SignActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_sign_back)
    LinearLayout tvBack;
    @BindView(R.id.starBar)
    ChangeStarView starBar;
    @BindView(R.id.tv1)
    TextView tvIsSign;
    @BindView(R.id.tv2)
    TextView SignDays;

    /**
     * This button is looked up by hand in initViews rather than bound, so it is null until
     * initViews runs.
     */
    TextView signButton;
    private String user_id;
    private String token;
    /**
     * Only onSignSuccess sets this; once true, it blocks further sign-in requests from this screen
     * instance.
     */
    boolean signedToday = false;

    Dialog loadingDialog;
    Dialog ruleDialog;

    TextView dialogText;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        return intent;
    }

    public void initViews() {
        // findViewById needs the content view already in place, and tvBack must already be bound
        // before its listener is set.
        signButton = (TextView) findViewById(R.id.iv_sign_isSign);
        tvBack.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_back:
                finish();
                break;
            case R.id.iv_sign_isSign:
                // After a sign-in has succeeded here, further taps do nothing.
                if (!signedToday) {
                    ((SignPresenter) getPresenter()).checkUserExist(user_id, token);
                }
                break;
        }
    }

    /**
     * Both dialogs are built up front. The message view of the first is kept so onSignSuccess can
     * set its text, and initData calls this before any record is requested.
     */
    public void initDialogs() {
        //签到成功弹窗
        loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题Window
        // A transparent window background leaves only the inflated layout visible.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View loadView = LayoutInflater.from(this).inflate(R.layout.dialog_sign, null);
        dialogText = (TextView) loadView.findViewById(R.id.dialog);
        loadingDialog.setContentView(loadView);
        //签到规则弹窗
        ruleDialog = new Dialog(this);
        ruleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题Window
        View ruleDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sign_rule, null);
        ruleDialog.setContentView(ruleDialogView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        user_id = prefs.getString("uuid", "");
        token = prefs.getString("token", "");
        initViews();
        initDialogs();
        ((SignPresenter) getPresenter()).loadSigninRecords(user_id, token);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    public SignPresenter buildPresenter() {
        return new SignPresenter();
    }

    /**
     * Only the first record is read, so data needs at least one entry and days must parse as a
     * number. Today is formatted as yyyy-MM-dd in the device's time zone and compared as text with
     * last_date, so both must use that pattern. On a match, the button is activated and disabled
     * and the streak shows days; for example, "3" gives setStarMark(3.0f) and 3 days. Otherwise
     * the streak text shows 0 while the stars still use days.
     */
    public void showSignInfo(SigninRecordBean bean) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String todatStr = format.format(date);
        Long bdaySec = TimeUtils.daysBetween(bean.getData().get(0).getLast_date(), todatStr);
        starBar.setStarMark(Float.parseFloat(bean.getData().get(0).getDays()));
        AppLogger.logError("SignActivity", "Days" + bean.getData().get(0).getDays(), null);
        AppLogger.logError("SignActivity", "相隔 " + bdaySec + "天", null);
        if (bean.getData().get(0).getLast_date().equals(todatStr)) {
            tvIsSign.setText(R.string.sign_in_today);
            SignDays.setText(String.format(getString(R.string.continuous_check_in), Integer.parseInt(bean.getData().get(0).getDays())));
            signButton.setActivated(true);
            signButton.setEnabled(false);
        } else {
            signButton.setActivated(false);
            signButton.setEnabled(true);
            tvIsSign.setText(R.string.no_sign_today);
            SignDays.setText(String.format(getString(R.string.continuous_check_in), 0));
        }
    }

    public void onSignSuccess(IsexistBean bean) {
        // The flag is set before the reload, so taps during the reload send no second request.
        signedToday = true;
        dialogText.setText(bean.getMsg());
        signButton.setActivated(true);
        ToastUtil.showShortText(bean.getMsg());
        ((SignPresenter) getPresenter()).loadSigninRecords(user_id, token);
    }

}
