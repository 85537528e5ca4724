/*
 * Maps Bookshelf entities to rows of the SQLite BOOKSHELF table through greenDAO, keyed by the
 * text _id column. Properties fixes each field's ordinal, which is also its position in the CREATE
 * TABLE column list, its cursor offset when reading, and one less than its bind index when
 * writing. createTable and dropTable manage the schema. The two bindValues overloads write an
 * entity into an insert or update statement, and readKey and both readEntity methods read rows
 * back in that same column order. Adding, removing or reordering a column therefore means changing
 * Properties, createTable, both bindValues methods and both readEntity methods together.
 */
package com.fenbetec.reader.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenbetec.reader.bean.change.Bookshelf;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookshelfDao extends AbstractDao<Bookshelf, String> {
    /**
     * Must equal the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "BOOKSHELF";

    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name, and
     * _id is the only one flagged as primary key. Primitive types (Integer.TYPE, Boolean.TYPE,
     * Double.TYPE) line up with NOT NULL columns. String and Long map to columns that may hold
     * NULL, except _ID and TITLE, which are NOT NULL.
     */
    public static class Properties {
        public static final Property _id = new Property(0, String.class, "_id", true, "_ID");
        public static final Property TagId = new Property(1, Integer.TYPE, "tagId", false, "TAG_ID");
        public static final Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public static final Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public static final Property ShortIntro = new Property(4, String.class, "shortIntro", false, "SHORT_INTRO");
        public static final Property Title = new Property(5, String.class, "title", false, "TITLE");
        /**
         * Booleans are stored as INTEGER 0 or 1. The bindValues methods write them that way, and
         * readEntity treats any nonzero value as true.
         */
        public static final Property HasCp = new Property(6, Boolean.TYPE, "hasCp", false, "HAS_CP");
        public static final Property IsTop = new Property(7, Boolean.TYPE, "isTop", false, "IS_TOP");
        public static final Property IsSeleted = new Property(8, Boolean.TYPE, "isSeleted", false, "IS_SELETED");
        public static final Property ShowCheckBox = new Property(9, Boolean.TYPE, "showCheckBox", false, "SHOW_CHECK_BOX");
        public static final Property IsFromSD = new Property(10, Boolean.TYPE, "isFromSD", false, "IS_FROM_SD");
        public static final Property Path = new Property(11, String.class, "path", false, "PATH");
        public static final Property LatelyFollower = new Property(12, Integer.TYPE, "latelyFollower", false, "LATELY_FOLLOWER");
        public static final Property RetentionRatio = new Property(13, Double.TYPE, "retentionRatio", false, "RETENTION_RATIO");
        public static final Property Updated = new Property(14, String.class, "updated", false, "UPDATED");
        public static final Property ChaptersCount = new Property(15, Integer.TYPE, "chaptersCount", false, "CHAPTERS_COUNT");
        public static final Property LastChapter = new Property(16, String.class, "lastChapter", false, "LAST_CHAPTER");
        public static final Property RecentReadingTime = new Property(17, String.class, "recentReadingTime", false, "RECENT_READING_TIME");
        /**
         * Long.class rather than Long.TYPE lets timeUpdate and timeReading be null; bindValues
         * leaves them unbound and readEntity maps a NULL back to null.
         */
        public static final Property TimeUpdate = new Property(18, Long.class, "timeUpdate", false, "TIME_UPDATE");
        public static final Property TimeReading = new Property(19, Long.class, "timeReading", false, "TIME_READING");
        public static final Property Status = new Property(20, Integer.TYPE, "status", false, "STATUS");
        public static final Property RemoteUrl = new Property(21, String.class, "remoteUrl", false, "REMOTE_URL");
        public static final Property Source = new Property(22, String.class, "source", false, "SOURCE");
        public static final Property Ext1 = new Property(23, Integer.TYPE, "ext1", false, "EXT1");
        public static final Property Ext2 = new Property(24, Integer.TYPE, "ext2", false, "EXT2");
        public static final Property Ext3 = new Property(25, Integer.TYPE, "ext3", false, "EXT3");
        public static final Property Exta = new Property(26, String.class, "exta", false, "EXTA");
        public static final Property Extb = new Property(27, String.class, "extb", false, "EXTB");
        public static final Property Extc = new Property(28, String.class, "extc", false, "EXTC");
        public static final Property CurChapter = new Property(29, Integer.TYPE, "curChapter", false, "CUR_CHAPTER");
        public static final Property Pos1 = new Property(30, Integer.TYPE, "pos1", false, "POS1");
        public static final Property Pos2 = new Property(31, Integer.TYPE, "pos2", false, "POS2");
    }

    /**
     * Issues six statements: the table plus five single-column ascending indexes on IS_TOP,
     * IS_FROM_SD, TIME_UPDATE, TIME_READING and STATUS. With ifNotExists true, the same IF NOT
     * EXISTS clause goes into every statement. Running it on a database that already has the table
     * and indexes then does nothing instead of failing partway.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals because reads go by position. For
        // example, PATH is the twelfth column, so it has ordinal 11, is read at offset + 11, and
        // is bound at index 12.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKSHELF\" (\"_ID\" TEXT PRIMARY KEY NOT NULL ,\"TAG_ID\" INTEGER NOT NULL ,\"AUTHOR\" TEXT,\"COVER\" TEXT,\"SHORT_INTRO\" TEXT,\"TITLE\" TEXT NOT NULL ,\"HAS_CP\" INTEGER NOT NULL ,\"IS_TOP\" INTEGER NOT NULL ,\"IS_SELETED\" INTEGER NOT NULL ,\"SHOW_CHECK_BOX\" INTEGER NOT NULL ,\"IS_FROM_SD\" INTEGER NOT NULL ,\"PATH\" TEXT,\"LATELY_FOLLOWER\" INTEGER NOT NULL ,\"RETENTION_RATIO\" REAL NOT NULL ,\"UPDATED\" TEXT,\"CHAPTERS_COUNT\" INTEGER NOT NULL ,\"LAST_CHAPTER\" TEXT,\"RECENT_READING_TIME\" TEXT,\"TIME_UPDATE\" INTEGER,\"TIME_READING\" INTEGER,\"STATUS\" INTEGER NOT NULL ,\"REMOTE_URL\" TEXT,\"SOURCE\" TEXT,\"EXT1\" INTEGER NOT NULL ,\"EXT2\" INTEGER NOT NULL ,\"EXT3\" INTEGER NOT NULL ,\"EXTA\" TEXT,\"EXTB\" TEXT,\"EXTC\" TEXT,\"CUR_CHAPTER\" INTEGER NOT NULL ,\"POS1\" INTEGER NOT NULL ,\"POS2\" INTEGER NOT NULL );");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOKSHELF_IS_TOP ON \"BOOKSHELF\" (\"IS_TOP\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOKSHELF_IS_FROM_SD ON \"BOOKSHELF\" (\"IS_FROM_SD\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOKSHELF_TIME_UPDATE ON \"BOOKSHELF\" (\"TIME_UPDATE\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOKSHELF_TIME_READING ON \"BOOKSHELF\" (\"TIME_READING\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOKSHELF_STATUS ON \"BOOKSHELF\" (\"STATUS\" ASC);");
    }

    /**
     * Drops only the table; SQLite removes the table's indexes along with it. Without IF EXISTS,
     * dropping a table that is not there raises an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKSHELF\"");
    }

    public BookshelfDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the DaoSession to the base class, unlike the config-only constructor.
     */
    public BookshelfDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Binds all 32 values in column order, each at its Property ordinal plus one, because
     * statement parameters are numbered from 1. clearBindings must come first because a null
     * nullable field is simply skipped. After clearing, a skipped slot binds as NULL instead of
     * keeping a value left from an earlier entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Bookshelf entity) {
        int i;
        stmt.clearBindings();
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        // Primitive fields are bound with no null check, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getTagId());
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(5, shortIntro);
        }
        // Unlike the other text fields, title is bound without a null check, so the entity must
        // carry a non-null title for the NOT NULL TITLE column.
        stmt.bindString(6, entity.getTitle());
        // true becomes 1 and false becomes 0; for instance hasCp true binds 1 at index 7.
        long j = entity.getHasCp() ? 1 : 0;
        stmt.bindLong(7, j);
        j = entity.getIsTop() ? 1 : 0;
        stmt.bindLong(8, j);
        j = entity.getIsSeleted() ? 1 : 0;
        stmt.bindLong(9, j);
        j = entity.getShowCheckBox() ? 1 : 0;
        stmt.bindLong(10, j);
        // Same 1/0 conversion as the flags above, done through the int i.
        if (entity.getIsFromSD()) {
            i = 1;
        } else {
            i = 0;
        }
        stmt.bindLong(11, i);
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(12, path);
        }
        stmt.bindLong(13, entity.getLatelyFollower());
        // Bound as a double into the REAL RETENTION_RATIO column.
        stmt.bindDouble(14, entity.getRetentionRatio());
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(15, updated);
        }
        stmt.bindLong(16, entity.getChaptersCount());
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(17, lastChapter);
        }
        String recentReadingTime = entity.getRecentReadingTime();
        if (recentReadingTime != null) {
            stmt.bindString(18, recentReadingTime);
        }
        // A null Long is skipped and so stored as NULL; otherwise it is unboxed and bound as a
        // long.
        Long timeUpdate = entity.getTimeUpdate();
        if (timeUpdate != null) {
            stmt.bindLong(19, timeUpdate.longValue());
        }
        Long timeReading = entity.getTimeReading();
        if (timeReading != null) {
            stmt.bindLong(20, timeReading.longValue());
        }
        stmt.bindLong(21, entity.getStatus());
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(22, remoteUrl);
        }
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(23, source);
        }
        stmt.bindLong(24, entity.getExt1());
        stmt.bindLong(25, entity.getExt2());
        stmt.bindLong(26, entity.getExt3());
        String exta = entity.getExta();
        if (exta != null) {
            stmt.bindString(27, exta);
        }
        String extb = entity.getExtb();
        if (extb != null) {
            stmt.bindString(28, extb);
        }
        String extc = entity.getExtc();
        if (extc != null) {
            stmt.bindString(29, extc);
        }
        stmt.bindLong(30, entity.getCurChapter());
        stmt.bindLong(31, entity.getPos1());
        stmt.bindLong(32, entity.getPos2());
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on a plain Android SQLiteStatement.
     * Both must keep identical indexes and order, or rows written through one path would read back
     * shifted through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Bookshelf entity) {
        int i;
        stmt.clearBindings();
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        stmt.bindLong(2, entity.getTagId());
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(5, shortIntro);
        }
        // Android's SQLiteStatement.bindString rejects null with an IllegalArgumentException, so a
        // null title fails here rather than reaching the NOT NULL constraint.
        stmt.bindString(6, entity.getTitle());
        long j = entity.getHasCp() ? 1 : 0;
        stmt.bindLong(7, j);
        j = entity.getIsTop() ? 1 : 0;
        stmt.bindLong(8, j);
        j = entity.getIsSeleted() ? 1 : 0;
        stmt.bindLong(9, j);
        j = entity.getShowCheckBox() ? 1 : 0;
        stmt.bindLong(10, j);
        if (entity.getIsFromSD()) {
            i = 1;
        } else {
            i = 0;
        }
        stmt.bindLong(11, i);
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(12, path);
        }
        stmt.bindLong(13, entity.getLatelyFollower());
        stmt.bindDouble(14, entity.getRetentionRatio());
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(15, updated);
        }
        stmt.bindLong(16, entity.getChaptersCount());
        String lastChapter = entity.getLastChapter();
        if (lastChapter != null) {
            stmt.bindString(17, lastChapter);
        }
        String recentReadingTime = entity.getRecentReadingTime();
        if (recentReadingTime != null) {
            stmt.bindString(18, recentReadingTime);
        }
        Long timeUpdate = entity.getTimeUpdate();
        if (timeUpdate != null) {
            stmt.bindLong(19, timeUpdate.longValue());
        }
        Long timeReading = entity.getTimeReading();
        if (timeReading != null) {
            stmt.bindLong(20, timeReading.longValue());
        }
        stmt.bindLong(21, entity.getStatus());
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(22, remoteUrl);
        }
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(23, source);
        }
        stmt.bindLong(24, entity.getExt1());
        stmt.bindLong(25, entity.getExt2());
        stmt.bindLong(26, entity.getExt3());
        String exta = entity.getExta();
        if (exta != null) {
            stmt.bindString(27, exta);
        }
        String extb = entity.getExtb();
        if (extb != null) {
            stmt.bindString(28, extb);
        }
        String extc = entity.getExtc();
        if (extc != null) {
            stmt.bindString(29, extc);
        }
        stmt.bindLong(30, entity.getCurChapter());
        stmt.bindLong(31, entity.getPos1());
        stmt.bindLong(32, entity.getPos2());
    }

    /**
     * Reads the key from the first of this entity's columns. offset is where those columns start
     * in the cursor row, so with offset 3 the key comes from column 3. A NULL column gives null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        String str;
        if (cursor.isNull(offset + 0)) {
            str = null;
        } else {
            str = cursor.getString(offset + 0);
        }
        return str;
    }

    @Override
    public Bookshelf readEntity(Cursor cursor, int offset) {
        // Builds the entity in one constructor call whose argument order must match both the
        // Bookshelf constructor and the column ordinals. Nullable columns are checked with isNull
        // so they come back as null, while primitive columns are read directly. For example, a row
        // with IS_TOP stored as 1 yields isTop true through getShort(offset + 7) != 0.
        Bookshelf entity = new Bookshelf(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), cursor.getInt(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.getString(offset + 5), cursor.getShort(offset + 6) != 0, cursor.getShort(offset + 7) != 0, cursor.getShort(offset + 8) != 0, cursor.getShort(offset + 9) != 0, cursor.getShort(offset + 10) != 0, cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), cursor.getInt(offset + 12), cursor.getDouble(offset + 13), cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), cursor.getInt(offset + 15), cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), cursor.isNull(offset + 18) ? null : Long.valueOf(cursor.getLong(offset + 18)), cursor.isNull(offset + 19) ? null : Long.valueOf(cursor.getLong(offset + 19)), cursor.getInt(offset + 20), cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), cursor.getInt(offset + 23), cursor.getInt(offset + 24), cursor.getInt(offset + 25), cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), cursor.getInt(offset + 29), cursor.getInt(offset + 30), cursor.getInt(offset + 31));
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the cursor row, using the same offsets as
     * the constructor-based overload. str is reused across the nullable text columns, but each use
     * assigns it on both branches, so no value carries over from one column to the next.
     */
    @Override
    public void readEntity(Cursor cursor, Bookshelf entity, int offset) {
        boolean z;
        String str;
        Long l;
        String str2;
        String str3;
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTagId(cursor.getInt(offset + 1));
        // str4 stays null unless EXTC is non-NULL, so a NULL EXTC sets extc to null.
        String str4 = null;
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        if (cursor.isNull(offset + 3)) {
            str = null;
        } else {
            str = cursor.getString(offset + 3);
        }
        entity.setCover(str);
        if (cursor.isNull(offset + 4)) {
            str = null;
        } else {
            str = cursor.getString(offset + 4);
        }
        entity.setShortIntro(str);
        // TITLE is read without an isNull check because its column is NOT NULL.
        entity.setTitle(cursor.getString(offset + 5));
        entity.setHasCp(cursor.getShort(offset + 6) != 0);
        entity.setIsTop(cursor.getShort(offset + 7) != 0);
        entity.setIsSeleted(cursor.getShort(offset + 8) != 0);
        entity.setShowCheckBox(cursor.getShort(offset + 9) != 0);
        // Any nonzero stored value counts as true, the same rule as the flags above.
        if (cursor.getShort(offset + 10) != 0) {
            z = true;
        } else {
            z = false;
        }
        entity.setIsFromSD(z);
        if (cursor.isNull(offset + 11)) {
            str = null;
        } else {
            str = cursor.getString(offset + 11);
        }
        entity.setPath(str);
        entity.setLatelyFollower(cursor.getInt(offset + 12));
        entity.setRetentionRatio(cursor.getDouble(offset + 13));
        if (cursor.isNull(offset + 14)) {
            str = null;
        } else {
            str = cursor.getString(offset + 14);
        }
        entity.setUpdated(str);
        entity.setChaptersCount(cursor.getInt(offset + 15));
        if (cursor.isNull(offset + 16)) {
            str = null;
        } else {
            str = cursor.getString(offset + 16);
        }
        entity.setLastChapter(str);
        if (cursor.isNull(offset + 17)) {
            str = null;
        } else {
            str = cursor.getString(offset + 17);
        }
        entity.setRecentReadingTime(str);
        // TIME_UPDATE and TIME_READING come back boxed, and a NULL column stays null instead of
        // becoming 0.
        if (cursor.isNull(offset + 18)) {
            l = null;
        } else {
            l = Long.valueOf(cursor.getLong(offset + 18));
        }
        entity.setTimeUpdate(l);
        if (cursor.isNull(offset + 19)) {
            l = null;
        } else {
            l = Long.valueOf(cursor.getLong(offset + 19));
        }
        entity.setTimeReading(l);
        entity.setStatus(cursor.getInt(offset + 20));
        if (cursor.isNull(offset + 21)) {
            str = null;
        } else {
            str = cursor.getString(offset + 21);
        }
        entity.setRemoteUrl(str);
        if (cursor.isNull(offset + 22)) {
            str = null;
        } else {
            str = cursor.getString(offset + 22);
        }
        entity.setSource(str);
        // These NOT NULL integer columns are read directly with no isNull check.
        entity.setExt1(cursor.getInt(offset + 23));
        entity.setExt2(cursor.getInt(offset + 24));
        entity.setExt3(cursor.getInt(offset + 25));
        if (cursor.isNull(offset + 26)) {
            str2 = null;
        } else {
            str2 = cursor.getString(offset + 26);
        }
        entity.setExta(str2);
        if (cursor.isNull(offset + 27)) {
            str3 = null;
        } else {
            str3 = cursor.getString(offset + 27);
        }
        entity.setExtb(str3);
        if (!cursor.isNull(offset + 28)) {
            str4 = cursor.getString(offset + 28);
        }
        entity.setExtc(str4);
        entity.setCurChapter(cursor.getInt(offset + 29));
        entity.setPos1(cursor.getInt(offset + 30));
        entity.setPos2(cursor.getInt(offset + 31));
    }

    /**
     * The key is the text _id the entity already carries, so the SQLite rowId passed in is ignored
     * and the entity's own id is returned unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(Bookshelf entity, long rowId) {
        return entity.get_id();
    }

    /**
     * Returns null both for a null entity and for an entity whose _id is null.
     */
    @Override
    public String getKey(Bookshelf entity) {
        if (entity != null) {
            return entity.get_id();
        }
        return null;
    }

    /**
     * Unlike getKey, this dereferences entity directly, so callers must pass a non-null entity. An
     * entity whose _id is null counts as having no key.
     */
    @Override
    public boolean hasKey(Bookshelf entity) {
        return entity.get_id() != null;
    }

    /**
     * Returning true allows greenDAO's update and refresh operations on Bookshelf entities;
     * refresh relies on the in-place readEntity overload above.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
