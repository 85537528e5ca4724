/*
 * Presenter bound to BookChaptersActivity; it declares no methods of its own.
 */
package unnamed;

import com.fenbetec.reader.activity.detail.BookChaptersActivity;

public class BookChaptersPresenter extends BasePresenter<BookChaptersActivity> {
}
