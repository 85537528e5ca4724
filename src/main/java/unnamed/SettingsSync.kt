/*
 * Takes downloaded settings JSON, parses it as a list of Share and calls sync() on each entry,
 * leaving its fields as received.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Share

object SettingsSync : (String) -> Unit {
    override fun invoke(it: String) {
        val token = Gson().fromJson<Any>(it, ShareListToken().type) as? List<Share>
        if (token != null) {
            for (share in token) {
                share.sync()
            }
        }
    }

    class ShareListToken : TypeToken<List<Share>>()
}
