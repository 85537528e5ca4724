/*
 * Maps Share entities to the SHARE table through greenDAO; each row holds a text key, a nullable
 * kind, and one slot each for an int, float, long and text value. createTable also builds an
 * ascending index on KIND. The bindValues and readEntity pairs convert between entity fields and
 * the same six-column order that the Properties ordinals describe.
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
 * DAO for table "SHARE".
 */
public class ShareDao extends AbstractDao<Share, String> {

    public static final String TABLENAME = "SHARE";

    /**
     * Properties of entity Share.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property. Ordinals 0 to 5 equal the CREATE TABLE column
         * positions and cursor offsets, and each bind index is the ordinal plus one.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property Kind = new Property(1, String.class, "kind", false, "KIND");
        public final static Property IntVal = new Property(2, int.class, "intVal", false, "INT_VAL");
        /**
         * The float property is stored in a REAL column.
         */
        public final static Property FloatVal = new Property(3, float.class, "floatVal", false, "FLOAT_VAL");
        public final static Property LongVal = new Property(4, long.class, "longVal", false, "LONG_VAL");
        public final static Property StringVal = new Property(5, String.class, "stringVal", false, "STRING_VAL");
    }


    public ShareDao(DaoConfig config) {
        super(config);
    }

    public ShareDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix is reused for the CREATE INDEX below. With ifNotExists
        // true, calling this again leaves both the table and IDX_SHARE_KIND in place without
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive values are NOT NULL because bindValues always binds them. Only ID, KIND and
        // STRING_VAL may hold a Java null, and a null Id fails the primary key's NOT NULL
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"SHARE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: Id
                "\"KIND\" TEXT," + // 1: kind
                "\"INT_VAL\" INTEGER NOT NULL ," + // 2: intVal
                "\"FLOAT_VAL\" REAL NOT NULL ," + // 3: floatVal
                "\"LONG_VAL\" INTEGER NOT NULL ," + // 4: longVal
                "\"STRING_VAL\" TEXT);"); // 5: stringVal
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SHARE_KIND ON \"SHARE\"" +
                " (\"KIND\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table in SQLite also removes IDX_SHARE_KIND with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHARE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Share entity) {
        // Clearing resets every parameter to NULL, so skipped null strings are stored as NULL
        // rather than left over from an earlier entity.
        stmt.clearBindings();
 
        String Id = entity.getId();
        if (Id != null) {
            stmt.bindString(1, Id);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(2, kind);
        }
        stmt.bindLong(3, entity.getIntVal());
        // SQLite has no single-precision type, so the float is widened to double here and narrowed
        // back with getFloat in readEntity. For example, 0.1f binds as 0.10000000149011612 and
        // reads back as 0.1f.
        stmt.bindDouble(4, entity.getFloatVal());
        stmt.bindLong(5, entity.getLongVal());
 
        String stringVal = entity.getStringVal();
        if (stringVal != null) {
            stmt.bindString(6, stringVal);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Share entity) {
        // Same binding as the DatabaseStatement overload, for the raw Android statement; keep the
        // two identical.
        stmt.clearBindings();
 
        String Id = entity.getId();
        if (Id != null) {
            stmt.bindString(1, Id);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(2, kind);
        }
        stmt.bindLong(3, entity.getIntVal());
        stmt.bindDouble(4, entity.getFloatVal());
        stmt.bindLong(5, entity.getLongVal());
 
        String stringVal = entity.getStringVal();
        if (stringVal != null) {
            stmt.bindString(6, stringVal);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL first cell yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Share readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Only the text columns are null-checked,
        // since the numeric columns are NOT NULL.
        Share entity = new Share(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // kind
            cursor.getInt(offset + 2), // intVal
            cursor.getFloat(offset + 3), // floatVal
            cursor.getLong(offset + 4), // longVal
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // stringVal
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Share entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setKind(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntVal(cursor.getInt(offset + 2));
        entity.setFloatVal(cursor.getFloat(offset + 3));
        entity.setLongVal(cursor.getLong(offset + 4));
        entity.setStringVal(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Share entity, long rowId) {
        // The key is the text Id, so the row id from the insert is not used.
        return entity.getId();
    }
    
    @Override
    public String getKey(Share entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Share entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
