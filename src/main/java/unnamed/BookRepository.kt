/*
 * Turns novels fetched from web sources into the app's bean types, and manages the bookshelf and
 * the reader's failure dialog. Each load method picks a source on the calling thread with
 * sourceOf, runs the blocking fetch inside Anko's doAsync, and hands the result to its callback
 * inside uiThread, where exceptions from the callback are swallowed. Every way of adding a book
 * builds a Bookshelf record and goes through addToBookshelf, which stores it, posts a RefreshEvent
 * and shows a toast. countUpdatedBooks compares each shelf book's stored chapter count with a
 * freshly fetched list, using either the site's source or the download endpoint built from
 * downloadHost and the source id that updateBookSourceId saved.
 */
package unnamed

import com.google.gson.Gson
import android.content.Context
import android.content.DialogInterface
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.fenbetec.reader.App
import com.fenbetec.reader.activity.ReadActivity
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean
import com.fenbetec.reader.bean.base.NetBook
import com.fenbetec.reader.bean.bookinfo.BookDetailBean
import com.fenbetec.reader.bean.change.Bookshelf
import com.fenbetec.reader.bean.choice.TicketListBookBean
import com.fenbetec.reader.bean.rank.RankTypeListBean
import com.fenbetec.reader.bean.rank.TagsListBean
import com.fenbetec.reader.bean.read.BookMixAToc
import com.fenbetec.reader.bean.read.ChapterRead
import com.fenbetec.reader.bean.read.Recommend
import com.fenbetec.reader.widget.XHLoadingView
import com.v3reader.book.R
import org.fennorel.atomic.m.NetNovel
import org.jetbrains.anko.alert
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.uiThread
import java.net.URL
import unnamed.StringUtil.processText

object BookRepository {
    @JvmField val instance = this

    /** Host of book/download_all_chapters; AppBootstrap.applyServerConfig may point it elsewhere. */
    var downloadHost = "https://api01.bookservice.example/novel/index.php/"

    /**
     * countUpdatedBooks uses this test to choose between asking the site's source for chapters and
     * asking the download endpoint.
     */
    fun isBookUrl(uri: String?): Boolean {
        // The marker must come after at least one character; null, or a string starting with
        // ".book.com", gives false. A page of a site that a plugin reads is such a URL too.
        return (uri != null) && (uri.indexOf(".book.com") > 0 || NovelSite.create(App.getInstance().baseContext, uri, false, null).getDisplayName() != null)
    }

    /** StoSource for the ".book.com" marker, else the plugin of the URL's site. */
    fun sourceOf(uri: String, context: Context) = if (uri.indexOf(".book.com") > 0) NovelSource.create(1, context) else NovelSource(context, NetNovel(url = uri))

    /**
     * Loads on a background thread and calls fn on the UI thread with null when no novel is found.
     * Exceptions thrown inside fn are swallowed.
     */
    fun loadBookDetail(uri: String, fn: (bdl: BookDetailBean?) -> Unit) {
        val context = App.getInstance().baseContext
        // The source is built on the calling thread, and only the network fetch below runs in the
        // background.
        val ns = sourceOf(uri, context)
        doAsync {
            var bdl: BookDetailBean? = null
            // getNovelByUrl blocks on the network, which is why it sits inside doAsync.
            val novel = ns.getNovelByUrl(uri)
            if (novel != null) {
                val rbl = BookDetailBean.DataBean()
                rbl.book_main_id = novel.resid
                rbl.name = novel.name
                rbl.author = novel.author
                rbl.category = novel.category
                rbl.cover = novel.cover
                rbl.description = novel.intro
                rbl.chapters = novel.chapter
                // The bean keeps status and update time as text, so the numbers are converted with
                // toString.
                rbl.finish_type = novel.status.toString()
                rbl.last_update_time = novel.uptime.toString()
                rbl.last_update_content = novel.update
                bdl = BookDetailBean()
                // The detail bean always holds exactly one entry.
                bdl.data = listOf(rbl)
            }
            // The callback runs on the UI thread whether or not a novel was found, so callers can
            // always update their views here.
            uiThread {
                try {
                    fn(bdl)
                } catch (e: Exception) {
                }
            }
        }
    }
    
