/*
 * Hosts a browser for novel websites inside a FrameLayout, using AgentWeb to load the configured
 * site and to report every navigation. Each visited URL goes to handleUrl, which asks NovelSource
 * off the main thread whether it is a novel page. If that URL is still current when the answer
 * arrives, the novel is recorded and a floating button appears; its click and long click post
 * EventBus messages. An options menu offers reload, fit-to-screen, a JavaScript toggle and
 * bookmarking, and bookmarks also go out as EventBus messages. initViews must run first, because
 * loadPage does nothing until setupWebView has prepared the AgentWeb.
 */
package unnamed

import com.v3reader.book.R as Res
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Message
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.HashMap
import org.fennorel.atomic.m.NetNovel
import org.greenrobot.eventbus.EventBus

/**
 * With autoInit true the views are built on first attach; otherwise the owner must call initViews
 * before loading pages.
 */
class NovelWebView(val ctx:Activity, val autoInit:Boolean = false) : FrameLayout(ctx) {
    var viewInited = false

    var currentNovelName:String? = null
    var currentNovelURL:String? = null
    var novel:NetNovel? = null

    /**
     * Makes the zoom controls get configured only on the first load, while textZoom is reapplied
     * on every load.
     */
    var webviewApply = false
    /**
     * Prepared once in setupWebView; each loadPage calls go on it and stores the result in
     * mWebView.
     */
    private var preAgentWeb:AgentWeb.PreAgentWeb? = null
    public var mWebView:AgentWeb? = null

    var webSite = ""
    var webSiteTitle = ""

    public var currentUrl = ""
    /**
     * Read from the old settings before each load and written to the new ones, so a zoom level
     * chosen by the user carries over between pages.
     */
    public var currentTextZoom = 100
    public var currentTitle = ""

    private var siteField:NovelSource? = null
    /**
     * Lazily builds a NovelSource from the current webSite and caches it, so reading app never
     * yields null. Assigning null only clears the cache.
     */
    public var app:NovelSource?
        get() = siteField ?: NovelSource(ctx, NetNovel(name="小說站", url=webSite)).also{ siteField=it }
        set(v) {
            siteField = v
        }

    override fun onAttachedToWindow() {
        if (autoInit) initViews()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // The flag stays set, so the views built by initViews are reused on the next attach.
        super.onDetachedFromWindow()
    }

    /**
     * The ids 1 to 4 added here are the ones matched in onOptionsItemSelected; id 10001 is handled
     * there but not added here.
     */
    fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.add(1, 1, 1, "重新整理")

        menu?.add(2, 2, 2, "適應螢幕")

        menu?.add(3, 3, 3, "進階設定")

