/*
 * Shows the user's site list as a three-column grid inside a frame layout, inflated once and then
 * filled by loadAllSite. Loading runs off the UI thread through AsyncHelper, syncing via
 * SiteManager when the local query gives null or an empty list, and then hands the list to the
 * inner SiteCatalog on the UI thread. Clicks and long-press options in SiteCatalog go through
 * openSite, which chooses between the book search and the web reader. The options menu methods
 * take effect only when a host forwards its menu callbacks to them.
 */
package unnamed

import com.v3reader.book.R as Res
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Random

import org.fennorel.atomic.h.BookStree
import org.fennorel.atomic.h.MWebReader
import org.jetbrains.anko.alert
import org.fennorel.atomic.m.NetNovel
import org.fennorel.cm.m.Site
import org.fennorel.cm.us.Catalog

open class SiteListLayout(var ctx: Context):FrameLayout(ctx) {
    companion object {
        private val PRIMARY_COLOR = Color.parseColor("#0066ff")
        private val ACCENT_COLOR = Color.parseColor("#0000ff")
    }

    var viewInited = false

    /**
     * viewInited keeps repeated calls from adding the layout twice; loadAllSite must run after the
     * addView, because it looks up tagRecview inside the inflated view.
     */
    fun inflateViewOnce(){
        if(viewInited == false){
            viewInited = true
            val rootView = LayoutInflater.from(ctx).inflate(Res.layout.ms,null)
            this@SiteListLayout.addView(rootView)
            loadAllSite()
        }
    }



    /**
     * Arguments are group, item id and order; the ids 1, 9 and 5 are the values onMenuItemSelected
     * matches.
     */
    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {


        menu?.add(1,1,1,"使用幫助")
        menu?.add(9,9,2,"問題回饋")
        menu?.add(5,5,3,"進階設定")

    }

    /**
     * Set to true once a non-empty list reaches the catalog, which lets later calls that use the
     * cache return at once.
     */
    var statSiteLoad = false

    var nextpage: String? = null

    fun onMenuItemSelected(item: MenuItem?) {

        when(item?.itemId){
            1->{
                ctx.alert {
                            title = "使用幫助"
                            message = ("本頁列出淘書館支援的網站, 長按網站名稱會秀出功能選單\n\n置頂網站: 可以把你喜歡的網站放置於頂部\n\n網頁版: 使用瀏覽網站的方式尋找小說"
                            )
                            positiveButton(android.R.string.ok){it.dismiss()}

                        }.show()
            }
            9->{
                AppDialogs.showFeedback(ctx, 1, null)
            }
            5->{
                // The neutral button stores 1 and the positive button stores 0 in openType; cancel
                // leaves the setting unchanged.
                ctx.alert {
                            title = "進階設定"
                            message = "點網站名稱時, 你更希望用哪種方式來瀏覽小說?"
                            negativeButton("取消") { }
                            neutralPressed("打開網站"){openType = 1}
                            positiveButton("打開淘書"){openType = 0}

                        }.show()
            }
        }


    }

    // 0 opens the site in the book search, any other value in the web reader
    var openType by Pref("vmscot",0)

    /**
     * The default reads openType at call time, so the long-press options can pass 0 or 1 to force
     * either route.
     */
    open fun openSite(site:Site, type:Int = openType){
        if(type == 0){
            BookStree.openSite(ctx,site)
        }else{
            val reader = MWebReader.newInstance(ctx)
            reader.open(site.url)

        }

    }


