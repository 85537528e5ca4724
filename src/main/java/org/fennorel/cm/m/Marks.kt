package org.fennorel.cm.m

/**
 * One row of MARKS (MarksDao): a bookmark at a chapter and position of a book.
 */
class Marks(
    var id: String? = null,
    var bookId: String? = null,
    var title: String? = null,
    var chapter: Int = 0,
    var position: Int = 0
) : DbAction()
