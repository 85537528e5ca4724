/*
 * Stores a reader's book data in two forms: greenDAO tables for books, chapters and reading
 * records, and plain files for chapter text and for the list of downloaded chapter indexes. One
 * lazily created instance holds the DaoSession taken from DatabaseManager, so DatabaseManager must
 * be usable before getInstance is first called. saveBookAsync and saveChapters queue their writes
 * on an async session and may return before the rows exist. The other DAO calls run on the
 * caller's thread. Chapter text files are found through BookFileUtils.bookFile, so saveTextFile,
 * findCachedFile and deleteFile reach the same file only when given the same book id, name and toc
 * url.
 */
package unnamed;

import com.fenbetec.reader.bean.change.BookChapterBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.change.CollBookBean;
import com.fenbetec.reader.gen.BookChapterBeanDao;
import com.fenbetec.reader.gen.BookRecordBeanDao;
import com.fenbetec.reader.gen.CollBookBeanDao;
import com.fenbetec.reader.gen.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class BookCacheManager {
   /**
    * The field is volatile so that the double-checked locking in getInstance gives other threads a
    * fully constructed manager.
    */
   private static volatile BookCacheManager instance;
   private DaoSession session;
   private CollBookBeanDao collBookDao;

   public static BookCacheManager getInstance() {
      // The first check skips locking once the instance exists. The second check, inside the lock,
      // stops two threads that both saw null from each building a manager.
      if(instance == null) {
         synchronized(BookCacheManager.class) {
            if(instance == null) {
               instance = new BookCacheManager();
            }
         }
      }

      return instance;
   }

   private BookCacheManager() {
      // The session is taken once here, so every call on this manager shares the DaoSession that
      // DatabaseManager hands out.
      this.session = DatabaseManager.getInstance().getSession();
      this.collBookDao = this.session.getCollBookBeanDao();
   }

   public void saveBookAsync(final CollBookBean book) {
      // runInTx queues the runnable and returns at once. The chapters and the book are then
      // written in one transaction on a background thread, so a query made right after this call
      // may not see them yet.
      this.session.startAsyncSession().runInTx(new Runnable() {
         @Override
         public void run() {
            // A book with no chapter list is still saved; only the chapter write is skipped.
            // insertOrReplace overwrites any row with the same key.
            if(book.getBookChapters() != null) {
               BookCacheManager.this.session.getBookChapterBeanDao().insertOrReplaceInTx(book.getBookChapters());
            }

            BookCacheManager.this.collBookDao.insertOrReplace(book);
         }
      });
   }

   /**
    * This is the synchronous counterpart of saveBookAsync. It writes only the book row and leaves
    * stored chapters untouched.
    */
   public void saveBook(CollBookBean book) {
      this.collBookDao.insertOrReplace(book);
   }

   /**
    * The list reference is captured, not copied, so the list's contents at the time the queued
    * task runs are what gets stored.
    */
   public void saveChapters(final List<BookChapterBean> chapters) {
      this.session.startAsyncSession().runInTx(new Runnable() {
         @Override
         public void run() {
            BookCacheManager.this.session.getBookChapterBeanDao().insertOrReplaceInTx(chapters);
         }
      });
   }

   /**
    * FileWriter without append mode overwrites any existing file. An IOException is printed and
    * swallowed, so the caller gets no sign that the write failed.
    */
   public void saveTextFile(String bookId, String name, String content, String tocUrl) {
      File file = BookFileUtils.bookFile(bookId, name, tocUrl);
      Writer writer = null;

      try {
         writer = new BufferedWriter(new FileWriter(file));
         writer.write(content);
         writer.flush();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         // Closing in finally releases the file handle whether the write succeeded or not.
         IoUtils.closeQuietly(writer);
      }

   }

   public File findCachedFile(String bookId, String name, String tocUrl) {
      File file = BookFileUtils.bookFile(bookId, name, tocUrl);
      // Files of 10 bytes or fewer count as missing: a 10-byte file gives null and an 11-byte file
      // is returned. BookFileUtils.bookFileExists applies the same threshold.
      return !file.exists() || file.length() <= 10L?null:file;
   }

   public void saveRecord(BookRecordBean record) {
      this.session.getBookRecordBeanDao().insertOrReplace(record);
   }

   public List<BookChapterBean> findChapters(String bookId) {
      // No ordering is set, so chapters come back in whatever order the query yields.
      QueryBuilder<BookChapterBean> builder = this.session.getBookChapterBeanDao().queryBuilder();
      builder.where(BookChapterBeanDao.Properties.BookId.eq(bookId));
      return builder.list();
   }

   public BookRecordBean findRecord(String bookId) {
      QueryBuilder<BookRecordBean> builder = this.session.getBookRecordBeanDao().queryBuilder();
      builder.where(BookRecordBeanDao.Properties.BookId.eq(bookId));
      // greenDAO's unique() returns null when no record matches and throws if more than one row
      // has this book id.
      return builder.unique();
   }

   // Downloaded chapters are recorded as "[index]" markers in a per-book file.
   public void markChapterDownloaded(String bookId, int index) {
      File file = FileUtils.getRecordFile(bookId);
      // The whole marker file is read on every call, so the cost grows with the number of chapters
      // recorded.
      String content = FileUtils.readText(file.getAbsolutePath(), "UTF-8");
      // The brackets keep indexes distinct in a plain text search. With "[12]" stored, asking for
      // index 1 searches "[1]" and finds nothing, whereas a bare "12" would contain "1". The
      // contains check prevents duplicate markers, and append mode adds a marker without rewriting
      // earlier ones.
      if(!content.contains("[" + index + "]")) {
         FileUtils.writeText(file.getAbsolutePath(), "[" + index + "]", true);
      }

   }

   public boolean isChapterDownloaded(String bookId, int index) {
      File file = FileUtils.getRecordFile(bookId);
      String content = FileUtils.readText(file.getAbsolutePath(), "UTF-8");
      // The full marker file content is logged on every lookup.
      AppLogger.logError("CacheManager", content, null);
      // This uses the same bracketed search as markChapterDownloaded, so both methods must keep
      // the "[index]" format in step.
      return content.contains("[" + index + "]");
   }

   public void deleteChapters(String bookId) {
      QueryBuilder<BookChapterBean> builder = this.session.getBookChapterBeanDao().queryBuilder();
      builder.where(BookChapterBeanDao.Properties.BookId.eq(bookId));
      // Rows are deleted in SQL without being detached from the session's identity scope. Chapter
      // objects already loaded through this session may still be returned when loaded by primary
      // key.
      builder.buildDelete().executeDeleteWithoutDetachingEntities();
   }

   public void deleteRecord(String bookId) {
      QueryBuilder<BookRecordBean> builder = this.session.getBookRecordBeanDao().queryBuilder();
      builder.where(BookRecordBeanDao.Properties.BookId.eq(bookId));
      builder.buildDelete().executeDeleteWithoutDetachingEntities();
   }

   public void deleteFile(String bookId, String name, String tocUrl) {
      // The boolean result of delete() is ignored, so a missing or undeletable file goes
      // unreported.
      BookFileUtils.bookFile(bookId, name, tocUrl).delete();
   }
}
