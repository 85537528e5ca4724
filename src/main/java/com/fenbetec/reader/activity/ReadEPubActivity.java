/*
 * Opens an EPUB file passed as a file URI and shows its spine documents as pages in a swipeable
 * pager, with a chapter list in a popup under the toolbar. Setup runs as one chain: initData
 * colours the status bar and calls initToolbar, which reads the path from the intent and starts
 * loadBook; the book is parsed and unpacked on a background thread, and only then are the pager
 * and the chapter popup built on the UI thread. Popup rows list table-of-contents entries and are
 * turned into spine indices before the pager moves. The menuVisible flag, shared by the show, hide
 * and callback methods, keeps the toolbar and fullscreen state in step.
 */
package com.fenbetec.reader.activity;

import android.support.v4.content.ContextCompat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.view.epubview.DirectionalViewpager;
import com.v3reader.book.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import unnamed.StoragePaths;
import unnamed.ChapterAdapter;
import unnamed.ReaderPagerAdapter;
import unnamed.FileUtils;
import unnamed.StatusBarUtil;
import unnamed.Callback;
import unnamed.LoadingDialog;
import unnamed.TxtChapter;
import android.support.v4.content.ContextCompat;
import unnamed.BaseActivity;

/**
 * Shows an EPUB
 */

public class ReadEPubActivity extends BaseActivity implements Callback {

    private String bookName;
    private Book book;
    private ArrayList<TOCReference> tocReferences;
    private List<SpineReference> spineReferences;

    private ReaderPagerAdapter pageAdapter;
    private ChapterAdapter chapterAdapter;
    /**
     * Written only by the chapter popup's click handler; stays 0 until a chapter has been picked.
     */
    private int currentChapter;

    private ListPopupWindow chapterPopup;
    private LoadingDialog loadingDialog;

    private String filePath;
    /**
     * Returned by StatusBarUtil and recoloured when the bars toggle; stays null when the status
     * bar is left alone, which both toggles check for.
     */
    private View statusBarView = null;
    /**
     * Chooses the status bar treatment in initData: 0 uses the nor1 colour, -1 leaves the bar
     * untouched, and any other value is applied as given. The same value is painted back onto the
     * status bar view when the bars reappear.
     */
    private int statusBarColor = 0;

    /**
     * Passed to ReaderPagerAdapter when the pager is built, so it only has an effect if set before
     * loading finishes.
     */
    public boolean singlePage = false;
    /**
     * Filled by linkChapterTitles on the background thread and read in onPostExecute on the UI
     * thread, after the background work has returned.
     */
    private List<TxtChapter> chapterList = new ArrayList<>();
    /**
     * Starts true so that the onCancel fired after the toolbar's first layout actually hides the
     * bars.
     */
    private boolean menuVisible = true;

