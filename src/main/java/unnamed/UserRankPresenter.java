/*
 * Fetches the user's rank level for the rank activity and shows it through showLevel. On a "-100"
 * result it instead rewrites the login entries in the "user" preferences, toasts the server
 * message and posts LockHolder(false). The loading dialog is dismissed on every path: normal
 * result, "-100" or network error. The request passes through the API transformer, then the
 * scheduler transformer, then the view's lifecycle binding.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.Mine.UserRankActivity;
import com.fenbetec.reader.bean.LevelBean;

public class UserRankPresenter extends BasePresenter<UserRankActivity> {

    public void loadUserRank(String uuid, String token) {
        ApiProvider.getUserApi()
                .getUserRank(uuid, token)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleLevel((LevelBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleLevel((LevelBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                        getView().dismissLoadingDialog();
                        // The toast uses the NetError's toString rather than getMessage, so its
                        // text is whatever that class's toString produces.
                        ToastUtil.showShortText(error.toString());
                    }

                    public void handleLevel(LevelBean levelBean) {
                        // Dismissing first means the dialog closes on both branches below.
                        getView().dismissLoadingDialog();
                        if (levelBean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            // The toast sits between the preference writes, but each write is a
                            // separate apply, so the values stored do not depend on its position.
                            ToastUtil.showShortText(levelBean.getMsg());
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        } else
                            getView().showLevel(levelBean);
                    }
                });
    }

}
