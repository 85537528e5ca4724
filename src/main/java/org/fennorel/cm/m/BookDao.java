/*
 * Maps Book objects to rows of the BOOK table through greenDAO's AbstractDao, keyed by the text
 * column BOOK_ID. createTable and dropTable build and remove the schema. bindValues writes an
 * entity into a prepared statement, readEntity and readKey read it back from a cursor, and the key
 * methods let the base class find, insert and update rows. Every part relies on one fixed column
 * order: the Properties ordinals 0 to 32, the column list in createTable, the bind indices 1 to 33
 * and the cursor offsets 0 to 32 must stay aligned. Adding or moving a column therefore means
 * changing all of them together.
 */
package org.fennorel.cm.m;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

/**
 * DAO for table "BOOK".
*/
public class BookDao extends AbstractDao<Book, String> {

    /**
     * This is the table name that the SQL in createTable and dropTable quotes as "BOOK".
     */
    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book, referencing their column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, the fourth marks the primary key, and the last
         * is the SQL column name. BookId is the only key, and it is a String, which matches the
         * AbstractDao<Book, String> type parameter.
         */
        public final static Property BookId = new Property(0, String.class, "bookId", true, "BOOK_ID");
        public final static Property System = new Property(1, int.class, "system", false, "SYSTEM");
        public final static Property Kind = new Property(2, int.class, "kind", false, "KIND");
        public final static Property Flag = new Property(3, int.class, "flag", false, "FLAG");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Cover = new Property(6, String.class, "cover", false, "COVER");
        public final static Property Host = new Property(7, String.class, "host", false, "HOST");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property Chapter = new Property(9, int.class, "chapter", false, "CHAPTER");
        public final static Property Intro = new Property(10, String.class, "intro", false, "INTRO");
        public final static Property Position = new Property(11, int.class, "position", false, "POSITION");
        public final static Property Pos1 = new Property(12, int.class, "pos1", false, "POS1");
        public final static Property Status = new Property(13, int.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(14, int.class, "updateTime", false, "UPDATE_TIME");
        public final static Property AddTime = new Property(15, int.class, "addTime", false, "ADD_TIME");
        public final static Property OptTime = new Property(16, int.class, "optTime", false, "OPT_TIME");
        public final static Property LastCName = new Property(17, String.class, "lastCName", false, "LAST_CNAME");
        /**
         * Booleans have no SQL type here, so IS_TOP and IS_UPDATE are stored as INTEGER 1 or 0 by
         * bindValues and decoded as non-zero by readEntity.
         */
        public final static Property IsTop = new Property(18, boolean.class, "isTop", false, "IS_TOP");
        public final static Property IsUpdate = new Property(19, boolean.class, "isUpdate", false, "IS_UPDATE");
        public final static Property Sort = new Property(20, int.class, "sort", false, "SORT");
        public final static Property Category = new Property(21, String.class, "category", false, "CATEGORY");
        public final static Property WordCount = new Property(22, int.class, "wordCount", false, "WORD_COUNT");
        public final static Property Tags = new Property(23, String.class, "tags", false, "TAGS");
        public final static Property Gender = new Property(24, String.class, "gender", false, "GENDER");
        public final static Property Ext1 = new Property(25, int.class, "ext1", false, "EXT1");
        public final static Property Ext2 = new Property(26, int.class, "ext2", false, "EXT2");
        public final static Property Ext3 = new Property(27, int.class, "ext3", false, "EXT3");
        public final static Property Ext4 = new Property(28, int.class, "ext4", false, "EXT4");
        public final static Property Exts1 = new Property(29, String.class, "exts1", false, "EXTS1");
        public final static Property Exts2 = new Property(30, String.class, "exts2", false, "EXTS2");
        public final static Property Exts3 = new Property(31, String.class, "exts3", false, "EXTS3");
        public final static Property Exts4 = new Property(32, String.class, "exts4", false, "EXTS4");
    }


