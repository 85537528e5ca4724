/*
 * Gives one DAO per entity over a shared database for the life of a session. The constructor
 * clones each DAO's config from the master's map, gives that clone its own identity scope of the
 * requested type, builds the DAO on it and registers it under its entity class, so the generic
 * session methods can find it. Because each session clones its configs, objects cached in one
 * session are not returned by another. clear empties those caches, so entities loaded afterwards
 * are fresh objects read from the database.
 */
package com.fenbetec.reader.gen;

import java.util.Map;

import com.fenbetec.reader.bean.browser.borwserHistory;
import com.fenbetec.reader.bean.change.BookChapterBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.bean.change.CollBookBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity over one database; clear() empties their identity scopes.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The configs are kept as fields so that clear can reach each DAO's identity scope after
     * construction.
     */
    private final DaoConfig bookshelfDaoConfig;
    private final DaoConfig collBookBeanDaoConfig;
    private final DaoConfig bookChapterBeanDaoConfig;
    private final DaoConfig bookRecordBeanDaoConfig;
    private final DaoConfig borwserHistoryDaoConfig;

    private final BookshelfDao bookshelfDao;
    private final CollBookBeanDao collBookBeanDao;
    private final BookChapterBeanDao bookChapterBeanDao;
    private final BookRecordBeanDao bookRecordBeanDao;
    private final borwserHistoryDao borwserHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config; setting the scope on the master's shared
        // config would let every session share one cache.
        bookshelfDaoConfig = daoConfigMap.get(BookshelfDao.class).clone();
        bookshelfDaoConfig.initIdentityScope(type);
        bookshelfDao = new BookshelfDao(bookshelfDaoConfig, this);

        collBookBeanDaoConfig = daoConfigMap.get(CollBookBeanDao.class).clone();
        collBookBeanDaoConfig.initIdentityScope(type);
        collBookBeanDao = new CollBookBeanDao(collBookBeanDaoConfig, this);

        bookChapterBeanDaoConfig = daoConfigMap.get(BookChapterBeanDao.class).clone();
        bookChapterBeanDaoConfig.initIdentityScope(type);
        bookChapterBeanDao = new BookChapterBeanDao(bookChapterBeanDaoConfig, this);

        bookRecordBeanDaoConfig = daoConfigMap.get(BookRecordBeanDao.class).clone();
        bookRecordBeanDaoConfig.initIdentityScope(type);
        bookRecordBeanDao = new BookRecordBeanDao(bookRecordBeanDaoConfig, this);

        borwserHistoryDaoConfig = daoConfigMap.get(borwserHistoryDao.class).clone();
        borwserHistoryDaoConfig.initIdentityScope(type);
        borwserHistoryDao = new borwserHistoryDao(borwserHistoryDaoConfig, this);

        // Registration maps each entity class to its DAO, so session-level calls that take an
        // entity find the right table, and an entity class missing here has no DAO in this
        // session.
        registerDao(Bookshelf.class, bookshelfDao);
        registerDao(CollBookBean.class, collBookBeanDao);
        registerDao(BookChapterBean.class, bookChapterBeanDao);
        registerDao(BookRecordBean.class, bookRecordBeanDao);
        registerDao(borwserHistory.class, borwserHistoryDao);
    }

    /**
     * Needed after rows are changed outside these DAOs, for example by raw SQL, because cached
     * objects would otherwise still hold the old values.
     */
    public void clear() {
        bookshelfDaoConfig.clearIdentityScope();
        collBookBeanDaoConfig.clearIdentityScope();
        bookChapterBeanDaoConfig.clearIdentityScope();
        bookRecordBeanDaoConfig.clearIdentityScope();
        borwserHistoryDaoConfig.clearIdentityScope();
    }

    public BookshelfDao getBookshelfDao() {
        return bookshelfDao;
    }

    public CollBookBeanDao getCollBookBeanDao() {
        return collBookBeanDao;
    }

    public BookChapterBeanDao getBookChapterBeanDao() {
        return bookChapterBeanDao;
    }

    public BookRecordBeanDao getBookRecordBeanDao() {
        return bookRecordBeanDao;
    }

    public borwserHistoryDao getBorwserHistoryDao() {
        return borwserHistoryDao;
    }
}
