/*
 * Sends two user-API requests with the caller's uuid and token and hands each response unchanged
 * to SignActivity. checkUserExist calls the signIn endpoint and passes the IsexistBean to
 * onSignSuccess, and loadSigninRecords passes the SigninRecordBean to showSignInfo. Both onError
 * bodies are empty, so the view hears nothing about network errors.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.setting.SignActivity;
import com.fenbetec.reader.bean.SigninRecordBean;
import com.fenbetec.reader.bean.login.IsexistBean;

public class SignPresenter extends BasePresenter<SignActivity> {
    public void checkUserExist(String uuid, String token) {
        ApiProvider.getUserApi()
                .signIn(uuid, token)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    // onSuccess and onNext both forward the response to the same handler, cast to
                    // the expected bean type.
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleExistResult((IsexistBean) result);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleExistResult((IsexistBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleExistResult(IsexistBean it) {
                        getView().onSignSuccess(it);
                    }
                });

    }

    public void loadSigninRecords(String uuid, String token) {
        ApiProvider.getUserApi()
                .getSigninRecord(uuid, token)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    // Forwards the response the same way as checkUserExist, with SigninRecordBean
                    // as the bean type.
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleSigninRecords((SigninRecordBean) result);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSigninRecords((SigninRecordBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleSigninRecords(SigninRecordBean it) {
                        getView().showSignInfo(it);
                    }
                });
    }
}
