/*
 * Shows one web page in a WebView under a title bar, with both taken from the "title" and "url"
 * intent extras, and closes when the back area is tapped. onCreate must set the layout before
 * ButterKnife binds the fields, and must bind before initWebView uses them.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.v3reader.book.R;

import android.support.v4.content.ContextCompat;

public class SimpleWebActivity extends AppCompatActivity {

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.webView)
    WebView webView;
    private String pageTitle;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);
        StatusBarUtil.applyStatusBarColor(SimpleWebActivity.this, ContextCompat.getColor(SimpleWebActivity.this, R.color.nor1));
        ButterKnife.bind(this);
        initWebView();
    }

    private void initWebView() {
        pageTitle = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        title.setText(pageTitle);

        WebSettings webSettings = webView.getSettings();

        //让webview允许使用dom储存
        webSettings.setDomStorageEnabled(true);

        //让webview允许加载网络图片
        webView.getSettings().setBlockNetworkImage(false);

        //让webview支持js代码
        webSettings.setJavaScriptEnabled(true);

        // Returning true after loading the link in this same view keeps every followed link inside
        // this activity, instead of passing it on to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);  //使用当前webView处理跳转

                return true; //true表示此事件在此处被处理
            }
        });

        //android 5.0以上默认不支持Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The page loads only after the settings and the client are in place, so the first
        // navigation already uses them.
        webView.loadUrl(url);
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
