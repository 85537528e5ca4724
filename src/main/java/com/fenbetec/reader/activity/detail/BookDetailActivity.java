/*
 * Shows one book's details: it reads a book id and site uri from the launching intent, asks the
 * presenter to load the details, and fills the header, stats, intro and tag chips when fillDetail
 * is called back. fillDetail also builds the Recommend.RecommendBooks object that every later
 * action passes on: shelving, reading, changing source, and author or category search. It records
 * the visit in browser history and then runs a second lookup by name and author, which may replace
 * the category, intro, update time, chapter count and tags. The shelf state lives in isFav and
 * isBookShelf. It is refreshed from BookshelfManager at start and whenever a ReviewPostedEvent
 * arrives, and is set directly when the user shelves the book. Scrolling fades the top bar from
 * transparent to opaque black.
 */
package com.fenbetec.reader.activity.detail;

import com.google.gson.Gson;
import unnamed.ToastUtil;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.JustifyContent;
import com.fenbetec.reader.activity.ChangeHttpDetailActivity;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.SearchResultActivity;
import com.fenbetec.reader.activity.SearchTagsActivity;
import com.fenbetec.reader.adapter.DiscussAdapter;
import com.fenbetec.reader.bean.bookinfo.BookDetailBean;
import com.fenbetec.reader.bean.browser.borwserHistory;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.utils.MyScrollView;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function0;
import unnamed.AppBootstrap;
import unnamed.AppDialogs;
import unnamed.BaseActivity;
import unnamed.BookDetailPresenter;
import unnamed.BookModels;
import unnamed.BookInfoSearch;
import unnamed.BookshelfManager;
import unnamed.BookRepository;
import unnamed.BrowserHistoryManager;
import rx.functions.Action1;
import kotlin.jvm.functions.Function1;
import unnamed.DeviceUtils;
import unnamed.EventBus;
import unnamed.ToggleNightModeEvent;
import unnamed.ReviewPostedEvent;
import unnamed.RoundedCornerTransformation;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtil;
import unnamed.TagView;
import unnamed.ThrottledClickListener;
import unnamed.TimeUtils;
import kotlin.Unit;

public class BookDetailActivity extends BaseActivity {
    /**
     * Static handle to the live screen. It is set in initData and cleared in onDestroy, so it is
     * null whenever no detail screen is alive.
     */
    public static BookDetailActivity instance = null;
    private Gson gson;

