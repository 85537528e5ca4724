/*
 * Sends user feedback and then reloads the feedback list for the suggestion activity.
 * submitSuggestion adds the device brand and name, joined by an underscore, plus the SDK version,
 * to the content and contact details. On any result other than "-100" it re-enables the send
 * button, starts loadFeedbackInfo from last_id "0" and reports success to the view.
 * loadFeedbackInfo shows the list only for result "200" and resets the login entries for "-100".
 * Both error paths log through AppLogger under the same tag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.login.SuggestionActivity;
import com.fenbetec.reader.bean.login.FeedbackInfoBean;
import com.fenbetec.reader.bean.login.IsexistBean;

public class SuggestionPresenter extends BasePresenter<SuggestionActivity> {

    public void submitSuggestion(String uuid, String token, String content, String contact_way, final int content_type) {
        // With a brand of "X" and a device name of "Y", the value sent is "X_Y".
        String brand = Build.BRAND + "_" + DeviceUtils.getDeviceName();
        ApiProvider.getUserApi()
                .createFeedback(uuid, token, content, contact_way, DeviceUtils.getSdkVersion(), brand, content_type)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleSuggestion((IsexistBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleSuggestion((IsexistBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // enableSendButton is called on failure as well as on a normal result, so
                        // "-100" is the only path that does not call it.
                        getView().enableSendButton();
                        AppLogger.logError("SuggestionPresent", "111111111111111111111111111111111" + error.getMessage(), null);
                    }

                    public void handleSuggestion(IsexistBean isexistBean) {
                        if (isexistBean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        } else {
                            getView().enableSendButton();
                            // The reload reuses the uuid and token captured from submitSuggestion
                            // with last_id "0" and is issued before onSubmitSuccess; the list
                            // reaches the view later, through handleFeedbackInfo.
                            loadFeedbackInfo(uuid, token, "0");
                            getView().onSubmitSuccess();
                        }
                    }
                });
    }

    /**
     * last_id is forwarded unchanged; the only call made here passes "0".
     */
    public void loadFeedbackInfo(String uuid, String token, String last_id) {
        ApiProvider.getUserApi()
                .getFeedback(uuid, token, last_id)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleFeedbackInfo((FeedbackInfoBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleFeedbackInfo((FeedbackInfoBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                        AppLogger.logError("SuggestionPresent", "2222222222222222222222222222222222" + error.getMessage(), null);
                    }

                    public void handleFeedbackInfo(FeedbackInfoBean feedbackInfoBean) {
                        // Results other than "200" and "-100" match neither branch and leave the
                        // view unchanged.
                        if (feedbackInfoBean.getResult().equals("200")) {
                            getView().showFeedbacks(feedbackInfoBean);
                        } else if (feedbackInfoBean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            // Unlike the submit handler, this path also toasts the server message
                            // before posting LockHolder(false).
                            ToastUtil.showShortText(feedbackInfoBean.getMsg());
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        }
                    }
                });
    }
}
