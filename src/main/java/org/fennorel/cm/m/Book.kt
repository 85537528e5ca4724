package org.fennorel.cm.m

/**
 * One row of BOOK (BookDao): shelf rows have system 1001, read-log rows 1002, saved sites 1003.
 */
class Book(
    var bookId: String = "",
    var system: Int = 0,
    var kind: Int = 0,
    var flag: Int = 0,
    var title: String = "",
    var author: String? = null,
    var cover: String? = null,
    var host: String? = null,
    var url: String = "",
    var chapter: Int = 0,
    var intro: String? = null,
    var position: Int = 0,
    var pos1: Int = 0,
    var status: Int = 0,
    var updateTime: Int = 0,
    var addTime: Int = 0,
    var optTime: Int = 0,
    var lastCName: String? = null,
    @get:JvmName("getIsTop") @set:JvmName("setIsTop") var isTop: Boolean = false,
    @get:JvmName("getIsUpdate") @set:JvmName("setIsUpdate") var isUpdate: Boolean = false,
    var sort: Int = 0,
    var category: String? = null,
    var wordCount: Int = 0,
    var tags: String? = null,
    var gender: String? = null,
    var ext1: Int = 0,
    var ext2: Int = 0,
    var ext3: Int = 0,
    var ext4: Int = 0,
    var exts1: String? = null,
    var exts2: String? = null,
    var exts3: String? = null,
    var exts4: String? = null
) : DbAction()
