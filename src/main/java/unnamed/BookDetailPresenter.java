/*
 * Loads a book's detail into BookDetailActivity by one of two routes. The repository route is
 * taken when the URL is recognised as a book URL or the id is empty; otherwise the read API is
 * used. The repository route reports through a Kotlin callback and shows the no-network view when
 * it receives null. The API route runs through an Rx subscriber tied to the activity's lifecycle.
 * Under the traditional language setting, that route converts the bean's text before display.
 * loadBookDetail shows the loading state before it picks a route.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.google.gson.Gson;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import rx.Subscriber;
import com.fenbetec.reader.bean.bookinfo.BookDetailBean;

public class BookDetailPresenter extends BasePresenter<BookDetailActivity> {

    public void loadBookDetail(final String bookId, String url) {
        getView().showLoading();
        // "".equals keeps a null bookId from throwing; a null id with a non-book URL still goes to
        // fetchBookDetail.
        if (BookRepository.INSTANCE.isBookUrl(url) || "".equals(bookId)) {

            BookRepository.INSTANCE.loadBookDetail(url, new Function1() {
                @Override
                public Object invoke(Object o) {
                    // The raw Function1 receives an untyped argument, so it is cast to
                    // BookDetailBean before handling.
                    return handleBookDetail((BookDetailBean) o);
                }

                public Unit handleBookDetail(BookDetailBean detailBean) {
                    BookDetailActivity view = getView();
                    // A null view skips every update, including dismissing the loading state.
                    if (view != null) {
                        view.dismissLoading();
                        if (detailBean == null) {
                            view.showNoNetwork();
                        } else {
                            view.fillDetail(detailBean);
                        }
                    }
                    // Returns null as the Unit result of the callback.
                    return null;
                }
            });
        } else {
            fetchBookDetail(bookId);
        }
    }

    /**
     * Uses a Subscriber with onNext, onCompleted and onError instead of ApiSubscriber. Errors print their
     * stack trace.
     */
    public void fetchBookDetail(String bookId){

        // The stream passes apiTransformer, then schedulerTransformer, then bindToLifecycle, so
        // the subscription is tied to the activity's lifecycle.
        ApiProvider.getReadApi().getBookInfo(bookId)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new Subscriber(){
                    @Override
                    public void onNext(Object o) {
                        BookDetailBean bookDetailBean = (BookDetailBean)o;
                        handleBookDetail(bookDetailBean);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        getView().dismissLoading();
                        getView().showNoNetwork();
                    }

                    public void handleBookDetail(BookDetailBean detailBean){
                        // Only "simple" and "traditional" are matched; any other language value
                        // shows nothing.
                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{
                                getView().fillDetail(detailBean);
                                break;
                            }
                            case "traditional":{
                                // The conversion round-trips the bean: serialize it to JSON, run
                                // StringUtil.processText over the whole JSON text, then parse it
                                // back into a new BookDetailBean for the view.
                                Gson gsonHelper= new Gson();
                                String TextGson = gsonHelper.toJson(detailBean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                BookDetailBean detailBeans = gsonHelper.fromJson(TradTextGson, BookDetailBean.class);
                                getView().fillDetail(detailBeans);
                            }
                        }
                    }
                });
    }
}
