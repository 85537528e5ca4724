/*
 * Chapter text with page, length, encoding, floor, image and timestamp metadata; content is the
 * only mutable field and the only one without a default.
 */
package org.fennorel.atomic.m

data class NetContent (
        val chapterMaxPageIdx:Int = 0,
        var content:String,
        val content_len:Int = 0,
        val encoding:String = "",
        val floor_count:Int = 0,
        val floors:List<Any>? = null,
        val image_count:Int = 0,
        val url:String = "",
        val utc_timestamp:Long = 0,
        val version:Int = 0
)
