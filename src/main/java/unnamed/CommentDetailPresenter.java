/*
 * Backs the comment-detail activity with two requests. loadCommentDetail fetches the follow-up
 * list for one comment and shows it, and postBookDiscuss creates a follow-up reply. The fetched
 * comment reaches the view as is for the "simple" language setting, or after a Gson round-trip
 * through StringUtil.processText for "traditional". After a post, a normal result toasts the
 * server message and calls clearAndReload, while "-100" rewrites the login entries in the "user"
 * preferences and posts LockHolder(false). Both requests pass through the scheduler and API
 * transformers and the view's lifecycle binding.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.detail.CommentDetailActivity;
import com.fenbetec.reader.bean.booklist.BookDiscussBean;
import com.fenbetec.reader.bean.rank.BookCommentBean;

public class CommentDetailPresenter extends BasePresenter<CommentDetailActivity> {

    public void loadCommentDetail(String uuid, String token, int comment_id) {

        ApiProvider.getReadApi()
                .getCommentFollowList(uuid, token, comment_id)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onSuccess(ApiResult result) {
                        handleComment((BookCommentBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleComment((BookCommentBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {

                    }

                    public void handleComment(BookCommentBean bookCommentBean) {
                        // Unlike the post handler, this one does not check for a "-100" result;
                        // the reply goes straight to the language switch, and an unrecognised
                        // language leaves the view unchanged.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional":
                                Gson gsonHelper = new Gson();
                                // Serializing to JSON, processing that whole string and parsing it
                                // back yields a fresh BookCommentBean, which is what the view
                                // receives in place of the fetched one.
                                BookCommentBean commentBean = gsonHelper.fromJson(StringUtil.processText(gsonHelper.toJson(bookCommentBean)), BookCommentBean.class);
                                getView().showComment(commentBean);
                                break;

                            case "simple":
                                getView().showComment(bookCommentBean);
                                break;

                            default:
                                break;
                        }

                    }
                });
    }

    /**
     * comment_id is a String here, although loadCommentDetail takes the comment id as an int.
     */
    public void postBookDiscuss(String uuid, String token, String comment_id, String reply_uuid, String comment, String openUuid) {
        ApiProvider.getCommentApi()
                .createCommentFollow(uuid, token, comment_id, reply_uuid, comment, openUuid)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleDiscuss((BookDiscussBean) result);
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleDiscuss((BookDiscussBean) obj);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }

                    public void handleDiscuss(BookDiscussBean bookDiscussBean) {
                        if (bookDiscussBean.getResult().equals("-100")) {
                            SharedPreferences preferences = getView().getSharedPreferences("user", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("login_state", false).apply();
                            preferences.edit().putString("uuid", "0").apply();
                            preferences.edit().putString("token", "").apply();
                            EventBus.getDefault()
                                    .post(new LockHolder(false));
                        } else {
                            Toast.makeText(getView(), bookDiscussBean.getMsg(), Toast.LENGTH_SHORT).show();
                            // clearAndReload follows the toast so the view refreshes after a
                            // successful post; the "-100" branch skips both.
                            getView().clearAndReload();
                        }
                    }
                });
    }
}
