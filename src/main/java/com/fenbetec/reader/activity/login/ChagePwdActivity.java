/*
 * Lets a user set a new password. initData reads the token, user id and stored user name from the
 * "user" preferences and pre-fills the name field when a name exists. It also makes the three text
 * fields hide their hint while they have focus. The submit button checks the input locally and,
 * when the input passes, asks the presenter to check the user name. changePassword sends the id,
 * token, name and new password through the same presenter.
 */
package com.fenbetec.reader.activity.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.ChangePwdPresenter;
import unnamed.ToastUtil;

public class ChagePwdActivity extends BaseActivity implements View.OnFocusChangeListener {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.et_username)
    EditText EtUsername;
    @BindView(R.id.newPwd)
    EditText newPwd;
    @BindView(R.id.bt_sign_up)
    Button btSignUp;
    @BindView(R.id.newPwd_again)
    EditText newPwdAgain;

    private String userId;
    private String token;
    private String username;

    @Override
    public Object createPresenter() {
        return createChangePwdPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        token = preferences.getString("token", "");
        userId = preferences.getString("uuid", "");
        username = preferences.getString("userName", "");

        title.setText(R.string.modify_the_password);
        rightImg.setVisibility(View.GONE);

        // A stored name fills the field and locks it. With no stored name, the user types one in.
        if (!username.equals("")) {
            EtUsername.setText(username);
            EtUsername.setEnabled(false);
        }

        // All three fields share onFocusChange, which tells them apart by view id.
        EtUsername.setOnFocusChangeListener(this);
        newPwd.setOnFocusChangeListener(this);
        newPwdAgain.setOnFocusChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chage_pwd;
    }

    public ChangePwdPresenter createChangePwdPresenter() {
        return new ChangePwdPresenter();
    }

    @OnClick({R.id.back, R.id.bt_sign_up})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_sign_up:
                // 提交
                if (newPwd.getText().toString().length() >= 6 && newPwd.getText().toString().length() <= 13) {
                    // Both a non-empty user name and two matching entries are required. If either
                    // fails, the mismatch toast is shown.
                    if (!EtUsername.getText().toString().isEmpty() && newPwd.getText().toString().equals(newPwdAgain.getText().toString())) {
                        ((ChangePwdPresenter) getPresenter()).checkUsernameExists(EtUsername.getText().toString());
                    } else {
                        ToastUtil.getCachedToast(getString(R.string.Two_input_passwords_are_not_the_same), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtil.getCachedToast(getString(R.string.password_limit), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads the fields again each time it is called, so it sends whatever they hold at that
     * moment.
     */
    public void changePassword(){
        ((ChangePwdPresenter) getPresenter()).changePassword(userId, token, EtUsername.getText().toString(), newPwd.getText().toString());
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the three fields registered in initData reach this method, so the cast to EditText
        // holds.
        EditText editText = (EditText) v;
        switch (v.getId()) {
            case R.id.et_username:
                // On focus, the current hint is saved in the view tag and then cleared. On losing
                // focus it is restored from the tag, so the field must gain focus before it loses
                // it for the tag to exist.
                if (hasFocus) {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint("");
                } else {
                    editText.setHint(editText.getTag().toString());
                }
                break;
            case R.id.newPwd:
                if (hasFocus) {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint("");
                } else {
                    editText.setHint(editText.getTag().toString());
                }
                break;
            case R.id.newPwd_again:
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
