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

    @Test
    public void localBooksTabOpensATxtAndDeletesItFromItsMenu() throws Exception {
        Recommend.RecommendBooks txt = new Recommend.RecommendBooks();
        txt._id = new File(AppContextHolder.getContext().getFilesDir(), "local.txt").getAbsolutePath();
        txt.title = "local";
        txt.updated = "2026-12-12 21:00:00";
        BookCollectionStore.getInstance().addBook(txt);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView local = BookcaseTest.list(main.findViewById(R.id.xRecyclerContentLayout));
        // the book and the "add book" row
        assertTrue(BookcaseTest.waitFor(local, 2));
        assertEquals("local", ((TextView) local.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

        local.getChildAt(0).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("wifi", read.getStringExtra("from"));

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
        settings.findViewById(R.id.clear_Cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(BookcaseTest.waitFor(local, 1));
        // the emptied collection takes new books again
        assertTrue(BookCollectionStore.getInstance().addBook(txt));
        assertTrue(BookCollectionStore.getInstance().containsBook(txt._id));
    }
}
