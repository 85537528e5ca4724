/*
 * Holds a chapter count with five boolean status flags, compared and copied by value.
 */
package org.fennorel.atomic.m

data class StatusChapter(
    val chaptersCount: Int,
    val err: Boolean,
    val forbidden: Boolean,
    val hasupdate: Boolean,
    val unexpected: Boolean,
    val verify: Boolean
)
