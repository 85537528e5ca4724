/*
 * Fetches book lists, search results, book details, sources, chapters and per-source rule settings
 * from a remote service through HttpClient, and decodes each JSON reply with Gson into ZhaiData
 * types. Each of these fetch methods builds a ZhaiRequest and tries it first with sendRequest,
 * then with sendPostRequest, reading the second reply only when the first yields nothing usable.
 * Rule settings are held in a companion-level cache shared by all instances. getFilteredContent
 * uses that cache to pick the pattern and word list applied to a fetched page.
 */
package unnamed

import okhttp3.Response
import com.google.gson.Gson
import org.fennorel.atomic.ZhaiRequest
import org.fennorel.atomic.m.ZhaiData
import java.util.HashMap
import java.util.LinkedHashMap

open class BookApiClient {

    /**
     * The first attempt uses the request's main URL and method, sends ZhaiRequest.defaultHeaders
     * and turns on caching, so a repeated identical call may be served from the HTTP cache.
     */
    fun sendRequest(request: ZhaiRequest): Response {
        return HttpClient.send {
            url = request.getURL()
            method = request.getMethod()
            headers = ZhaiRequest.defaultHeaders
            setCacheEnabled(true)
        }
    }

    /**
     * The fallback attempt hits getExpressUrl() as a POST and sets neither headers nor caching in
     * this block.
     */
    fun sendPostRequest(request: ZhaiRequest): Response {
        return HttpClient.send {
            url = request.getExpressUrl()
            method = "post"
        }
    }

