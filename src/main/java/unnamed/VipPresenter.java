/*
 * Runs three requests for VipActivity: loading the user's information, creating an order for a
 * chosen pay type, and checking checkGooglePlayPurchase for the user. Each reply is cast in
 * onSuccess or onNext to its bean and handled by that request's own handleResult. Only the
 * user-information reply can reset the stored login.
 */
package unnamed;

import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.Mine.VipActivity;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.fenbetec.reader.bean.orderBean;

public class VipPresenter extends BasePresenter<VipActivity> {

    public VipPresenter() {

    }

    /**
     * Fetches the user's information with uuid and token. A result of "-100" logs out locally, and
     * any other result goes to showUserInfo unchanged.
     */
    public void loginUser(String uuid, String token) {
        ApiProvider.getUserApi().getUserInfo(uuid, token)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    protected void onError(NetError e) {
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((UserInfoBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((UserInfoBean) o);
                    }

                    public void handleResult(UserInfoBean bean) {
                        // On "-100" the "user" preferences get login_state false, uuid "0" and an
                        // empty token. Then EventBus.getDefault().post receives a LockHolder(false), and
                        // showUserInfo is not called.
                        if (bean.getResult().equals("-100")) {
                            // Mode 0 is the value of Context.MODE_PRIVATE, the same mode the other
                            // presenters use for the "user" preferences.
                            SharedPreferences preferences = getView().getSharedPreferences("user", 0);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            getView().showUserInfo(bean);
                        }
                    }
                });
    }

    /**
     * Sends uuid, token, payType and a fixed 1 to createOrder. The payType captured by the
     * subscriber is handed to startPurchaseIfReady together with the returned orderBean.
     */
    public void createOrder(String uuid, String token, String payType) {
        ApiProvider.getReadApi().createOrder(uuid, token, payType, 1)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    protected void onError(NetError e) {
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((orderBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((orderBean) o);
                    }

                    public void handleResult(orderBean bean) {
                        getView().startPurchaseIfReady(bean, payType);
                    }
                });
    }

    /**
     * Sends uuid and token to checkGooglePlayPurchase, casting the reply to IsexistBean.
     */
    public void checkUserExists(String uuid, String token) {
        ApiProvider.getReadApi().checkGooglePlayPurchase(uuid, token)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    protected void onError(NetError e) {
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((IsexistBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((IsexistBean) o);
                    }

                    public void handleResult(IsexistBean bean) {
                    }
                });
    }
}
