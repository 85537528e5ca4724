/*
 * Runs the reading screen for one book passed in the intent as "recommendBooks". initData copies
 * that book into a CollBookBean and gets a page loader for it from the PageView. It then loads the
 * chapter list in a way chosen by the "from" extra, and wires the loader's callbacks, the bottom
 * menu, the drawer and the event-bus listeners. Most methods share mPageLoader, SourceId, the
 * static bookToc and isFromShelf. The presenter answers through the public callbacks
 * onChapterInfoReceived, onChapterListReceived, loadChapterContent,
 * onChapterLoaded/onChapterLoadFailed and downloadChapters. onDestroy releases the loader and sets
 * it to null, so later callbacks test it for null.
 */
package com.fenbetec.reader.activity;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import unnamed.ToastUtil;
import unnamed.AppLogger;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.flyco.tablayout.SegmentTabLayout;
import com.google.gson.FieldNamingPolicy;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.bean.bookinfo.BookShelfBean;
import com.fenbetec.reader.bean.change.BookChapterBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.change.CollBookBean;
import com.fenbetec.reader.bean.read.BookMixAToc;
import com.fenbetec.reader.bean.read.ChapterRead;
import com.fenbetec.reader.bean.read.ReadChapterBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.bean.support.BookMark;
import com.fenbetec.reader.bean.support.DownloadProgress;
import com.fenbetec.reader.service.Chpterbean;
import com.fenbetec.reader.service.DownloadData;
import com.fenbetec.reader.service.GetUsrlsBean;
import com.fenbetec.reader.utils.ScreenUtils;
import com.fenbetec.reader.widget.dialog.ReadSettingDialog;
import com.fenbetec.reader.widget.page.PageView;
import com.v3reader.book.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import unnamed.StoragePaths;
import unnamed.BookMarkAdapter;
import unnamed.ChapterAdapter;
import unnamed.RefreshEvent;
import unnamed.ClearCacheEvent;
import unnamed.BooleanFlagEvent;
import unnamed.BooleanHolder;
import unnamed.VisibilityHolder;
import unnamed.NightModeEvent;
import unnamed.NextPageEvent;
import unnamed.ReadExitEvent;
import unnamed.CountHolder;
import unnamed.LabelHolder;
import unnamed.BookCacheManager;
import unnamed.BookshelfManager;
import com.fenbetec.reader.bean.change.Bookshelf;
import unnamed.ReadPreferences;
import unnamed.ReadPresenter;
import unnamed.DownloadDao;
import unnamed.ChapterParser;
import unnamed.ThrottledClickListener;
import unnamed.CountDownTimer;
import unnamed.DateUtils;
import unnamed.BookRepository;
import unnamed.WifiUtil;
import unnamed.AbstractTimerTask;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtil;
import unnamed.UiUtils;
import unnamed.TimeUtils;
import unnamed.LoadingDialog;
import unnamed.BaseChapterLoader;
import unnamed.TxtChapter;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import unnamed.HttpCall;
import okhttp3.Response;
import unnamed.AppDialogs;
import unnamed.ProgressDialogHelper;
import unnamed.FlipAdView;
import rx.functions.Action1;
import unnamed.EventBus;
import unnamed.BaseActivity;
import com.flyco.tablayout.listener.OnTabSelectListener;


public class ReadActivity extends BaseActivity {
    private static final String TAG = "ReadActivity";
    /**
     * The three settings URIs that mBrightObserver is registered for. Its onChange compares the
     * changed URI against them to tell a mode switch from a manual value change or an auto-adjust
     * change.
     */
    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    /**
     * The auto-brightness adjustment setting is looked up by its raw key because it is passed as a
     * plain string here; if the lookup or registration throws, registerBrightnessObserver catches
     * it and only logs.
     */
    private final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * True while mBrightObserver is registered. It stops onStart from registering the observer
     * twice and stops onStop from unregistering an observer that was never registered.
     */
    private boolean mIsRegBrightnessObserver = false;
   /**
    * Static pointer to the most recently created reading screen, set at the top of initData.
    */
   public static ReadActivity instance;
    /**
     * Static table of contents shared between instances. Its chapter list gives the counts used
     * for download progress, the new-chapter label and download queue entries, so those paths need
     * it to be non-null.
     */
    public static BookMixAToc bookToc;
    private CollBookBean mCollBook;
    @BindView(R.id.rgTime)
    RadioGroup rgTime;

    private Recommend.RecommendBooks recommendBook;
    @BindView(R.id.firsRead)
    ImageView firsRead;
    private String defaultValue = "0";
    /**
     * Starts as the shared CountDownTimer instance. startTimedExit pauses whatever timer is held
     * here and then replaces it with a new one, so only one sleep countdown runs at a time.
     */
    private CountDownTimer countDownHelper = CountDownTimer.getInstance();

    @BindView(R.id.readLinear)
    RelativeLayout mRlRead;
    @BindView(R.id.read_tv_read)
    TextView mTvBrief;
    @BindView(R.id.read_tv_category)
    TextView mTvCategory;
    @BindView(R.id.book_name)
    TextView book_name;
    /**
     * Tab titles for the drawer's segment tab layout, read from R.array.read_slide in initData;
     * index 0 is the chapter list and index 1 the bookmarks.
     */
    private String[] slideNames;
    /**
     * Menu slide animations. They are null until loadMenuAnimations runs, which toggleMenu calls
     * first; message 3 and the exit button call toggleMenu before they use slideBottomOutAnim
     * directly.
     */
    private Animation slideTopInAnim;
    private Animation slideTopOutAnim;
    private Animation slideBottomInAnim;
    private Animation slideBottomOutAnim;

    private ChapterAdapter mChapterAdapter;
    private BookMarkAdapter mBookMarkAdapter;
    private ReadPreferences mSettingManager;
    /**
     * Page loader that owns pagination, chapter state and reading. It is created in initData from
     * mPvPage and set to null in onDestroy, which is why the timer task, the broadcast handlers
     * and the handler messages test it for null.
     */
    private BaseChapterLoader mPageLoader;
    @BindView(R.id.ll_original_web_site)
    LinearLayout mLlWeb;
    @BindView(R.id.tv_original_web_site)
    TextView mTvOriginalWebSite;
    @BindView(R.id.read_tv_setting)
    TextView mTvSetting;
    @BindView(R.id.read_tv_night_mode)
    TextView mTvNight;
    @BindView(R.id.read_tv_pre_chapter)
    TextView mTvPreChapter;
    @BindView(R.id.read_sb_chapter_progress)
    SeekBar mSbChapterProgress;
    @BindView(R.id.read_tv_next_chapter)
    TextView mTvNextChapter;

    @BindView(R.id.read_dl_slide)
    DrawerLayout mDlSlide;
    @BindView(R.id.read_iv_category)
    ListView mLvCategory;
    @BindView(R.id.read_iv_bookmark)
    ListView mLvBookMark;

