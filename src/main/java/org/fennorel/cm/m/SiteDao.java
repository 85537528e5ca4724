/*
 * Maps Site objects to and from the SITE table for greenDAO, keyed by the text sid rather than the
 * SQLite row id. The Properties ordinals, the CREATE column order, the bind indices (ordinal plus
 * one) and the cursor offsets all follow the same order. A column added anywhere must therefore be
 * added in all four. Of the text columns, only TAGS may be NULL.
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
 * DAO for table "SITE". One row per site; sid is the key.
 */
public class SiteDao extends AbstractDao<Site, String> {

    public static final String TABLENAME = "SITE";

    /**
     * Query builders use these to name columns; for example, Properties.Kind.eq(0) selects hidden
     * sites.
     */
    public static class Properties {
        public final static Property Sid = new Property(0, String.class, "sid", true, "SID");
        public final static Property System = new Property(1, int.class, "system", false, "SYSTEM");
        public final static Property Kind = new Property(2, int.class, "kind", false, "KIND");
        public final static Property Flag = new Property(3, int.class, "flag", false, "FLAG");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Host = new Property(6, String.class, "host", false, "HOST");
        public final static Property Tags = new Property(7, String.class, "tags", false, "TAGS");
        public final static Property Sort = new Property(8, int.class, "sort", false, "SORT");
        public final static Property Ext1 = new Property(9, int.class, "ext1", false, "EXT1");
    }

    public SiteDao(DaoConfig config) {
        super(config);
    }

    public SiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE, URL and HOST are NOT NULL, matching Site's non-null String fields. No DEFAULT is
        // declared, so a new Site stores the Kotlin default kind of 1.
        db.execSQL("CREATE TABLE " + constraint + "\"SITE\" (\"SID\" TEXT PRIMARY KEY NOT NULL,\"SYSTEM\" INTEGER NOT NULL,\"KIND\" INTEGER NOT NULL,\"FLAG\" INTEGER NOT NULL,\"TITLE\" TEXT NOT NULL,\"URL\" TEXT NOT NULL,\"HOST\" TEXT NOT NULL,\"TAGS\" TEXT,\"SORT\" INTEGER NOT NULL,\"EXT1\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SITE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Site entity) {
        // Statements are reused; clearing stops an earlier row's sid or tags from staying bound
        // when this entity's values are null.
        stmt.clearBindings();
        String sid = entity.getSid();
        if (sid != null) {
            stmt.bindString(1, sid);
        }
        stmt.bindLong(2, entity.getSystem());
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getFlag());
        // These three are bound without a null check and depend on Site's non-null String types,
        // because Android's bindString does not accept null.
        stmt.bindString(5, entity.getTitle());
        stmt.bindString(6, entity.getUrl());
        stmt.bindString(7, entity.getHost());
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
        // For example, a Site with sort 5 and ext1 0 binds 5 at index 9 and 0 at index 10.
        stmt.bindLong(9, entity.getSort());
        stmt.bindLong(10, entity.getExt1());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Site entity) {
        stmt.clearBindings();
        String sid = entity.getSid();
        if (sid != null) {
            stmt.bindString(1, sid);
        }
        stmt.bindLong(2, entity.getSystem());
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getFlag());
        stmt.bindString(5, entity.getTitle());
        stmt.bindString(6, entity.getUrl());
        stmt.bindString(7, entity.getHost());
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
        stmt.bindLong(9, entity.getSort());
        stmt.bindLong(10, entity.getExt1());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // SID is read at offset + 0; the offset is where SITE's columns start in a cursor that may
        // hold other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Site readEntity(Cursor cursor, int offset) {
        Site entity = new Site();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Site entity, int offset) {
        // Offsets follow the Properties ordinals. NOT NULL text columns are read without isNull,
        // while SID and TAGS are checked.
        entity.setSid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSystem(cursor.getInt(offset + 1));
        entity.setKind(cursor.getInt(offset + 2));
        entity.setFlag(cursor.getInt(offset + 3));
        entity.setTitle(cursor.getString(offset + 4));
        entity.setUrl(cursor.getString(offset + 5));
        entity.setHost(cursor.getString(offset + 6));
        entity.setTags(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSort(cursor.getInt(offset + 8));
        entity.setExt1(cursor.getInt(offset + 9));
    }

    @Override
    protected final String updateKeyAfterInsert(Site entity, long rowId) {
        // The key is the sid set before insert, so the rowId that SQLite returns is not used.
        return entity.getSid();
    }

    @Override
    public String getKey(Site entity) {
        return entity != null ? entity.getSid() : null;
    }

    @Override
    public boolean hasKey(Site entity) {
        // With a null sid, greenDAO has no key for this entity.
        return entity.getSid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
