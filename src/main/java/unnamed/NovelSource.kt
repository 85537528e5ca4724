/*
 * Gathers a novel site's catalogue, rankings, search results, chapter lists and chapter text,
 * either through a NovelSiteProxy or from JSON fetched from the app's web and API bases. Remote
 * JSON goes through loadCached, which keys one shared ExpirableDiskCache by MD5 and falls back to
 * an older entry when a fetch fails. Chapter lists and chapter text are stored as files in a
 * per-book folder instead. Most methods branch on proxy.hasTargetId(): with a target id they ask
 * the proxy directly, otherwise they read files the proxy writes or parse cached JSON. The proxy
 * is built lazily from targetId, so targetId must be set before proxy is first read, as create
 * does.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.fennorel.atomic.m.KindConfig
import org.fennorel.atomic.m.NetChapter
import org.fennorel.atomic.m.NetContent
import org.fennorel.atomic.m.NetNovel
import org.fennorel.atomic.m.SearchNetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.atomic.m.SiteConfig
import org.fennorel.atomic.m.StatusChapter
import org.fennorel.atomic.m.StatusChapterMeta
import org.fennorel.atomic.m.StatusContent
import org.fennorel.cm.m.NSource
import org.fennorel.cm.m.toMd5

class NovelSource(val ctx: Context, val book: NetNovel) {

    /**
     * Read once, when proxy is first built; a later change here does not reach a proxy that
     * already exists.
     */
    var targetId = 0
    // Format arguments: search type, query, author, page
    private val fuzzySearchUrl = AppGlobals.apiBaseUrl + "/book/fuzzysearch?t=%d&query=%s&author=%s&p=%d"
    private val proxyLazy = lazy {
        NovelSiteProxy(ctx, book.url, targetId)
    }
    val proxy: NovelSiteProxy
        get() {
            return proxyLazy.value
        }

    companion object Factory {
        /**
         * One cache shared by every NovelSource, set up on first use from AppConfig's context
         * rather than this instance's ctx.
         */
        private val cacherLazy = lazy {
            val cacher = ExpirableDiskCache.getInstance()
            cacher.initFromContext(AppConfig.getCtx(), 1024_000L)
            cacher
        }
        val cacher: ExpirableDiskCache
            get() {
                return cacherLazy.value
            }

        /**
         * Sets targetId before anything reads proxy, so the proxy is created with it.
         */
        fun create(targetId: Int, ctx: Context): NovelSource {
            val src = NovelSource(ctx, NetNovel(url = ""))
            src.targetId = targetId
            return src
        }
    }


    /**
     * One folder per book, named by the MD5 of book.url and created on first use; chapter lists
     * and content files are kept here.
     */
    private val cacheDirLazy = lazy {
        val dir = File(AppGlobals.savePath, book.url.toMd5())
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir
    }
    private val cacheDir: File
        get() = cacheDirLazy.value

    /**
     * Returns the entry stored under the MD5 of keyUri while it exists and is unexpired; otherwise
     * runs fn and stores its result only when it is longer than 50 characters. storeMs of 0 stores
     * without expiry; any other value is multiplied by 1000 before putWithExpiry, so 3600 becomes
     * 3600000. If fn gives null, text of 50 characters or fewer, or throws, the expired entry read
     * earlier is returned, or null when there was none or reading it threw.
     */
    fun loadCached(keyUri: String, storeMs: Long, fn: () -> String?): String? {
        val key = keyUri.toMd5()
        var cached: String? = null
        try {
            cached = cacher.get(key, String::class.java)
            if (cached != null && !cacher.isExpired(key)) {
                return cached
            }
        } catch (ex: Exception) {
            cached = null
        }
        try {
            val output = fn()
            if (output != null && output.length > 50) {
                if (storeMs == 0L) {
                    cacher.put(key, output)
                } else {
                    cacher.putWithExpiry(key, output, storeMs * 1000L)
                }
                cached = output
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return cached
    }


    val siteConfigs: List<SiteConfig>
        get() {
            val siteUrl = AppGlobals.webBaseUrl + "/cs/005.json"
            // A reply under 100 characters counts as a failed fetch, so an older cached copy is
            // kept; with nothing cached the result is an empty list.
            val json = loadCached(siteUrl, 180000L) {
                val downloaded = URL(siteUrl).readBytes()
                val text = downloaded.toString(Charsets.UTF_8)
                if (100 > text.length) {
                    null
                } else {
                    text
                }
            }
            var cats: List<SiteConfig> = mutableListOf()
            if (json != null) {
                val type = object : TypeToken<List<SiteConfig>>() {}.type
                cats = Gson().fromJson<List<SiteConfig>>(json, type)
            }
            return cats
        }


    val kindConfig: KindConfig
        get() {
            val siteUrl = AppGlobals.webBaseUrl + "/cs/002.json"
            val json = loadCached(siteUrl, 72000L) {
                val downloaded = URL(siteUrl).readBytes()
                val text = downloaded.toString(Charsets.UTF_8)
                if (100 > text.length) {
                    null
                } else {
                    text
                }
            }

            // With no JSON at all, an empty KindConfig comes back rather than null.
            if (json != null) {
                return Gson().fromJson(json, KindConfig::class.java)
            }
            return KindConfig(0, listOf())
        }


    /**
     * catFlag is split: its low four bits go to the proxy, and bit 16 also asks for the JSON list.
     * With a target id, catFlag 1 gives 1 and 16 = 0, so only proxy cats return, while 17 appends
     * the JSON cats after them. Without a target id only the JSON list is used, from novel101.json
     * when catName is null.
     */
    fun getAllCat(catName: String?, catFlag: Int = 1): List<SiteCat> {
        val catFileName = if (catName == null) "novel101.json" else catName
        val catUrl = AppGlobals.webBaseUrl + "/cs/" + catFileName
        val cats = mutableListOf<SiteCat>()
        if (proxy.hasTargetId()) {
            val webCats = proxy.getSiteCats(catName, catFlag and 0b1111)
            if (webCats != null) {
                cats.addAll(webCats!!)
            }
            if (1 > (catFlag and 0b10000)) {
                return cats //only proxy cats
            }
        }
        val json = loadCached(catUrl, 180000L) {
            val downloaded = URL(catUrl).readBytes()
            val text = downloaded.toString(Charsets.UTF_8)
            if (10 > text.length) {
                null
            } else {
                text.convertToTraditional(ctx)
            }
        }
        if (json != null) {
            val type = object : TypeToken<List<SiteCat>>() {}.type
            val jcats = Gson().fromJson<List<SiteCat>>(json, type)
            if (jcats != null) {
                cats.addAll(jcats)
            }
        }
        return cats
    }


    val webTop: Map<String, String>?
        get() {
            val siteUrl = AppGlobals.apiBaseUrl + "/webtop?t=10001"
            // Null only when nothing was fetched and nothing was cached.
            val json = loadCached(siteUrl, 14400L) {
                val downloaded = URL(siteUrl).readBytes()
                val text = downloaded.toString(Charsets.UTF_8)
                if (10 > text.length) {
                    null
                } else {
                    text
                }
            }

            if (json != null) {
                val type = object : TypeToken<Map<String, String>>() {}.type
                return Gson().fromJson<Map<String, String>>(json, type)
            }
            return null
        }


    fun getTopList(vtype: String, page: Int): List<NetNovel>? {
        val siteUrl = AppGlobals.apiBaseUrl + "/webtop?t=" + vtype + "&p=" +
                page
        // Type and page are both in the URL used as the key, so each pair is cached on its own.
        val json = loadCached(siteUrl, 600L) {
            val downloaded = URL(siteUrl).readBytes()
            val text = downloaded.toString(Charsets.UTF_8)
            if (10 > text.length) {
                null
            } else {
                text
            }
        }

        if (json != null) {
            val type = object : TypeToken<List<NetNovel>>() {}.type
            val topBooks = Gson().fromJson<List<NetNovel>>(json, type)
            return topBooks
        }
        return null;
    }


    fun getNovelByUrl(url: String): NetNovel? {
        val novel = proxy.getNetNovel(url)
        // A site's page gives its title alone; the book's row in the site's search by that title
        // gives its author, category and intro.
        val row = if (novel == null || proxy.hasTargetId()) null else search(novel.name)?.find { it.url == url }
        // row can only be non-null when novel is, so the !! holds. The search row supplies the
        // other fields but keeps the page's site and resid, and any miss returns the page's novel
        // unchanged.
        return row?.copy(site = novel!!.site, resid = novel.resid) ?: novel
    }

    val siteName: String
        get() {
            // Cuts at the first "[" only when it is past index 0: "Foo[bar]" gives "Foo", while
            // "[bar]Foo" stays whole.
            val name = proxy.getSiteName()
            if (name == null) {
                return "未知小說站"
            } else if (name.indexOf("[") > 0) {
                return name.split("[")[0]
            } else {
                return name
            }

        }

    fun searchByTag(tag: String, page: Int): List<NetNovel>? {
        // Page and tag make up the key, so every page of a tag has its own entry; the search runs
        // as type 2 with an empty author.
        val key = "$page,$tag"

        val json = loadCached(key, 3600L) {
            val siteUrl = String.format(fuzzySearchUrl, 2, URLEncoder.encode(tag, "UTF-8"), "", page)
            val downloaded = URL(siteUrl).readBytes()
            downloaded.toString(Charsets.UTF_8)
        }
        if (json == null) {
            return null
        }
        val type = object : TypeToken<List<NetNovel>>() {}.type
        return Gson().fromJson<List<NetNovel>>(json, type)
    }


    fun getBooksItem(url: String, page: Int = -1): SearchNetNovel? {
        // With a target id the proxy answers uncached; otherwise each page and url pair is cached,
        // page defaults to -1, and a reply under 10 characters counts as a failure.
        if (proxy.hasTargetId()) {
            return proxy.getSearchNovel(url, page)
        }
        val key = "$page,$url"
        val json = loadCached(key, 3600L) {
            val text = proxy.getNovelList(url, page)
            if (10 > text.length) {
                null
            } else {
                text.convertToTraditional(ctx)
            }
        }
        if (json == null) {
            return null
        }
        val searchResults = Gson().fromJson<SearchNetNovel>(json, SearchNetNovel::class.java)
        return searchResults
    }

    val isTao: Boolean
        get() = book.url.startsWith("900") || proxy.isSiteAvailable()


    fun searchBlocking(name: String, author: String?): List<NetNovel>? {
        // runBlocking makes the calling thread wait for the search.
        val books = runBlocking {
            withTimeout(TimeUnit.SECONDS.toMillis(5)) {
                search(name, author)
            }
        }
        return books
    }

    fun searchByAuthor(name: String, author: String?, page: Int): List<NetNovel>? {
        // Only a source with a target id can search by author; any other gets null.
        if (proxy.hasTargetId()) {
            return proxy.searchNovelsList(name, author, page)
        }
        return null
    }


    fun search(name: String, author: String? = null, page: Int = 1): List<NetNovel>? {
        proxy.hasTargetId()
        // The "900" prefix picks the path. With it, proxy results come first, then the
        // fuzzy-search JSON, and the result is a list, possibly empty, never null. Without it, the
        // proxy's title search is parsed as SearchNetNovel and its novels are returned, or null
        // when nothing was fetched or cached.
        val tao = book.url.startsWith("900")

        // The key holds book url, name and author but not page.
        val json = loadCached(book.url + "-search-" + name + "-" + author, 3600L) {
            if (tao) {
                val siteUrl = String.format(fuzzySearchUrl, 1, URLEncoder.encode(name,
                        "UTF-8"), URLEncoder.encode(author ?: "", "UTF-8"), 1)
                val downloaded = URL(siteUrl).readBytes()
                downloaded.toString(Charsets.UTF_8)
            } else {
                var keyword = name
                // An empty name searches by author instead; a null author then throws inside
                // loadCached, which catches it and returns whatever was cached.
                if (1 > name.length) {
                    keyword = author!!
                }
                val text = proxy.searchNovelsByTitle(book.url, keyword, true)
                if (10 > text.length) {
                    null
                } else {
                    text.convertToTraditional(ctx)
                }
            }
        }
        val type = object : TypeToken<List<NetNovel>>() {}.type
        if (tao) {
            val books = mutableListOf<NetNovel>()
            // This changes targetId on the shared proxy, which hasTargetId reads; it goes back to
            // 0 only when the proxy returns a list.
            proxy.targetId = 1
            val userBooks = proxy.searchNovelsList(name, author, page)
            if (userBooks != null) {
                proxy.targetId = 0
                books.addAll(userBooks!!)
            }
            if (json != null) {
                val jbooks = Gson().fromJson<List<NetNovel>>(json, type)
                if (jbooks != null) {
                    books.addAll(jbooks!!)
                }
            }
            return books
        }
        if (json == null) {
            return null
        }
        val searchResults = Gson().fromJson<SearchNetNovel>(json, SearchNetNovel::class.java)
        return searchResults.novels
    }

    fun getNovelName(url: String): String? {
        return proxy.getNovelName(url)
    }

    fun getNovelUrl(url: String): String? {
        return proxy.getNovelUrl(url)
    }


    fun getChapters(url: String, chapterId: Int): List<NetChapter>? {
        var chapters: List<NetChapter>? = null
        // Any exception from the file-based path is swallowed and gives null.
        if (proxy.hasTargetId()) {
            chapters = proxy.getNetChapters(url, chapterId)
        } else {
            try {
                chapters = getUnsafeChapters(url, chapterId)
            } catch (ex: Exception) {
            }

        }
        return chapters
    }

    fun getUnsafeChapters(url: String, chapterId: Int, n: Int = 1): List<NetChapter>? {
        // n counts attempts, so calls with n from 1 to 5 run and the sixth returns null.
        if (n > 5) {
            return null
        }
        var chapters: List<NetChapter>? = null
        //Read proxy filelist, use file.lastmodified to check
        var oldChaptersFile: File? = null
        // The meta file for each chapterId names the data file that holds the chapter list.
        val newChaptersFileList = File(cacheDir, "chapters-" + chapterId)
        if (newChaptersFileList.exists()) {
            val chapterMeta = Gson().fromJson(newChaptersFileList.readText(),
                    StatusChapterMeta::class.java)
            oldChaptersFile = File(cacheDir, chapterMeta.base_datafile)
            if (!oldChaptersFile!!.exists()) {
                oldChaptersFile = null
            } else {
                //Cache the chapters for 3 hours
                if (isWithinSeconds(oldChaptersFile.lastModified(), 10800)) {
                    return Gson().fromJson(oldChaptersFile.readText(), object : TypeToken<List<NetChapter>>() {}.type)
                }
            }
        }

        // The proxy is given the meta file's path and is expected to write the meta and data files
        // there.
        val jresp = proxy.getChapters(book.url, url, url, newChaptersFileList.absolutePath, chapterId)
        val chapterFileList = Gson().fromJson(jresp, StatusChapter::class.java)
        // When the proxy reports chapters, the data file is converted, written back in place and
        // parsed. A missing meta or data file triggers another attempt.
        if (chapterFileList.chaptersCount > 0) {

            if (newChaptersFileList.exists()) {
                val jsonstr = newChaptersFileList.readText()
                val chapterMeta = Gson().fromJson(jsonstr,
                        StatusChapterMeta::class.java)
                val chaptersFile = File(cacheDir, chapterMeta.base_datafile)
                if (chaptersFile.exists()) {
                    val jchrapters = chaptersFile.readText()
                    val traditionalJson = ChineseConverter.getInstance(ctx).convert(jchrapters, true)
                    chaptersFile.writeText(traditionalJson)
                    chapters = Gson().fromJson(traditionalJson, object : TypeToken<List<NetChapter>>() {}.type)
                } else {
                    return getUnsafeChapters(url, chapterId, n + 1)
                }
            } else {
                return getUnsafeChapters(url, chapterId, n + 1)
            }

        } else if (oldChaptersFile != null) {
            if (oldChaptersFile!!.exists()) {
                return Gson().fromJson(oldChaptersFile.readText(), object : TypeToken<List<NetChapter>>() {}.type)
            }
        }
        return chapters
    }

    fun getContent(url: String, cached: Boolean): NetContent? {
        var content: NetContent? = null
        try {
            // Starts at attempt 1; any exception is printed and gives null.
            content = loadContent(url, 1, cached)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return content
    }


    /**
     * Takes the first of three sources: the saved file when cached is set and the file exists, the
     * proxy directly with a target id, or the proxy writing the file at its path. As in
     * getUnsafeChapters, n caps retries at five.
     */
    fun loadContent(url: String, n: Int, cached: Boolean): NetContent? {
        if (n > 5) {
            return null
        }
        val file = File(cacheDir, url.toMd5())
        val content: NetContent?
        if (cached && file.exists()) {
            content = Gson().fromJson(file.readText(), NetContent::class.java)
        } else if (proxy.hasTargetId()) {
            content = proxy.getNetContent(url)
            if (content != null) {
                content.content = cleanContent(content.content)
                // The cleaned content is saved only when cached is set, so a later cached read
                // returns it without cleaning again.
                if (cached) {
                    val jcontent = Gson().toJson(content)
                    if (jcontent != null) {
                        file.writeText(jcontent)
                    }
                }
            }
        } else {
            val jresp = proxy.getContentAndChapters(book.url, url, file.absolutePath, true, true)
            val fileList = Gson().fromJson(jresp, StatusContent::class.java)
            // An err or unexpected reply gives null at once, with no retry.
            if (fileList.err || fileList.unexpected) {
                content = null
            } else if (file.exists()) {
                val cachedContent = Gson().fromJson(file.readText(), NetContent::class.java)
                // The file is rewritten with cleaned content here whether or not cached is set.
                content = cachedContent.copy(content = cleanContent(cachedContent.content))
                val jcontent = Gson().toJson(content)
                if (jcontent != null) {
                    file.writeText(jcontent)
                }
            } else {
                // When the file is absent, the proxy is called again on the next attempt.
                content = loadContent(url, n + 1, cached)
            }
        }
        return content
    }


    /**
     * Turns HTML into indented plain text. For example, "<p>a&nbsp;b<br/>c" loses the entity, its
     * <p> and <br/> become newlines and the tags go, leaving "ab" and "c" on two lines. Each line
     * then starts with the indent, and the whole text passes through ChineseConverter.
     */
    fun cleanContent(msg: String): String {
        // Removes entities such as "&nbsp;" (2 to 7 characters between & and ;).
        val nomsg = msg.replace(Regex("&.{2,7};"), "")
        val nomsg2 = nomsg.replace("<p>", "\n")
        // No-break and ideographic spaces are removed before the indent is added further down.
        val nomsg3 = nomsg2.replace(Regex("[\u00A0\u3000]*"), "")
        val nomsg4 = nomsg3.replace(Regex("<br[^>]*>"), "\n")
        // Runs of newlines collapse to one, so a <p> next to a <br> gives a single break.
        val nomsg5 = nomsg4.replace(Regex("[\n]{2,}"), "\n")
        // Tags are stripped only after <p> and <br> have become newlines, so paragraph breaks
        // survive.
        val nomsg6 = nomsg5.replace(Regex("<[^>]+>"), "")
        val nomsg7 = nomsg6.replace("\n", "\n　　")
        return "　　" + ChineseConverter.getInstance(ctx).convert(nomsg7.trim(), true)
    }

    fun getSources(name: String, author: String, url: String): List<NSource>? {
        if (proxy.hasTargetId()) {
            return proxy.getSources(name, author, url)
        }
        // A site's book has one source, the site itself.
        return listOf(NSource(siteName, siteName, url = url))
    }


}
