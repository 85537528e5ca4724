/*
 * Loads one page of a user's comments and gives them to CommentFragment, converting the text first
 * when the reading language is "traditional". No loading indicator is shown. The reply from
 * onSuccess or onNext is cast to MyBookdiscussBean and handled together with the requested page.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.login.MyBookdiscussBean;
import com.fenbetec.reader.fragment.Mine.CommentFragment;

public class CommentPresenter extends BasePresenter<CommentFragment> {

    public CommentPresenter() {

    }

    public void loadComments(String uuid, int page) {
        ApiProvider.getUserApi().getUserComments(uuid, page)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((MyBookdiscussBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((MyBookdiscussBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleResult(MyBookdiscussBean bean) {
                        // For "traditional", the bean is turned into JSON with Gson, the whole
                        // text is passed through StringUtil.processText, and the result is parsed
                        // into a new bean, so every string value in it is processed at once.
                        // "simple" passes the bean unchanged. Any other language value shows
                        // nothing.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional": {
                                Gson gsonHelper = new Gson();
                                String text = gsonHelper.toJson(bean);
                                text = StringUtil.processText(text);
                                MyBookdiscussBean bean1 = gsonHelper.fromJson(text, MyBookdiscussBean.class);
                                getView().showComments(bean1, page);
                                break;
                            }
                            case "simple":
                                getView().showComments(bean, page);
                                break;
                        }
                    }
                });
    }
}
