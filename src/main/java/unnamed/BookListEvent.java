/*
 * Event carrying a list of books and whether it comes from a refresh; the raw list is stored
 * unchecked into the typed field.
 */
package unnamed;

import com.fenbetec.reader.bean.ArticleDetailBean;

import java.util.List;

public class BookListEvent implements EventBus.EventCallback {

    List<ArticleDetailBean.DataBooksBean> books;
    boolean refreshing;

    public BookListEvent(List books, boolean refreshing) {
        this.books = books;
        this.refreshing = refreshing;
    }
}
