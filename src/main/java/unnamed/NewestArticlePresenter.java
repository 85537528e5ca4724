/*
 * Loads one page of articles through the read API's getArticleList, with an empty second argument,
 * and shows them in the fragment with their page number. Success dismisses the loading dialog
 * before the language switch, and failure shows the no-network view. Under the traditional setting
 * the list is converted through a Gson round trip before display.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.fragment.CircleOfBooks.NewestArticleFragment;

public class NewestArticlePresenter extends BasePresenter<NewestArticleFragment>{

    public void loadArticles(String uuid, String token, int page){
        // The request is identical to HotArticlePresenter.loadArticles; results differ only in how
        // errors are shown.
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
                        // On error the network-error view is shown.
                        getView().showNoNetwork();
                    }

                    public void handleArticleList(ArticleListBean articleListBean){
                        // The dialog is dismissed before the language switch, so it closes even
                        // for an unmatched language value.
                        getView().dismissLoadingDialog();

                        // Only "simple" and "traditional" are matched; any other value shows no
                        // articles.
                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{
                                getView().showArticles(articleListBean,page);
                                break;
                            }
                            case "traditional":{

                                // Gson round trip: bean to JSON, StringUtil.processText over the
                                // text, then back into a new ArticleListBean.
                                Gson gsonHelper = new Gson();
                                String TextGson = gsonHelper.toJson(articleListBean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                ArticleListBean articleListBeans = gsonHelper.fromJson(TradTextGson, ArticleListBean.class);

                                getView().showArticles(articleListBeans,page);
                                break;
                            }
                        }
                    }
                });
    }
}
