/*
 * Tags report URLs with the install id and version, and gathers device details.
 */
package unnamed

import android.os.Build

/**
 * What the reports tell the server about the install they come from: its id (AppConfig.vid) and
 * its build.
 */
object AppUtils {
    /**
     * Adds & when the URL already has a query, so "a?x=1" becomes "a?x=1&uuid=…&ver=2", while "a"
     * becomes "a?uuid=…&ver=2".
     */
    fun appendUuidParams(url: String): String =
            url + (if (url.contains("?")) "&" else "?") + "uuid=" + UpdateChecker.urlEncode(AppConfig.vid) +
                    "&ver=" + AppConfig.version

    fun getBuildInfo(): MutableMap<String, String> =
            hashMapOf("model" to Build.MODEL, "sdk" to Build.VERSION.SDK_INT.toString(), "ver" to AppConfig.version.toString())
}
