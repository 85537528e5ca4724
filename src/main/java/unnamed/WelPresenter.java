/*
 * Fetches a time offset from the user API at the welcome screen and stores it for the rest of the
 * app. onSuccess and onNext both cast the reply to SystemTimeBean before handling it.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.WelActivity;
import com.fenbetec.reader.bean.login.SystemTimeBean;

public class WelPresenter extends BasePresenter<WelActivity> {

    public WelPresenter() {

    }

    public void syncSystemTime(String token) {
        ApiProvider.getUserApi().getSystemTime(token)
                .compose(XApi.mainThread())
                .compose(XApi.io())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    protected void onError(NetError e) {
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        handleResult((SystemTimeBean) apiResult);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((SystemTimeBean) o);
                    }

                    public void handleResult(SystemTimeBean bean) {
                        // The offset goes into the static MainActivity.offset, so it is shared by
                        // every reader of that field rather than held by this presenter.
                        MainActivity.offset = bean.getOffset();
                    }
                });
    }
}
