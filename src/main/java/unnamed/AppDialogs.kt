package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenbetec.reader.activity.login.SuggestionActivity
import com.fenbetec.reader.activity.menu.FileSystemActivity

/**
 * Stand-in for the maker's SDK dialogs. The update/ad step before the reader runs its callback; there
 * is no rating or promotion dialog; feedback (type 1) opens the app's own feedback screen; sharing
 * hands the text and link to the system's share sheet.
 */
object AppDialogs {
    @JvmField val instance = this

    fun showFeedback(act: Context, type: Int, callback: Runnable?) {
        if (type == 1) act.startActivity(Intent(act, SuggestionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        callback?.run()
    }

    fun showRatingIfNeeded(act: Activity, days: Int) = false

    fun checkUpdate(ctx: Context, callback: Runnable) = callback.run()

    fun shareApp(ctx: Context) = openLink(ctx, AppConfig.downloadUrl, AppGlobals.defaultText)

    /** While the feature level is off, the web screens only offer the local import, which shelves the picked book file. */
    fun pickFile(ctx: Context) = ctx.startActivity(Intent(ctx, FileSystemActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    fun openLink(ctx: Context, url: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$text $url")
        ctx.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
