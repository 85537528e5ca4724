/*
 * Keeps book download records in the download_info table of novel_manager.db, one DownloadData per
 * row. One shared instance opens the writable database once through NovelDbHelper at schema
 * version 3, and every method uses that handle. Rows are written by insert and read back by name
 * or all together. Later changes and deletes select rows by bookid, so the bookid given at insert
 * is the key that updateState, updateProgress, updateStart and deleteByBookId depend on.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbetec.reader.service.DownloadData;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    private static DownloadDao instance = null;
    private SQLiteDatabase database;
    private String tableName = "download_info";
    private DownloadDao(Context context){
        NovelDbHelper dbHelper = new NovelDbHelper(context,"novel_manager.db",null,3);
        database = dbHelper.getWritableDatabase();
    }
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from each building one. Only the context from the first call
     * opens the database; later contexts are not used.
     */
    public static DownloadDao getInstance(Context context){
        if (instance == null){
            synchronized (DownloadDao.class){
                if (instance == null){
                    instance = new DownloadDao(context);
                }
            }
        }
        return instance;
    }
    /**
     * The field-to-column mapping here is mirrored by the readers: cover URL goes to urls, state
     * to downstate, last chapter to isfinish and cache key to chapterurl. The id column is left to
     * autoincrement, and sourcename is not written.
     */
    public void insert(DownloadData downloadData){
        ContentValues values = new ContentValues();
        values.put("urls",downloadData.getCoverUrl());
        values.put("name",downloadData.getName());
        values.put("downstate",downloadData.getState());
        values.put("isfinish",downloadData.getLastChapter());
        values.put("start",downloadData.getStart());
        values.put("end",downloadData.getEnd());
        values.put("author",downloadData.getAuthor());
        values.put("sourceid",downloadData.getSourceid());
        values.put("bookid",downloadData.getBookid());
        values.put("chapterurl",downloadData.getCacheKey());
        database.insert(tableName,null,values);
    }
    /**
     * Returns the first row whose name matches exactly, or null when none does. Further rows with
     * the same name are not read.
     */
    public DownloadData findByName(String name){
        DownloadData downloadData = null;
        Cursor cursor = database.query(tableName,null,"name = ?",new String[]{name},null,null,null);
        if (cursor.moveToFirst()){
            downloadData = new DownloadData();
            downloadData.setCoverUrl(cursor.getString(cursor.getColumnIndex("urls")));
            downloadData.setName(cursor.getString(cursor.getColumnIndex("name")));
            downloadData.setState(cursor.getString(cursor.getColumnIndex("downstate")));
            downloadData.setLastChapter(cursor.getString(cursor.getColumnIndex("isfinish")));
            downloadData.setStart(cursor.getInt(cursor.getColumnIndex("start")));
            downloadData.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
            downloadData.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            downloadData.setSourceid(cursor.getString(cursor.getColumnIndex("sourceid")));
            downloadData.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
            downloadData.setCacheKey(cursor.getString(cursor.getColumnIndex("chapterurl")));
        }
        cursor.close();
        return downloadData;
    }
    public List<DownloadData> queryAll(){
        List<DownloadData> downloadDataList = new ArrayList<>();
        // Every column is looked up by name, so the column order in the table does not matter. An
        // empty table gives an empty list rather than null.
        Cursor cursor = database.query(tableName,null,null,null,null,null,null);
        if (cursor.moveToFirst()){
            do {
                DownloadData downloadData = new DownloadData();
                downloadData.setCoverUrl(cursor.getString(cursor.getColumnIndex("urls")));
                downloadData.setName(cursor.getString(cursor.getColumnIndex("name")));
                downloadData.setState(cursor.getString(cursor.getColumnIndex("downstate")));
                downloadData.setLastChapter(cursor.getString(cursor.getColumnIndex("isfinish")));
                downloadData.setStart(cursor.getInt(cursor.getColumnIndex("start")));
                downloadData.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
                downloadData.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                downloadData.setSourceid(cursor.getString(cursor.getColumnIndex("sourceid")));
                downloadData.setBookid(cursor.getString(cursor.getColumnIndex("bookid")));
                downloadData.setCacheKey(cursor.getString(cursor.getColumnIndex("chapterurl")));
                downloadDataList.add(downloadData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return downloadDataList;
    }
    /**
     * Counts rows whose downstate is exactly "down" by scanning the whole table in Java, with no
     * SQL count. For example, the states "down", "x", "down" give 2.
     */
    public int countDownloaded(){
        int downLoadedCount = 0;
        Cursor cursor = database.query(tableName,null,null,null,null,null,null);
        if (cursor.moveToFirst()){
            do {
                String state = cursor.getString(cursor.getColumnIndex("downstate"));
                if (state.equals("down")){
                    downLoadedCount++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return downLoadedCount;

    }
    /**
     * Each update applies to every row with the given bookid, and no match changes nothing.
     * updateState sets only downstate and isfinish and leaves start and end as they were.
     */
    public void updateState(String state,String finish,String bookid){
        ContentValues values = new ContentValues();
        values.put("downstate",state);
        values.put("isfinish",finish);
        database.update(tableName,values,"bookid = ?",new String[]{bookid});
    }
    /**
     * Besides end, state and isfinish, this rewrites urls, the column that insert fills from the
     * cover URL.
     */
    public void updateProgress(int end, String urls,String state,String finish,String bookid){
        ContentValues values = new ContentValues();
        values.put("end",end);
        values.put("downstate",state);
        values.put("urls",urls);
        values.put("isfinish",finish);
        database.update(tableName,values,"bookid = ?",new String[]{bookid});
    }
    public void updateStart(int start,String finish,String bookid){
        ContentValues values = new ContentValues();
        values.put("start",start);
        values.put("isfinish",finish);
        database.update(tableName,values,"bookid = ?",new String[]{bookid});
    }
    public void deleteByBookId(String bookid){
        database.delete(tableName,"bookid = ?",new String[]{bookid});
    }
    public void deleteAll(){
        database.execSQL("delete from download_info");
    }
}
