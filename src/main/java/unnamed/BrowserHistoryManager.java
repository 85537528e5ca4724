/*
 * Static helpers over the browser-history table, each working through the shared DatabaseManager
 * session; no method uses its Context argument. insertHistories skips null or empty lists and
 * inserts the rest in one transaction. deleteHistory removes every row for a book id without
 * detaching entities already loaded. findHistories sets no ordering.
 */
package unnamed;

import android.content.Context;

import com.fenbetec.reader.bean.browser.borwserHistory;
import com.fenbetec.reader.gen.borwserHistoryDao;

import java.util.List;

public class BrowserHistoryManager {
   public static void insertHistories(Context context, List<borwserHistory> histories) {
      if(histories != null && histories.size() > 0) {
         DatabaseManager.getInstance().getSession().getBorwserHistoryDao().insertInTx(histories);
      }

   }

   public static void saveHistory(Context context, borwserHistory history) {
      DatabaseManager.getInstance().getSession().getBorwserHistoryDao().save(history);
   }

   public static void deleteHistory(Context context, String bookId) {
      DatabaseManager.getInstance().getSession().getBorwserHistoryDao().queryBuilder().where(borwserHistoryDao.Properties.BookId.eq(bookId)).buildDelete().executeDeleteWithoutDetachingEntities();
   }

   public static void clearHistory(Context context) {
      DatabaseManager.getInstance().getSession().getBorwserHistoryDao().deleteAll();
   }

   public static List<borwserHistory> findHistories(Context context) {
      return DatabaseManager.getInstance().getSession().getBorwserHistoryDao().queryBuilder().build().list();
   }
}
