/*
 * Maps book entities to COLL_BOOK_BEAN, one row per book keyed by its _id string, carrying title,
 * cover, intro, a follower count, a retention ratio, a chapter count, the last chapter, two flags
 * and a last-read string. bindValues turns an entity into statement parameters 1 to 11, readEntity
 * turns cursor columns offset + 0 to offset + 10 back into an entity, and the key methods let
 * greenDAO locate, cache and update rows by _id. Booleans go in as 1 or 0 and come back as nonzero
 * equals true. Properties, createTable, both bindValues and readEntity all depend on one column
 * order.
 */
package com.fenbetec.reader.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenbetec.reader.bean.change.CollBookBean;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COLL_BOOK_BEAN". The books opened in the reader; their chapters are in BOOK_CHAPTER_BEAN.
 */
public class CollBookBeanDao extends AbstractDao<CollBookBean, String> {

    public static final String TABLENAME = "COLL_BOOK_BEAN";

    public static class Properties {
        /**
         * The Java name keeps its leading underscore (_id), and the column is _ID.
         */
        public final static Property _id = new Property(0, String.class, "_id", true, "_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property ShortIntro = new Property(3, String.class, "shortIntro", false, "SHORT_INTRO");
        /**
         * Primitive properties map to NOT NULL columns: int to INTEGER, double to REAL and boolean
         * to INTEGER.
         */
        public final static Property LatelyFollower = new Property(4, int.class, "latelyFollower", false, "LATELY_FOLLOWER");
        public final static Property RetentionRatio = new Property(5, double.class, "retentionRatio", false, "RETENTION_RATIO");
        public final static Property ChaptersCount = new Property(6, int.class, "chaptersCount", false, "CHAPTERS_COUNT");
        public final static Property LastChapter = new Property(7, String.class, "lastChapter", false, "LAST_CHAPTER");
        public final static Property IsLocal = new Property(8, boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property IsUpdate = new Property(9, boolean.class, "isUpdate", false, "IS_UPDATE");
        public final static Property LastRead = new Property(10, String.class, "lastRead", false, "LAST_READ");
    }

    public CollBookBeanDao(DaoConfig config) {
        super(config);
    }

    public CollBookBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the columns backed by primitive fields are NOT NULL, so a null title, cover, intro,
        // last chapter or last-read value is stored and read back as null.
        db.execSQL("CREATE TABLE " + constraint + "\"COLL_BOOK_BEAN\" (\"_ID\" TEXT PRIMARY KEY NOT NULL,\"TITLE\" TEXT,\"COVER\" TEXT,\"SHORT_INTRO\" TEXT,\"LATELY_FOLLOWER\" INTEGER NOT NULL,\"RETENTION_RATIO\" REAL NOT NULL,\"CHAPTERS_COUNT\" INTEGER NOT NULL,\"LAST_CHAPTER\" TEXT,\"IS_LOCAL\" INTEGER NOT NULL,\"IS_UPDATE\" INTEGER NOT NULL,\"LAST_READ\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLL_BOOK_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollBookBean entity) {
        // The statement is reused, and clearing first stops a null text field from inheriting the
        // previous book's value.
        stmt.clearBindings();
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(4, shortIntro);
        }
        // Primitive values are bound every time with no null test, so an unset count binds 0 and
        // an unset ratio binds 0.0.
        stmt.bindLong(5, entity.getLatelyFollower());
        stmt.bindDouble(6, entity.getRetentionRatio());
        stmt.bindLong(7, entity.getChaptersCount());
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(8, lastChapter);
        }
        // Example: isLocal true binds 1 and false binds 0. The local flag is read through isLocal
        // and the update flag through getIsUpdate, and both are encoded the same way.
        stmt.bindLong(9, entity.isLocal() ? 1L : 0L);
        stmt.bindLong(10, entity.getIsUpdate() ? 1L : 0L);
        String lastRead = entity.getLastRead();
        if (lastRead != null) {
            stmt.bindString(11, lastRead);
        }
    }

    /**
     * A mirror of the DatabaseStatement overload for the platform statement, and the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollBookBean entity) {
        stmt.clearBindings();
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(4, shortIntro);
        }
        stmt.bindLong(5, entity.getLatelyFollower());
        stmt.bindDouble(6, entity.getRetentionRatio());
        stmt.bindLong(7, entity.getChaptersCount());
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(8, lastChapter);
        }
        stmt.bindLong(9, entity.isLocal() ? 1L : 0L);
        stmt.bindLong(10, entity.getIsUpdate() ? 1L : 0L);
        String lastRead = entity.getLastRead();
        if (lastRead != null) {
            stmt.bindString(11, lastRead);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CollBookBean readEntity(Cursor cursor, int offset) {
        CollBookBean entity = new CollBookBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollBookBean entity, int offset) {
        // Column k of this entity is read at offset + k, which matches bind index k + 1 in
        // bindValues.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShortIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatelyFollower(cursor.getInt(offset + 4));
        entity.setRetentionRatio(cursor.getDouble(offset + 5));
        entity.setChaptersCount(cursor.getInt(offset + 6));
        entity.setLastChapter(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A stored 1 reads as true and 0 as false, and any other nonzero value would also read as
        // true.
        entity.setIsLocal(cursor.getShort(offset + 8) != 0);
        entity.setIsUpdate(cursor.getShort(offset + 9) != 0);
        // LAST_READ is kept as text and not parsed, so the saved string comes back unchanged.
        entity.setLastRead(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final String updateKeyAfterInsert(CollBookBean entity, long rowId) {
        // The key is the _id string, so the SQLite rowId is ignored.
        return entity.get_id();
    }

    @Override
    public String getKey(CollBookBean entity) {
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(CollBookBean entity) {
        // An entity with a null _id counts as not yet stored.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