    /**
     * The source id stored here is what countUpdatedBooks later puts into the
     * download_all_chapters URL for this book.
     */
    fun updateBookSourceId(bookId: String, bookUrl: String, sourceId: String) {
        BookCacheManager.getInstance()?.let { bcm ->
            val brb = bcm.findRecord(bookId)
            // Saves only when the source id actually changes. A missing record or a missing cache
            // manager leaves storage untouched.
            if (brb != null && brb.sourceId != sourceId) {
                brb.sourceId = sourceId
                bcm.saveRecord(brb)
            }
        }
    }

    /**
     * Each source that the novel's page lists becomes one success entry, and data_failure is
     * always an empty list.
     */
    fun loadChangeSources(uri: String, fn: (chl: ChangeHttpWithFailedBean?) -> Unit) {
        val context = App.getInstance().baseContext
        val ns = sourceOf(uri, context)
        doAsync {
            val changeItems = ArrayList<ChangeHttpWithFailedBean.DataSuccessBean>()
            val siteId = ""
            val sources = ns.getSources(siteId, "", uri)
            if (sources != null) {
                for (s in sources) {
                    val item = ChangeHttpWithFailedBean.DataSuccessBean()
                    item.source = ChangeHttpWithFailedBean.DataSuccessBean.SourceBean()
                    item.source.source_id = s.sid
                    item.source.name = s.name
                    item.last_update_content = s.nchapter
                    item.last_update_time = s.uptime.toString()
                    // A null url, or one shorter than 5 characters, falls back to the queried uri.
                    item.book_url = if ((s.url != null) && (s.url.length >= 5)) s.url else uri
                    // site_url holds the queried uri, not the source's own url, so every entry
                    // points back to the same book page.
                    item.source.site_url = uri
                    item.item = ChangeHttpWithFailedBean.DataSuccessBean.ItemBean()
                    // Every source starts at chapter id "0".
                    item.item.chapter_id = "0"
                    changeItems.add(item)
                }
            }
            uiThread {
                try {
                    // An empty source list reaches fn as null, never as a bean with empty data.
                    val chl = if (changeItems.isEmpty()) {
                        null
                    } else {
                        val obj = ChangeHttpWithFailedBean()
                        obj.msg = ""
                        // The fields a server reply would carry are filled with fixed values so
                        // the bean looks like a successful reply.
                        obj.result = "200"
                        obj.data_success = changeItems
                        obj.data_failure = emptyList()
                        obj
                    }
                    fn(chl)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun loadChapterList(uri: String, fn: (bml: BookMixAToc) -> Unit) {
        val context = App.getInstance().baseContext
        val ns = sourceOf(uri, context)
        doAsync {
            // Chapter ids are 1-based positions in the fetched order, so the third chapter gets
            // "3".
            var cc = 0
            // The list is filled only in the background and read only after the loop has finished,
            // so the UI thread never sees it half built.
            val chapterList = ArrayList<BookMixAToc.ChaptersBean>()
            val chapters = ns.getChapters(uri, 1)
            if (chapters != null) {
                for (ncb in chapters) {
                    val ccb = BookMixAToc.ChaptersBean()
                    cc += 1
                    // The chapter keeps the source's url and name, while its id is the running
                    // position counted in cc.
                    ccb.url = ncb.url
                    ccb.title = ncb.name
                    ccb.chapter_id = cc.toString()
                    chapterList.add(ccb)
                }
            }
            // The bean is assembled here from the finished list; an empty list still produces a
            // bean, so fn is never given null.
            uiThread {
                // fn always receives a bean, possibly with chapter_num 0 when the fetch failed.
                val bml = BookMixAToc()
                bml.chapter_num = chapterList.size
                bml.chapters = chapterList
                try {
                    fn(bml)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun loadChapterContent(uri: String, fn: (crd: ChapterRead.DataBean?) -> Unit) {
        val context = App.getInstance().baseContext
        val ns = sourceOf(uri, context)
        doAsync {
            var crd: ChapterRead.DataBean? = null
            val c = ns.getContent(uri, false)
            // A null result from getContent reaches fn as null, not as a bean with empty content.
            if (c != null) {
                crd = ChapterRead.DataBean()
                // The title is always this fixed text and is never read from the fetched content.
                crd.title = "未知章節"
                crd.content = c.content
            }
            uiThread {
                try {
                    fn(crd)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun loadRankBooks(type: Int, kw: String, page: Int, fn: (rbl: RankTypeListBean?) -> Unit) {
        val context = App.getInstance().baseContext
        // The type argument plays no part in the query; every call searches the source created
        // with index 1, the same one sourceOf uses for the marker URLs.
        val ns = NovelSource.create(1, context)
        doAsync {
            var rtl: RankTypeListBean? = null
            val rbs = ArrayList<RankTypeListBean.DataBean>()
            // kw is sent as an author search term.
            val novels = ns.searchByAuthor(kw, null, page)
            if (novels != null) {
                for (novel in novels) {
                    val rb = RankTypeListBean.DataBean()
                    rb.book_main_id = novel.resid
                    rb.name = novel.name
                    rb.cover = novel.cover
                    rb.author = novel.author
                    rb.category = novel.category
                    rb.description = novel.intro
                    rb.finish_type = novel.status.toString()
                    rb.last_update_time = novel.uptime.toString()
                    rb.last_update_content = novel.update
                    // The search result has no counters, so these fields are filled with "0" or
                    // empty strings.
                    rb.day_ticket = "0"
                    rb.week_ticket = "0"
                    rb.month_ticket = "0"
                    rb.all_ticket = "0"
                    rb.read_num = "0"
                    rb.comment_num = "0"
                    rb.fav_num = "0"
                    rb.down_num = "0"
                    rb.create_date = "0"
                    rb.source_id = ""
                    rb.is_exsit_book_shelf = ""
                    rb.intro = novel.intro
                    // The novel's url is kept on the bean as uri, although addRankBook later
                    // stores the shelf record with an empty remoteUrl.
                    rb.uri = novel.url
                    rbs.add(rb)
                }
            }
            // No results reach fn as null, not as an empty list.
            if (rbs.size > 0) {
                rtl = RankTypeListBean()
                rtl.data = rbs
            }
            uiThread {
                try {
                    fn(rtl)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Every add method ends here: the record is stored first, then RefreshEvent is posted, so a
     * list that reloads on that event already finds the new book.
     */
    fun addToBookshelf(book: Bookshelf) {
        // TextUtils.isEmpty also treats null as empty. The fallback to exta must happen before
        // addBook so the stored record carries a URL.
        if ((book.remoteUrl == null) || TextUtils.isEmpty(book.remoteUrl)) {
            if ((book.exta != null) && !TextUtils.isEmpty(book.exta))
                book.remoteUrl = book.exta
        }
        BookshelfManager.getInstance().addBook(book)
        EventBus.getDefault().post(RefreshEvent())
        val msg = "《${book.title}》已經添加到書櫃"
        // Toast.makeText needs a thread with a Looper, which is why addRemoteBook calls this from
        // uiThread rather than from its background block.
        val ctx = App.getInstance().baseContext
        val toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Copies the recommendation field by field into a new shelf record before handing it to
     * addToBookshelf.
     */
    fun addRecommendToBookshelf(r: Recommend.RecommendBooks) {
        val b = Bookshelf()
        b._id = r._id
        b.author = r.author
        b.cover = r.cover
        b.shortIntro = r.shortIntro
        b.title = r.title
        b.hasCp = r.hasCp
        b.isTop = r.isTop
        b.isSeleted = r.isSeleted
        b.showCheckBox = r.showCheckBox
        b.isFromSD = r.isFromSD
        b.path = r.path
        b.latelyFollower = r.latelyFollower
        b.retentionRatio = r.retentionRatio
        b.updated = r.updated
        b.chaptersCount = r.chaptersCount
        b.lastChapter = r.lastChapter
        b.recentReadingTime = r.recentReadingTime
        // uri is the main address and site is kept in exta, which addToBookshelf uses when uri is
        // empty.
        b.remoteUrl = r.uri
        b.exta = r.site
        // ext1 carries the recommendation's isFav value, whereas the other add methods set a fixed
        // 0 or 1.
        b.ext1 = r.isFav
        addToBookshelf(b)
    }

    fun addRemoteBook(bookUri: String, index: Int) {
        val context = App.getInstance().baseContext
        // An index above 0 selects a numbered source; 0 or below builds a source from the book's
        // own URL, like the plugin branch of sourceOf.
        val ns = if (index > 0) NovelSource.create(index, context) else NovelSource(context, NetNovel(url = bookUri))
        doAsync {
            val novel = ns.getNovelByUrl(bookUri)
            // When the novel cannot be fetched, nothing is stored and no toast appears, so the
            // caller gets no sign of the failure.
            if (novel != null) {
                val b = Bookshelf()
                b._id = novel.resid
                b.author = novel.author
                b.cover = novel.cover
                b.shortIntro = novel.intro
                b.title = novel.name
                b.hasCp = false
                b.isTop = false
                b.isSeleted = false
                b.showCheckBox = false
                b.isFromSD = false
                b.path = ""
                b.latelyFollower = 0
                b.retentionRatio = 0.0
                b.updated = novel.uptime.toString()
                b.chaptersCount = novel.chapter
                b.lastChapter = novel.update
                b.recentReadingTime = ""
                b.remoteUrl = novel.url
                b.exta = novel.site
                // Books added from a fetched novel get ext1 = 1, while ticket, rank and tag books
                // get 0.
                b.ext1 = 1
                // on the UI thread: the shelf's refresh and the toast touch views
                uiThread { addToBookshelf(b) }
            }
        }
    }

    /**
     * Ticket and rank books get the same defaults: not pinned, not from SD, no path, and an empty
     * remote URL.
     */
    fun addTicketBook(r: TicketListBookBean.DataBean) {
        val b = Bookshelf()
        b._id = r.book_main_id
        b.author = r.author
        b.cover = r.cover
        b.shortIntro = r.description
        b.title = r.name
        b.hasCp = false
        b.isTop = false
        b.isSeleted = false
        b.showCheckBox = false
        b.isFromSD = false
        b.path = ""
        b.latelyFollower = 0
        b.retentionRatio = 0.0
        b.updated = r.last_update_time
        // A placeholder count of 1. countUpdatedBooks then reports an update once a fetched list
        // has more than one chapter.
        b.chaptersCount = 1
        b.lastChapter = r.last_update_content
        b.recentReadingTime = ""
        b.remoteUrl = ""
        b.exta = ""
        b.ext1 = 0
        addToBookshelf(b)
    }

    fun addRankBook(r: RankTypeListBean.DataBean) {
        val b = Bookshelf()
        b._id = r.book_main_id
        b.author = r.author
        b.cover = r.cover
        b.shortIntro = r.description
        b.title = r.name
        b.hasCp = false
        b.isTop = false
        b.isSeleted = false
        b.showCheckBox = false
        b.isFromSD = false
        b.path = ""
        b.latelyFollower = 0
        b.retentionRatio = 0.0
        b.updated = r.last_update_time
        // The same placeholder count of 1 that addTicketBook uses, so the first fetched list
        // longer than one chapter counts as an update.
        b.chaptersCount = 1
        b.lastChapter = r.last_update_content
        b.recentReadingTime = ""
        b.remoteUrl = ""
        b.exta = ""
        b.ext1 = 0
        addToBookshelf(b)
    }

    /**
     * Unlike the ticket and rank paths, a tag book keeps its uri as remoteUrl and its real chapter
     * count.
     */
    fun addTagBook(r: TagsListBean.TagBook) {
        val b = Bookshelf()
        b._id = r._id
        b.author = r.author
        b.cover = r.cover
        b.shortIntro = r.shortIntro
        b.title = r.title
        b.hasCp = false
        b.isTop = false
        b.isSeleted = false
        b.showCheckBox = false
        b.isFromSD = false
        b.path = ""
        b.latelyFollower = 0
        b.retentionRatio = 0.0
        b.updated = ""
        b.chaptersCount = r.chapterCount
        b.lastChapter = r.lastChapter
        b.recentReadingTime = ""
        b.remoteUrl = r.uri
        b.exta = ""
        b.ext1 = 0
        addToBookshelf(b)
    }

    /**
     * The manager takes the sort order first, so the arguments are passed in reverse order.
     */
    fun getShelfBooks(page: Int, order: Int): List<Bookshelf> {
        return BookshelfManager.getInstance().findPagedBookshelf(order, page)
    }

    fun checkBookshelfUpdates() {
        // The whole check runs in the background, because countUpdatedBooks performs one blocking
        // fetch per book.
        doAsync {
            val updated = countUpdatedBooks()
            // A message goes out only when at least one book changed, with the count as its obj.
            if (updated > 0) {
                val h = org.greenrobot.eventbus.EventBus.getDefault()
                // The number of updated books travels as the Message's obj, boxed from the Int
                // count.
                val m = Message()
                m.what = 1201
                m.obj = updated
                h.post(m)
                // the shelf, reloaded when the pull began, shows the new counts and badges
                uiThread { EventBus.getDefault().post(RefreshEvent()) }
            }
        }
    }

    /**
     * Blocks on network calls for every eligible book, so it has to run off the main thread, as
     * checkBookshelfUpdates does; Android rejects network access on the main thread.
     */
    fun countUpdatedBooks(): Int {
        // nu counts the books whose stored chapter count went up during this pass.
        var nu = 0
        val bm = BookshelfManager.getInstance()
        // A null shelf list skips the loop, and the method returns 0.
        val bls = bm.findLocalBookshelf()
        if (bls != null) {
            for (b in bls) {
                // Books read from SD and books whose status is above zero are never checked.
                if (!b.isFromSD && (b.status <= 0)) {
                    if (isBookUrl(b.remoteUrl)) {
                        val context = App.getInstance().baseContext
                        val ns = sourceOf(b.remoteUrl, context)
                        // Each book builds its own source from its remote URL, so books from
                        // different sites are each asked their own site.
                        val chapters = ns.getChapters(b.remoteUrl, 1)
                        if (chapters != null) {
                            val nc = chapters.size
                            // Only a strictly larger count is an update: stored 120 and fetched
                            // 125 counts one book, sets chaptersCount to 125 and takes lastChapter
                            // from index 124. A shorter or equal list changes nothing.
                            if (nc > b.chaptersCount) {
                                nu += 1
                                // hasCp is set to true to flag the book as having new chapters,
                                // and the new count becomes the baseline for the next check.
                                b.hasCp = true
                                b.chaptersCount = nc
                                // The last chapter's name goes through processText before it is
                                // stored as lastChapter.
                                b.lastChapter = processText(chapters[nc - 1].name)
                                // Stores the changed record at once, so books already updated stay
                                // saved even if a later book's fetch fails.
                                bm.addBookWithAlias(b)
                            }
                        }
                    } else {
                        val bcm = BookCacheManager.getInstance()
                        val brb = bcm.findRecord(b._id)
                        // Without a record or a stored source id (a book never opened) there is
                        // nothing to query, so the book is skipped.
                        if (!brb?.sourceId.isNullOrEmpty()) {
                            // For book id 42 with source id 7 this is downloadHost followed by
                            // book/download_all_chapters/42/7/.
                            val uri = downloadHost + "book/download_all_chapters/" +
                                    b._id + "/" + brb.sourceId + "/"
                            // Any failure here (bad URL, network error, malformed JSON) becomes
                            // null, and continue skips only this book, so the loop goes on with
                            // the rest.
                            val nb = try {
                                val url = URL(uri)
                                // readBytes reads the whole reply into memory and blocks until it
                                // has finished.
                                val ba = url.readBytes()
                                val text = String(ba, Charsets.UTF_8)
                                Gson().fromJson(text, NetBook.TChapters::class.java)
                            } catch (e: Exception) {
                                null
                            } ?: continue
                            // A reply without a chapters list is skipped in the same way as a
                            // failed fetch.
                            val nc = nb.chapters?.size ?: continue
                            // Same rule as the branch above: the fetched list must be longer than
                            // the stored count.
                            if (nc > b.chaptersCount) {
                                nu += 1
                                b.hasCp = true
                                b.chaptersCount = nc
                                b.lastChapter = processText(nb.chapters[nc - 1].title)
                                bm.addBookWithAlias(b)
                            }
                        }
                    }
                }
            }
        }
        return nu
    }

    fun setBookFlag(bookUri: String, flag: Boolean) {
        // Passes the flag straight to the manager's setTop for the book with this URI.
        BookshelfManager.getInstance().setTop(bookUri, flag)
    }

    fun removeBooks(bookUri: List<String>) {
        // Removes one at a time. An empty list does nothing.
        for (id in bookUri) {
            BookshelfManager.getInstance().remove(id)
        }
    }

    /**
     * Shows a dialog on the reader with four actions; each one dismisses the dialog first and then
     * acts on the ReadActivity.
     */
    fun showLoadFailedDialog(reader: ReadActivity) {
        // Declared before the builder so the click handlers can dismiss the dialog. It is assigned
        // once show returns, which is before any click can happen.
        var dialog: DialogInterface? = null
        dialog = reader.alert {
            title = "無法讀入"
            customView {
                linearLayout {
                    padding = ctx.dip(20)
                    orientation = LinearLayout.VERTICAL
                    textView {
                        text = "本章暫時無法讀入，可能是網路等問題導致，請重試或換成其它來源試試"
                    }
                    // This second text view has no text and only adds space between the message
                    // and the buttons.
                    textView {

                    }
                    button {
                        onClick {
                            // 重试
                            dialog?.dismiss()
                            // The argument 0 goes with the retry button and 1 with the
                            // next-chapter button.
                            reader.jumpChapter(0)
                        }
                        text = "重試"
                    }
                    button {
                        onClick {
                            // 换源
                            dialog?.dismiss()
                            reader.changeSource()
                        }
                        text = "換源"
                    }
                    button {
                        onClick {
                            // 退出阅读
                            dialog?.dismiss()
                            // finish closes the reading activity itself, not just the dialog.
                            reader.finish()
                        }
                        text = "退出閱讀"
                    }
                    button {
                        onClick {
                            // 转到下一章
                            dialog?.dismiss()
                            reader.jumpChapter(1)
                        }
                        text = "轉到下一章"
                    }
                }
            }
        }.show()

    }

    /**
     * Sets the text and images for the empty, error, no-network and loading states, then builds
     * the view; the retry listener is its only behaviour.
     */
    fun bindLoadingView(mLoadingView: XHLoadingView, fn: (() -> Unit)?) {
        mLoadingView
            .setEmptyText("≥﹏≤ , 沒有檔案!")
            .setEmptyImage(R.drawable.ic_chat_empty)
            .setEmptyClickable(false)
            .setEmptyRetryImage(R.drawable.ic_chat_empty)
            .setEmptyRetryText("讀入錯誤, 請重試 !")
            .setErrorText("錯誤請重試!!!")
            .setNoNetworkText("網路錯誤請重試")
            .setErrorImage(R.drawable.ic_chat_empty)
            .setRetryText("網路正常重試")
            .setLoadingImage(R.drawable.loading_animation)
            .setLoadingText("讀入中...")
            .setOnRetryListener(object : XHLoadingView.OnRetryListener {
                override fun onRetry() {
                    // fn runs before the snackbar. A null fn still shows the snackbar.
                    fn?.invoke()
                    // The cast is needed because SnackbarUtil.show takes a plain View to anchor
                    // the snackbar.
                    SnackbarUtil.show(mLoadingView as View, "已經在努力重試了", 0)
                }
            })
            .build()
    }

}
