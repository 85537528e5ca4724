/*
 * Keys are used as given and values are UTF-8 encoded, so {q: "a b"} becomes "q=a+b".
 */
package unnamed

import java.net.URLEncoder

/** Form-encodes request parameters as name=value pairs joined by '&'. */
object NetUtil {
    fun buildCommonParams(data: Map<String, Any>): String =
            data.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
}
