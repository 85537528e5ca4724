/*
 * Works as an Anko doAsync block. It fetches the sources for a book off the main thread and then,
 * on the UI thread, lets the user pick one. The loading dialog is closed in both cases: when no
 * list comes back and when one does. Picking a source rewrites the sid query value in book.url. It
 * then posts message 10011 carrying the book on the default EventBus. The positive button opens a
 * Searcher instead.
 */
package org.fennorel.atomic.h

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Message
import org.fennorel.cm.m.Book
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import unnamed.DismissClickListener
import org.greenrobot.eventbus.EventBus
import unnamed.NovelSource
import unnamed.ProgressDialogHelper
import unnamed.SimpleDismissListener
import unnamed.SiteListAdapter
import unnamed.fillMessage
import unnamed.getStringOr
import unnamed.parseQueryParams

internal class SourceLoader(
    private val app: NovelSource,
    private val book: Book,
    private val loading: ProgressDialogHelper,
    private val ctx: Context,
    private val autoShowSearchWin: Boolean
) : Function1<AnkoAsyncContext<Searcher.Companion>, Unit> {
    override fun invoke(receiver: AnkoAsyncContext<Searcher.Companion>) {
        val title = book.title
        val author = book.author
        val url = book.url
        // A null author is sent as an empty string.
        val list = app.getSources(title, author ?: "", url)
        if (list == null) receiver.uiThread { loading.dismiss() }
        list?.let { sources ->
            val seled = parseQueryParams(book.url).getStringOr("sid", "0")
            receiver.uiThread {
                loading.dismiss()
                val adapter = SiteListAdapter(sources, seled)
                val builder = AlertDialog.Builder(ctx)
                builder.setTitle("請選擇來源")
                        .setPositiveButton("搜尋更多來源...") { d,_->
                            d.dismiss()
                            Searcher.newInstance(ctx).search(book.title, book.author)
                        }
                        .setNegativeButton("退出", DismissClickListener)
                        .setSingleChoiceItems(adapter, 0, SimpleDismissListener)
                        .create()
                val dialog = builder.show()
                // This is set after show() so the handler can close the dialog it belongs to.
                adapter.setOnItemClickListener{ i->
                    val s = sources.get(i)
                    s?.let {
                        // For example, with seled "3" and a picked sid of 5, "sid=3" in the url
                        // becomes "sid=5".
                        book.url = book.url.replace("sid=$seled", "sid=${it.sid}")
                        // With autoShowSearchWin on, the hosting Activity closes before the event
                        // is posted; any other context is left open.
                        if(autoShowSearchWin) (ctx as? Activity)?.finish()
                        EventBus.getDefault().post(Message().fillMessage(10011, book))
                    }
                    dialog.dismiss()
                }
            }
        }
    }
}
