/*
 * Builds the GET request URL for one call to a remote book API, chosen by a ZTYPE whose pattern is
 * filled with up to two string arguments. Most types prefix the pattern with main_url, which comes
 * from shared preferences with a built-in default. RULES uses its own absolute address.
 */
package org.fennorel.atomic

import java.net.URLEncoder
import org.json.JSONObject
import unnamed.AppGlobals
import unnamed.SharedPref

class ZhaiRequest(private val type: ZTYPE, private val primary:String="", private val secondary:String=""){
    private val body = JSONObject()
    /**
     * SEARCH URL-encodes the keyword as UTF-8 and passes secondary as the page number. For
     * example, primary "a b" with secondary "2" gives main_url +
     * "/search/a+b?pageSize=10&pageNum=2". RULES appends the current milliseconds, so each URL
     * differs.
     */
    fun getURL() = when(type){
        ZTYPE.DETAIL -> main_url+String.format(type.url,primary)
        ZTYPE.SEARCH -> main_url+String.format(type.url,URLEncoder.encode(primary,"UTF-8"),secondary)
        ZTYPE.NEWLIST,ZTYPE.RECOMMENDLIST -> main_url+String.format(type.url,primary)
        ZTYPE.SOURCE -> main_url+String.format(type.url,primary)
        ZTYPE.CHAPTERS -> main_url+String.format(type.url,primary,secondary)
        ZTYPE.BLIST -> main_url+String.format(type.url,primary,secondary)
        ZTYPE.RULES -> type.url + System.currentTimeMillis().toString()
    }

    fun getMethod() = "GET"

    fun getExpressUrl() = expressUrl

    /**
     * getURL fills each pattern's %s slots in order, so a pattern with one slot ignores secondary.
     */
    enum class ZTYPE(val url: String){
        BLIST("/booklist/detail/list?booklistId=%s&pageSize=50&pageNum=%s"),
        SEARCH("/search/%s?pageSize=10&pageNum=%s"),
        DETAIL("/circles/%s"),
        SOURCE("/circles/bookRelatedLinks?bookId=%s"),
        CHAPTERS("/book/read/catalog/advance/%s?source=%s"),
        NEWLIST("/booklist/list?pageSize=50&pageNum=%s"),
        RECOMMENDLIST("/booklist/list/recommend?pageSize=50&pageNum=%s"),
        RULES("https://static.lianzai.com/json/iOSReadSettings.json?t=");
    }

    companion object {
        val main_url by SharedPref("zhzi_url2","https://gate-api.lianzai.com")
        private val expressUrl = AppGlobals.apiBaseUrl+"/express/zha"
        /**
         * A static mutable map shared by every caller, so a change made by one caller is seen by
         * all.
         */
        val defaultHeaders = hashMapOf("Language" to "zh","terminal" to "3","Content-Type" to "text/html;charset=utf-8","AppVersionName" to "3.1.0","Accept" to "application/json","User-Agent" to "okhttp/3.9.1")
    }
}
