/*
 * Loads one page of articles from followed users through the read API, passing uuid and token, and
 * shows them in the fragment with their page number. Success calls finishLoading before the
 * language switch; failure calls dismissLoadingDialog only. Under the traditional setting the list
 * is converted through a Gson round trip before display.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.fragment.CircleOfBooks.FollowArticleFragment;

public class FollowArticlePresenter extends BasePresenter<FollowArticleFragment>{

    public void loadArticles(String uuid,String token,int page){
        // Uses getFollowArticleList, while the hot and newest presenters call getArticleList with
        // an empty second argument.
        ApiProvider.getReadApi().getFollowArticleList(uuid,token, page)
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
                        // Only the loading dialog is dismissed on error; no error view is shown
                        // and nothing reaches showArticles.
                        getView().dismissLoadingDialog();
                    }

                    public void handleArticleList(ArticleListBean articleListBean){
                        getView().finishLoading();

                        // A language value other than the two cases shows nothing, although
                        // finishLoading has already run.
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
