/*
 * Shows a bundled HTML page in a WebView and links it with native code in both directions. Page
 * JavaScript can call DeviceIdBridge.back through the object named "android". In the other
 * direction, onClick calls the page's alertMessage and sum functions. ButterKnife must bind the
 * view in onCreate before any WebView call, and onClick relies on the page having loaded and
 * defined those functions.
 */
package com.fenbetec.reader;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.v3reader.book.R;

public class DiamondActivity extends AppCompatActivity {


    @BindView(R.id.webview)
    WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond);
        ButterKnife.bind(this);
        mWebview.loadUrl("file:///android_asset/test.html");

        mWebview.getSettings().setJavaScriptEnabled(true);

        // Registered under the name "android", so page script calls it as android.back().
        mWebview.addJavascriptInterface(new DeviceIdBridge(), "android");
        // A plain WebViewClient keeps navigation inside this WebView, and the WebChromeClient lets
        // the page show JavaScript dialogs such as alerts.
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.setWebChromeClient(new WebChromeClient());
    }

    /**
     * evaluateJavascript exists only from KITKAT on, which this annotation declares for the
     * method.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        Log.e("TAG", "onClick: " );
        mWebview.loadUrl("javascript:alertMessage('哈哈')");
        // 传递参数需要在字符串上加入{\""+ +"\"}
        mWebview.loadUrl("javascript:alertMessage(\"" + "9880" + "\")");
        // Android 调用JS带返回值的
        mWebview.evaluateJavascript("sum(1,2)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d("TAG", "js返回的結果為=" + value);
                Toast.makeText(DiamondActivity.this, "js返回的結果為=" + value, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 暴露给JS的对象，JS可调用back()获取时间和设备ID
    public class DeviceIdBridge {

        @JavascriptInterface
        public String back() {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId;
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                deviceId = null;
            }
            long time =  System.currentTimeMillis();
            return time + "," + deviceId;
        }
    }
}
