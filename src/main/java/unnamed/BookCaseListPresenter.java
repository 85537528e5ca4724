/*
 * Presenter for the bookshelf list. It reads, flags and removes shelf books through the
 * BookRepository singleton on the calling thread, and hands any loaded list straight to the
 * fragment.
 */
package unnamed;

import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.fragment.BookCase.BookCaseListFragment;

import java.util.List;

public class BookCaseListPresenter extends BasePresenter<BookCaseListFragment> {
    public void loadBookshelves(int mode,String uuid, String token, int page) {
        List<Bookshelf> list = BookRepository.INSTANCE.getShelfBooks(page, mode);
        getView().showBookshelves(list, page);
    }

    public void updateBookshelf(String uuid, String token, String bookId, int flag) {
        // A flag of 1 stores true; any other value, such as 0 or 2, stores false.
        BookRepository.INSTANCE.setBookFlag(bookId, flag==1);
    }

    public void deleteBookshelves(List<String> id) {
        BookRepository.INSTANCE.removeBooks(id);
        // RefreshEvent is posted only after removeBooks has returned.
        EventBus.getDefault().post(new RefreshEvent());
    }
}
