package org.fennorel.atomic.m

/**
 * One page of novels from a site; nextpageurl, when longer than five characters, loads the next.
 */
data class SearchNetNovel(
        val error: Boolean = false,
        val novels: List<NetNovel> = listOf(),
        val end: Boolean = false,
        val more: Boolean = false,
        val nextpageurl: String? = null
)
