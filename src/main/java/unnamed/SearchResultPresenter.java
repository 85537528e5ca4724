/*
 * Loads one page of ranked book results for SearchResultActivity from both BookRepository and the
 * read API's searchBooks. Each source calls showRankResults with the same page number. The
 * repository's result is shown as received, while the API's result is text-converted through Gson
 * and StringUtil.processText when the reading language is "traditional".
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.SearchResultActivity;
import com.fenbetec.reader.bean.rank.RankTypeListBean;

public class SearchResultPresenter extends BasePresenter<SearchResultActivity> {

    public SearchResultPresenter() {

    }

    /**
     * Results for a page can come from two sources: the BookRepository callback and the API
     * request below.
     */
    public void loadRankList(String uuid, String token, int page) {
        // The repository receives the arguments 1, token and page + 1, while its callback passes
        // the original page to showRankResults. Invoke casts the callback value to
        // RankTypeListBean before showing it.
        BookRepository.INSTANCE.loadRankBooks(1, token, page + 1, new Function1() {
            @Override
            public Object invoke(Object o) {
                return showRankBooks((RankTypeListBean) o);
            }

            public Unit showRankBooks(RankTypeListBean bean) {
                getView().showRankResults(bean, page);
                return null;
            }
        });
        // Loading is shown only after the repository call has been started, and only the API's
        // reply or error hides it again.
        getView().showLoading();
        ApiProvider.getReadApi().searchBooks(uuid, token, page)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((RankTypeListBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((RankTypeListBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                        getView().hideLoading();
                    }

                    public void handleResult(RankTypeListBean bean) {
                        getView().hideLoading();
                        // The API reply is shown with the converted copy for "traditional" or the
                        // original bean for "simple". Any other value hides loading without
                        // showing anything.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional": {
                                Gson gsonHelper = new Gson();
                                String text = gsonHelper.toJson(bean);
                                text = StringUtil.processText(text);
                                RankTypeListBean bean1 = gsonHelper.fromJson(text, RankTypeListBean.class);
                                getView().showRankResults(bean1, page);
                                break;
                            }
                            case "simple":
                                getView().showRankResults(bean, page);
                                break;
                        }
                    }
                });
    }
}
