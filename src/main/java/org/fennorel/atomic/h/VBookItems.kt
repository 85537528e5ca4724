/*
 * Shows a scrolling list of NetNovel results inside a FrameLayout that inflates its own list
 * layout when it is attached to a window. Callers feed pages through showBooks, and a pull-up on
 * the refresh layout asks the onLoadMore callback for more. Each row binds through HomeAdapter:
 * tapping a row posts the book on the default EventBus, and its more button opens a popup menu.
 * The popup's details entry reads the book from the button's tag and builds a dialog with search,
 * site and web actions. The ncount field, raised while rows bind, decides whether that dialog
 * offers the open-site button.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.bookcnter.*
import org.fennorel.atomic.m.NetNovel
import unnamed.AppConfig
import unnamed.CoverDefault
import unnamed.CoverLoader
import unnamed.Croutons
import unnamed.DimensionUtil
import unnamed.LayoutFactory
import unnamed.LayoutHolder
import org.greenrobot.eventbus.EventBus
import com.v3reader.book.R
import unnamed.RefreshHandler
import unnamed.AppDialogs
import unnamed.SiteManager
import unnamed.ViewFactory
import unnamed.ViewHelper
import unnamed.fillMessage
import org.jetbrains.anko.sdk25.coroutines.onClick
import unnamed.setContentAppearance

class VBookItems(c: Context) : FrameLayout(c) {
    /**
     * Set from the constructor argument in init; used for inflating the list layout, for dialogs
     * and for EventBus payloads.
     */
    lateinit var ctx: Context
    /**
     * If this returns false, loadmorel finishes the load-more footer at once. If it returns true
     * or is null, the footer stays open until showBooks finishes it.
     */
    var onLoadMore: (() -> Boolean)? = null
    /**
     * Used only when longer than three characters: a four-character name is copied into the book's
     * category on tap or add, and a three-character one is ignored.
     */
    var currentSiteName = ""
    /**
     * Raised on every bind of a row whose site text is non-empty, so binding the same row again
     * raises it again; onDetailClick shows the open-site button only when it exceeds 1.
     */
    var ncount = 0

    init {
        ctx = c
    }

    /**
     * Items are untyped, but convert casts each one to NetNovel, so data of any other type fails
     * with a ClassCastException when its row binds.
     */
    inner class HomeAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: Any) {
            bindBook(helper, item as NetNovel);
        }

        protected fun bindBook(helper: BaseViewHolder, item: NetNovel) {
            val iv_img = helper.getView<View>(R.id.iv_logo) as ImageView
            val moreMenu = helper.getView<View>(R.id.moreMenu) as View
            val siteName = helper.getView<View>(R.id.tv_siten) as TextView
            // The tag carries the book to showMoreMenu and onDetailClick, which read it back from
            // the clicked view.
            moreMenu.tag = item
            //保护不为null
            if (item.author == null || 1 > item.author.length) item.author = "暫無作者"
            moreMenu.setOnClickListener(showMoreMenu)
            helper.setText(R.id.tv_book_name, item.name)
            helper.setText(R.id.tv_auther, item.author)
            helper.setTextColor(R.id.tv_book_name, if (item.vip) vipColor else blackColor)
            // A null intro, or one of five characters or fewer, falls back to the placeholder: a
            // five-character intro is replaced and a six-character one is shown.
            var intro = item.intro ?: "此書暫無簡介"
            if (intro.length <= 5) intro = "此書暫無簡介"
            helper.setText(R.id.tv_intro, intro)
            // The default cover is set first so a recycled row drops the previous book's image; it
            // stays in place when cover is null.
            iv_img.setImageResource(CoverDefault.instance.getCoverDefault())
            val imgUrl = item.cover
            if (imgUrl != null) CoverLoader.loadCover(mContext, imgUrl, iv_img)
            // A non-empty site shows the label and counts toward ncount; a null or empty site
            // hides the label without taking space.
            if (item.site != null && 1 <= item.site.length) {
                ncount++
                siteName.visibility = View.VISIBLE
                siteName.text = item.site;
            } else siteName.visibility = View.GONE
        }
    }

    /**
     * Expects the more button whose tag bindBook set to a NetNovel; a null view or tag returns
     * without a dialog. Intro text under three characters gives the placeholder, and longer text
     * gets a note appended.
     */
    fun onDetailClick(v: View?) {
        if (v == null) return
        val b = v.tag
        if (b == null) return
        val book = b as NetNovel
        var intro = book.intro ?: ""
        if (3 > intro.length) intro = "此書暫無簡介" else intro += "\n\n(部分網站無法顯示完整簡介)"
        // The content is a vertical holder with the site line, the intro and the action buttons,
        // added to the builder's layout with 10 dip padding.
        Croutons.ShowDialogN(ctx) { builder ->
            builder.message = book.name
            builder.setContentAppearance { layout ->
                val vertical = LayoutFactory.verticalLayoutFactory.invoke(
                        ViewHelper.wrapContext(ViewHelper.getContext(layout), 0)) as LayoutHolder
                vertical.orientation = LinearLayout.VERTICAL
                // Resolved once and reused for the label and for both failure toasts.
                val siteName = SiteManager.getSiteName(builder.ctx, book.url)
                val siteView = ViewFactory.textViewFactory.invoke(
                        ViewHelper.wrapContext(ViewHelper.getContext(vertical), 0)) as TextView
                siteView.text = "本書來自:${siteName}"
                ViewHelper.addView(vertical, siteView)
                val introView = ViewFactory.textViewFactory.invoke(
                        ViewHelper.wrapContext(ViewHelper.getContext(vertical), 0)) as TextView
                introView.text = intro
                ViewHelper.addView(vertical, introView)
                val searchName = ViewFactory.buttonFactory.invoke(
                        ViewHelper.wrapContext(ViewHelper.getContext(vertical), 0)) as Button
                searchName.onClick {
                    val bookName = book.name
                    // Names shorter than two characters are skipped; the author button and the
                    // popup menu use the same two-character minimum.
                    if (bookName != null && bookName.length > 1) {
                        Searcher.newInstance(v.context).search(bookName)
                    }
                }
                searchName.text = "搜尋書名"
                ViewHelper.addView(vertical, searchName)
                val searchAuthor = ViewFactory.buttonFactory.invoke(
                        ViewHelper.wrapContext(ViewHelper.getContext(vertical), 0)) as Button
                searchAuthor.onClick {
                    val bookAuthor: String? = book?.author
                    if (bookAuthor != null && bookAuthor.length > 1) {
                        Searcher.newInstance(v.context).search("", bookAuthor)
                    }
                }
                searchAuthor.text = "搜尋作者"
                ViewHelper.addView(vertical, searchAuthor)
                // Depends on ncount, which counts bound rows that have a site, not on this book
                // alone.
                if (ncount > 1) {
                    val openSite = ViewFactory.buttonFactory.invoke(
                            ViewHelper.wrapContext(ViewHelper.getContext(vertical), 0)) as Button
                    openSite.onClick {
                        val site = SiteManager.findSiteByUrl(book.url)
                        // isBad stays true unless a site matches the URL and BookStree.openSite
                        // returns non-null; either failure shows the same toast.
                        var isBad = true
                        if (site != null) {
                            val bookx = BookStree.openSite(builder.ctx, site)
                            if (bookx != null) isBad = false
                        }
                        if (isBad) {
                            val toast = Toast.makeText(builder.ctx, "暫時無法打開 ${siteName}", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                    openSite.text = "到此站淘書"
                    ViewHelper.addView(vertical, openSite)
                }
                val openWeb = ViewFactory.buttonFactory.invoke(
                        ViewHelper.wrapContext(ViewHelper.getContext(vertical), 0)) as Button
                openWeb.onClick {
                    // The page opens only for URLs that SiteManager can match to a site.
                    if (SiteManager.findSiteByUrl(book.url) != null)
                        MWebReader.newInstance(builder.ctx).open(book.url);
                    else {
                        val toast = Toast.makeText(builder.ctx, "暫時無法打開 ${siteName}", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                openWeb.text = "查看網頁"
                ViewHelper.addView(vertical, openWeb)
                ViewHelper.addView(layout, vertical)
                val padding = DimensionUtil.dip(this@VBookItems.context, 10)
                vertical.setPadding(padding, padding, padding, padding)
            }
            builder.negativeButton("關閉") { dialog -> dialog.dismiss() }
        }.show()
    }

    /**
     * Parsed once on first use and shared by all rows.
     */
    val vipColor: Int by lazy { Color.parseColor("#dc143c") }

    val blackColor: Int by lazy { Color.parseColor("#000000") }

    /**
     * Created on first use. Tapping an item applies the currentSiteName rule, then posts code
     * 100111 with the context and the book in a list.
     */
    val bookAdapter: HomeAdapter by lazy {
        val ha = HomeAdapter(R.layout.bookitem)
        ha.setOnItemClickListener { adapter, view, position ->
            val book = adapter.getItem(position) as NetNovel
            if (currentSiteName.length > 3) book.category = currentSiteName
            EventBus.getDefault().post(Message().fillMessage(100111, listOf(ctx, book)))
        }
        ha
    }

    /**
     * Ignores views without a tag; otherwise builds a fresh popup from the book in the tag on
     * every click.
     */
    val showMoreMenu: OnClickListener = OnClickListener {v ->
        if (v != null && v.tag != null) {
            val ctx = v.context
            val book = v.tag as NetNovel
            val pop = PopupMenu(ctx, v)
            pop.getMenuInflater().inflate(R.menu.moremenu, pop.getMenu())
            pop.setOnMenuItemClickListener { menuItem ->
                val itemId = menuItem.itemId
                if (itemId == R.id.popup_add) {
                    if (currentSiteName.length > 3) {
                        book.category = currentSiteName
                    }
                    // Posts code 1002 with the book alone, unlike a row tap, which wraps the
                    // context and the book in a list.
                    EventBus.getDefault().post(Message().fillMessage(1002, book))
                } else if (itemId == R.id.popup_share) {
                    val msg = "推薦給你一本好書《" + book.name + "》"
                    AppDialogs.openLink(ctx, AppConfig.downloadUrl, text = msg)
                } else if (itemId == R.id.popup_search) {
                    val bookName = book.name
                    if (bookName != null && bookName.length > 1) {
                        Searcher.newInstance(ctx).search(bookName)
                    }
                } else if (itemId == R.id.popup_author) {
                    val bookAuthor: String? = book.author
                    if (bookAuthor != null && bookAuthor.length > 1) {
                        Searcher.newInstance(ctx).search("", bookAuthor)
                    }
                } else if (itemId == R.id.popup_web) {
                    val url = book.url
                    // Empty URLs and URLs containing ".book.com" get a toast instead of opening
                    // MWebReader.
                    if (TextUtils.isEmpty(url) || url.contains(".book.com")) {
                        val toast = Toast.makeText(this@VBookItems.ctx, "暂时无法打开网站", Toast.LENGTH_SHORT)
                        toast.show()
                    } else MWebReader.newInstance(ctx).open(book.url);
                } else if (itemId == R.id.popup_more) {
                    // v is the more button, so onDetailClick reads the same tag again.
                    onDetailClick(v)
                }
                // Returning true marks every menu click as handled, including item ids that match
                // no branch.
                true
            }
            pop.show()
        }
    }

    /**
     * Pulling down does nothing here; only pulling up reaches the caller.
     */
    val loadmorel: RefreshHandler = object : RefreshHandler() {
        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            //下拉刷新
        }

        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            //上拉加載
            if (this@VBookItems.onLoadMore?.invoke() == false) bookItemsCnter.finishLoadmore()
        }
    }

    /**
     * Inflates with a null parent and adds the view before using bookItemsCnter and bookItems,
     * because those synthetic views are looked up among this view's children.
     */
    override fun onAttachedToWindow() {
        var v = LayoutInflater.from(ctx).inflate(R.layout.bookcnter, null);
        addView(v)
        bookItemsCnter.setOnRefreshListener(loadmorel)
        bookItems.layoutManager = LinearLayoutManager(ctx)
        bookItems.adapter = bookAdapter
        super.onAttachedToWindow()
    }

    /**
     * Uses bookItems and bookItemsCnter, so it must run after onAttachedToWindow has inflated the
     * layout.
     */
    fun showBooks(novels: List<NetNovel>, refresh: Boolean) {
        // A refresh replaces the data and jumps to the top. Otherwise the novels are appended.
        // finishLoadmore() is called on both paths.
        if (refresh) {
            bookAdapter.setNewData(novels)
            bookItems.scrollToPosition(0);
        } else bookAdapter.addData(novels)
        bookItemsCnter.finishLoadmore()
    }

    /**
     * While fab cannot be found, for example before attach, the method reposts itself every 300 ms
     * until fab exists, then sets the icon and click action.
     */
    fun setFabAction(icon: Int, fn: () -> Unit) {
        if (fab != null) {
            fab.setImageResource(icon)
            fab.setOnClickListener {
                fn()
            }
        } else Handler().postDelayed({ setFabAction(icon, fn) }, 300)
    }
}
