/*
 * Searches Sogou for the title and author on the calling thread and, when the found book's title
 * and author equal or contain the requested ones, fills its details and passes it to fn on the UI
 * thread; otherwise fn is never called.
 */
package unnamed

import unnamed.BookModels.BookInfo
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BookSearchCallback(private val title : String, private val author : String, private val fn : (BookInfo) -> Unit) : (AnkoAsyncContext<BookSearch>) -> Unit
{
  override fun invoke(receiver: AnkoAsyncContext<BookSearch>)
  {
    val 搜狗 = BookSearch.searchSogou(title, author, 1)
    (搜狗)?.forEach { book ->
      if (book.title == title && book.author == author) {
        BookSearch.fillDetailFromUrl(book)
        receiver.uiThread { fn(book) }
        return
      }
      else if (book.title.contains(title) && book.author.contains(author)) {
        BookSearch.fillDetailFromUrl(book)
        receiver.uiThread { fn(book) }
      }
    }
  }
}
