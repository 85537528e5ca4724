/*
 * Lets the signed-in user read earlier feedback and send a new suggestion. initData reads the id,
 * token, phone and avatar from the "user" preferences and asks the presenter for the feedback
 * list, which comes back through showFeedbacks. Sending disables the send button and passes the
 * text and the app's version code to the presenter. enableSendButton is the only method here that
 * turns the button back on.
 */
package com.fenbetec.reader.activity.login;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.adapter.ContentAdapter;
import com.fenbetec.reader.bean.login.FeedbackInfoBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.EventBus;
import android.support.v4.content.ContextCompat;
import unnamed.PingEvent;
import unnamed.SuggestionPresenter;
import unnamed.ToastUtil;

/**
 * Feedback screen that shows earlier feedback entries and submits a new suggestion. It posts
 * PingEvent each time it is initialised.
 */
public class SuggestionActivity extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.lv_feedback)
    ListView lvFeedback;
    @BindView(R.id.txt_suggestion)
    EditText txtSuggestion;
    @BindView(R.id.send)
    TextView send;

    private ContentAdapter feedbackAdapter;
    private InputMethodManager inputMethodManager;

    private String user_id;
    private String token;
    private String phone;
    private String avatar;

    @Override
    public Object createPresenter() {
        return createSuggestionPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));

        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        user_id = preferences.getString("uuid", "");
        token = preferences.getString("token", "");
        // The phone number goes out with each suggestion, and the avatar is handed to the feedback
        // list adapter.
        phone = preferences.getString("phone", "");
        avatar = preferences.getString("avatar", "");

        ((SuggestionPresenter) getPresenter()).loadFeedbackInfo(user_id, token, "0");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only txtSuggestion uses the hint-hiding focus handler.
        txtSuggestion.setOnFocusChangeListener(this);

        EventBus.getDefault().post(new PingEvent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggestion;
    }

    public SuggestionPresenter createSuggestionPresenter() {
        return new SuggestionPresenter();
    }

    @OnClick({R.id.back, R.id.send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                // Only completely empty text is refused, so text made of spaces alone still
                // passes.
                if (txtSuggestion.getText().toString().equals("")) {
                    Toast.makeText(this, "建議不能為空", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled before the request so that repeat taps cannot resend
                    // the same text until enableSendButton runs.
                    send.setEnabled(false);
                    ((SuggestionPresenter) getPresenter()).submitSuggestion(user_id, token, phone, txtSuggestion.getText().toString(), getVersion());
                }
                break;
        }
    }

    public void enableSendButton(){
        this.send.setEnabled(true);
    }

    /**
     * 获取软件版本号，对应AndroidManifest.xml下android:versionCode
     */
    private int getVersion() {
        // Stays -1 when the package lookup throws, and the suggestion is then sent with -1.
        int versioncode = -1;
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versioncode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    public void showFeedbacks(FeedbackInfoBean bean) {
        // A new adapter is built on every call, using the avatar read in initData.
        feedbackAdapter = new ContentAdapter(context, bean.getData(), avatar);
        lvFeedback.setAdapter(feedbackAdapter);
        lvFeedback.setSelection(bean.getData().size());
    }

    /**
     * Redraws feedbackAdapter only if showFeedbacks has already set it. No new data is handed to the
     * adapter here; it only redraws its current list.
     */
    public void onSubmitSuccess() {
        txtSuggestion.setText("");
        if (feedbackAdapter != null) {
            feedbackAdapter.notifyDataSetChanged();
        }

        ToastUtil.showShortText("反饋成功");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only txtSuggestion registers this listener, so the cast to EditText holds.
        EditText editText = (EditText) v;
        switch (v.getId()) {
            case R.id.txt_suggestion:
                // The hint is saved in the tag on focus and restored from it when focus leaves.
                // The field must therefore have gained focus before it loses it.
                if (hasFocus) {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint("");
                } else {
                    editText.setHint(editText.getTag().toString());
                }
                break;
        }
    }
}
