/*
 * Provides time and MD5 helpers and three ways to store a Book, each setting a system code and an
 * id form. saveReadLog stores a reading-log row under an underscore-prefixed id. If the unprefixed
 * id is already stored in the book DAO, it first saves that copy through saveAsFav. saveAsSite
 * keys a book by "@" plus the MD5 of its url.
 */
package org.fennorel.cm.m

import java.security.MessageDigest
import unnamed.BookDataSource

/**
 * Seconds since the epoch, truncated to Int.
 */
fun SystemTime() : Int {
    return (System.currentTimeMillis() / 1000).toInt()
}

/**
 * Lowercase hex of the MD5 of the platform-default-charset bytes, with each byte zero-padded (0x0a
 * gives "0a"); it returns "" if the digest throws.
 */
fun String.toMd5() : String {
    var result = ""

    try {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray())

        val sb = StringBuffer()

        for (b in digest) {
            var str = Integer.toHexString(b.toInt() and 0xff)
            if (str.length < 2) {
                str = "0$str"
            }

            sb.append(str)
        }

        result = sb.toString()
    } catch(ex : Exception) {
        ex.printStackTrace()
    }

    return result
}

/**
 * Big-endian Int from the first four digest bytes with the sign bit cleared: bytes 80 00 00 01
 * give 0x80000001, which becomes 1.
 */
fun String.toMd5int() : Int {
    var result = 0

    try {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray())

        var md5 = 0
        for (i in 0 .. 3) {
            md5 = md5 shl 8 or (digest[i].toInt() and 0xff)
        }

        result = md5

        result = result and 0x7fffffff
    } catch(ex : Exception) {
        ex.printStackTrace()
    }

    return result
}

fun Book.saveReadLog()  {
    var bid = this.bookId
    var logId = this.bookId
    // For id "42", bid is "42" and logId is "_42". For "_42", bid becomes "42" and logId stays
    // "_42". An empty id throws here.
    if ('_' != logId[0] ) {
        logId = "_" + logId
    } else {
        bid = bid.substring(1)
    }

    val dao_book = BookDataSource.getInstance()?.daoSession?.bookDao
    if (dao_book != null) {
        // the book is already on the bookshelf
        if ( dao_book.load(bid) != null ) {
            this.bookId = bid
            this.saveAsFav()
        }
    }

    // saveAsFav may have rewritten bookId and system, so all log fields are set again here.
    this.isTop = false
    this.bookId = logId
    this.system = 1002
    this.kind = 0
    this.sort = SystemTime()
    this.save(true)
}

fun Book.saveAsFav() {
    if ('_' == this.bookId[0]) {
        val bid = this.bookId.substring(1)
        this.bookId = bid
    }
    this.system = 1001
    this.kind = 0
    if (1 > this.addTime) { this.addTime = SystemTime() }
    if (1 > this.sort) { this.sort = SystemTime() }
    this.save(true)
}

fun Book.saveAsSite(kind : Int) {
    val md5 = this.url.toMd5()
    this.bookId = "@" + md5
    this.system = 1003
    this.kind = kind
    if (1 > this.addTime) { this.addTime = SystemTime() }
    if (1 > this.sort) { this.sort = SystemTime() }
    this.save(true)
}
