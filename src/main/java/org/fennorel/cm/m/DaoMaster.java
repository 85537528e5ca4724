/*
 * Builds and opens the greenDAO schema of five tables: BOOK, RLOG, SHARE, SITE and MARKS. The
 * constructor registers each DAO class so that its DaoConfig lands in daoConfigMap. newSession
 * hands that map to a DaoSession, which clones one config per DAO. OpenHelper creates every table
 * on a fresh database, and DevOpenHelper rebuilds them from scratch on any version change.
 */
package org.fennorel.cm.m;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes DevOpenHelper drop and recreate every table on existing installs,
     * losing their rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Adding an entity means adding its DAO here, in dropAllTables and in the constructor.
        BookDao.createTable(db, ifNotExists);
        RLogDao.createTable(db, ifNotExists);
        ShareDao.createTable(db, ifNotExists);
        SiteDao.createTable(db, ifNotExists);
        MarksDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookDao.dropTable(db, ifExists);
        RLogDao.dropTable(db, ifExists);
        ShareDao.dropTable(db, ifExists);
        SiteDao.dropTable(db, ifExists);
        MarksDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // DaoSession looks up each of these classes in daoConfigMap, so a DAO left unregistered
        // here leaves that lookup null.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookDao.class);
        registerDaoClass(RLogDao.class);
        registerDaoClass(ShareDao.class);
        registerDaoClass(SiteDao.class);
        registerDaoClass(MarksDao.class);
    }

    public DaoSession newSession() {
        // The Session scope caches loaded entities by key, so repeated loads within one session
        // return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls createAllTables when the database is first created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
