/*
 * Exercises BookshelfManager's add, pin, paging and remove calls on 25 generated rows. Each row's
 * timeReading grows with its index, so the expected order is fully known: the pinned row first,
 * then newest reading time down to oldest. allPages walks the pages the way the list loads them,
 * so the checks cover page size, ordering across the page break, no repeats between pages, and the
 * shrunk result after deletions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbetec.reader.bean.change.Bookshelf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bookcase's shelf calls on the shelf table: 25 books added, one pinned, read page by page in
 * the order the shelf asks (page 0 first, 20 a page), then some deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfPagingTest {

    /**
     * timeReading is 1000 + i, so book24 (1024) counts as read last and book0 (1000) as read
     * first; the distinct values make the descending order strict.
     */
    private static Bookshelf book(int i) {
        Bookshelf b = new Bookshelf();
        b._id = "book" + i;
        b.title = "書" + i;
        b.updated = "";
        b.timeReading = 1000L + i;
        return b;
    }

    /** The pages the list shows: page 0 first, loading more until a short page. */
    private static List<Bookshelf> allPages(BookshelfManager shelf, int order) {
        List<Bookshelf> rows = new ArrayList<>();
        // Stops on the first page shorter than 20: with 25 rows, page 0 returns 20 and page 1
        // returns 5. A total that is a multiple of 20 ends only on an empty trailing page.
        for (int page = 0; ; page++) {
            List<Bookshelf> list = shelf.findPagedBookshelf(order, page);
            rows.addAll(list);
            if (list.size() < 20) {
                return rows;
            }
            // Every page before the last must be exactly full, or the page boundaries would skip
            // or repeat rows.
            assertEquals(20, list.size());
        }
    }

    @Test
    public void addsPagesAndDeletesShelfRows() {
        BookshelfManager shelf = BookshelfManager.getInstance();
        for (int i = 0; i < 25; i++) {
            assertTrue(shelf.addBook(book(i)));
        }
        // Same _id as an existing row, so addBook must return false and leave the count at 25.
        assertFalse("a book already on the shelf is not added twice", shelf.addBook(book(3)));
        shelf.setTop("book3", true);

        List<Bookshelf> first = shelf.findPagedBookshelf(0, 0);
        assertEquals(20, first.size());
        assertEquals("the pinned book comes first", "book3", first.get(0)._id);
        assertEquals("then the one read last", "book24", first.get(1)._id);

        List<Bookshelf> rows = allPages(shelf, 0);
        assertEquals(25, rows.size());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            assertTrue("no row twice: " + rows.get(i)._id, ids.add(rows.get(i)._id));
            // Starts at i = 2 because row 0 is the pinned book3 (1003), which is older than row 1,
            // book24 (1024); from row 1 onward times must strictly fall.
            if (i > 1) {
                assertTrue(rows.get(i - 1).timeReading > rows.get(i).timeReading);
            }
        }
        assertEquals("book0", rows.get(24)._id);

        // Removing the pinned book3 with five others leaves 19 rows, and with no pin left book24
        // leads.
        for (String id : new String[]{"book3", "book10", "book11", "book12", "book13", "book14"}) {
            shelf.remove(id);
        }
        rows = allPages(shelf, 0);
        assertEquals(19, rows.size());
        assertEquals("book24", rows.get(0)._id);
        assertFalse(shelf.hasBook("book10"));
        assertTrue(shelf.hasBook("book9"));
    }
}
