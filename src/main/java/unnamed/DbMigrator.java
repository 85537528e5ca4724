/*
 * Upgrades tables in place while keeping their rows. For each DAO class in the order given,
 * migrate snapshots the table into a temporary copy, calls the DAO's static dropTable and
 * createTable to rebuild it, and copies back only the columns that both the snapshot and the DAO's
 * new column list contain. columns learns the old layout from the copy with a query that returns
 * no rows.
 */
package unnamed;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema upgrade that keeps the rows: each table is copied aside, built again from its DAO, and
 * the columns that both versions have are copied back.
 */
public class DbMigrator {
   private static DbMigrator instance;

   public static synchronized DbMigrator getInstance() {
      if(instance == null) {
         instance = new DbMigrator();
      }

      return instance;
   }

   @SafeVarargs
   public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
      for(Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
         DaoConfig config = new DaoConfig(db, daoClass);
         String table = "\"" + config.tablename + "\"";
         String temp = "\"" + config.tablename + "_TEMP\"";
         // A temp table left by an earlier run that stopped midway would make the CREATE below
         // fail, so it is dropped first.
         db.execSQL("DROP TABLE IF EXISTS " + temp);
         db.execSQL("CREATE TEMPORARY TABLE " + temp + " AS SELECT * FROM " + table);
         List<String> oldColumns = columns(db, temp);
         try {
            // invoke with a null target needs both methods to be static; any failure is rethrown
            // unchecked, and the old rows then remain only in the temp copy.
            daoClass.getMethod("dropTable", Database.class, boolean.class).invoke(null, db, true);
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
         } catch(Exception e) {
            throw new RuntimeException(e);
         }

         List<String> kept = new ArrayList<>();
         // Columns match by exact name, for example old A,B,C and new A,C,D copy back A and C. D
         // gets its default and B is lost.
         for(String column : config.allColumns) {
            if(oldColumns.contains(column)) {
               kept.add("\"" + column + "\"");
            }
         }

         if(!kept.isEmpty()) {
            String list = android.text.TextUtils.join(",", kept);
            db.execSQL("INSERT INTO " + table + " (" + list + ") SELECT " + list + " FROM " + temp);
         }

         db.execSQL("DROP TABLE " + temp);
      }
   }

   private static List<String> columns(Database db, String table) {
      Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
      try {
         return Arrays.asList(cursor.getColumnNames());
      } finally {
         cursor.close();
      }
   }
}
