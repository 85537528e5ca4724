/*
 * Fetches book lists, chapter lists and chapter text from a remote fiction service using
 * form-encoded POST requests. Each public fetch builds a parameter map and then makes at most two
 * attempts: the first through postData and the second through postDataBackup. Both encode the map
 * with NetUtil.buildCommonParams and send it through HttpClient.send. A reply counts only if the
 * HTTP status is successful, the body parses with Gson and its data field is non-null; otherwise
 * the next attempt runs, and null is returned after both fail. Chapter lists and chapter text are
 * not in the reply itself but are downloaded from the URL it carries.
 */
package unnamed

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import org.fennorel.atomic.m.MUData
import org.fennorel.atomic.m.MUData.BooksResponse
import org.fennorel.atomic.m.MUData.CheckResponse
import org.fennorel.atomic.m.MUData.MUBook
import java.net.URL

open class MiDuBookApi {

    /**
     * Maps the gender argument to the channel value sent to the service; only 1 and 2 are keyed.
     */
    private val genderNames: HashMap<Int, String> = hashMapOf(
        1 to "boy",
        2 to "girl"
    )

    /**
     * Any other index, for example 0 or 3, falls back to "boy", so the channel parameter is always
     * "boy" or "girl".
     */
    fun genderName(index: Int): String {
        return genderNames[index] ?: "boy"
    }

