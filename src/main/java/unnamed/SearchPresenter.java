/*
 * Serves SearchActivity with two read-API requests: popular search words, and suggestions for a
 * typed keyword. Each reply is cast to its bean in onSuccess or onNext and handled in one place.
 * When the reading language is "traditional", the bean's text is converted by a Gson round trip
 * through StringUtil.processText before it reaches the view.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.SearchActivity;
import com.fenbetec.reader.bean.HotWordBean;
import com.fenbetec.reader.bean.KeyWordBean;

public class SearchPresenter extends BasePresenter<SearchActivity> {

    public SearchPresenter() {
    }

    /**
     * Requests the hot words. There is no loading indicator, and a NetError leaves the view as it
     * is.
     */
    public void loadHotWords() {
        ApiProvider.getReadApi().getSearchHotWords()
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((HotWordBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HotWordBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {

                    }

                    public void handleResult(HotWordBean bean) {
                        // For "traditional", the JSON of the bean passes through
                        // StringUtil.processText and is parsed back into a new HotWordBean.
                        // "simple" shows the original. Other language values show nothing.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional": {
                                Gson gsonHelper = new Gson();
                                String text = gsonHelper.toJson(bean);
                                text = StringUtil.processText(text);
                                HotWordBean bean1 = gsonHelper.fromJson(text, HotWordBean.class);
                                getView().showHotWords(bean1);
                                break;
                            }
                            case "simple":
                                getView().showHotWords(bean);
                                break;
                        }
                    }
                });
    }

    /**
     * Requests suggestions for the keyword. A NetError or an empty data list closes the suggestion
     * view.
     */
    public void searchKeyWords(String keyword) {
        ApiProvider.getReadApi().searchSuggestions(keyword)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((KeyWordBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((KeyWordBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                        getView().dismissSuggestions();
                    }

                    public void handleResult(KeyWordBean bean) {
                        // Only a non-empty data list reaches showKeywordSuggestions. The language
                        // switch then chooses between the converted copy and the original bean,
                        // and an unknown language value shows nothing while leaving the
                        // suggestions open.
                        if (bean.getData().size() > 0) {
                            switch (ReadPreferences.getInstance().getLanguage()) {
                                case "traditional": {
                                    Gson gsonHelper = new Gson();
                                    String text = gsonHelper.toJson(bean);
                                    text = StringUtil.processText(text);
                                    KeyWordBean bean1 = gsonHelper.fromJson(text, KeyWordBean.class);
                                    getView().showKeywordSuggestions(bean1);
                                    break;
                                }
                                case "simple":
                                    getView().showKeywordSuggestions(bean);
                                    break;
                            }
                        } else {
                            getView().dismissSuggestions();
                        }
                    }
                });
    }
}
