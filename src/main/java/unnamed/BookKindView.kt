/*
 * Shows a list of sites from the local data source as vertical tabs beside a book list, and fills
 * that list by searching books by the selected site's tag. initViews builds the layout and wires
 * the tabs and the paging callback, then calls loadSites, which fetches sites off the UI thread
 * and loads books for the first one. Selecting a tab calls loadBooks with a new tag; the list's
 * load-more callback calls it again for the next page. currentTag and currentPage are the shared
 * paging state, and a long press on a tab opens a menu that removes a site or toggles its kind.
 */
package unnamed

import com.v3reader.book.R as Res
import unnamed.AppConfig as Settings2
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.view.verticaltablayout.VerticalTabLayout

import java.util.ArrayList
import java.util.Random

import org.fennorel.atomic.h.Searcher
import org.fennorel.atomic.h.VBookItems
import org.fennorel.atomic.m.NetNovel
import org.fennorel.cm.m.Site
import org.jetbrains.anko.alert
import org.jetbrains.anko.selector
import org.fennorel.cm.m.toMd5

/**
 * 書籍分類列表
 */
class BookKindView(val ctx: Context,val autoInit:Boolean = false) : FrameLayout(ctx) {

    /**
     * Page last requested for currentTag; loadBooks resets it to 1 for a new tag and sets it to
     * 999 when a page returns fewer than 20 books, which stops further paging.
     */
    var currentPage = 0
    /**
     * Set by initViews so the layout is built once per attach.
     */
    var viewInited = false
    private var sites: MutableList<Site>? = ArrayList()
    private lateinit var tabAdapter: TabAdapter
    /**
     * Index of the last selected tab; showTabMenu falls back to it when no position is given.
     */
    var selectedPosition = 0
    var tryLoading = 0
    var siteNumber = 0
    var tagDialog: DialogInterface? = null
    /**
     * Tag whose results are shown; load-more only pages when it is non-empty, and it changes only
     * when loadBooks is called with clear set.
     */
    var currentTag = ""
    val tips = listOf("\u9577\u6309\u5206\u985e\u540d\u53ef\u6253\u958b\u8a2d\u5b9a",
            "\u518d\u6309\u4e00\u6b21\u7576\u524d\u7db2\u7ad9\u540d\u53ef\u79c0\u51fa\u5206\u985e\u7a97",
            "\u7db2\u9801\u7248\u627e\u66f8\u4e5f\u5f88\u65b9\u4fbf~")
    /**
     * Format string for the loading dialog; %s takes one entry of tips.
     */
    val tipMsg = "\u8b80\u5165\u4e2d...\n(%s)"
    val booksView: VBookItems by lazy { VBookItems(ctx) }
    var currentSiteNameClick = ""
    var currentSiteName = ""
    var currentSiteId = ""
    val topSite: NovelSource by lazy {
        NovelSource(context, NetNovel(site = ""))
    }
    /**
     * Created on first use with the first tip; loadSites and loadBooks show it and
     * refreshLoadingTip hides it.
     */
    val loadingView: ProgressDialogHelper  by lazy {
        createDialog(ctx, tipMsg.format(tips[0]))
    }

    /**
     * Runs after each load finishes: hides the dialog and picks a random tip for the next time it
     * is shown.
     */
    fun refreshLoadingTip() {
        loadingView.dismiss();
        loadingView.setMessage(String.format(tipMsg, tips[Random().nextInt(tips.size)]))
    }

    companion object {

        /**
         * Read through isFlagEnabled; when true, loadBooks looks up a site name for each returned
         * novel.
         */
        private var flagEnabled = false

        private val GRAY_BACKGROUND = Color.parseColor("#f0f0f0")
        private val WHITE = Color.parseColor("#ffffff")
        private val CREAM = Color.parseColor("#fff8dc")
        private val BLUE_ACCENT = Color.parseColor("#0066ff")
        private val BLUE = Color.parseColor("#0000ff")
        private val GREEN = Color.parseColor("#009900")

        val accentColor: Int
            get() {
                return BLUE_ACCENT
            }

        val isFlagEnabled: Boolean
            get() = flagEnabled

        val blueColor: Int
            get() = BLUE

        val greenColor: Int
            get() = GREEN
    }

    fun initViews() {
        // Returns early if already built in this attach or if children remain from an earlier
        // attach, so the layout is never inflated twice.
        if(viewInited || childCount > 0) return;
        viewInited = true;
        // When Settings2.flv is below 1 nothing is inflated, though viewInited stays true for this
        // attach.
        if(1>Settings2.flv)return;
        addView(LayoutInflater.from(ctx).inflate(Res.layout.kinds, null));
        setupTabs()
        val fTabRight = findViewById<LinearLayout>(Res.id.right_items)!!
        fTabRight.addView(booksView)
        // The return value tells booksView whether another page was requested. Example: a new tag
        // sets currentPage to 1 and each scroll to the end adds one; at 21 no load is made. After
        // a short page sets 999, the next increment gives 1000 and also stops.
        booksView.onLoadMore = setOnLoadMore@{
            val tag = currentTag
            if (tag.isNotEmpty()) {
                currentPage += 1
                if (currentPage <= 20) {
                    loadBooks(tag, false)
                    return@setOnLoadMore true
                }
            }
            false
        }
        // Sites load after the tabs are wired, because loadSites ends by calling refreshTabs and
        // loadBooks.
        loadSites()
    }


