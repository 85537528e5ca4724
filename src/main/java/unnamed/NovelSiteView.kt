/*
 * A FrameLayout that lets the user pick a site from a bottom sheet, shows that site's categories
 * as vertical tabs, and lists each category's books with paging. A FAB click adds siteList to the
 * sheet and expands it. Opening the first entry sets site, which updates siteId and the title,
 * then calls loadSubcats. That flattens the fetched categories into subcats, installs tabAdapter
 * and selects tab 1, whose listener calls loadUrl to feed booksView and record nextpage. initViews
 * must run first, since it inflates the layout, creates tabAdapter and wires every listener.
 */
package unnamed

import com.v3reader.book.R
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.view.verticaltablayout.VerticalTabLayout

import org.fennorel.atomic.h.MWebReader
import org.fennorel.atomic.h.VBookItems
import org.fennorel.atomic.m.NetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.Site
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 包含分類, table sites
 */
class NovelSiteView : FrameLayout {
    companion object {
        val COLOR_PRIMARY = Color.parseColor("#0066ff")
        val COLOR_BLUE = Color.parseColor("#0000ff")
    }

    var viewInited = false
    var sitesInited = false
    /**
     * Index of the last category that actually loaded; header tabs never land here. The tab
     * strip's long-click reads it.
     */
    var tabSelected = 0
    lateinit var tabAdapter: TabAdapter
    lateinit var ctx: Context
    /**
     * URL of the last loaded category, opened by the "轉到網頁版" menu item.
     */
    var urlSubcat = ""
    /**
     * Cleared at the start of every loadUrl and set again only from a successful result, so
     * onLoadMore returns false while a page is loading or once none is left.
     */
    var nextpage: String? = null
    var currentSiteName = ""
    var currentSiteNameClick = ""
    /**
     * Read only inside setupTabs, so it must be set before initViews.
     */
    var showFab = true
    var siteId: String? = "sfacg.json"
    var site: Site? = null
        set(value) {
            field = value
            if (value != null) {
                siteId = value.tags
                (ctx as Activity).setTitle(value.title)
            }
        }
    /**
     * A single source with an empty URL, used only to fetch category lists by siteId.
     */
    val topSite: NovelSource by lazy { NovelSource(context, NetNovel(url = "")) }
    val loadingView by lazy { createDialog(ctx, "讀入中...\n(長按網站名稱可打開設定)") }
    val booksView: VBookItems by lazy {
        VBookItems(ctx)
    }

    // the sites in the bottom sheet, built before the FAB shows them so that their menu is there
    val siteList: SiteListLayout by lazy {
        object : SiteListLayout(ctx) {
            override fun openSite(site: Site, index: Int) {
                if (index != 0) return super.openSite(site, index) // 打開網站 (進階設定, 轉到網頁版): the web reader
                // Assigning through the setter updates siteId before loadSubcats reads it.
                this@NovelSiteView.site = site
                loadSubcats()
            }
        }
    }

