/*
 * Loads one page of articles through the read API's getArticleList and shows them in the fragment
 * with their page number. The call passes an empty string as its second argument. Success
 * dismisses the loading dialog, while failure calls finishLoading instead. Under the traditional
 * setting the list is converted through a Gson round trip before display.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.fragment.CircleOfBooks.HotArticleFragment;

public class HotArticlePresenter extends BasePresenter<HotArticleFragment> {

    public void loadArticles(String uuid, String token, int page) {
        // The request is argument for argument the same as NewestArticlePresenter.loadArticles;
        // only the result and error handling differ.
        ApiProvider.getReadApi().getArticleList(uuid,"",token,page)
            .compose(XApi.apiTransformer())
            .compose(XApi.schedulerTransformer())
            .compose(getView().bindToLifecycle())
            .subscribe(new ApiSubscriber(){
                @Override
                public void onSuccess(ApiResult model) {
                    ArticleListBean articleListBean = (ArticleListBean) model;
                    handleArticleList(articleListBean);
                }

                @Override
                public void onNext(Object o) {
                    ArticleListBean articleListBean = (ArticleListBean)o;
                    handleArticleList(articleListBean);
                }

                @Override
                protected void onError(NetError error) {
                    // On error no article list reaches the view; only finishLoading is called.
                    getView().finishLoading();
                }

                public void handleArticleList(ArticleListBean articleListBean){
                    getView().dismissLoadingDialog();

                    // Any language value other than "simple" or "traditional" shows nothing after
                    // the dialog is dismissed.
                    switch (ReadPreferences.getInstance().getLanguage()){
                        case "simple":{
                            getView().showArticles(articleListBean, page);
                            break;
                        }
                        case "traditional":{

                            // Gson round trip: bean to JSON, StringUtil.processText over the text,
                            // then back into a new ArticleListBean.
                            Gson gsonHelper = new Gson();
                            String TextGson = gsonHelper.toJson(articleListBean);
                            String TradTextGson = StringUtil.processText(TextGson);
                            ArticleListBean articleListBeans = gsonHelper.fromJson(TradTextGson, ArticleListBean.class);

                            getView().showArticles(articleListBeans, page);
                            break;
                        }
                    }
                }
            });
    }
}
