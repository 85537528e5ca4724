/*
 * Small shared helpers: Chinese script conversion through ChineseConverter, time and number
 * parsing, Message and Site filling, typed reads from string maps, query-string splitting and a
 * progress dialog. The only shared state is the lazily compiled numberFinder regex.
 */
@file:JvmName("AppUtilsKt")

package unnamed

import android.app.Activity
import android.content.Context
import android.os.Message
import java.net.URLDecoder
import java.sql.Timestamp
import org.fennorel.atomic.m.SiteConfig
import org.fennorel.cm.m.Site

val numberFinder by lazy { "[0-9]+".toRegex() }

@JvmOverloads
fun String.convertToTraditional(ctx: Context = AppConfig.instance.getCtx()): String = ChineseConverter.getInstance(ctx).convert(this, true)

@JvmOverloads
fun String.convertToSimplified(ctx: Context = AppConfig.instance.getCtx()): String = ChineseConverter.getInstance(ctx).convert(this, false)

/**
 * The comparison is strictly less than: with seconds = 10 and startMillis exactly 10,000 ms ago,
 * the result is false.
 */
fun isWithinSeconds(startMillis: Long, seconds: Long) = (System.currentTimeMillis() - startMillis) < (1000*seconds)
/**
 * Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss" form. Any other text prints the stack trace
 * and yields 0.
 */
fun String.timestampToSeconds() = try { (Timestamp.valueOf(this).time/1000).toInt() } catch (e: Exception) { e.printStackTrace(); 0 }
/**
 * Only the first run of digits counts: "ch12v3" gives 12. No digits, or a run too long for Int,
 * gives defaultValue.
 */
fun String.extractNumber(defaultValue:Int) = numberFinder.find(this)?.value?.toIntOrNull() ?: defaultValue

/**
 * With extra set, obj becomes listOf(extra, obj), so extra sits at index 0. With obj null, extra
 * is ignored and obj keeps its old value.
 */
fun Message.fillMessage(what: Int, obj: Any? = null, extra: Any? = null): Message {
    this.what = what
    if (obj == null) return this
    this.obj = if (extra == null) obj else listOf(extra, obj)
    return this
}
fun Site.applySiteConfig(config: SiteConfig){
    // sid is the file name up to the first dot: "a.b.json" gives "a".
    sid = config.file.split(".")[0]
    title = config.name
    url = config.url
    host = config.host
    tags = config.file
    ext1 = config.version
    sort = config.act
    // act feeds both sort and kind. A negative act gives kind 0, and zero or more gives 1.
    if(config.act < 0){
        kind = 0
    } else {
        kind = 1
    }
}

@JvmOverloads
fun Map<String, String>.getIntOr(key: String, def: Int = 0): Int {
    // A present but non-numeric value makes toInt throw instead of returning def.
    return this[key]?.toInt() ?: def
}
@JvmOverloads
fun Map<String, String>.getStringOr(key: String, defv: String = ""): String {
    return this[key] ?: defv
}

/**
 * "x?act=1&id=2" gives {act=1, id=2}; keys and values are URL-decoded, a key without "=" gets "".
 */
fun parseQueryParams(url: String): Map<String, String> {
    val params = LinkedHashMap<String, String>()
    url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.forEach {
        // A repeated key overwrites the earlier value but keeps its first position in the
        // LinkedHashMap.
        params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
    return params
}

/** The loading dialog the site views show while they fetch. */
fun createDialog(ctx: Context, message: String) = ProgressDialogHelper(ctx as Activity, message)
