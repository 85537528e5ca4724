/*
 * Robolectric tests that drive the reader's activities and services against a local server,
 * started once per class from the files under stubs/standin, whose base address every test shares
 * through the reader.server property. Before each test the shelf, the reading records of both seed
 * books and the download list are emptied, so every test shelves its own books through
 * BookRepository. Most loading finishes later, so tests poll: they idle the main looper and sleep
 * until a list, a cache or a field reaches the expected value, then assert on laid-out rows. The
 * helpers list, waitFor, row, menu, popup, shown and state carry the shared steps: laying a list
 * out, waiting for its rows, finding a row, picking a shelf menu item, opening the top-right menu,
 * reading visible text and reading the download's progress field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.appcompat.R.attr;
import android.util.TypedValue;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbetec.reader.DiamondActivity;
import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.ChangeHttpActivity;
import com.fenbetec.reader.activity.ChangeHttpDetailActivity;
import com.fenbetec.reader.activity.LoadActivity;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.bookcase.SelfActivity;
import com.fenbetec.reader.activity.login.SuggestionActivity;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.service.ChkService;
import com.fenbetec.reader.service.DownloadData;
import com.fenbetec.reader.service.DwnService;
import com.fenbetec.reader.service.LoadService;
import com.v3reader.book.R;

import java.io.File;
import java.util.List;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookcase's jobs against the stand-in server: a shelf book listed, opened and deleted from its
 * menu; a download queued from the menu, run by LoadService and shown finished in LoadActivity;
 * the change-source screen listing the server's sources and switching the reader to one; the
 * new-chapter check marking a shelf book and notifying; the pull's check marking the open shelf;
 * the popup menu's night mode, feedback and share; the main screen remade by night mode, with one
 * page and batch delete; the message lists; the JS-bridge test page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookcaseTest {
    static String server;

    /**
     * Runs once before any test, so the server and the reader.server property exist before the
     * first activity or service is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        server = new standin.StandInServer(new File("stubs/standin")).start();
        System.setProperty("reader.server", server);
    }

    @Before
    public void emptyShelf() {
        // the shelf, the reading record and the download list outlive a test
        BookCacheManager.getInstance().deleteChapters("10001");
        BookCacheManager.getInstance().deleteRecord("10001");
        BookCacheManager.getInstance().deleteRecord("10002");
        // Reads page 0 again after each round of removals, so books that move up into the first
        // page are removed too; the loop ends only when page 0 comes back empty.
        for (List<Bookshelf> page; !(page = BookshelfManager.getInstance().findPagedBookshelf(0, 0)).isEmpty(); ) {
            for (Bookshelf b : page) BookshelfManager.getInstance().remove(b._id);
        }
        // Removes download entries by book id, so state() returns null at the start of every test.
        for (DownloadData d : DownloadDao.getInstance(AppContextHolder.getContext()).queryAll()) {
            DownloadDao.getInstance(AppContextHolder.getContext()).deleteByBookId(d.getBookid());
        }
    }

    /** The seed's first book (three chapters), put on the shelf the way the reader does. */
    static Recommend.RecommendBooks shelve() {
        Recommend.RecommendBooks r = new Recommend.RecommendBooks();
        r._id = "10001";
        r.title = "青雲劍錄";
        r.author = "林素";
        // Built from the server prefix, so the reader and the change-source screens ask this
        // server for the book.
        r.uri = server + "book/book_info/10001";
        r.updated = "2026-12-12 21:00:00";
        // Shelves the book by the same call the app uses for a recommended book.
        BookRepository.instance.addRecommendToBookshelf(r);
        return r;
    }

    /**
     * Accepts either the content layout, whose inner list it unwraps, or a plain RecyclerView.
     * Measuring and laying out at 480 by 2000 pixels makes the list bind rows as child views, and
     * getChildAt and row see only laid-out children.
     */
    static RecyclerView list(View list) {
        RecyclerView rv = list instanceof XRecyclerContentLayout ? ((XRecyclerContentLayout) list).getRecyclerView() : (RecyclerView) list;
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /**
     * Polls up to 200 rounds with a 50 ms sleep, about ten seconds, until the adapter holds
     * exactly rows items. For an XRecyclerView the adapter is the footer wrapper, which counts a
     * set footer as one more row. It lays out again before returning, so callers can read the new
     * rows at once.
     */
    static boolean waitFor(RecyclerView rv, int rows) throws InterruptedException {
        for (int i = 0; i < 200 && (rv.getAdapter() == null || rv.getAdapter().getItemCount() != rows); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        list(rv);
        return rv.getAdapter().getItemCount() == rows;
    }

    /**
     * Long-clicks the first shown row to open the shelf's list dialog, then clicks the item at
     * that index. Going by the tests, item 0 shows the row's tv_top marker, 2 queues a download, 3
     * removes the book and 4 enables ticking books for batch delete. Idling runs the work the
     * click posts.
     */
    private static void menu(RecyclerView shelf, int item) {
        shelf.getChildAt(0).performLongClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        dlg.getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shelfBookOpensTheReaderAndIsDeletedFromItsMenu() throws Exception {
        shelve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = list(main.findViewById(R.id.bookcase_Xrecy));
        assertTrue(waitFor(shelf, 1));
        assertEquals("青雲劍錄", ((TextView) shelf.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

        // A row click starts the reader with the book and the from extra, checked through the
        // shadow's record of started activities.
        shelf.getChildAt(0).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("bookcase", read.getStringExtra("from"));
        assertEquals("10001", ((Recommend.RecommendBooks) read.getSerializableExtra("recommendBooks"))._id);
        // the reader takes the book's source list and its three chapters from the server
        Robolectric.buildActivity(ReadActivity.class, read).setup();
        for (int i = 0; i < 200 && BookCacheManager.getInstance().findChapters("10001").size() < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(3, BookCacheManager.getInstance().findChapters("10001").size());

        menu(shelf, 0);
        assertTrue(waitFor(shelf, 1));
        assertEquals(View.VISIBLE, shelf.getChildAt(0).findViewById(R.id.tv_top).getVisibility());

        // Item 3 removes the book, so the list drops to no rows and the shelf store no longer
        // holds it.
        menu(shelf, 3);
        assertTrue(waitFor(shelf, 0));
        assertFalse(BookshelfManager.getInstance().hasBook("10001"));
    }

    @Test
    public void aFullShelfStaysWhenTheNextPageIsEmpty() throws Exception {
        // Twenty books with distinct ids: i from 0 to 9 gives 20000 to 20009, and 10 to 19 gives
        // 200010 to 200019.
        for (int i = 0; i < 20; i++) {
            Recommend.RecommendBooks r = new Recommend.RecommendBooks();
            r._id = "2000" + i;
            r.title = "書" + i;
            r.updated = "2026-12-12 21:00:00";
            BookRepository.instance.addRecommendToBookshelf(r);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = list(main.findViewById(R.id.bookcase_Xrecy));
        assertTrue(waitFor(shelf, 20));
        // a full page: scrolling to its end asks for page 1, which holds no book
        shelf.layout(0, 0, 480, 300);
        shelf.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        // The empty page must leave the content layout visible and keep all twenty rows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookcase_Xrecy).getVisibility());
        assertEquals(20, shelf.getAdapter().getItemCount());
    }

    @Test
    public void queuedDownloadSavesEveryChapterAndShowsFinished() throws Exception {
        shelve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Handles one LoadService intent on the test thread before any download is queued.
        Robolectric.buildIntentService(LoadService.class, new Intent(main, LoadService.class)).create().handleIntent();
        RecyclerView shelf = list(main.findViewById(R.id.bookcase_Xrecy));
        assertTrue(waitFor(shelf, 1));

        // Item 2 queues the download; the first poll waits, 20 ms per round, for the download
        // entry to exist.
        menu(shelf, 2);
        for (int i = 0; i < 200 && state() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the manager, open while the download runs, follows it to the end
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // state() returns yes once the download is finished, as the assertions below rely on.
        for (int i = 0; i < 200 && !"yes".equals(state()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("yes", state());
        for (String chapter : new String[]{"第一章 斷劍", "第二章 入山", "第三章 試劍"}) {
            // Each chapter's file is found under the book id, the md5 of the processed chapter
            // title and source 1.
            assertNotNull(chapter, BookCacheManager.getInstance().findCachedFile("10001", StringUtil.md5(StringUtil.processTextInverse(chapter)), "1"));
        }

        ShadowLooper.idleMainLooper();
        RecyclerView rows = list(load.findViewById(R.id.xRecyclerContentLayout));
        assertTrue(waitFor(rows, 1));
        // The row shows three of three chapters and the string for a finished download.
        assertEquals("3/3", ((TextView) rows.getChildAt(0).findViewById(R.id.num_progressbar)).getText().toString());
        assertEquals(load.getString(R.string.download_completion), ((TextView) rows.getChildAt(0).findViewById(R.id.progress_state)).getText().toString());
    }

    @Test
    public void newChapterCheckMarksTheOpenedBookAndNotifies() throws Exception {
        shelve();
        // A reading record with source 1 marks book 10001 as opened, so the check has a source to
        // ask for it.
        BookRecordBean record = new BookRecordBean();
        record.setBookId("10001");
        record.setSourceId("1");
        BookCacheManager.getInstance().saveRecord(record);
        // a second book, put on the shelf but never opened, has no source to ask
        Recommend.RecommendBooks unread = new Recommend.RecommendBooks();
        unread._id = "10002";
        unread.title = "長街燈火";
        unread.author = "周未";
        unread.updated = "2026-12-12 21:00:00";
        BookRepository.instance.addRecommendToBookshelf(unread);

        // the check runs only with the storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the service and delivers one start command with flags 0 and start id 1; the
        // check is then called directly, with the looper idled afterwards.
        DwnService service = Robolectric.buildService(DwnService.class).create().startCommand(0, 1).get();
        service.doUpdateCheck(service.getApplicationContext());
        ShadowLooper.idleMainLooper();
        ChkService.Companion.stopService();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification, counting one updated book, because 10002 has no record and so no
        // source.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("更新了1本小說", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        RecyclerView shelf = list(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.bookcase_Xrecy));
        assertTrue(waitFor(shelf, 2));
        assertEquals("the updated book comes first, with its badge", "青雲劍錄", ((TextView) shelf.getChildAt(0).findViewById(R.id.book_name)).getText().toString());
        assertEquals(View.VISIBLE, shelf.getChildAt(0).findViewById(R.id.tv_is_latest).getVisibility());
    }

    /**
     * Null when no download entry exists; otherwise the progress field of the first entry, which
     * the download test expects to read yes when the download is finished.
     */
    private static String state() {
        return DownloadDao.getInstance(AppContextHolder.getContext()).queryAll().isEmpty() ? null
                : DownloadDao.getInstance(AppContextHolder.getContext()).queryAll().get(0).getLastChapter();
    }

    @Test
    public void changeSourceListsTheServersSourcesAndReopensTheReaderOnOne() throws Exception {
        Recommend.RecommendBooks r = shelve();
        // Source 1 is recorded as the one being read, so the reader reopens on the matching
        // source.
        BookRecordBean record = new BookRecordBean();
        record.setBookId("10001");
        record.setSourceId("1");
        BookCacheManager.getInstance().saveRecord(record);
        // The third chapter's name and number go with the request, so the screen can sort sources
        // by whether they hold that chapter.
        Intent intent = new Intent().putExtra("chapterName", "第三章 試劍").putExtra("bookId", "10001")
                .putExtra("uri", r.uri).putExtra("chapter", "3").putExtra("recommendBooks", r);
        ChangeHttpActivity change = Robolectric.buildActivity(ChangeHttpActivity.class, intent).setup().get();
        RecyclerView matched = list(change.findViewById(R.id.xRecyclerView));
        // the second source lags one chapter behind, so it lacks the third chapter
        assertTrue(waitFor(matched, 1));
        assertTrue(waitFor(list(change.findViewById(R.id.xRecyclerView2)), 1));
        assertEquals("筆趣書屋", ((TextView) matched.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

        // Clicking the matching source opens a confirm dialog; its positive button starts the
        // reader on that source's contents list and finishes this screen.
        matched.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent read = shadowOf(change).getNextStartedActivity();
        assertEquals("change", read.getStringExtra("from"));
        assertEquals(server + "book/toc/10001/1", read.getStringExtra("uri"));
        assertTrue(change.isFinishing());

        // from the book's detail page: every source, the chosen one recorded for the chapter list
        intent = new Intent().putExtra("book_id", "10001").putExtra("uri", r.uri).putExtra("recommendBooks", r);
        ChangeHttpDetailActivity detail = Robolectric.buildActivity(ChangeHttpDetailActivity.class, intent).setup().get();
        RecyclerView sources = list(detail.findViewById(R.id.xRecyclerView));
        assertTrue(waitFor(sources, 2));
        sources.getChildAt(1).performClick();
        assertEquals("2", BookCacheManager.getInstance().findRecord("10001").getSourceId());
        assertEquals("2", shadowOf(detail).getNextStartedActivity().getStringExtra("source_id"));
    }

    @Test
    public void changeSourceListsABookNeverReadAndRecordsTheChosenSource() throws Exception {
        Recommend.RecommendBooks r = shelve();
        Intent intent = new Intent().putExtra("chapterName", "第三章 試劍").putExtra("bookId", "10001")
                .putExtra("uri", r.uri).putExtra("chapter", "3").putExtra("recommendBooks", r);
        ChangeHttpActivity change = Robolectric.buildActivity(ChangeHttpActivity.class, intent).setup().get();
        RecyclerView matched = list(change.findViewById(R.id.xRecyclerView));
        assertTrue(waitFor(matched, 1));
        assertTrue(waitFor(list(change.findViewById(R.id.xRecyclerView2)), 1));
        matched.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no record saved beforehand, confirming the first source creates a record holding
        // source 1.
        assertEquals("1", BookCacheManager.getInstance().findRecord("10001").getSourceId());
    }

    /** The text of the shown text views under v. */
    static String shown(View v) {
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder text = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) text.append(shown(((ViewGroup) v).getChildAt(i)));
        return text.toString();
    }

    /**
     * Clicks the top-right image and returns the content of the newest popup window known to the
     * shadow application.
     */
    static View popup(MainActivity main) {
        main.findViewById(R.id.top_right_img).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void emptyShelfShowsOneNoticeAndPopupOpensFeedbackAndNightMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 100 rounds for the empty-shelf notice, which appears only once loading ends.
        for (int i = 0; i < 100 && !shown(main.getWindow().getDecorView()).contains("沒有檔案"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String text = shown(main.getWindow().getDecorView());
        // Only the app's own notice shows: XRecyclerContentLayout's default empty text and the
        // third string must not appear on the screen.
        assertTrue(text, text.contains("≥﹏≤ , 沒有檔案!") && !text.contains("暫無資料") && !text.contains("登入"));

        View menu = popup(main);
        // The menu item holding the share text is read as the first child of the tv_manager group.
        assertNotNull("the menu has its own background over the shelf", menu.getBackground());
        assertEquals("分享", ((TextView) ((ViewGroup) menu.findViewById(R.id.tv_manager)).getChildAt(0)).getText().toString());
        assertEquals("意見反饋", ((TextView) menu.findViewById(R.id.dot_feedback)).getText().toString());
        menu.findViewById(R.id.tv_edit).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(SuggestionActivity.class.getName(), feedback.getComponent().getClassName());
        Robolectric.buildActivity(SuggestionActivity.class, feedback).setup();

        // Toggles night mode; a MainActivity built afterwards must resolve isLightTheme to 0, a
        // dark theme.
        popup(main).findViewById(R.id.tv_show_mode).performClick();
        ShadowLooper.idleMainLooper();
        TypedValue light = new TypedValue();
        Robolectric.buildActivity(MainActivity.class).setup().get().getTheme().resolveAttribute(attr.isLightTheme, light, true);
        assertEquals("the screen comes back dark", 0, light.data);
    }

    @Test
    public void pullMarksOnlyTheGrownBookOnTheOpenShelfAndReadingCountsDown() throws Exception {
        // 10001 read from the shelf
        shelve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = list(main.findViewById(R.id.bookcase_Xrecy));
        assertTrue(waitFor(shelf, 1));
        shelf.getChildAt(0).performClick();
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits until the reader has set a non-zero current chapter on the shelf entry for 10001,
        // the only shelved book at that point.
        for (int i = 0; i < 200 && BookshelfManager.getInstance().findLocalBookshelf().get(0).curChapter == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Closes the reader through pause, stop and destroy before the shelf is changed.
        reader.pause().stop().destroy();
        // 10002, shelved before with no count, has grown since
        Recommend.RecommendBooks grown = new Recommend.RecommendBooks();
        grown._id = "10002";
        grown.title = "長街燈火";
        grown.updated = "2026-12-12 21:00:00";
        BookRepository.instance.addRecommendToBookshelf(grown);
        BookRecordBean record = new BookRecordBean();
        record.setBookId("10002");
        record.setSourceId("1");
        BookCacheManager.getInstance().saveRecord(record);
        // Opening the reader recorded source 1 for the shelf book.
        assertEquals("1", BookCacheManager.getInstance().findRecord("10001").getSourceId());

        ((XRecyclerContentLayout) main.findViewById(R.id.bookcase_Xrecy)).getRecyclerView().onRefresh();
        // Re-lays out every round, because row sees only laid-out children and the refreshed rows
        // arrive later.
        for (int i = 0; i < 200 && (row(shelf, "長街燈火") == null || !row(shelf, "長街燈火").findViewById(R.id.tv_is_latest).isShown()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            list(shelf);
        }
        assertTrue("the grown book's badge", row(shelf, "長街燈火").findViewById(R.id.tv_is_latest).isShown());
        assertFalse(row(shelf, "青雲劍錄").findViewById(R.id.tv_is_latest).isShown());
        // The read book keeps no update badge and shows two unread chapters.
        assertEquals("2章未讀", ((TextView) row(shelf, "青雲劍錄").findViewById(R.id.tv_has_read)).getText().toString());
    }

    @Test
    public void mainScreenMadeAgainShowsOnePageAndBatchDeletesTheTickedBook() throws Exception {
        shelve();
        Recommend.RecommendBooks kept = new Recommend.RecommendBooks();
        kept._id = "10002";
        kept.title = "長街燈火";
        kept.updated = "2026-12-12 21:00:00";
        BookRepository.instance.addRecommendToBookshelf(kept);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Moves to another page through tv_middle and back to the bookcase through rb_bookcase
        // before the night-mode toggles.
        main.get().findViewById(R.id.tv_middle).performClick();
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.rb_bookcase).performClick();
        ShadowLooper.idleMainLooper();
        // night mode on and off from the bookcase menu, each remaking the screen
        for (int i = 0; i < 2; i++) {
            popup(main.get()).findViewById(R.id.tv_show_mode).performClick();
            ShadowLooper.idleMainLooper();
        }
        ViewGroup pages = main.get().findViewById(R.id.container_main);
        int shownPages = 0;
        // Counts the shown children of the page container; a remade screen must show exactly one
        // page, the bookcase.
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).isShown()) shownPages++;
        assertEquals(1, shownPages);
        assertTrue(((android.widget.RadioButton) main.get().findViewById(R.id.rb_bookcase)).isChecked());
        assertTrue(main.get().findViewById(R.id.bookcase_Xrecy).isShown());

        RecyclerView shelf = list(main.get().findViewById(R.id.bookcase_Xrecy));
        assertTrue(waitFor(shelf, 2));
        // Item 4 enables ticking; only the ticked book is removed when Del_Btn is clicked.
        menu(shelf, 4);
        row(shelf, "青雲劍錄").performClick();
        main.get().findViewById(R.id.Del_Btn).performClick();
        assertTrue(waitFor(shelf, 1));
        assertFalse(BookshelfManager.getInstance().hasBook("10001"));
        assertTrue(BookshelfManager.getInstance().hasBook("10002"));
    }

    /**
     * Scans only the attached children, so it returns null for a title not yet laid out; callers
     * run list or waitFor first.
     */
    static View row(RecyclerView shelf, String title) {
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (((TextView) shelf.getChildAt(i).findViewById(R.id.book_name)).getText().toString().equals(title)) return shelf.getChildAt(i);
        }
        return null;
    }

    @Test
    public void messageListsLoadTheirFirstPageWhenOpened() throws Exception {
        // Logs in through StoreTest's helper, so the message pages can load for the signed-in
        // user.
        StoreTest.logIn();
        SelfActivity self = Robolectric.buildActivity(SelfActivity.class).setup().get();
        View pages = self.findViewById(R.id.viewPager);
        // Splitting on the notice text gives one more piece than there are notices, and shown ends
        // every text with a bar, so the last piece is never empty. Two notices give three pieces,
        // which ends the poll.
        for (int i = 0; i < 200 && shown(pages).split("沒有檔案").length < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // reader01 has neither follow messages nor circle notices yet
        assertEquals(shown(pages), 2, shown(pages).split("沒有檔案").length - 1);
        assertFalse(shown(pages).contains("讀入中"));
        assertFalse(shown(pages).contains("暫無資料"));
    }

    @Test
    public void jsBridgeTestPageButtonCallsThePage() {
        DiamondActivity page = Robolectric.buildActivity(DiamondActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        ((ViewGroup) web.getParent()).getChildAt(0).performClick();
        assertEquals("sum(1,2)", shadowOf(web).getLastEvaluatedJavascript());
        // Feeding 3 to the stored callback makes the activity show the result in a toast.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("3");
        assertEquals("js返回的結果為=3", ShadowToast.getTextOfLatestToast());
    }
}
