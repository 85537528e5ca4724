/*
 * Turns the phone into a file-transfer server on the local Wi-Fi. It shows the network name and an
 * http address built from the device IP and the server port, and starts the server only when an IP
 * is available; otherwise it asks the user to enable Wi-Fi and shows a retry control that repeats
 * the same check. While the server is running, leaving by the back arrow or the system back key
 * first asks for confirmation. onDestroy stops the server however the screen closes.
 */
package com.fenbetec.reader.activity.menu;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.v3reader.book.R;

import android.support.v4.content.ContextCompat;
import unnamed.ServerConfig;
import unnamed.ServerController;
import unnamed.WifiUtil;

//透過Wifi匯入
public class WifiBookActivity extends AppCompatActivity {

    @BindView(R.id.mTvWifiIp)
    TextView mMTvWifiIp;
    @BindView(R.id.tvRetry)
    TextView mTvRetry;
    @BindView(R.id.mTvWifiName)
    TextView mMTvWifiName;

    @BindView(R.id.iv_pc_and_phone)
    ImageView mIvPcAndPhone;
    @BindView(R.id.tv_content)
    TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_book);
        ButterKnife.bind(this);
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this,
                R.color.nor1));
        refreshWifiInfo();
    }

    private void refreshWifiInfo() {

        String temp_ssid = WifiUtil.getSsid(this);
        if (!TextUtils.isEmpty(temp_ssid)) {
            // Every double quote is removed, so a quoted name such as "\"HomeNet\"" shows as
            // HomeNet; an empty or null SSID shows "Unknow".
            mMTvWifiName.setText(temp_ssid.replace("\"", ""));
        } else {
            mMTvWifiName.setText("Unknow");
        }

        if (!TextUtils.isEmpty(WifiUtil.getIpAddress(this))) {
            // Retry is hidden once an address is found, and the back control doesn't call
            // refreshWifiInfo, so this branch can't be re-triggered from the same screen after
            // success.
            mTvRetry.setVisibility(View.GONE);

            mMTvWifiIp.setText("http://" + WifiUtil.getIpAddress(this) + ":" + ServerConfig.getPort());
            ServerController.startServer();
        } else {
            mMTvWifiIp.setText("請開啟Wifi並重試");
            mTvRetry.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.ll_back, R.id.tvRetry})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                //当前服务器已经运行，提示
                if (ServerController.running) {
                    new AlertDialog.Builder(WifiBookActivity.this).
                            setTitle("提示").setMessage("確定要關閉？Wifi傳書將會中斷！").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            WifiBookActivity.this.finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    finish();
                }
                break;
            case R.id.tvRetry:
                refreshWifiInfo();
                break;
        }
    }

    //    监听返回
    @Override
    public void onBackPressed() {
        // Same confirmation as the back arrow in onViewClicked; choosing 取消 keeps both the screen
        // and the server up.
        if (ServerController.running) {
            new AlertDialog.Builder(WifiBookActivity.this).
                    setTitle("提示").setMessage("確定要關閉？Wifi傳書將會中斷！").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WifiBookActivity.this.finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including recreation after a configuration change, where onCreate
        // then starts the server again if an IP is found.
        ServerController.stopServer();
    }
}
