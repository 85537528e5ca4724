/*
 * Hosts an AgentWeb browser for a novel site inside a FrameLayout and watches each page for a
 * novel on it. initView inflates the layout once, builds the AgentWeb and loads webSite through
 * loadPage. Both loadPage and link navigation go through handleUrl, which clears the novel state,
 * hides the floating button and asks NovelSource for a novel URL and name on a background thread.
 * If both pass and the page is still current, it stores them and shows the button. The button and
 * BookmarkDialog post EventBus Messages with numeric codes, and ctx must be assigned before
 * initView.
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
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import kotlin.jvm.internal.Ref
import org.fennorel.atomic.m.NetNovel
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.button
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread

/**
 * The FrameLayout itself is built with AppConfig.getCtx(), while inflation, AgentWeb and
 * NovelSource all use the separate lateinit ctx.
 */
class NovelWebPanel protected constructor() : FrameLayout(AppConfig.getCtx()) {
    /////配置/////
    private var viewCache: HashMap<Int, View>? = null
    var viewInited: Boolean=false

    var webSite: String = ""
    var webSiteTitle: String = ""
    /////运行时 状态/////
    var currentUrl: String = ""
    /**
     * Percent value carried from the previous WebView's settings into the next one in loadPage,
     * starting at 100.
     */
    var currentTextZoom = 100
    var currentTitle: String = ""
    var currentNovelName: String? = null
    var currentNovelURL: String? = null
    /**
     * Set once by initAgentWeb; until then loadPage does nothing.
     */
    private var preAgentWeb: AgentWeb.PreAgentWeb? = null
    /**
     * Makes loadPage set the zoom controls only on the first WebView it configures.
     */
    var webviewApply = false
    var mWebView: AgentWeb? = null
    /**
     * Backing field for app; loadPage sets it to null so the next read builds a new NovelSource
     * from the current webSite.
     */
    private var appField: NovelSource? = null
    /**
     * Fixed at false, so onAttachedToWindow never initializes and initView has to be called by the
     * owner.
     */
    val autoInit:Boolean=false
    var novel: NetNovel? = null
    lateinit var ctx: Activity

    override fun onAttachedToWindow() {
        if (autoInit) initView()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // Resetting the flag lets initView run again after the panel is re-attached, if nothing
        // was built yet.
        viewInited=false
        super.onDetachedFromWindow()
    }

    fun initView() {
        // The childCount check keeps a re-attached panel, whose flag was reset on detach, from
        // inflating and building AgentWeb a second time.
        if (!viewInited && childCount == 0) {
            viewInited = true
            this.addView(LayoutInflater.from(ctx).inflate(Res.layout.mweb, null))
            initAgentWeb()
            this.findViewCached<FloatingActionButton>(Res.id.fab).setImageResource(Res.drawable.face)
            this.findViewCached<FloatingActionButton>(Res.id.fab).setOnClickListener {
                novel?.run {
                    // Posts code 100111 with the activity and the novel; with no novel detected
                    // nothing is posted.
                    EventBus.getDefault().post(Message().fillMessage(100111, listOf(ctx, this)
                    ))
                }

            }
            this.findViewCached<FloatingActionButton>(Res.id.fab).setOnLongClickListener {
                novel?.run {
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    EventBus.getDefault().post(Message().fillMessage(1002, this))
                }
                true
            }
        }
    }

    /**
     * Builder block for an Anko alert that reloads currentUrl with JavaScript turned on or off, or
     * just closes.
     */
    class JsDialog(private val panel: NovelWebPanel) : (AlertBuilder<DialogInterface>) -> Unit {
        override fun invoke(dlg: AlertBuilder<DialogInterface>) {
            dlg.title = "不建議開啟的功能"
            dlg.message = "不建議啟用JS功能，因為支援JS會使網頁變慢，並且可能會有網站上的廣告出現，除非網站不能正常使用，否則不建議開啟"
            dlg.positiveButton("支援JS") {
                panel.loadPage(panel.currentUrl, true)
                it.dismiss()
            }
            dlg.negativeButton("禁用JS") {
                panel.loadPage(panel.currentUrl, false)
                it.dismiss()
            }
            dlg.neutralPressed("關閉") { it.dismiss() }
        }

    }

    /**
     * The ref is filled by the caller once the dialog is shown, so each button can dismiss it;
     * while it is still null the dismiss is skipped.
     */
    class BookmarkDialog(
        private val panel: NovelWebPanel,
        private val dialog: Ref.ObjectRef<DialogInterface?>
    ) :
        (AlertBuilder<DialogInterface>) -> Unit {
        override fun invoke(dlg: AlertBuilder<DialogInterface>) {
            dlg.title = "請選擇:"
            dlg.customView {
                linearLayout {
                    padding = dlg.ctx.dip(20)
                    orientation = LinearLayout.VERTICAL
                    button {
                        text = "收藏本站"
                        onClick {
                            EventBus.getDefault()
                                .post(Message().fillMessage(
                                    10030,
                                    "1@${panel.webSiteTitle}@${panel.webSite}@${panel.webSiteTitle}"
                                ))
                            dialog.element?.dismiss()
                        }
                    }
                    // The novel entry appears only for names longer than one character;
                    // currentNovelURL is set together with the name in handleUrl, which the !!
                    // relies on.
                    if (panel.currentNovelName != null && panel.currentNovelName!!.length > 1) {
                        button {
                            setTextColor(Color.parseColor("#FF4500"))
                            text = "收藏小說: ${panel.currentNovelName}"
                            onClick {
                                EventBus.getDefault()
                                    .post(Message().fillMessage(
                                        1002, NetNovel(
                                            "",
                                            name = panel.currentNovelName!!,
                                            url = panel.currentNovelURL!!
                                        )
                                    ))
                                dialog.element?.dismiss()
                            }
                        }
                    }
                    button {
                        text = "收藏本頁"
                        onClick {
                            // fall back to the page title, then to the site title
                            val pageName = panel.currentNovelName ?: panel.currentTitle
                            // With no novel and an empty page title, the payload becomes "2@<site
                            // title>@<current url>@<site title>".
                            EventBus.getDefault()
                                .post(Message().fillMessage(
                                    10030,
                                    "2@${if (pageName.length >= 1) pageName else panel.webSiteTitle}@${panel.currentUrl}@${panel.webSiteTitle}"
                                ))
                            dialog.element?.dismiss()
                        }
                    }
                    button {
                        text = "取消"
                        onClick {
                            dialog.element?.dismiss()

                        }
                    }

                }
            }
        }
    }