    /**
     * For example, getBookList(7, q, 2) builds ZhaiRequest(BLIST, "7", "2"). It returns the first
     * non-empty list from the two attempts, or null if both fail, fail to parse or come back
     * empty. quallity is not used.
     */
    fun getBookList(sourceId: Int, quallity: Int, page: Int): MutableList<ZhaiData.BLDBooks>? {
        val zhaiRequest = ZhaiRequest(ZhaiRequest.ZTYPE.BLIST, "$sourceId", "$page")
        // Attempt 0 uses sendRequest and attempt 1 uses sendPostRequest. The second attempt is
        // reached only when the first does not return.
        for (i in 0..1) {
            val response = if (i == 0)
                sendRequest(zhaiRequest)
            else
                sendPostRequest(zhaiRequest)
            var result0: ZhaiData.BookListDetail? = null
            // A failed response is closed here so its connection is released. The next check then
            // skips parsing for it.
            if (!response.isSuccessful) response.close()
            if (response.isSuccessful) {
                result0 = try {
                    response.body()?.string()?.let {
                        Gson().fromJson(it, ZhaiData.BookListDetail::class.java)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            val bKList = result0?.data?.list
            // An empty list is treated as a miss, so an empty first reply still triggers the POST
            // attempt.
            if (bKList != null && bKList.isNotEmpty()) {
                return bKList
            }
        }
        return null
    }

    /**
     * Performs exactly the same two-attempt fetch as getBookList with the same arguments.
     */
    fun getBookListAgain(sourceId: Int, quallity: Int, page: Int): MutableList<ZhaiData.BLDBooks>? {
        return getBookList(sourceId, quallity, page)
    }

    /**
     * Follows the same GET-then-POST pattern as getBookList and decodes the same BookListDetail
     * shape, with the search key and page as request arguments. isAccurateMatch is not passed on.
     */
    fun searchBooks(key: String, isAccurateMatch: Boolean, page: Int): MutableList<ZhaiData.BLDBooks>? {
        val zhaiRequest = ZhaiRequest(ZhaiRequest.ZTYPE.SEARCH, key, "$page")
        for (i in 0..1) {
            val response = if (i == 0)
                sendRequest(zhaiRequest)
            else
                sendPostRequest(zhaiRequest)
            var result0: ZhaiData.BookListDetail? = null
            if (!response.isSuccessful) response.close()
            if (response.isSuccessful) {
                result0 = try {
                    response.body()?.string()?.let {
                        Gson().fromJson(it, ZhaiData.BookListDetail::class.java)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            val bKList = result0?.data?.list
            if (bKList != null && bKList.isNotEmpty()) {
                return bKList
            }
        }
        return null
    }

    fun getBookDetail(bookId: String): ZhaiData.BLDBooks? {
        val zhaiRequest = ZhaiRequest(ZhaiRequest.ZTYPE.DETAIL, bookId)
        var bk: ZhaiData.BLDBooks? = null
        for (i in 0..1) {
            val response = if (i == 0)
                sendRequest(zhaiRequest)
            else
                sendPostRequest(zhaiRequest)
            var bookDetail: ZhaiData.BDetail? = null
            if (!response.isSuccessful) response.close()
            if (response.isSuccessful) {
                bookDetail = try {
                    response.body()?.string()?.let {
                        Gson().fromJson(it, ZhaiData.BDetail::class.java)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            val books = bookDetail?.data
            // Any non-null data object ends the loop, even when its fields are empty. If both
            // attempts fail, bk stays null.
            if (books != null) {
                bk = books
                break
            }
        }
        return bk
    }

    fun getBookSources(bookId: String): MutableList<ZhaiData.BVSource>? {
        val zhaiRequest = ZhaiRequest(ZhaiRequest.ZTYPE.SOURCE, bookId)
        var vids: MutableList<ZhaiData.BVSource>? = null
        for (i in 0..1) {
            val response = if (i == 0)
                sendRequest(zhaiRequest)
            else
                sendPostRequest(zhaiRequest)
            var bookSource: ZhaiData.BSource? = null
            if (!response.isSuccessful) response.close()
            if (response.isSuccessful) {
                bookSource = try {
                    response.body()?.string()?.let {
                        Gson().fromJson(it, ZhaiData.BSource::class.java)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // vids is overwritten on every attempt. An empty but present sources array counts as
            // success and stops the loop, unlike the list methods.
            vids = bookSource?.data?.sources?.toMutableList()
            if (vids != null) {
                break
            }
        }
        return vids
    }

    fun getChapters(bookId: String, sourceid: String): MutableList<ZhaiData.Chapter>? {
        val zhaiRequest = ZhaiRequest(ZhaiRequest.ZTYPE.CHAPTERS, bookId, sourceid)
        var chapterList: MutableList<ZhaiData.Chapter>? = null
        for (i in 0..1) {
            val response = if (i == 0)
                sendRequest(zhaiRequest)
            else
                sendPostRequest(zhaiRequest)
            var rlchapter: ZhaiData.RLChapter? = null
            if (!response.isSuccessful) response.close()
            if (response.isSuccessful) {
                rlchapter = try {
                    response.body()?.string()?.let {
                        Gson().fromJson(it, ZhaiData.RLChapter::class.java)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            val volumes = rlchapter?.data?.volumes
            if (volumes != null && volumes.isNotEmpty()) {
                // Only the first volume's chapters are returned. Chapters in later volumes are
                // dropped.
                chapterList = volumes[0].chapters.toMutableList()
                break
            }
        }
        return chapterList
    }

    /**
     * Network requests happen only while the shared cache is null. After a non-empty
     * LianzaiReaderSettings array has been stored, every later call on any instance returns the
     * cached map.
     */
    fun getRuleSettings(): HashMap<String, ZhaiData.RuleSetting>? {
        if (ruleSettingsCache == null) {
            val zhaiRequest = ZhaiRequest(ZhaiRequest.ZTYPE.RULES)
            for (i in 0..1) {
                val response = if (i == 0)
                    sendRequest(zhaiRequest)
                else
                    sendPostRequest(zhaiRequest)
                var ruleSettings: ZhaiData.RRules? = null
                if (!response.isSuccessful) response.close()
                if (response.isSuccessful) {
                    ruleSettings = try {
                        response.body()?.string()?.let {
                            Gson().fromJson(it, ZhaiData.RRules::class.java)
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
                // The loop does not break here, so both attempts run. The cache ends up built from
                // whichever attempt last returned a non-empty array.
                val settings = ruleSettings?.LianzaiReaderSettings
                if (settings != null && settings.isNotEmpty()) {
                    ruleSettingsCache = HashMap()
                    for (rule in settings) {
                        // Rules are keyed by their source field. If two rules share a source, the
                        // later one replaces the earlier one.
                        ruleSettingsCache!![rule.source] = rule
                    }
                }
            }
        }
        return ruleSettingsCache
    }

    /**
     * Returns null when the page request fails, the body is missing, no rule settings can be
     * loaded or no rule exists for sourceId. Loading the rule settings may itself trigger network
     * calls on the first use.
     */
    fun getFilteredContent(htmlUrl: String, sourceId: String): String? {
        val response = HttpClient.send {
            url = htmlUrl
            setCacheEnabled(true)
        }
        if (response.isSuccessful) {
            val htmlContent = response.body()?.string() ?: return null
            val ruleSettings = getRuleSettings() ?: return null
            val ruleSetting = ruleSettings[sourceId] ?: return null
            val regContent = ruleSetting.regContent
            val illegalWords = ruleSetting.illegalWords
            // Hands the raw HTML, the source's regContent and its illegalWords, converted to an
            // array or null, to ContentFilter.filter, and returns that result directly.
            return ContentFilter.filter(htmlContent, regContent, illegalWords?.toTypedArray())
        }
        // Only the unsuccessful path reaches here. The successful path has already consumed the
        // body with string().
        response.close()
        return null
    }

    companion object {
        /**
         * Lives in the companion, so one cache is shared by every BookApiClient instance for the
         * life of the process.
         */
        private var ruleSettingsCache: HashMap<String, ZhaiData.RuleSetting>? = null

        /**
         * A LinkedHashMap keeps insertion order, so iterating it yields the entries in the order
         * listed here.
         */
        private val ranks: LinkedHashMap<Int, String> = linkedMapOf(
            243427 to "\u5168\u7f51\u7537\u9891\u5b8c\u7ed3\u699c",
            243501 to "\u5168\u7f51\u5973\u9891\u5b8c\u7ed3\u699c",
            243599 to "\u8fde\u8f7d\u795e\u5668\u9605\u8bfb\u65f6\u957f\u699c",
            243603 to "\u90fd\u5e02\u98ce\u4e91\u699c",
            243605 to "\u5386\u53f2\u98ce\u4e91\u699c",
            243790 to "\u7cbe\u54c1\u4f5c\u54c1\u699c",
            243604 to "\u4ed9\u4fa0\u98ce\u4e91\u699c",
            243367 to "\u8d77\u70b9\u7537\u9891\u70ed\u9500\u699c",
            243384 to "\u5168\u7f51\u5973\u9891\u7545\u9500\u4e66\u7c4d\u6392\u884c\u699c",
            243597 to "\u8fde\u8f7d\u9605\u8bfb\u539f\u521b\u699c",
            243598 to "\u5168\u7f51\u4e66\u7c4d\u70ed\u641c\u699c",
            243606 to "\u9ad8\u4eba\u6c14\u8a00\u60c5\u5c0f\u8bf4\u6392\u884c\u699c",
            243613 to "\u4e8c\u6b21\u5143\u98ce\u4e91\u699c",
            243609 to "\u6e38\u620f\u98ce\u4e91\u699c",
            243610 to "\u7075\u5f02\u98ce\u4e91\u699c",
            243612 to "\u519b\u4e8b\u98ce\u4e91\u699c",
            243602 to "\u7384\u5e7b\u98ce\u4e91\u699c",
            243611 to "\u5947\u5e7b\u98ce\u4e91\u699c",
            243608 to "\u7eaf\u7231\u5c0f\u8bf4\u6536\u5165\u91d1\u699c"
        )

        private val kinds = LinkedHashMap<Int, String>()
    }
}
