/*
 * Gives callers one interface over two kinds of novel source: a NovelSite built from the target,
 * and a built-in BookApiSite selected by a numeric id. The id is fixed in init, either from the
 * constructor or from markers in the target. Most methods check targetId > 0 to choose the
 * built-in site and otherwise use the remote one. Both backends are created lazily, so the remote
 * site is built only when a method reaches its branch. All proxies share one OkHttpClient held in
 * the companion object.
 */
package unnamed

import android.content.Context
import okhttp3.OkHttpClient
import org.fennorel.atomic.m.NetChapter
import org.fennorel.atomic.m.NetContent
import org.fennorel.atomic.m.NetNovel
import org.fennorel.atomic.m.SearchNetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.toMd5
import java.util.concurrent.TimeUnit

class NovelSiteProxy(public val ctx: Context, public val target: String, targetId: Int) {

    /**
     * Declared before init so its 0 initializer runs first and init then overwrites it; moving
     * this below init would reset every id to 0.
     */
    public var targetId: Int = 0

    /**
     * Created on first access to remoteApp with the shared client; every read of remoteApp in this
     * class sits in a branch for targetId not above 0.
     */
    private val remoteAppLazy = lazy { NovelSite.create(ctx, target, false, client) }
    val remoteApp: NovelSite by remoteAppLazy

    /**
     * Evaluated on first access, by which point init has set targetId. Ids 1 to 3 select a
     * built-in site; 0, negative and unknown ids get EmptySite.
     */
    private val wraperAppLazy = lazy<BookApiSite> {
        when (this.targetId) {
            1 -> {
                StoSource()
            }
            2 -> {
                DumSite()
            }
            3 -> {
                ZhaiSource()
            }
            else -> {
                EmptySite()
            }
        }
    }
    val wraperApp: BookApiSite by wraperAppLazy

    init {
        // without an explicit id, the site is derived from the target URL
        if (targetId > 0) {
            this.targetId = targetId
        } else if (target.contains(".book.com")) {
            if (target.contains("/sto/")) {
                this.targetId = 1
            } else if (target.contains("/dum/")) {
                this.targetId = 2
            }
        }
    }

    fun hasTargetId(): Boolean {
        return targetId > 0
    }

    fun getSiteName(): String? {
        return if (targetId > 0) wraperApp.name else remoteApp.getDisplayName()
    }

    fun isSiteAvailable(): Boolean {
        // Built-in sites are reported available without any check.
        return if (targetId > 0) true else remoteApp.isAvailable()
    }

     /**
      * For built-in sites, this and the other String-returning remote operations return "" instead
      * of delegating.
      */
     fun getChapters(bookId: String, cacheType: String, url: String, indexPath: String, knownChaptersCount: Int): String {
        return if (targetId > 0) "" else remoteApp.getChapters(bookId, cacheType, url, indexPath, knownChaptersCount)
    }

    fun getContentAndChapters(url: String, contentUrl: String, filename: String, fetchImages: Boolean, cacheImages: Boolean): String {
        return if (targetId > 0) "" else remoteApp.fetchNovel(url, contentUrl, filename, fetchImages, cacheImages, -1)
    }

     fun getNovelList(url: String, page: Int): String {
        return if (targetId > 0) "" else remoteApp.getNovelList(url, page)
    }

    fun getNovelName(url: String): String? {
        // Built-in sites get a fixed placeholder title rather than a lookup.
        return if (targetId > 0) "未知書名" else remoteApp.getNovelName(url)
    }

    fun getNovelUrl(url: String): String? {
        // For built-in sites the url argument is ignored and the proxy's own target is returned.
        return if (targetId > 0) target else remoteApp.getNovelUrl(url)
    }

    fun getNetNovel(url: String): NetNovel? {
        // On the remote path a null name gives null; otherwise a NetNovel is built with the site
        // name, or "" when there is none.
        return if (targetId > 0) wraperApp.getNovelByUrl(url) else getNovelName(url)?.let { NetNovel(name = it, url = url, site = getSiteName() ?: "", resid = url.toMd5()) }
    }

    fun searchNovelsByAuthor(url: String, author: String): String {
        return if (targetId > 0) "" else remoteApp.searchByAuthor(url, author)
    }

    fun searchNovelsByTitle(url: String, keyword: String, isCached: Boolean): String {
        return if (targetId > 0) "" else remoteApp.searchByTitle(url, keyword, isCached)
    }

    /**
     * This and the methods below delegate to wraperApp without checking targetId, so on the remote
     * path they reach EmptySite.
     */
    fun searchNovelsList(name: String, author: String?, page: Int): List<NetNovel> {
        return wraperApp.searchNovels(name, author, page)
    }

    fun getSearchNovel(url: String, page: Int): SearchNetNovel? {
        return wraperApp.getNovelsByUrl(url, page)
    }

    fun getNetChapters(url: String, page: Int): List<org.fennorel.atomic.m.NetChapter> {
        return wraperApp.getNetChapters(url, page)
    }

    fun getSiteCats(url: String?, page: Int): List<org.fennorel.atomic.m.SiteCat> {
        return wraperApp.getCategories(url, page)
    }

    fun getSources(name: String, author: String, url: String): List<NSource> {
        return wraperApp.findSources(name, author, url)
    }


    fun getNetContent(url: String): NetContent? {
        return wraperApp.getContent(url)
    }

    companion object {

        /**
         * Built once, on first use by any proxy, with 30-second connect, read and write timeouts
         * and redirects followed; the system property is read only at that moment, so setting it
         * later has no effect.
         */
        private val clientLazy = lazy {
            OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).followRedirects(true)
                // -Dreader.sites=HOST:PORT sends site requests through that local server (as tests do)
                .apply { System.getProperty("reader.sites")?.split(":")?.let { AppBootstrap.proxied(this, it[0], it[1].toInt()) } }.build()
        }

        private val client: OkHttpClient by clientLazy

    }

}
