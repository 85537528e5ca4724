/*
 * Shows a two-pane browser of novel sites: a vertical tab strip of the user's sites on the left
 * and, on the right, a row of category tags above a book list that loads more pages as it scrolls.
 * initView inflates the layout and wires the tabs and list, then loadSites fills the site list off
 * the UI thread and selects the first site. Selecting a site runs refreshAllTags, which fetches
 * that site's categories, builds tags and loads the first category through loadNovels. The shared
 * sites list, selectedPosition and subCats tie together the tab strip, the per-site menu and the
 * category dialog, while loadingView is shown at each load and closed through showRandomTip.
 */
package unnamed

import com.v3reader.book.R as Res
import unnamed.AppConfig as Settings2
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.view.verticaltablayout.VerticalTabLayout

import java.util.ArrayList
import java.util.Random

import kotlinx.android.synthetic.main.cloud.*
import org.greenrobot.eventbus.Subscribe

import org.fennorel.atomic.h.MWebReader
import org.fennorel.atomic.h.Searcher
import org.fennorel.atomic.h.VBookItems
import org.fennorel.atomic.m.NetNovel
import org.fennorel.atomic.m.SiteCat
import org.fennorel.cm.m.Site
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SiteTabView(val ctx: Context, val autoInit:Boolean=false):FrameLayout(ctx){

    /**
     * Holds the next page's URL for the book list. It is cleared at the start of every load, so
     * while a load runs, or after the last page, onLoadMore finds null and reports that nothing
     * more can be loaded.
     */
    var nextpage: String?=null
    /**
     * Categories of the selected site, written on a background thread by refreshAllTags.
     * showCategoryDialog reads the list later to build its sections.
     */
    private var subCats: List<SiteCat>?=null
    val booksView by lazy { VBookItems(ctx) }

    /**
     * Guards initView against building the layout twice. onDetachedFromWindow resets it.
     */
    var viewInited: Boolean =false
    private lateinit var tabAdapter:TabAdapter
    var selectedPosition: Int=0
    /**
     * Counts automatic retries of refreshAllTags after an empty category result. It is reset to 0
     * only when a fetch succeeds.
     */
    var tryLoading: Int =0
    var siteNumber: Int=0
    var tagDialog: DialogInterface?=null
    /**
     * Shared source used only to turn a site's tags into a category list in refreshAllTags. Book
     * pages get their own NovelSource in each loadNovels call.
     */
    val topSite: NovelSource by lazy{
        NovelSource(context, NetNovel(site = ""))
    }
    /**
     * Created on first use with the first tip as its message. Later messages come from
     * showRandomTip.
     */
    val loadingView: ProgressDialogHelper by lazy{
        createDialog(ctx, String.format(tipMsg, tips[0]))
    }
    private var sites: MutableList<Site>?=ArrayList()

    /**
     * Title of the site last selected. It is copied into currentSiteName only once that site's
     * books have loaded, so currentSiteName always names the site whose books are on screen.
     */
    var currentSiteNameClick: String = ""
    var currentSiteName: String = "" // 標題
    var currentSiteId: String = ""

    companion object ColorPalette {
        private val colorGray = Color.parseColor("#f0f0f0")
        private val colorWhite = Color.parseColor("#ffffff")
        private val colorCornsilk = Color.parseColor("#fff8dc")
        private val colorBlue = Color.parseColor("#0066ff")
        private val colorBlueStrong = Color.parseColor("#0000ff")

        /**
         * blue and blueStrong colour the tab titles of pinned sites (kind 2), and gray is the
         * background of the section headers in the category dialog.
         */
        val gray: Int
            get() = colorGray

        val blue: Int
            get() = colorBlue

        val blueStrong: Int
            get() = colorBlueStrong
    }

    val tips = listOf(
            "長按網站名可打開設定",
            "再按一次當前網站名可秀出分類窗",
            "網頁版找書也很方便~");

    val tipMsg:String= "讀入中...\n(%s)";

    /**
     * Closes the loading dialog and sets a random tip as its message for the next show(). Every
     * load path calls this when it finishes, which is how loading ends.
     */
    fun showRandomTip(){
        with(loadingView){
            dismiss()
            setMessage(String.format(tipMsg,
                tips[ Random().nextInt(tips.size)] ))
        }
    }

    fun initView(){
        // Returns if the view is already built, whether by this method or by anything else that
        // added children.
        if(viewInited || childCount > 0){ return}
        viewInited = true

        // 判斷資料庫
        if(Settings2.getCountOfSiteTable() < 1) return

        // The synthetic views used below (right_items, tab_left, site_tag, fab) exist only after
        // this layout is added. Every later method depends on initView having reached this point.
        val ctxButton = LayoutInflater.from(ctx).inflate(Res.layout.cloud, null)
        addView(ctxButton)
        setupTabs()

        right_items.addView(booksView)

        booksView.apply{
            // Returns true only when a next page exists and its load has started with clear=false,
            // so the new books are appended to the list.
            onLoadMore = {
                val next = nextpage
                if(next!=null){
                    loadNovels(next, false)
                    true
                }else {
                    false
                }
            }
            setFabAction(Res.drawable.kind){
                showCategoryDialog()
            }
        }
        loadSites()
    }


    /**
     * id is the tab index stored as the tab's tag by rebuildTabs. A null id falls back to the
     * selected tab. Example: long-pressing the third tab passes 2, so the menu acts on sites[2].
     */
    fun showSiteMenu(id:Int?):Unit{
        var idx = id?:-1
        if(idx<0) idx = selectedPosition
        if(idx<0) return
        val site = sites?.get(idx)?:return
        // The selector lists three entries, so item is 0 to 2. 0 removes the site, 1 toggles its
        // pinned state and 2 opens it in the web reader.
        ctx.selector("請選擇:", listOf("移除此站", if (2 == site.kind) "解除置頂" else "置頂此站", "網頁版")){
            _, item ->
            // true when the tab title has to be redrawn
            val refresh = when(item){
                0-> {
                    ctx.alert(
                        "你確定要移除<${site.title}>嗎? \n\n移除後無法恢復，確定要移除嗎?"
                        ){ negativeButton(android.R.string.cancel){it.dismiss()}
                        // Removing an entry shifts the indices of the sites after it, so every tab
                        // is rebuilt rather than updating one title.
                        positiveButton(android.R.string.ok){
                            site.hide()
                            sites?.removeAt(idx)
                            Reporter.obtain().apply{
                                sendSerializable(5001, site)
                            }
                            rebuildTabs()
                        }
                    }.show()
                    false
                }
                1-> {
                    var action = 0
                    // kind 2 marks a pinned site. Toggling between 1 and 2 changes the title
                    // colour that getTitle applies, which is why this branch asks for a title
                    // refresh.
                    if( site.kind == 2){
                        site.kind = 1
                        action = 5003
                    }else{
                        site.kind = 2
                        action = 5002
                    }
                    site.save()
                    Reporter.obtain().apply{
                        sendSerializable(action,site)
                    }
                    true
                }
                2-> {val reader = MWebReader.newInstance(ctx)
                    reader.open(site.url)
                    false}
                3->{site.kind = 2
                    site.sort += 200
                    site.save()
                    true}
                4->{site.kind = 2
                    site.sort -= 200
                    site.save()
                    true}
                else-> false
            }
            // Only the affected tab is redrawn, from the already updated site, so the colour
            // change shows without rebuilding the strip.
            if(refresh){
                tab_left.getTabAt(idx).updateTitle(tabAdapter.getTitle(idx))
            }
        }
    }

    fun setupTabs(){
        // The adapter reads the live sites list on each call, so rebuildTabs picks up additions
        // and removals without a new adapter.
        tabAdapter= object : TabAdapter{
            override fun getTitle(pos: Int): TabConfig.Title?{
                sites?.get(pos)?.let{
                    return TabConfig.Title.Builder().setContent(it.title)
                            .apply{
                                setTextSize(12)
                                if( 2== it.kind){setTextColor(blue,blueStrong)}
                            }.build()
                }
                return null
            }
            override fun getIcon(pos: Int): TabConfig.Icon? = null
            override fun getBackground(pos: Int): Int = 0
            override fun getBadge(pos: Int): TabConfig.Badge? = null
            override fun getCount(): Int = sites?.size?:0
        }

        tab_left.addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener{
            // A new tab loads that site's categories and books.
            override fun onTabSelected(tab: Tab, position: Int) {
                sites?.get(position)?.let{
                    selectedPosition = position
                    refreshAllTags(it)
                }
            }

            // Tapping the tab that is already selected opens the category dialog instead of
            // reloading.
            override fun onTabReselected(tab: Tab, position: Int) {
                sites?.get(position)?.let {
                    selectedPosition = position
                    showCategoryDialog()
                }
            }
        })
    }

    fun rebuildTabs(){
        val longClickListener = View.OnLongClickListener{
            v->
            showSiteMenu(v?.tag as? Int) // long press on a site name
            true
        }
        tab_left.removeAllTabs()
        // Each tab's index is stored as its tag so the shared long-click listener knows which site
        // was pressed.
        for(i in 0 until tabAdapter.count){
            TabItem(ctx).setBadge(tabAdapter.getBadge(i)).setTitle(tabAdapter.getTitle(i))
                    .setIcon(tabAdapter.getIcon(i)).setBackground(tabAdapter.getBackground(i)).apply {
                tag = i
                setOnLongClickListener (longClickListener)
            }.let { tab_left.addTab(it) }
        }

    }

    fun loadSites(){
        loadingView.run{show()}
        doAsync{
                // Runs on a background thread. If the user has no sites, they are synced and
                // queried once more.
                sites = BookDataSource.getInstance()?.queryUserSites()?.toMutableList()
                if(sites==null || (sites?:listOf()).size < 1){
                    SiteManager.syncSites(ctx)
                    sites = BookDataSource.getInstance()?.queryUserSites()?.toMutableList()
                }

            // nextInt(10) gives 0 to 9, so an extra sync runs on about one call in ten.
            val rand = Random().nextInt(10)
            if( 7 == rand){ // 摸彩~
                SiteManager.syncSites(ctx) }

            uiThread {
                sites?.let {
                    s->
                    rebuildTabs()
                    siteNumber = s.size
                    if(s.size>0){
                        // Selecting the first site fills the tags and book list without waiting
                        // for a tap.
                        refreshAllTags(s[0])
                    }

                    showRandomTip()
                }
            }
        }
    }

    fun showCategoryDialog(){
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                .apply{ setMargins(7, 7, 7, 7);}

        // Categories that have their own children. Each one gets a separate titled section below
        // the flat one.
        val subCat = ArrayList<SiteCat>()
        // collects expandable categories, nested ones first
        fun addSubitem(category:SiteCat){
            category.subs?.forEach{ s ->
                if(s.more){
                    addSubitem(s)
                }
            }
            subCat.add(category)
        }

        fun titleBar(tilteString:String): TextView {
            val titleView = TextView(context)
            with(titleView){
                text = tilteString
                gravity = Gravity.CENTER_HORIZONTAL
                textSize = dip(8).toFloat()
                backgroundColor = gray
            }

            return titleView
        }
        val al = context.alert { customView {
            scrollView {
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    padding = ctx.dip(10)
                    FlexboxLayout(context).run {
                        var firstIsEmpty = true
                        layoutParams = lp
                        flexWrap = FlexWrap.WRAP
                        justifyContent = JustifyContent.SPACE_AROUND

                        // Categories without children become tags in the first section, and those
                        // with children are collected into subCat.
                        subCats?.let {
                            it.forEach {
                                subitem -> if (subitem.more){ // more
                                    addSubitem(subitem)
                                }else {
                                    val tagV = TagView(context,
                                            0,
                                            subitem.name,
                                            tag = subitem.url).also{
                                        it.setOnClickListener(itemClickListener)
                                    }
                                    addView(tagV)
                                    firstIsEmpty = false
                                }
                            }
                        }

                        // The first section and its header are added only if it holds at least one
                        // tag.
                        if (firstIsEmpty == false){
                            this@linearLayout.addView(titleBar("分類"))
                            this@linearLayout.addView(this)
                        }
                    }

                    subCat.forEach{ tcat ->
                        with(FlexboxLayout(context)) {
                            val baseUrl = tcat.url
                            var empty = true
                            layoutParams = lp
                            flexWrap = FlexWrap.WRAP
                            justifyContent = JustifyContent.SPACE_AROUND
                            tcat.subs?.forEach {
                                if (!it.more){
                                    var tag = it?.url
                                    // Child URLs that do not start with "http" are treated as
                                    // relative and prefixed with the parent's URL. Example: "/top"
                                    // under a parent whose URL ends in "/cat" becomes that URL
                                    // followed by "/top".
                                    if(!(tag!=null && tag.startsWith("http")) && baseUrl != null){
                                        tag=baseUrl+tag
                                    }
                                    addView(TagView(context,
                                            0,
                                            it.name,
                                            tag = tag).apply{
                                        setOnClickListener(itemClickListener)
                                    }
                                    )
                                    empty = false
                                }
                            }

                            if( empty==false){
                                this@linearLayout.addView(titleBar(tcat.name))
                                this@linearLayout.addView(this)
                            }
                        }
                    }

                    // Opens the selected site in the web reader and closes this dialog. getOrNull
                    // keeps an out-of-range selectedPosition from throwing.
                    button("找不到書? 試試『網頁版』找書") {
                        onClick {
                            sites?.let {
                                val currentSite = it.getOrNull(selectedPosition)
                                currentSite?.let {
                                    tagDialog?.dismiss()
                                    MWebReader.newInstance(ctx).apply {
                                        open(it.url)
                                    }
                                }
                            }
                        }
                    }
                }.lparams(lp)
            }
        }

        }
        // The shown dialog is kept so the tag click listener and the web-reader button can close
        // it.
        al.apply { tagDialog = show()}
    }

    /**
     * Shared by the tag row and the dialog. "+" opens the full category dialog and returns before
     * the dismiss, any other URL loads a fresh book list, and in both the URL and null cases
     * tagDialog is dismissed.
     */
    private val itemClickListener = View.OnClickListener {
        val tag = it?.tag as? String
        when (tag){
            "+" -> {
                showCategoryDialog()
                return@OnClickListener
            }

            null -> Unit
            else -> loadNovels(tag)
        }
        tagDialog?.dismiss()
    }

    /**
     * Marked as an EventBus subscriber, so a posted Site can trigger a reload as well as a tab
     * selection.
     */
    @Subscribe
    fun refreshAllTags(site: Site?){
        // Dropping the old next page stops onLoadMore from loading pages of the previous site.
        nextpage = null

        site_tag.removeAllViews()
        loadingView.show()

        site?.let{
            val title = it.title
            if(title != null){
                currentSiteNameClick = title
                currentSiteId = it.sid
            }
        }

        doAsync{
            subCats = topSite.getAllCat(site?.tags)
            // An empty or null result is retried. Failures while tryLoading is 0, 1, 2 and 3 each
            // retry, so there are five attempts in all before the toast is shown.
            if(subCats!=null && !subCats!!.isEmpty()){
                tryLoading = 0
                uiThread {
                    var seedUrl: String?=null
                    var hasMore: Boolean =false

                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply{
                        setMargins(7, 7, 7, 7)
                    }
                    subCats?.let{
                        // Tag indices count only the plain categories, so the "+more" tag gets a
                        // fixed index of 999 instead.
                        var counts = 0
                        it.forEach {
                            if(it.more){ // more
                                hasMore=true
                            } else {
                                val tagV = TagView(context, counts,
                                        it.name,
                                        tag = it.url).apply{
                                    setOnClickListener(itemClickListener)
                                }
                                site_tag.addView(tagV)
                                counts++
                                if (seedUrl == null) seedUrl = it.url
                            }
                        }
                    }
                    if(hasMore){
                        val tagV = TagView(context, 999,
                                "+更多",
                                tag = "+").apply{
                            setOnClickListener(itemClickListener)
                        }
                        site_tag.addView(tagV)
                    }

                    // The first plain category's URL is loaded right away so the list is not empty
                    // after a site switch.
                    seedUrl?.let {
                        loadNovels(it)
                    }
                }
            } else {
                if(4 > tryLoading){
                    tryLoading += 1
                    uiThread{// rerun again
                        refreshAllTags(site)
                    }
                } else {
                    uiThread { showRandomTip(); Toast.makeText(ctx, "無法讀入檔案, 請檢查網路", Toast.LENGTH_LONG).show() }
                }
            }
        }
    }

    /**
     * clear=true replaces the list for a new category. onLoadMore passes false to append the next
     * page.
     */
    fun loadNovels(url: String, clear: Boolean=true){
        nextpage = null
        loadingView.show()
        // The floating button stays hidden while loading. It comes back only after a successful
        // fresh load, not after an appended page.
        fab.hide()
        doAsync {
            val dm =NetNovel(url = url)
            val novels =NovelSource(context, dm).getBooksItem(url)
            run {
                uiThread{
                    if(novels != null && novels.novels.size > 0){
                        novels.nextpageurl?.let{
                           // Next-page URLs of five characters or fewer are ignored. Example: a
                           // four-character value leaves nextpage null, which stops further
                           // loading.
                           if( it.length > 5) nextpage = it
                        }
                        booksView.showBooks(novels.novels, clear)
                        currentSiteName = currentSiteNameClick
                        if(clear) fab.show()
                    }else{
                        Toast.makeText(ctx, "讀入失敗~可以使用[網頁找書]試試", Toast.LENGTH_LONG).show()
                    }
                    showRandomTip()
                }

            }
        }
    }

    /**
     * A View gets no menu callbacks, so these plain methods run only when a host forwards the menu
     * events.
     */
    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?){
        inflater?.inflate(Res.menu.searchicon, menu)
    }

    fun handleSearchClick(item: MenuItem?){
        when(item?.itemId){
            Res.id.action_search -> Searcher.newInstance(context)
            else-> Unit
        }
    }

    override fun onAttachedToWindow()
    {
        // initView runs before super.onAttachedToWindow, and only when autoInit was set at
        // construction. Otherwise the owner must call initView itself.
        if(autoInit)
        initView()

        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow(){
        // Clearing the flag lets initView run again on the next attach if nothing was built yet.
        viewInited = false
        super.onDetachedFromWindow()
    }


}
