/*
 * Hosts a NovelWebView in a fragment so the user can browse a web page, and shows a help dialog on
 * top of it. A caller gets the fragment from newInstance, which starts it in WinActivity, and then
 * calls open(url) to set webSite. About 300 ms after onCreateView, that stored url is handed to
 * the web view and loaded. Menu creation, menu clicks and the pause, resume and destroy events are
 * all passed on to the web view. The help dialog opens by itself whenever the isHelp preference is
 * above 0.
 */
package org.fennorel.atomic.h

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.fennorel.cm.WinActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import unnamed.NovelWebView
import unnamed.Pref
import unnamed.AppConfig as config
import unnamed.AppDialogs as dialogs

/**
 * The url is stored, not loaded, so open must run before the delayed task in onCreateView fires; a
 * url set later is never loaded.
 */
class MWebReader :Fragment() {
    var webSite: String? = null
        private set

    fun open(url: String) {
        this.webSite = url
    }

    var webView: NovelWebView? = null
        private set

    companion object {
        fun newInstance(ctx: Context): MWebReader {
            val ff = MWebReader()
            WinActivity.startFragment(ctx, "網頁閱讀", ff)
            return ff
        }
    }

    /**
     * Kept in a preference under the key wmshelp with a default of 1, so help shows on first use;
     * the second dialog button sets it to 0 for good.
     */
    var isHelp by Pref<Int>("wmshelp", 1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val context = this.activity!!
        // A new NovelWebView is built on each view creation, replacing any earlier one.
        webView = NovelWebView(context)

        if(isHelp > 0) {
            showHelp(true)
        }

        // The load is delayed 300 ms so that a caller's open(url), made right after newInstance,
        // has set webSite; when it is still null, nothing loads.
        Handler().postDelayed({
            this.webSite?.let {
                webView?.webSite = it
                webView?.loadPage(it, false)
            }
        }, 300)


        return webView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The group and item ids are both 9, which is the id onOptionsItemSelected checks for.
        menu?.add(9,9,0,"幫助資訊")
        webView?.onCreateOptionsMenu(menu, inflater)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * When showDisb is true, as on automatic display, the problem list is swapped for a short note
     * and a second button is added that turns automatic help off. From the menu, showDisb is
     * false, so the full list shows with only a close button.
     */
    fun showHelp(showDisb: Boolean = false) {
        val message = """
                    此功能為了可以直接閱讀網頁上的小說而設計。
                    <br><br>流覽網頁，找到你喜歡的書，點進去閱讀
                    <br><br>請注意當螢幕上出現的${"<font color='red'>『笑臉』</font>"}，按他就對了
            """
        var more = """
            <br><b>可能存在的問題:</b>
            <br>1.不是每個頁面都會有${"<font color='red'>『笑臉』</font>"}，他最有可能出現在簡介頁，目錄頁，小說閱讀頁等地方
            <br>2.有些頁面比較慢，所以${"<font color='red'>『笑臉』</font>"}可能不會馬上出現，你需要耐心等待一下下
            <br>3.有些網站不正常（例如不能搜尋），請点開選單進入并打开進階設定試試
        """
        if(showDisb) {
            more = "<br><br>(閱讀時小說會轉成你設定的語言)<br><br>可點開選單得到更多幫助"
        }
        activity!!.alert {
            title = "幫助"
            customView {
                scrollView {
                    linearLayout {
                        padding = dip(20)
                        orientation = LinearLayout.VERTICAL
                        textView {
                            textSize = 16f
                            // Html.fromHtml renders the br, b and font tags inside the strings.
                            text = Html.fromHtml(message)
                        }
                        textView {
                            textSize = 16f
                            text = Html.fromHtml(more)
                        }
                    }
                }
            }
            positiveButton("關閉") {
                it.dismiss()
            }
            if(showDisb) {
                negativeButton("不再顯示") {
                    it.dismiss()
                    isHelp = 0
                }
            }
        }.show()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.itemId == 9) {
            showHelp()
        }
        // Item 9 still falls through here after opening help; the web view's result is returned
        // when the view exists, otherwise the fragment default.
        return webView?.onOptionsItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // While config.flv is below 1, only dialogs.pickFile is shown, and the method returns
            // before the web view is set up and before super is called.
            if(config.flv < 1) {
                dialogs.pickFile(context!!)
                return
            }
            // Retry once the view has been created
            if(webView == null) {
                // Each retry posts another one while the view is still null, so this polls every
                // 300 ms until onCreateView has run.
                Handler().postDelayed({
                    setUserVisibleHint(isVisibleToUser)
                }, 300)
            }
            webView?.initViews()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onPause() {
        // The lifecycle calls go to the web view first and then to super; each is skipped silently
        // when any link in the chain is null.
        webView?.mWebView?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.mWebView?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        webView?.mWebView?.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }
}
