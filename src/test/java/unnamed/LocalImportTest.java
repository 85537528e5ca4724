package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.fenbetec.reader.activity.menu.FileSystemActivity;
import com.v3reader.book.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Puts a .txt and a picture on the storage, opens 本機匯入, ticks the listed book in the files tab
 * and adds it to the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

    @Test
    public void tickedTxtIsAddedToShelf() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File txt = new File(dir, "novel.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("第一章\n正文\n".getBytes("UTF-8"));
        out.close();
        new File(dir, "cover.jpg").createNewFile();

        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.local_book_rv_content);
        // The files tab scans the storage off the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        Button add = activity.findViewById(R.id.file_system_btn_add_book);
        assertFalse(add.isEnabled());
        list.getChildAt(0).performClick();
        assertTrue(add.isEnabled());
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BookCollectionStore.getInstance().containsBook(txt.getAbsolutePath()));
        assertEquals("novel", BookCollectionStore.getInstance().getBooks().get(0).title);
        assertEquals(activity.getString(R.string.nb_file_add_succeed, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isEnabled());
    }
}
