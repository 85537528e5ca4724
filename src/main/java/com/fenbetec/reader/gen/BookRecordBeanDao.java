/*
 * Maps reading records to BOOK_RECORD_BEAN, which holds at most one row per book id, with a source
 * id, a chapter index and a page position. Writes go through bindValues and reads through
 * readEntity, and both address columns by position, so Properties, the CREATE statement and both
 * methods must list the columns in the same order. The key methods let greenDAO locate and update
 * a record by its book id.
 */
package com.fenbetec.reader.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenbetec.reader.bean.change.BookRecordBean;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_RECORD_BEAN". One reading record per book: the source it reads from and where it stopped.
 */
public class BookRecordBeanDao extends AbstractDao<BookRecordBean, String> {

    public static final String TABLENAME = "BOOK_RECORD_BEAN";

    public static class Properties {
        public final static Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public final static Property SourceId = new Property(1, String.class, "sourceId", false, "SOURCE_ID");
        public final static Property Chapter = new Property(2, int.class, "chapter", false, "CHAPTER");
        public final static Property PagePos = new Property(3, int.class, "pagePos", false, "PAGE_POS");
    }

    public BookRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public BookRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CHAPTER and PAGE_POS are NOT NULL because they come from int fields, which always have a
        // value, while the two text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_RECORD_BEAN\" (\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL,\"SOURCE_ID\" TEXT,\"CHAPTER\" INTEGER NOT NULL,\"PAGE_POS\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_RECORD_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookRecordBean entity) {
        // Clearing stops a null book id or source id from keeping the binding left by the previous
        // entity on this reused statement.
        stmt.clearBindings();
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(2, sourceId);
        }
        // The ints are bound as longs with no null test, so a record whose chapter and position
        // were never set stores 0 and 0.
        stmt.bindLong(3, entity.getChapter());
        stmt.bindLong(4, entity.getPagePos());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookRecordBean entity) {
        // Identical to the DatabaseStatement overload, and the two must change together.
        stmt.clearBindings();
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(2, sourceId);
        }
        stmt.bindLong(3, entity.getChapter());
        stmt.bindLong(4, entity.getPagePos());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookRecordBean readEntity(Cursor cursor, int offset) {
        BookRecordBean entity = new BookRecordBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookRecordBean entity, int offset) {
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSourceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // There is no isNull check, because the schema forbids NULL in these columns, so each read
        // returns the stored int.
        entity.setChapter(cursor.getInt(offset + 2));
        entity.setPagePos(cursor.getInt(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(BookRecordBean entity, long rowId) {
        // The key is the book id and not the rowid, so rowId plays no part.
        return entity.getBookId();
    }

    @Override
    public String getKey(BookRecordBean entity) {
        return entity != null ? entity.getBookId() : null;
    }

    @Override
    public boolean hasKey(BookRecordBean entity) {
        // A record without a book id is treated as new and is not matched to an existing row.
        return entity.getBookId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
