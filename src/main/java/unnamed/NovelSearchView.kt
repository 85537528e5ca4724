/*
 * Hosts a novel search screen: a search box from the options menu feeds doSearch, which drains a
 * list of site configs on one or two background workers, adds a badged tab for each site that
 * returns books, and loads the first such site's books into the list on the right. A quick pass
 * runs first; when it ends, the user can tap the status line to run a full pass over the chosen
 * sites without clearing the tabs already shown. The search flag is shared by the UI thread and
 * the workers: clearing it stops the worker loops and suppresses their UI updates. initView must
 * run before any view lookup, and startSearch before onCreateOptionsMenu if a search should start
 * on its own.
 */
package unnamed

import com.v3reader.book.R
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.view.verticaltablayout.VerticalTabLayout

import org.jetbrains.anko.alert
import org.fennorel.atomic.h.VBookItems
import org.fennorel.atomic.m.NetNovel
import org.fennorel.atomic.m.SiteConfig

import java.util.Random

class NovelSearchView(activity: Activity, var autoInit:Boolean=false):FrameLayout(activity) {
    /**
     * Lazily created map from view id to view, so each id is looked up in the hierarchy only once.
     */
    private var viewCache: HashMap<Int, View>? = null
    var viewInited = false;

    lateinit var ctx: Activity
    lateinit var searchView: SearchView;
    var currentSearch: String = "";
    var currentAuthor: String = "";
    /**
     * Cleared by typing in the search box and on detach; workers stop taking new sites and skip UI
     * updates while it is false.
     */
    var search = true
    val booksView: VBookItems by lazy { VBookItems(ctx) }
    /**
     * Sites that produced a tab; the tab listener reads this list by tab position.
     */
    var webSites = mutableListOf<SiteConfig >();
    val topSite by lazy { NovelSource(context, NetNovel(url="")) }
    var searchSites = ArrayList<SiteConfig>()
    var searchRanges = mutableMapOf<String,Boolean>()
    /**
     * True for the quick pass, which queries only one built-in entry; set false before a full
     * pass.
     */
    var searchOne = true;
    var sourceId: String = ""
    val loadingView: ProgressDialogHelper by lazy { createDialog(ctx, "正在搜尋中...") }
    init {
        ctx = activity
        // Each comma-separated entry longer than two characters becomes an allowed site key;
        // shorter or empty pieces are dropped.
        AppSettings.searchRanges.split(",").forEach {
                if (it.length > 2) {
                    searchRanges[it] = true
                }

        }


    }

    /**
     * Throws if the id is not in the inflated layout, because the first lookup's result is
     * force-unwrapped before it is cached.
     */
    private fun findCachedView(id: Int): View {
        if (viewCache == null)
            viewCache = HashMap<Int, View>()
        var v1 = viewCache!![id]
        if (v1 == null) {
            v1 = findViewById(id)
            viewCache!![id] = v1!!
        }
        return v1!!
    }

    /**
     * Only stores the terms; the search itself runs later from onCreateOptionsMenu.
     */
    fun startSearch(searchStr:String, author:String?){
        currentSearch=searchStr
        author?.let {
            currentAuthor=it;
            // One fixed placeholder author value counts as no author.
            if(currentAuthor=="暫無作者"){
                currentAuthor=""
            }
        }

    }

    fun searchSite(url:String){

        searchBooks(url ,currentSearch, currentAuthor)

    }


    fun initView(){
        if(!viewInited){
            viewInited=true;
            // The layout and tabs are set up only when flv is at least 1; otherwise the view stays
            // empty.
            if (1<= AppConfig.instance.flv)
            {
                val view=LayoutInflater.from(ctx).inflate(R.layout.source, null)
                addView(view)
                initTabs()
                (findCachedView(R.id.right_items) as LinearLayout).addView(booksView as View)
                // The list never reports more items to load.
                booksView.onLoadMore = {
                    false
                }
            }

        }
    }

