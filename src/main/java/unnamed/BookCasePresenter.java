/*
 * Presenter bound to BookCaseFragment; it declares no methods of its own.
 */
package unnamed;

import com.fenbetec.reader.fragment.BookCase.BookCaseFragment;

public class BookCasePresenter extends BasePresenter<BookCaseFragment> {
}
