/*
 * Fetches general user information for a uuid and binds it into MyBookCircleActivity. Text is
 * converted when the reading language is "traditional". onSuccess and onNext both cast the reply
 * to UserInfoGeneralBean and pass it to handleResult.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.bean.mine.UserInfoGeneralBean;

public class MyBookCirclePresenter extends BasePresenter<MyBookCircleActivity> {

    public MyBookCirclePresenter() {
    }

    public void fetchUserInfo(String uuid) {
        ApiProvider.getUserApi().getUserInfoGeneral(uuid)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((UserInfoGeneralBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((UserInfoGeneralBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                    }

                    public void handleResult(UserInfoGeneralBean bean) {
                        // "traditional" serialises the bean with Gson, runs the JSON through
                        // StringUtil.processText and parses a fresh UserInfoGeneralBean to bind.
                        // "simple" binds the original bean. Any other language value leaves the
                        // view unchanged.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional": {
                                Gson gsonHelper = new Gson();
                                String text = gsonHelper.toJson(bean);
                                text = StringUtil.processText(text);
                                UserInfoGeneralBean bean1 = gsonHelper.fromJson(text, UserInfoGeneralBean.class);
                                getView().bindUserInfo(bean1);
                                break;
                            }
                            case "simple":
                                getView().bindUserInfo(bean);
                                break;
                        }
                    }
                });
    }
}