    @BindView(R.id.mDrawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.book_cover)
    ImageView bookCover;//书的封面
    @BindView(R.id.iv_background)
    ImageView backGronud;//背景
    @BindView(R.id.book_name)
    TextView bookName;//书名
    @BindView(R.id.writer)
    TextView writer;//作者
    @BindView(R.id.book_type)
    TextView bookType;//类型
    @BindView(R.id.book_state)
    TextView bookState;//更新状态
    @BindView(R.id.chapters)
    TextView chapters;//简介上边的  最新章节
    @BindView(R.id.updateTime)
    TextView updateTime;//更新时间
    @BindView(R.id.read)
    Button read;//阅读按钮
    @BindView(R.id.add_case)
    Button addCase;//加入书架按钮
    @BindView(R.id.back)
    LinearLayout back;//返回按钮
    @BindView(R.id.chapter_num)
    TextView chapterNum;//总章节数
    @BindView(R.id.tv_read_num)
    TextView readNum;//阅读人数
    @BindView(R.id.word_num)
    TextView wordNum;//总字数
    @BindView(R.id.share)
    LinearLayout share;//分享按钮
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.nestedScrollview)
    MyScrollView mNestedScrollView;
    @BindView(R.id.llTop)
    LinearLayout llTop;
    @BindView(R.id.tvlongIntro)
    TextView tvlongIntro;
    @BindView(R.id.tagSpan)
    LinearLayout llTagSpan;

    private boolean needLoad = true;

    private DiscussAdapter discussAdapter;

    private String book_id;
    private String uri;//站点链接
    private String defaultText = "";
    private boolean isBookShelf = false;
    /**
     * Null until fillDetail builds it from the first data entry. Read, more-chapters, author
     * search, category search and shelving all read it afterwards.
     */
    private Recommend.RecommendBooks recommendBook;// 这里需要序列化 传递到Activity

    /**
     * Either 1 (the book is on the shelf) or 0. It is copied into recommendBook.isFav once that
     * object exists.
     */
    private int isFav;

    private int scrollAlpha = 0;

    int pageIndex = 1;


    public Object providePresenter() {
        return createPresenter();
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //设置滑动不出来
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Ordering matters here. The extras must be read before init() and loadBookDetail, because
        // both the first request and the retry callback use book_id and uri.
        instance = this;
        gson = new Gson();
        book_id = getIntent().getStringExtra("book_id");
        uri = getIntent().getStringExtra("uri");
        initScreen();

        discussAdapter = new DiscussAdapter(this);

        // Registers the retry callback on the loading view before the first request goes out, so
        // that a failed load shown through showNoNetwork can request the same book again.
        init();
        ((BookDetailPresenter) getPresenter()).loadBookDetail(book_id, uri);//请求资源
        // recommendBook is still null at this point, so this only sets the button text and the
        // flags. The copy into recommendBook happens on later calls.
        checkFavorite(book_id);// 检查收藏与否

        // Both subscriptions end with the activity lifecycle through bindToLifecycle. A posted
        // review re-reads the shelf state, and a night-mode event flips the theme.
        EventBus.getDefault()
                .toObservable(ReviewPostedEvent.class).compose(bindToLifecycle())
                .subscribe(
                new Action1() {
                    @Override
                    public void call(Object o) {
                        onReviewPosted((ReviewPostedEvent) o);
                    }

                    public void onReviewPosted(ReviewPostedEvent event) {
                        checkFavorite(book_id);
                    }
                });

        // night mode toggle
        EventBus.getDefault()
                .toObservable(ToggleNightModeEvent.class).compose(bindToLifecycle())
                .subscribe(
                new Action1() {
                    @Override
                    public void call(Object o) {
                        onToggleNightMode((ToggleNightModeEvent) o);
                    }

                    public void onToggleNightMode(ToggleNightModeEvent event) {
                        toggleNightMode();
                    }
                });



        // The throttled listener ignores rapid repeat taps. After the book is stored on the shelf,
        // the button is disabled and the flags are set, so one more tap cannot add it again.
        addCase.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View paramAnonymousView) {
                BookRepository.INSTANCE.addRecommendToBookshelf(recommendBook);

                    markCollected();
            }
        });


        /**
         * 监听器监听详情页滚动多少距离
         */
        mNestedScrollView.setScrollViewListener(new ScrollListener());
        // Opens the discussion screen for the same book id.
        findViewById(R.id.book_discuss).setOnClickListener(v -> startActivity(new Intent(this, BookdiscussActivity.class).putExtra("book_id", book_id)));


    }

    /**
     * Marks the book as shelved. Unlike checkFavorite, it also disables the button.
     */
    public  void markCollected() {
        addCase.setEnabled(false);
        addCase.setText("已收藏");
        isBookShelf = true;
        isFav = 1;
    }

    /**
     * 布局资源
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    /**
     * 绑定加载视图，回调时重新请求详情
     */
    private void init() {
        BookRepository.INSTANCE.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Object invoke() {
                ((BookDetailPresenter) getPresenter()).loadBookDetail(book_id, uri);
                return null;
            }
        });
    }

    /**
     * Hides the content, shows the loading view in its no-network state, and leaves the retry from
     * init() as the way back to a fresh request.
     */
    public void showNoNetwork() {
        mNestedScrollView.setVisibility(View.GONE);
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_NO_NET);
    }

    /**
     * 获得MVP模式的Presenter对象
     *
     * @return
     */
    public BookDetailPresenter createPresenter() {
        return new BookDetailPresenter();
    }

    /**
     * Takes the shelf state from BookshelfManager. It only ever moves the button into the
     * collected state and never resets the text when the book is absent.
     */
    public void checkFavorite(String bookId) {
        isFav = BookshelfManager.getInstance().hasBook(bookId) ? 1 : 0;
        if (isFav == 1) {
            addCase.setText("已收藏");
            isBookShelf = true;
        }
        if (recommendBook != null) {
            recommendBook.isFav = isFav;
        }
    }

    /**
     * Called with the loaded details. An empty data list shows a toast and finishes the screen.
     * The second isFinishing check then stops the code from reaching get(0) on that empty list.
     */
    public void fillDetail(BookDetailBean bookDateBean) {
        //移除加载网络数据弹出框
        hideLoading();
        if (!isFinishing()) {
            if (bookDateBean.getData().size() <= 0) {
                ToastUtil.showShortText(getString(R.string.To_get_the_details_of_the_book));
                finish();
            }
        }
        if (!isFinishing()) {
            mNestedScrollView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            BookDetailBean.DataBean dataBean = bookDateBean.getData().get(0);
            String bookName = dataBean.getName();
            String writer = dataBean.getAuthor();

            // Only the first data entry is used. The site uri from the intent is stored as both
            // uri and site on the book object.
            recommendBook = new Recommend.RecommendBooks();
            recommendBook.title = dataBean.getName();
            recommendBook._id = dataBean.getBook_main_id();
            recommendBook.author = dataBean.getAuthor();
            recommendBook.cover = dataBean.getCover();
            recommendBook.lastChapter = dataBean.getLast_update_content();
            recommendBook.chaptersCount = dataBean.getChapters();
            recommendBook.updated = dataBean.getLast_update_time();
            recommendBook.isFromSD = false;
            recommendBook.uri = this.uri;
            recommendBook.site = this.uri;

            borwserHistory borwserHistory = new borwserHistory();
            borwserHistory.setAuthor(writer);
            borwserHistory.setBookId(book_id);
            borwserHistory.setBookName(bookName);
            borwserHistory.setUri(uri);
            borwserHistory.setDate(new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss").format(new Date(System.currentTimeMillis())));
            // Deletes any earlier entry for this book id before saving, which leaves one history
            // entry per book carrying the latest visit time.
            BrowserHistoryManager.deleteHistory(this, book_id);
            BrowserHistoryManager.saveHistory(this, borwserHistory);
            // The same cover image loads twice: once with rounded corners of 4 into the cover
            // view, and once unchanged into the background, whose height also drives the scroll
            // fade.
            Glide.with(this)
                    .load(dataBean.getCover())
                    .transform(new BitmapTransformation[]{new RoundedCornerTransformation(this, 4)})
                    .into(bookCover);
            Glide.with(this)
                    .load(dataBean.getCover())
                    .into(backGronud);

            this.bookName.setText(dataBean.getName());
            this.writer.setText(String.format(getString(R.string.author_who), dataBean.getAuthor()));
            // finish_type must be a numeric string. 0 means serializing and any other number means
            // finished.
            if (Integer.parseInt(dataBean.getFinish_type()) == 0) {
                this.bookState.setText(getResources().getString(R.string.state) + getString(R.string.state_Serialization));
            } else {
                this.bookState.setText(getResources().getString(R.string.state) + getString(R.string.state_have_finished));
            }
            this.bookType.setText("分類：" + dataBean.getCategory());

            int chaptersCount = dataBean.getChapters();
            // The chapter count and word count are shown only when there are more than 2 chapters.
            // Words are estimated at 3520 per chapter and shown in units of ten thousand, so 500
            // chapters gives 500*3520/10000 = 176, displayed as "約176萬".
            if (chaptersCount > 2) {
                int chapCount = chaptersCount*3520/ 10000;
                this.chapterNum.setText(String.format("%d", chaptersCount));
                this.wordNum.setText(String.format("約%d萬", chapCount));
            }

            String read_num = dataBean.getRead_num();
            // A read count that is null or shorter than two characters, for example "5", is shown
            // as ">1000" instead.
            if (read_num == null || 2 > read_num.length()) {
                read_num = ">1000";
            }
            this.readNum.setText(read_num);
            this.chapters.setText(dataBean.getLast_update_content());
            this.updateTime.setText(TimeUtils.formatTimeAgo(dataBean.getLast_update_time()));
            dismissLoading();

            /**
             * 根据booklist的标签，获取更详细的标签，详情，分类，喜欢等信息
             */
            final String description = dataBean.getDescription();
            tvlongIntro.setText(description);
            Boolean mAutoParseNext = true;
            // Looks the book up again by the inverse-processed name and author. The callback only
            // adds to or replaces what was already shown, and it does nothing when no book is
            // found.
            BookInfoSearch.SearchHelper.search(StringUtil.processTextInverse(bookName), StringUtil.processTextInverse(writer), mAutoParseNext, new Function1() {
                @Override
                public Object invoke(Object o) {
                    return onResult((BookModels.BookInfo) o);
                }

                public Unit onResult(BookModels.BookInfo book) {
                    if (book != null) {
                        List tags = book.getTags();
                        String intro = book.getIntro();
                        List<String> like = book.getLike();
                        // The first tag becomes the category only when the lookup returns at least
                        // two tags.
                        if (tags.size() > 1) {
                            bookType.setText("分類：" + StringUtil.processText((String) tags.get(0)));
                        }
                        // The lookup intro replaces the listed description only when it is longer.
                        if (intro.length() > description.length()) {
                            tvlongIntro.setText(StringUtil.processText(intro));
                        }
                        if (book.getUpdate() > 0) {
                            updateTime.setText(TimeUtils.formatTimeAgo(String.valueOf(book.getUpdate())));
                        }
                        if (book.getChapter() > 1) {
                            int chapter = book.getChapter();
                            if (chapter > 2) {
                                int wordCount = chapter * 3520 / 10000;
                                chapterNum.setText(String.format("%d", chapter));
                                wordNum.setText(String.format("約%d萬", wordCount));
                            }
                        }
                        // The "like" list replaces the tags whenever it has any entries, or when
                        // there are two tags or fewer. For example, 3 tags with an empty like list
                        // keep the tags, while 2 tags with an empty like list leave nothing to
                        // show.
                        if (1 <= like.size() || tags.size() <= 2) {
                            tags = like;
                        }
                        // Builds a wrapping row of clickable tags and appends it to llTagSpan.
                        // Each tag opens a tag search with the text stored on the tag view.
                        if (tags.size() > 0) {
                            FlexboxLayout layout = new FlexboxLayout(context);
                            layout.setFlexWrap(FlexWrap.WRAP);// 自动换行
                            layout.setJustifyContent(JustifyContent.SPACE_AROUND);// 均匀分布
                            for (String tag : (List<String>) tags) {
                                String tagText = StringUtil.processText(tag);
                                TagView tagView = new TagView(context, 1000, tagText, -1, tagText);
                                tagView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SearchTagsActivity.start(context, (String) view.getTag(), "1");
                                    }
                                });
                                layout.addView(tagView);
                            }
                            llTagSpan.addView(layout);
                            llTagSpan.setVisibility(View.VISIBLE);
                        }
                    }
                    return null;
                }
            });

        }
    }

    /**
     * The back, writer, share, read, book_type and more_chapters ids are wired here, and each one
     * branches by view id.
     */
    @OnClick({R.id.back, R.id.more_chapters, R.id.share, R.id.read, R.id.writer, R.id.book_type})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.writer:
                // 作者搜索
                Intent intent = new Intent();
                intent.setClass(context, SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // Author search takes the author from recommendBook, so it depends on fillDetail
                // having run.
                bundle.putString("writer", recommendBook.author);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.book_type:
                // 类别搜索
                String defaultTag = recommendBook.title;
                // The category label has the form "分類：name". Splitting on the full-width colon
                // takes the name, and the book title is used when there is no name or the name is
                // "None". For example, "分類：玄幻" searches for "玄幻". A search term of one character
                // or less starts no search.
                String[] tags = bookType.getText().toString().split("：");
                if (tags.length > 1 && !tags[1].equals("None")) {
                    defaultTag = tags[1];
                }
                if (defaultTag.length() > 1) {
                    SearchTagsActivity.start(context, defaultTag, "1");
                }
                break;
            case R.id.more_chapters:
                Intent intent1 = new Intent(this, ChangeHttpDetailActivity.class);
                Bundle bundle1 = new Bundle();
                // The change-source screen receives the serialized book together with the same id
                // and uri this screen was opened with.
                bundle1.putSerializable("recommendBooks", recommendBook);
                bundle1.putString("book_id", book_id);
                bundle1.putString("uri", uri);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.share:
                share();
                break;
            case R.id.read:
                // Reading is possible only after the details have loaded. The current shelf flag
                // is passed along, and "from" is set to "detail".
                if (recommendBook != null) {
                    Intent intent3 = new Intent(context, ReadActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("recommendBooks", recommendBook);
                    bundle.putBoolean("isBookShelf", isBookShelf);
                    bundle.putString("from", "detail");
                    intent3.putExtras(bundle);
                    AppBootstrap.INSTANCE.startActivityAfterAd(this, intent3, -1);
                }
                break;
            case R.id.back2:
                this.mDrawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            default:
                break;
        }
    }

    private void share() {
        AppDialogs.instance.shareApp(context);
    }

    /**
     * 返回键：抽屉打开时关闭抽屉，否则关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the right drawer open, back closes only the drawer. Otherwise it finishes the
        // screen. Every key code returns true, so other keys also end here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                finish();
            }
        }
        return true;
    }


    public void toggleNightMode() {
        // Flips the current night bit from the configuration, stores the choice under "isNight",
        // and recreates the screen to apply it. Any value other than yes or no falls back to day
        // mode.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                SharedPrefsHelper.getInstance().putBoolean("isNight", false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                SharedPrefsHelper.getInstance().putBoolean("isNight", true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                recreate();
                break;
            default:
                SharedPrefsHelper.getInstance().putBoolean("isNight", false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears this screen's static handle and also the handle on ReadActivity.
        instance = null;
        ReadActivity.instance = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the button is disabled unless "result_is_collected" is explicitly false,
        // since a missing extra counts as true. isBookShelf and isFav are left unchanged here.
        switch (resultCode) {
            case RESULT_OK: {
                Log.d("ReadActivity", data.getBooleanExtra("result_is_collected", true) + "");
                if (data.getBooleanExtra("result_is_collected", true)) {
                    addCase.setEnabled(false);
                    addCase.setText("已收藏");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 关闭loading
     */
    public void dismissLoading() {
        hideLoading();
    }

    /**
     * Fades the top bar's black background as the content scrolls past the background image.
     */
    class ScrollListener implements MyScrollView.ScrollListener {

        private ScrollListener() {
        }

        @Override
        public void onScrolled(MyScrollView scrollView, int x,
                               int y, int oldx, int oldy) {
            // The fade ends 50dp before the bottom of the background image. Scroll up to 50px
            // stays fully transparent.
            int maxHeight = backGronud.getHeight() - DeviceUtils.dp2px(BookDetailActivity.this, 50);
            if (scrollView.getScrollY() <= 50) {
                scrollAlpha = 0;
            } else if (scrollView.getScrollY() > maxHeight) {
                scrollAlpha = 255;
            } else {
                // Scales linearly between the two bounds. For example, a 600px background with a
                // 50dp margin of 150px gives a maxHeight of 450, so a scroll of 250 gives
                // 255*(250-50)/(450-50) = 127.
                scrollAlpha = (255 * (scrollView.getScrollY() - 50)) / (maxHeight - 50);
            }
            if (scrollAlpha <= 0) {
                llTop.setBackgroundColor(Color.argb(0, 0, 0, 0));
            } else if (scrollAlpha >= 255) {
                llTop.setBackgroundColor(Color.argb(255, 0, 0, 0));
            } else {
                llTop.setBackgroundColor(Color.argb(scrollAlpha, 0, 0, 0));
            }
        }
    }

}
