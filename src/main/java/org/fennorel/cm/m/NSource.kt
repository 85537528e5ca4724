/*
 * Holds one source entry with value equality, and every field has a default, so NSource() needs no
 * arguments.
 */
package org.fennorel.cm.m

data class NSource(
    val sid: String = "",
    val name: String = "",
    val source: String = "",
    val uptime: Int = 0,
    val chapter: Int = 0,
    val url: String = "",
    val nchapter: String = "",
)
