/*
 * Searches users through the read API in two forms. searchUser takes a name and shows results
 * through showFollowedUsers; searchUserPaged takes a name and a page and shows results through
 * showSearchResults. Each result passes through StringUtil.convertByMode before reaching the view,
 * with no language switch in this presenter. Errors are ignored in both.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.circle.HotFollowActivity;
import com.fenbetec.reader.bean.CircleOfBooks.SearchUserBean;

public class HotFollowPresenter extends BasePresenter<HotFollowActivity>{
    public void searchUser(String name){
        // getHotFollowedUsers takes only the name; no page is sent.
        ApiProvider.getReadApi().getHotFollowedUsers(name)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber(){
                    @Override
                    public void onSuccess(ApiResult model) {
                        SearchUserBean searchUserBean = (SearchUserBean) model;
                        handleUser(searchUserBean);
                    }

                    @Override
                    public void onNext(Object o) {
                        SearchUserBean searchUserBean = (SearchUserBean)o;
                        handleUser(searchUserBean);
                    }

                    @Override
                    protected void onError(NetError error) {

                    }

                    public void handleUser(SearchUserBean searchUserBean){
                        // The converted value is cast back to SearchUserBean and replaces the
                        // received bean before display.
                        searchUserBean = (SearchUserBean) StringUtil.convertByMode(searchUserBean);
                        getView().showFollowedUsers(searchUserBean);
                    }
                });
    }

    /**
     * page is a String here, unlike the int page numbers used by the other presenters.
     */
    public void searchUserPaged(String name, String page){
        // The transformers are applied scheduler first, then api, then lifecycle.
        ApiProvider.getReadApi().searchUsers(name,page)
                .compose(XApi.schedulerTransformer())
                .compose(XApi.apiTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult model) {
                        SearchUserBean searchUserBean = (SearchUserBean) model;
                        handleUser(searchUserBean);
                    }

                    @Override
                    public void onNext(Object o) {
                        SearchUserBean searchUserBean = (SearchUserBean)o;
                        handleUser(searchUserBean);
                    }

                    @Override
                    protected void onError(NetError error) {

                    }

                    public void handleUser(SearchUserBean searchUserBean){
                        searchUserBean = (SearchUserBean) StringUtil.convertByMode(searchUserBean);
                        getView().showSearchResults(searchUserBean);
                    }
                });
    }
}
