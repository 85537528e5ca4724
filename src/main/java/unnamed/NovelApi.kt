/*
 * Builds SignedRequestBuilder requests for tag search, rankings, keyword search, book detail,
 * source lists and chapter lists. Each request is posted first to store_url as buildQuery() form
 * data, then, if that gives nothing usable, to baseUrl as a JSON string. Gson parses the responses
 * into the ST* models, and a method returns null when neither attempt yields data. Chapter text
 * comes from a URL built by buildChapterUrl and is converted to Traditional Chinese. The companion
 * maps pair offset ids with display labels, and searchByTag and getRankList remove those offsets
 * before sending.
 */
package unnamed

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import com.google.gson.Gson
import org.fennorel.atomic.m.STChapter
import org.fennorel.atomic.m.STChapterResponse
import org.fennorel.atomic.m.STChapterText
import org.fennorel.atomic.m.STData
import org.fennorel.atomic.m.STDetailData
import org.fennorel.atomic.m.STDetailResponse
import org.fennorel.atomic.m.STResponse
import org.fennorel.atomic.m.STSourceDetail
import org.fennorel.atomic.m.STSourceListResponse

/**
 * Networking logic for stoneread.com.
 */
open class NovelApi {
    companion object {
        /**
         * Keys are 741070 plus an offset, so each exceeds 800000 and getRankList subtracts 800000
         * again: 741070+60288 = 801358 is sent as rid 1358. Labels repeat under different ids, and
         * linkedMapOf keeps the listed order when iterated.
         */
        val ranks = linkedMapOf(
            741070+60288 to "訂閱榜 Top100",
            741070+60247 to "最熱榜 Top100",
            741070+60248 to "讀者留存率 Top100",
            741070+60249 to "完結榜 Top100",
            741070+60250 to "本周潛力榜",
            741070+60297 to "VIP排行榜",
            741070+60251 to "百度熱搜榜",
            741070+60252 to "掌閱熱銷榜",
            741070+60253 to "書旗熱搜榜",
            741070+60254 to "17K 鮮花榜",
            741070+60256 to "縱橫月票榜",
            741070+60257 to "和閱讀原創榜",
            741070+60258 to "逐浪點擊榜",
            741070+60291 to "聖誕熱搜榜",
            741070+60310 to "追書好評榜",
            741070+60311 to "追書熱搜榜",
            741070+60289 to "訂閱榜 Top100",
            741070+60265 to "最熱榜 Top100",
            741070+60266 to "讀者留存率 Top100",
            741070+60267 to "完結榜 Top100",
            741070+60268 to "本周潛力榜",
            741070+60296 to "VIP排行榜",
            741070+60260 to "17K訂閱榜",
            741070+60264 to "瀟湘月票榜",
            741070+60269 to "掌閱熱銷榜",
            741070+60270 to "書旗熱搜榜",
            741070+60292 to "聖誕熱搜榜",
            741070+60321 to "追書好評榜",
            741070+60322 to "追書熱搜榜"
        )

        /**
         * Keys are 90065 plus a small id, so every key exceeds 90000 and searchByTag sends the key
         * minus 90000: 1+90065 = 90066 goes out as cid 66, and -25+90065 = 90040 as cid 40.
         */
        val kinds = linkedMapOf(
            1+90065 to "玄幻",
            3+90065 to "武俠",
            56+90065 to "仙俠",
            0+90065 to "言情",
            60+90065 to "穿越",
            8+90065 to "科幻",
            2+90065 to "都市",
            7+90065 to "靈異",
            4+90065 to "網遊",
            16+90065 to "耽美",
            19+90065 to "輕小說",
            54+90065 to "懸疑",
            6+90065 to "校園",
            -25+90065 to "男生",
            -15+90065 to "女生",
            5+90065 to "歷史",
            9+90065 to "劇情",
            10+90065 to "名著",
            11+90065 to "偵探",
            12+90065 to "經典",
            13+90065 to "軍事",
            14+90065 to "紀實",
            17+90065 to "詩文",
            52+90065 to "體育",
            109+90065 to "職場",
            20+90065 to "其他"
        )
    }

    val baseUrl = AppGlobals.apiBaseUrl+"/express/sto"
    /**
     * store_url, ST_DOWNLOAD_HOST and ST_DOWNLOAD_PATH below are delegated to these three
     * SharedPref objects, so each read goes through the delegate and not a stored field.
     */
    private val apiUrlConfig = SharedPref("st_url2", "https://app.stoneread.com//api/apiClient/index/")
    val jsonMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")!!
    private val downloadHostConfig= SharedPref("st_url1","http://read-novel-chapter.mini-install.com")
    private val downloadPathConfig= SharedPref("st_url3","saveNovelTxt/book_")

