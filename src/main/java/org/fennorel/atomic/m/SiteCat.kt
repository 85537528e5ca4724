package org.fennorel.atomic.m

/**
 * A category of a site. A category with more = true groups the categories in subs, whose urls
 * continue its own.
 */
data class SiteCat(
        val name: String = "",
        val url: String = "",
        val more: Boolean = false,
        val parent: String? = null,
        val subs: List<SiteCat>? = null
)
