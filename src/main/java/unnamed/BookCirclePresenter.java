/*
 * Fetches one page of the notice list, with type argument 2, for the book-circle fragment. A
 * normal reply goes to showNotices together with its page number. A "-100" result instead writes
 * login_state false, uuid "0" and an empty token into the "user" preferences and posts
 * LockHolder(false) on the default EventBus. The request passes through the API transformer, then
 * the scheduler transformer, then the fragment's lifecycle binding. Both onSuccess and onNext feed
 * the same handler.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.login.NoticeListBean;
import com.fenbetec.reader.fragment.BookCase.BookCircleFragment;

import java.util.Objects;

public class BookCirclePresenter extends BasePresenter<BookCircleFragment> {

    /**
     * page is final so the anonymous subscriber can hand it back to showNotices, letting the view
     * place the notices on the page it asked for.
     */
    public void loadNotices(String uuid, String token, final int page) {
        ApiProvider
                .getUserApi()
                .getNoticeList(uuid, token, 2, page)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleNotices((NoticeListBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleNotices((NoticeListBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }

                    public void handleNotices(NoticeListBean noticeListBean) {
                        if (noticeListBean.getResult().equals("-100")) {
                            // The fragment's activity is required to be non-null here, so a reply
                            // that arrives while the fragment has no activity throws
                            // NullPointerException and no preference is written.
                            SharedPreferences preferences = Objects.requireNonNull(getView().getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
                            // Each put goes through its own editor and apply, so the three entries
                            // are written as separate asynchronous commits.
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        } else
                            getView().showNotices(noticeListBean, page);
                    }
                });
    }

}