    val store_url by apiUrlConfig
    val ST_DOWNLOAD_HOST by downloadHostConfig
    val ST_DOWNLOAD_PATH by downloadPathConfig

    /**
     * This is the first attempt in every fallback loop. It sends buildQuery() as a form body with
     * a Platform header and cache enabled.
     */
    fun postToApi(request: SignedRequestBuilder): Response {
        return httpRequest {
            url = store_url
            method = "post"
            body = RequestBody.create(jsonMediaType, request.buildQuery())
            headers = hashMapOf("Platform" to "android")
            cache = true
        }
    }
    /**
     * This is the second attempt. It sends the same builder, serialized with toJsonString(), to
     * baseUrl without the Platform header or the cache flag.
     */
    fun postToNovelApi(request: SignedRequestBuilder): Response {
        return httpRequest {
            url = baseUrl
            method = "post"
            body = RequestBody.create(jsonMediaType, request.toJsonString())
        }
    }

    /**
     * Returns the first non-empty page of results, or null when both endpoints fail.
     */
    fun searchByTag(categoryId:Int, sortType:Int, page:Int) : List<STData>?
    {
        // [1] Build request parameters
        val builder = SignedRequestBuilder()
        builder.addHeader("module", "novel_search_solr_tag")
        builder.addHeader("orderby", "downloadTime")
        // Sort 2 adds a state=2 filter to the downloadTime order. Sort 3 adds orderby heats, and
        // any other value keeps only downloadTime.
        when (sortType) {
            2 -> builder.putIntParam("state",2)
            3 -> builder.addHeader("orderby", "heats")
        }

        // [2] Strip the 90000 offset from category ids
        val apiCategoryId = if(categoryId > 90000) categoryId - 90000 else categoryId
        builder.putIntParam("page",page)
        builder.putIntParam("pagelimit",10)
        builder.putIntParam("cid",apiCategoryId)

        // [3] Try until valid response is received or no more path options remain
        return (0..1).firstNotNullOfOrNull { subpath ->
            val response = when(subpath) {
                0 -> postToApi(builder)
                else -> postToNovelApi(builder)
            }.takeIf { it.isSuccessful }?.let { res ->
                try{
                    // A null body leaves the let with null through return@let. Only the Gson parse
                    // sits inside the try, so anything thrown by postToApi or postToNovelApi
                    // leaves the method instead of moving on to the next attempt.
                    Gson().fromJson(res.body()?.string() ?: return@let null, STResponse::class.java)
                } catch (e : Exception){
                    null
                }
            }
            // An empty dataList counts as a failure, so subpath 0 returning no rows still tries
            // baseUrl. If both attempts fail, firstNotNullOfOrNull returns null.
            response?.data?.dataList?.takeIf { it.isNotEmpty() }
        }
    }
    /**
     * Uses the same two-attempt fallback and non-empty rule as searchByTag.
     */
    fun getRankList(rankId:Int, rankType:Int, page:Int) : List<STData>?
    {
        // [1] Subtract rank ids by 800000
        val apiRankId = if(rankId > 800000) rankId - 800000 else rankId

        // [2] Build request parameters
        val builder = SignedRequestBuilder()
        builder.addHeader("module", "getRankList")
        // rankType is used directly as the lookup into periodTypes, so only values valid
        // for that lookup can be passed.
        builder.addHeader("ranktype", SignedRequestBuilder.periodTypes[rankType])
        builder.putIntParam("page",page)
        builder.putIntParam("pagelimit",10)
        builder.putIntParam("rid",apiRankId)
        // Try until valid response is received or no more path options remain
        return (0..1).firstNotNullOfOrNull { subpath ->
            val response = when(subpath) {
                0 -> postToApi(builder)
                else -> postToNovelApi(builder)
            }.takeIf { it.isSuccessful }?.let { res ->
                try{
                    Gson().fromJson(res.body()?.string() ?: return@let null, STResponse::class.java)
                } catch (e : Exception){
                    null
                }
            }
            response?.data?.dataList?.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Uses the same two-attempt fallback, with byAuthor choosing whether "author" or "name" is
     * sent as the type header.
     */
    fun searchByKey(key:String, byAuthor:Boolean, page:Int) : List<STData>?
    {
        val builder = SignedRequestBuilder()
        builder.addHeader("module", "novel_search_solr")
        builder.addHeader("keyword", key)
        builder.putIntParam("page",page)
        builder.putIntParam("pagelimit",10)
        if (byAuthor) {
            builder.addHeader("type", "author")
        } else {
            builder.addHeader("type", "name")
        }

        // Try until valid response is received or no more path options remain
        return (0..1).firstNotNullOfOrNull { subpath ->
            val response = when(subpath) {
                0 -> postToApi(builder)
                else -> postToNovelApi(builder)
            }.takeIf { it.isSuccessful }?.let { res ->
                try{
                    Gson().fromJson(res.body()?.string() ?: return@let null, STResponse::class.java)
                } catch (e : Exception){
                    null
                }
            }
            // There is no isNotEmpty filter here, so an empty list from store_url is returned as
            // it is and baseUrl is not tried.
            response?.data?.dataList
        }
    }

    /**
     * Returns the first parsed data object, or null when both endpoints fail or leave data null.
     */
    fun getBookDetail(bookId:String) : STDetailData?
    {
        val builder = SignedRequestBuilder()
        builder.addHeader("module", "getNovelById")
        builder.addHeader("bookid", bookId)

        return (0..1).firstNotNullOfOrNull { subpath ->
            val response = when(subpath) {
                0 -> postToApi(builder)
                else -> postToNovelApi(builder)
            }.takeIf { it.isSuccessful }?.let { res ->
                try{
                    Gson().fromJson(res.body()?.string() ?: return@let null, STDetailResponse::class.java)
                } catch (e : Exception){
                    null
                }
            }
            response?.data
        }
    }

    fun getSourceList(bookId : String) : List<STSourceDetail>?
    {
        val builder = SignedRequestBuilder()
        builder.addHeader("module", "getNovelSourceList")
        builder.addHeader("bookid", bookId)

        return (0..1).firstNotNullOfOrNull { subpath ->
            val response = when(subpath) {
                0 -> postToApi(builder)
                else -> postToNovelApi(builder)
            }.takeIf { it.isSuccessful }?.let { res ->
                try{
                    Gson().fromJson(res.body()?.string() ?: return@let null, STSourceListResponse::class.java)
                } catch (e : Exception){
                    null
                }
            }
            // Here data is itself the list of sources, not a wrapper holding dataList.
            response?.data?.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Chapters are looked up by both book id and source id, and the method returns null when
     * neither endpoint gives a non-empty list.
     */
    fun getChapterList(bookId:String, sourceid: String): List<STChapter>?
    {
        val builder = SignedRequestBuilder()
        builder.addHeader("module", "getNovelChapterList")
        builder.addHeader("bookid", bookId)
        builder.addHeader("sourceid", sourceid)
        builder.addHeader("showcontent", "0")

        return (0..1).firstNotNullOfOrNull { subpath ->
            val response = when(subpath) {
                0 -> postToApi(builder)
                else -> postToNovelApi(builder)
            }.takeIf { it.isSuccessful }?.let { res ->
                try{
                    Gson().fromJson(res.body()?.string() ?: return@let null, STChapterResponse::class.java)
                } catch (e : Exception){
                    null
                }
            }
            response?.data?.dataList?.takeIf { it.isNotEmpty() }
        }
    }

    fun buildChapterUrl(source: Int, bookId: String, sourceId: String, chapterSort:String, chapterId: String): String {
        // Download folders are grouped by the numeric value of the last two digits of the book id
        val bookIdPrefix = bookId.substring(bookId.length-2)
        // bookId needs at least two characters ending in digits, or substring or toInt throws.
        // "12345" gives "45" and index 45, while "12305" gives "05" and index 5.
        val pathIndex = bookIdPrefix.toInt()
        // Source 1 builds a file path on the download host: book 12345, source 7, sort 3 gives
        // ST_DOWNLOAD_HOST/ST_DOWNLOAD_PATH45/12345/7/12345_7_3.txt. Every other source uses only
        // bookId and chapterId, so sourceId, chapterSort and pathIndex go unused there.
        val url = when(source) {
            1 -> "${ST_DOWNLOAD_HOST}/${ST_DOWNLOAD_PATH}${pathIndex}/$bookId/$sourceId/${bookId}_${sourceId}_${chapterSort}.txt"
            else -> "https://app.stoneread.com//bookapi/getchapter?bid=$bookId&id=$chapterId&nospace=1"
        }
        return url
    }

    fun fetchChapterText(
        source: Int,
        bookId: String,
        sourceId: String,
        chapterSort: String,
        chapterId: String
    ): String? {
        val url = buildChapterUrl(source,bookId,sourceId,chapterSort,chapterId = chapterId)

        // Returns null on an unsuccessful response or a missing body.
        return httpRequest {
            this.url = url
            cache = true
        }.takeIf {
            it.isSuccessful
        }?.let { res ->
            when(source) {
                // Source 1 bodies are plain text, and the whole body is converted.
                1 -> res.body()?.string()?.convertToTraditional()
                else -> {
                    // The whole JSON string is converted before parsing, and the extracted content
                    // is converted again. No try surrounds fromJson here, so a malformed body
                    // throws to the caller, while missing data or content gives null.
                    val content = res.body()?.string()?.convertToTraditional()?.let { json ->
                        Gson().fromJson(json, STChapterText::class.java)?.data?.content?.convertToTraditional()
                    }
                    content
                }
            }
        }
    }
}
