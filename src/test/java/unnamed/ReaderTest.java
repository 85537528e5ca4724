/*
 * Robolectric tests of the reader screen, for a book shelved through BookcaseTest helpers and
 * served by the server that BookcaseTest starts. fromShelf shelves the book, taps its row in
 * MainActivity and returns the intent the tap started. read builds ReadActivity from that intent
 * and waits, through StoreTest.await, until the PageView's loader reports STATUS_FINISH. Tests
 * rebuild the reader with the same intent to check what must persist. Settings, font, source and
 * more-settings screens are built from the intents the reader starts. The shelf is emptied before
 * each test, so the book is always row 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.ChangeHttpActivity;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.detail.MoreSettingActivity;
import com.fenbetec.reader.activity.setting.FrontActivity;
import com.fenbetec.reader.bean.read.FrontBean;
import com.fenbetec.reader.service.DownloadData;
import com.fenbetec.reader.service.LoadService;
import com.fenbetec.reader.widget.page.PageView;
import com.v3reader.book.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader's jobs on the stand-in's first book (three chapters), opened from the shelf: the font
 * size kept on reopen, the whole book cached, a bookmark jump, changing source from the reader, and
 * how the menus, the font list and the more-settings screen show.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @BeforeClass
    public static void server() throws Exception {
        // Reuses BookcaseTest's class set-up, so both classes run against the same server.
        BookcaseTest.server();
    }

    @Before
    public void emptyShelf() {
        // A fresh BookcaseTest instance is made only to run its emptying step; with an empty
        // shelf, fromShelf's row 0 is always the book it shelves.
        new BookcaseTest().emptyShelf();
    }

    /** The intent the shelf's row opens the reader with, for the first book put on the shelf. */
    private static Intent fromShelf() throws Exception {
        BookcaseTest.shelve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView shelf = BookcaseTest.list(main.findViewById(R.id.bookcase_Xrecy));
        // waitFor must report the one shelved row before row 0 is tapped; otherwise getChildAt(0)
        // could be null.
        assertTrue(BookcaseTest.waitFor(shelf, 1));
        shelf.getChildAt(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The reader opened with intent, once its first page is laid out. */
    private static ActivityController<ReadActivity> read(Intent intent) throws Exception {
        ActivityController<ReadActivity> read = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        final BaseChapterLoader loader = loader(read.get());
        // Tests read page text and page positions right after this returns, so the first page must
        // already be laid out.
        StoreTest.await("the first page", () -> loader.getPageStatus() == BaseChapterLoader.STATUS_FINISH);
        return read;
    }

    private static BaseChapterLoader loader(ReadActivity read) {
        // The PageView is asked each time, so after a rebuild this reaches the new reader's
        // loader.
        return ((PageView) read.findViewById(R.id.read_pv_page)).getPageLoader(null, read);
    }

    @Test
    public void fontSizeIsKeptOnReopen() throws Exception {
        Intent intent = fromShelf();
        ActivityController<ReadActivity> read = read(intent);
        String before = loader(read.get()).getPageText();
        read.get().findViewById(R.id.read_tv_setting).performClick();
        // Forty presses on the plus button make the size large enough that the first page visibly
        // holds less text.
        for (int i = 0; i < 40; i++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_font_plus).performClick();
        }
        // The size label is kept for comparison with the label in the rebuilt reader's dialog.
        String size = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_font)).getText().toString();
        String larger = loader(read.get()).getPageText();
        assertTrue("the larger font leaves less on the first page", larger.length() < before.length());
        ShadowDialog.getLatestDialog().dismiss();
        // The reader goes through pause, stop and destroy before a new one is built with the same
        // intent, as when a reader is closed and reopened.
        read.pause().stop().destroy();

        read = read(intent);
        // The rebuilt reader's first page must equal the larger-font page text exactly, not merely
        // be shorter.
        assertEquals(larger, loader(read.get()).getPageText());
        read.get().findViewById(R.id.read_tv_setting).performClick();
        assertEquals(size, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_font)).getText().toString());
    }

    private static String finished() {
        // getLastChapter on the book's download record holds the strings yes and no in these
        // tests; yes is taken as the whole book cached.
        return DownloadDao.getInstance(AppContextHolder.getContext()).findByName("青雲劍錄").getLastChapter();
    }

    @Test
    public void cachingTheWholeBookFinishesAndNewChaptersAreFetched() throws Exception {
        // StoreTest.logIn runs first. The LoadService intent is then handled directly, before the
        // reader is opened.
        StoreTest.logIn();
        Intent intent = fromShelf();
        // handleIntent runs the IntentService's work on the test thread with an empty intent.
        Robolectric.buildIntentService(LoadService.class, new Intent()).create().handleIntent();
        ActivityController<ReadActivity> read = read(intent);
        read.get().findViewById(R.id.tv_download_all).performClick();
        // off Wi-Fi the reader asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a download record exists and reads yes; an end of 3 then matches the book's
        // three chapters.
        StoreTest.await("the whole book cached", () -> DownloadDao.getInstance(AppContextHolder.getContext()).findByName("青雲劍錄") != null && "yes".equals(finished()));
        assertEquals(3, DownloadDao.getInstance(AppContextHolder.getContext()).findByName("青雲劍錄").getEnd());
        read.pause().stop().destroy();

        read = read(intent);
        final TextView leave = (TextView) read.get().findViewById(R.id.tv_download_leave);
        // With nothing new, the reader's download row shows its no-new-chapters text.
        assertEquals("暫無新章節", leave.getText().toString());
        read.pause().stop().destroy();

        // as if the book had two chapters when it was cached: the third is new
        DownloadData down = DownloadDao.getInstance(AppContextHolder.getContext()).findByName("青雲劍錄");
        // The record is rewound to an end of 2 and marked yes, so the rebuilt reader counts 3 - 2
        // = 1 new chapter in its label.
        DownloadDao.getInstance(AppContextHolder.getContext()).updateProgress(2, down.getCoverUrl(), "finished", "yes", "10001");
        read = read(intent);
        assertEquals("下載最新章節(1章)", ((TextView) read.get().findViewById(R.id.tv_download_leave)).getText().toString());
        // The tap starts the download at once: the record reads no right after it, then yes with
        // an end of 3 when the chapter is cached.
        read.get().findViewById(R.id.tv_download_leave).performClick();
        assertEquals("no", finished());
        StoreTest.await("the new chapter cached", () -> "yes".equals(finished()));
        assertEquals(3, DownloadDao.getInstance(AppContextHolder.getContext()).findByName("青雲劍錄").getEnd());
    }

    @Test
    public void aTappedBookmarkDoesNotComeBackOnReload() throws Exception {
        // A font size of 60 makes the first chapter span several pages, so the next-page and
        // previous-page skips can succeed.
        ReadPreferences.getInstance().setDefaultFontSize(60);
        ReadActivity read = read(fromShelf()).get();
        final BaseChapterLoader loader = loader(read);
        assertTrue(loader.skipToNextPage());
        // menu1 is clicked while on page 1, and the list's first entry then leads back there from
        // page 0.
        shadowOf(read).clickMenuItem(R.id.menu1);
        assertTrue(loader.skipToPrePage());
        ListView marks = (ListView) read.findViewById(R.id.read_iv_bookmark);
        // performItemClick with row 0's view from the adapter acts like a tap on the first
        // bookmark.
        marks.performItemClick(marks.getAdapter().getView(0, null, marks), 0, 0);
        assertEquals(1, loader.getPagePos());
        // Back to page 0 again, so that after the reload a return to page 1 would show the
        // bookmark coming back.
        assertTrue(loader.skipToPrePage());

        // 重新載入本章 fetches the chapter again and stays on its first page
        shadowOf(read).clickMenuItem(R.id.menu3);
        StoreTest.await("the chapter reloaded", () -> loader.getPageStatus() == BaseChapterLoader.STATUS_FINISH);
        // Page 0 after the reload shows the tapped bookmark left no position to restore.
        assertEquals(0, loader.getPagePos());
    }

    @Test
    public void changeSourceReopensOnTheChapterBeingRead() throws Exception {
        ReadActivity read = read(fromShelf()).get();
        final BaseChapterLoader loader = loader(read);
        // Moves to chapter index 1; the reader rebuilt after the source change must open on that
        // chapter.
        read.findViewById(R.id.read_tv_next_chapter).performClick();
        StoreTest.await("the second chapter", () -> loader.getChapterPos() == 1 && loader.getPageStatus() == BaseChapterLoader.STATUS_FINISH);
        TextView change = (TextView) read.findViewById(R.id.read_tv_read);
        // read_tv_read shows the change-source label here, and tapping it starts
        // ChangeHttpActivity.
        assertEquals("換源", change.getText().toString());
        change.performClick();
        ChangeHttpActivity sources = Robolectric.buildActivity(ChangeHttpActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
        RecyclerView matched = BookcaseTest.list(sources.findViewById(R.id.xRecyclerView));
        // Two matched rows are awaited; row 1 is checked by its name and chosen.
        assertTrue(BookcaseTest.waitFor(matched, 2));
        assertEquals("頂點文學", ((TextView) matched.getChildAt(1).findViewById(R.id.book_name)).getText().toString());
        matched.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation tap queued before the intent ChangeHttpActivity
        // started is read.
        ShadowLooper.idleMainLooper();

        read = read(shadowOf(sources).getNextStartedActivity()).get();
        assertEquals(1, loader(read).getChapterPos());
        // The cache record for book id 10001 now names source 2 and chapter 1, the chapter being
        // read when the source changed.
        assertEquals("2", BookCacheManager.getInstance().findRecord("10001").getSourceId());
        assertEquals(1, BookCacheManager.getInstance().findRecord("10001").getChapter());
    }

    @Test
    public void menusLeaveThePageFooterAndTheSettingScreensShowOneHeader() throws Exception {
        ReadActivity read = read(fromShelf()).get();
        // the bottom menu covers the footer it lies on; the auto-read panel sits above the battery and clock
        assertEquals(255, ((ColorDrawable) read.findViewById(R.id.read_ll_bottom_menu).getBackground()).getAlpha());
        read.findViewById(R.id.read_tv_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_auto_read).performClick();
        View page = read.findViewById(R.id.read_pv_page);
        // A down and an up at the page's centre act as one tap; the auto-read panel is then
        // checked as visible.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, page.getWidth() / 2, page.getHeight() / 2, 0));
        }
        ShadowLooper.idleMainLooper();
        View panel = read.findViewById(R.id.AutoReadLinear2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        float dp = read.getResources().getDisplayMetrics().density;
        // 26dp is the footer's 12dp line plus the 14dp below it. At a density of 1.0, the panel
        // must end at least 26 pixels above the page's bottom.
        assertTrue("the footer's 12dp line ends 14dp above the bottom", panel.getBottom() <= page.getHeight() - 26 * dp);

        // the font list marks the font in use (the system font at first)
        read.findViewById(R.id.read_tv_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_font_type).performClick();
        // Only create is run, so the list is filled by hand with loadData below rather than by a
        // server page.
        FrontActivity fonts = Robolectric.buildActivity(FrontActivity.class, shadowOf(read).getNextStartedActivity()).create().get();
        // A null support action bar means the screen shows no action bar header of its own beside
        // its layout.
        assertNull(fonts.getSupportActionBar());
        // a first page of no fonts from the server: the list holds the system font alone
        FrontBean none = new FrontBean();
        none.setData(new ArrayList<FrontBean.DataBean>());
        // An empty data list for page 0 leaves the system font as the only font row.
        fonts.loadData(none, 0);
        RecyclerView rows = BookcaseTest.list(fonts.findViewById(R.id.xRecyclerContentLayout));
        CheckBox inUse = (CheckBox) rows.getChildAt(0).findViewById(R.id.cb_state);
        StateListDrawable mark = (StateListDrawable) CompoundButtonCompat.getButtonDrawable(inUse);
        assertTrue(inUse.isActivated());
        // State drawable 0 is the in-use image. getCurrent equal to it shows that the activated
        // state selects that image.
        assertEquals("the in-use mark", mark.getStateDrawable(0), mark.getCurrent());

        // The settings dialog is still the latest dialog, and its more row starts
        // MoreSettingActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_more).performClick();
        assertNull(Robolectric.buildActivity(MoreSettingActivity.class, shadowOf(read).getNextStartedActivity()).setup().get().getSupportActionBar());
    }

    @Test
    public void readerOpenedWithoutABookClosesWithoutCrashing() {
        // An intent with no book; after create alone the activity must already be finishing, and
        // destroy must then not throw.
        ActivityController<ReadActivity> read = Robolectric.buildActivity(ReadActivity.class, new Intent()).create();
        assertTrue(read.get().isFinishing());
        read.destroy();
    }
}
