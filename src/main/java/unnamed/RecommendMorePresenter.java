/*
 * Loads one page of recommended books through the rank API's getTicketListBooks, the call
 * ChoicePresenter also uses. This presenter passes bookId and type where that one passes ord and
 * sex. Loading is shown at the start and hidden on both paths; an error also calls
 * hideLoadingState. Results are converted to traditional text when that setting is active, then
 * passed to showBooks with the page number.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.choice.RecommendMoreActivity;
import com.fenbetec.reader.bean.choice.TicketListBookBean;

public class RecommendMorePresenter extends BasePresenter<RecommendMoreActivity> {

    public void loadRecommendMore(String userId, String bookId, String type, int page) {
        getView().showLoading();
        // Argument order is userId, bookId, type, page; userId comes from the caller here, not
        // from preferences.
        ApiProvider.getRankApi().getTicketListBooks(userId, bookId, type, page)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult model) {
                        TicketListBookBean bean = (TicketListBookBean) model;
                        handleTicketList(bean);
                    }

                    @Override
                    public void onNext(Object o) {
                        TicketListBookBean bean = (TicketListBookBean) o;
                        handleTicketList(bean);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // On failure nothing reaches showBooks; only the two loading indicators
                        // are hidden.
                        getView().hideLoading();
                        getView().hideLoadingState();
                    }

                    public void handleTicketList(TicketListBookBean rbean){
                        // hideLoading runs before the language switch, so it also runs for an
                        // unmatched language value.
                        getView().hideLoading();
                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{
                                getView().showBooks(rbean, page);
                                break;
                            }
                            case "traditional":{

                                // Gson round trip: bean to JSON, StringUtil.processText over the
                                // text, then back into a new TicketListBookBean.
                                Gson gsonHelper = new Gson();
                                String TextGson = gsonHelper.toJson(rbean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                TicketListBookBean trbean = gsonHelper.fromJson(TradTextGson, TicketListBookBean.class);

                                getView().showBooks(trbean, page);
                                break;
                            }
                        }
                    }
                });
    }
}
