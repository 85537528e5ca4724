/*
 * Nested data classes describe structured payloads: the wrapper types pair an Int code and a msg
 * string with a data payload, and the payloads nest book lists, per-source chapter catalogs,
 * volumes of chapters with their urls, and per-source rule settings. BLDBooks is the record used
 * by the list, search and detail wrappers, so it gathers fields from several shapes, with defaults
 * for most of them. Only BLDBooks has behaviour: after an instance is built, its init copies
 * alternate title, author and id fields into bookTitle, bookAuthor and platformId.
 */
package org.fennorel.atomic.m

/**
 * ZHAI
 */
class ZhaiData {
    data class BookListDetail(
        val data: BookListSim,
        val code: Int,
        val msg: String
    )

    data class BookListSim(
        val list: MutableList<BLDBooks>
    )

    /**
     * Every property except isShowBookCircle has a default, so a direct constructor call must pass
     * isShowBookCircle. bookAuthor, bookTitle and platformId are var because init overwrites them.
     */
    data class BLDBooks(
        val bid: String = "",
        var bookAuthor: String = "",
        val bookCategory: String = "",
        var bookTitle: String = "",
        val editorComment: String = "",
        val id: Int = 0,
        val isConcern: Boolean = false,
        val isCopyright: Boolean = false,
        val isJoin: Boolean = false,
        val novelId: Int = 0,
        val novelType: Int = 0,
        val platformCover: String = "",
        var platformId: Int = 0,
        val platformIntroduce: String = "",
        val platformType: String = "",
        val score: Int = 0,
        val secret: String = "",
        val source: String = "",
        val wordNum: Int = 0,
        val yxAccid: String = "",
        val bookId:Int=0,

        val penName: String ="",
        val platformName: String ="",
        val accid: String="",
        val chapterCount: Int=0,
        val hidden: Boolean=false,
        val isEnter: Boolean=false,
        val isInTeam: Boolean=false,
        val isShowBookCircle: Boolean,
        val memberCount: Int=0,
        val status: Int=0,
        val teamId: Int=0,
        val typeText: String="",
        val wordCount: Int=0,
    ){
      /**
       * Changes the instance in place and returns nothing, so each new record needs its own call
       * before its title, author or platformId is read.
       */
      fun init() {
          // A platformName must be longer than one character to replace the title; a one-character
          // "A" leaves bookTitle unchanged.
          if (platformName.length > 1) {
              bookTitle = platformName
          }

          if (penName.length > 1) {
              bookAuthor = penName
          }

          // Runs only when platformId is zero or negative. The first positive value among bookId,
          // novelId and id wins: with platformId 0, bookId 0 and novelId 57, platformId becomes
          // 57.
          if (1 > platformId) {
              if (bookId > 0) {
                  platformId = bookId
              } else if (bookId > 0) {
                  platformId = bookId
              } else if (novelId > 0) {
                  platformId = novelId
              } else if (id>0) {
                  platformId = id
              }
          }
      }
    }


//search
    data class Search(
        val data: BookListSim,
        val code: Int,
        val msg: String
    )

//bookDetail
    data class BDetail(
        val data: BLDBooks,
        val code: Int,
        val msg: String
    )

    data class BSource(
        val data: BSData,
        val code: Int,
        val msg: String
    )
    /**
     * mySource is typed Any, so callers must check its runtime type before using it.
     */
    data class BSData(
        val author_name: String,
        val book_name: String,
        val mySource: Any,
        val sources: List<BVSource>
    )

    data class BVSource(
        val catalog_url: String,
        val chapters: List<BSChapter>,
        val first_chapter_url: String,
        val source: String
    )

    data class BSChapter(
        val chapter_title: String,
        val chapter_url: String,
        val updated_time: String
    )


    // 其它
    data class RLChapter(
        val data: RLData,
        val code: Int,
        val msg: String
    )

    data class RLData(
        val chapter_index_id: Int,
        val novelId: String,
        val volumes: List<Volume>
    )

    data class Volume(
        val chapters: List<Chapter>,
        val title: String,
        val volume_id: Int
    )

    data class Chapter(
        val chapter_id: Int,
        val title: String,
        val urls: List<Url>
    )

    data class Url(
        val isvip: Boolean,
        val source: String,
        val url: String
    )

    data class RRules(
        val LianzaiReaderSettings: List<RuleSetting>
    )

    /**
     * illegalWords is the only nullable list in these classes.
     */
    data class RuleSetting(
        val cName: String,
        val charset: String,
        val illegalWords: List<String>?,
        val regContent: String,
        val regTitle: String,
        val source: String
    )

}
