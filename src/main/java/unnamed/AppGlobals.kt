/*
 * Holds process-wide mutable settings. @JvmField makes them plain static fields for Java callers,
 * and AppConfig.init sets savePath.
 */
package unnamed

import android.content.Context

/** Stand-in for the maker's SDK globals: the server addresses and texts that AppBootstrap sets. */
object AppGlobals {
    @JvmField var webBaseUrl = ""
    @JvmField var apiBaseUrl = ""
    @JvmField var appPageUrl = ""
    @JvmField var defaultText = ""
    @JvmField var savePath = ""
    @JvmField var launchFlag = 0
    @JvmField var appContext: Context? = null
}
