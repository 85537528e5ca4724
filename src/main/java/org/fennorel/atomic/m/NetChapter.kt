/*
 * Immutable chapter record holding a display name, a link and whether the chapter is marked VIP.
 */
package org.fennorel.atomic.m

data class NetChapter (
        val name: String,
        val url: String,
        val vip: Boolean
)
