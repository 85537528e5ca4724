/*
 * Scrapes book metadata from HTML with regular expressions, trying zhuishushenqi search and detail
 * pages first and a Sogou mobile search second. Search methods return partly filled BookInfo
 * objects, and each fillDetail method fetches one more page to add the intro, related titles or
 * chapter data. Every fetch is a blocking read, so callers run it off the UI thread.
 */
package unnamed

import unnamed.BookModels.BookInfo
import java.net.URL
import java.text.SimpleDateFormat
import java.util.UUID

object BookSearch
{
  // Built once per process from a fixed prefix and the first 16 hex digits of a dash-free random
  // UUID, then sent as the pid value.
  val sgUUID: String by lazy {
    "sogou-waps-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16)
  }

  val rTitle: Regex by lazy {
    // Group 1 is the book id from the link path and group 2 the title; the ix-th title match is
    // paired with the ix-th rAuthor match.
    Regex("<a href=\"/book/([^\"\\.]+)\"[^><]+>([^<>]+)</a>")
  }

  val rAuthor: Regex by lazy {
    Regex("<p class=\"author\">\\s+<span>([^<>]+)</span>")
  }

  val rLongIntro: Regex by lazy {
    Regex("<p class=\"content intro\">([^<>]+)<")
  }

  val rzsLikes: Regex by lazy {
    Regex("<h4>([^<>]+)</h4>")
  }

  val rHtmlTag: Regex by lazy {
    Regex("</?[^><]+>")
  }

  val rsgChptExt: Regex by lazy {
    Regex("<span class=\"chapter-time\">[\\s\\S]*?</a>")
  }

  fun stripHtml(v: String): String
  {
    return v.replace(rHtmlTag, "")
  }

  private val rsgResid: Regex by lazy {
    Regex("<div class=\"result-wrap\"[^><]+bkey='([^'<>]+)'[^><]+>")
  }

  private val rsgTitle : Regex by lazy {
    Regex("<h3 class=\"result-title\">(.*?)</h3>")
  }

  private val rsgExtnd : Regex by lazy {
    Regex("<div class=\"result-author\">(.*?)</div>")
  }

  private val rsgLongIntro : Regex by lazy {
    Regex("class=\"detail-summary\">(.*?)</p>")
  }

  val rRelate: Regex by lazy {
    Regex("<h4 class=\"article-title\">([^<>]+)<span>")
  }

  val rsgwMeta: Regex by lazy {
    Regex("<h4>[\\s\\S]+?</p>")
  }

  val rsgwCover: Regex by lazy {
    Regex("none\">(http[^<>]+)</div>")
  }

  // -Dreader.server=BASE sends the metadata sites' requests to BASE/tags/HOST/PATH (the stand-in)
  fun routed(url: String): String = System.getProperty("reader.server")?.let { it + "tags/" + url.substringAfter("://") } ?: url

  fun searchSogou(title: String, author: String, page: Int): List<BookInfo>
  {
    val query = UpdateChecker.urlEncode(title + " " + author)
    val url = "https://wap.sogou.com/web/searchList.jsp?s_from=index&pid=${sgUUID}&keyword=${query}"

    var book: BookInfo? = null
    val result = ArrayList<BookInfo>()
    val html = URL(routed(url)).readBytes().toString(Charsets.UTF_8)
    // Only the first metadata block is read, so the list holds at most one book, and it is empty
    // when no block matches.
    rsgwMeta.find(html)?.apply {
      // Turning </h4> into a slash before stripping tags makes one slash-separated line, so
      // <h4>T</h4><p>A/Tag</p> gives title T, author A and tag Tag.
      val meta = stripHtml(value.replace("</h4>", "/")).trim().split("/")
      book = BookInfo().also {
        it.title = meta[0].trim()
        it.author = meta[1].trim()
        it.tags.add(meta[2].trim())
        it.setStatus(if (meta[2].trim() == "已完结") 1 else 0)
      }
    }
    book?.apply {
      rsgwCover.findAll(html).forEach {
        val d = it.groupValues[1].trim()
        // Links with /thumb/ become the cover and any other link becomes the detail URL with &amp;
        // unescaped; a later match overwrites an earlier one.
        if (d.contains("/thumb/"))
          cover = d
        else
          this.url = d.replace("&amp;", "&")
      }
      rRelate.findAll(html).forEach {
        val d = it.groupValues[1].trim()
        if (!like.contains(d))
          like.add(d)
      }
      result += this
    }

    return result
  }

