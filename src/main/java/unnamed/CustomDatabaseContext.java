/*
 * Wraps the application context so that databases live under AppGlobals.savePath in the
 * databaseSubdir folder. When that file is missing and storageMode is 1, it uses the app's own
 * database path instead. Both openOrCreateDatabase overrides resolve the file through
 * getDatabasePath and open it with SQLiteDatabase directly.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class CustomDatabaseContext extends ContextWrapper {
    private int storageMode = 1;
    public static String databaseSubdir = "share";
    private Context mContext = null;
    public CustomDatabaseContext() {
        super(AppContextHolder.getContext());
        mContext = AppContextHolder.getContext();
        // Only the value 1 turns on the fallback to the app-private database path in
        // getDatabasePath.
        storageMode = AppConfig.instance.getDbPath();
    }


    @Override
    public File getDatabasePath(String name)
    {
        File dbDir = new File(AppGlobals.savePath);
        // For example, savePath "/sdcard/app" and name "books.db" give
        // "/sdcard/app/share/books.db".
        String path = (new StringBuffer()).append(dbDir.getPath()).append(File.separator).append(databaseSubdir).append(File.separator).append(name).toString();
        File dbFile = new File(path);
        // if the file is not in the save directory yet, local mode uses the app's own database path
        if(!dbFile.exists()){
            // The shared folder is created even when local mode goes on to return the private
            // path.
            dbFile.getParentFile().mkdirs();
            if(storageMode == 1)  //use local database
            {
                dbFile = this.mContext.getDatabasePath(name);
                dbFile.getParentFile().mkdirs();
                return dbFile;
            }
        }
        // Outside local mode the shared path is returned even if the file does not exist, so
        // SQLite creates the database there.
        if(dbFile.exists() == false)
        {
            dbFile.getParentFile().mkdirs();
        }
        return dbFile;
    }

    /** 新sqlite数据库连接 */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
    {
        File dbFile = getDatabasePath(name);
        if(dbFile == null){
            return this.getApplicationContext().openOrCreateDatabase(name, Context.MODE_WORLD_WRITEABLE, null);
        }
        // The mode argument is not used here, and the file is opened with only the factory.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, factory);
    }

    /** 新sqlite数据库连接 */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
    {
        File dbFile = getDatabasePath(name);
        if(dbFile == null){
            return this.getApplicationContext().openOrCreateDatabase(name, Context.MODE_WORLD_WRITEABLE, null);
        }
        // The errorHandler and mode arguments are not passed on, so only the factory reaches
        // SQLite.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, factory);
    }
}
