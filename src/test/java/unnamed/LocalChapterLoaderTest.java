/*
 * Writes text to a temporary file in a chosen charset and opens it as a local book through
 * PageView's chapter loader at text size 40 on a 720x1280 layout. The inner Listener copies
 * chapter titles into titles when the chapter list finishes. Each open clears titles, so the list
 * reflects only the last file. The tests then read the loader's page text and chapter and page
 * positions, and turn pages with synthetic taps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenbetec.reader.bean.change.CollBookBean;
import com.fenbetec.reader.widget.page.PageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens a local TXT of three chapters through PageView's loader, lays it out at a given text size
 * and taps the right third of the page until the second chapter shows; opens a Big5 TXT in either
 * script; a paragraph that begins with full-width spaces keeps one indent.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalChapterLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled only by Listener.onCategoryFinish and cleared at the start of each open.
     */
    private final List<String> titles = new ArrayList<>();

    @Test
    public void turnsPageByPageIntoTheSecondChapter() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            // Three chapter headings, each followed by 30 long paragraphs, all ending in CRLF.
            text.append("第").append(chapter).append("章 標題").append(chapter).append("\r\n");
            for (int i = 0; i < 30; i++) {
                text.append("這是第").append(chapter).append("章的第").append(i).append("段，內容寫得長一些好換行。\r\n");
            }
        }
        PageView pageView = open(text.toString(), "UTF-8");
        // Passing nulls here, the test relies on getting back the loader that open built with the
        // book.
        BaseChapterLoader loader = pageView.getPageLoader(null, null);

        assertEquals(3, titles.size());
        assertEquals("第2章 標題2", titles.get(1));
        assertEquals(0, loader.getChapterPos());
        // Each paragraph shows with a two full-width space indent.
        assertTrue(loader.getPageText().startsWith("\u3000\u3000這是第1章的第0段"));

        int turns = 0;
        // Each tap at x = 700 falls in the right third of the 720 px width (past 480) and must
        // advance one page within chapter 0. No chapter 0 page may show the chapter 2 heading. The
        // loop ends on the first tap that switches chapter.
        while (loader.getChapterPos() == 0) {
            int page = loader.getPagePos();
            assertFalse(loader.getPageText().contains("第2章"));
            tap(pageView, 700, 640);
            turns++;
            if (loader.getChapterPos() == 0) {
                assertEquals(page + 1, loader.getPagePos());
            }
        }
        // 30 paragraphs at 40px need more than one 720x1280 page.
        assertTrue(turns > 1);
        assertEquals(1, loader.getChapterPos());
        assertEquals(0, loader.getPagePos());
        assertTrue(loader.getPageText().startsWith("\u3000\u3000這是第2章的第0段"));

        // A smaller size fits more of the chapter on its first page.
        int large = loader.getPageText().length();
        // Changing the size re-lays out the current page, so at 20 px the first page of chapter 2
        // must hold more characters than at 40.
        loader.setTextSize(20);
        assertTrue(loader.getPageText().length() > large);
    }

    @Test
    public void readsABig5TxtInTheChosenScript() throws Exception {
        String text = "第1章 測試\r\n這是繁體的書，從臺灣來。\r\n第2章 開始\r\n後來的事。\r\n";
        // The loader must detect the Big5 bytes. The first page shows only chapter 1's single
        // paragraph, not the next heading.
        BaseChapterLoader loader = open(text, "Big5").getPageLoader(null, null);
        assertEquals("[第1章 測試, 第2章 開始]", titles.toString());
        assertEquals("\u3000\u3000這是繁體的書，從臺灣來。", loader.getPageText());

        // the bookcase's language switch set to simplified script
        ReadPreferences.getInstance().setLanguage("simple");
        loader = open(text, "Big5").getPageLoader(null, null);
        assertEquals("\u3000\u3000这是繁体的书，从台湾来。", loader.getPageText());
    }

    @Test
    public void anIndentedParagraphShowsOneIndent() throws Exception {
        String text = "第1章 測試\r\n\u3000\u3000已經縮排的段落。\r\n";
        // A paragraph that already starts with two full-width spaces must not get a second indent.
        assertEquals("\u3000\u3000已經縮排的段落。", open(text, "UTF-8").getPageLoader(null, null).getPageText());
    }

    private PageView open(String text, String charset) throws Exception {
        File file = tmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(charset));
        out.close();

        CollBookBean book = new CollBookBean();
        book.set_id(file.getAbsolutePath());
        book.setTitle("book");
        book.setIsLocal(true);

        titles.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageView pageView = new PageView(activity);
        BaseChapterLoader loader = pageView.getPageLoader(book, activity);
        // Listener, text size and layout are all set before refreshChapterList, so titles are
        // recorded and the first page is laid out at 40 px on 720x1280.
        loader.setOnPageChangeListener(new Listener());
        loader.setTextSize(40);
        pageView.layout(0, 0, 720, 1280);
        loader.refreshChapterList();
        return pageView;
    }

    /**
     * Down and up at the same point 50 ms apart with no move between, so the view sees a tap
     * rather than a swipe.
     */
    private void tap(PageView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Only onCategoryFinish does work; it supplies the titles the tests check.
     */
    private class Listener implements BaseChapterLoader.OnPageChangeListener {
        @Override
        public void onChapterChange(int pos) {
        }

        @Override
        public void requestChapters(List<TxtChapter> chapters) {
        }

        @Override
        public void onCategoryFinish(List<TxtChapter> chapters) {
            for (TxtChapter chapter : chapters) {
                titles.add(chapter.getTitle());
            }
        }

        @Override
        public void onPageCountChange(int count) {
        }

        @Override
        public void onPageChange(int pos) {
        }
    }
}
