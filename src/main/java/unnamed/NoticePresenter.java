/*
 * Loads one page of system messages for a user through the user API. A result of "-100" clears the
 * stored login in the "user" preferences and posts LockHolder(false), as BookWriteDiscussPresenter
 * does. Otherwise the messages go to showMessages with the page number. Under the traditional
 * setting they are first converted through a Gson round trip. Errors are ignored.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.detail.NoticeActivity;
import com.fenbetec.reader.bean.login.SystemMsgBean;

import java.util.Objects;

public class NoticePresenter extends BasePresenter<NoticeActivity>{

    public void loadNotices(String userId,int page){
        ApiProvider.getUserApi().getSystemMessages(userId,page)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber(){
                    @Override
                    public void onSuccess(ApiResult model) {
                        // onSuccess and onNext both cast and forward to handleSystemMsg, so either
                        // callback drives the same logic.
                        SystemMsgBean systemMsgBean = (SystemMsgBean)model;
                        handleSystemMsg(systemMsgBean);
                    }

                    @Override
                    public void onNext(Object o) {
                        SystemMsgBean systemMsgBean = (SystemMsgBean)o;
                        handleSystemMsg(systemMsgBean);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }

                    public void handleSystemMsg(SystemMsgBean systemMsgBean){
                        // Only a result string equal to "-100" takes the sign-out branch; any
                        // other non-null value shows the messages.
                        if(systemMsgBean.getResult().equals("-100")){
                            // requireNonNull throws NullPointerException at once if the view is
                            // gone.
                            SharedPreferences preferences = Objects.requireNonNull(getView()).getSharedPreferences("user", Context.MODE_PRIVATE);
                            // Writes login_state false, uuid "0" and token "" as three separate
                            // applies, the same values the comment presenter writes.
                            preferences.edit().putBoolean("login_state",false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token","").apply();
                            // On this branch showMessages is never called, so the page stays as it
                            // was.
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            // Any language value other than the two cases shows no messages.
                            switch (ReadPreferences.getInstance().getLanguage()){
                                case "simple":{
                                    getView().showMessages(systemMsgBean,page);
                                    break;
                                }
                                case "traditional":{
                                    // Gson round trip: bean to JSON, StringUtil.processText over
                                    // the text, then back into a new SystemMsgBean.
                                    Gson gsonHelper = new Gson();
                                    String TextGson = gsonHelper.toJson(systemMsgBean);
                                    String TradTextGson = StringUtil.processText(TextGson);
                                    SystemMsgBean systemMsgBeans = gsonHelper.fromJson(TradTextGson, SystemMsgBean.class);

                                    getView().showMessages(systemMsgBeans,page);
                                    break;
                                }
                            }
                        }
                    }
                });
    }
}