    /**
     * Opened by a long press on a tab; position is the index stored on the tab, and null falls
     * back to selectedPosition.
     */
    fun showTabMenu(position: Int?) {
        var posv = -1;
        if (position != null) posv = position;
        if (posv < 0) posv = selectedPosition;
        if (posv >= 0) {
            val site = sites?.get(posv) ?: return
            // The second choice's label depends on whether site.kind is 2.
            ctx.selector("\u8acb\u9078\u64c7:", listOf("\u79fb\u9664\u6b64\u5206\u985e", if (2 == site.kind) "\u89e3\u9664\u7f6e\u9802" else "\u7f6e\u9802\u6b64\u5206\u985e")) { dialog, which ->
                when (which) {
                    0//remove site
                    -> {
                        ctx.alert("\u4f60\u78ba\u5b9a\u8981\u79fb\u9664<" + site.title + ">\u55ce? \n\n\u79fb\u9664\u5f8c\u7121\u6cd5\u6062\u5fa9\uff0c\u78ba\u5b9a\u8981\u79fb\u9664\u55ce?") {

                            negativeButton(android.R.string.cancel) { it.dismiss() };
                            // On confirm the site is hidden, removed from sites at the tab's
                            // index, reported with event 5201, and the tabs are rebuilt so their
                            // indexes match the list again.
                            positiveButton(android.R.string.ok) {
                                site.hide()
                                if(sites != null) {
                                    sites!!.removeAt(posv)
                                }
                                Reporter.obtain(1).sendSerializable(5201, site)
                                refreshTabs()
                            }
                        }.show()
                        false
                    }
                    1//置頂 / 解除置頂
                    -> {

                        // Kind 2 goes back to 1 and reports 5203; any other kind becomes 2 and
                        // reports 5202, after the site is saved.
                        val eventCode: Int
                        if (site.kind == 2) {
                            eventCode = 5203
                            site.kind = 1
                        } else {
                            site.kind = 2
                            eventCode = 5202
                        }
                        site.save()
                        Reporter.obtain(1).sendSerializable(eventCode, site)
                        true
                    }
                    2
                    -> {
                        site.kind = 2
                        site.sort += 200
                        site.save()
                        true
                    }
                    3
                    -> {
                        site.kind = 2
                        site.sort -= 200
                        site.save()
                        true
                    }
                    else ->
                        false;
                }.apply {
                    // Branches returning true redraw only this tab's title so the new kind's color
                    // shows; removal returns false because refreshTabs rebuilds the tabs.
                    if (this) {
                        findViewById<VerticalTabLayout>(Res.id.tab_left)!!.getTabAt(posv) .updateTitle(tabAdapter.getTitle(posv));
                    }
                }
            }
        }

    }

    /**
     * Builds the adapter that refreshTabs reads and attaches the selection listener, so it must
     * run before refreshTabs.
     */
    fun setupTabs() {
        tabAdapter = object : TabAdapter {
            override fun getIcon(position: Int): TabConfig.Icon? {
                return null
            }

            override fun getBadge(position: Int): TabConfig.Badge? {
                return null
            }

            // Zero when sites is null, so refreshTabs adds no tabs.
            override fun getCount(): Int = sites?.size ?:0

            // Title text is the site title; kind 2 uses accentColor and kind 3 greenColor as the
            // first text color with blueColor as the second, while other kinds keep the default
            // colors.
            override fun getTitle(position: Int): TabConfig.Title? {
                var tTitle: TabConfig.Title? = null
                val site = sites?.get(position) ?: return null;
                run {
                    val fBuilder = TabConfig.Title.Builder().setContent(site.title)
                    if (2 == site.kind) {
                        fBuilder.setTextColor(accentColor, blueColor)
                    }
                    if (3 == site.kind) {
                        fBuilder.setTextColor(greenColor, blueColor)
                    }
                    tTitle = fBuilder.build()
                }
                return tTitle
            }

            override fun getBackground(position: Int): Int {
                return 0
            }
        }

        val tabLayout = findViewById<VerticalTabLayout>(Res.id.tab_left)!!

        tabLayout.addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: Tab, position: Int) {
                // Reselecting only updates selectedPosition; books are not reloaded.
                if (sites == null || sites!![position] == null) return;
                selectedPosition = position;
            }

