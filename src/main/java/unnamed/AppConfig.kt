/*
 * Keeps the app's settings and counters in the "config" preferences file and holds the application
 * context. init must run first: it sets that context, picks the save directory, counts launches
 * and assigns an install id.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import java.util.UUID

/**
 * Stand-in for the maker's SDK configuration: the remote feature level (flv), usage counters and ids.
 * It keeps its values in the app's preferences; flv is 1 unless the "config" preferences say otherwise.
 */
object AppConfig {
    @JvmField val instance = this
    private lateinit var ctx: Context
    var dbPath = 0
    var pdid = ""
    var version = 0
    var downloadUrl = ""
    var enabled = true

    /**
     * Each access reads from preferences, so a value written there takes effect at once.
     */
    val flv: Int
        get() = getPreferences("config").getInt("flv", 1)
    val uacTime: Int
        get() = getPreferences("config").getInt("uac", 0)
    val vid: String
        get() = getPreferences("config").getString("vid", "")!!

    fun init(context: Context, name: String) {
        ctx = context.applicationContext
        // Falls back to a private internal directory when external storage gives no directory.
        AppGlobals.savePath = (context.getExternalFilesDir(name) ?: context.getDir(name, Context.MODE_PRIVATE)).path
        val prefs = getPreferences("config")
        // Counts init calls under "uac", so the third call leaves 3. vid is written only if
        // absent, so it stays fixed for the install.
        val edit = prefs.edit().putInt("uac", prefs.getInt("uac", 0) + 1)
        if (!prefs.contains("vid")) edit.putString("vid", UUID.randomUUID().toString())
        edit.apply()
    }

    fun getCtx(): Context = ctx

    /** The maker's remote count of site tables; 0 keeps the site tabs empty. */
    fun getCountOfSiteTable(): Int = getPreferences("config").getInt("sites", 1)

    fun getPreferences(name: String): SharedPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun isStorageWritable(context: Context, name: String): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && context.getExternalFilesDir(name) != null
}
