/*
 * Holds app settings as delegated properties, each read and written through Pref with its own
 * short key and default, plus a separate "flags" preference store opened lazily. Ad hoc string
 * values go by key through the shared SharedPrefsHelper instance. setIfChanged checks the flags
 * store and writes only when the value differs, so callers learn whether a flag changed.
 */
package unnamed

import android.content.SharedPreferences
import android.graphics.Color

object AppSettings {
    /** The instance Java callers read. */
    @JvmField val instance = this

    private var checkUpTime: Long by Pref("cupt", 3600L)
    private var nextCheckUpTime: Long by Pref("nxchkt", 0L)
    /**
     * Opened on first access, so the first setIfChanged call creates it.
     */
    val systemFlags: SharedPreferences by lazy { AppConfig.getPreferences("flags") }

    private var fontSize: Int by Pref("fontSize", 20)
    private var dayMode: Int by Pref("dayMode", 0)
    private var language: Int by Pref("language", 0)
    private var tap: Int by Pref("tap", 0)
    private var sleep: Int by Pref("sleep", 0)
    private var direction: Int by Pref("direction", 0)
    private var audioKey: Int by Pref("audioKey", 0)

    private var color11: Int by Pref("color11", Color.BLACK)
    private var color12: Int by Pref("color12", Color.WHITE)
    private var color21: Int by Pref("color21", Color.WHITE)
    private var color22: Int by Pref("color22", Color.BLACK)


    var sharetime: Int by Pref("stmc", 0)
    var sharemsg: String by Pref("smsgs", "")

    var fbCnt: Int by Pref("fbnbr", 0)
    var searchRanges: String by Pref("shrrng", "")
        private set
    var globalFlip: Int by Pref("gbflp", 0)
    private var useUmeng: Int by Pref("usum", 1)

    var rateCnt: Int by Pref("racnt", 0)
    var rateTips: String by Pref("rats", "作為一隻免費軟體，你會給我們評多少星星?")
        private set
    var rateMsg: String by Pref("rams", "請告訴我們應該怎麼改進? 我們很珍惜也很渴望得到你的5星好評, 感謝!")
        private set


    var ready = false

    fun readString(key: String): String {
        return SharedPrefsHelper.getInstance().getString(key)
    }

    fun readValue(key: String): String {
        return SharedPrefsHelper.getInstance().getString(key)
    }


    fun writeString(key: String, v: String) {
        SharedPrefsHelper.getInstance().putString(key, v)
    }

    // Stores the flag and reports whether it differed from the saved one
    fun setIfChanged(name: String, flag: String): Boolean {
        // A missing entry reads as empty, so an empty flag for a name never stored returns false
        // and stores nothing.
        if (systemFlags.getString(name, "") == flag) {
            return false
        }
        // apply() updates the in-memory value at once and saves to disk in the background, so a
        // repeat call right after this one returns false.
        systemFlags.edit().putString(name, flag).apply()
        return true

    }

}
