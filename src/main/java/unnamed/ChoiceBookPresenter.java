/*
 * Runs three read-API requests for ChoiceBookActivity and hands each reply to the view. Each
 * request shows the loading indicator first, is composed with XApi.io, XApi.mainThread and the
 * view's bindToLifecycle, and hides the indicator on either a reply or a NetError. onSuccess and
 * onNext both pass the reply to handleResult after casting it to the expected bean, so a reply of
 * another type throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.circle.ChoiceBookActivity;
import com.fenbetec.reader.bean.KeyWordBean;
import com.fenbetec.reader.bean.booklist.BookListBean;
import com.fenbetec.reader.bean.rank.RankTypeListBean;

public class ChoiceBookPresenter extends BasePresenter<ChoiceBookActivity> {

    public ChoiceBookPresenter() {
    }

    /**
     * Requests bookshelf books for the given type, uuid, token and page, with a fixed "0" as the
     * fourth argument.
     */
    public void loadBookList(int type, String uuid, String token, int page) {
        // The matching hideLoading sits in both onError and handleResult, so the indicator is
        // cleared whichever callback fires.
        getView().showLoading();
        // A new subscriber is created on each call, so overlapping calls each deliver their own
        // reply to the view.
        ApiProvider.getReadApi().getBookshelfBooks(type, uuid, token, "0", page)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    protected void onError(NetError e) {
                        getView().hideLoading();
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((BookListBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BookListBean) o);
                    }

                    public void handleResult(BookListBean bean) {
                        getView().hideLoading();
                        // "-100" clears login_state, uuid and token in the private "user"
                        // preferences and passes a LockHolder(false) to EventBus.getDefault().post. showBookshelf
                        // is not called in that case.
                        if (bean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            getView().showBookshelf(bean);
                        }
                    }
                });
    }

    /**
     * Shows loading, then asks searchSuggestions for the keyword. A NetError both hides the
     * indicator and closes the popup.
     */
    public void searchKeyWords(String keyword) {
        getView().showLoading();
        ApiProvider.getReadApi().searchSuggestions(keyword)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((KeyWordBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((KeyWordBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                        getView().hideLoading();
                        getView().dismissPopup();
                    }

                    public void handleResult(KeyWordBean bean) {
                        getView().hideLoading();
                        // A non-empty data list goes through StringUtil.convertByMode and is cast
                        // back to KeyWordBean for showSearchSuggestions. An empty list closes the
                        // popup instead.
                        if (bean.getData().size() > 0) {
                            getView().showSearchSuggestions((KeyWordBean) StringUtil.convertByMode(bean));
                        } else {
                            getView().dismissPopup();
                        }
                    }
                });
    }

    /**
     * Calls searchBooks with uuid, token and page, and passes the RankTypeListBean unchanged to
     * showSearchResult.
     */
    public void loadRankList(String uuid, String token, int page) {
        getView().showLoading();
        ApiProvider.getReadApi().searchBooks(uuid, token, page)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((RankTypeListBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((RankTypeListBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                        getView().hideLoading();
                    }

                    public void handleResult(RankTypeListBean bean) {
                        getView().hideLoading();
                        // page is the method argument captured by the subscriber, so the view
                        // receives the page number that was requested alongside the result.
                        getView().showSearchResult(bean, page);
                    }
                });
    }
}
