/*
 * Pager adapter with one page per EPUB spine reference, each page an EPubReaderFragment for that
 * position in the book.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenbetec.reader.fragment.LocalFile.EPubReaderFragment;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;

public class ReaderPagerAdapter extends FragmentPagerAdapter {

    /**
     * The spine references.
     */
    private List<SpineReference> spineReferences;

    /**
     * The book.
     */
    private Book book;

    private String sourceId;

    private boolean showChapterTitle;

    public ReaderPagerAdapter(FragmentManager fm, List<SpineReference> spineReferences, Book book, String sourceId, boolean showChapterTitle) {
        super(fm);
        this.spineReferences = spineReferences;
        this.book = book;
        this.sourceId = sourceId;
        this.showChapterTitle = showChapterTitle;
    }

    @Override
    public int getCount() {
        // The page count comes from the spine list, which must not be null.
        return spineReferences.size();
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // each page position gets a new fragment with the same book, source id and title flag.
        return EPubReaderFragment.newInstance(position, book, sourceId, showChapterTitle);
    }
}
