/*
 * Main screen of the reader: a bottom tab bar switches between four fragments that share one
 * container and are hidden or shown. A delete bar can replace the tab bar while books on the shelf
 * are being selected. Events arrive from two sources: EventBus observables subscribed in initData
 * and subscribeEvents, all tied to the activity lifecycle, and greenrobot messages handled by
 * onSourceMessage. The field position records the visible tab; it is saved with instance state and
 * shown again through showFragment. Changing language or night mode restarts or recreates the
 * activity so that resources reload.
 */
package com.fenbetec.reader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.activity.setting.SettingActivity;
import com.fenbetec.reader.fragment.BookCase.BookCaseFragment;
import com.fenbetec.reader.fragment.Classification.ClassifySexFragment;
import com.fenbetec.reader.fragment.HotList.ChoiceFragment;
import com.fenbetec.reader.fragment.Mine.MyInfoFragment;
import com.fenbetec.reader.service.LoadService;
import com.fenbetec.reader.utils.ScreenUtils;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.FlagEvent;
import unnamed.KeywordEvent;
import unnamed.PageIndexEvent;
import unnamed.NightModeEvent;
import unnamed.ActiveHolder;
import unnamed.HiddenHolder;
import unnamed.ReadPreferences;
import unnamed.MainPresenter;
import unnamed.AppBootstrap;
import unnamed.StringPartitioner;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rx.functions.Action1;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.SharedPrefsHelper;
import unnamed.EventBus;
import unnamed.BaseActivity;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.cm.m.Book;
import org.fennorel.cm.m.DataKt;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import unnamed.BookRepository;

public class MainActivity extends BaseActivity implements StringPartitioner.PartitionCallback{

    /**
     * Holds the screen brightness read by ScreenUtils.getScreenBrightness. It is taken once in
     * initData and again on every onPause.
     */
    public static int screenWidth;
    public static int offset;
    /**
     * These instances are replaced in initData by any fragments the FragmentManager restored, so
     * after a recreate the fields point at the fragments actually in the container.
     */
    private BookCaseFragment bookCaseFragment = new BookCaseFragment();
    private ClassifySexFragment classifyFragment = new ClassifySexFragment();
    private ChoiceFragment choiceFragment = new ChoiceFragment();
    private MyInfoFragment myInfoFragment = new MyInfoFragment();
    /**
     * True for two seconds after a first back press; a second press inside that window finishes
     * the activity.
     */
    private boolean backPressed = false;
    /**
     * Static handle to the live activity, set in initData and cleared in onDestroy; it is null
     * when no MainActivity exists.
     */
    public static MainActivity instance = null;
    private SharedPreferences preferences;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Index of the visible tab as used by showFragment: 0 bookcase, 1 classify, 2 my info, 3
     * choice.
     */
    private int position;

