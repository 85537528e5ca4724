/*
 * Immutable record of a novel's name, URL and host, its chapter and datafile counts, and a Long
 * timestamp.
 */
package org.fennorel.atomic.m

data class StatusChapterMeta(
    val base_datafile: String,
    val chapters_count: Int,
    val datafile_count: Int,
    val host: String,
    val novelname: String,
    val novelurl: String,
    val utc_timestamp: Long
)
