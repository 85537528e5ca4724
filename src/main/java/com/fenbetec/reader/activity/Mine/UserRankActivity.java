/*
 * Shows the user's reading totals and level, then animates a progress bar toward the total.
 * initData prepares a background thread, reads uuid and token from the "user" SharedPreferences,
 * shows a non-cancelable waiting dialog and asks UserRankPresenter to load the rank. showLevel
 * fills in the texts and the level badge, sets level from the total and starts the thread. The
 * thread posts messages to mHandler, whose callback raises progressValue by 1000 and updates the
 * bar. dismissLoadingDialog closes the dialog that showLoadingDialog opened.
 */
package com.fenbetec.reader.activity.Mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.bean.LevelBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.UserRankPresenter;

public class UserRankActivity extends BaseActivity {


    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.all_num)
    TextView allNum;
    @BindView(R.id.today_num)
    TextView todayNum;
    @BindView(R.id.ll_home)
    LinearLayout llHome;
    @BindView(R.id.lvLevel)
    ImageView mlvLevel;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    private ProgressDialog progressDialog;
    /**
     * Created in initData and started in showLevel. Thread.start may be called only once, so
     * showLevel must run at most once per activity instance.
     */
    Thread animThread;
    /**
     * Bound to the looper of the thread that creates the activity, so messages from animThread are
     * handled there and can update mProgressBar. Only what 0 is acted on, and returning false
     * leaves further handling to the Handler itself.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0){
                // Each step adds 1000, so the bar shows only multiples of 1000 and can pass level.
                // For level 2500 it shows at least 1000, 2000 and 3000.
                progressValue = progressValue + 1000;
                mProgressBar.setProgress(progressValue);
            }
            return false;
        }
    });
    private int progressValue = 0;
    @BindView(R.id.pb_vertical_simple_shape)
    ProgressBar mProgressBar;
    /**
     * Stays 0 until showLevel parses the total into it.
     */
    private int level = 0;

    public Object providePresenter() {
        return createPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Posts one step every 30 ms, so a total of 5000 takes 5 steps, about 150 ms; showLevel
        // sets level and starts it.
        animThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        Thread.sleep(30);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        // interrupted once the bar reaches the level: the thread ends
                        return;
                    }
                    // Interrupting itself sets the thread's interrupt flag, so the next
                    // Thread.sleep throws at once instead of waiting 30 ms.
                    if (progressValue >= level){
                        animThread.interrupt();
                    }
                }
            }
        });

        SharedPreferences spPersonalInfo = getSharedPreferences("user", Context.MODE_PRIVATE);
        // uuid and token default to empty strings when absent, and are passed on unchanged.
        String uuid = spPersonalInfo.getString("uuid", "");
        String token = spPersonalInfo.getString("token", "");
        // The user cannot cancel the dialog, so it stays until dismissLoadingDialog runs.
        showLoadingDialog();
        ((UserRankPresenter) getPresenter())
                .loadUserRank(uuid, token);
    }


    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("等待中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    public void dismissLoadingDialog() {
        // progressDialog is assigned only in showLoadingDialog, so that must have run first.
        progressDialog.dismiss();

    }

    public void showLevel(LevelBean bean) {
        // total_num and today_num are inserted into the format patterns held in the string
        // resources.
        String all1 = String.format(getResources().getString(R.string.accumulative_reading_section), bean.getData().getTotal_num());
        String today = String.format(getResources().getString(R.string.today_reading_section),bean.getData().getToday_num());
        allNum.setText(all1);
        todayNum.setText(today);
        tvLevel.setText("LV " + bean.getData().getLevel());
        // Only levels "1" to "6" change the badge image. Any other value leaves the image
        // unchanged, although the text still shows that value.
        switch (bean.getData().getLevel()) {
            case "1":
                mlvLevel.setImageResource(R.drawable.lv1_74);
                break;
            case "2":
                mlvLevel.setImageResource(R.drawable.lv2_74);
                break;
            case "3":
                mlvLevel.setImageResource(R.drawable.lv3_74);
                break;
            case "4":
                mlvLevel.setImageResource(R.drawable.lv4_74);
                break;
            case "5":
                mlvLevel.setImageResource(R.drawable.lv5_74);
                break;
            case "6":
                mlvLevel.setImageResource(R.drawable.lv6_74);
                break;
        }
        // parseInt throws NumberFormatException if total_num is not a whole number, and in that
        // case the animation thread is never started.
        level = Integer.parseInt(bean.getData().getTotal_num());
        animThread.start();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_user_rank;
    }

    public UserRankPresenter createPresenter() {
        return new UserRankPresenter();
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops progress messages still queued at this point, so they are not handled after the
        // activity is destroyed.
        mHandler.removeMessages(0);
    }
}