    @BindView(R.id.head_img)
    CircleImageView headImg;
    @BindView(R.id.login)
    TextView login;
    @BindView(R.id.rb_bookcase)
    RadioButton rbBookCase;
    @BindView(R.id.setting)
    LinearLayout setting;
    @BindView(R.id.tv__today_read_chapter_count)
    TextView tvTodayReadChapterCount;
    @BindView(R.id.main_view_down)
    RadioGroup mainviewdown;   //主页下方按钮的父视图
    @BindView(R.id.Del_Layout)
    LinearLayout DelLayout;    //删除栏视图
    @BindView(R.id.sel_Btn)
    Button selBtn;
    @BindView(R.id.settingbtn)
    RadioButton mRadioButton;
    @BindView(R.id.main_linearLayout)
    LinearLayout mainLinearLayout;
    @BindView(R.id.tv_search)
    RadioButton mBtnClassiify;
    @BindView(R.id.rb_calssify)
    RadioButton mBtnHot;
    private ProgressDialog progressDialog;
    /**
     * what 0 cancels the progress dialog and reloads the books; what 1 returns to the bookcase
     * tab. Returning false lets the Handler run its own handleMessage as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.cancel();
                    reloadBooks();
                    break;
                case 1:
                    position = 0;
                    showFragment(position);
                    mRadioButton.setChecked(false);
                    break;
            }
            return false;
        }
    });

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        instance = MainActivity.this;
        //获得最初的屏幕亮度
        screenWidth = ScreenUtils.getScreenBrightness(this);
        startService(new Intent(this, LoadService.class));
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        fragmentManager = getSupportFragmentManager();
        // Only the bookcase fragment is added up front. The other two are added by showFragment
        // the first time their tab is chosen. commitAllowingStateLoss avoids IllegalStateException
        // when state was already saved. A remade screen takes the fragments Android restored.
        for (Fragment restored : fragmentManager.getFragments()) {
            if (restored instanceof BookCaseFragment) bookCaseFragment = (BookCaseFragment) restored;
            if (restored instanceof ClassifySexFragment) classifyFragment = (ClassifySexFragment) restored;
            if (restored instanceof ChoiceFragment) choiceFragment = (ChoiceFragment) restored;
            if (restored instanceof MyInfoFragment) myInfoFragment = (MyInfoFragment) restored;
        }
        transaction = fragmentManager.beginTransaction();
        // On a fresh start the bookcase fragment is added to container_main. With saved state it
        // is already in the container, having been restored and picked up by the loop above, so it
        // is only shown.
        if (savedInstanceState == null) transaction.add(R.id.container_main, bookCaseFragment);
        transaction.show(bookCaseFragment);
        transaction.commitAllowingStateLoss();
        subscribeEvents();
        // Delete mode follows ActiveHolder. Active shows the delete bar in place of the tab bar
        // and turns on the bookcase check boxes; inactive reverses both.
        EventBus.getDefault().toObservable(ActiveHolder.class).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleActive((ActiveHolder) event);
            }

            public void handleActive(ActiveHolder event) {
                if(event.isActive()) {
                    DelLayout.setVisibility(View.VISIBLE);
                    mainviewdown.setVisibility(View.GONE);
                }else {
                    DelLayout.setVisibility(View.GONE);
                    mainviewdown.setVisibility(View.VISIBLE);
                }
                bookCaseFragment.setShowCheckBox(event.isActive());
            }
        });
        // Switches the app language and restarts MainActivity as the only activity in its task.
        // Hidden selects Locale.CHINA, saved as "simple"; otherwise Locale.TAIWAN, saved as
        // "traditional". App.applyLocale reads the same saved value on the next start.
        EventBus.getDefault().toObservable(HiddenHolder.class).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleHidden((HiddenHolder) event);
            }

            public void handleHidden(HiddenHolder event) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and any others in the task, so
                // the new instance is built with the updated resources.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if(event.isHidden()){
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    Configuration configuration = getResources().getConfiguration();
                    configuration.locale = Locale.CHINA;
                    getResources().updateConfiguration(configuration,displayMetrics);
                    ReadPreferences.getInstance().setLanguage("simple");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    Configuration configuration = getResources().getConfiguration();
                    configuration.locale = Locale.TAIWAN;
                    getResources().updateConfiguration(configuration,displayMetrics);
                    ReadPreferences.getInstance().setLanguage("traditional");
                    startActivity(intent);
                }
            }
        });
        AppBootstrap.INSTANCE.initStatistics(this);
        // The two extra tabs become visible only when AppBootstrap runs this block; otherwise they
        // keep the visibility the layout gives them.
        AppBootstrap.INSTANCE.runIfActive(new Function0() {
            @Override
            public Unit invoke() {
                showTabs();
                return null;
            }
            public Unit showTabs(){
                mBtnClassiify.setVisibility(View.VISIBLE);
                mBtnHot.setVisibility(View.VISIBLE);
                return null;
            }
        });
    }

    /**
     * Used by the Del_Fin button. It mirrors the ActiveHolder handler, so both paths leave the
     * bars and check boxes in the same state.
     */
    private void setDeleteMode(boolean b) {
        if (b) {
            DelLayout.setVisibility(View.VISIBLE);
            mainviewdown.setVisibility(View.GONE);
        } else {
            DelLayout.setVisibility(View.GONE);
            mainviewdown.setVisibility(View.VISIBLE);
        }
        bookCaseFragment.setShowCheckBox(b);
    }

