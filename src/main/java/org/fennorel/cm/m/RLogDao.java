/*
 * Maps RLog entities to the RLOG SQLite table through greenDAO. createTable and dropTable manage
 * the schema. The two bindValues overloads copy an entity's 34 fields into a prepared statement
 * for writing, and the two readEntity overloads copy a cursor row back into a new or existing
 * entity. The Properties ordinals, the column order in CREATE TABLE, the one-based bind indexes
 * and the zero-based cursor offsets all describe the same column sequence. Adding, removing or
 * reordering a column therefore means changing every one of them together. Rows are keyed by the
 * text bookId rather than by a SQLite row id.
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
 * DAO for table "RLOG".
 */
public class RLogDao extends AbstractDao<RLog, String> {

    /**
     * Table name; the SQL in createTable and dropTable spells the same name as its own literal, so
     * renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "RLOG";

    /**
     * Properties of entity RLog.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key by the true argument. Every
         * ordinal here equals the column's position in createTable and its cursor offset in
         * readEntity, and is one less than its bind index in bindValues.
         */
        public final static Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        /**
         * int properties map to INTEGER NOT NULL columns and are always bound, while String
         * properties map to nullable TEXT columns.
         */
        public final static Property Kind = new Property(3, int.class, "kind", false, "KIND");
        public final static Property Vtype = new Property(4, int.class, "vtype", false, "VTYPE");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property Host = new Property(6, String.class, "host", false, "HOST");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Chapter = new Property(8, int.class, "chapter", false, "CHAPTER");
        public final static Property Intro = new Property(9, String.class, "intro", false, "INTRO");
        public final static Property Position = new Property(10, int.class, "position", false, "POSITION");
        public final static Property Pos1 = new Property(11, int.class, "pos1", false, "POS1");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(13, int.class, "updateTime", false, "UPDATE_TIME");
        public final static Property AddTime = new Property(14, int.class, "addTime", false, "ADD_TIME");
        public final static Property OptTime = new Property(15, int.class, "optTime", false, "OPT_TIME");
        public final static Property LastCName = new Property(16, String.class, "lastCName", false, "LAST_CNAME");
        /**
         * boolean properties are stored in INTEGER columns as 1 or 0; bindValues and readEntity do
         * the conversion.
         */
        public final static Property IsTop = new Property(17, boolean.class, "isTop", false, "IS_TOP");
        public final static Property IsUpdate = new Property(18, boolean.class, "isUpdate", false, "IS_UPDATE");
        /**
         * sortTime is the only long property and is read with getLong, whereas the int time fields
         * are read with getInt.
         */
        public final static Property SortTime = new Property(19, long.class, "sortTime", false, "SORT_TIME");
        public final static Property IsLocalText = new Property(20, boolean.class, "isLocalText", false, "IS_LOCAL_TEXT");
        public final static Property Download = new Property(21, String.class, "download", false, "DOWNLOAD");
        public final static Property Category = new Property(22, String.class, "category", false, "CATEGORY");
        public final static Property WordCount = new Property(23, int.class, "wordCount", false, "WORD_COUNT");
        public final static Property Tags = new Property(24, String.class, "tags", false, "TAGS");
        public final static Property Gender = new Property(25, String.class, "gender", false, "GENDER");
        public final static Property Ext1 = new Property(26, int.class, "ext1", false, "EXT1");
        public final static Property Ext2 = new Property(27, int.class, "ext2", false, "EXT2");
        public final static Property Ext3 = new Property(28, int.class, "ext3", false, "EXT3");
        public final static Property Ext4 = new Property(29, int.class, "ext4", false, "EXT4");
        public final static Property Exts1 = new Property(30, String.class, "exts1", false, "EXTS1");
        public final static Property Exts2 = new Property(31, String.class, "exts2", false, "EXTS2");
        public final static Property Exts3 = new Property(32, String.class, "exts3", false, "EXTS3");
        /**
         * Ordinal 33 is the last column; a new column would take ordinal 34, bind index 35 and
         * cursor offset offset + 34.
         */
        public final static Property Exts4 = new Property(33, String.class, "exts4", false, "EXTS4");
    }


    public RLogDao(DaoConfig config) {
        super(config);
    }

    /**
     * Both constructors only forward to AbstractDao; this one also hands over the owning
     * DaoSession.
     */
    public RLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "RLOG" (...), so
        // calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are declared in ordinal order, and primitive fields get NOT NULL because
        // bindValues always binds them. BOOK_ID is the only primary key, so an insert whose bookId
        // is null is rejected by its NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"RLOG\" (" +
                "\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"TITLE\" TEXT," + // 1: title
                "\"AUTHOR\" TEXT," + // 2: author
                "\"KIND\" INTEGER NOT NULL ," + // 3: kind
                "\"VTYPE\" INTEGER NOT NULL ," + // 4: vtype
                "\"COVER\" TEXT," + // 5: cover
                "\"HOST\" TEXT," + // 6: host
                "\"URL\" TEXT," + // 7: url
                "\"CHAPTER\" INTEGER NOT NULL ," + // 8: chapter
                "\"INTRO\" TEXT," + // 9: intro
                "\"POSITION\" INTEGER NOT NULL ," + // 10: position
                "\"POS1\" INTEGER NOT NULL ," + // 11: pos1
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 13: updateTime
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 14: addTime
                "\"OPT_TIME\" INTEGER NOT NULL ," + // 15: optTime
                "\"LAST_CNAME\" TEXT," + // 16: lastCName
                "\"IS_TOP\" INTEGER NOT NULL ," + // 17: isTop
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 18: isUpdate
                "\"SORT_TIME\" INTEGER NOT NULL ," + // 19: sortTime
                "\"IS_LOCAL_TEXT\" INTEGER NOT NULL ," + // 20: isLocalText
                "\"DOWNLOAD\" TEXT," + // 21: download
                "\"CATEGORY\" TEXT," + // 22: category
                "\"WORD_COUNT\" INTEGER NOT NULL ," + // 23: wordCount
                "\"TAGS\" TEXT," + // 24: tags
                "\"GENDER\" TEXT," + // 25: gender
                "\"EXT1\" INTEGER NOT NULL ," + // 26: ext1
                "\"EXT2\" INTEGER NOT NULL ," + // 27: ext2
                "\"EXT3\" INTEGER NOT NULL ," + // 28: ext3
                "\"EXT4\" INTEGER NOT NULL ," + // 29: ext4
                "\"EXTS1\" TEXT," + // 30: exts1
                "\"EXTS2\" TEXT," + // 31: exts2
                "\"EXTS3\" TEXT," + // 32: exts3
                "\"EXTS4\" TEXT);"); // 33: exts4
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; with true
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RLOG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RLog entity) {
        // Clearing first resets every parameter to NULL. A null String field that is skipped below
        // is then written as NULL rather than keeping the value bound for a previous entity when
        // the statement is reused.
        stmt.clearBindings();
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            // Bind indexes are one-based: the column at ordinal 0 binds at 1, and every later
            // column binds at its ordinal plus one.
            stmt.bindString(1, bookId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
        // Primitive ints are widened to long and always bound, matching the NOT NULL INTEGER
        // columns.
        stmt.bindLong(4, entity.getKind());
        stmt.bindLong(5, entity.getVtype());
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(7, host);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
        stmt.bindLong(9, entity.getChapter());
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(10, intro);
        }
        stmt.bindLong(11, entity.getPosition());
        stmt.bindLong(12, entity.getPos1());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getUpdateTime());
        stmt.bindLong(15, entity.getAddTime());
        stmt.bindLong(16, entity.getOptTime());
 
        String lastCName = entity.getLastCName();
        if (lastCName != null) {
            stmt.bindString(17, lastCName);
        }
        // Booleans are stored as 1 or 0; for example, isTop true binds 1 at index 18.
        stmt.bindLong(18, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsUpdate() ? 1L: 0L);
        // sortTime is already a long and is bound unchanged.
        stmt.bindLong(20, entity.getSortTime());
        stmt.bindLong(21, entity.getIsLocalText() ? 1L: 0L);
 
        String download = entity.getDownload();
        if (download != null) {
            stmt.bindString(22, download);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(23, category);
        }
        stmt.bindLong(24, entity.getWordCount());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(25, tags);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(26, gender);
        }
        stmt.bindLong(27, entity.getExt1());
        stmt.bindLong(28, entity.getExt2());
        stmt.bindLong(29, entity.getExt3());
        stmt.bindLong(30, entity.getExt4());
 
        String exts1 = entity.getExts1();
        if (exts1 != null) {
            stmt.bindString(31, exts1);
        }
 
        String exts2 = entity.getExts2();
        if (exts2 != null) {
            stmt.bindString(32, exts2);
        }
 
        String exts3 = entity.getExts3();
        if (exts3 != null) {
            stmt.bindString(33, exts3);
        }
 
        String exts4 = entity.getExts4();
        if (exts4 != null) {
            // Index 34 is the last parameter and corresponds to the final column, EXTS4 at ordinal
            // 33.
            stmt.bindString(34, exts4);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RLog entity) {
        // Same bindings as the DatabaseStatement overload, for the plain Android SQLiteStatement.
        // The two must be changed together, or writes through the two paths will disagree.
        stmt.clearBindings();
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
        stmt.bindLong(4, entity.getKind());
        stmt.bindLong(5, entity.getVtype());
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(7, host);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
        stmt.bindLong(9, entity.getChapter());
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(10, intro);
        }
        stmt.bindLong(11, entity.getPosition());
        stmt.bindLong(12, entity.getPos1());
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getUpdateTime());
        stmt.bindLong(15, entity.getAddTime());
        stmt.bindLong(16, entity.getOptTime());
 
        String lastCName = entity.getLastCName();
        if (lastCName != null) {
            stmt.bindString(17, lastCName);
        }
        stmt.bindLong(18, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsUpdate() ? 1L: 0L);
        stmt.bindLong(20, entity.getSortTime());
        stmt.bindLong(21, entity.getIsLocalText() ? 1L: 0L);
 
        String download = entity.getDownload();
        if (download != null) {
            stmt.bindString(22, download);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(23, category);
        }
        stmt.bindLong(24, entity.getWordCount());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(25, tags);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(26, gender);
        }
        stmt.bindLong(27, entity.getExt1());
        stmt.bindLong(28, entity.getExt2());
        stmt.bindLong(29, entity.getExt3());
        stmt.bindLong(30, entity.getExt4());
 
        String exts1 = entity.getExts1();
        if (exts1 != null) {
            stmt.bindString(31, exts1);
        }
 
        String exts2 = entity.getExts2();
        if (exts2 != null) {
            stmt.bindString(32, exts2);
        }
 
        String exts3 = entity.getExts3();
        if (exts3 != null) {
            stmt.bindString(33, exts3);
        }
 
        String exts4 = entity.getExts4();
        if (exts4 != null) {
            stmt.bindString(34, exts4);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row segment that starts at offset; a NULL cell yields
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public RLog readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing every column to the constructor in ordinal order, so the
        // argument order must match the constructor's parameter order. Text columns check isNull
        // first so that a NULL cell becomes a Java null. Numeric columns have no such check
        // because they are NOT NULL.
        RLog entity = new RLog(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.getInt(offset + 3), // kind
            cursor.getInt(offset + 4), // vtype
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // host
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.getInt(offset + 8), // chapter
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // intro
            cursor.getInt(offset + 10), // position
            cursor.getInt(offset + 11), // pos1
            cursor.getInt(offset + 12), // status
            cursor.getInt(offset + 13), // updateTime
            cursor.getInt(offset + 14), // addTime
            cursor.getInt(offset + 15), // optTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // lastCName
            cursor.getShort(offset + 17) != 0, // isTop
            cursor.getShort(offset + 18) != 0, // isUpdate
            cursor.getLong(offset + 19), // sortTime
            cursor.getShort(offset + 20) != 0, // isLocalText
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // download
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // category
            cursor.getInt(offset + 23), // wordCount
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // tags
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // gender
            cursor.getInt(offset + 26), // ext1
            cursor.getInt(offset + 27), // ext2
            cursor.getInt(offset + 28), // ext3
            cursor.getInt(offset + 29), // ext4
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // exts1
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // exts2
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // exts3
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // exts4
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RLog entity, int offset) {
        // Overwrites every field of an existing entity from the row segment starting at offset, in
        // the same column order as the constructing overload. The offset shifts every read; for
        // example, offset 5 reads bookId from column 5 and exts4 from column 38.
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKind(cursor.getInt(offset + 3));
        entity.setVtype(cursor.getInt(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHost(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChapter(cursor.getInt(offset + 8));
        entity.setIntro(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPosition(cursor.getInt(offset + 10));
        entity.setPos1(cursor.getInt(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setUpdateTime(cursor.getInt(offset + 13));
        entity.setAddTime(cursor.getInt(offset + 14));
        entity.setOptTime(cursor.getInt(offset + 15));
        entity.setLastCName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // getShort(...) != 0 reverses the 1/0 encoding used in bindValues, so any non-zero stored
        // value reads as true.
        entity.setIsTop(cursor.getShort(offset + 17) != 0);
        entity.setIsUpdate(cursor.getShort(offset + 18) != 0);
        entity.setSortTime(cursor.getLong(offset + 19));
        entity.setIsLocalText(cursor.getShort(offset + 20) != 0);
        entity.setDownload(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCategory(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setWordCount(cursor.getInt(offset + 23));
        entity.setTags(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setGender(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setExt1(cursor.getInt(offset + 26));
        entity.setExt2(cursor.getInt(offset + 27));
        entity.setExt3(cursor.getInt(offset + 28));
        entity.setExt4(cursor.getInt(offset + 29));
        entity.setExts1(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExts2(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setExts3(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setExts4(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
     }
    
    @Override
    protected final String updateKeyAfterInsert(RLog entity, long rowId) {
        // The key is the entity's own bookId, so the SQLite row id from the insert is not used and
        // the returned key is the one the entity already carries.
        return entity.getBookId();
    }
    
    @Override
    public String getKey(RLog entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(RLog entity) {
        // Unlike getKey, this dereferences entity directly, so the caller must pass a non-null
        // entity. It reports whether the entity has a bookId that identifies its row.
        return entity.getBookId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
