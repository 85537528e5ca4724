/*
 * Maps borwserHistory objects to rows of the BORWSER_HISTORY SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues writes an entity into an
 * insert or update statement, and readEntity fills an entity back from a cursor. All of them share
 * one column order: _id, BOOK_ID, BOOK_NAME, AUTHOR, URI, DATE. A column change must therefore be
 * made in the SQL, both bindValues overloads, readEntity and Properties together. SQLite assigns
 * the _id key on insert, and it is copied back onto the entity.
 */
package com.fenbetec.reader.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenbetec.reader.bean.browser.borwserHistory;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BORWSER_HISTORY". The books whose detail pages were opened, newest last.
 */
public class borwserHistoryDao extends AbstractDao<borwserHistory, Long> {

    public static final String TABLENAME = "BORWSER_HISTORY";

    /**
     * Column metadata for queries. The first argument is the column's position: it is read at
     * cursor offset plus that position and bound at that position plus one. For example, BookName
     * is 2, so it is read at offset + 2 and bound at index 3.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property BookName = new Property(2, String.class, "bookName", false, "BOOK_NAME");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property Uri = new Property(4, String.class, "uri", false, "URI");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
    }

    public borwserHistoryDao(DaoConfig config) {
        super(config);
    }

    public borwserHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row. Every other column is
        // nullable TEXT, so the date is kept as a string.
        db.execSQL("CREATE TABLE " + constraint + "\"BORWSER_HISTORY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"BOOK_ID\" TEXT,\"BOOK_NAME\" TEXT,\"AUTHOR\" TEXT,\"URI\" TEXT,\"DATE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BORWSER_HISTORY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, borwserHistory entity) {
        // Statements can be reused, and a null field is skipped rather than bound. Without
        // clearing, a skipped slot would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound _id is NULL, which lets SQLite pick the next key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(3, bookName);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(5, uri);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
    }

    /**
     * Same bindings for the platform statement type; keep both overloads in the same column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, borwserHistory entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(3, bookName);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(5, uri);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor; it is not 0 when they follow
        // another table's columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public borwserHistory readEntity(Cursor cursor, int offset) {
        borwserHistory entity = new borwserHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, borwserHistory entity, int offset) {
        // isNull is checked first so a NULL column stays null on the entity instead of a getLong
        // default.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUri(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(borwserHistory entity, long rowId) {
        // Called with the row id SQLite assigned on insert. Storing it makes hasKey true, so later
        // updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(borwserHistory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(borwserHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refill an existing entity in place through the three-argument readEntity.
        return true;
    }
}
