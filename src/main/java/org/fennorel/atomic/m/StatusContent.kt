/*
 * Holds a maximum page index and six boolean status flags, and errmsg is the only field with a
 * default.
 */
package org.fennorel.atomic.m

data class StatusContent(
    val chapterMaxPageIdx: Int,
    val err: Boolean,
    val errmsg: String = "",
    val forbidden: Boolean,
    val hasupdate: Boolean,
    val unexpected: Boolean,
    val verify: Boolean,
    val vip: Boolean
)
