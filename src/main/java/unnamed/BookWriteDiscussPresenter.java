/*
 * Posts a new comment through the comment API and loads book detail for the comment screen. A
 * submit result of "-100" clears the stored login in the "user" preferences and posts
 * LockHolder(false). Any other result shows its message, re-enables sending, may post
 * ReviewPostedEvent and finishes the activity. fetchBookDetail repeats the read-API detail load,
 * converting the text when the language setting is traditional.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.detail.BookWriteDiscussActivity;
import com.fenbetec.reader.bean.bookinfo.BookDetailBean;
import com.fenbetec.reader.bean.booklist.BookDiscussBean;

public class BookWriteDiscussPresenter extends BasePresenter<BookWriteDiscussActivity> {

    /**
     * parent is not sent to createComment. It only decides whether ReviewPostedEvent is posted. parent must be
     * non-null.
     */
    public void submitDiscuss(String uuid,String book, String bp, String parent, String ud, String title, String content){
        // The request takes uuid, book, bp, ud, title and content in that order; parent is only
        // captured by the subscriber.
        ApiProvider.getCommentApi().createComment(uuid,book,bp,ud,title,content)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber(){
                    @Override
                    public void onSuccess(ApiResult model) {
                        BookDiscussBean bookDiscussBean = (BookDiscussBean) model;
                        handleDiscussResult(bookDiscussBean);
                    }

                    @Override
                    public void onNext(Object o) {
                        BookDiscussBean bookDiscussBean = (BookDiscussBean)o;
                        handleDiscussResult(bookDiscussBean);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // A failed request only re-enables the send button, leaving the screen
                        // open with its input.
                        getView().enableSendButton();
                    }

                    public void handleDiscussResult(BookDiscussBean bookDiscussBean){
                        // Only a result string equal to "-100" takes the sign-out branch; every
                        // other non-null value, including an empty one, takes the success branch.
                        if(bookDiscussBean.getResult().equals("-100")){
                            SharedPreferences preferences = getView().getSharedPreferences("user",Context.MODE_PRIVATE);
                            // Three separate edits write login_state false, uuid "0" and token "".
                            // The uuid "0" is the same fallback that
                            // ChoicePresenter.loadTicketList reads when no uuid is stored.
                            preferences.edit().putBoolean("login_state",false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token","").apply();
                            // On this branch the activity is neither finished nor is its send
                            // button re-enabled.
                            EventBus.getDefault().post(new LockHolder(false));
                        } else {
                            // The server's message is shown as a short toast before the activity
                            // closes.
                            Toast.makeText(getView(), bookDiscussBean.getMsg(), Toast.LENGTH_SHORT).show();
                            getView().enableSendButton();
                            // Only a post with an empty parent posts ReviewPostedEvent.
                            if(parent.equals("")) {
                                EventBus.getDefault().post(new ReviewPostedEvent());
                            }
                            // finish() runs last, after the toast, the button and the optional
                            // event.
                            getView().finish();
                        }
                    }
                });
    }


    public void fetchBookDetail(String bookId){
        // Same request and transformer chain as BookDetailPresenter.fetchBookDetail, but errors
        // are ignored and results go to showBookDetail.
        ApiProvider.getReadApi().getBookInfo(bookId)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber(){
                    @Override
                    public void onSuccess(ApiResult model) {
                        BookDetailBean detailBean = (BookDetailBean) model;
                        handleBookDetail(detailBean);
                    }

                    @Override
                    public void onNext(Object o) {
                        BookDetailBean detailBean = (BookDetailBean)o;
                        handleBookDetail(detailBean);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }
                    public void handleBookDetail(BookDetailBean detailBean){
                        // A language value other than "simple" or "traditional" leaves the view
                        // unchanged.
                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{
                                getView().showBookDetail(detailBean);
                                break;
                            }
                            case "traditional":{

                                // Gson round trip: bean to JSON, StringUtil.processText over the
                                // JSON text, then JSON back into a fresh BookDetailBean, which is
                                // what the view receives.
                                Gson gsonHelper = new Gson();
                                String TextGson = gsonHelper.toJson(detailBean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                BookDetailBean detailBeans = gsonHelper.fromJson(TradTextGson, BookDetailBean.class);

                                getView().showBookDetail(detailBeans);
                                break;
                            }
                        }
                    }
                });
    }
}
