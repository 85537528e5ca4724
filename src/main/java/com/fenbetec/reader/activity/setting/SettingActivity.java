/*
 * Runs the settings screen. It reads the login data and the "add_case" flag from the "user"
 * preferences, fills in the app version and the current bookshelf sort label, and then handles
 * taps through one onClick switch. The taps cover signing out, returning to MainActivity, picking
 * a bookshelf sort order, opening the store listing, showing the about page, clearing downloads
 * and cache, and opening feedback. The sort order is shared with the bookshelf through the static
 * BookCaseListFragment.order and is also written to SharedPrefsHelper under "BookShelfOrder". The
 * back row, sign-out and the hardware back key all start MainActivity with the same slide-out
 * animation.
 */
package com.fenbetec.reader.activity.setting;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.SimpleWebActivity;
import com.fenbetec.reader.fragment.BookCase.BookCaseListFragment;
import com.fenbetec.reader.service.DownloadData;
import com.fenbetec.reader.view.ShSwitchView;
import com.v3reader.book.R;

import java.io.File;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CacheCleaner;
import unnamed.CacheSizeUtil;
import unnamed.AppBootstrap;
import unnamed.ConfigUrls;
import unnamed.EventBus;
import unnamed.LockHolder;
import unnamed.DownloadDao;
import android.support.v4.content.ContextCompat;
import unnamed.SettingPresenter;
import unnamed.SharedPrefsHelper;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.clear_Cache)
    LinearLayout clearCache;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.choose_switch)
    ShSwitchView chooseSwitch;
    @BindView(R.id.choose_switch1)
    ShSwitchView chooseSwitch1;
    @BindView(R.id.choose_switch2)
    ShSwitchView chooseSwitch2;
    @BindView(R.id.tv_bookshelves_sort)
    TextView mTvBookshelftSort;
    @BindView(R.id.current_Version_Text)
    TextView currentVersionText;
    private String token;
    private String user_id;
    private String[] sortOptions;
    private SharedPreferences prefs;
    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    protected boolean useEventBus() {
        // Returns false to the base class's useEventBus hook; the sign-out branch still posts
        // through EventBus.getDefault() directly.
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        sortOptions = getResources().getStringArray(R.array.nb_menu_book_case_sort);
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean add_case = prefs.getBoolean("add_case", false);
        user_id = prefs.getString("uuid", "");
        token = prefs.getString("token", "");
        // Only a stored true turns the switch on; otherwise it keeps whatever state the layout
        // gives it.
        if (add_case) {
            chooseSwitch.setOn(true);

        }
        title.setText("設定");
        File filesDir = context.getFilesDir();
        File filesDirDefault = context.getCacheDir();
        final String cacheDirDefaultsPath = filesDirDefault.getAbsolutePath();
        Log.i(">>>>>", "filesDir>>" + cacheDirDefaultsPath);
        CacheSizeUtil cacheSizeUtil = new CacheSizeUtil();
        // Folder sizes are measured for the files directory and for a cache folder on external
        // storage. Any exception here is printed, and setup carries on.
        try {
            double sizeFilesDir = cacheSizeUtil.getFolderSize(filesDir);
            String ExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(ExternalStoragePath + "/com.fenbetec.reader/cache");
            double sizeFile = cacheSizeUtil.getFolderSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageManager pm = context.getPackageManager();
        // Because this starts as an empty string, a failed lookup leaves only the label in the
        // version text.
        String CurrentVersionName = "";
        try {
            CurrentVersionName += pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentVersionText.setText("版本號" + CurrentVersionName);
        // BookCaseListFragment.order indexes the sort names from the string array, so it must stay
        // within that array's bounds.
        mTvBookshelftSort.setText(sortOptions[BookCaseListFragment.order]);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_setting;
    }

    public SettingPresenter buildPresenter() {
        return new SettingPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // refreshAfterResult runs only for RESULT_OK together with request code 10086.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            refreshAfterResult();
        }
    }

    private void refreshAfterResult() {

    }


    /**
     * All seven listed views share this handler, which tells them apart by view id.
     */
    @OnClick({R.id.back, R.id.about_us, R.id.clear_Cache, R.id.ll_check_version, R.id.score, R.id.bookShelf_sort, R.id.bt_sign_up})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_sign_up:
                // Log out, then go back to MainActivity as back does.
                getSharedPreferences("user", MODE_PRIVATE).edit().putBoolean("login_state", false).putString("uuid", "0").putString("token", "").apply();
                EventBus.getDefault().post(new LockHolder(false));
            case R.id.back:
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
                finish();
                break;
            case R.id.bookShelf_sort:
                // which is the index of the tapped row; for example, the second name gives order
                // 1. The label is then refreshed from the same array.
                AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, sortOptions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookCaseListFragment.order = which;
                        mTvBookshelftSort.setText(sortOptions[BookCaseListFragment.order]);
                        SharedPrefsHelper.getInstance().putInt("BookShelfOrder", BookCaseListFragment.order);
                    }
                }).setNegativeButton(null, null).setPositiveButton(null, null).create();

                // A custom title view is inflated with a null parent and given the bookshelf-sort
                // string.
                View view_title = LayoutInflater.from(this).inflate(R.layout.title, null);
                TextView textView = (TextView) view_title.findViewById(R.id.txtPatient);
                textView.setText(R.string.bookshelf_sort);
                dialog.setCustomTitle(view_title);
                dialog.show();
                break;

            case R.id.score:
                try {
                    String market = "market://details?id=" + getPackageName();
                    Uri uri = Uri.parse(market);
                    Intent score = new Intent(Intent.ACTION_VIEW, uri);
                    score.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(score);
                } catch (Exception e) {
                    Toast.makeText(this, "您的手機沒有安裝Android應用市場", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;

            case R.id.about_us:
                Intent intent1 = new Intent(this, SimpleWebActivity.class);
                // SimpleWebActivity receives its page title and URL under the keys "title" and
                // "url".
                Bundle bundle = new Bundle();
                bundle.putString("title", "關於我們");
                bundle.putString("url", ConfigUrls.ABOUT_US_URL);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;

            case R.id.clear_Cache:
                AlertDialog dialog1 = new AlertDialog.Builder(this)
                        .setMessage("清除快取?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Records must be read before deleteAll, because each one names
                                // its own preferences file, built from name plus author, whose
                                // "down" flag is reset to false. Only then are the records deleted
                                // and the cache cleaner run, followed by a success toast.
                                List<DownloadData> downloadData = DownloadDao.getInstance(SettingActivity.this).queryAll();
                                for (int i = 0; i < downloadData.size(); i++) {
                                    SharedPreferences down = context.getSharedPreferences(downloadData.get(i).getName() + downloadData.get(i).getAuthor(), MODE_PRIVATE);
                                    down.edit().putBoolean("down", false).apply();
                                }
                                DownloadDao.getInstance(SettingActivity.this).deleteAll();
                                CacheCleaner.getInstance().clear(true, true);
                                Toast.makeText(SettingActivity.this.context, "清除成功", Toast.LENGTH_SHORT).show();
                            }
                        }).create();
                dialog1.show();


                break;

            case R.id.ll_check_version:
                // Opens feedback through the app-wide AppBootstrap instance, using this activity's
                // context.
                AppBootstrap.INSTANCE.openFeedback(context);

                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes to MainActivity just as the back row does; super.onKeyDown
        // still runs afterwards with the same key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.out_to_right_abit, R.anim.out_to_right);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