    /**
     * Encodes every entry of data into one form string and returns the raw OkHttp response; the
     * caller owns it and must close it or read its body to completion.
     */
    fun postData(qUrl: String, data: HashMap<String, Any>): Response {
        val post: String = NetUtil.buildCommonParams(data)
        return HttpClient.send {
            url = qUrl
            method = "post"
            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), post)
        }
    }

    /**
     * Encodes and sends the request the same way as postData; the fetch methods call it only on
     * their second attempt.
     */
    fun postDataBackup(qUrl: String, data: HashMap<String, Any>): Response {
        val post: String = NetUtil.buildCommonParams(data)
        return HttpClient.send {
            url = qUrl
            method = "post"
            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), post)
        }
    }

    /**
     * Returns one page of books for a channel, or null when neither attempt yields a data list.
     */
    fun getBooksByChannel(
        secondChannel: Int,
        status: Int,
        page: Int,
        thirdChannel: Int,
        gender: Int
    ): List<MUBook>? {
        var result: List<MUBook>? = null
        var params = HashMap<String, Any>()
        var useError = false
        // Callers count pages from 1 while the service counts from 0: page 3 sends "2", and page
        // 1, 0 or any negative value sends "0".
        var newPage = if (page > 0) page - 1 else 0
        params["channel"] = genderName(gender)
        params["second_channel"] = secondChannel.toString()
        params["third_channel"] = thirdChannel.toString()
        params["status"] = status.toString()
        params["page"] = newPage.toString()

        // first attempt uses postData, the second one postDataBackup
        for (i in 0..1) {
            var response = if (!useError) {
                postData("https://api.midukanshu.com/fiction/search/channel", params)
            } else {
                postDataBackup("https://api.midukanshu.com/fiction/search/channel", params)
            }
            var res: BooksResponse? = null
            // A non-2xx reply is closed without reading its body, which releases the connection;
            // the check below then skips parsing, so res stays null.
            if (!response.isSuccessful()) response.close()
            if (response.isSuccessful()) {
                // ResponseBody.string() reads and closes the body; malformed JSON becomes null
                // here and leads to the retry rather than an exception.
                try {
                    res = response.body()?.string()?.let { Gson().fromJson(it, BooksResponse::class.java) }
                } catch (e: Exception) {
                    res = null
                }
            }
            var ss = res?.data
            // An empty but present list still counts as success and stops the loop; only a missing
            // data field triggers the second attempt.
            if (ss != null) {
                result = ss
                break
            }
            // From here on every attempt goes through postDataBackup; with the range 0..1 that is
            // exactly one more try.
            useError = true
        }

        return result
    }

    /**
     * Uses the same two-attempt flow as getBooksByChannel for one rank page chosen by rid,
     * shifting page from 1-based to 0-based the same way.
     */
    fun getRankBooks(
        rid: String,
        page: Int,
        gender: Int
    ): List<MUBook>? {
        var result: List<MUBook>? = null
        var params = HashMap<String, Any>()
        var useError = false
        var newPage = if (page > 0) page - 1 else 0
        params["channel"] = genderName(gender)
        params["second_rank_id"] = rid
        params["page"] = newPage.toString()

        for (i in 0..1) {
            var response = if (!useError) {
                postData("https://api.midukanshu.com/fiction/search/rank", params)
            } else {
                postDataBackup("https://api.midukanshu.com/fiction/search/rank", params)
            }
            var res: BooksResponse? = null
            if (!response.isSuccessful()) response.close()
            if (response.isSuccessful()) {
                try {
                    res = response.body()?.string()?.let { Gson().fromJson(it, BooksResponse::class.java) }
                } catch (e: Exception) {
                    res = null
                }
            }
            var ss = res?.data
            if (ss != null) {
                result = ss
                break
            }
            useError = true
        }

        return result
    }

    /**
     * Uses the same flow for a keyword search; page and gender default to 0 and 1, so a bare call
     * asks for the first page of the "boy" channel.
     */
    fun getSearch(
        searchKey: String,
        page: Int = 0,
        gender: Int = 1
    ): List<MUBook>? {
        var result: List<MUBook>? = null
        // The keyword is sent only after convertToSimplified; the raw searchKey is never sent.
        var key = searchKey.convertToSimplified()
        var params = HashMap<String, Any>()
        var useError = false
        var newPage = if (page > 0) page - 1 else 0
        params["channel"] = genderName(gender)
        params["keyword"] = key
        params["page"] = newPage.toString()

        for (i in 0..1) {
            var response = if (!useError) {
                postData("https://api.midukanshu.com/fiction/search/search", params)
            } else {
                postDataBackup("https://api.midukanshu.com/fiction/search/search", params)
            }
            var res: BooksResponse? = null
            if (!response.isSuccessful()) response.close()
            if (response.isSuccessful()) {
                try {
                    res = response.body()?.string()?.let { Gson().fromJson(it, BooksResponse::class.java) }
                } catch (e: Exception) {
                    res = null
                }
            }
            var ss = res?.data
            if (ss != null) {
                result = ss
                break
            }
            useError = true
        }

        return result
    }

    /**
     * Returns the full chapter list of a book, or null after two failed attempts. Unlike the list
     * methods, success needs two steps: a non-null check reply and a non-null list parsed from the
     * file that reply names.
     */
    fun getChapters(
        bookId: String,
        type: Int = 1,
        lastUpdatedTime: Int = 0
    ): List<MUData.LChapter>? {
        var params = HashMap<String, Any>()
        var useError = false
        params["bookId"] = bookId
        params["type"] = type.toString()
        params["lastUpdatedTime"] = lastUpdatedTime.toString()
        for (i in 0..1) {
            var response = if (!useError) {
                postData("https://api.midukanshu.com/resource/book/check", params)
            } else {
                postDataBackup("https://api.midukanshu.com/resource/book/check", params)
            }
            var res: CheckResponse? = null
            if (!response.isSuccessful()) response.close()
            if (response.isSuccessful()) {
                try {
                    res = response.body()?.string()?.let { Gson().fromJson(it, CheckResponse::class.java) }
                } catch (e: Exception) {
                    res = null
                }
            }
            var data = res?.data
            if (data != null) {
                // the response only points to the chapter list, which is downloaded separately
                var url = URL(data.url)
                // readBytes loads the whole file into memory with a blocking request made outside
                // HttpClient; any I/O or parse error from here on is not caught by the try above
                // and propagates to the caller.
                var asset = url.readBytes()
                // The bytes are decoded with the platform default charset, and ChapterListType
                // supplies the generic type that Gson needs; a body of JSON null gives null and
                // moves on to the second attempt.
                var list: List<MUData.LChapter>? = Gson().fromJson<List<MUData.LChapter>>(String(asset), ChapterListType().type)
                if (list != null) {
                    return list
                }
            }
            useError = true
        }
        return null
    }

    /**
     * Returns the text of one chapter downloaded from the URL in the reply, or null if neither
     * attempt returns a data field.
     */
    fun getChapterContent(
        bookId: String,
        chapterId: String
    ): String? {
        var params = HashMap<String, Any>()
        var useError = false
        params["bookId"] = bookId
        // type and returnType are fixed here, unlike getChapters, where type is a parameter.
        params["type"] = "2"
        params["returnType"] = "1"
        params["chapterId"] = chapterId
        for (i in 0..1) {
            var response = if (!useError) {
                postData("https://api.midukanshu.com/resource/book/index", params)
            } else {
                postDataBackup("https://api.midukanshu.com/resource/book/index", params)
            }
            var res: CheckResponse? = null
            if (!response.isSuccessful()) response.close()
            if (response.isSuccessful()) {
                try {
                    res = response.body()?.string()?.let { Gson().fromJson(it, CheckResponse::class.java) }
                } catch (e: Exception) {
                    res = null
                }
            }
            var data = res?.data
            // Here any non-null data ends the method: the downloaded bytes are returned as text in
            // the platform default charset without any check, so an empty file gives an empty
            // string.
            if (data != null) {
                var url = URL(data.url)
                var asset = url.readBytes()
                return String(asset)
            }
            useError = true
        }
        return null
    }
}