            override fun onTabSelected(tab: Tab, position: Int) {
                if (sites == null) return;
                val site = sites!![position] ?: return;
                selectedPosition = position;
                val title = site.title;
                // The search tag is site.tags when it has more than one character, otherwise the
                // title; a tags value of "a" falls back to the title.
                val kindTag = site.tags?.let { tag ->
                    if(tag.length> 1)
                        tag
                    else title
                } ?: title
                loadBooks(kindTag, true);
                // Kind 3 becomes 1 and is saved once its tab is opened, so the green title color
                // is gone on the next rebuild.
                if (3 == site.kind) {
                    site.kind = 1;
                    site.save();
                }
            }
        })
    }

    fun refreshTabs() {
        // One long-press handler for all tabs; it reads the index stored with setTag on each tab
        // item.
        val onLongClick = View.OnLongClickListener { v ->
            val position = v?.getTag() as? Int
            showTabMenu(position);
            true
        }
        var leftTab = findViewById<VerticalTabLayout>(Res.id.tab_left)!!
        // Tabs are cleared and rebuilt from tabAdapter so their indexes stay equal to positions in
        // sites.
        leftTab.removeAllTabs();

        for (i in 0..(tabAdapter.count - 1)) {
            val tabItem = TabItem(ctx)
                    .setIcon(tabAdapter.getIcon(i))
                    .setTitle(tabAdapter.getTitle(i))
                    .setBadge(tabAdapter.getBadge(i))
                    .setBackground(tabAdapter.getBackground(i))

            tabItem.setTag(i)
            tabItem.setOnLongClickListener(onLongClick)
            findViewById<VerticalTabLayout>(Res.id.tab_left)!!.addTab(tabItem)
        }
    }

    fun loadSites() {
        loadingView.show();
        // The site query and refreshes run on a background thread; results are applied on the UI
        // thread.
        AsyncHelper.runAsync(this) {
            sites = BookDataSource.getInstance()?.querySystemSites()?.toMutableList();
            // With no stored sites, the manager refreshes them (second argument true when the list
            // is empty or null) and the query runs again.
            if ((sites?.size ?: 0) < 1) {
                SiteManager.refreshSites(ctx, (sites?.isEmpty() ?: true));
                sites = BookDataSource.getInstance()?.querySystemSites()?.toMutableList()
            }
            // Besides that, nextInt(10) returning 7 triggers a refresh on about one call in ten.
            if (7 == Random().nextInt(10)) {
                SiteManager.refreshSites(ctx);
            }
            AsyncHelper.runOnUi(this) {
                if (sites != null) {
                    refreshTabs();
                    siteNumber = sites!!.size;
                    if (sites!!.size > 0) {
                        val fSite = sites!![0];
                        val title = fSite.title;
                        // Unlike tab selection, any non-null tags value is used here, even a
                        // single character.
                        val firstTag = fSite.tags?: title

                        loadBooks(firstTag, true);
                    }
                    refreshLoadingTip()
                }
            };
        }
    }

    /**
     * clear starts a new tag at page 1; the flag is also passed to booksView.showBooks with the
     * results.
     */
    fun loadBooks(tag: String, clear: Boolean) {
        loadingView.show()
        if (clear) {
            currentPage = 1;
            currentTag = tag;
        }
        AsyncHelper.runAsync(this){

            // currentPage is read on the background thread after the clear branch has set it.
            val list = NovelSource(context, NetNovel(site = "9001")).searchByTag(tag, currentPage);
            // Each search reports event 5204 with the tag's MD5 as id and the tag as name.
            Reporter.obtain(1).sendMapReport(5204, mapOf("_id" to (tag.toMd5()), "name" to tag));
            val bSize = list?.size ?:0
            if (bSize > 0) {
                // A page shorter than 20 is taken as the last; 999 makes the next load-more
                // increment exceed the limit of 20.
                if (20 > bSize) {
                    currentPage = 999;
                }
                if(isFlagEnabled){
                    list?.forEach { novel->
                        novel.site = SiteManager.getSiteName(context,novel.url);
                    }
                }
            }
            AsyncHelper.runOnUi(this){
                // An empty or null result shows a toast instead of calling showBooks.
                if (bSize > 0)
                    booksView.showBooks(list!!, clear);
                else
                    Toast.makeText(ctx, "\u8b80\u5165\u5931\u6557~\u8acb\u63db\u6210\u5176\u5b83\u5206\u985e\u8a66\u8a66", Toast.LENGTH_LONG).show()
                refreshLoadingTip()
            }
        }
    }

    /**
     * The host calls this to add the search menu; nothing is inflated when inflater is null.
     */
    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if(inflater != null)
        inflater.inflate(Res.menu.searchicon, menu)
    }

    /**
     * Only the search action is handled; other items are ignored.
     */
    fun onSearchItemSelected(item: MenuItem?) {
        if (item?.itemId == Res.id.action_search) {
            Searcher.newInstance(context);
        }
    }

    /**
     * With autoInit set, initViews runs on every attach and returns early once children exist.
     */
    override fun onAttachedToWindow() {
        if(autoInit) initViews()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // Clearing the flag lets initViews run again on the next attach if nothing was built yet.
        viewInited = false;
        super.onDetachedFromWindow()
    }
}
