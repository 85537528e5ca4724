/*
 * Runs SetupController's setup with a prompt that shows the app name and launcher icon. It hands
 * the controller a callback that opens the next screen when invoked.
 */
package com.fenbetec.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenbetec.reader.MainActivity;
import com.v3reader.book.R;

import kotlin.jvm.functions.Function0;
import unnamed.AppConfig;
import unnamed.SetupController;
import kotlin.Unit;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetupController setupController = new SetupController(this, "appid", new Function0() {
            // The next screen depends on AppConfig's uacTime: a value greater than 1 opens
            // MainActivity, and anything else opens WelActivity. Returning null satisfies
            // Function0's Unit result.
            Unit startMainActivity() {
                // The first start shows the welcome guide, which opens the main screen itself.
                startActivity(new Intent(SplashActivity.this, AppConfig.INSTANCE.getUacTime() > 1 ? MainActivity.class : WelActivity.class));
                return null;
            }

            @Override
            public Object invoke() {
                return startMainActivity();
            }
        });

        setupController.showPrompt(R.string.app_name, R.mipmap.ic_launcher);
        setupController.setup();
    }
}
