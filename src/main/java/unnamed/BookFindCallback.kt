/*
 * Runs the blocking book lookup on the calling thread and hands the result, null when nothing
 * fits, to fn on the UI thread.
 */
package unnamed

import unnamed.BookModels.BookInfo
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BookFindCallback(private val title : String, private val author: String, private val match: Boolean, val fn : (BookInfo?) -> Unit) : (AnkoAsyncContext<BookSearch>) -> Unit
{
  override fun invoke(receiver: AnkoAsyncContext<BookSearch>)
  {
    val result = BookSearch.findBook(title, author, match)
    receiver.uiThread { fn(result) }
  }
}