    @BindView(R.id.read_ll_bottom_menu)
    LinearLayout mLlBottomMenu;
    @BindView(R.id.read_abl_top_menu)
    AppBarLayout mAblTopMenu;
    @BindView(R.id.read_pv_page)
    PageView mPvPage;
    @BindView(R.id.read_tv_page_tip)
    TextView mTvPageTip;
    @BindView(R.id.read_LL_category)
    LinearLayout mLLCategory;
    @BindView(R.id.read_LL_bookmark)
    LinearLayout mLLBookmark;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.read_voice_type)
    RadioGroup mRgReadVoiceType;
    @BindView(R.id.read_male)
    RadioButton mRbReadMale;
    @BindView(R.id.read_female)
    RadioButton mRbReadFemale;
    @BindView(R.id.read_male_xiaoyao)
    RadioButton mRbReadMaleXiaoyao;
    @BindView(R.id.read_female_yaya)
    RadioButton mRbReadFemaleYaYa;
    @BindView(R.id.llClearMarks)
    LinearLayout llClearMarks;
    @BindView(R.id.rlDownloadProgress)
    RelativeLayout mRlDownloadProgress;
    @BindView(R.id.tvDownloadProgress)
    TextView mTvDownloadProgress;

    @BindView(R.id.tl_1)
    SegmentTabLayout tabLayout_1;

    @BindView(R.id.esc_read)
    TextView mTvExitRead;

    @BindView(R.id.tv_pause)
    CheckBox mTvReadPause;

    @BindView(R.id.tv_speed_fast)
    TextView mTvReadSpeedFast;
    @BindView(R.id.tv_speed_low)
    TextView mTvReadSpeedLow;
    @BindView(R.id.pbDownloadProgress)
    ProgressBar mProgressBar;
    @BindView(R.id.skbReadSpeed)
    SeekBar mSkReadSpeed;

    @BindView(R.id.tv_down)
    TextView mTvReadNext;

    @BindView(R.id.tv_up)
    TextView mTvReadLast;

    @BindView(R.id.AutoReadLinear2)
    LinearLayout mRlAutoReadLinear2;

    @BindView(R.id.auto_esc_read)
    TextView mTvAutoEscRead;

    @BindView(R.id.auto_speed_minus)
    TextView mTvAutoSpeedMinus;

    @BindView(R.id.auto_speed)
    TextView mAutoSpeedValue;

    @BindView(R.id.auto_speed_plus)
    TextView mTvAutoSpeedPlus;
    @BindView(R.id.rbTime1)
    RadioButton mRadioButton1;
    @BindView(R.id.rbTime2)
    RadioButton mRadioButton2;
    @BindView(R.id.rbTime3)
    RadioButton mRadioButton3;
    @BindView(R.id.rbTime4)
    RadioButton mRadioButton4;

    @BindView(R.id.tv_download_all)
    TextView tvdown;
    @BindView(R.id.tv_download_leave)
    TextView tvDownLeave;
    /**
     * Screen-dim wake lock created in initData. It stays null if the power service is missing. It
     * is acquired with a timeout on resume, when a timeout event arrives and when the screen turns
     * on, and it is released when the screen turns off.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Timer that drives automatic page flips. startAutoRead always creates a new Timer, so every
     * caller cancels the old one first; otherwise two timers would flip pages together.
     */
    private Timer autoReadTimer;

    /**
     * "讀入中..." progress dialog. The loader's state listener shows it while a chapter loads or
     * parses and dismisses it on any other state.
     */
    private ProgressDialogHelper loadingDialog;

    private ReadSettingDialog settingDialog;
    /**
     * Bookmark whose jump has not fully taken effect yet. Message 110 applies its page position
     * once the chapter list is ready and then clears it.
     */
    private BookMark selectedBookMark;
    private LoadingDialog tempDialog;

    private String user_id;
    private String token;
    private String fromSource;
    private String chapterTitle;
    /**
     * Chapters of the current source, built by onChapterListReceived or by the "chapter" branch of
     * loadChapters. changeSource treats a null or empty list as having no source to switch from.
     */
    private List<BookChapterBean> chapterList;
    private BookRecordBean bookRecord;
    /**
     * Id of the chapter source in use. An empty string means no source is known yet, and
     * checkBookSource then asks the presenter to load one. It is also part of the key for
     * bookmarks and cached chapter files.
     */
    private String SourceId = "";
    private String sourceTag;

    /**
     * Sleep-timer lengths in minutes for the four radio buttons. startTimedExit turns them into
     * milliseconds, and the labels are built as value plus "分鐘".
     */
    private long timeOption1 = 10;
    private long timeOption2 = 30;
    private long timeOption3 = 60;
    private long timeOption4 = 120;
    /**
     * Server chapter id to resume at. It comes from the "chapter_id" extra when opened from
     * "change", or from the first entry given to onChapterInfoReceived. onChapterListReceived
     * looks up its index.
     */
    private String chapterId = "";

    /**
     * Whether reading progress is tracked on the shelf. When true, onChapterChange reports the
     * chapter and merges the shelf row, and onChapterListReceived caches the chapter list. Some
     * launch paths, the add-to-shelf dialog and the download actions set it to true.
     */
    private boolean isFromShelf = false;
    /**
     * Turns on timer-driven page flipping. It is set by ClearCacheEvent and cleared by the
     * auto-read exit button. While it is true, center taps toggle the auto-read panel and onTouch
     * skips dismissing overlays.
     */
    private boolean autoReadEnabled = false;
    /**
     * Separate from autoReadEnabled. It guards pauseReading/resumeReading for calls and
     * audio-noisy broadcasts, and it selects the auto-read branch of onBackPressed and onDestroy.
     */
    private boolean isAutoReading = false;
    /**
     * Auto-flip speed from 1 to 10. The timer period is its square in milliseconds, and the label
     * shows 11 minus it, so a larger value is slower and shows a smaller number. Example: 4 gives
     * a 16 ms period and the label 7.
     */
    private int autoSpeed = 4;
    private boolean nightMode = false;
    /**
     * Whether mLlRead is showing; flipped by taps on mRlRead.
     */
    private boolean readLayoutVisible = true;
    private int currentChapterIndex;
    /**
     * Counts center taps while the current chapter failed to load. Message 120 resets it when a
     * chapter opens.
     */
    private int tapCount;
    /**
     * Link of the current chapter, updated in onChapterChange. It is shown in mTvOriginalWebSite
     * and offered by the source-site dialog.
     */
    private String originalUrl = "";
    /**
     * When true, the next center tap during auto-read shows the control panel and stops the timer.
     * When false, the next tap hides the panel and restarts the timer.
     */
    boolean autoReadPanelShown = true;
    /**
     * Wake-lock timeout in milliseconds, chosen from the screen-closing option: 0 is 120000, 1 is
     * 300000 and 2 is 600000. Option 3 sets keep-screen-on instead and leaves this value
     * unchanged.
     */
    private int screenTimeoutMillis;
    private boolean isLoading = false;
    /**
     * Unregisters and then registers the observer on all three brightness URIs, so a leftover
     * registration is not doubled. The flag is set only after all three registrations succeed.
     */
    private void registerBrightnessObserver() {
        try {
            if (mBrightObserver != null && !mIsRegBrightnessObserver) {
                ContentResolver resolver = getContentResolver();
                resolver.unregisterContentObserver(mBrightObserver);
                resolver.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightObserver);
                resolver.registerContentObserver(BRIGHTNESS_URI, false, mBrightObserver);
                resolver.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightObserver);
                mIsRegBrightnessObserver = true;
            }
        } catch (Throwable t) {
            Log.e(TAG, "[lisi] register mBrightObserver error! " + t);
        }
    }

    /**
     * Undoes registerBrightnessObserver only when the flag shows a registration, then clears the
     * flag so onStart can register again.
     */
    private void unregisterBrightnessObserver() {
        try {
            if (mBrightObserver != null && mIsRegBrightnessObserver) {
                getContentResolver().unregisterContentObserver(mBrightObserver);
                mIsRegBrightnessObserver = false;
            }
        } catch (Throwable t) {
            Log.e(TAG, "unregister BrightnessObserver error! " + t);
        }
    }

    /**
     * Routes system broadcasts to the loader: battery level and clock ticks go to the page header.
     * An audio-becoming-noisy broadcast pauses reading only during auto-read. Screen on reacquires
     * the wake lock for the chosen timeout, and screen off releases it if held.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), Intent.ACTION_BATTERY_CHANGED)) {
                // A battery intent without a "level" extra reports 0.
                int level = intent.getIntExtra("level", 0);
                mPageLoader.updateBattery(level);
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
                mPageLoader.updateTime();
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isAutoReading && mPageLoader != null) {
                    mPageLoader.pauseReading();
                }
            } else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
                wakeLock.acquire(screenTimeoutMillis);
                Log.d(TAG, "screen ontimeout"+screenTimeoutMillis);
            } else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
                if(wakeLock.isHeld()){
                    wakeLock.release();
                }
                Log.d(TAG, "screen off");
            } else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Log.d(TAG, "screen unlock");
            }
        }
    };
    /**
     * Pauses reading while a call rings or is active and resumes it when the line goes idle. Both
     * only happen while isAutoReading is set and the loader still exists.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isAutoReading && mPageLoader != null) {
                        mPageLoader.resumeReading();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (isAutoReading && mPageLoader != null) {
                        mPageLoader.pauseReading();
                    }
                    break;
            }
        }
    };

    /**
     * The Handler is created while the activity is constructed, so onChange runs on that thread's
     * looper.
     */
    private ContentObserver mBrightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Older callback without a URI. It forwards null, which matches none of the three URIs
            // and so only reaches the final logging branch.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Ignores changes the observer caused itself and changes made while brightness syncing
            // is off in the setting dialog. Only a manual-mode value change does real work: it
            // copies the system brightness onto this window.
            if (!selfChange && settingDialog.isBrightnessSyncEnabled()) {
                if (BRIGHTNESS_MODE_URI.equals(uri)) {
                    Log.d(TAG, "亮度模式改變");
                } else if (BRIGHTNESS_URI.equals(uri) && !ScreenUtils.isAutoBrightness(ReadActivity.this)) {
                    Log.d(TAG, "亮度模式為手動模式 值改變");
                    ScreenUtils.setScreenBrightness(ScreenUtils.getScreenBrightness(ReadActivity.this), ReadActivity.this);
                } else if (BRIGHTNESS_ADJ_URI.equals(uri) && ScreenUtils.isAutoBrightness(ReadActivity.this)) {
                    Log.d(TAG, "亮度模式為自動模式 值改變");
                } else {
                    Log.d(TAG, "亮度調整 其他");
                }
            }
        }
    };


    // 1: next page, 3: init failed, 110: chapter list ready, 120: chapter content loaded
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 comes from a NextPageEvent. Its flip runs on uiHandler's thread,
                    // whatever thread posted the event.
                    if (mPageLoader != null) {
                        mPageLoader.skipToNextPage();
                    } else{
                        AppLogger.logError(TAG,"mPageLoader為空", null);
                    }
                    break;
                case 3:
                    // Message 3 clears the loading flag and closes the menu with the status bar
                    // hidden. The toggleMenu call comes before the animation so that
                    // slideBottomOutAnim is loaded, then the read panel slides out and is hidden.
                    isLoading = false;
                    ToastUtil.showShortText("初始化失敗,再試一次吧");
                    toggleMenu(true);
                    mRlRead.startAnimation(slideBottomOutAnim);
                    mRlRead.setVisibility(View.GONE);
                    break;
                case 110:
                    if (mPageLoader != null) {
                        // Message 110 follows requestChapters. It scrolls the chapter list to the
                        // current chapter and, if a bookmark jump is pending, moves to that
                        // bookmark's end position and forgets the bookmark.
                        mLvCategory.setSelection(mPageLoader.getChapterPos());
                    }
                    if (selectedBookMark != null) {
                        mPageLoader.skipToPage(selectedBookMark.endPos);
                        selectedBookMark = null;
                    }
                    break;
                case 120:
                    // Message 120 comes from onChapterLoaded. Resetting tapCount lets the
                    // load-error retry count start again at zero, and openChapter then shows the
                    // downloaded text.
                    tapCount=0;
                    mPageLoader.openChapter();
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    @BindView(R.id.readLinear2)
    LinearLayout mLlRead;
    private int index = 0;
    /**
     * Scratch index used by onChapterListReceived to store where chapterId was found. It keeps its
     * previous value when the id is not in the list.
     */
    private int currentChapterIndexUnused = 0;

    /**
     * Starts the reader only from inside the Runnable given to AppDialogs.instance.checkUpdate, so
     * the launch happens whenever that check runs the callback.
     */
    public static void startReadActivity(final Context context, final Intent intent) {
        AppDialogs.instance.checkUpdate(context, new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /**
     * Delegates to newReadPresenter, which holds the presenter's construction in one place.
     */
    @Override
    public Object createPresenter() {
        return newReadPresenter();
    }
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Subscribes to eight event types. Each subscription goes through bindToLifecycle and forwards
     * to a local onEvent. initData calls this once, after the loader and chapter loading are set
     * up, because several handlers use mPageLoader, mChapterAdapter and wakeLock.
     */
    public void registerEventListeners() {
        EventBus.getDefault().toObservable(NextPageEvent.class).compose(bindToLifecycle()).subscribe(new Action1<NextPageEvent>() {
            @Override
            public void call(NextPageEvent event) {
                onEvent(event);
            }

            public void onEvent(NextPageEvent event) {
                uiHandler.sendEmptyMessage(1);
            }
        });
        EventBus.getDefault().toObservable(LabelHolder.class).compose(bindToLifecycle()).subscribe(new Action1<LabelHolder>() {
            @Override
            public void call(LabelHolder event) {
                onEvent(event);
            }

            public void onEvent(LabelHolder event) {
                // The font label is saved before the loader check, so it is kept even if the
                // loader is gone. "系統字型" selects the default typeface; any other label is loaded
                // from a .ttf file of that name in StoragePaths.fontDir, for example label X reads
                // fontDir + "X.ttf".
                SharedPrefsHelper.getInstance().putString("typeface", event.label);
                if (mPageLoader != null) {
                    Typeface font;
                    if(event.label.equals("系統字型")) {
                        font = Typeface.DEFAULT;
                        mPageLoader.setTypeface(font);
                    } else {
                            font = Typeface.createFromFile(StoragePaths.fontDir+ event.label + ".ttf");
                             mPageLoader.setTypeface(font);

                    }
                }
            }
        });
        EventBus.getDefault().toObservable(BooleanFlagEvent.class).compose(bindToLifecycle()).subscribe(new Action1<BooleanFlagEvent>() {
            @Override
            public void call(BooleanFlagEvent event) {
                onEvent(event);
            }

            public void onEvent(BooleanFlagEvent event) {
                if (mPageLoader != null) {
                    mPageLoader.setFullScreen(event.isChecked());
                }
            }
        });
        EventBus.getDefault().toObservable(CountHolder.class).compose(bindToLifecycle()).subscribe(new Action1<CountHolder>() {
            @Override
            public void call(CountHolder event) {
                onEvent(event);
            }

            public void onEvent(CountHolder event) {
                // Any held wake lock is released first so it can be taken again with the new
                // timeout. Counts 0 to 2 use the same millisecond values as initData. Count 3 sets
                // keep-screen-on and leaves the lock released, and any other count also leaves it
                // released.
                if(wakeLock!=null&&wakeLock.isHeld()){
                    wakeLock.release();
                }
                switch (event.getCount()){
                    case 0:
                        screenTimeoutMillis=120000;
                        wakeLock.acquire(screenTimeoutMillis);
                        break;
                    case 1:
                        screenTimeoutMillis=300000;
                        wakeLock.acquire(screenTimeoutMillis);
                        break;
                    case 2:
                        screenTimeoutMillis=600000;
                        wakeLock.acquire(screenTimeoutMillis);
                        break;
                    case 3:
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        break;
                }
                Log.d(TAG, "screen timeout"+screenTimeoutMillis);
            }
        });
        EventBus.getDefault().toObservable(BooleanHolder.class).compose(bindToLifecycle()).subscribe(new Action1<BooleanHolder>() {
            @Override
            public void call(BooleanHolder event) {
                onEvent(event);
            }

            public void onEvent(BooleanHolder event) {
                // True selects landscape and false portrait, the same mapping initData applies
                // from isScreenType.
                if(event.isEnabled())
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        EventBus.getDefault().toObservable(VisibilityHolder.class).compose(bindToLifecycle()).subscribe(new Action1<VisibilityHolder>() {
            @Override
            public void call(VisibilityHolder event) {
                onEvent(event);
            }

            public void onEvent(VisibilityHolder event) {
                if (mPageLoader != null) {
                    mPageLoader.setIndicatorVisible(event.isVisible());
                }
            }
        });
        EventBus.getDefault().toObservable(ClearCacheEvent.class).compose(bindToLifecycle()).subscribe(new Action1<ClearCacheEvent>() {
            @Override
            public void call(ClearCacheEvent event) {
                onEvent(event);
            }

            public void onEvent(ClearCacheEvent event) {
                // Turns on timer-driven auto-read. The old timer is cancelled before a new one
                // starts, so repeated events do not stack timers.
                autoReadEnabled = true;
                if(autoReadTimer!=null)
                autoReadTimer.cancel();
                startAutoRead(autoSpeed);
            }
        });
        EventBus.getDefault().toObservable(DownloadProgress.class).compose(bindToLifecycle()).subscribe(new Action1<DownloadProgress>() {
            @Override
            public void call(DownloadProgress event) {
                onEvent(event);
            }

            public void onEvent(final DownloadProgress progressEvent) {
                // Progress is shown only for events about this book and only while the bottom menu
                // is open; otherwise the progress row is hidden.
                if (recommendBook._id.equals(progressEvent.bookId)) {
                    if (isVisible(mLlBottomMenu)) {
                        visible(mRlDownloadProgress);
                        mTvDownloadProgress.post(new Runnable() {

                            @Override
                            public void run() {
                                // The percent formatter turns the chapter ratio into text.
                                // Example: chapter 25 of 100 gives "25%", followed by the event's
                                // progressstate text. The bar's maximum is the chapter count and
                                // its progress is curchapter. The isFinishing check covers an
                                // activity that finished before the posted Runnable ran.
                                NumberFormat numberFormat = NumberFormat.getPercentInstance();
                                numberFormat.setMinimumFractionDigits(0);
                                if (!isFinishing()) {
                                     mTvDownloadProgress.setText(numberFormat.format((float) progressEvent.curchapter / (float) bookToc.getChapters().size()) + progressEvent.progressstate);
                                    mProgressBar.setMax(bookToc.getChapters().size());
                                    mChapterAdapter.notifyDataSetChanged();
                                    mProgressBar.setProgress(progressEvent.curchapter);
                                }
                            }
                        });
                    } else {
                        gone(mRlDownloadProgress);
                    }
                }
            }
        });
    }
    /**
     * Each tick calls autoFlip(-1) on the Timer's background thread, with no initial delay, every
     * autoSpeed squared milliseconds. Example: speed 4 flips every 16 ms and speed 10 every 100
     * ms. The parameter hides the field with the same name.
     */
    private void startAutoRead(int autoSpeed){
        autoReadTimer = new Timer();
        AbstractTimerTask autoReadTask = new AbstractTimerTask() {
            @Override
            public void run() {
                if (mPageLoader != null) {
                    mPageLoader.autoFlip(-1);
                }
            }
        };
        autoReadTimer.schedule(autoReadTask, 0, autoSpeed * autoSpeed);
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // Setup order matters: preferences and intent extras first, then the CollBookBean, then
        // the page loader and the setting dialog that wraps it, then the listeners, and only then
        // chapter loading and the event subscriptions that use them.
        instance = this;
        slideNames = getResources().getStringArray(R.array.read_slide);
        mSettingManager = ReadPreferences.getInstance();
        nightMode = mSettingManager.isNightMode();
        // Maps the saved screen-closing option to a wake-lock timeout: 0 is 2 minutes, 1 is 5 and
        // 2 is 10. Option 3 keeps the screen on through the window flag and leaves
        // screenTimeoutMillis at 0.
        switch (mSettingManager.getScreenClosingTime()){
            case 0:
                screenTimeoutMillis=120000;
                break;
            case 1:
                screenTimeoutMillis=300000;
                break;
            case 2:
                screenTimeoutMillis=600000;
                break;
            case 3:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
        if(mSettingManager.isScreenType()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Sets the day/night button from the "isNight" flag. applyNightMode later sets it again
        // from ReadPreferences.isNightMode, so that later value decides what is shown.
        if (SharedPrefsHelper.getInstance().getBoolean("isNight")) {
            mTvNight.setText(R.string.book_read_mode_night);
            Drawable up = getResources().getDrawable(R.drawable.ri_45);
            mTvNight.setCompoundDrawablesWithIntrinsicBounds(null, up, null, null);
        } else {
            mTvNight.setText(R.string.book_read_mode_day);
            Drawable up = getResources().getDrawable(R.drawable.yejianmoshi_yuedu);
            mTvNight.setCompoundDrawablesWithIntrinsicBounds(null, up, null, null);
        }
        autoSpeed = mSettingManager.getAutoReadSpeed();
        SharedPreferences mSharedPreference = getSharedPreferences("user", Context.MODE_PRIVATE);

        recommendBook = (Recommend.RecommendBooks) getIntent().getSerializableExtra("recommendBooks");
        isFromShelf = getIntent().getBooleanExtra("isBookShelf", false);
        fromSource = getIntent().getStringExtra("from");
        // The speed label shows 11 minus the stored speed, so the stored range 1 to 10 appears as
        // 10 down to 1.
        mAutoSpeedValue.setText("" + (11 - autoSpeed));
        // Without the book extra nothing else can be set up. The early return skips every
        // registration, which is why onDestroy checks the same field before unregistering.
        if (recommendBook == null) {
            ToastUtil.showShortText("嘗試重新閱讀");
            finish();
            return;
        }
        if (!isFromShelf) {
            ((ReadPresenter) getPresenter()).markNotInShelf(user_id, token, recommendBook._id);
        }
        // Call-state updates reach phoneStateListener, which pauses auto-read during calls.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyManager.getCallState();
        }
        // The loader works on a CollBookBean, so the matching fields of the intent's book are
        // copied into one. It starts marked as not updated.
        mCollBook = new CollBookBean();
        mCollBook.set_id(recommendBook._id);
        mCollBook.setTitle(recommendBook.title);
        mCollBook.setLatelyFollower(recommendBook.latelyFollower);
        mCollBook.setRetentionRatio(recommendBook.retentionRatio);
        mCollBook.setChaptersCount(recommendBook.chaptersCount);
        mCollBook.setLastChapter(recommendBook.lastChapter);
        mCollBook.setIsLocal(recommendBook.isFromSD);
        mCollBook.setIsUpdate(false);
        mCollBook.setCover(recommendBook.cover);
        mCollBook.setShortIntro(recommendBook.shortIntro);
        setSupportActionBar(mToolbar);
        UiUtils.initWindow(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs before the loader is created because it may set SourceId and bookRecord from the
        // cached reading record.
        checkBookSource();
        mPageLoader = mPvPage.getPageLoader(mCollBook, this);
        // The setting dialog is given the loader, so it must be built after getPageLoader.
        settingDialog = new ReadSettingDialog(this, mPageLoader);
        // Locking the drawer closed stops swipes from opening it; only the category button opens
        // it, through openDrawer.
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        initTabLayout();
        initCategoryList();
        applyNightMode();
        // The receiver is unregistered in onDestroy. Only battery and time-tick actions are in
        // this filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(batteryReceiver, intentFilter);
        // When automatic brightness is off in the reader settings, the saved lightness is applied
        // to this window.
        if (!ReadPreferences.getInstance().isAutoBrightness()) {
            ScreenUtils.setScreenBrightness(ReadPreferences.getInstance().getLightness(), this);
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager!=null) {
            wakeLock  = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "keep bright");
        }
        hideStatusBar();
        book_name.setText(recommendBook.title);
        // Chapter navigation stays disabled until onCategoryFinish reports a chapter list, so the
        // seek bar never points into an empty category.
        mSbChapterProgress.setEnabled(false);
        mTvPreChapter.setEnabled(false);
        mTvNextChapter.setEnabled(false);
        tvDownLeave.setEnabled(true);
        // Listeners are set before loadChapters so the loader's first callbacks are not missed.
        initPageLoaderListener();

        loadChapters();
        registerEventListeners();
        // The first-read hint shows until it is tapped, and that tap stores "isFirstRead" as false
        // in the "user" preferences.
        if (mSharedPreference.getBoolean("isFirstRead", true)) {
            firsRead.setVisibility(View.VISIBLE);
        }
        loadingDialog = new ProgressDialogHelper(this, "讀入中...");
        loadingDialog.setCancelable(false);
        // Ties the loading dialog to loader states: loading and parsing show it, finish dismisses
        // it, and any error or empty state dismisses it and shows the load-failed dialog. Nothing
        // happens once the activity is finishing.
        mPageLoader.setOnStateChangeListener(new BaseChapterLoader.OnStateChangeListener() {

            @Override
            public void onStateChanged(int chapterIndex, int state) {
                if (!isFinishing()) {
                    switch (state) {
                        case BaseChapterLoader.STATUS_LOADING:
                        case BaseChapterLoader.STATUS_PARSING:
                            loadingDialog.show();
                            break;
                        case BaseChapterLoader.STATUS_FINISH:
                            loadingDialog.dismiss();
                            break;
                        case BaseChapterLoader.STATUS_ERROR:
                        case BaseChapterLoader.STATUS_EMPTY:
                        case BaseChapterLoader.STATUS_PARSE_ERROR:
                        case BaseChapterLoader.STATUS_CATEGORY_EMPTY:
                            loadingDialog.dismiss();
                            BookRepository.instance.showLoadFailedDialog(ReadActivity.this);
                            break;
                        default:
                            loadingDialog.dismiss();
                            break;
                    }
                }
            }
        });
        // The Function1 bridge hands the underlying ProgressDialog to setupDialog. That method
        // attaches a cancel listener which asks for another back press while a chapter is still
        // loading.
        loadingDialog.withDialog(new Function1() {

            public Unit setupDialog(ProgressDialog dialog) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mPageLoader.getPageStatus() == BaseChapterLoader.STATUS_LOADING) {
                            ToastUtil.showShortText("再按一次後退停止讀入");
                        }
                    }
                });
                return null;
            }

            @Override
            public Object invoke(Object arg) {
                return setupDialog((ProgressDialog) arg);
            }
        });
    }

    /**
     * With no cached reading record for the book, the presenter is asked to load one with the
     * current SourceId, which is still empty. With a record, its source is adopted and only an
     * empty source triggers the same load. fromSource must be non-null here because equals is
     * called on it.
     */
    private void checkBookSource(){
        if (BookCacheManager.getInstance().findRecord(recommendBook._id) == null) {
            ((ReadPresenter) getPresenter()).loadEmptyChapters(user_id, token, recommendBook._id, SourceId);
        } else {

            if(fromSource.equals("change")){
                chapterId = getIntent().getStringExtra("chapter_id");
            }
            bookRecord = BookCacheManager.getInstance().findRecord(recommendBook._id);
            SourceId = bookRecord.getSourceId();
            if(SourceId.equals("")){
                ((ReadPresenter) getPresenter()).loadEmptyChapters(user_id, token, recommendBook._id, SourceId);
            }
        }
    }


    private void initTabLayout() {

        // Tab 0 shows the chapter list and tab 1 the bookmarks, refreshing them each time.
        // INVISIBLE keeps the hidden list's space in the layout.
        tabLayout_1.setTabData(slideNames);
        tabLayout_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        mLLCategory.setVisibility(View.VISIBLE);
                        mLLBookmark.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        mLLCategory.setVisibility(View.INVISIBLE);
                        mLLBookmark.setVisibility(View.VISIBLE);
                        refreshBookMarks();
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private void initCategoryList() {
        // Fast scroll helps in long chapter lists; the adapter is filled later by
        // onCategoryFinish.
        mChapterAdapter = new ChapterAdapter();
        mLvCategory.setAdapter(mChapterAdapter);
        mLvCategory.setFastScrollEnabled(true);
    }

    private void initPageLoaderListener() {
        // Connects the loader's chapter and page callbacks, the chapter seek bar, page touches and
        // every button in the menus. Several handlers depend on SourceId, isFromShelf and bookToc
        // having been set by the chapter-loading callbacks.
        mPageLoader.setOnPageChangeListener(new BaseChapterLoader.OnPageChangeListener() {

            @Override
            public void onChapterChange(final int pos) {
                // The progress is set through post so the seek bar changes on its own thread.
                mSbChapterProgress.post(new Runnable() {

                    @Override
                    public void run() {
                        mSbChapterProgress.setProgress(pos);
                    }
                });
                mChapterAdapter.setChapter(pos);
                int index = 0;
                // Clamps the position to the last chapter when the loader reports one past the
                // list. Example: 50 chapters and pos 60 give index 49, so the title and link still
                // come from a real entry.
                if (mPageLoader.getChapterCategory().size() > pos) {
                    index = pos;
                } else {
                    index = mPageLoader.getChapterCategory().size() - 1;
                }
                chapterTitle = mPageLoader.getChapterCategory().get(index).getTitle();
                originalUrl  = mPageLoader.getChapterCategory().get(index).getLink();
                mTvOriginalWebSite.setText(originalUrl);
                currentChapterIndex = pos;
                if (isFromShelf) {
                    // For shelf books not opened from a download, the current chapter id and title
                    // go to the presenter. A position past the table of contents reports the last
                    // chapter instead.
                    if(!fromSource.equals("down")&&bookToc!=null) {
                        if (currentChapterIndex >= bookToc.getChapters().size()) {
                            ((ReadPresenter) getPresenter()).placeholderLoad(user_id, token, recommendBook._id, SourceId, bookToc.getChapters().get(bookToc.getChapters().size() - 1).getChapter_id(), "0", bookToc.getChapters().get(bookToc.getChapters().size() - 1).getTitle());

                        } else {
                            ((ReadPresenter) getPresenter()).placeholderLoad(user_id, token, recommendBook._id, SourceId, bookToc.getChapters().get(currentChapterIndex).getChapter_id(), "0", bookToc.getChapters().get(currentChapterIndex).getTitle());
                        }
                    }
                    // The chapter is marked in the cache by its index in the collected book.
                    BookCacheManager.getInstance().markChapterDownloaded(mCollBook.get_id(), currentChapterIndex);
                    // The shelf row keeps the chapter reached, for its unread count.
                    Bookshelf read = new Bookshelf();
                    read.updated = "";
                    // The shelf stores a 1-based chapter number, so position 0 is saved as
                    // curChapter 1, together with the total category size.
                    read.curChapter = pos + 1;
                    read.chaptersCount = mPageLoader.getChapterCategory().size();
                    BookshelfManager.getInstance().mergeBook(recommendBook._id, read);

                }
            }

            @Override
            public void requestChapters(List<TxtChapter> chapters) {
                ((ReadPresenter) getPresenter()).loadSourceRules(chapters, SourceId, recommendBook._id);
                // The presenter is asked for source rules for the requested chapters, then message
                // 110 resyncs the category selection and any pending bookmark.
                uiHandler.sendEmptyMessage(110);
                mTvPageTip.setVisibility(View.GONE);
            }

            @Override
            public void onCategoryFinish(List<TxtChapter> txtChapters) {
                // Enables navigation and sets the seek bar range to positions 0 to size-1.
                // Example: 120 chapters give a maximum of 119.
                mChapterAdapter.setSourceId(SourceId);
                mChapterAdapter.replaceAll(txtChapters);
                mSbChapterProgress.setEnabled(true);
                mTvPreChapter.setEnabled(true);
                mTvNextChapter.setEnabled(true);
                mSbChapterProgress.setMax(txtChapters.size() - 1);
                mSbChapterProgress.setPadding(0,0,0,0);

            }

            @Override
            public void onPageCountChange(int num) {
            }

            @Override
            public void onPageChange(int brand) {
                // Each page change asks FlipAdView to flip.
                FlipAdView.flipAdSafely();
            }
        });
        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The chapter tip appears only while the bottom menu is open, so programmatic
                // setProgress calls from onChapterChange do not show it when the menu is hidden.
                if (mLlBottomMenu.getVisibility() == View.VISIBLE) {
                    int pos = progress;
                    if (mPageLoader.getChapterCategory().size() < pos) {
                        pos = mPageLoader.getChapterCategory().size() - 1;
                    }
                    // Shows a 1-based position over the total, then the chapter title. Example:
                    // progress 9 with maximum 99 shows "10/100".
                    mTvPageTip.setText((pos + 1) + "/" + (mSbChapterProgress.getMax() + 1) + "\n" +
                            mPageLoader.getChapterCategory().get(pos).getTitle());
                    mTvPageTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A jump happens only when the user leaves the bar on a chapter other than the
                // current one.
                int pos = mSbChapterProgress.getProgress();
                if (pos != mPageLoader.getChapterPos()) {
                    mPageLoader.skipToChapter(pos);
                }
                mTvPageTip.setVisibility(View.GONE);
            }
        });
        mPvPage.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean prePage() {
                // Page turns by touch are always allowed.
                return true;
            }

            @Override
            public boolean onTouch() {
                // During auto-read the touch goes on to the page view untouched. Otherwise
                // dismissOverlays closes the menu or setting dialog first, and the touch is passed
                // on only when nothing was open.
                return autoReadEnabled || !dismissOverlays();
            }

            @Override
            public boolean nextPage() {
                return true;
            }

            @Override
            public void center() {
                // A center tap during auto-read alternates between showing the control panel with
                // the timer stopped and hiding it with the timer restarted at the current speed.
                if (autoReadEnabled ) {
                    if(autoReadPanelShown ){
                        mRlAutoReadLinear2.setVisibility(View.VISIBLE);
                        mRlAutoReadLinear2.startAnimation(slideBottomInAnim);
                        if(autoReadTimer!=null)
                        autoReadTimer.cancel();
                        autoReadPanelShown = false;
                    } else {
                        if(autoReadTimer!=null)
                        autoReadTimer.cancel();
                        startAutoRead(autoSpeed);
                        mRlAutoReadLinear2.startAnimation(slideBottomOutAnim);
                        mRlAutoReadLinear2.setVisibility(View.GONE);
                        autoReadPanelShown = true;
                    }
                } else if (mPageLoader.isLoadError()) {
                    // After a load error the first two center taps retry the current chapter
                    // through jumpChapter(0), and the third opens the menu instead. Example: taps
                    // 1 and 2 give counts 1 and 2, which are below 3, so they retry; tap 3 opens
                    // the menu.
                    tapCount++;
                    if (3 > tapCount) {
                        jumpChapter(0);
                    } else {
                        toggleMenu(true);
                    }
                } else {
                    toggleMenu(true);
                }
            }

            @Override
            public void cancel() {

            }
        });

        mLvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Picking a chapter closes the drawer before jumping so the new page is visible.
                mDlSlide.closeDrawer(Gravity.START);
                mPageLoader.skipToChapter(position);
            }
        });
        mTvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the current chapter before opening the drawer, so the list opens
                // scrolled to it.
                mLvCategory.setSelection(mPageLoader.getChapterPos());
                toggleMenu(true);
                mDlSlide.openDrawer(Gravity.START);
            }
        });
        mTvAutoEscRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving auto-read stops the timer and restores the page mode saved in the
                // settings before hiding the panel.
                if(autoReadTimer!=null)
                autoReadTimer.cancel();
                autoReadEnabled = false;
                mPageLoader.setPageMode(mSettingManager.getPageMode());

                mRlAutoReadLinear2.startAnimation(slideBottomOutAnim);
                mRlAutoReadLinear2.setVisibility(View.GONE);
            }
        });
        mTvAutoSpeedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus makes flipping slower by raising autoSpeed, capped at 10. Example: 4
                // becomes 5, the period goes from 16 to 25 ms and the label from 7 to 6. The timer
                // is restarted and the speed saved.
                autoSpeed = autoSpeed + 1;
                if (autoSpeed > 10) {
                    autoSpeed = 10;
                }
                if(autoReadTimer!=null)
                autoReadTimer.cancel();
                startAutoRead(autoSpeed);
                mAutoSpeedValue.setText("" + (11 - autoSpeed));
                mSettingManager.setAutoReadSpeed(autoSpeed);
            }
        });
        mTvAutoSpeedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus makes flipping faster by lowering autoSpeed, with a floor of 1 (a 1 ms
                // period, label 10). The timer is restarted and the speed saved.
                autoSpeed = autoSpeed - 1;
                if (autoSpeed < 1) {
                    autoSpeed = 1;
                }
                if(autoReadTimer!=null)
                autoReadTimer.cancel();
                startAutoRead(autoSpeed);
                mAutoSpeedValue.setText("" + (11 - autoSpeed));
                mSettingManager.setAutoReadSpeed(autoSpeed);
            }
        });
        mLlWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explains that the text comes from a third-party page. The negative button opens
                // the page's link, taken from mTvOriginalWebSite, which onChapterChange fills with
                // originalUrl; nothing opens when originalUrl is empty.
                AlertDialog alertDialog2 = new AlertDialog.Builder(ReadActivity.this).setMessage("您當前閱讀的內容來源於以下第三方網頁：" + originalUrl + "\n\r本APP僅對該網頁內容進行了重新排版以適合移動端閱讀，並不對網頁內容進行修改，亦不對其內容負責。如您希望以網頁原版方式檢視該頁內容，請點選“檢視原網頁”。若該網頁存在非法內容，請聯絡我們進行遮蔽。 ").
                        setNegativeButton("檢視原網頁", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (!originalUrl.equals("")) {
                                    Uri uri = Uri.parse(mTvOriginalWebSite.getText().toString());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }
                        }).
                        setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                // The custom title comes from R.layout.title, and `context` is inherited from the
                // base activity.
                View view = View.inflate(context, R.layout.title, null);
                TextView titleView = (TextView) view.findViewById(R.id.txtPatient);
                titleView.setText("溫馨提醒");
                alertDialog2.setCustomTitle(view);
                alertDialog2.show();
                // The button is recoloured after show because AlertDialog creates its buttons only
                // when shown.
                alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            }
        });
        mTvSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu closes with the status bar left visible, and the dialog's dismiss
                // listener hides it later.
                toggleMenu(false);
                settingDialog.show();
            }
        });
        mRlRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on mRlRead alternates mLlRead between hidden and shown, sliding it in
                // the matching direction.
                if (readLayoutVisible) {
                    mLlRead.setVisibility(View.GONE);
                    mLlRead.startAnimation(slideBottomOutAnim);
                    readLayoutVisible = false;
                } else {
                    mLlRead.setVisibility(View.VISIBLE);
                    mLlRead.startAnimation(slideBottomInAnim);
                    readLayoutVisible = true;
                }
            }
        });
        mTvPreChapter.setOnClickListener(new ThrottledClickListener(1000) {
            @Override
            public void onSafeClick(View view) {
                // The chapter list is updated only when the loader reports that it moved to
                // another chapter.
                if (mPageLoader.skipPreChapter()) {
                    mChapterAdapter.setChapter(mPageLoader.getChapterPos());
                }
            }
        });

        mTvNextChapter.setOnClickListener(new ThrottledClickListener(1000) {
            @Override
            public void onSafeClick(View view) {
                if (mPageLoader.skipNextChapter()) {

                    mChapterAdapter.setChapter(mPageLoader.getChapterPos());
                }
            }
        });
        mTvExitRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving read-aloud resets the speed bar to the saved speed, stops reading, hides
                // the panel and restores the page mode saved in the settings.
                mSkReadSpeed.setProgress(mSettingManager.getReadSpeed());
                mPageLoader.stopReading();
                toggleMenu(true);
                mRlRead.startAnimation(slideBottomOutAnim);
                mRlRead.setVisibility(View.GONE);
                mPageLoader.setPageMode(mSettingManager.getPageMode());
                isAutoReading = false;
            }
        });
        mTvReadPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reading is paused first on every tap. When the box ends up unchecked it resumes,
                // so the box state alone decides whether playback continues.
                mPageLoader.pauseReading();
                if (mTvReadPause.isChecked()) {
                    mTvReadPause.setText("繼續");
                    mPageLoader.pauseReading();
                } else {
                    mTvReadPause.setText("暫停");
                    mPageLoader.resumeReading();
                }
            }
        });


        mTvNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the night flag, applies it to the loader and the button, and posts
                // NightModeEvent for other listeners.
                nightMode = !nightMode;
                applyNightMode();
                EventBus.getDefault().post(new NightModeEvent());
            }
        });
        mTvReadNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPageLoader.skipToNextPage();


            }
        });

        mTvReadLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPageLoader.skipToPrePage();


            }
        });
        tvDownLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In a downloaded book this button either queues the new chapters or asks the
                // presenter for a source. A label with "(" is the "下載最新章節(N章)" form set by
                // onChapterListReceived, meaning new chapters exist. The task is queued as "down"
                // when no download counts as active and as "wait" otherwise.
                if (fromSource.equals("down")) {
                    if (!WifiUtil.isNetworkConnected(ReadActivity.this)) {
                        ToastUtil.showShortText("請先聯網");
                    } else {
                        if (tvDownLeave.getText().toString().contains("(")) {
                            int iDownloadingCount = DownloadDao.getInstance(ReadActivity.this).countDownloaded();
                            // The queued payload is the shared Chpterbean filled with the table of
                            // contents and serialised with upper-camel-case field names. The same
                            // serialisation is used in the other two download paths.
                            Gson gsonHelper = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                            Chpterbean.getInstance().setList(bookToc.getChapters());
                            String listJson = gsonHelper.toJson(Chpterbean.getInstance());
                            AppLogger.logError("download", "StartNewTask--readactivity-leave     ", null);
                            if (iDownloadingCount == 0) {
                                DownloadDao.getInstance(ReadActivity.this).updateProgress(bookToc.getChapters().size(), listJson, "down", "no", recommendBook._id);
                                EventBus.getDefault().post(DownloadDao.getInstance(ReadActivity.this).findByName(recommendBook.title));
                                Toast.makeText(ReadActivity.this, "已加入下載佇列", Toast.LENGTH_SHORT).show();
                            } else {
                                DownloadDao.getInstance(ReadActivity.this).updateProgress(bookToc.getChapters().size(), listJson, "wait", "no", recommendBook._id);
                            }
                            tvDownLeave.setText("正在下載");
                            tvDownLeave.setEnabled(false);
                        } else {
                            ((ReadPresenter) getPresenter()).loadRecommendSource(recommendBook,SourceId);

                        }
                    }
                } else {
                        // For books not opened from a download, the overlays and drawer are closed
                        // first. Per-book preferences are named by title plus author, and their
                        // "down" flag marks a book that was cached before.
                        dismissOverlays();
                        getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("login_state", false);
                        mDlSlide.closeDrawer(Gravity.START);
                        SharedPreferences mSharedPreferences = getSharedPreferences(recommendBook.title+recommendBook.author, Context.MODE_PRIVATE);
                        if(mSharedPreferences.getBoolean("down",false )) {
                            DownloadData down = DownloadDao.getInstance(ReadActivity.this).findByName(recommendBook.title);
                            // A lastChapter of "no" means the earlier cache has not finished. New
                            // chapters are queued only when the table of contents is longer than
                            // the stored end.
                            if(down.getLastChapter().equals("no")) {
                                ToastUtil.showShortText("尚未快取完成");
                            } else if (bookToc.getChapters().size() > down.getEnd()) {
                                ((ReadPresenter) getPresenter()).noopSelect(recommendBook._id);
                                int iDownloadingCount = DownloadDao.getInstance(ReadActivity.this).countDownloaded();
                                Gson gsonHelper = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                                Chpterbean.getInstance().setList(bookToc.getChapters());
                                String listJson = gsonHelper.toJson(Chpterbean.getInstance());
                                if (iDownloadingCount == 0) {
                                    DownloadDao.getInstance(ReadActivity.this).updateProgress(bookToc.getChapters().size(), listJson, "down", "no", recommendBook._id);
                                    EventBus.getDefault().post(DownloadDao.getInstance(ReadActivity.this).findByName(recommendBook.title));
                                    Toast.makeText(ReadActivity.this, "已加入下載佇列", Toast.LENGTH_SHORT).show();
                                } else {
                                    DownloadDao.getInstance(ReadActivity.this).updateProgress(bookToc.getChapters().size(), listJson, "wait", "no", recommendBook._id);
                                }
                            }
                        } else if(!WifiUtil.isWifi(ReadActivity.this)) {

                                // Off Wi-Fi the download needs confirmation. On confirm, or
                                // directly on Wi-Fi, the book is marked as favourite and on the
                                // shelf, and the presenter gets the chapter after the current one
                                // as the start.
                                new AlertDialog.Builder(ReadActivity.this)
                                        .setTitle("小說君友情提示")
                                        .setMessage("你沒有連上WiFi哦,快取會消耗你的流量,是否確定快取 ?")
                                        .setPositiveButton("快取", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                                if (bookToc == null) {
                                                    Toast.makeText(ReadActivity.this, "目錄載入失敗，無法下載", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    recommendBook.isFav = 1;
                                                    isFromShelf = true;
                                                    ((ReadPresenter) getPresenter()).applyReadState(user_id, token, recommendBook._id, true, mChapterAdapter.getChapter() + 1);

                                                }
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();

                        } else if (bookToc == null) {
                                    Toast.makeText(ReadActivity.this, "目錄載入失敗，無法下載", Toast.LENGTH_SHORT).show();
                        } else {
                                    recommendBook.isFav = 1;
                                    isFromShelf = true;
                                    ((ReadPresenter) getPresenter()).applyReadState(user_id, token, recommendBook._id, true, mChapterAdapter.getChapter() + 1);

                        }
                }
            }
        });
        // The full-book download needs "login_state" in the "user" preferences. It refuses books
        // whose per-book "down" flag is already set and starts from chapter 1. Off Wi-Fi it asks
        // before using mobile data.
        tvdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissOverlays();
                SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

                if(sharedPreferences.getBoolean("login_state", false)){
                    mDlSlide.closeDrawer(Gravity.START);
                    SharedPreferences mSharedPreferences = getSharedPreferences(recommendBook.title+recommendBook.author, Context.MODE_PRIVATE);
                    if(mSharedPreferences.getBoolean("down",false )) {

                        ToastUtil.showShortText("已經快取過該書籍");
                    } else {
                        if(!WifiUtil.isWifi(ReadActivity.this)) {

                            new AlertDialog.Builder(ReadActivity.this)
                                    .setTitle("掌閱君友情提示")
                                    .setMessage("你沒有連上WiFi哦,快取會消耗你的流量,是否確定快取 ?")
                                    .setPositiveButton("快取", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            if (bookToc == null) {
                                                Toast.makeText(ReadActivity.this, "目錄載入失敗，無法下載", Toast.LENGTH_SHORT).show();
                                            } else {
                                                recommendBook.isFav = 1;
                                                isFromShelf = true;
                                                ((ReadPresenter) getPresenter()).applyReadState(user_id, token, recommendBook._id, true,1);

                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();

                        } else {

                            if (bookToc == null) {
                                Toast.makeText(ReadActivity.this, "目錄載入失敗，無法下載", Toast.LENGTH_SHORT).show();
                            } else {
                                recommendBook.isFav = 1;
                                isFromShelf = true;
                                ((ReadPresenter) getPresenter()).applyReadState(user_id, token, recommendBook._id, true, 1);

                            }
                        }
                    }} else{
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }

            }
        });

        llClearMarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, every bookmark for this book and source is removed and the
                // list is reloaded.
                new AlertDialog.Builder(ReadActivity.this).setTitle("提示")
                        .setMessage("確定刪除書籤?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReadPreferences.getInstance().clearBookMarks(recommendBook._id, SourceId);
                                refreshBookMarks();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });

        rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Starts a sleep countdown on the chosen button, whose label then counts down, and
                // resets the other three to their plain minute labels.
                switch (i) {
                    case R.id.rbTime1:
                        startTimedExit(timeOption1,mRadioButton1);
                        mRadioButton2.setText(timeOption2 + "分鐘");
                        mRadioButton3.setText(timeOption3 + "分鐘");
                        mRadioButton4.setText(timeOption4 + "分鐘");
                        break;
                    case R.id.rbTime2:
                        startTimedExit(timeOption2,mRadioButton2);
                        mRadioButton1.setText(timeOption1 + "分鐘");
                        mRadioButton3.setText(timeOption3 + "分鐘");
                        mRadioButton4.setText(timeOption4 + "分鐘");
                        break;
                    case R.id.rbTime3:
                        startTimedExit(timeOption3,mRadioButton3);
                        mRadioButton1.setText(timeOption1 + "分鐘");
                        mRadioButton2.setText(timeOption2 + "分鐘");
                        mRadioButton4.setText(timeOption4 + "分鐘");
                        break;
                    case R.id.rbTime4:
                        startTimedExit(timeOption4,mRadioButton4);
                        mRadioButton1.setText(timeOption1 + "分鐘");
                        mRadioButton2.setText(timeOption2 + "分鐘");
                        mRadioButton3.setText(timeOption3 + "分鐘");
                        break;
                }
            }


        });

        mTvBrief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSource();
            }
        });
        settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the status bar again after toggleMenu(false) left it showing for the
                // setting dialog.
                hideStatusBar();
            }
        });
        firsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is hidden and the flag stored with apply, so it does not show on later
                // opens.
                firsRead.setVisibility(View.GONE);
                SharedPreferences mSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                mSharedPreferences.edit().putBoolean("isFirstRead", false).apply();
            }
        });
    }

    /**
     * Jumps relative to the current chapter, so 0 reloads the current chapter and 1 moves to the
     * next. When the chapter list is not ready, the loading dialog is shown and the list is
     * requested again before the jump.
     */
    public void jumpChapter(int page) {
        if (! mPageLoader.isChapterListPrepared()) {
            loadingDialog.show();
            loadChapters();
        }
        mPageLoader.skipToChapter(mPageLoader.getChapterPos() + page);
    }


    public void changeSource() {
        // Books opened from a download cannot change source. With no chapter list the screen
        // closes and a tag search starts with the book title.
        if (fromSource.equals("down")) {
            ToastUtil.showShortText("無法換源：正在閱讀本地書籍");
        } else {
            if (chapterList == null || chapterList.size() == 0) {
                finish();
                SearchTagsActivity.start(ReadActivity.this, recommendBook.title, "1");
            } else {
                // Otherwise the source picker gets the current chapter's title, the book id and
                // uri, the resume chapter id and the book itself. currentChapterIndex must lie
                // inside chapterList.
                Intent intent = new Intent(ReadActivity.this, ChangeHttpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("chapterName", chapterList.get(currentChapterIndex).getTitle());
                bundle.putString("bookId", recommendBook._id);
                bundle.putString("uri", recommendBook.uri);
                bundle.putString("chapter", chapterId);
                bundle.putSerializable("recommendBooks", recommendBook);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void applyNightMode() {
        // The loader is updated first; the button then shows the night label and icon while night
        // mode is on, and the day ones otherwise.
        mPageLoader.setNightMode(nightMode);
        if (nightMode) {

            mTvNight.setText(R.string.book_read_mode_night);
            Drawable up = getResources().getDrawable(R.drawable.ri_45);
            mTvNight.setCompoundDrawablesWithIntrinsicBounds(null, up, null, null);
        } else {

            mTvNight.setText(R.string.book_read_mode_day);
            Drawable up = getResources().getDrawable(R.drawable.yejianmoshi_yuedu);
            mTvNight.setCompoundDrawablesWithIntrinsicBounds(null, up, null, null);
        }
    }

    private void refreshBookMarks() {
        // The adapter and its click handler are created once, on the first refresh. Every refresh
        // then clears the list and reloads the bookmarks for this book and source.
        if (mBookMarkAdapter == null) {
            mBookMarkAdapter = new BookMarkAdapter(ReadActivity.this, new ArrayList<BookMark>(), recommendBook._id, SourceId);
            mLvBookMark.setAdapter(mBookMarkAdapter);
            mLvBookMark.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Also kept in the field until the jump takes, so message 110 can reapply the
                    // bookmark's page once the chapter list arrives.
                    selectedBookMark = (BookMark) mBookMarkAdapter.getItem(position);
                    // When skipToPage fails, for example because the chapter is still loading, the
                    // bookmark stays pending for message 110.
                    if (selectedBookMark != null) {
                        mDlSlide.closeDrawer(Gravity.START);
                        mPageLoader.skipToChapter(selectedBookMark.chapter);
                        if (mPageLoader.skipToPage(selectedBookMark.endPos)) selectedBookMark = null;
                    } else {
                        ToastUtil.showShortText("書籤無效");
                    }
                }
            });
        }
        mBookMarkAdapter.clear();
        List<BookMark> bookMarks = ReadPreferences.getInstance().getBookMarks(recommendBook._id, SourceId);
        if (bookMarks != null && bookMarks.size() > 0) {
            // The stored list is reversed before display, so the list shows bookmarks in the
            // opposite of their stored order.
            Collections.reverse(bookMarks);
            mBookMarkAdapter.addAll(bookMarks);
        }
    }

    /**
     * Pauses the previous countdown and replaces it, so switching options restarts the timer. The
     * length is 60 * minutes * 1000 ms with one tick per second; for example 30 gives 1,800,000
     * ms. When it ends, reading pauses and the pause box shows "繼續".
     */
    private void startTimedExit(final long time,final RadioButton radioButton) {

        countDownHelper.pause();
        countDownHelper = new CountDownTimer();
        countDownHelper.setMillisInFuture(60 * time * 1000);
        countDownHelper.setCountdownInterval(1000);
        countDownHelper.setListener(new CountDownTimer.Listener() {

            @Override
            public void onFinish() {
                radioButton.setText(time + "分鐘");
                mPageLoader.pauseReading();
                mTvReadPause.setText("繼續");
                mTvReadPause.setChecked(true);
                isAutoReading = false;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                radioButton.setText(TimeUtils.formatDuration(millisUntilFinished));

            }
        });
        countDownHelper.start();
    }

    /**
     * Always hides the status bar. It then closes the bottom menu if it is open, or otherwise the
     * setting dialog, and returns whether it closed anything; onTouch relies on that result.
     */
    private boolean dismissOverlays() {
        hideStatusBar();
        if (mLlBottomMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return true;
        } else if (settingDialog.isShowing()) {
            settingDialog.dismiss();
            return true;
        }
        return false;
    }

    private void showStatusBar() {
        UiUtils.showStatusBar(this);
    }

    private void hideStatusBar() {
        UiUtils.hideStatusBar(this);
    }

    /**
     * Opens or closes both menus together based on the bottom menu's visibility. The status bar is
     * shown on open, and on close it is hidden only when hideStatusBar is true.
     */
    private void toggleMenu(boolean hideStatusBar) {
        loadMenuAnimations();
        if (mLlBottomMenu.getVisibility() == View.VISIBLE) {
            mAblTopMenu.startAnimation(slideTopOutAnim);
            mLlBottomMenu.startAnimation(slideBottomOutAnim);
            mAblTopMenu.setVisibility(View.GONE);
            mLlBottomMenu.setVisibility(View.GONE);
            mTvPageTip.setVisibility(View.GONE);
            if (hideStatusBar) {
                hideStatusBar();
            }
        } else {
            mAblTopMenu.setVisibility(View.VISIBLE);
            mLlBottomMenu.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(slideTopInAnim);
            mLlBottomMenu.startAnimation(slideBottomInAnim);
            showStatusBar();
        }
    }

    /**
     * The null check on the first animation guards all four, since they are always loaded
     * together. The two slide-out animations are shortened to 200 ms.
     */
    private void loadMenuAnimations() {
        if (slideTopInAnim == null) {
            slideTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
            slideTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
            slideBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
            slideBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
            slideTopOutAnim.setDuration(200);
            slideBottomOutAnim.setDuration(200);
        }
    }

    /**
     * Picks how the chapter list is obtained from the "from" extra; any value not listed goes to
     * the presenter. Switching on a String needs fromSource to be non-null.
     */
    private void loadChapters() {
        switch (fromSource){
            case "wifi":

                // "wifi" hides the download and source-site rows and only refreshes the loader's
                // own chapter list.
                tvdown.setVisibility(View.GONE);
                mLlWeb.setVisibility(View.GONE);
                mPageLoader.refreshChapterList();
                break;
            case "down":
                tvdown.setVisibility(View.GONE);
                mLlWeb.setVisibility(View.GONE);
                isFromShelf = true;
                DownloadData down = DownloadDao.getInstance(this).findByName(recommendBook.title);
                // For a downloaded book the chapter list is read back from JSON stored in the
                // record's coverUrl field. Each chapter's id goes into setBookId and its url into
                // setLink. The record also supplies the source.
                List<GetUsrlsBean.ChapterItem> list = new Gson().fromJson(down.getCoverUrl(), GetUsrlsBean.class).getList();
                List<BookChapterBean> temp = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    BookChapterBean downloadedChapter = new BookChapterBean();
                    downloadedChapter.setTitle(list.get(i).getTitle());
                    downloadedChapter.setBookId(list.get(i).getChapter_id());
                    downloadedChapter.setLink(list.get(i).getUrl());
                    temp.add(downloadedChapter);
                }
                SourceId = down.getSourceid();
                mPageLoader.setSourceId(SourceId);
                mPageLoader.getCollBook().setBookChapters(temp);
                mPageLoader.refreshChapterList();
                // When online, the presenter is asked for the latest list to spot new chapters.
                // Offline, the button says new chapters cannot be checked.
                if (WifiUtil.isNetworkConnected(ReadActivity.this)) {
                    ((ReadPresenter) getPresenter()).loadChapterList(down.getCacheKey(), SourceId);
                } else {
                    tvDownLeave.setText("無網路檢測最新章節");
                }
                break;
            case "chapter":
                chapterList = new ArrayList<>();
                // The "chapter" path needs bookToc. Links are the "site_url" extra followed by
                // each chapter's relative url, all tagged with this book's id.
                if(bookToc==null) {
                    ToastUtil.showShortText("請求超時，請返回重試");
                    break;
                }
                SourceId = getIntent().getStringExtra("sourceId");
                String uri = getIntent().getStringExtra("site_url");
                for (BookMixAToc.ChaptersBean bean : bookToc.getChapters()) {
                    BookChapterBean chapterBean = new BookChapterBean();
                    chapterBean.setLink(uri + bean.getUrl());
                    chapterBean.setTitle(bean.getTitle());
                    chapterBean.setBookId(recommendBook._id);
                    chapterList.add(chapterBean);
                }
                mPageLoader.setSourceId(SourceId);
                mPageLoader.getCollBook().setBookChapters(chapterList);
                mPageLoader.refreshChapterList();
                break;
            case "bookcase":
                // Shelf books use the presenter when online. Offline they use the cached chapter
                // list only when more than 5 chapters are cached, and otherwise still ask the
                // presenter.
                isFromShelf = true;
                if (WifiUtil.isNetworkConnected(ReadActivity.this)) {
                    ((ReadPresenter) getPresenter()).loadRecommendSource(recommendBook,SourceId);
                } else {
                    if ((BookCacheManager.getInstance().findChapters(recommendBook._id) != null)&&(BookCacheManager.getInstance().findChapters(recommendBook._id).size() > 5)) {
                        mPageLoader.setSourceId(SourceId);
                        mPageLoader.getCollBook().setBookChapters(BookCacheManager.getInstance().findChapters(recommendBook._id));
                        mPageLoader.refreshChapterList();
                    } else {
                        ((ReadPresenter) getPresenter()).loadRecommendSource(recommendBook,SourceId);
                    }
                }
                break;
            default:
                ((ReadPresenter) getPresenter()).loadRecommendSource(recommendBook,SourceId);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_read_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // menu0 shows only a toast. menu1 adds a bookmark, menu2 opens the book details, and menu3
        // deletes the current chapter's cache and reloads it.
        switch (item.getItemId()) {
            case R.id.menu0:
                ToastUtil.showShortText("聽書功能正在製作中...預計下一版本放出");
                break;
            case R.id.menu1:
                // A bookmark records the chapter and page, with start and end both set to the
                // current page. The title is taken only when the chapter index is inside the
                // category. A false result from addBookMark means the bookmark already exists, and
                // a true one refreshes the list.
                BookMark bookMark = new BookMark();
                bookMark.chapter = mPageLoader.getChapterPos();
                bookMark.date = DateUtils.getCurrentDate("MM-dd hh:mm");
                AppLogger.logError(TAG,"getChapterPos="+mPageLoader.getChapterPos(), null);
                bookMark.startPos = mPageLoader.getPagePos();
                bookMark.endPos = mPageLoader.getPagePos();
                if(bookMark.chapter<mPageLoader.getChapterCategory().size()){
                    bookMark.title = mPageLoader.getChapterCategory().get(bookMark.chapter).getTitle();
                }
                bookMark.desc = mPageLoader.getPageText();
                if (ReadPreferences.getInstance().addBookMark(recommendBook._id, SourceId, bookMark)) {
                    ToastUtil.showShortText("新增書籤成功");
                    refreshBookMarks();
                } else {
                    ToastUtil.showShortText("書籤已存在");
                }
                break;
            case R.id.menu2:
                Intent intent = new Intent(context, BookDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", recommendBook._id);
                    intent.putExtras(bundle);
                    startActivity(intent);

                break;
            case R.id.menu3:
                if (chapterTitle != null) {
                    // The cache file key is the md5 of processTextInverse applied to the title,
                    // the same key loadChapterContent saves under. Jumping to the current chapter
                    // then reloads it from the network.
                    BookCacheManager.getInstance().deleteFile(recommendBook._id, StringUtil.md5(StringUtil.processTextInverse(chapterTitle)), SourceId);
                    toggleMenu(true);
                    mPageLoader.skipToChapter(mPageLoader.getChapterPos());
                    mTvPageTip.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // The superclass still gets every selection, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read;
    }

    public ReadPresenter newReadPresenter() {
        return new ReadPresenter();
    }


    /**
     * There are two paths. Book-service URLs go through BookRepository; others are fetched
     * directly, decoded with encoding and parsed with rules m1..m4. Content of 10 characters or
     * fewer counts as a parse failure. Only the isLast call triggers onChapterLoaded, so a batch
     * opens its chapter once.
     */
    public void loadChapterContent(final boolean isLast, final TxtChapter txtChapter, final String bookid, final String encoding, final String m1, final String m2, final String m3, final String m4, final String chapterUrl) {
        String urls = txtChapter.getLink();
        // Both branches treat content longer than 10 characters as a success and cache it under
        // the chapter title key with the chapter url. Shorter or missing content reports a
        // failure, which marks a loading chapter as failed.
        if (BookRepository.instance.isBookUrl(urls)) {
            BookRepository.instance.loadChapterContent(urls, new Function1() {
                public Unit onDataLoaded(ChapterRead.DataBean body) {

                    if (body == null) {
                        onChapterLoadFailed();
                        ToastUtil.showShortText("獲取章節詳情失敗");
                    } else if (body.getContent().length() > 10) {
                        BookCacheManager.getInstance().saveTextFile(bookid, StringUtil.md5(StringUtil.processTextInverse(txtChapter.getTitle())), body.getContent(), chapterUrl);
                        if (isLast) {
                            onChapterLoaded();
                        }
                    } else {
                        ToastUtil.showShortText("章節解析失敗");
                        onChapterLoadFailed();
                    }
                    return null;
                }

                @Override
                public Object invoke(Object arg) {
                    return onDataLoaded((ChapterRead.DataBean) arg);
                }
            });
        } else {
            HttpRequest.get().url(urls).addHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36").build().execute(new ResponseCallback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    byte[] bs = response.body().bytes();
                    // The raw bytes are decoded with the charset named by encoding before parsing,
                    // so a wrong name garbles the text or makes this call throw.
                    return new String(bs,encoding);
                }

                @Override
                public void onError(HttpCall call, Exception e, int id) {


                    ToastUtil.showShortText("網路錯誤:" + e.getLocalizedMessage()  + "\r\n" + "encoding:"+ encoding);
                    Log.d("網路錯誤:", e.getLocalizedMessage() + "\r\n" + "encoding:" + encoding);
                    onChapterLoadFailed();
                }

                @Override
                public void onResponse(Object response, int id) {

                    // An empty page body counts as a fetch failure; otherwise the m1 to m4 rules
                    // extract the chapter content.
                    if (!response.equals("")) {
                        ChapterRead.DataBean body = ChapterParser.parseChapter((String) response, m1, m2, m3, m4);

                        if (body.getContent().length() > 10) {
                            BookCacheManager.getInstance().saveTextFile(bookid, StringUtil.md5(StringUtil.processTextInverse(txtChapter.getTitle())), body.getContent(), chapterUrl);
                            if (isLast) {
                                onChapterLoaded();
                            }
                        } else {
                            ToastUtil.showShortText("章節解析失敗");
                            onChapterLoadFailed();
                        }
                    } else {
                        ToastUtil.showShortText("獲取章節詳情失敗");
                        onChapterLoadFailed();
                    }
                }
            });
        }
    }


    public void onChapterListReceived(List<BookMixAToc.ChaptersBean> chaptersBeanList, String sourceId, String sourceTag) {
        // The new source is stored in the field, the reading record and the loader, so bookmarks,
        // cache keys and later loads all use it.
        SourceId = sourceId;
        bookRecord.setSourceId(sourceId);
        mPageLoader.setSourceId(sourceId);
        chapterList = new ArrayList<>(chaptersBeanList.size());
        this.sourceTag = sourceTag;
        for (BookMixAToc.ChaptersBean bean : chaptersBeanList) {
            BookChapterBean chapterBean = new BookChapterBean();
            // Links are the site prefix saved in this source's own preferences followed by each
            // chapter's relative url. With no prefix saved, the relative url is used as it is.
            // bookRecord must already be set, either by checkBookSource or by
            // onChapterInfoReceived.
            SharedPreferences sharedPreferences = getSharedPreferences(SourceId, Context.MODE_PRIVATE);
            chapterBean.setLink(sharedPreferences.getString("site_url", "") + bean.getUrl());
            chapterBean.setTitle(bean.getTitle());
            chapterBean.setBookId(recommendBook._id);
            chapterList.add(chapterBean);
        }
        // A record still at chapter 0 is moved to the index of chapterId in the new list and
        // saved. If the id is not found, the scratch index keeps its previous value, which is 0
        // the first time.
        if (bookRecord.getChapter() == 0) {
            for (int i = 0; i < chaptersBeanList.size(); i++) {
                if (chapterId.equals(chaptersBeanList.get(i).getChapter_id())) {
                    currentChapterIndexUnused = i;
                    break;
                }
            }
            bookRecord.setChapter(currentChapterIndexUnused);
            BookCacheManager.getInstance().saveRecord(bookRecord);
        }
        // For a book already cached, the button shows how many chapters the table of contents has
        // beyond the stored end. Example: 120 listed and an end of 100 give "下載最新章節(20章)";
        // otherwise "暫無新章節".
        if (getSharedPreferences(recommendBook.title+recommendBook.author, Context.MODE_PRIVATE).getBoolean("down", false)) {
            DownloadData downloadData = DownloadDao.getInstance(this).findByName(recommendBook.title);

            if (bookToc.getChapters().size() > downloadData.getEnd()) {

                tvDownLeave.setText("下載最新章節(" + (bookToc.getChapters().size() - downloadData.getEnd()) + "章)");
            } else {
                tvDownLeave.setText("暫無新章節");
            }
        }
            // A source change always moves the record to chapterId's index, even when the record
            // already had a chapter.
            if(fromSource.equals("change")) {
                        for (int i = 0; i < chaptersBeanList.size(); i++) {
                            if (chapterId.equals(chaptersBeanList.get(i).getChapter_id())) {
                                currentChapterIndexUnused = i;
                                break;
                            }
                        }
                        bookRecord.setChapter(currentChapterIndexUnused);
                        BookCacheManager.getInstance().saveRecord(bookRecord);
                    }

                    // The loader's chapters are replaced and refreshed after the record is
                    // updated, so the refresh sees the saved chapter.
                    mPageLoader.getCollBook().setBookChapters(chapterList);
                    mPageLoader.refreshChapterList();
        if (isFromShelf) {
            BookCacheManager.getInstance().saveChapters(chapterList);
        }
        // Stamps the last-read time in ISO local form and saves the book in the background.
        mCollBook.setLastRead(StringUtil.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        BookCacheManager.getInstance().saveBookAsync(mCollBook);

    }



    /**
     * Builds a fresh reading record from the first entry only: its source, page position and the
     * chapter id to resume at. The chapter index is reset to 0 so onChapterListReceived resolves
     * it. An empty response leaves a blank source at page 0.
     */
    public void onChapterInfoReceived(ReadChapterBean beanlinsten) {
        bookRecord = new BookRecordBean();
        if (beanlinsten.getData().size() > 0) {
            SourceId = beanlinsten.getData().get(0).getSource_id();
            bookRecord.setSourceId(beanlinsten.getData().get(0).getSource_id());
            bookRecord.setPagePos(beanlinsten.getData().get(0).getCurrent_chapter_page());
            bookRecord.setBookId(recommendBook._id);
            bookRecord.setChapter(0);
            chapterId = beanlinsten.getData().get(0).getCurrent_chapter();
        } else {
            bookRecord.setSourceId("");
            bookRecord.setBookId(recommendBook._id);
            bookRecord.setChapter(0);
            bookRecord.setPagePos(0);
        }
    }




    public void onChapterLoaded() {
        if (!isFinishing() && mPageLoader != null) {

            // A chapter is opened only while the loader still waits for it. Message 120 runs
            // openChapter on uiHandler's thread whatever thread this callback ran on.
            if (mPageLoader.getPageStatus() == BaseChapterLoader.STATUS_LOADING && mPageLoader != null) {
                uiHandler.sendEmptyMessage(120);

            }

            // The chapter list is redrawn even when nothing opens.
            mChapterAdapter.notifyDataSetChanged();
        }
    }

    public void onChapterLoadFailed() {

        if (!isFinishing()) {
            // Only a chapter that is still loading is marked failed, so late failures do not
            // replace a chapter already shown.
            if (mPageLoader.getPageStatus() == BaseChapterLoader.STATUS_LOADING) {
                mPageLoader.chapterError();
            }
        }
    }





    @Override
    public void onBackPressed() {
        // Reading is stopped before every other step, even when back only closes a menu.
        mPageLoader.stopReading();

        // Each press closes the topmost layer in this order: menu, setting dialog, drawer,
        // auto-read panel, a loading chapter. Only then does it leave, offering to add an online
        // book that is not yet on the shelf.
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(true);

        } else if (settingDialog.isShowing()) {
            settingDialog.dismiss();
        } else if (mDlSlide.isDrawerOpen(Gravity.START)) {
            mDlSlide.closeDrawer(Gravity.START);
        } else if (isAutoReading) {
            // The auto-read exit clears the voice choice, restores the temporary page mode and
            // returns without closing the screen.
            mRgReadVoiceType.clearCheck();
            mPageLoader.stopReading();
            toggleMenu(true);
            mRlRead.startAnimation(slideBottomOutAnim);
            mRlRead.setVisibility(View.GONE);
            mPageLoader.setPageMode(mSettingManager.getTemporaryPageMode());
            isAutoReading = false;
            return;
        } else if (mPageLoader.getPageStatus() == BaseChapterLoader.STATUS_LOADING) {
            onChapterLoadFailed();
        } else if (!mCollBook.isLocal() && !isInBookShelf()) {
            new AlertDialog.Builder(this).
                    setTitle(getResources().getString(R.string.book_read_join_the_book_shelf)).
                    setMessage("喜歡本書就加入書架吧").
                    setPositiveButton("確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Adding to the shelf also updates the read state through the
                            // presenter. The caller gets RESULT_OK with "result_is_collected" set,
                            // and a RefreshEvent is posted before the screen closes.
                            isFromShelf = true;
                            BookRepository.instance.addRecommendToBookshelf(recommendBook);
                            ((ReadPresenter) getPresenter()).applyReadState(user_id, token, recommendBook._id, false, 1);
                            Intent intent = new Intent();
                            intent.putExtra("result_is_collected", isFromShelf);
                            EventBus.getDefault().post(new RefreshEvent());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).
                    create().show();
        } else {
            finish();
        }
    }


    /**
     * The dialog is dismissed once, and the field is cleared so a second call does nothing.
     */
    public void dismissTempDialog() {
        if (tempDialog != null) {
            tempDialog.dismiss();
            tempDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The brightness observer is registered while the screen is visible; onStop removes it.
        registerBrightnessObserver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume holds the screen-dim lock for 10 minutes (600000 ms). The lock must have
        // been created, which needs the power service.
        wakeLock.acquire(600000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving the record on every pause keeps the reading position even if the process is
        // killed later.
        mPageLoader.saveRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBrightnessObserver();
    }

    @Override
    protected void onDestroy() {
        // initData finished before registering anything when the book extra was missing.
        if (recommendBook == null) {
            super.onDestroy();
            return;
        }
        // Everything registered in initData is undone here. Pending handler messages are dropped
        // so none reach the loader after it is nulled.
        tempDialog = null;
        unregisterReceiver(batteryReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeMessages(110);
        uiHandler.removeMessages(120);
        if (autoReadTimer != null) {
            autoReadTimer.cancel();
        }
        // An unfinished auto-read restores the temporary page mode before the loader is closed.
        if (isAutoReading) {
            mPageLoader.setPageMode(mSettingManager.getTemporaryPageMode());
            isAutoReading = false;
        }
            // The loader is released and closed, then set to null, which the null checks in
            // callbacks and timer tasks rely on.
            mPageLoader.releaseReading();
            mPageLoader.closeBook();
            mPageLoader = null;

        // Posts an exit event and a refresh event so other screens can update after reading ends.
        EventBus.getDefault().post(new ReadExitEvent());
        EventBus.getDefault().post(new RefreshEvent());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With volume paging on, key-down for either volume key is consumed so the system volume
        // does not change; the page turns on key-up.
        boolean volumeTurn = ReadPreferences.getInstance().isVolumeTurnPage();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeTurn) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeTurn) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume down turns to the next page and volume up to the previous one. A false result
        // means the current mode scrolls instead of paging, which is reported by a toast; the key
        // is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (ReadPreferences.getInstance().isVolumeTurnPage()) {
                if (!mPageLoader.skipToNextPage()) {
                    ToastUtil.showShortText("當前為滾動翻頁模式，不支援音量鍵翻頁");
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ReadPreferences.getInstance().isVolumeTurnPage()) {
                if (!mPageLoader.skipToPrePage()) {
                    ToastUtil.showShortText("當前為滾動翻頁模式，不支援音量鍵翻頁");
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void applyShelfStatus(BookShelfBean status) {
        // The shelf holds the book only when getIs_exsit returns exactly 1; any other value clears
        // the flag.
        isFromShelf = status.getIs_exsit() == 1;
    }

    public boolean isInBookShelf() {
        return BookshelfManager.getInstance().hasBook(recommendBook._id);
    }

    /**
     * When isOnFavorite0 is true, queues the book for download from startpos. With no download
     * counted as active it is posted and stored as "down"; otherwise it is stored as "wait". The
     * per-book "down" flag is then set and both download buttons are disabled.
     */
    public void downloadChapters(boolean isOnFavorite0, int startpos) {
                if (isOnFavorite0) {
                    ((ReadPresenter) getPresenter()).noopSelect(recommendBook._id);
                    int iDownloadingCount = DownloadDao.getInstance(this).countDownloaded();
                    Gson gsonHelper = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    Chpterbean.getInstance().setList(bookToc.getChapters());
                    String listJson = gsonHelper.toJson(Chpterbean.getInstance());
                    AppLogger.logError("download", "StartNewTask--readactivity" + "    iDownloadingCount" + "== " + iDownloadingCount, null);
                    if (iDownloadingCount == 0) {
                        EventBus.getDefault().post(new DownloadData(recommendBook._id, recommendBook.title, listJson, startpos, bookToc.getChapters().size(), "down", "no", recommendBook.author, SourceId,sourceTag));
                        DownloadDao.getInstance(this).insert(new DownloadData(recommendBook._id, recommendBook.title, listJson, startpos, bookToc.getChapters().size(), "down", "no", recommendBook.author, SourceId,sourceTag));
                    } else {
                        // A waiting task is added only if chapters remain after the current one.
                        // Example: 100 chapters with the list at 99 leave 0, which shows
                        // "沒有章節需要下載" and returns before isFromShelf is set.
                        if (bookToc.getChapters().size() - mChapterAdapter.getChapter() - 1 > 0) {
                            DownloadDao.getInstance(this).insert(new DownloadData(recommendBook._id, recommendBook.title, listJson, startpos, bookToc.getChapters().size(), "wait", "no", recommendBook.author, SourceId,sourceTag));

                        } else {
                            Toast.makeText(this, "沒有章節需要下載", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Toast.makeText(this, "已加入下載佇列", Toast.LENGTH_SHORT).show();
                    SharedPreferences mSharedPreferences = getSharedPreferences(recommendBook.title+recommendBook.author, Context.MODE_PRIVATE);
                    mSharedPreferences.edit().putBoolean("down", true).apply();
                    tvDownLeave.setEnabled(false);
                    tvdown.setEnabled(false);
                    visible(mRlDownloadProgress);
                    mTvDownloadProgress.setText("已加入下載佇列");
                }
                // Reached after any call except that early return, so the book counts as on the
                // shelf even when isOnFavorite0 is false.
                isFromShelf = true;

        }


    }
