/*
 * Fetches the logged-in user's information for MyInfoFragment. A result code of "-100" logs the
 * user out locally. Any other reply is shown, after text conversion when the language is
 * "traditional".
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.login.UserInfoBean;
import com.fenbetec.reader.fragment.Mine.MyInfoFragment;

public class MyInfoPresenter extends BasePresenter<MyInfoFragment> {

    public MyInfoPresenter() {
    }

    public void loginUser(String uuid, String token) {
        ApiProvider.getUserApi().getUserInfo(uuid, token)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((UserInfoBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((UserInfoBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                    }

                    public void handleResult(UserInfoBean bean) {
                        // On "-100", the "user" preferences are reached through
                        // getView().getActivity() because the view is a fragment. login_state
                        // becomes false, uuid becomes "0" and token becomes empty, each written
                        // through its own apply(). A LockHolder(false) is then posted on the
                        // default EventBus, and updateUserInfo is not called.
                        if (bean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            // "traditional" rebuilds the bean from Gson JSON after
                            // StringUtil.processText before updating the view. "simple" passes it
                            // directly. Any other value skips the update.
                            switch (ReadPreferences.getInstance().getLanguage()) {
                                case "traditional": {
                                    Gson gsonHelper = new Gson();
                                    String text = gsonHelper.toJson(bean);
                                    text = StringUtil.processText(text);
                                    UserInfoBean bean1 = gsonHelper.fromJson(text, UserInfoBean.class);
                                    getView().updateUserInfo(bean1);
                                    break;
                                }
                                case "simple":
                                    getView().updateUserInfo(bean);
                                    break;
                            }
                        }
                    }
                });
    }
}