        menu?.add(4, 4, 4, "收藏本站")
    }

    /**
     * Every branch except 10001 returns false; 10001 returns the result of back().
     */
    fun onOptionsItemSelected(item: MenuItem?):Boolean {
        return when (item?.itemId) {
            10001 -> back()
            1 -> {
                // The length check skips reloading when no page has been recorded yet and
                // currentUrl is still empty.
                if (currentUrl.length > 3) loadPage(currentUrl)
                return false
            }
            2 -> {
                mWebView?.agentWebSettings?.webSettings?.apply {
                    setLoadWithOverviewMode(true)
                    setUseWideViewPort(true)
                }
                return false
            }
            // The choice is applied by reloading the current URL with JavaScript enabled or
            // disabled.
            3 -> ctx.alert {
                title = "不建議開啟的功能"
                message = "不建議啟用JS功能，因為支援JS會使網頁變慢，並且可能會有網站上的廣告出現，除非網站不能正常使用，否則不建議開啟"
                positiveButton("支援JS") {
                    loadPage(currentUrl, true)
                    it.dismiss()
                }
                negativeButton("禁用JS") {
                    loadPage(currentUrl, false)
                    it.dismiss()
                }
                neutralPressed("關閉") {
                    it.dismiss()
                }
            }.show().run{false}
            4 -> {
                // Declared before the alert so the button handlers can dismiss it; it is assigned
                // when show() returns, before any click can happen.
                var dialog:DialogInterface? = null
                dialog = ctx.alert {
                    title = "請選擇:"
                    customView {
                        linearLayout {
                            val pad = ctx.dip(20)
                            setPadding(pad, pad, pad, pad)
                            orientation = LinearLayout.VERTICAL
                            button("收藏本站") {
                                onClick {
                                    EventBus.getDefault().post(Message().fillMessage(10030, "1@$webSiteTitle@$webSite@$webSiteTitle"))
                                    dialog?.dismiss()
                                }
                            }
                            // Same length rule as handleUrl; handleUrl sets the name and
                            // currentNovelURL together, so the URL is present whenever this button
                            // shows.
                            if (currentNovelName != null && currentNovelName!!.length > 1) {
                                button("收藏小說: $currentNovelName") {
                                    textColor = Color.parseColor("#FF4500")
                                    onClick {
                                        val n = NetNovel("", name=currentNovelName!!, url=currentNovelURL!!)
                                        EventBus.getDefault().post(Message().fillMessage(1002, n))
                                        dialog?.dismiss()
                                    }
                                }
                            }
                            button("收藏本頁") {
                                onClick {
                                    // Falls back from novel name to page title, then to site title
                                    // when that is empty: name null with currentTitle "" posts
                                    // webSiteTitle.
                                    val name = currentNovelName ?: currentTitle
                                    val title = if (name.length >= 1) name else webSiteTitle
                                    EventBus.getDefault().post(Message().fillMessage(10030, "2@$title@$currentUrl@$webSiteTitle"))
                                    dialog?.dismiss()
                                }
                            }
                            button("取消") {
                                onClick {
                                    dialog?.dismiss()
                                }
                            }
                        }
                    }
                }.show()
                false
            }
            else -> false
        }
    }

    fun initViews() {
        if (viewInited) return
        viewInited = true

        // setupWebView finds the web container through the activity, so the inflated layout must
        // already be in the view tree.
        addView(LayoutInflater.from(ctx).inflate(Res.layout.mweb, null))
        this.setupWebView()
        (findViewCached(Res.id.fab) as FloatingActionButton).setImageResource(Res.drawable.face)
        (findViewCached(Res.id.fab) as FloatingActionButton).setOnClickListener(object:View.OnClickListener{
            // Posts message 100111 with the activity and the detected novel; nothing happens if no
            // novel has been detected.
            override fun onClick(v: View?) {
                novel?.let { n->
                    EventBus.getDefault().post(Message().fillMessage(100111, listOf(ctx, n)))
                }
            }
        })
        (findViewCached(Res.id.fab) as FloatingActionButton).setOnLongClickListener(object:View.OnLongClickListener{
            // Returning true consumes the long press so no click follows.
            override fun onLongClick(v: View?): Boolean {
                novel?.let { n->
                    EventBus.getDefault().post(Message().fillMessage(1002, n))
                }
                return true
            }
        })
    }

    /**
     * Always returns false, so the WebView loads every URL itself; this only updates state, first
     * clearing the novel name and hiding the button.
     */
    fun handleUrl(url:String?):Boolean {
        if (url != null) {
            currentNovelName = null
            currentUrl = url
            (findViewCached(Res.id.fab) as FloatingActionButton).hide()

            //chk url is novel:
            doAsync {
                // A page counts as a novel only if the source URL is longer than 3 characters and
                // the looked-up name is longer than 1.
                val srcUrl = app!!.getNovelUrl(url)
                var srcName:String? = null
                var ischk = srcUrl != null && srcUrl!!.length > 3
                if (ischk) {
                    //look up novel name:
                    srcName = app!!.getNovelName(srcUrl!!)
                    ischk = srcName != null && srcName!!.length > 1
                }

                uiThread {
                    // The currentUrl check discards a result that arrives after the user has
                    // already moved to another page.
                    if (ischk && url == currentUrl) {
                        currentNovelURL = srcUrl
                        currentNovelName = srcName
                        novel = NetNovel(url=srcUrl!!, name=srcName!!)
                        (findViewCached(Res.id.fab) as FloatingActionButton).show()
                    }
                }
            }
        }
        return false
    }

    fun setupWebView() {
        // Uses weberr as the error view for main-frame load failures.
        var b = AgentWeb.with(ctx).setAgentWebParent(ctx.findViewById<ViewGroup>(Res.id.webview), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setMainFrameErrorView(Res.layout.weberr, -1)
        b.setWebViewClient(
         object : WebViewClient() {

             override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                 return handleUrl(url)
             }

             override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                 return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     handleUrl(request?.url.toString())
                 } else {
                     super.shouldOverrideUrlLoading(view, request)
                 }
             }

             override fun onPageFinished(view: WebView?, url: String?) {
                 super.onPageFinished(view, url)
                 if (view != null) {
                     val t = view.title
                     // The title is kept only if it has at least 2 characters and no colon at
                     // index 5, e.g. "abcde:x" is skipped.
                     if (t != null && t.length >= 2 && 5 != t.indexOf(":")) {
                         currentTitle = t
                         ctx.title = t
                     }
                 }
             }
         }
        )
        // ready() prepares the web view without loading; pages are loaded later through go.
        preAgentWeb = b.createAgentWeb().ready()

        // The first page of the site opens with JavaScript disabled.
        this.loadPage(webSite, false)
    }

    fun loadPage(url:String, jsAction:Boolean = true) {
        mWebView?.agentWebSettings?.webSettings?.apply{
            // The zoom is captured before go replaces mWebView.
            currentTextZoom = textZoom
        }
        // Does nothing if setupWebView has not run yet.
        preAgentWeb?.also{
            // drop the cached site helper so it is rebuilt on next access
            app = null
            mWebView = it.go(url)

            mWebView?.agentWebSettings?.webSettings?.setJavaScriptEnabled(jsAction)
            mWebView?.agentWebSettings?.webSettings?.apply {
                if (webviewApply == false) {
                    webviewApply = true
                    setSupportZoom(true)
                    setBuiltInZoomControls(true)
                    setDisplayZoomControls(true)
                }
                textZoom = currentTextZoom
            }
            // The app getter rebuilds NovelSource from webSite after the reset above, so the site
            // name comes from a fresh instance.
            app?.siteName?.let {
                webSiteTitle = it
                ctx.title = it
            }
            // Pages loaded from here are also checked for a novel, just like links followed inside
            // the view.
            handleUrl(url)
        }
    }

    /**
     * Returns false when no page has been loaded.
     */
    fun back():Boolean = mWebView?.back() ?: false

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Caches lookups by id within this view; ids that are not found are left out of the cache, so
     * they are looked up again next time.
     */
    fun findViewCached(id:Int):View? {
        val c = viewCache ?: HashMap<Int, View>().also {
            viewCache = it
        }
        return c[id] ?: findViewById<View>(id)?.also {
            c[id] = it
        }
    }
}
