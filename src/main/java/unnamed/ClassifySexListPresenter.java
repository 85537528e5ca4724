/*
 * Loads one page of category books for the classify list through the shelf API, filtered by sex,
 * ord, size, status and type. The loading state set at the start is cleared on both success and
 * error; an error also shows the network-error view. Results are converted to traditional text
 * when that setting is active. They are then passed to showBooks with a flag computed from the
 * page number.
 */
package unnamed;

import com.google.gson.Gson;
import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.classify.ClassifySexListActivity;
import com.fenbetec.reader.bean.choice.TicketListBookBean;

public class ClassifySexListPresenter extends BasePresenter<ClassifySexListActivity> {
    public void loadClassifySexList(String sex, String ord, String size,String status, String type, int page) {
        getView().showLoading();
        ApiProvider.getShelfApi().getCategoryBooks(sex, ord, size,status,type,page)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult model) {
                        TicketListBookBean bean = (TicketListBookBean)model;
                        handleTicketList(bean);
                    }

                    @Override
                    public void onNext(Object o) {
                        TicketListBookBean bean = (TicketListBookBean) o;
                        handleTicketList(bean);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // On failure nothing is passed to showBooks; only the dialog and the error
                        // view change.
                        getView().dismissLoadingDialog();
                        getView().showNetError();
                    }

                    public void handleTicketList(TicketListBookBean bean){
                        // The dialog is dismissed before the language switch, so it closes even
                        // for an unmatched language value.
                        getView().dismissLoadingDialog();
                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{
                                // The flag 1 > page is true only for pages below 1: page 0 gives
                                // true, while page 1 or 2 gives false.
                                getView().showBooks(bean, 1 > page);
                                break;
                            }
                            case "traditional":{

                                // Gson round trip: bean to JSON, StringUtil.processText over the
                                // text, then back into a new TicketListBookBean.
                                Gson gsonHelper = new Gson();
                                String TextGson = gsonHelper.toJson(bean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                TicketListBookBean trbean = gsonHelper.fromJson(TradTextGson, TicketListBookBean.class);

                                getView().showBooks(trbean, 1 > page);
                                break;
                            }
                        }

                    }
                });
    }
}