    fun handleUrl(url: String?): Boolean {
        if (url != null) {
            currentNovelName = null
            currentUrl = url
            // The button stays hidden until the background lookup confirms a novel for this URL.
            this@NovelWebPanel.findViewCached<FloatingActionButton>(Res.id.fab).hide()
            doAsync {
                // Runs on a background thread. The UI block below sets the fields, views and
                // `novel`, only while `url` is still the current page.
                val srcUrl = app!!.getNovelUrl(url)
                var srcName: String? = null
                // The URL must exceed 3 characters and the name 1, so a name like "A" counts as no
                // novel.
                var hasNovel = srcUrl != null && srcUrl.length > 3
                if (hasNovel) {///有小說
                    srcName = app!!.getNovelName(srcUrl!!)
                    hasNovel = srcName != null && srcName.length > 1
                }
                uiThread {
                    // If another page was loaded while the lookup ran, currentUrl has changed and
                    // the stale result is dropped.
                    if (hasNovel && url == currentUrl) {
                        currentNovelURL = srcUrl
                        currentNovelName = srcName
                        novel = NetNovel(
                            url = srcUrl!!, name = srcName!!
                        )
                        this@NovelWebPanel.findViewCached<FloatingActionButton>(Res.id.fab).show()
                    }
                }
            }
        }
        // Returning false lets the WebView load the URL itself; this method only observes it.
        return false
    }

    fun initAgentWeb() {
        val agentWeb =
            AgentWeb.with(ctx)
        agentWeb
                .setAgentWebParent(ctx.findViewById(Res.id.webview), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                 .setMainFrameErrorView(Res.layout.weberr, -1).setWebViewClient(
                    object : WebViewClient() {

                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = handleUrl(url)

                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            // Below Lollipop the default handling is used and no novel detection
                            // runs for that call.
                            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) handleUrl(request?.url.toString()) else return super.shouldOverrideUrlLoading(
                                view,
                                request
                            )
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            view?.title?.run {
                                if (this.length >= 2 && 5 != this.indexOf(":")) {
                                    currentTitle = this
                                    ctx.setTitle(this)
                                }
                            }
                        }
                    })
                .createAgentWeb()
                .ready().also { agent ->
                    preAgentWeb = agent
                }
        // The start page always loads with JavaScript off; JsDialog can reload it with JS on.
        loadPage(webSite, false)
    }

    fun loadPage(url: String, enableJs: Boolean) {
        // Reads the zoom from the WebView about to be replaced so the user's text size survives
        // the reload.
        mWebView?.agentWebSettings?.webSettings?.run {
            currentTextZoom = textZoom
        }
        preAgentWeb?.run {
            appField = null
            // go() replaces mWebView, and JavaScript is set on its settings before the shared zoom
            // setup below.
            mWebView = go(url)?.also { agent ->
                agent.agentWebSettings?.webSettings?.run {
                    javaScriptEnabled = enableJs
                }
            }
            mWebView?.agentWebSettings?.webSettings?.run {
                if (!webviewApply) {
                    webviewApply = true
                    setSupportZoom(true);//支持放大显示
                    builtInZoomControls = true;//显示放大缩小的按钮
                    displayZoomControls = true;
                }
                textZoom = currentTextZoom//缩放比例

            }
            // The title shows the site name whenever the rebuilt NovelSource has one.
            app?.siteName?.run {
                webSiteTitle = this
                ctx.setTitle(this)
            }
            // A load started from code skips shouldOverrideUrlLoading, so the URL is run through
            // handleUrl here to get the same novel detection as a clicked link.
            handleUrl(url)

        }

    }

    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) viewCache = HashMap<Int, View>()
        // The first view found for an id is cached and reused; the unchecked cast and !! throw if
        // the id is absent or the type is wrong.
        return viewCache!!.getOrPut(id) { findViewById<T>(id)!! } as T
    }

    /**
     * Built on first read from ctx and webSite with a fixed display name, and rebuilt after
     * loadPage clears appField.
     */
    var app: NovelSource?
        get() {
            if (appField == null)
                appField = NovelSource(
                    ctx, NetNovel(
                        name = "小說站",
                        url = webSite
                    )
                )
            return appField
        }
        set(value) {
            appField = value
        }
}