    @OnClick({R.id.sel_Btn, R.id.Del_Btn, R.id.Del_Fin})
    public void bottomButton(View view) {
        switch (view.getId()){
            case R.id.sel_Btn:
                // The button's own text holds the toggle state. Select switches to UnSelect and
                // posts FlagEvent(true); UnSelect switches back and posts FlagEvent(false). If the
                // text matches neither string, nothing is posted.
                if (selBtn.getText().equals(getString(R.string.Select))) {
                    selBtn.setText(getString(R.string.UnSelect));
                    EventBus.getDefault().post(new FlagEvent(true));
                    return;
                }
                if (selBtn.getText().equals(getString(R.string.UnSelect))) {
                    selBtn.setText(getString(R.string.Select));
                    EventBus.getDefault().post(new FlagEvent(false));
                    return;
                }
                break;
            case R.id.Del_Btn:
                // Only posts a KeywordEvent; the work is done by whatever subscribes to it.
                EventBus.getDefault().post(new KeywordEvent());
                break;
            case R.id.Del_Fin:
                // Leaving delete mode also resets the select button, so the next selection starts
                // from Select.
                selBtn.setText(getString(R.string.Select));
                setDeleteMode(false);
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onRestoreInstanceState can bring back the same tab. For example, with the
        // choice tab visible, 3 is saved and showFragment(3) runs after recreation.
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        position = savedInstanceState.getInt("position");
        showFragment(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void reloadBooks() {

    }

    //显示Fragment(其实就是调用了一些fragment的显示方法)
    public void showFragment(int index) {
        // Each tab case hides the other three fragments, adds its own on first use, shows it, and
        // records the transaction on the back stack. Index 4 opens SettingActivity and commits an
        // empty transaction. Any other index also commits an empty transaction, yet still changes
        // position.
        position = index;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                // Choosing the bookcase tab also calls AppBootstrap.openFeedback when AppBootstrap
                // reports not active.
                if (!AppBootstrap.INSTANCE.isActive()) {
                    AppBootstrap.INSTANCE.openFeedback(context);
                }
                fragmentTransaction.hide(classifyFragment);
                fragmentTransaction.hide(choiceFragment);
                fragmentTransaction.hide(myInfoFragment);
                if (!bookCaseFragment.isAdded()) {
                    fragmentTransaction.add(R.id.container_main, bookCaseFragment);
                }
                fragmentTransaction.show(bookCaseFragment);
                fragmentTransaction.addToBackStack(null);

                break;
            case 1:
                fragmentTransaction.hide(bookCaseFragment);
                fragmentTransaction.hide(choiceFragment);
                fragmentTransaction.hide(myInfoFragment);
                if (!classifyFragment.isAdded()) {
                    fragmentTransaction.add(R.id.container_main, classifyFragment);
                }
                fragmentTransaction.show(classifyFragment);
                fragmentTransaction.addToBackStack(null);

                break;
            case 2:
                fragmentTransaction.hide(bookCaseFragment);
                fragmentTransaction.hide(classifyFragment);
                fragmentTransaction.hide(choiceFragment);
                if (!myInfoFragment.isAdded()) {
                    fragmentTransaction.add(R.id.container_main, myInfoFragment);
                }
                fragmentTransaction.show(myInfoFragment);
                fragmentTransaction.addToBackStack(null);
                break;
            case 3:
                fragmentTransaction.hide(bookCaseFragment);
                fragmentTransaction.hide(classifyFragment);
                fragmentTransaction.hide(myInfoFragment);
                if (!choiceFragment.isAdded()) {
                    fragmentTransaction.add(R.id.container_main, choiceFragment);
                }
                fragmentTransaction.show(choiceFragment);
                fragmentTransaction.addToBackStack(null);
                break;
            case 4:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
        }
        // commitAllowingStateLoss lets a tab switch go through even after state has been saved.
        // The cost is that the change may be lost if the activity is then recreated from that
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /** The web-source views post through greenrobot's EventBus; this screen takes their messages. */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * 100111 [context, NetNovel]: opens the novel's detail; 1002 NetNovel: adds it to the shelf;
     * 10030 "kind@title@url@site": saves a site or page mark; 10011 Book: keeps its new source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSourceMessage(Message msg) {
        // Runs on the main thread because of ThreadMode.MAIN, so it can start activities directly.
        // Each case casts msg.obj to the type its code expects; an object of another type throws
        // ClassCastException.
        switch (msg.what) {
            case 100111:
                // The detail activity is started from the context carried in the message, not from
                // this activity.
                Context from = (Context) ((List<?>) msg.obj).get(0);
                NetNovel novel = (NetNovel) ((List<?>) msg.obj).get(1);
                from.startActivity(new Intent(from, BookDetailActivity.class)
                        .putExtra("book_id", novel.getResid()).putExtra("uri", novel.getUrl()));
                break;
            case 1002:
                BookRepository.instance.addRemoteBook(((NetNovel) msg.obj).getUrl(), 0);
                break;
            case 10030:
                // The string needs at least four parts and a numeric first part. For example,
                // "2@Title@url@Site" saves a Book with title "Title", url "url" and category
                // "Site" as kind 2. Fewer parts throw ArrayIndexOutOfBoundsException, and a
                // non-numeric first part throws NumberFormatException.
                String[] mark = ((String) msg.obj).split("@");
                Book site = new Book();
                site.setTitle(mark[1]);
                site.setUrl(mark[2]);
                site.setCategory(mark[3]);
                DataKt.saveAsSite(site, Integer.parseInt(mark[0]));
                break;
            case 10011:
                Book book = (Book) msg.obj;
                // The source id is the sid query parameter of the book's URL: "...?sid=7" gives
                // "7", and a URL without sid passes null.
                BookRepository.instance.updateBookSourceId(book.getBookId(), book.getUrl(),
                        Uri.parse(book.getUrl()).getQueryParameter("sid"));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
    /**
     * Both subscriptions are tied to the lifecycle through bindToLifecycle, so events stop
     * reaching this activity once it is gone.
     */
    public void subscribeEvents() {
        EventBus.getDefault().toObservable(PageIndexEvent.class).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handlePageIndex((PageIndexEvent) event);
            }

            public void handlePageIndex(PageIndexEvent ev) {
                // 索引为 1 时隐藏底部栏并显示删除栏
                if (ev.getPageIndex() == 1) {
                    // INVISIBLE rather than GONE keeps the hidden bar's space in the layout.
                    // setDeleteMode and the ActiveHolder handler use GONE instead.
                    mainviewdown.setVisibility(View.INVISIBLE);
                    DelLayout.setVisibility(View.VISIBLE);
                } else {
                    mainviewdown.setVisibility(View.VISIBLE);
                    DelLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        EventBus.getDefault().toObservable(NightModeEvent.class).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleNightMode((NightModeEvent) event);
            }

            public void handleNightMode(NightModeEvent ev) {
                // The event's contents are not read; each event simply flips the current mode.
                refreshNightMode();
            }
        });
    }
    @OnClick({R.id.rb_bookcase, R.id.tv_middle, R.id.tv_search, R.id.rb_calssify, R.id.settingbtn})
    public void onClick(View view) {
        // The tab buttons map to showFragment indices: rb_bookcase 0, tv_search 1 (classify),
        // tv_middle 2 (my info), rb_calssify 3 (choice). The settings button opens SettingActivity
        // without changing position. Each tab click unchecks the settings radio button so it does
        // not stay selected.
        switch (view.getId()) {
            case R.id.rb_bookcase:
                position = 0;
                showFragment(position);
                mRadioButton.setChecked(false);
                break;
            case R.id.tv_search:
                position = 1;
                showFragment(position);
                mRadioButton.setChecked(false);
                break;
            case R.id.tv_middle:
                position = 2;
                showFragment(position);
                mRadioButton.setChecked(false);
                break;
            case R.id.rb_calssify:
                position = 3;
                showFragment(position);
                mRadioButton.setChecked(false);
                break;
            case R.id.settingbtn:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
        }
    }

    //点击两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only shows a toast and sets backPressed, which a Timer thread
        // clears after 2000 ms. The second press within that window calls finish. Both presses
        // return true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                backPressed = true;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            } else {
                finish();
            }
        }
        // For other keys the result is whatever backPressed holds at that moment.
        return backPressed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 10086 triggers reloadBooks; other results fall
        // through.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10086:
                    reloadBooks();
                    break;
            }
        }
    }
    public void refreshNightMode() {
        // uiMode masked with UI_MODE_NIGHT_MASK gives the current night bits. NO switches to
        // night, while YES or UNDEFINED switch to day. The choice is stored under "isNight" so
        // App.applyNightMode picks it up on the next start, and recreate reloads this screen with
        // the new theme.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // 当前为日间模式时切换到夜间模式，否则切换到日间模式
        boolean isNight = (nightMode == Configuration.UI_MODE_NIGHT_NO);
        // 存储夜间模式状态
        SharedPrefsHelper.getInstance().putBoolean("isNight",isNight);
        // 应用夜间模式
        AppCompatDelegate.setDefaultNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
        recreate();
    }
    @Override
    protected void onDestroy() {
        // Clears the static handle so it no longer refers to a destroyed activity.
        instance =null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBootstrap.INSTANCE.onResume(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        AppBootstrap.INSTANCE.onStop(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Brightness is read again on every pause, so screenWidth reflects any change made while
        // this screen was visible.
        screenWidth = ScreenUtils.getScreenBrightness(this);
        AppBootstrap.INSTANCE.onPause(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed to StringPartitioner with this activity as its
        // PartitionCallback.
        StringPartitioner.partitionByFlag(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onGroupZero(int requestCode, List<String> perList, boolean isAllGranted) {

    }

    @Override
    public void onGroupOne(int requestCode, List<String> perList, boolean isAllGranted) {

    }
}
