/*
 * Takes downloaded bookmark JSON, parses it as a list of Marks and stores each one through sync();
 * a null parse result does nothing.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Marks

object BookmarksSync : (String) -> Unit {
    override fun invoke(it: String) {
        val token = Gson().fromJson<Any>(it, MarksListToken().type) as? List<Marks>
        if (token != null) {
            for (marks in token) {
                marks.sync()
            }
        }
    }

    class MarksListToken : TypeToken<List<Marks>>()
}
