/*
 * Gives the app one shared database session plus ready-made queries over its book, site and mark
 * tables. The session opens on the first read of daoSession. At that point openSession resolves
 * the file through CustomDatabaseContext, records its absolute path and builds a writable session,
 * which every later call reuses. Book rows are split by the system column: 1001 for the bookshelf
 * and 1002 for the read log, matching what the sync handlers assign. Sites use system 0 for user
 * entries and 1 for system entries. uploadDatabase relies on the path recorded by openSession.
 */
package unnamed

import java.io.File
import org.fennorel.cm.m.BookDao
import org.fennorel.cm.m.DaoMaster
import org.fennorel.cm.m.DaoSession
import org.fennorel.cm.m.Marks
import org.fennorel.cm.m.MarksDao
import org.fennorel.cm.m.Site
import org.fennorel.cm.m.SiteDao

class BookDataSource() {
    private var openHelper: DaoMaster.DevOpenHelper? = null
    /**
     * Kotlin's default lazy is synchronized, so threads that reach daoSession at the same moment
     * still open the database only once.
     */
    private val daoSessionLazy = lazy { openSession() }
    private var databasePath: String? = ""
    val daoSession: DaoSession by daoSessionLazy

    companion object {
        private var DB_NAME = "1001.db"

        fun getInstance() = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = BookDataSource()
    }

    private fun openSession(): DaoSession {
        val dbc = CustomDatabaseContext()
        val dbFile = dbc.getDatabasePath(DB_NAME)
        // If the context returns no file, databasePath becomes null and uploadDatabase later sends
        // nothing.
        databasePath = dbFile?.absolutePath
        openHelper = DaoMaster.DevOpenHelper(dbc, DB_NAME)
        val db2 = openHelper!!.writableDatabase
        return DaoMaster(db2).newSession()
    }

    fun uploadDatabase() {
        val dbpath = this.databasePath
        if (dbpath != null) {
            val file = File(dbpath)
            if (file.exists()) {
                // The file is handed to Reporter under the key "1090" only when it exists on disk.
                Reporter.obtain().recordFile("1090", file)
            }
        }

    }

    fun queryBookshelf(): List<org.fennorel.cm.m.Book>? {
        return this.daoSession.bookDao?.queryBuilder()?.let { qb ->
            qb.where(BookDao.Properties.System.eq(1001))
            qb.orderAsc(BookDao.Properties.Sort)
            qb.build().list()
        }
    }

    fun queryReadLog(limit: Int): List<org.fennorel.cm.m.Book>? {
        return this.daoSession.bookDao?.queryBuilder()?.let { qb ->
            qb.where(BookDao.Properties.System.eq(1002))
            qb.orderAsc(BookDao.Properties.Sort)
            // A limit of zero or less means no limit, so queryReadLog(50) gives at most 50 rows in
            // Sort order.
            if (limit > 0) {
                qb.limit(limit)
            }
            qb.build().list()
        }
    }

    fun queryUserSites(allKinds: Boolean = false): List<Site>? {
        // Kind must be greater than this value: with allKinds true, -1 admits kind 0 rows, and
        // otherwise only kinds 1 and up are returned.
        val kind = if (allKinds) -1 else 0
        return this.daoSession.siteDao?.queryBuilder()?.let { qb ->
            qb.where(SiteDao.Properties.Kind.gt(kind), SiteDao.Properties.System.eq(0))
            qb.orderAsc(SiteDao.Properties.Kind)
            qb.orderAsc(SiteDao.Properties.Sort)
            qb.build().list()
        }
    }

    fun deleteSystemSites() {
        this.daoSession.siteDao?.queryBuilder()?.let { qb ->
            qb.where(SiteDao.Properties.Kind.notEq(2), SiteDao.Properties.System.eq(1))
            val dq = qb.buildDelete()
            dq.executeDeleteWithoutDetachingEntities()
            // Rows were deleted in the database without touching cached entities, so the session
            // cache is cleared to stop it handing back objects for deleted rows.
            this.daoSession.clear()
        }
    }

    fun querySystemSites(allKinds: Boolean = false): List<Site>? {
        val kind = if (allKinds) -1 else 0
        return this.daoSession.siteDao?.queryBuilder()?.let { qb ->
            qb.where(SiteDao.Properties.Kind.gt(kind), SiteDao.Properties.System.eq(1))
            qb.orderAsc(SiteDao.Properties.Kind)
            qb.orderAsc(SiteDao.Properties.Sort)
            qb.build().list()
        }

    }

    /**
     * With a null bookId no filter is added, and every mark is returned.
     */
    fun queryMarks(bookId: String? = null): List<Marks> {
        val builder = this.daoSession.marksDao.queryBuilder()
        if (bookId != null) {
            builder.where(MarksDao.Properties.BookId.eq(bookId))
        }
        return builder.build().list()
    }
}
