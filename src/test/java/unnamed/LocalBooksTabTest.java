/*
 * Drives the bookcase's local books tab through a real MainActivity under Robolectric. Each test
 * seeds the shared BookCollectionStore, builds the main screen, and waits on BookcaseTest's
 * helpers for the list rows. It then acts as a user would: a tap opens the reader, a long press
 * deletes through a dialog, and the settings screen clears the cache. Before each test the store
 * is reset to empty, and the HTTP server is started once for the class. The last two tests cover
 * the reader's ad view and the shelf sync.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.setting.SettingActivity;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.fennorel.cm.m.Book;
import org.fennorel.cm.m.DataKt;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bookcase's local books tab (its own JVM: the collection's folder is fixed by the first test).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBooksTabTest {
    /**
     * Starts the same server BookcaseTest uses; its base URL, BookcaseTest.server, is also used by
     * the sync test.
     */
    @BeforeClass
    public static void server() throws Exception {
        BookcaseTest.server();
    }

    @Before
    public void emptyShelf() {
        // The count of 2 in each test (one book plus the add-book row) holds only because the
        // store starts empty here.
        BookCollectionStore.getInstance().saveBooks(new ArrayList<Recommend.RecommendBooks>());
    }

    @Test
    public void localBooksTabOpensATxtAndDeletesItFromItsMenu() throws Exception {
        Recommend.RecommendBooks txt = new Recommend.RecommendBooks();
        // A book's _id is its absolute path under the app's files dir; this test never writes the
        // file, since it only inspects the started intent.
        txt._id = new File(AppContextHolder.getContext().getFilesDir(), "local.txt").getAbsolutePath();
        txt.title = "local";
        txt.updated = "2026-12-12 21:00:00";
        BookCollectionStore.getInstance().addBook(txt);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView local = BookcaseTest.list(main.findViewById(R.id.xRecyclerContentLayout));
        // the book and the "add book" row
        assertTrue(BookcaseTest.waitFor(local, 2));
        assertEquals("local", ((TextView) local.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

        // Only the next started intent is checked; ReadActivity itself is not built here. The
        // "from" extra must be "wifi".
        local.getChildAt(0).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("wifi", read.getStringExtra("from"));

        // The long press shows a confirmation dialog. Its positive button deletes the book, and
        // idling the main looper runs the posted list update, after which only the add-book row is
        // left.
        local.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(BookcaseTest.waitFor(local, 1));
        assertFalse(BookCollectionStore.getInstance().containsBook(txt._id));
    }

    @Test
    public void clearCacheEmptiesLocalTab() throws Exception {
        Recommend.RecommendBooks txt = new Recommend.RecommendBooks();
        txt._id = new File(AppContextHolder.getContext().getFilesDir(), "cleared.txt").getAbsolutePath();
        txt.title = "cleared";
        txt.updated = "2026-12-12 21:00:00";
        BookCollectionStore.getInstance().addBook(txt);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView local = BookcaseTest.list(main.findViewById(R.id.xRecyclerContentLayout));
        assertTrue(BookcaseTest.waitFor(local, 2));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The cache is cleared from a separate SettingActivity, yet the main screen's list must
        // drop to one row, so the clear has to reach the open bookcase.
        settings.findViewById(R.id.clear_Cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(BookcaseTest.waitFor(local, 1));
        // the emptied collection takes new books again
        assertTrue(BookCollectionStore.getInstance().addBook(txt));
        assertTrue(BookCollectionStore.getInstance().containsBook(txt._id));
    }

    /** The reader's layout holds the ad view; it starts 5 s after the reader opens and takes page turns. */
    @Test
    public void readerStartsItsAdView() throws Exception {
        Recommend.RecommendBooks txt = new Recommend.RecommendBooks();
        File file = new File(AppContextHolder.getContext().getFilesDir(), "ad.txt");
        FileOutputStream out = new FileOutputStream(file);
        // Two chapter headings give the reader real chapters to load; the file is written as
        // UTF-8.
        out.write("第一章 起\n正文。\n第二章 承\n正文。\n".getBytes("UTF-8"));
        out.close();
        txt._id = file.getAbsolutePath();
        txt.title = "ad";
        txt.updated = "2026-12-12 21:00:00";
        BookCollectionStore.getInstance().addBook(txt);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView local = BookcaseTest.list(main.findViewById(R.id.xRecyclerContentLayout));
        assertTrue(BookcaseTest.waitFor(local, 2));
        local.getChildAt(0).performClick();
        // The intent captured from the tap is fed to ReadActivity so it gets the same extras;
        // visible() attaches its window so views can start.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // Advances the main looper 6 s, past the 5 s start delay. The ad view must then exist on
        // the reader's context, and flipAdOnce only has to run without throwing.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(FlipAdView.instance != null && FlipAdView.instance.getContext() == reader);
        FlipAdView.flipAdOnce();
    }

    /** Each start of the main screen sends the shelf to the server and takes back what it holds. */
    @Test
    public void mainScreenSyncsTheShelf() throws Exception {
        Book book = new Book();
        book.setBookId("sync-1");
        book.setTitle("星圖");
        // Marks the book as a favourite in local storage, which the next main-screen start sends
        // up.
        DataKt.saveAsFav(book);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The query is for the device's own shelf, keyed by the same "did" header that
        // SyncUploader sends.
        Request held = new Request.Builder().url(BookcaseTest.server + "v2/sync?type=2")
                .header("did", SyncUploader.INSTANCE.getHeaders().get("did")).build();
        // Polls up to 100 times, 50 ms apart, until the server's copy holds sync-1. A timeout does
        // not fail here; the final assertion catches it.
        for (int i = 0; i < 100 && !new OkHttpClient().newCall(held).execute().body().string().contains("sync-1"); i++) {
            Thread.sleep(50);
        }
        // a new install: the shelf is empty until the next start fetches it
        BookDataSource.Companion.getInstance().getDaoSession().getBookDao().deleteAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits the same way for the second start to refill the shelf; get(0) would throw if it
        // stayed empty.
        for (int i = 0; i < 100 && BookDataSource.Companion.getInstance().queryBookshelf().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("星圖", BookDataSource.Companion.getInstance().queryBookshelf().get(0).getTitle());
    }
}
