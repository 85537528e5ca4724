/*
 * Fetches one page of a book's comments through the read API and passes the result, with the
 * requested page number, to the fragment's showComments. Errors are ignored, and no language
 * conversion is applied.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.bookinfo.BookAllDiscussBean;
import com.fenbetec.reader.fragment.BookDiscussListFragment;

public class BookDiscussListPresenter extends BasePresenter<BookDiscussListFragment> {

    public void loadBookDiscuss(String book,String sort,String type, int pages){
        ApiProvider.getReadApi().getBookComments(book,sort,type,pages)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber(){
                    @Override
                    public void onSuccess(ApiResult model) {
                        // onSuccess and onNext both cast their argument and forward it to the same
                        // handler, so either callback updates the view.
                        BookAllDiscussBean bookAllDiscussBean = (BookAllDiscussBean)model;
                        handleDiscussList(bookAllDiscussBean);
                    }

                    @Override
                    public void onNext(Object o) {
                        BookAllDiscussBean bookAllDiscussBean = (BookAllDiscussBean)o;
                        handleDiscussList(bookAllDiscussBean);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }

                    public void handleDiscussList(BookAllDiscussBean bookAllDiscussBean){
                        // pages is passed through unchanged, alongside the comments bean.
                        getView().showComments(bookAllDiscussBean, pages);
                    }
                });
    }

}
