package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.fenbetec.reader.gen.DaoMaster;
import com.fenbetec.reader.gen.DaoSession;

/**
 * Owns the single writable database and the DaoSession that every manager shares.
 */
public class DatabaseManager {
   private static volatile DatabaseManager instance;
   private SQLiteDatabase database;
   private DaoMaster daoMaster;
   private DaoSession session;

   public static DatabaseManager getInstance() {
      if(instance == null) {
         synchronized(DatabaseManager.class) {
            if(instance == null) {
               instance = new DatabaseManager();
            }
         }
      }

      return instance;
   }

   /**
    * Opens "IReader_DB" on first use with the context that App puts in AppContextHolder, so App
    * must have started before any manager is used.
    */
   private DatabaseManager() {
      this.database = new DatabaseHelper(AppContextHolder.getContext(), "IReader_DB", null).getWritableDatabase();
      this.daoMaster = new DaoMaster(this.database);
      this.session = this.daoMaster.newSession();
   }

   public DaoSession getSession() {
      return this.session;
   }
}
