/*
 * Shows a vertical list of site categories on the left and a paged list of books on the right.
 * initView inflates the layout once, wires up the tabs and load-more, then calls loadCategories.
 * That reads webTop on a background thread, fills categories, and on the UI thread sets the tab
 * adapter and selects tab 0. The tab listener and the load-more callback both call loadNovels,
 * which share typeId and pageId. A loading dialog is shown during each fetch.
 */
package unnamed

import com.v3reader.book.R as Res
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.view.verticaltablayout.VerticalTabLayout
import java.util.HashMap
import org.fennorel.atomic.h.VBookItems
import org.fennorel.atomic.m.NetNovel
import org.fennorel.atomic.m.SiteCat

/**
 * With autoInit set, attaching runs initView; otherwise the caller must call initView before
 * anything appears.
 */
class BookTabView(val ctx: Context, val autoInit: Boolean = false) : FrameLayout(ctx) {

    lateinit var tabAdapter: TabAdapter
    val booksView: VBookItems by lazy { VBookItems(ctx) }
    /**
     * Last page requested for typeId: 0 before any load, and -1 once paging has ended.
     */
    var pageId = 0
    var typeId = ""
    private var categories: MutableList<SiteCat> = mutableListOf()
    val novelApi: NovelSource by lazy { NovelSource(context, NetNovel(url = "")) }
    val loadingView: ProgressDialogHelper by lazy { createDialog(ctx, "正在讀入中...") }
    var viewInited = false

    override fun onAttachedToWindow() {
        if (autoInit) initView()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // The view stays inited, so reattaching does not inflate it again.
        super.onDetachedFromWindow()
    }

    fun initView() {
        // This guard makes repeated calls and reattaching do nothing after the first inflate.
        if (!viewInited) {
            viewInited = true
            addView(LayoutInflater.from(ctx).inflate(Res.layout.booktop, null))
            // Must run before loadCategories, whose UI step reads the lateinit tabAdapter.
            initTabs()
            (findViewCached(Res.id.right_items) as LinearLayout).addView(booksView)
            // Loads the next page while paging is still active
            booksView.onLoadMore = {
                var kont = false
                if (pageId > 0) {
                    loadNovels(typeId, false)
                    // Returning true reports a load was started; pageId 0 (nothing loaded yet) or
                    // -1 (ended) leaves it false.
                    kont = true
                }
                kont
            }
            loadCategories()
        }
    }

    fun initTabs() {
        tabAdapter = object : TabAdapter {
            override fun getBadge(position: Int): TabConfig.Badge? {
                return null
            }

            override fun getTitle(position: Int): TabConfig.Title? {
                // The title is the category's name at text size 12; badges, icons and backgrounds
                // stay unset.
                categories?.get(position)?.also {
                    val builder = TabConfig.Title.Builder().setContent(it.name)
                    builder.setTextSize(12)
                    return builder.build()
                }
                return null
            }

            override fun getIcon(position: Int): TabConfig.Icon? {
                return null
            }

            override fun getCount(): Int {
                return categories?.size ?: 0
            }

            override fun getBackground(position: Int): Int {
                return 0
            }
        }
        (findViewCached(Res.id.tab_left) as VerticalTabLayout).addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: Tab, position: Int) {
                // Reselecting reloads from page 1 only for the first tab.
                if (position == 0) categories?.get(position)?.also { loadNovels(it.url, true) }
            }

            override fun onTabSelected(tab: Tab, position: Int) {
                categories?.get(position)?.also { loadNovels(it.url, true) }
            }
        })
    }

    fun loadNovels(vtype: String, clear: Boolean) {
        loadingView.show()
        // A cleared load switches category and resets paging, so the increment below requests page
        // 1; later calls with clear false request 2, 3 and so on.
        if (clear) {
            typeId = vtype
            pageId = 0
        }
        pageId++
        AsyncHelper.runAsync(this) {
            val novels = novelApi.getTopList(vtype, pageId)
            // After page 21 is fetched, pageId becomes 21 > 20 and is set to -1, which stops
            // load-more.
            if (pageId > 20) pageId = -1
            AsyncHelper.runOnUi(this) {
                // A null or empty result leaves the list untouched, but the dialog is still
                // dismissed.
                if (novels != null && novels.size > 0) {
                    booksView.showBooks(novels, clear)
                }
                loadingView.dismiss()
            }
        }
    }

    fun loadCategories() {
        loadingView.show()
        AsyncHelper.runAsync(this) {
            val wtops = novelApi.webTop
            // Entries are appended, not replaced; initView's guard keeps this to a single call.
            wtops?.entries?.forEach {
                categories.add(SiteCat(it.value, it.key, false, parent = null))
            }
            AsyncHelper.runOnUi(this) {
                loadingView.dismiss()
                // With no categories, the adapter is never set and no books are loaded.
                if (categories.size > 0) {
                    (findViewCached(Res.id.tab_left) as VerticalTabLayout).setTabAdapter(tabAdapter)
                    (findViewCached(Res.id.tab_left) as VerticalTabLayout).setTabSelected(0)
                }
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf<Int, View?>()
        // A cached null counts as a miss, so an id that isn't found is looked up again on every
        // call.
        var ret = viewCache!!.get(id)
        if (ret == null) {
            ret = findViewById<View>(id)
            viewCache!!.put(id, ret)
        }
        return ret
    }

}
