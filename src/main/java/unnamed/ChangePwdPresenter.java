/*
 * Runs two account requests for the password-change activity. checkUsernameExists queries
 * isUserExist and calls the view's changePassword only on a "-200" result. changePassword sends
 * the current and new passwords to modifyPassword, always toasts the server message, and then
 * either finishes the activity or, on "-100", rewrites the login entries in the "user" preferences
 * and posts LockHolder(false). Both requests use the scheduler transformer, then the API
 * transformer, then the lifecycle binding.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.login.ChagePwdActivity;
import com.fenbetec.reader.bean.login.IsexistBean;

public class ChangePwdPresenter extends BasePresenter<ChagePwdActivity> {

    public void changePassword(String uuid, String token, String password, String new_password) {
        ApiProvider.getUserApi()
                .modifyPassword(uuid, token, password, new_password)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleChangePassword((IsexistBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleChangePassword((IsexistBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // A network error shows its message as a short toast and leaves the
                        // activity open.
                        ToastUtil.showShortText(error.getMessage());
                    }

                    public void handleChangePassword(IsexistBean isexistBean) {
                        // The toast is shown for every reply, including "-100", so the server
                        // message appears before either branch runs.
                        ToastUtil.getCachedToast(isexistBean.getMsg(), Toast.LENGTH_SHORT).show();
                        if (isexistBean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        } else
                            getView().finish();
                    }
                });
    }

    public void checkUsernameExists(String username) {
        ApiProvider.getUserApi()
                .isUserExist(username)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleUsernameCheck((IsexistBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleUsernameCheck((IsexistBean) obj);
                    }

                    public void handleUsernameCheck(IsexistBean isexistBean) {
                        // Only "-200" continues to the view's changePassword. Every other result,
                        // "-100" included, gets the fixed toast text and nothing more.
                        if (isexistBean.getResult().equals("-200")) {
                            getView().changePassword();
                        } else
                            ToastUtil.showShortText("該使用者名稱已經存在");
                    }

                    @Override
                    protected void onError(NetError error) {
                        // Errors from the name check are only logged at verbose level, and the
                        // view gets no callback.
                        AppLogger.logVerbose(error.getMessage());
                    }
                });
    }
}