  val rsgwLongIntro : Regex by lazy {
    Regex("onclick=\"showMoreDesc\\('([^<>'\"]+)'\\)")
  }

  fun fillDetailFromUrl(book: BookInfo)
  {
    val html = URL(routed(book.url)).readBytes().toString(Charsets.UTF_8)
    rsgwLongIntro.find(html)?.apply { book.intro = groupValues[1].trim() }
    rsgChptExt.find(html)?.apply {
      // Fields split on '@': [0] update time, [2] chapter count, [4] latest chapter title
      val 原始 = stripHtml(groupValues[0].replace("</span>", "@").replace("[", "@").replace("]", "@")).split("@")
      // A chapter count that is not a number falls back to 1; the update time is parsed in the
      // default time zone and stored as whole epoch seconds.
      book.chapter = 原始[2].toIntOrNull() ?: 1
      book.setLastChapter(原始[4])
      book.update = (SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(原始[0]).time / 1000).toInt()
    }
  }

  fun searchZhuishu(key : String, author: String, page : Int) : List<BookInfo>
  {
    val url = "http://www.zhuishushenqi.com/search?val=${UpdateChecker.urlEncode(key)}&page=$page"
    val html = URL(url).readBytes().toString(Charsets.UTF_8)
    val result = ArrayList<BookInfo>()
    html.let {h ->
      val aus = rAuthor.findAll(h)
      if (1 <= aus.count()) {
        rTitle.findAll(h).forEachIndexed {ix, ti ->
          result.add(BookInfo().also { it.resid = ti.groupValues[1]; it.title = ti.groupValues[2]; it.author = aus.elementAt(ix).groupValues[1] })
        }
      }
    }
    return result
  }

  fun fillDetailFromZhuishu(book: BookInfo)
  {
    val url = "http://www.zhuishushenqi.com/book/${book.resid}"
    val html = URL(url).readBytes().toString(Charsets.UTF_8)
    // With several intro paragraphs the last one wins, and like gains each related title only
    // once.
    rLongIntro.findAll(html).forEach {
      book.intro = it.groupValues[1].trim()
    }
    rzsLikes.findAll(html).forEach {
      val d = it.groupValues[1].trim()
      if(!book.like.contains(d))
        book.like.add(d)
    }
  }

  // Returns the first zhuishushenqi result whose title and author equal or contain the requested
  // ones, with details filled. Otherwise, if any result exists, it returns a new BookInfo holding
  // only the first result's related titles, before Sogou when match is false and after a failed
  // Sogou test when match is true; null when nothing fits.
  fun findBook(title: String, author: String, match : Boolean): BookInfo?
  {
    val zhuishu = searchZhuishu(title, author, 1)
    zhuishu.forEach {
      if (it.title == title && it.author == author) {
        fillDetailFromZhuishu(it)
        return it
      }
      else if (it.title.contains(title) && it.author.contains(author)) {
        fillDetailFromZhuishu(it)
        return it
      }
    }
    // For example, with match false and a single unrelated result Y, the answer is an empty book
    // carrying Y's like list, and Sogou is never queried.
    if (!match && 0 < zhuishu.size) {
      fillDetailFromZhuishu(zhuishu[0])
      return BookInfo().apply { like.addAll(zhuishu[0].like) }
    }
    val sogou = searchSogou(title, author, 1)
    sogou.forEach {
      if (it.title == title && it.author == author) {
        fillDetailFromUrl(it)
        return it
      }
      else if (it.title.contains(title) && it.author.contains(author)) {
        fillDetailFromUrl(it)
        return it
      }
    }
    if (0 < zhuishu.size)
      zhuishu[0].let {
        fillDetailFromZhuishu(it)
        return BookInfo().apply { like.addAll(it.like) }
      }
    return null
  }
}
