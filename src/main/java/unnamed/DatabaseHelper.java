/*
 * Opens the database through greenDAO's DevOpenHelper but overrides the upgrade step. On a schema
 * version change, DbMigrator migrates the chapter, record and book tables instead of running the
 * parent's drop-and-recreate upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenbetec.reader.gen.BookChapterBeanDao;
import com.fenbetec.reader.gen.BookRecordBeanDao;
import com.fenbetec.reader.gen.CollBookBeanDao;
import com.fenbetec.reader.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DatabaseHelper extends DaoMaster.DevOpenHelper {
   public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
   }

   @Override
   public void onUpgrade(Database db, int oldVersion, int newVersion) {
      DbMigrator migrator = DbMigrator.getInstance();
      // Only these three DAO tables are passed, and oldVersion and newVersion are not consulted.
      migrator.migrate(db, BookChapterBeanDao.class, BookRecordBeanDao.class, CollBookBeanDao.class);
   }
}
