/*
 * Fetches the unread notice count for SelfActivity. A result code of "-100" clears the stored
 * login; any other reply goes to showNoticeCount unchanged. onSuccess and onNext both cast the
 * reply to NoticeCountBean and pass it to handleResult.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.bookcase.SelfActivity;
import com.fenbetec.reader.bean.login.NoticeCountBean;

public class SelfPresenter extends BasePresenter<SelfActivity> {

    public SelfPresenter() {

    }

    public void loadNoticeCount(String uuid, String token) {
        ApiProvider.getUserApi().getNoticeCount(uuid, token)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((NoticeCountBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((NoticeCountBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                    }

                    public void handleResult(NoticeCountBean bean) {
                        // On "-100", the activity's private "user" preferences are reset
                        // (login_state false, uuid "0", empty token) and a LockHolder(false) is
                        // posted on the default EventBus, so showNoticeCount is skipped.
                        if (bean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            getView().showNoticeCount(bean);
                        }
                    }
                });
    }
}
