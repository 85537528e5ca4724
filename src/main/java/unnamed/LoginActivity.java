/*
 * Reads a user name and password from the form, checks their lengths on the device, and sends a
 * login or a register call through the user API, depending on the button. The reply is delivered
 * through XApi's scheduler transformer and bound to this activity's lifecycle. Every reply has its
 * message toasted. Only a "200" result goes on to loggedIn, which saves the session and leaves the
 * screen. Any failure of the call shows one fixed network error toast instead.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.login.UserAgreementActivity;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.v3reader.book.R;

import rx.Observable;
import rx.Subscriber;

/**
 * Log in or register with user name and password. A "200" answer stores the session in the "user"
 * preferences (login_state, uuid, token, userName, phone), posts LockHolder(true) and LoginEvent,
 * and opens MainActivity again, which MyInfoFragment finished on the way here.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Set in initData from the layout; send reads both fields on every tap, and the click
     * listeners exist only after initData has run.
     */
    private EditText username;
    private EditText password;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        username = (EditText) findViewById(R.id.et_username);
        password = (EditText) findViewById(R.id.et_password);
        // Login and register share send; the boolean only chooses which user API endpoint builds
        // the Observable.
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(false);
            }
        });
        findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(true);
            }
        });
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserAgreementActivity.class));
            }
        });
    }

    /**
     * The name is trimmed, but the password is taken as typed, so spaces count toward its length.
     * Example: "  bob " with "abc123" passes as name "bob" with a 6-character password; "abc12"
     * shows the limit toast and sends nothing.
     */
    private void send(boolean register) {
        String name = username.getText().toString().trim();
        String pwd = password.getText().toString();
        // The password must be 6 to 13 characters inclusive, and the name must be non-empty after
        // trimming.
        if (name.isEmpty() || pwd.length() < 6 || pwd.length() > 13) {
            ToastUtil.showShortText(getString(R.string.login_input_limit));
            return;
        }
        Observable<UserInfoBean> call = register ? ApiProvider.getUserApi().register(name, pwd)
                : ApiProvider.getUserApi().login(name, pwd);
        call.compose(XApi.<UserInfoBean>schedulerTransformer())
                .compose(this.<UserInfoBean>bindToLifecycle())
                .subscribe(new Subscriber<UserInfoBean>() {
                    @Override
                    public void onNext(UserInfoBean bean) {
                        ToastUtil.showShortText(bean.getMsg());
                        // Any other result, including a server refusal, keeps the form open with
                        // only the server's message toasted.
                        if ("200".equals(bean.getResult())) {
                            loggedIn(bean.getData());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error from the call, whatever its cause, shows the same string
                        // resource; the error itself is not shown.
                        ToastUtil.showShortText(getString(R.string.login_net_error));
                    }
                });
    }

    private void loggedIn(UserInfoBean.DataBean data) {
        // Each key is overwritten on every successful login, so the previous user's values are
        // replaced rather than merged.
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putBoolean("login_state", true);
        editor.putString("uuid", data.getUuid());
        editor.putString("token", data.getToken());
        editor.putString("userName", data.getUsername());
        editor.putString("phone", data.getPhone());
        editor.apply();
        EventBus.getDefault().post(new LockHolder(true));
        EventBus.getDefault().post(new LoginEvent());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after starting MainActivity removes the login form from the back stack, so
        // pressing back does not return to it.
        finish();
    }
}
