/*
 * Gives one DAO per table over a shared database, each built from its own copy of the master's
 * DaoConfig. Cloning keeps identity scopes per session, so two sessions never share cached
 * entities. registerDao then lets the session route entity-class calls to the right DAO.
 */
package org.fennorel.cm.m;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity over one database; clear() empties their identity scopes.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookDaoConfig;
    private final DaoConfig rLogDaoConfig;
    private final DaoConfig shareDaoConfig;
    private final DaoConfig siteDaoConfig;
    private final DaoConfig marksDaoConfig;

    private final BookDao bookDao;
    private final RLogDao rLogDao;
    private final ShareDao shareDao;
    private final SiteDao siteDao;
    private final MarksDao marksDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class that DaoMaster did not register. The clone is what
        // initIdentityScope and clearIdentityScope then act on.
        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);
        bookDao = new BookDao(bookDaoConfig, this);

        rLogDaoConfig = daoConfigMap.get(RLogDao.class).clone();
        rLogDaoConfig.initIdentityScope(type);
        rLogDao = new RLogDao(rLogDaoConfig, this);

        shareDaoConfig = daoConfigMap.get(ShareDao.class).clone();
        shareDaoConfig.initIdentityScope(type);
        shareDao = new ShareDao(shareDaoConfig, this);

        siteDaoConfig = daoConfigMap.get(SiteDao.class).clone();
        siteDaoConfig.initIdentityScope(type);
        siteDao = new SiteDao(siteDaoConfig, this);

        marksDaoConfig = daoConfigMap.get(MarksDao.class).clone();
        marksDaoConfig.initIdentityScope(type);
        marksDao = new MarksDao(marksDaoConfig, this);

        // This mapping is how session-level calls such as insert or load find a DAO from an
        // entity's class.
        registerDao(Book.class, bookDao);
        registerDao(RLog.class, rLogDao);
        registerDao(Share.class, shareDao);
        registerDao(Site.class, siteDao);
        registerDao(Marks.class, marksDao);
    }

    /**
     * Only cached objects are dropped; rows stay in the database, and later loads read them
     * afresh.
     */
    public void clear() {
        bookDaoConfig.clearIdentityScope();
        rLogDaoConfig.clearIdentityScope();
        shareDaoConfig.clearIdentityScope();
        siteDaoConfig.clearIdentityScope();
        marksDaoConfig.clearIdentityScope();
    }

    /**
     * The same DAO instance is returned on every call for the life of the session.
     */
    public BookDao getBookDao() {
        return bookDao;
    }

    public RLogDao getRLogDao() {
        return rLogDao;
    }

    public ShareDao getShareDao() {
        return shareDao;
    }

    public SiteDao getSiteDao() {
        return siteDao;
    }

    public MarksDao getMarksDao() {
        return marksDao;
    }
}
