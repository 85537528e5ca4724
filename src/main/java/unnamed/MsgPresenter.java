/*
 * Fetches one page of the notice list, with type argument 1, for the message fragment and passes
 * the response to showNotices along with its page number. A "-100" result instead writes
 * login_state false, uuid "0" and an empty token into the "user" preferences and posts
 * LockHolder(false) on the default EventBus. The request passes through the API transformer, then
 * the scheduler transformer, then the fragment's lifecycle binding.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.login.NoticeListBean;
import com.fenbetec.reader.fragment.BookCase.MsgFragment;

import java.util.Objects;

public class MsgPresenter extends BasePresenter<MsgFragment> {

    public void loadNotices(String uuid, String token, final int page) {
        ApiProvider
                .getUserApi()
                .getNoticeList(uuid, token, 1, page)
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
                            // requireNonNull throws if the fragment has no activity when the reply
                            // arrives, so in that case the preferences are not written.
                            SharedPreferences preferences = Objects.requireNonNull(getView().getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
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
