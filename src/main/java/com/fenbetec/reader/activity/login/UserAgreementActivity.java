/*
 * Loads the user agreement text from a fixed URL when the screen is created and shows it in a
 * single text view. A back control closes the screen. onCreate must bind views before init runs,
 * because the response handler writes into the bound tv field.
 */
package com.fenbetec.reader.activity.login;

import com.google.gson.Gson;
import unnamed.AppLogger;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenbetec.reader.bean.login.UserAgreementBean;
import com.v3reader.book.R;

import unnamed.ConfigUrls;
import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpRequest;

public class UserAgreementActivity extends AppCompatActivity {
    @BindView(R.id.tv)
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        HttpRequest.get().url(ConfigUrls.REGISTER_CONTENT_URL).build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                showAgreement((String) response, id);
            }

            @Override
            public void onError(HttpCall call, Exception e, int id) {

            }

            public void showAgreement(String json, int id) {
                // Parses the response body as a UserAgreementBean and displays the content string
                // nested under its data object. The raw JSON is also written to the log under this
                // activity's tag.
                UserAgreementBean userAgreementBean = new Gson().fromJson(json, UserAgreementBean.class);
                tv.setText(userAgreementBean.getData().getContent());
                AppLogger.logError("UserAgreementActivity", json, null);
            }

        });

    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
