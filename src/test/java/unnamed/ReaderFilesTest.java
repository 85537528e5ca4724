/*
 * One Robolectric test covering files opened from the main screen's local books tab. Before the
 * class runs, a StandInServer is started over the stubs/standin folder, and the string returned by
 * start() is set as the reader.server system property. fromLocalTab enters each file into the
 * shelf store as a local book, builds MainActivity, taps each file's row and collects the intent
 * the tap started. The test builds ReadPDFActivity and ReadActivity from those intents. The font
 * part then runs the reader's settings dialog, a download and choice in FrontActivity, and a
 * rebuilt reader whose text paint is read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.ReadPDFActivity;
import com.fenbetec.reader.activity.setting.FrontActivity;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.widget.page.PageView;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.v3reader.book.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Files opened from the local books tab: a PDF shown page by page; a TXT in the reader, where a font
 * downloaded and chosen from the settings dialog is used when the book is reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderFilesTest {

    @BeforeClass
    public static void server() throws Exception {
        // The property is set once for the class, before any activity is built.
        System.setProperty("reader.server", new standin.StandInServer(new File("stubs/standin")).start());
    }

    /** Puts the files in the local books tab and returns the intents that their rows start. */
    private static Intent[] fromLocalTab(File... files) throws Exception {
        for (File file : files) {
            Recommend.RecommendBooks book = new Recommend.RecommendBooks();
            // Each file becomes a shelf entry whose id is its absolute path and whose title is its
            // full name with extension. The rows are therefore later found by getName().
            book._id = file.getAbsolutePath();
            book.title = file.getName();
            book.isFromSD = true;
            book.updated = "2026-12-12 21:00:00";
            BookCollectionStore.getInstance().addBook(book);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView local = BookcaseTest.list(main.findViewById(R.id.xRecyclerContentLayout));
        // the files and the "add book" row
        assertTrue(BookcaseTest.waitFor(local, files.length + 1));
        Intent[] intents = new Intent[files.length];
        // Rows are tapped in the order of files, so intents[f] belongs to files[f].
        // getNextStartedActivity takes the intent the tap started from the activity's shadow.
        for (int f = 0; f < files.length; f++) {
            BookcaseTest.row(local, files[f].getName()).performClick();
            intents[f] = shadowOf(main).getNextStartedActivity();
        }
        return intents;
    }

    private static Paint textPaint(ReadActivity read) {
        // textPaint is read by name with ReflectionHelpers, so renaming that field in the page
        // loader breaks this helper.
        return ReflectionHelpers.getField(((PageView) read.findViewById(R.id.read_pv_page)).getPageLoader(null, read), "textPaint");
    }

    // One test: the tab's list and the font folder stay where the JVM's first test put them.
    @Test
    public void pdfShowsItsPagesAndAFontDownloadedInTheReaderIsUsedOnReopen() throws Exception {
        File pdf = new File(AppContextHolder.getContext().getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        // Pages of 400 by 200 and 200 by 400 points, one landscape and one portrait, so each
        // bitmap's height shows its own aspect ratio.
        doc.addPage(new PDPage(new PDRectangle(400, 200)));
        doc.addPage(new PDPage(new PDRectangle(200, 400)));
        doc.save(pdf);
        doc.close();
        File txt = new File(AppContextHolder.getContext().getFilesDir(), "font.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("第1章 開始\n正文。\n".getBytes("UTF-8"));
        out.close();
        Intent[] intents = fromLocalTab(pdf, txt);

        assertEquals(ReadPDFActivity.class.getName(), intents[0].getComponent().getClassName());
        ReadPDFActivity activity = Robolectric.buildActivity(ReadPDFActivity.class, intents[0]).setup().get();
        ListView pages = (ListView) ((LinearLayout) activity.findViewById(R.id.llPdfRoot)).getChildAt(0);
        // Exact specs of 480 wide and 2000 high fix the page views' width and leave room for both
        // pages, so the list creates two children.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 2000);
        assertEquals(2, pages.getChildCount());
        // each page drawn at the list's width, in its own proportions
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap second = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
        // At 480 wide, the 400 by 200 page scales by 1.2 to 480 by 240, and the 200 by 400 page
        // scales by 2.4 to 480 by 960.
        assertEquals(480, first.getWidth());
        assertEquals(240, first.getHeight());
        assertEquals(480, second.getWidth());
        assertEquals(960, second.getHeight());

        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, intents[1]).setup().get();
        read.findViewById(R.id.read_tv_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_tv_font_type).performClick();
        // The font screen is built from the intent that the dialog's font row started.
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
        RecyclerView fonts = BookcaseTest.list(front.findViewById(R.id.xRecyclerContentLayout));
        // the system font, the stand-in's font and the list's footer
        assertTrue(BookcaseTest.waitFor(fonts, 3));
        // the stand-in's font file is 253,448 bytes
        assertEquals("247.5KB", ((TextView) fonts.getChildAt(1).findViewById(R.id.tv_size)).getText().toString());

        // Tapping row 1's state view starts the download. The size label checked above shows
        // 253448 / 1024, about 247.51, to one decimal.
        fonts.getChildAt(1).findViewById(R.id.tv_state).performClick();
        // The downloaded file is expected in StoragePaths.fontDir, named after the font with a
        // .ttf extension.
        File font = new File(StoragePaths.fontDir + "等寬斜體.ttf");
        // Polls up to 200 times, about ten seconds in all, until the row's check box becomes
        // visible. Each pass idles the main looper and calls BookcaseTest.list on the list again
        // before the row is read anew.
        for (int i = 0; i < 200 && fonts.getChildAt(1).findViewById(R.id.cb_state).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            BookcaseTest.list(fonts);
        }
        // The full byte count shows that the whole file was written, not merely created.
        assertEquals(253448, font.length());
        fonts.getChildAt(1).findViewById(R.id.cb_state).performClick();
        // Ticking the downloaded font finishes the font screen.
        assertTrue(front.isFinishing());

        ReadActivity reopened = Robolectric.buildActivity(ReadActivity.class, intents[1]).setup().get();
        // A newly built reader is checked, so the choice must outlast the first reader.
        // Robolectric's shadow typeface reports a family name equal to the font file's name.
        assertEquals(font.getName(), shadowOf(textPaint(reopened).getTypeface()).getFontDescription().getFamilyName());
    }
}