    /**
     * Flat tab list. Index 0 is the "分類" header, and every entry with more set acts as a
     * non-loadable header.
     */
    private var subcats: MutableList<SiteCat> = mutableListOf()
    val bottomSheetBehavior: BottomSheetBehavior<LinearLayout> by lazy {
        val s = Resources.getSystem().displayMetrics
        // The sheet gets 60% of the screen height, e.g. 2000 px gives 1200 px. The height is set
        // before the behavior is obtained.
        val h: Int = (0.6 * s.heightPixels).toInt()
        findViewById<LinearLayout>(R.id.bottomSheetLayout)!!.layoutParams.height = h
        BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottomSheetLayout))
    }

    constructor(c: Context) : super(c) {
        this.ctx = c
    }

    fun initViews() {
        // Guards against inflating the layout and adding booksView twice.
        if (viewInited) {
            return
        }
        viewInited = true
        this.addView(LayoutInflater.from(ctx).inflate(R.layout.mall, null))
        findViewById<LinearLayout>(R.id.bookItems)!!.addView(booksView)
        setupTabs()
        // Returning true tells booksView that another page request was started. Returning false
        // means there are no more pages.
        booksView.onLoadMore = {
            var ret = false
            if (nextpage != null) {
                loadUrl(nextpage!!, false)
                ret = true
            }
            ret
        }
    }

    /**
     * With clear true the book list is replaced; with false the next page is appended.
     */
    fun loadUrl(url: String, clear: Boolean) {
        nextpage = null
        loadingView.show()
        doAsync {
            val n = NovelSource(context, NetNovel(url = url))
                    .getBooksItem(url)
            uiThread {
                if (n != null && n.novels.size > 0) {
                    // A next-page URL of five characters or fewer counts as none.
                    if (n.nextpageurl != null && n.nextpageurl!!.length > 5) {
                        nextpage = n.nextpageurl
                    }
                    booksView.showBooks(n.novels, clear)
                    // currentSiteName only changes once a load has returned books. The sheet is
                    // then hidden.
                    currentSiteName = currentSiteNameClick
                    collapseSheet()
                } else {
                    Toast.makeText(ctx, "讀入失敗~請換成其它站(或進入網頁版)試試", Toast.LENGTH_LONG).show()
                }
                // Dismissed on both success and failure.
                loadingView.dismiss()
            }
        }
    }

    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Items 2 and 3 are handled in onMenuItemSelected; siteList adds and handles the rest.
        menu?.add(2, 2, 2, "置頂本站")
        menu?.add(3, 3, 3, "轉到網頁版")
        siteList.onCreateOptionsMenu(menu, inflater)
    }

    fun onMenuItemSelected(item: MenuItem?) {
        when (item?.itemId) {
            3 -> {
                MWebReader.newInstance(ctx).open(urlSubcat)
            }
            2 -> {
                // Marks the site as kind 2 for "置頂本站" and saves it. This does nothing while no
                // site has been opened.
                site?.kind = 2
                site?.save()
            }
            else -> siteList.onMenuItemSelected(item)
        }
    }

    fun setupTabs() {
        tabAdapter = object : TabAdapter {

            override fun getIcon(position: Int): TabConfig.Icon? {
                return null
            }

            override fun getTitle(position: Int): TabConfig.Title? {
                subcats?.let { it[position]?.let {
                    val tc = TabConfig.Title.Builder().setContent(it.name)
                    // Header entries get COLOR_PRIMARY and COLOR_BLUE text colors so they stand
                    // out from loadable categories.
                    if (it.more) {
                        tc.setTextColor(COLOR_PRIMARY, COLOR_BLUE)
                    }
                    return tc.build()
                }}
                return null
            }

            override fun getBadge(position: Int): TabConfig.Badge? {
                return null
            }

            override fun getBackground(position: Int): Int {
                return 0
            }

            override fun getCount(): Int {
                return subcats?.size ?: 0
            }
        }

        findViewById<VerticalTabLayout>(R.id.tab_left)!!
                .addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {

                    override fun onTabReselected(tab: Tab?, i: Int) {
                    }

                    override fun onTabSelected(tab: Tab?, i: Int) {
                        subcats?.get(i)?.let {
                            // Selecting a header moves the selection on to the next tab, e.g. tab
                            // 0 "分類" forwards to tab 1, which then loads.
                            if (it.more) {
                                findViewById<VerticalTabLayout>(R.id.tab_left)!!.setTabSelected(i + 1)
                            } else {
                                tabSelected = i
                                urlSubcat = it.url
                                loadUrl(it.url, true)
                            }
                        }
                    }
                })
        findViewById<VerticalTabLayout>(R.id.tab_left)!!.setOnLongClickListener {
            // getOrNull turns an out-of-range index, such as before any categories exist, into a
            // no-op.
            subcats?.getOrNull(tabSelected)?.let {
                MWebReader.newInstance(ctx).open(it.url)
            }
            true
        }

        // With showFab off, neither the sheet nor the FAB is shown, and no click handler is set.
        if (!showFab) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            findViewById<FloatingActionButton>(R.id.fabb)!!.hide()
        } else {
            findViewById<FloatingActionButton>(R.id.fabb)!!.show()
            val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                // Keeps the FAB and the expanded sheet mutually exclusive: the FAB is hidden while
                // the sheet is open and shown when it is hidden.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            findViewById<FloatingActionButton>(R.id.fabb)!!.show()
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            findViewById<FloatingActionButton>(R.id.fabb)!!.hide()
                        }
                    }
                }
            }
            findViewById<FloatingActionButton>(R.id.fabb)!!.setOnClickListener {
                // siteList is added to the sheet only on the first click; its inflateViewOnce runs
                // 300 ms later on the main thread.
                if (!sitesInited) {
                    sitesInited = true
                    findViewById<LinearLayout>(R.id.bottomSheetLayout)!!.addView(siteList)
                    Handler().postDelayed(
                            {
                                siteList.inflateViewOnce()
                            }, 300)
                }
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback)

            // The sheet starts hidden, so only the FAB is visible.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

            findViewById<TextView>(R.id.bottomSheetHeading)!!
                    .setOnClickListener {
                        collapseSheet()
                    }
        }
    }

    /**
     * Consecutive failed category loads. It is reset only when a load yields categories.
     */
    var tryLoading = 0;
    fun loadSubcats() {
        loadingView.show()

        // Top-level entries with more are held here and flattened after the plain ones, so plain
        // categories follow the header first.
        val cats = mutableListOf<SiteCat>()

        // flattens a category and its sub categories into subcats
        fun collect(item: SiteCat) {
            // Adds the header copy without its subs, then walks its children. Nested headers
            // recurse. Each leaf's URL is prefixed with its parent's, e.g. parent "/a" and child
            // "/b" give "/a/b".
            subcats!!.add(item.copy(subs = null))
            item?.subs?.let {
                for (c in it) {
                    if (c.more) {
                        collect(c)
                    } else
                        subcats!!.add(c.copy(url = item.url + c.url))
                }
            }
        }

        doAsync {
            this@NovelSiteView.siteId?.let {
                subcats!!.clear()
                val n = topSite.getAllCat(it)
                // A null or empty result retries through the UI thread. Starting from 0, the
                // counter allows four retries, five attempts in all, before the network toast is
                // shown.
                if (n == null || 1 > n.size) {
                    if (4 > tryLoading) { // limit
                        tryLoading++
                        uiThread {
                            loadSubcats()
                        }
                    } else {
                        uiThread {
                            loadingView.dismiss()
                            Toast.makeText(ctx, "無法讀入檔案, 請檢查網路", Toast.LENGTH_LONG).show()
                        }
                    }
                    return@doAsync
                }
                // The synthetic header that occupies tab 0.
                subcats!!.add(SiteCat("分類", "", true, subs = null))
                n.forEach {
                    if (it.more) {
                        cats.add(it)
                    } else {
                        subcats!!.add(it)
                    }
                }
                cats.forEach {
                    if (it.more) {
                        collect(it)
                    }
                }
            }
            // More than the header means real categories exist. Selecting tab 1 then starts a
            // load, and the loading view is left showing here.
            if (subcats!!.size > 1) {
                tryLoading = 0;
                uiThread {
                    findViewById<VerticalTabLayout>(R.id.tab_left)!!.setTabAdapter(tabAdapter)
                    findViewById<VerticalTabLayout>(R.id.tab_left)!!.setTabSelected(1)
                }
            } else {
                // Only the header, or no siteId, dismisses the loading view with the tabs
                // unchanged.
                uiThread {
                    loadingView.dismiss()
                }
            }
        }
    }

    /**
     * Hides the sheet rather than collapsing it, which the callback answers by showing the FAB
     * again.
     */
    fun collapseSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
