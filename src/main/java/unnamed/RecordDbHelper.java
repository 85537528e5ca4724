/*
 * Opens or creates the search history database at version 1 and builds its single table the first
 * time it is opened.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local search history: table records(id, name).
 */
public class RecordDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "search_records.db";

    public RecordDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id, and autoincrement keeps it growing. SQLite does not enforce the
        // varchar(200) length on name.
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
