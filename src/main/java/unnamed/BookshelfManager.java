/*
 * Manages the bookshelf table through greenDAO: paged and filtered listing, existence checks,
 * adding, pinning, and merging fresh book data into stored rows. Each call fetches the session
 * from DatabaseManager instead of keeping one. An id that starts with '_' marks a second form of a
 * book. addBook gives such rows status 1, and addBookWithAlias merges new data into both the plain
 * row and the '_'-prefixed row. mergeBook clears the session after each update, so later loads
 * read the database again.
 */
package unnamed;

import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.gen.BookshelfDao;
import com.fenbetec.reader.gen.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookshelfManager {
    private static volatile BookshelfManager instance;
    private static Map<String, String> cache = new HashMap<>();

    public static BookshelfManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfManager.class) {
                if (instance == null) {
                    instance = new BookshelfManager();
                }
            }
        }

        return instance;
    }

    private BookshelfManager() {
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getSession();
    }

    /**
     * Pages are 0-based and hold 20 rows: page 2 skips the first 40. Order 1 (the shelf sort
     * "by update time") puts the latest updated first, any other the latest read.
     */
    public List<Bookshelf> findPagedBookshelf(int order, int page) {
        QueryBuilder<Bookshelf> builder = this.getSession().getBookshelfDao().queryBuilder();
        // Pinned rows come first, then rows with hasCp set, and the chosen time order applies only
        // within those groups. Descending order on a boolean puts true before false.
        builder.orderDesc(BookshelfDao.Properties.IsTop);
        builder.orderDesc(BookshelfDao.Properties.HasCp);
        builder.orderDesc(order == 1 ? BookshelfDao.Properties.TimeUpdate : BookshelfDao.Properties.TimeReading);
        builder.offset(page * 20);
        builder.limit(20);
        return builder.build().list();
    }

    public List<Bookshelf> findLocalBookshelf() {
        QueryBuilder<Bookshelf> builder = this.getSession().getBookshelfDao().queryBuilder();
        // Both conditions must hold: only rows with IsFromSD false and status 0 are returned.
        builder.where(BookshelfDao.Properties.IsFromSD.eq(Boolean.valueOf(false)), BookshelfDao.Properties.Status.eq(Integer.valueOf(0)));
        return builder.build().list();
    }

    public void remove(String bookshelfId) {
        // Only the row with exactly this id is removed; its '_'-prefixed or plain counterpart
        // stays.
        this.getSession().getBookshelfDao().deleteByKey(bookshelfId);
    }

    public boolean hasBook(String bookshelfId) {
        Bookshelf bookshelf = this.getSession().getBookshelfDao().load(bookshelfId);
        // A stored row whose id is shorter than two characters still counts as absent.
        return bookshelf != null && 2 <= bookshelf.get_id().length();
    }

    public boolean addBook(Bookshelf bookshelf) {
        boolean flag = true;
        // An existing book is left as it is, and false is returned without any write.
        if (this.hasBook(bookshelf._id)) {
            flag = false;
        } else {
            if (1L > bookshelf.timeUpdate && bookshelf.updated.length() > 3) {
            }

            // Any status other than 2 is reset to 0. Status 2 instead stamps timeUpdate with the
            // current time and sets timeReading 100 ms later: a timeUpdate of 1000 gives a
            // timeReading of 1100.
            if (2 != bookshelf.status) {
                bookshelf.status = 0;
            } else {
                bookshelf.timeUpdate = System.currentTimeMillis();
                bookshelf.timeReading = bookshelf.timeUpdate + 100L;
            }

            // A '_' prefix overrides both branches with status 1. The id must be non-empty or
            // charAt(0) throws.
            if ('_' == bookshelf._id.charAt(0)) {
                bookshelf.status = 1;
            }

            // Only books that end with status 0 are reported: not status 2 and not '_'-prefixed.
            // The report is sent before the row is stored.
            if (0 == bookshelf.status) {
                Reporter.Companion.obtain(1).sendSerializable(1002, bookshelf);
            }

            this.getSession().getBookshelfDao().insertOrReplace(bookshelf);
        }

        return flag;
    }

    public void setTop(String bookshelfId, boolean top) {
        Bookshelf bookshelf = this.getSession().getBookshelfDao().load(bookshelfId);
        // An unknown id is silently ignored.
        if (bookshelf != null) {
            bookshelf.isTop = top;
            this.getSession().getBookshelfDao().update(bookshelf);
        }

    }

    // Updates both the plain id and its '_'-prefixed counterpart.
    public boolean addBookWithAlias(Bookshelf bookshelf) {
        String plainId = bookshelf._id;
        String aliasId = bookshelf._id;
        // "_42" keeps aliasId "_42" and gives plainId "42", while "42" gives aliasId "_42". An
        // empty id throws here.
        if ('_' != aliasId.charAt(0)) {
            aliasId = "_" + aliasId;
        } else {
            plainId = plainId.substring(1);
        }

        // The two merges are independent, and their results are ignored. A missing row is simply
        // skipped, so this method returns true even when neither row exists.
        this.mergeBook(plainId, bookshelf);
        this.mergeBook(aliasId, bookshelf);
        return true;
    }

    public boolean mergeBook(String bookId, Bookshelf newBook) {
        BookshelfDao bookshelfDao = this.getSession().getBookshelfDao();
        Bookshelf oldBook = bookshelfDao.load(bookId);
        // Nothing is created for an unknown id; the caller gets false.
        if (oldBook == null) {
            return false;
        } else {
            // The ratio is cast to int before use, so only whole values above zero are applied
            // below.
            int retentionRatio = (int) newBook.retentionRatio;
            // Counts and times overwrite the stored values only when positive, and strings only
            // when non-empty; remoteUrl needs more than 5 characters. newBook.updated must be
            // non-null because length() is called on it unconditionally.
            if (newBook.chaptersCount > 0) {
                oldBook.chaptersCount = newBook.chaptersCount;
            }

            if (newBook.updated.length() > 0) {
                oldBook.updated = newBook.updated;
            }

            if (newBook.timeUpdate > 0L) {
                oldBook.timeUpdate = newBook.timeUpdate;
            }

            if (newBook.remoteUrl != null && newBook.remoteUrl.length() > 5) {
                oldBook.remoteUrl = newBook.remoteUrl;
            }

            if (newBook.lastChapter != null && newBook.lastChapter.length() > 0) {
                oldBook.lastChapter = newBook.lastChapter;
            }

            // latelyFollower becomes the number of chapters left: 100 chapters at chapter 40 gives
            // 60. At or past the end it becomes -1, for example 100 − 100 = 0 → -1. The reading
            // time is refreshed only when the chapter actually changed.
            if (newBook.curChapter > 0 && newBook.curChapter != oldBook.curChapter) {
                oldBook.curChapter = newBook.curChapter;
                oldBook.latelyFollower = newBook.chaptersCount - newBook.curChapter;
                if (1 > oldBook.latelyFollower) {
                    oldBook.latelyFollower = -1;
                }

                oldBook.setRecentReadingTime();
            }

            if (retentionRatio > 0) {
                // The ratio is capped at the stored chapter count, which may have just been
                // updated above: a ratio of 150 with 120 chapters stores 120.
                oldBook.retentionRatio = retentionRatio > oldBook.chaptersCount ? oldBook.chaptersCount : retentionRatio;
            }

            // This runs whenever curChapter is positive, even if it did not change. It copies both
            // positions and sets ext3 to the chapters left, which the block below may override.
            if (newBook.curChapter > 0) {
                oldBook.curChapter = newBook.curChapter;
                oldBook.pos1 = newBook.pos1;
                oldBook.pos2 = newBook.pos2;
                oldBook.ext3 = newBook.chaptersCount - newBook.curChapter;
            }

            // A positive value from newBook replaces the remaining-chapter figure computed above,
            // including the -1.
            if (newBook.latelyFollower > 0) {
                oldBook.latelyFollower = newBook.latelyFollower;
            }

            // A positive ext3 is copied and a negative one is clamped to 0. Zero keeps the value
            // set above.
            if (newBook.ext3 > 0) {
                oldBook.ext3 = newBook.ext3;
            } else if (newBook.ext3 < 0) {
                oldBook.ext3 = 0;
            }

            if (newBook.lastChapter != null && newBook.lastChapter.length() > 1) {
                oldBook.lastChapter = newBook.lastChapter;
            }

            // hasCp and tagId are always taken from newBook, even when unset there. Status is
            // reset to 0 for plain ids; '_' ids get status 1 and a fresh reading time.
            oldBook.hasCp = newBook.hasCp;
            oldBook.tagId = newBook.tagId;
            oldBook.status = 0;
            if ('_' == bookId.charAt(0)) {
                oldBook.status = 1;
                oldBook.setRecentReadingTime();
            }

            bookshelfDao.update(oldBook);
            // Clearing the session's identity scope makes later load calls read the updated row
            // from the database instead of a cached object.
            this.getSession().clear();
            return true;
        }
    }
}
