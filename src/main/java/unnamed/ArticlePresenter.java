/*
 * Fetches a user's article list sorted by comment count and hands it to ArticleFragment.
 * loadCommentArticles subscribes to the read API, and both success callbacks route into
 * handleArticles. That handler reads the saved language and, for the traditional setting,
 * round-trips the bean through JSON and StringUtil.processText before showing it. Errors stop the
 * fragment's refresh and toast the message.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.fragment.Mine.ArticleFragment;

public class ArticlePresenter extends BasePresenter<ArticleFragment> {

    /**
     * page is final so the anonymous subscriber can pass it through to showArticles.
     */
    public void loadCommentArticles(String myUuid, String pageUuid, final int page) {
        // The sort field is fixed to comment_num, and bindToLifecycle ties the subscription to the
        // fragment's lifecycle.
        ApiProvider.getReadApi().getArticleList(myUuid, pageUuid, "comment_num", page)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult data) {
                        handleArticles((ArticleListBean) data);
                    }

                    @Override
                    public void onNext(Object data) {
                        handleArticles((ArticleListBean) data);
                    }

                    @Override
                    protected void onError(NetError error) {
                        getView().stopRefresh();
                        ToastUtil.showShortText(error.getMessage());
                    }

                    public void handleArticles(ArticleListBean data) {
                        String currentLanguage = ReadPreferences.getInstance().getLanguage();
                        // Only the simple and traditional values reach the view; any other
                        // language value leaves showArticles uncalled.
                        switch (currentLanguage) {
                            case "simple":
                                getView().showArticles(data, page);
                                break;
                            case "traditional":
                                Gson gsonHelper = new Gson();
                                ArticleListBean simpleData = gsonHelper.fromJson(StringUtil.processText(gsonHelper.toJson(data)), ArticleListBean.class);
                                getView().showArticles(simpleData, page);
                                break;
                        }
                    }
                });
    }
}
