/*
 * Holds the data classes for a fetched chapter list: a result, a message and mutable chapter
 * entries.
 */
package com.fenbetec.reader.bean.base

object NetBook {
    data class TChapters(val chapters: MutableList<Chapter>, val msg: String, val result: String)
    data class Chapter(val chapter_id: String, val title: String, val url: String)
}
