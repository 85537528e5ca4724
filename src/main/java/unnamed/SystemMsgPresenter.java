/*
 * Loads a page of system messages for SystemMsgFragment. A result code of "-100" resets the stored
 * login; any other reply is shown with the requested page. When the reading language is
 * "traditional", the shown bean is first converted through a Gson round trip with
 * StringUtil.processText.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.login.SystemMsgBean;
import com.fenbetec.reader.fragment.BookCase.SystemMsgFragment;

import java.util.Objects;

public class SystemMsgPresenter extends BasePresenter<SystemMsgFragment> {

    public SystemMsgPresenter() {

    }

    public void loadSystemMessages(String uuid, int page) {
        ApiProvider.getUserApi().getSystemMessages(uuid, page)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    protected void onError(NetError e) {
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((SystemMsgBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((SystemMsgBean) o);
                    }

                    public void handleResult(SystemMsgBean bean) {
                        if (bean.getResult().equals("-100")) {
                            // Objects.requireNonNull throws NullPointerException if getActivity()
                            // returns null, which for a fragment happens when it is not attached.
                            // The preferences are then reset key by key and a LockHolder(false) is
                            // posted.
                            SharedPreferences preferences = Objects.requireNonNull(getView().getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            // "traditional" shows a new SystemMsgBean parsed from the processed
                            // JSON, and "simple" shows the original. Any other value shows nothing
                            // for this page.
                            switch (ReadPreferences.getInstance().getLanguage()) {
                                case "traditional": {
                                    Gson gsonHelper = new Gson();
                                    String text = gsonHelper.toJson(bean);
                                    text = StringUtil.processText(text);
                                    SystemMsgBean bean1 = gsonHelper.fromJson(text, SystemMsgBean.class);
                                    getView().showSystemMsgs(bean1, page);
                                    break;
                                }
                                case "simple":
                                    getView().showSystemMsgs(bean, page);
                                    break;
                            }
                        }
                    }
                });
    }
}
