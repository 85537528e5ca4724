/*
 * Loads paged user lists for FollowUserListActivity. loadFollowUsers calls the get_follow_user
 * endpoint and loadFollowedUsers calls the get_followed_user endpoint. Otherwise the two are
 * identical, sending data.getData() and the requested page to the same showFollowedUsers method.
 * Errors are only written to AppLogger at verbose level, so the activity gets no callback on
 * failure.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.Mine.FollowUserListActivity;
import com.fenbetec.reader.bean.mine.FollowedUserBean;

public class FollowUserPresenter extends BasePresenter<FollowUserListActivity> {

    /**
     * page is final so the anonymous subscriber can pass it back to showFollowedUsers together
     * with the results.
     */
    public void loadFollowUsers(String pageUuid, final int page) {
        // bindToLifecycle ends the subscription along with the activity's lifecycle.
        ApiProvider.getUserApi().getFollowUser(pageUuid, page)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    // onSuccess and onNext both route to handleUsers, so the view is updated the
                    // same way whichever one fires.
                    @Override
                    public void onSuccess(ApiResult data) {
                        handleUsers((FollowedUserBean) data);
                    }

                    @Override
                    public void onNext(Object data) {
                        handleUsers((FollowedUserBean) data);
                    }

                    @Override
                    protected void onError(NetError error) {
                        AppLogger.logVerbose(error.getMessage());
                    }

                    public void handleUsers(FollowedUserBean data) {
                        getView().showFollowedUsers(data.getData(), page);
                    }
                });
    }

    /**
     * Uses the same pipeline as loadFollowUsers, pointed at the followed-user list.
     */
    public void loadFollowedUsers(String pageUuid, final int page) {
        ApiProvider.getUserApi().getFollowedUser(pageUuid, page)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult data) {
                        handleUsers((FollowedUserBean) data);
                    }

                    @Override
                    public void onNext(Object data) {
                        handleUsers((FollowedUserBean) data);
                    }

                    @Override
                    protected void onError(NetError error) {
                        AppLogger.logVerbose(error.getMessage());
                    }

                    public void handleUsers(FollowedUserBean data) {
                        getView().showFollowedUsers(data.getData(), page);
                    }
                });
    }

}
