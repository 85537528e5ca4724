/*
 * Collects app-wide startup and activity-lifecycle hooks in one singleton. initAndLaunch does
 * one-time setup by applying server settings, storing the context, initialising AppConfig and
 * starting the crash handler. The onResume and onPause hooks forward to MobclickAgent only while
 * the "um" preference parses above zero, and onResume also decides on the rating, share or disable
 * steps from AppConfig.instance.uacTime. isActive, which is built on AppConfig.instance.flv, gates
 * runIfActive and redirectIfInactive. When the reader.server system property is set, every server
 * URL is rebuilt from it, and routed sends an OkHttpClient through that host as an HTTP proxy.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenbetec.reader.MainActivity
import com.fenbetec.reader.activity.menu.FileSystemActivity
import com.umeng.analytics.MobclickAgent
import com.v3reader.book.R
import java.util.Random
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import okhttp3.OkHttpClient
import org.jetbrains.anko.alert

object AppBootstrap {

    /**
     * The value is parsed once, on first use, and defaults to "1", so analytics stay on unless the
     * preference is set otherwise; a non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    private val useUmengLazy = lazy{
        Integer.valueOf(SharedPrefsHelper.getInstance().getString("um", "1"))
    }
    val useUmeng
        get() = useUmengLazy.value
    private var initialized = false

    fun initStatistics(act: Activity) {
        if (useUmeng > 0) {
            MobclickAgent.setScenarioType(act, MobclickAgent.EScenarioType.E_UM_NORMAL)
            MobclickAgent.setCatchUncaughtExceptions(false)
        }

        AppDialogs.instance.showFeedback(act, 0, null)
        UpdateChecker.instance.sendDefaultStatus(3)
    }

    fun applyServerConfig() {

        // The built-in URLs are set first so that the property block can overwrite them.
        AppGlobals.webBaseUrl = "http://api.books-service.example/web"
        AppGlobals.apiBaseUrl = "http://api.books-service.example/v2"
        // -Dreader.server=http://127.0.0.1:PORT/ points every server at the stand-in (stubs/standin)
        System.getProperty("reader.server")?.let { s ->
            ApiProvider.baseUrl = s; BookRepository.downloadHost = s
            AppGlobals.webBaseUrl = s + "web"; AppGlobals.apiBaseUrl = s + "v2"
            // These URLs are written to the "system" preferences, and apply() commits them
            // asynchronously.
            AppContextHolder.getContext().getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("st_url2", s + "v2/express/sto")
                .putString("st_url1", s + "st").putString("zhzi_url2", s + "zha").apply()
        }
        AppGlobals.launchFlag = 102
        AppGlobals.appPageUrl = "http://api.books-service.example/web/app.html"
        AppGlobals.defaultText = "這隻軟體非常不錯，我正在使用，強烈推薦給你試試"
        AppConfig.instance.dbPath = 1
        AppConfig.instance.pdid = "E"
        AppConfig.instance.version = 102
        // This runs after the override, so downloadUrl follows the property as well.
        AppConfig.instance.downloadUrl = AppGlobals.webBaseUrl
    }
    /** -Dreader.server: hosts the client calls by a fixed address (DumSite's API) go to the stand-in as its proxy, https as http. */
    fun routed(client: OkHttpClient): OkHttpClient = System.getProperty("reader.server")?.let { URL(it) }?.let { proxied(client.newBuilder(), it.host, it.port).build() } ?: client

    /** Sends the requests through the HTTP proxy at host:port, https as http; the answer keeps the url asked for. */
    fun proxied(b: OkHttpClient.Builder, host: String, port: Int): OkHttpClient.Builder = b.proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port)))
        .addInterceptor { c -> val url = c.request().url(); c.proceed(c.request().newBuilder().url(url.newBuilder().scheme("http").build()).build())
            .let { r -> r.newBuilder().request(r.request().newBuilder().url(r.request().url().newBuilder().scheme(url.scheme()).build()).build()).build() } }

    fun initAndLaunch(mainApp: Context) {
        // This guard makes the body run once per process even if several components call it.
        if (!AppBootstrap.initialized) {
            AppBootstrap.initialized = true
            // The server settings and AppConfig fields are already in place when
            // AppConfig.instance.init runs.
            applyServerConfig()
            AppGlobals.appContext = mainApp
            AppConfig.instance.init(mainApp, "novelthree")
            CrashHandler.getInstance().start(mainApp, AppFlavor.instance.getCrashMode(), MainActivity::class.java)
        }
    }


    fun onStop(act: Activity) {
        // Every stop first downloads all and then uploads all.
        SyncUploader.downloadAll()
        SyncUploader.uploadAll()
    }


    fun onResume(act: Activity) {
        if (useUmeng > 0) {
            MobclickAgent.onResume(act)
        }

        // The share prompt is considered only when uacTime exceeds 10 and showRatingIfNeeded
        // returns false; for example, uacTime 12 with no rating dialog leads to promptShare.
        if (AppConfig.instance.uacTime > 10 && !AppDialogs.instance.showRatingIfNeeded(act, 7)) {
            promptShare(act)
        }

        // For example, uacTime 5, flip level 2 and globalFlip 1 give enabled = false.
        if (8 > AppConfig.instance.uacTime && AppFlavor.instance.getFlipLevel() > AppSettings.globalFlip) {
            AppConfig.instance.enabled = false
        }
    }


    fun onPause(act: Activity) {
        if (useUmeng > 0)
            MobclickAgent.onPause(act)
    }

    fun runIfActive(fn: () -> Unit) {
        if (AppBootstrap.isActive) {
            fn()
        }
    }

    val isActive: Boolean
        get() {
            // This is evaluated again on every read; a positive flv means active.
            val active = AppConfig.instance.flv > 0
            // Also records the inactive state for BaseActivity
            BaseActivity.restricted = !active
            return active
        }

    fun redirectIfInactive(ctx: Context): Boolean {
        if (!isActive) {
            // Returning true tells the caller that navigation has already happened.
            ctx.startActivity(Intent(ctx, FileSystemActivity::class.java));
            return true
        }
        return false
    }

    fun openFeedback(ctx: Context) {
        UpdateChecker.instance.countUnlockTap(ctx)
    }

    fun showPromo(act: Activity) {
        AppDialogs.instance.showFeedback(act, 1, null)
    }

    fun startActivityAfterAd(ctx: Activity, intent: Intent, requestCode: Int) {
        // The intent starts only from inside the callback given to checkUpdate.
        AppDialogs.instance.checkUpdate(ctx) {
            ctx.startActivityForResult(intent, requestCode)
        }
    }

    fun promptShare(ctx: Context) {
        // nextInt(10) returns 0 to 9, so the dialog has a 1-in-10 chance, and it also needs share
        // state at or below 0 and uacTime of at least 10.
        val value = Random().nextInt(10)
        if (1 == value && AppFlavor.instance.getShareState() <= 0 && 10 <= AppConfig.instance.uacTime) {
            val application = ctx.getString(R.string.app_name)
            val message = "可以把${application}app分享給你的朋友嗎❤？${application}需要你的支持！"
            ctx.alert {
                title = "邀請朋友免費看小說"
                this.message = message
                negativeButton("取消") { it.dismiss() }
                positiveButton("立即分享給朋友") {
                    AppDialogs.instance.openLink(ctx, AppConfig.instance.downloadUrl, AppGlobals.defaultText)
                }
            }.show()
        }
    }
}
