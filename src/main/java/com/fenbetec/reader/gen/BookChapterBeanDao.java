/*
 * Maps chapter entities to the BOOK_CHAPTER_BEAN table for greenDAO, one row per chapter keyed by
 * its link string, with a book id and a title. bindValues writes an entity into an insert or
 * update statement, readEntity rebuilds one from a cursor row, and the key methods let the base
 * class find, cache and update rows by link. Properties, createTable, bindValues and readEntity
 * all address columns by position, so they must keep the same column order.
 */
package com.fenbetec.reader.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenbetec.reader.bean.change.BookChapterBean;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK_CHAPTER_BEAN". One row per chapter link.
 */
public class BookChapterBeanDao extends AbstractDao<BookChapterBean, String> {

    public static final String TABLENAME = "BOOK_CHAPTER_BEAN";

    public static class Properties {
        /**
         * The first constructor argument is the column ordinal used as the readEntity offset, and
         * true marks LINK as the primary key.
         */
        public final static Property Link = new Property(0, String.class, "link", true, "LINK");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
    }

    public BookChapterBeanDao(DaoConfig config) {
        super(config);
    }

    public BookChapterBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call succeeds on a database that already has the table, while
        // without it a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_CHAPTER_BEAN\" (\"LINK\" TEXT PRIMARY KEY NOT NULL,\"BOOK_ID\" TEXT,\"TITLE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_CHAPTER_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookChapterBean entity) {
        // The statement is reused, so clearing first makes a null field stay unbound, which SQLite
        // stores as NULL. Without the clear, that field would keep the previous entity's value.
        stmt.clearBindings();
        String link = entity.getLink();
        if (link != null) {
            // Bind indexes start at 1 while cursor offsets start at 0, so index 1 here is offset +
            // 0 in readEntity.
            stmt.bindString(1, link);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, and any change to one must be made to
     * the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookChapterBean entity) {
        stmt.clearBindings();
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(1, link);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code reads
        // rows whose columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BookChapterBean readEntity(Cursor cursor, int offset) {
        BookChapterBean entity = new BookChapterBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookChapterBean entity, int offset) {
        entity.setLink(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(BookChapterBean entity, long rowId) {
        return entity.getLink();
    }

    @Override
    public String getKey(BookChapterBean entity) {
        return entity != null ? entity.getLink() : null;
    }

    @Override
    public boolean hasKey(BookChapterBean entity) {
        // An entity with a null link counts as having no key.
        return entity.getLink() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
