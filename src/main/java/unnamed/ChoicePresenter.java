/*
 * Drives the choice screen: loadBanners fetches banners and loadTicketList fetches ranked book
 * lists, both through the rank API and tied to the fragment's lifecycle. loadBanners opens the
 * dialog that its success and error paths both dismiss; loadTicketList dismisses the dialog too
 * but does not open it. Ticket-list results are converted to traditional text when that setting is
 * active. They are then routed by ord and sex to one of four view methods. The user id comes from
 * the "user" preferences, with "0" when none is stored.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.choice.BannersBean;
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.fenbetec.reader.fragment.HotList.ChoiceFragment;

public class ChoicePresenter extends BasePresenter<ChoiceFragment> {

    public void loadBanners() {
        // The dialog shown here is dismissed in handleBanners on success and in onError on
        // failure.
        getView().showDialog();
        ApiProvider.getRankApi().getBanners()
            .compose(XApi.apiTransformer())
            .compose(XApi.schedulerTransformer())
            .compose(getView().bindToLifecycle())
            .subscribe(new ApiSubscriber() {
                @Override
                public void onSuccess(ApiResult model) {
                    BannersBean bean = (BannersBean) model;
                    handleBanners(bean);
                }

                @Override
                public void onNext(Object o) {
                    BannersBean bean = (BannersBean) o;
                    handleBanners(bean);
                }

                @Override
                protected void onError(NetError error) {
                    getView().dismissDialog();
                    getView().showNetError();
                }

                public void handleBanners(BannersBean bean){
                    getView().dismissDialog();
                    getView().showBanners(bean);
                }
            });
    }

    public void loadTicketList(String ord, String sex, int page) {
        // Preferences are read through the fragment's activity, so the fragment must be attached
        // when this runs.
        SharedPreferences preferences = getView().getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        // "0" is the fallback when no uuid is stored, matching the value written on sign-out by
        // the comment and notice presenters.
        String userId = preferences.getString("uuid","0");
        ApiProvider.getRankApi().getTicketListBooks(userId,ord,sex,page)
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
                        getView().dismissDialog();
                        getView().showNetError();
                    }

                    public void handleTicketList(TicketListBookBean bean){
                        // The dialog is dismissed before the language switch, so it closes even
                        // when the language value matches neither case.
                        getView().dismissDialog();
                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{
                                // ord, sex and page are the values captured from loadTicketList,
                                // passed through unchanged.
                                dispatchTicketList(bean, ord, sex, page);
                                break;
                            }
                            case "traditional":{

                                // Gson round trip: bean to JSON, StringUtil.processText over the
                                // text, then back into a new TicketListBookBean.
                                Gson gsonHelper = new Gson();
                                String TextGson = gsonHelper.toJson(bean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                TicketListBookBean trBean = gsonHelper.fromJson(TradTextGson, TicketListBookBean.class);
                                dispatchTicketList(trBean,ord,sex,page);
                                break;
                            }
                        }
                    }
                    private void dispatchTicketList(TicketListBookBean rbean,String ord,String sex,int page){
                        // "rnd" fills the main list with its page, "day" fills the top books
                        // without a page, and "week" splits by sex; any other ord shows nothing.
                        switch (ord) {
                            case "rnd":
                                getView().showMainList(rbean, page);
                                break;
                            case "day":
                                getView().showTopBooks(rbean);
                                break;
                            case "week":
                                // Under "week", sex "1" goes to the male list and "2" to the
                                // female list; any other value, such as "0", shows nothing.
                                if (sex.equals("1")) {
                                    getView().showMaleList(rbean, page);
                                } else if (sex.equals("2")) {
                                    getView().showFemaleList(rbean, page);
                                }
                                break;
                        }
                    }
                });

    }
}