    /**
     * With usecache false the early return is skipped and a new SiteCatalog is attached to the
     * same RecyclerView.
     */
    fun loadAllSite(usecache:Boolean = true){

        if(usecache == true && statSiteLoad){
            return
        }

        val site =  SiteCatalog(ctx)

        val recview = findViewById<RecyclerView>(Res.id.tagRecview)!!

        site.attachTo(recview)

        loadingView.show()

        AsyncHelper.runAsync(this){
            // A null or empty result triggers one sync and one repeated query; for example, an
            // empty list leads to a sync and then a re-query.
            var rsite:List<Site>? = BookDataSource.getInstance()?.queryUserSites()
            if(rsite != null ){
                if(1 > rsite!!.count()){
                    SiteManager.syncSites(ctx)
                    rsite = BookDataSource.getInstance()?.queryUserSites()
                }
            }else{
                SiteManager.syncSites(ctx)
                rsite = BookDataSource.getInstance()?.queryUserSites()
            }

            // occasionally resync the site list even when a cached one exists
            if(Random().nextInt(10) ==7){
                // nextInt(10) gives 0 to 9, so this runs on about one load in ten, and its result
                // is not re-read during this call.
                SiteManager.syncSites(ctx)
            }
            // With no sites even after syncing, only the loading dialog is closed on the UI.
            if(rsite != null && 1<= rsite!!.count() ){

                // showRandomTip dismisses the loading dialog before the data is set.
                AsyncHelper.runOnUi(this){

                    showRandomTip()

                    site.setData(rsite)
                    if(rsite!!.count()>0){
                        statSiteLoad = true
                    }
                }

            }else{
                AsyncHelper.runOnUi(this){
                    loadingView.dismiss()
                }
            }
        }

    }

    fun showRandomTip(){
        loadingView.dismiss()
        // nextInt(count) gives 0 to 2 for the three tips, and the chosen tip fills the %s in
        // tipMsg.
        loadingView.setMessage(String.format(tipMsg,tips[Random().nextInt(tips.count())]))
    }

    val tips = listOf("長按網站名稱可打開設定","點詳情可查看網頁","網頁版找書也很方便~")

    val tipMsg = "讀入中...\n(%s)"

    /**
     * The dialog is created lazily on first use and shows the first tip.
     */
    val loadingView by lazy {  createDialog(ctx, String.format(tipMsg,tips[0])) }

    val topSite: NovelSource  by lazy { NovelSource(context,NetNovel(url = "")) }


    inner class SiteCatalog(context: Context): Catalog(context) {
        override fun initViews() {
            longClickAction.add("轉到淘書")
            longClickAction.add("轉到網頁版")
        }

        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
            var site = adapter.getItem(i) as? Site

            if(site != null){

                // A site of kind 3 is rewritten to kind 1 and saved before it opens, so this
                // change happens only on the first click.
                if(3 ==site.kind ){
                    site.kind = 1
                    site.save()
                }

                openSite(site)
            }



        }

        override fun convert(helper: BaseViewHolder, item: Any) {
            var site = item as Site
            var siteView = getTitleView(helper)
            if(siteView != null){
               // getOrElse falls back to mColor[1] whenever site.kind is not a valid index into
               // mColor.
               var color = mColor.getOrElse(site.kind) { mColor[1] }
               siteView.text = site.title
                helper.itemView?.setBackgroundColor(color)
            }
        }

        override fun onItemOptionSelected(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int, optionSelected: Int) {
            val site = adapter.getItem(i) as Site
            when(optionSelected){
                0->{
                    site.hide()
                    Reporter.obtain().sendSerializable(5001,site)
                }
                // Option 1 sets kind 2 and option 2 sets kind 1; the save and report happen only
                // when the kind actually changes.
                1,2->{
                    var oldK = site.kind
                    if(1==optionSelected)
                    {
                        site.kind = 2
                    }else{
                        site.kind = 1
                    }

                    if(oldK != site.kind){
                        site.save()

                        Reporter.obtain().sendSerializable(5002,site)

                    }
                }
                // Options 3 and 4 open the site with type 0 and type 1, whatever openType holds.
                3->{
                    openSite(site,0)

                }
                4->{
                    openSite(site,1)
                }
            }


        }


        override fun createLayoutManager(): RecyclerView.LayoutManager {
            val manager = GridLayoutManager(ctx, 3)

            // When the RecyclerView detaches, its child views go back to the recycled view pool.
            manager.recycleChildrenOnDetach = true

            return manager
        }
    }

}
