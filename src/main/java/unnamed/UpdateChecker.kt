package unnamed

import android.content.Context
import android.net.ConnectivityManager
import java.net.URLEncoder

/** Stand-in for the maker's SDK update checker: it reports nothing; the unlock taps are only counted. */
object UpdateChecker {
    @JvmField val instance = this
    @JvmField val helper = this
    var unlockTaps = 0

    fun sendDefaultStatus(status: Int) {}

    fun countUnlockTap(ctx: Context) {
        unlockTaps++
    }

    fun urlEncode(text: String): String = URLEncoder.encode(text, "UTF-8")

    fun getNetworkType(ctx: Context): String {
        val info = (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return if (info == null || !info.isConnected) "none" else info.typeName.lowercase()
    }
}
