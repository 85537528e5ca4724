/*
 * Maps Marks objects to and from the MARKS table for greenDAO. Each Properties entry's ordinal is
 * the column's position in the CREATE statement, its bind index minus one, and its cursor offset,
 * so those three must change together. Rows are keyed by the text ID, not by the SQLite row id.
 */
package org.fennorel.cm.m;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MARKS". One row per bookmark.
 */
public class MarksDao extends AbstractDao<Marks, String> {

    public static final String TABLENAME = "MARKS";

    /**
     * Query builders use these to name columns; for example, Properties.BookId.eq(id) filters by
     * BOOK_ID.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Chapter = new Property(3, int.class, "chapter", false, "CHAPTER");
        public final static Property Position = new Property(4, int.class, "position", false, "POSITION");
    }

    public MarksDao(DaoConfig config) {
        super(config);
    }

    public MarksDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CHAPTER and POSITION are NOT NULL and come from int fields, so they are always bound. A
        // null ID leaves the NOT NULL key unbound, and SQLite refuses that row.
        db.execSQL("CREATE TABLE " + constraint + "\"MARKS\" (\"ID\" TEXT PRIMARY KEY NOT NULL,\"BOOK_ID\" TEXT,\"TITLE\" TEXT,\"CHAPTER\" INTEGER NOT NULL,\"POSITION\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARKS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Marks entity) {
        // Statements are reused, so clearing first keeps a previous entity's values from filling
        // fields left null here.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getChapter());
        stmt.bindLong(5, entity.getPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Marks entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getChapter());
        stmt.bindLong(5, entity.getPosition());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // ID is the first MARKS column. The offset lets greenDAO read it when MARKS columns follow
        // other columns in the same cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Marks readEntity(Cursor cursor, int offset) {
        Marks entity = new Marks();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Marks entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // getInt is used without isNull because these columns are NOT NULL.
        entity.setChapter(cursor.getInt(offset + 3));
        entity.setPosition(cursor.getInt(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(Marks entity, long rowId) {
        // The key is the text id that is already set, so the SQLite rowId is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(Marks entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Marks entity) {
        // greenDAO asks this before keyed operations; a null id means there is no key to use.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on existing rows and the refreshing of cached entities.
        return true;
    }
}
