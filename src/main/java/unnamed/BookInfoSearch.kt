/*
 * Finds metadata for one book by title and author across several online sources. The SearchHelper
 * companion starts a background job that creates a fresh BookInfoSearch and walks its pools list
 * in order. Each SearchSource downloads a JSON response with fetch, parses it with Gson, and keeps
 * the first candidate that isSameBook accepts against the query. When asked, the winning source's
 * updateDetails then fills in intro, chapter count, status and tags from a second request, and the
 * result goes to the callback on the UI thread.
 */
package unnamed

import unnamed.BookModels
import com.google.gson.Gson
import java.net.URL

/**
 * Each source subclasses this to reuse fetch and isSameBook. search() stores the query in
 * title/author before matching, so one instance must not serve two searches at once.
 */
open class BookInfoSearch {
    /**
     * Built on first use and used by ZhuishuSource to take the first run of the digits 0-9 from a
     * chapter title.
     */
    val numberFinder by lazy { Regex("\\d+") }
    /**
     * Must stay lazy. Every source is itself a BookInfoSearch, so building this list eagerly would
     * make each new source build its own sources, without end. Sources never read their own pools,
     * so only the instance that runs searchSources ever builds one.
     */
    val pools by lazy {
        mutableListOf<SearchSource>().apply {
            add(ZhuishuSource())
            add(QqReaderSource())
            add(LocalSource())
        }
    }

    /**
     * A source returns its best match for a title and author, or null. updateDetails later
     * enriches that same object in place.
     */
    interface SearchSource {
        fun search(title: String, author: String, page: Int): BookModels.BookInfo?
        fun updateDetails(book: BookModels.BookInfo)
    }

    /**
     * Query strings that isSameBook compares candidates against; each source's search overwrites
     * them before it fetches.
     */
    var title = ""
    var author = ""

    /**
     * Every source request goes through here. The URL is passed through BookSearch.routed before
     * it is opened, and a network error propagates out to searchSources.
     */
    fun fetch(curl: String): String {
        // Blocking network read decoded as UTF-8, so it must not run on the UI thread.
        return String(URL(BookSearch.routed(curl)).readBytes())
    }

    /**
     * Accepts an exact match, a candidate containing both query strings, or both similarities
     * above 0.7. An empty query title and author make the containment test accept any candidate.
     */
    fun isSameBook(candidateTitle: String, candidateAuthor: String): Boolean {
        if (candidateTitle == title && candidateAuthor == author) {
            return true
        }
        // Containment runs from candidate to query: the query title "Book" accepts the candidate
        // "Book Two", while the query "Book Two" rejects the candidate "Book".
        if (candidateTitle.contains(title) && candidateAuthor.contains(author)) {
            return true
        }
        // Both scores from StringSimilarity.similarity must exceed 0.7. For example, a title pair
        // at 0.9 with an author pair at 0.6 is rejected.
        if (StringSimilarity.similarity(author, candidateAuthor) > 0.7 && StringSimilarity.similarity(title, candidateTitle) > 0.7) {
            return true
        }
        return false
    }