    /**
     * This constructor takes no session, for use when the DAO is built from a configuration alone.
     */
    public BookDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant is the one a DaoSession uses, so the base class can reach the session's
     * other DAOs and caches.
     */
    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is added to every CREATE INDEX below. With ifNotExists true, running
        // createTable on an existing schema neither fails on the table nor on its indexes.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every int and boolean column and TITLE are NOT NULL, because bindValues always binds
        // them. Text columns without the constraint are the ones bindValues may leave unbound when
        // the field is null.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" +
                "\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"SYSTEM\" INTEGER NOT NULL ," + // 1: system
                "\"KIND\" INTEGER NOT NULL ," + // 2: kind
                "\"FLAG\" INTEGER NOT NULL ," + // 3: flag
                "\"TITLE\" TEXT NOT NULL ," + // 4: title
                "\"AUTHOR\" TEXT," + // 5: author
                "\"COVER\" TEXT," + // 6: cover
                "\"HOST\" TEXT," + // 7: host
                "\"URL\" TEXT," + // 8: url
                "\"CHAPTER\" INTEGER NOT NULL ," + // 9: chapter
                "\"INTRO\" TEXT," + // 10: intro
                "\"POSITION\" INTEGER NOT NULL ," + // 11: position
                "\"POS1\" INTEGER NOT NULL ," + // 12: pos1
                "\"STATUS\" INTEGER NOT NULL ," + // 13: status
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 14: updateTime
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 15: addTime
                "\"OPT_TIME\" INTEGER NOT NULL ," + // 16: optTime
                "\"LAST_CNAME\" TEXT," + // 17: lastCName
                "\"IS_TOP\" INTEGER NOT NULL ," + // 18: isTop
                "\"IS_UPDATE\" INTEGER NOT NULL ," + // 19: isUpdate
                "\"SORT\" INTEGER NOT NULL ," + // 20: sort
                "\"CATEGORY\" TEXT," + // 21: category
                "\"WORD_COUNT\" INTEGER NOT NULL ," + // 22: wordCount
                "\"TAGS\" TEXT," + // 23: tags
                "\"GENDER\" TEXT," + // 24: gender
                "\"EXT1\" INTEGER NOT NULL ," + // 25: ext1
                "\"EXT2\" INTEGER NOT NULL ," + // 26: ext2
                "\"EXT3\" INTEGER NOT NULL ," + // 27: ext3
                "\"EXT4\" INTEGER NOT NULL ," + // 28: ext4
                "\"EXTS1\" TEXT," + // 29: exts1
                "\"EXTS2\" TEXT," + // 30: exts2
                "\"EXTS3\" TEXT," + // 31: exts3
                "\"EXTS4\" TEXT);"); // 32: exts4
        // Four single-column ascending indexes cover SYSTEM, KIND, STATUS and SORT, which serves
        // queries that filter or order by those fields.
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOK_SYSTEM ON \"BOOK\"" +
                " (\"SYSTEM\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOK_KIND ON \"BOOK\"" +
                " (\"KIND\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOK_STATUS ON \"BOOK\"" +
                " (\"STATUS\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BOOK_SORT ON \"BOOK\"" +
                " (\"SORT\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "BOOK", which succeeds even when
        // the table is missing. With false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // The base class reuses prepared statements across entities. Nullable fields are skipped
        // when null, so without clearing first they would keep the previous entity's value instead
        // of binding NULL.
        stmt.clearBindings();
 
        String bookId = entity.getBookId();
        // A null bookId leaves parameter 1 unbound, which inserts NULL. The TEXT PRIMARY KEY NOT
        // NULL column then rejects the row.
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        // Bind indices are 1-based, so each one is the property ordinal plus one: system is
        // ordinal 1 and is bound at index 2. Int values widen to long for bindLong.
        stmt.bindLong(2, entity.getSystem());
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getFlag());
        // Title is bound without a null check, so a Book must carry a non-null title, matching the
        // NOT NULL TITLE column.
        stmt.bindString(5, entity.getTitle());
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(8, host);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getChapter());
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }
        stmt.bindLong(12, entity.getPosition());
        stmt.bindLong(13, entity.getPos1());
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getUpdateTime());
        stmt.bindLong(16, entity.getAddTime());
        stmt.bindLong(17, entity.getOptTime());
 
        String lastCName = entity.getLastCName();
        if (lastCName != null) {
            stmt.bindString(18, lastCName);
        }
        // True becomes 1 and false becomes 0, the encoding readEntity reverses with getShort != 0.
        stmt.bindLong(19, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsUpdate() ? 1L: 0L);
        stmt.bindLong(21, entity.getSort());
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(22, category);
        }
        stmt.bindLong(23, entity.getWordCount());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(24, tags);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(25, gender);
        }
        stmt.bindLong(26, entity.getExt1());
        stmt.bindLong(27, entity.getExt2());
        stmt.bindLong(28, entity.getExt3());
        stmt.bindLong(29, entity.getExt4());
 
        String exts1 = entity.getExts1();
        if (exts1 != null) {
            stmt.bindString(30, exts1);
        }
 
        String exts2 = entity.getExts2();
        if (exts2 != null) {
            stmt.bindString(31, exts2);
        }
 
        String exts3 = entity.getExts3();
        if (exts3 != null) {
            stmt.bindString(32, exts3);
        }
 
        String exts4 = entity.getExts4();
        if (exts4 != null) {
            // The last parameter is index 33, which is exts4's ordinal 32 plus one, so the
            // statement has 33 parameters, one per column.
            stmt.bindString(33, exts4);
        }
    }

    /**
     * This is the same mapping for Android's raw SQLiteStatement. Both overloads use identical
     * indices and null handling, so a column change must be made in each.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        stmt.clearBindings();
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(1, bookId);
        }
        stmt.bindLong(2, entity.getSystem());
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getFlag());
        // Android's SQLiteStatement.bindString throws IllegalArgumentException when given null, so
        // a Book without a title fails here before reaching the database.
        stmt.bindString(5, entity.getTitle());
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }
 
        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(8, host);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
        stmt.bindLong(10, entity.getChapter());
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }
        stmt.bindLong(12, entity.getPosition());
        stmt.bindLong(13, entity.getPos1());
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getUpdateTime());
        stmt.bindLong(16, entity.getAddTime());
        stmt.bindLong(17, entity.getOptTime());
 
        String lastCName = entity.getLastCName();
        if (lastCName != null) {
            stmt.bindString(18, lastCName);
        }
        stmt.bindLong(19, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsUpdate() ? 1L: 0L);
        stmt.bindLong(21, entity.getSort());
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(22, category);
        }
        stmt.bindLong(23, entity.getWordCount());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(24, tags);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(25, gender);
        }
        stmt.bindLong(26, entity.getExt1());
        stmt.bindLong(27, entity.getExt2());
        stmt.bindLong(28, entity.getExt3());
        stmt.bindLong(29, entity.getExt4());
 
        String exts1 = entity.getExts1();
        if (exts1 != null) {
            stmt.bindString(30, exts1);
        }
 
        String exts2 = entity.getExts2();
        if (exts2 != null) {
            stmt.bindString(31, exts2);
        }
 
        String exts3 = entity.getExts3();
        if (exts3 != null) {
            stmt.bindString(32, exts3);
        }
 
        String exts4 = entity.getExts4();
        if (exts4 != null) {
            stmt.bindString(33, exts4);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so one row can hold
        // several entities. The key is the first column, offset + 0, and a NULL there is returned
        // as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Arguments follow Book's constructor order, which is the column order. Nullable text
        // columns are checked with isNull first; NOT NULL columns are read directly because the
        // schema guarantees a value.
        Book entity = new Book(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookId
            cursor.getInt(offset + 1), // system
            cursor.getInt(offset + 2), // kind
            cursor.getInt(offset + 3), // flag
            cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cover
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // host
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.getInt(offset + 9), // chapter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // intro
            cursor.getInt(offset + 11), // position
            cursor.getInt(offset + 12), // pos1
            cursor.getInt(offset + 13), // status
            cursor.getInt(offset + 14), // updateTime
            cursor.getInt(offset + 15), // addTime
            cursor.getInt(offset + 16), // optTime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // lastCName
            cursor.getShort(offset + 18) != 0, // isTop
            cursor.getShort(offset + 19) != 0, // isUpdate
            cursor.getInt(offset + 20), // sort
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // category
            cursor.getInt(offset + 22), // wordCount
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // tags
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // gender
            cursor.getInt(offset + 25), // ext1
            cursor.getInt(offset + 26), // ext2
            cursor.getInt(offset + 27), // ext3
            cursor.getInt(offset + 28), // ext4
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // exts1
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // exts2
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // exts3
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // exts4
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // This fills an existing instance in place instead of allocating a new one, using the same
        // offset + ordinal positions as the constructor-based readEntity above.
        entity.setBookId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSystem(cursor.getInt(offset + 1));
        entity.setKind(cursor.getInt(offset + 2));
        entity.setFlag(cursor.getInt(offset + 3));
        entity.setTitle(cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHost(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapter(cursor.getInt(offset + 9));
        entity.setIntro(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPosition(cursor.getInt(offset + 11));
        entity.setPos1(cursor.getInt(offset + 12));
        entity.setStatus(cursor.getInt(offset + 13));
        entity.setUpdateTime(cursor.getInt(offset + 14));
        entity.setAddTime(cursor.getInt(offset + 15));
        entity.setOptTime(cursor.getInt(offset + 16));
        entity.setLastCName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsTop(cursor.getShort(offset + 18) != 0);
        entity.setIsUpdate(cursor.getShort(offset + 19) != 0);
        entity.setSort(cursor.getInt(offset + 20));
        entity.setCategory(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setWordCount(cursor.getInt(offset + 22));
        entity.setTags(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setGender(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExt1(cursor.getInt(offset + 25));
        entity.setExt2(cursor.getInt(offset + 26));
        entity.setExt3(cursor.getInt(offset + 27));
        entity.setExt4(cursor.getInt(offset + 28));
        entity.setExts1(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setExts2(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExts3(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setExts4(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Book entity, long rowId) {
        // The row id from the insert is ignored because the key is the text bookId the caller
        // already set, not SQLite's numeric rowid. The entity's key is therefore unchanged by
        // insertion.
        return entity.getBookId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Book entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Book entity) {
        // A Book counts as keyed whenever bookId is non-null. This method dereferences the entity
        // directly, so it expects a non-null argument, unlike getKey.
        return entity.getBookId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares that existing Book instances may be updated, which the in-place
        // readEntity overload supports.
        return true;
    }
    
}
