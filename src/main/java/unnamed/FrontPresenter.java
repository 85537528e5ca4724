/*
 * Requests one page of a user's font list and hands the result, with the page number asked for, to
 * FrontActivity.loadData. searchFonts ignores its text and reloads from page 0.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.setting.FrontActivity;
import com.fenbetec.reader.bean.read.FrontBean;

/**
 * Presenter for the paged font list in FrontActivity.
 */
public class FrontPresenter extends BasePresenter<FrontActivity> {

    public void loadFonts(String userId, final int page) {
        // Each result is cast to FrontBean, so getFontList must deliver that type; page reaches
        // the view unchanged with every result.
        ApiProvider.getReadApi().getFontList(userId, page)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult model) {
                        getView().loadData((FrontBean) model, page);
                    }

                    @Override
                    public void onNext(Object o) {
                        getView().loadData((FrontBean) o, page);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }
                });
    }

    /**
     * The font service has no search: FrontAdapter posts the downloaded row's position after a
     * download, and the list is reloaded from its first page so every row shows its file state.
     */
    public void searchFonts(String userId, String text) {
        loadFonts(userId, 0);
    }
}