    // Returns the first match found across the sources, optionally with its details filled in
    fun searchSources(title: String, author: String, fillDetail: Boolean): BookModels.BookInfo? {
        // Pool order is priority order: the first source that returns a match wins, and later
        // sources are never queried.
        for (e in pools) {
            // An exception from one source (network, parsing, bad data) is logged and the next
            // source is tried. A null result falls through the same way.
            try {
                // Always asks for page 1, so only the first result page of each source is checked.
                val a = e.search(title, author, 1) ?: continue
                if (fillDetail) {
                    // Details come from the same source that produced the match, since each detail
                    // request is keyed by that source's own resid.
                    e.updateDetails(a)
                }
                return a
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Queries by title only. The author matters only to isSameBook, when it filters the returned
     * cards.
     */
    class QqReaderSource : BookInfoSearch(), SearchSource {

        override fun search(title: String, author: String, page: Int): BookModels.BookInfo? {
            // Stored before the fetch so that isSameBook, which reads these fields, compares
            // against this query and not a previous one.
            this.title = title
            this.author = author
            val url =
                "http://zxsearch.reader.qq.com/search?key=${UpdateChecker.urlEncode(title)}&needNotice=1&needDirect=1&needTopic=1&needToplist=1&needArea=1&needRelate=1&needRole=1&n=10&start=0"
            val a = fetch(url)
            // Gson returns null for an empty body, which the null check below covers. A malformed
            // body throws instead, and searchSources catches that.
            val b = Gson().fromJson(a, BookModels.QSResult::class.java)
            if (b != null && b.cardlist != null) {
                // Cards are scanned in response order, and the first one isSameBook accepts is
                // returned.
                for (e in b.cardlist!!) {
                    val c = e.info
                    if (isSameBook(c.title, c.author)) {
                        // A bid shorter than three characters makes the cover substring throw,
                        // which searchSources treats as this source failing.
                        val tags = ArrayList<String>()
                        try {
                            // Tags are parsed from the same response body. A failure leaves tags
                            // empty instead of dropping the match.
                            val r2 = Gson().fromJson(a, BookModels.QSTag::class.java)
                            if (r2 != null && r2.relateRetList != null && r2.relateRetList!!.relateWords != null) {
                                for (t in r2.relateRetList!!.relateWords!!) {
                                    tags.add(t.keyword)
                                }
                            }
                        } catch (ignore: Exception) {
                        }
                        // Cover path is grouped by the last three characters of the book id
                        val coverurl = c.bid.substring(c.bid.length - 3, c.bid.length).let {
                            "http://wfqqreader-1252317822.image.myqcloud.com/cover/$it/${c.bid}/t5_${c.bid}.jpg"
                        }
                        val book = BookModels.BookInfo().apply {
                            resid = c.bid
                            this.title = c.title
                            this.author = c.author
                            intro = c.intro
                            this.tags.addAll(tags)
                            // Placeholder count; updateDetails replaces it with totalChapters.
                            chapter = 1
                            cover = coverurl
                        }
                        return book
                    }
                }
            }
            return null
        }

        /**
         * Keyed by resid, which search set to the card's bid, so this request only fits books that
         * this source produced.
         */
        override fun updateDetails(book: BookModels.BookInfo) {
            val site = "https://bookcommon.reader.qq.com/querybookinfo?bid=${book.resid}"
            val a = fetch(site)
            val qd = Gson().fromJson(a, BookModels.QD::class.java)
            // If the detail response does not parse, the book keeps the values from search.
            if (qd != null) {
                book.apply {
                    intro = qd.intro
                    // isfinished goes to setStatus unchanged, so status here keeps that response's
                    // own numbering. ZhuishuSource instead maps isSerial to 0 or 1.
                    setLastChapter(qd.lastupdatechaptername)
                    chapter = qd.totalChapters
                    update = qd.updateDate
                    setStatus(qd.isfinished)
                }
            }
        }

    }

    /**
     * Hands both the search and the detail fill to BookSearch helpers and keeps the first result
     * that isSameBook accepts.
     */
    class LocalSource : BookInfoSearch(), SearchSource {
        override fun search(title: String, author: String, page: Int): BookModels.BookInfo? {
            this.title = title
            this.author = author
            val r = mutableListOf<BookModels.BookInfo>()
            // Unlike the other two sources, this one forwards the page argument.
            r.addAll(BookSearch.searchSogou(title, author, page))
            for (e in r) {
                if (isSameBook(e.title, e.author)) {
                    return e
                }
            }
            return null
        }

        override fun updateDetails(book: BookModels.BookInfo) {
            BookSearch.fillDetailFromUrl(book)
        }

    }


    class ZhuishuSource : BookInfoSearch(), SearchSource {

        /**
         * Base placed in front of the relative cover path that each result carries.
         */
        private val cover = "http://statics.zhuishushenqi.com/"

        override fun search(title: String, author: String, page: Int): BookModels.BookInfo? {
            this.title = title
            this.author = author
            val url =
                "http://b.zhuishushenqi.com/books/fuzzy-search?model.sort=0&model.query=${UpdateChecker.urlEncode(title)}&model.start=0&model.limit=50&model.packageName=com.ushaqi.zhuishushenqi&model.contentType2=1"
            val a = fetch(url)
            val b = Gson().fromJson(a, BookModels.ZSBookList::class.java)
            if (b != null) {
                if (b.books != null) {
                    for (e in b.books!!) {
                        if (isSameBook(e.title, e.author)) {
                            // Chapter number from the last chapter's title, else estimated from the word count
                            val chapterNumber =
                                numberFinder.find(e.lastChapter)?.value?.toIntOrNull()
                                    ?: e.wordCount / 2000
                            // The first digit run is used: "第2卷第15章" gives 2. Digits overflowing
                            // Int, or none at all, fall back to the estimate, e.g. 300000 words
                            // gives 150.
                            val book = BookModels.BookInfo().apply {
                                // resid keeps the result's _id, which updateDetails and
                                // loadRecommend later put into their URLs.
                                resid = e._id
                                this.title = e.title
                                this.author = e.author
                                intro = e.shortIntro
                                chapter = chapterNumber
                                tags.add(e.cat)
                                // The qualified this selects the source's cover prefix. A plain
                                // cover inside apply would refer to the BookInfo's own cover
                                // property being assigned.
                                cover = this@ZhuishuSource.cover + e.cover
                            }
                            return book
                        }
                    }
                }
            }
            return null
        }

        override fun updateDetails(book: BookModels.BookInfo) {
            val site = "https://api01pbmp.zhuishushenqi.com/book/${book.resid}?t=0&useNewCat=true&packageName=com.ushaqi.zhuishushenqi"
            // Recommendations load on another thread, so updateDetails returns, and the caller's
            // callback may run, before like is filled.
            AsyncHelper.runAsync(this) {
                loadRecommend(book)
            }
            val b = fetch(site)
            val zsDetail = Gson().fromJson(b, BookModels.ZSDetail::class.java)
            book.apply {
                // If the detail body parses to null, every field keeps what search stored,
                // including a chapter count that may be only an estimate.
                if (zsDetail != null) {
                    intro = zsDetail.longIntro
                    chapter = zsDetail.chaptersCount
                    setStatus(if (zsDetail.isSerial) 0 else 1)
                    // Appended after the category added during search, so tags may hold
                    // duplicates.
                    tags.addAll(zsDetail.tags)
                }
            }
        }

        /**
         * Appends recommended titles without deduplication; calling it twice for one book repeats
         * them.
         */
        fun loadRecommend(book: BookModels.BookInfo) {
            // Adds one title per recommended book to like. A null parse or a missing books list
            // adds nothing, and a malformed body throws out of this method.
            val site2 = "http://b.zhuishushenqi.com/book/${book.resid}/recommend?packageName=com.ushaqi.zhuishushenqi"
            val a = fetch(site2)
            val zsr = Gson().fromJson(a, BookModels.ZSRList::class.java)
            zsr?.let { it ->
                it.books?.let {
                    for (e in it) {
                        book.like.add(e.title)
                    }
                }
            }
        }
    }

    /**
     * The companion is named, so Java code reaches search as BookInfoSearch.SearchHelper.search.
     */
    companion object SearchHelper {

        /**
         * Searches off the UI thread and calls fn on the UI thread only when a match is found.
         * With no match, fn is never called.
         */
        fun search(title: String, author: String, fillDetail: Boolean, fn: (BookModels.BookInfo) -> Unit) {
            AsyncHelper.runAsync(this) {
                // A fresh instance per call gives each search its own source objects and query
                // state.
                val b = BookInfoSearch().searchSources(title, author, fillDetail)
                if (b != null) {
                    AsyncHelper.runOnUi(this) {
                        fn.invoke(b)
                    }
                }
            }
        }
    }
}
