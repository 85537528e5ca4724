/*
 * Holds the response shapes of the book API together with two shared lookup tables.
 */
package org.fennorel.atomic.m

import java.util.LinkedHashMap

/**
 * Answers of the MiDu api (MiDuBookApi) and the categories DumSite lists: kinds keys pack
 * gender << 24 | second channel << 16 | third channel, ranks keys pack period << 4 | rank.
 */
object MUData {
    /**
     * For example, gender 1, second channel 2 and third channel 3 give the key 16908291, and
     * period 2 with rank 5 gives 37. Insertion order is kept for listing.
     */
    val kinds = LinkedHashMap<Int, String>()
    val ranks = LinkedHashMap<Int, String>()

    data class BooksResponse(val data: List<MUBook>? = null)

    data class MUBook(
            val book_id: String = "",
            val title: String = "",
            val author: String? = null,
            val cover: String? = null,
            val description: String? = null,
            val category: String? = null
    )

    data class CheckResponse(val data: UrlData? = null)

    data class UrlData(val url: String = "")

    data class LChapter(val chapterId: String = "", val title: String = "")
}
