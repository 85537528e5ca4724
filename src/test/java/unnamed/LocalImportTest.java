/*
 * Robolectric tests of the local book import screen. Each case writes files into the Download
 * folder of the emulated external storage, starts FileSystemActivity and waits for the files tab
 * to list them. It then clicks rows and buttons and checks the shelf store, the files on disk, the
 * latest toast and the state of the widgets. The last case stores a feature level of zero and
 * follows a web search through WinActivity to the import screen. Rows are found by their shown
 * name through row(), which lays the list out first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbetec.reader.activity.menu.FileSystemActivity;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Puts a .txt and a picture on the storage, opens 本機匯入, ticks the listed book in the files tab
 * and adds it to the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

    @Before
    public void emptyShelf() {
        // Emptying the shared shelf store first makes getBooks().get(0) the book this case adds,
        // and keeps containsBook from seeing books left by another case.
        BookCollectionStore.getInstance().saveBooks(new ArrayList<Recommend.RecommendBooks>());
    }

    @Test
    public void tickedTxtIsAddedToShelf() throws Exception {
        // mkdirs makes sure the folder exists in the fresh emulated storage before the files are
        // written into it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File txt = new File(dir, "novel.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("第一章\n正文\n".getBytes("UTF-8"));
        out.close();
        // An empty picture sits beside the book, and the count of one asserted below expects the
        // files tab to leave it out of the list.
        new File(dir, "cover.jpg").createNewFile();

        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.local_book_rv_content);
        // The files tab scans the storage off the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds: each pass sleeps 50 ms and then runs the main looper's
        // queued tasks, so the scan result can reach the adapter. If the deadline passes, the
        // count assertion below fails instead of the case hanging.
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView has no child views until it is measured and laid out, so this gives
        // getChildAt(0) a row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        Button add = activity.findViewById(R.id.file_system_btn_add_book);
        // The add button is disabled until a row is ticked, and it is expected to be disabled
        // again after the add.
        assertFalse(add.isEnabled());
        list.getChildAt(0).performClick();
        assertTrue(add.isEnabled());
        add.performClick();
        // Idling the main looper runs the work posted by the add click, so the store and the toast
        // are checked after that work has finished.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BookCollectionStore.getInstance().containsBook(txt.getAbsolutePath()));
        // The shelf title is expected to be the file name without its .txt extension.
        assertEquals("novel", BookCollectionStore.getInstance().getBooks().get(0).title);
        // The toast is the add-succeed string formatted with the number of books added, which is 1
        // here.
        assertEquals(activity.getString(R.string.nb_file_add_succeed, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isEnabled());
    }

    /** A book added to the shelf stays unticked: deleting another file takes that file alone. */
    @Test
    public void deleteTakesOnlyTheTickedFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // Three files: one to shelve, one to delete, and one with a non-ASCII name that is used
        // for the row layout checks further down.
        File kept = new File(dir, "keep-b.txt"), gone = new File(dir, "notes-a.txt"), rain = new File(dir, "雨夜書.txt");
        kept.createNewFile();
        gone.createNewFile();
        rain.createNewFile();
        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.local_book_rv_content);
        long end = System.currentTimeMillis() + 10000;
        // Waits until all three files are listed or ten seconds have passed.
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Button add = activity.findViewById(R.id.file_system_btn_add_book);
        // keep-b.txt is shelved first, so the delete that follows runs while a shelved book is
        // still in the list.
        row(list, "keep-b.txt").performClick();
        add.performClick();
        row(list, "notes-a.txt").performClick();
        // Delete opens a confirmation dialog; its positive button does the deletion, and idling
        // the looper lets that finish before the files are checked.
        activity.findViewById(R.id.file_system_btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        assertFalse(gone.exists());
        // With nothing ticked any more, the add button is expected to show the plain
        // nb_file_add_shelf text again.
        assertEquals(activity.getString(R.string.nb_file_add_shelf), add.getText().toString());

        // a visit to the folders tab (into Download and back to a root of folders) leaves select
        // all usable here
        ViewPager pager = activity.findViewById(R.id.tab_vp);
        pager.setCurrentItem(1);
        row((RecyclerView) activity.findViewById(R.id.file_category_rv_content), "Download").performClick();
        activity.findViewById(R.id.file_category_tv_back_last).performClick();
        pager.setCurrentItem(0);
        assertTrue(activity.findViewById(R.id.file_system_cb_selected_all).isEnabled());
        // the row parts stand apart; the toolbar's white back icon sits on the app's colour
        View item = row(list, "雨夜書.txt");
        assertTrue(item.findViewById(R.id.file_tv_tag).getRight() < item.findViewById(R.id.file_tv_size).getLeft());
        assertEquals(activity.getResources().getColor(R.color.nor1),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        item.performClick();
        add.performClick();
        // Only the newly ticked file is added, so the toast reports 1 even though keep-b.txt was
        // shelved earlier.
        assertEquals(activity.getString(R.string.nb_file_add_succeed, 1), ShadowToast.getTextOfLatestToast());
    }

    /** While the feature level is off, a web search offers the local import, which adds the picked book. */
    @Test
    public void webSearchOffersTheLocalImportWhileTheFeatureLevelIsOff() throws Exception {
        // commit writes synchronously, so the zero flv value is stored before the search below
        // reads the preferences.
        AppConfig.instance.getPreferences("config").edit().putInt("flv", 0).commit();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The search runs on a plain host activity; the intent it starts is taken from the host's
        // started activities and used to build WinActivity.
        org.fennorel.atomic.h.Searcher.Companion.newInstance(host).search("青雲", null);
        org.fennorel.cm.WinActivity win = Robolectric.buildActivity(org.fennorel.cm.WinActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity the window starts must be FileSystemActivity.
        assertEquals(FileSystemActivity.class.getName(), shadowOf(win).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Lays the list out and returns the child whose name view shows exactly the given text. When
     * no row matches, it throws an AssertionError carrying the name. Only rows that fit in the 480
     * by 800 layout exist as children, so a row below that height is not found.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.file_tv_name);
            if (name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }
}
