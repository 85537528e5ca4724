/*
 * Takes downloaded bookshelf JSON and forces every Book to system 1001, the value queryBookshelf
 * filters on, before sync() stores it, whatever the server sent.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.fennorel.cm.m.Book

object BookshelfSync : (String) -> Unit {
    override fun invoke(it: String) {
        val token = Gson().fromJson<Any>(it, BookListToken().type) as? List<Book>
        if (token != null) {
            for (bookInfo in token) {
                // 1001 marks bookshelf entries
                bookInfo.system = 1001
                bookInfo.sync()
            }
        }
    }

    class BookListToken : TypeToken<List<Book>>()
}
