/*
 * Takes downloaded read-log JSON and sets every Book to system 1002, the value queryReadLog
 * filters on, before sync() stores it locally.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Book

object ReadLogSync : (String) -> Unit {
    override fun invoke(it: String) {
        val token = Gson().fromJson<Any>(it, BookListToken().type) as? List<Book>
        if (token != null) {
            for (bookInfo in token) {
                // 1002 marks read-log entries
                bookInfo.system = 1002
                bookInfo.sync()
            }
        }
    }

    class BookListToken : TypeToken<List<Book>>()
}
