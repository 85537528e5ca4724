/*
 * Moves four kinds of data between the local database and the server's /sync endpoint, using act
 * 9101 and the numeric type from kinds. Each upload method reads rows through BookDataSource.
 * uploadItems then turns them into JSON on a background thread and posts them with a "type"
 * header. getData sends a GET with the type as a query parameter on a background thread and gives
 * the body to a handler that writes the rows back. The headers are built once from AppConfig on
 * first use, so AppConfig must be ready before then.
 */
package unnamed

import com.google.gson.Gson
import org.jetbrains.anko.doAsync
import kotlin.jvm.internal.Ref

object SyncUploader {
    private val kindsLazy = lazy { hashMapOf("bookmarks" to 1, "bookshelf" to 2, "setting" to 3, "readlog" to 4) }
    private val headersLazy = lazy {
        hashMapOf("uac" to AppConfig.uacTime.toString(), "appver" to AppConfig.version.toString(), "appname" to AppConfig.getCtx().packageName, "did" to AppConfig.vid)
    }
    val kinds: HashMap<String, Int> by kindsLazy
    val headers: HashMap<String, String> by headersLazy

    fun postData(act: String, type: Int, body: String) {
        var mUrl = AppGlobals.apiBaseUrl + "/sync?act=$act"
        // The shared headers are copied so that adding "type" does not change the map that GET
        // requests reuse.
        val headerItems = HashMap(headers)
        headerItems["type"] = type.toString()

        setup {
            setUrl(mUrl)
            setMethod("post")
            setHeaders(headerItems)
            setBody(okhttp3.RequestBody.create(HttpClient.mediaType(), body))
            // The response to an upload is ignored.
            setOnSuccess { s -> }
        }

    }


    fun uploadItems(name: String, items: List<Any?>) {
        // An empty list sends nothing.
        if (items.isNotEmpty()) {
            doAsync {
                // A name missing from kinds sends nothing; for example, "readlog" maps to type 4.
                val k = kinds[name]
                if (k != null) {
                    val content = Gson().toJson(items)
                    postData("9101", k, content)
                }
            }
        }

    }


    fun uploadSettings() {
        val dao = BookDataSource.getInstance().daoSession.shareDao
        if (dao != null) {
            val items = dao.loadAll()
            if (items != null) {
                uploadItems("setting", items)
            }
        }

    }


    fun uploadBookmarks() {
        val items = BookDataSource.getInstance().queryMarks()
        if (items != null) {
            uploadItems("bookmarks", items)
        }


    }

    fun uploadReadLog() {
        // Only the first 50 read-log rows, in Sort order, are uploaded.
        val items = BookDataSource.getInstance().queryReadLog(50)
        if (items != null) {
            uploadItems("readlog", items)
        }

    }

    fun uploadBookshelf() {
        val items = BookDataSource.getInstance().queryBookshelf()
        if (items != null) {
            uploadItems("bookshelf", items)
        }
    }

    /**
     * Fetches the stored items of one kind in the background; fn inserts them (DbAction.sync).
     */
    fun getData(name: String, fn: (String) -> Unit) {
        // The URL is boxed so that SyncGetRequest can read it when setup invokes it.
        val mUrl = Ref.ObjectRef<String>()
        // For example, "bookshelf" gives the URL ending /sync?act=9101&type=2.
        mUrl.element = AppGlobals.apiBaseUrl + "/sync?act=9101&type=${kinds[name]}"
        doAsync { setup(SyncGetRequest(mUrl, fn)) }
    }

    fun downloadAll() {
        // Each call starts its own background request, so the four downloads finish in no fixed
        // order.
        getData("bookshelf", BookshelfSync)
        getData("bookmarks", BookmarksSync)
        getData("setting", SettingsSync)
        getData("readlog", ReadLogSync)
    }

    fun uploadAll() {
        uploadBookshelf()
        uploadBookmarks()
        uploadSettings()
        uploadReadLog()
    }
}
