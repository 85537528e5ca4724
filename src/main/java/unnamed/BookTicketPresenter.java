/*
 * Loads one page of the user's ticket list for the ticket activity. Unless the result is "-100",
 * it hides the loading indicator and shows the tickets, first converting the text when the reading
 * language is "traditional". A "-100" result instead rewrites the login entries in the "user"
 * preferences and posts LockHolder(false). Here the scheduler transformer is applied before the
 * API transformer, followed by the view's lifecycle binding.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.login.BookTicketActivity;
import com.fenbetec.reader.bean.login.BookTicketBean;

public class BookTicketPresenter extends BasePresenter<BookTicketActivity> {

    public void loadBookTicket(String uuid, String token, final int page) {
        ApiProvider
                .getUserApi()
                .getUserTicketList(uuid, token, page)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleBookTicket((BookTicketBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleBookTicket((BookTicketBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // A network error only hides the loading indicator, leaving whatever
                        // tickets are already displayed in place.
                        getView().hideLoading();
                    }

                    public void handleBookTicket(BookTicketBean bookticketBean) {
                        if (bookticketBean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        } else {
                            getView().hideLoading();
                            // The language setting chooses which form reaches the view; any value
                            // other than "traditional" or "simple" falls to default, and no
                            // tickets are shown.
                            switch (ReadPreferences.getInstance().getLanguage()) {
                                case "traditional":
                                    Gson gsonHelper = new Gson();
                                    // Round-trips the bean through Gson: it is serialized to JSON,
                                    // the whole JSON string (keys and punctuation as well as
                                    // values) goes through StringUtil.processText, and the result
                                    // is parsed back into a new BookTicketBean that is shown in
                                    // place of the original.
                                    BookTicketBean bookTicketBean = gsonHelper.fromJson(StringUtil.processText(gsonHelper.toJson(bookticketBean)), BookTicketBean.class);
                                    getView().showTickets(bookTicketBean, page);
                                    break;

                                case "simple":
                                    getView().showTickets(bookticketBean, page);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }

}