    /**
     * Wires the search box and, if a title or author is already set, starts a search right away.
     */
    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.searchmenu, menu)
        try {
            val searchManager = ctx.getSystemService(Context.SEARCH_SERVICE) as SearchManager;
            searchView = (menu?.findItem(R.id.menu_search)?.actionView) as SearchView
            searchView.setSearchableInfo(searchManager.getSearchableInfo(ctx.componentName))
            searchView.setIconifiedByDefault(false)
            searchView.isSubmitButtonEnabled = true
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (query != null) {
                        doSearch(query, "")
                    }
                    // Moving focus to the status text hides the keyboard's hold on the box after a
                    // submit.
                    searchView.clearFocus()
                    (findCachedView(R.id.soMessage) as TextView).requestFocus();
                    return true
                }
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Any edit halts a running search until the next submit.
                    search = false;
                    return true
                }

            })

            // The hint shows the title, or the author when there is no title; an author longer
            // than one character is appended, so title "A" and author "Bo" give "A by Bo".
            var key = currentSearch;
            if(1>key.length){
                key=currentAuthor;
            }
            else{
                if(currentAuthor.length>1){
                    key += " by "+currentAuthor
                }
            }
            if(key.length>0){
                searchView.clearFocus()
                searchView.setQueryHint(key)
                doSearch(currentSearch,currentAuthor)
                (findCachedView(R.id.soMessage) as TextView).requestFocus();
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initTabs(){
        (findCachedView(R.id.tab_left) as VerticalTabLayout).addOnTabSelectedListener(object: VerticalTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?, position: Int) {

                // Selecting or reselecting a tab searches that site again with the current terms.
                var site = webSites[position]
                searchSite(site.host)
            }

            override fun onTabSelected(tab: Tab?, position: Int) {

                var site = webSites[position]
                searchSite(site.host)
            }
        })
    }

    /**
     * The tab is only drawn when count is at least 1.
     */
    fun addTab(item:SiteConfig, count: Int){
        webSites.add(item)
        var tab = TabConfig.Title.Builder().setContent(item.name)
        tab.setTextSize(12)

        if(1<=count){
            var badge = TabConfig.Badge.Builder().setBadgeCount(count)
            val tab1 = TabItem(ctx).setTitle(tab.build()).setBadge(badge.build())
            (findCachedView(R.id.tab_left) as VerticalTabLayout).addTab(tab1)
        }

    }

    fun clearTags(){
        webSites.clear();
        (findCachedView(R.id.tab_left) as VerticalTabLayout).removeAllTabs()
    }

    // code: 0 = search finished, 1 = searching, 2 = searching a site, 3 = a site has no results
    fun updateMessage(code:Int, siteName:String?=null){
        when(code){
            0->{
                // A quick pass that found no site switches to a full pass on its own instead of
                // ending.
                if(searchOne && 1>webSites.size){
                    searchOne=false;
                    doSearch(currentSearch,currentAuthor);
                }
                else
                {
                    loadingView.dismiss()
                    if(searchOne){
                        (findCachedView(R.id.soMessage) as TextView).setTextColor(Color.BLUE)
                        (findCachedView(R.id.soMessage) as TextView).setText("搜尋完畢，點此進階搜尋")
                        (findCachedView(R.id.soMessage) as TextView).setOnClickListener {
                            // The full pass keeps the quick pass's tabs, because clearFirst is
                            // false.
                            searchOne=false;
                            doSearch(currentSearch,currentAuthor,false);
                            (findCachedView(R.id.soMessage) as TextView).setOnClickListener(null);
                            (findCachedView(R.id.soMessage) as TextView).setTextColor(Color.GRAY)
                        }

                    }
                    else{
                        (findCachedView(R.id.soMessage) as TextView).setText("全部網站搜尋完畢")
                    }
                }

            }
            1->{
                (findCachedView(R.id.soMessage) as TextView).setText("正在搜尋中...")
            }
            2->{
                (findCachedView(R.id.soMessage) as TextView).setText("正在搜尋: "+ siteName)
            }
            3->{
                (findCachedView(R.id.soMessage) as TextView).setText(siteName+" 沒有搜尋結果")
            }
        }
    }

    fun doSearch(searchStr: String, author:String?=null, clearFirst:Boolean=true){
        // Resetting the flag lets a new search run after an edit or an earlier stop.
        search = true;
        currentSearch = searchStr;
        author?.let {
            currentAuthor =it
        }
        updateMessage(1);
        if(clearFirst){
            clearTags()
        }
        loadingView.show()
        // Search runs only when the config is enabled or the author has at least two characters;
        // otherwise an error dialog appears after 860 ms.
        if(AppConfig.instance.enabled || 2<= currentAuthor.length) {
            AsyncHelper.runAsync(this) { _ ->
                var sites = topSite.siteConfigs;
                var allSites = sites as ArrayList<SiteConfig>;
                searchSites = ArrayList<SiteConfig>()
                // Quick mode queries one built-in entry whose host "9001" also makes searchBooks
                // treat it as a "900"-prefixed source.
                if(searchOne){
                    searchSites.add(SiteConfig(host = "9001", name = "快速搜尋", url = "9001"))
                }
                else if(searchRanges.size>0){
                    allSites.forEach {

                        // A site matches when the part of its file name before the first dot is
                        // one of the saved range keys.
                        if(searchRanges.containsKey(it.file.split(".")[0])){
                            searchSites.add(it)
                        }
                    }
                }
                else{
                    searchSites = allSites;
                }
                // two workers when more than two sites are queued; the last one to end reports the search done
                val twoWorkers = searchSites.size > 2
                // Counts running workers; the one that brings it to zero posts the final status.
                val workers = java.util.concurrent.atomic.AtomicInteger(if (twoWorkers) 2 else 1)
                // each run keeps its own count of sites that returned results
                var fnSearch = { p: AsyncHelper.Task<NovelSearchView> ->
                    var ok = 0;
                    var context = this.context;
                    while(search && 1<=searchSites.size)
                    {
                        // Removal happens under a lock at a random index, so two workers never
                        // take the same site; if the other worker empties the list first, null
                        // ends this loop.
                        var host=synchronized(searchSites) { if (searchSites.isEmpty()) null else searchSites.removeAt(Random().nextInt(searchSites.size)) } ?: break
                        var topNet = NovelSource(context, NetNovel(url=host.host))
                        AsyncHelper.uiThread(p){
                            if(search){
                                updateMessage(2,host.name)
                            }
                        }
                        // Sites whose isTao is false are removed from the queue without a query.
                        if(topNet.isTao){
                            var results = topNet.searchBlocking(currentSearch, currentAuthor)
                            AsyncHelper.uiThread(p) {
                                if(search){


                                    if(null==results || 0>=results.size){
                                        updateMessage(3,host.name)
                                    }
                                    else
                                    {
                                        // The counter is only changed inside UI-thread callbacks,
                                        // so it is not read from two threads at once.
                                        ok ++;

                                        addTab(host,results.size)
                                        // Only this worker's first site with results hides the
                                        // dialog and fills the book list; later sites just get
                                        // tabs.
                                        if(1==ok) {
                                            loadingView.dismiss()
                                            (findCachedView(R.id.soResult) as LinearLayout).visibility =
                                                View.VISIBLE
                                            searchBooks(host.url, currentSearch, currentAuthor)
                                        }
                                    }
                                }
                            }
                        }
                    };
                    if (workers.decrementAndGet() == 0) AsyncHelper.uiThread(p){
                        if(search){
                            updateMessage(0);
                        }
                    }

                }
                try{
                    // A failure to start a worker is ignored, so the counter may then never reach
                    // zero and no final status is posted.
                    AsyncHelper.runAsync(this) { fnSearch(it) };
                }catch (_:Exception)
                {

                }

                // A second worker starts only when more than two sites are queued. Both workers
                // drain the same searchSites list, and the last to end posts code 0.
                if(twoWorkers){
                    try{
                        AsyncHelper.runAsync(this) { fnSearch(it) };
                    }catch (_:Exception)
                    {

                    }
                }
            }
        }
        else{
            Handler().postDelayed({
                loadingView.dismiss()
                ctx.alert {
                    title = "無法搜尋"
                    message = "伺服器出錯: 搜尋功能正在維修, 預計過兩天恢復"
                    positiveButton( android.R.string.ok){
                        it.dismiss()
                    }
                }.show()
            },860)

        }


    }

    /**
     * Runs the site's search off the UI thread and shows the sorted results only if searching is
     * still active.
     */
    fun searchBooks(url: String, title: String, author: String?) {
        AsyncHelper.runAsync(this) { fnSearch ->
            var context = this.context;
            var topNet = NovelSource(context, NetNovel(url = url))
            var results = topNet.search(title, author)
            if (null == results || 1 > results.size) {

            } else {
                // For "900"-prefixed sources each book's site name is looked up from its own url.
                var is900 = url.startsWith("900")
                results.forEach {
                    if (is900) {
                        it.site = SiteManager.getSiteName(context, it.url);
                    }
                    // A book whose title and author both equal the search terms is flagged vip.
                    if (it.name == title && it.author == author) {
                        it.vip = true;
                    }
                }
                // Exact title and author rank 0, title only rank 1, the rest rank 2; sortedWith is
                // stable, so the site's order holds within each rank.
                val results01 = results.sortedWith(compareBy{
                    if(it.name==title){
                        if(it.author==author){0}
                        else{1}
                    }
                    else{2}
                })

                AsyncHelper.uiThread(fnSearch) {
                    if (search && results01.size > 0) {
                        booksView.showBooks(results01, true)
                    }
                }

            }
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the worker loops and any pending result display once the view leaves the window.
        search = false
        super.onDetachedFromWindow()
    }



}