    /**
     * The path is wrapped as a file URI with ACTION_VIEW; initToolbar later strips the scheme and
     * decodes it back, so intents from elsewhere must carry the same form.
     */
    public static void start(Context context,String filePath){
        Intent intent = new Intent(context,ReadEPubActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.startActivity(intent);
    }

    @BindView(R.id.epubViewPager)
    DirectionalViewpager viewpager;

    @BindView(R.id.toolbar_title)
    TextView tvTitle;

    @BindView(R.id.toolbar_menu)
    ImageView ivMenu;

    @BindView(R.id.common_toolbar)
    Toolbar mCommonToolbar;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }
    /**
     * The status bar is set up before initToolbar, so the status bar view already exists by the
     * time the bar toggles recolour it.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (statusBarColor == 0) {
            statusBarView = StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        } else if (statusBarColor == -1) {
            // do nothing
        } else {
            statusBarView = StatusBarUtil.applyStatusBarColor(this, statusBarColor);
        }
        initToolbar();
    }

    private void initToolbar() {

        setSupportActionBar(mCommonToolbar);

        // Hides the bars once, after the toolbar's first layout pass, when its height is known for
        // the slide-up; the listener removes itself first so it does not run on every later
        // layout.
        mCommonToolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The newer removal method is used above JELLY_BEAN, and the older name on
                        // JELLY_BEAN and below.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            mCommonToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mCommonToolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        onCancel();
                    }
                });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCommonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();

        String filePath = Uri.decode(intent.getDataString().replace("file://", ""));

        this.filePath = filePath;
        // Takes the text between the last slash and the last dot, so /sdcard/My Book.epub gives My
        // Book. This name keys the unzip folder and the pager adapter, and the file name needs a
        // dot after its last slash.
        bookName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        loadBook();
    }

    private void loadBook() {
        // Parsing and unzipping run off the UI thread; onPostExecute then builds the pager and
        // after it the popup, both on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                readBook();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                setupViewPager();
                setupChapterPopup();
            }
        }.execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_epub;
    }

    @Override
    public Object createPresenter() {
        return null;
    }
    public void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.hide();
    }

    /**
     * Order matters: the table of contents and the spine must be read before linkChapterTitles
     * uses them, and the archive is unpacked into a cache folder named after the book only after
     * that. An IOException is printed and swallowed, which can leave book and the lists null;
     * setupViewPager checks for that before building its adapter.
     */
    private void readBook() {
        try {
            EpubReader epubReader = new EpubReader();
            book = epubReader.readEpub(new FileInputStream(filePath));
            tocReferences = (ArrayList<TOCReference>) book.getTableOfContents().getTocReferences();
            spineReferences = book.getSpine().getSpineReferences();
            linkChapterTitles();
            FileUtils.unzip(filePath, StoragePaths.EPUB_CACHE_PATH + "/" + bookName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        // Keeps the chapter list's current entry in step with the page being shown, using the
        // pager position.
        viewpager.addOnPageChangeListener(new DirectionalViewpager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                chapterAdapter.setChapter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // After a failed load no adapter is set, but the loading dialog is still hidden below.
        if (book != null && spineReferences != null && tocReferences != null) {
            pageAdapter = new ReaderPagerAdapter(getSupportFragmentManager(), spineReferences, book, bookName, singlePage);
            viewpager.setAdapter(pageAdapter);
        }
        hideLoading();
    }

    private void setupChapterPopup() {
        // chapterList must already be filled, so this runs only from onPostExecute; the first
        // entry starts as current.
        chapterAdapter = new ChapterAdapter();
        chapterAdapter.replaceAll(chapterList);
        chapterAdapter.setChapter(0);

        chapterPopup = new ListPopupWindow(this);
        chapterPopup.setAdapter(chapterAdapter);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // list.
        chapterPopup.setWidth(-1);
        chapterPopup.setHeight(-2);
        chapterPopup.setAnchorView(mCommonToolbar);
        chapterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapterPopup.dismiss();
                // Popup rows match chapterList, which holds only TOC entries with a resource;
                // getSpineIndex counts the same way to find the page.
                currentChapter = position + 1;
                chapterAdapter.setChapter(currentChapter);
                viewpager.setCurrentItem(getSpineIndex(position));

            }
        });
        // Dismissing the popup by any means hides the bars. When hideBars itself dismisses the
        // popup, menuVisible is already false, so this call does nothing and the two don't loop.
        chapterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideBars();
            }
        });
    }

    /**
     * Finds the pager page for a popup row. It counts only TOC entries that have a resource,
     * matching how chapterList was built, then returns the first spine item whose href equals that
     * entry's, ignoring case. Example: TOC [a.html, no resource, c.html] and spine [cover.html,
     * a.html, c.html]; row 1 skips the middle entry, lands on c.html and returns 2. If no spine
     * item matches, or the row is past the end, the row number itself is returned.
     */
    private int getSpineIndex(int position) {
        int count = -1;
        for (TOCReference reference : tocReferences) {
            Resource resource = reference.getResource();
            if (resource != null && ++count == position) {
                for (int i = 0; i < spineReferences.size(); i++) {
                    if (spineReferences.get(i).getResource().getHref().equalsIgnoreCase(resource.getHref())) {
                        return i;
                    }
                }
                break;
            }
        }
        return position;
    }

    /**
     * Gives each spine resource the title of the TOC entry with the same href, ignoring case. Each
     * miss writes an empty title and a match ends the scan, so with a non-empty TOC a spine item
     * that has no TOC entry ends up titled empty. Then one chapter is added per TOC entry with a
     * resource, using that resource's title and href.
     */
    private void linkChapterTitles() {
        int spineSize = spineReferences.size();
        int tocSize = tocReferences.size();
        for (int index = 0; index < spineSize; index++) {
            String hrefS = spineReferences.get(index).getResource().getHref();
            for (int i = 0; i < tocSize; i++) {
                String hrefT = tocReferences.get(i).getResource().getHref();
                if (hrefT.equalsIgnoreCase(hrefS)) {
                    spineReferences.get(index).getResource().setTitle(tocReferences.get(i).getTitle());
                    break;
                } else {
                    spineReferences.get(index).getResource().setTitle("");
                }
            }
        }
        for (int index = 0; index < tocSize; index++) {
            Resource resource = tocReferences.get(index).getResource();
            if (resource != null) {
                chapterList.add(new TxtChapter(resource.getTitle(), resource.getHref()));
            }
        }
    }

    /**
     * Builds the on-disk path of a TOC entry's file inside the book's folder, inserting the
     * content folder unless the content sits at the folder's root. The position indexes
     * tocReferences directly, so it counts entries without a resource, unlike the popup rows.
     */
    public String getChapterPath(int position) {
        TOCReference chapter = tocReferences.get(position);
        Resource resource = chapter.getResource();
        String chapterHref = resource.getHref();
        String decodedPath = FileUtils.getContentFolder(FileUtils.getBookDir(bookName));
        if (FileUtils.isContentInRoot(FileUtils.getBookDir(bookName))) {
            return FileUtils.getBookDir(bookName) + "/" + chapterHref;
        } else {
            return FileUtils.getBookDir(bookName) + "/" + decodedPath + "/" + chapterHref;
        }
    }

    /**
     * Toggles the bars: hides them when shown, shows them when hidden.
     */
    @Override
    public void onConfirm() {
        if (menuVisible) {
            hideBars();
        } else {
            // make bars visible
            showBars(1);
        }
    }
    /**
     * Only ever hides, and only while the bars are shown; also runs once after the toolbar's first
     * layout.
     */
    @Override
    public void onCancel() {
        if (menuVisible) {
            hideBars();
        }
    }
    /**
     * 显示bar
     */
    private void showBars(final int position) {
        // Leaves fullscreen first so the status bar returns together with the toolbar. Position 0
        // keeps the toolbar flat and any other value raises it by 1; the only caller here passes
        // 1.
        clearFullscreenFlag();

        // Slides the toolbar back to its laid-out place in 180 ms, the same duration the hide
        // uses.
        mCommonToolbar.animate().translationY(0).setInterpolator(new LinearInterpolator())
                .setDuration(180).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setToolbarElevation(position == 0 ? 0 : 1);
            }
        });
        // hide the bars again after a minute if they are still shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(menuVisible) {
                            hideBars();
                        }
                    }
                });
            }
        }, 60000L);


        // Set after the timer is posted but before it can run, so the timer sees true unless the
        // bars were hidden in the meantime.
        menuVisible = true;
    }

    private void clearFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps the other window flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(statusBarColor);
        }
    }

    /**
     * 隐藏bar
     */
    private void hideBars() {
        // The guard makes repeat calls do nothing while the bars are hidden or already sliding
        // away.
        if (menuVisible) {

            // Moves the toolbar up by its own height, off the top of the screen.
            mCommonToolbar.animate().translationY(-mCommonToolbar.getHeight())
                    .setInterpolator(new LinearInterpolator()).setDuration(180).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setToolbarElevation(0);
                    // Fullscreen, flat elevation and popup dismissal wait for the slide to end, so
                    // the window goes fullscreen only once the toolbar is out of view.
                    setFullscreenFlag();
                    if (chapterPopup != null && chapterPopup.isShowing()) {
                        chapterPopup.dismiss();
                    }
                }

            });
            // Cleared at once rather than at animation end, so a tap during the slide already
            // counts the bars as hidden.
            menuVisible = false;
        }
    }

    private void setFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets only the fullscreen bit; the status bar strip goes transparent to match.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setToolbarElevation(float elevation) {
        // The runtime check keeps setElevation from being called below API 21; @TargetApi only
        // quiets the lint check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mCommonToolbar.setElevation(elevation);
    }

    @OnClick(R.id.toolbar_menu)
    public void showMenu() {
        // Does nothing until loading has built the popup, or while it is already open.
        if(chapterPopup != null && !chapterPopup.isShowing()){
            chapterPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            chapterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            chapterPopup.show();
            chapterPopup.setSelection(currentChapter - 1); //currentChapter count from 1, index count from 0
            ListView lv = chapterPopup.getListView();
            lv.setFastScrollEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open chapter popup, which through its dismiss listener also hides
        // the bars; only a second press leaves the screen.
        if (chapterPopup != null && chapterPopup.isShowing()) {
            chapterPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
