/*
 * Creates and upgrades the SQLite schema of the download_info table that DownloadDao reads and
 * writes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NovelDbHelper extends SQLiteOpenHelper {

    public NovelDbHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context,name,factory,version);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A fresh install gets every column at once, including sourceid, bookid and sourcename,
        // which onUpgrade adds only when the old version is 2.
        String downloadInfo = "create table download_info (" +
                "id integer primary key autoincrement, " +
                "name text, " +
                "urls text, " +
                "start integer, " +
                "end integer, " +
                "downstate text, " +
                "isfinish text," +
                "author text," +
                "sourceid text," +
                "bookid text," +
                "chapterurl text," +
                "sourcename text)";

        sqLiteDatabase.execSQL(downloadInfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only an old version of 2 adds columns. Case 2 falls through to an empty default, and any
        // other old version leaves the table unchanged.
        switch(oldVersion){
            case 2:
                sqLiteDatabase.execSQL("alter table download_info add column sourceid text");
                sqLiteDatabase.execSQL("alter table download_info add column bookid text");
                sqLiteDatabase.execSQL("alter table download_info add column sourcename text");
            default:
        }
    }

}
