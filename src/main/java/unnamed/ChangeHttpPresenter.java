/*
 * Loads alternative book sources for ChangeHttpActivity. loadSourceListCached uses BookRepository
 * for URLs it recognizes and otherwise calls fetchSourceListFromNet, which posts the book id and
 * searchTitle to the server. Every path dismisses the activity's dialog first. Network results
 * save each successful source's settings to a SharedPreferences file named by its source id. They
 * are then shown directly or, for the traditional language, after a JSON round trip through
 * StringUtil.processText.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.ChangeHttpActivity;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.v3reader.book.R;

public class ChangeHttpPresenter extends BasePresenter<ChangeHttpActivity> {

    /**
     * URLs that BookRepository recognizes load locally. Others go to the server with the book
     * id and searchTitle.
     */
    public void loadSourceListCached(String bookUrl, String bookId, String searchTitle) {
        if (!BookRepository.instance.isBookUrl(bookUrl)) {
            fetchSourceListFromNet(bookId, searchTitle);
        } else {
            // The Function1 callback casts its argument to ChangeHttpWithFailedBean and forwards
            // it to onSourcesLoaded.
            BookRepository.instance.loadChangeSources(bookUrl, new Function1() {
                @Override
                public Object invoke(Object o) {
                    return onSourcesLoaded((ChangeHttpWithFailedBean) o);
                }

                public Unit onSourcesLoaded(ChangeHttpWithFailedBean result) {
                    // The repository result is handed to showSources as received, after the dialog
                    // closes.
                    getView().dismissDialog();
                    getView().showSources(result);
                    // null stands in for the Unit return that Function1 declares.
                    return null;
                }
            });
        }
    }

    public void fetchSourceListFromNet(String bookId, String searchTitle) {
        // searchTitle fills the chapter_name form field; Retrofit omits the field from the request
        // when the title is null.
        ApiProvider.getReadApi().getSourceList(bookId, searchTitle)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult data) {
                        handleSourceList((ChangeHttpWithFailedBean) data);
                    }

                    @Override
                    public void onNext(Object data) {
                        handleSourceList((ChangeHttpWithFailedBean) data);
                    }

                    // On failure only a toast appears and the dialog closes; showSources is not
                    // called.
                    @Override
                    protected void onError(NetError error) {
                        ToastUtil.showShortResource(R.string.Getting_source_list_failure);
                        getView().dismissDialog();
                    }

                    public void handleSourceList(ChangeHttpWithFailedBean data) {
                        getView().dismissDialog();
                        // Writes seven keys per source, each through its own edit().apply(). The
                        // commits go to one file per source id, so a repeated id overwrites the
                        // earlier values.
                        for (int i = 0; i < data.getData_success().size(); i++) {
                            SharedPreferences spFile = getView().getSharedPreferences(data.getData_success().get(i).getSource().getSource_id(), Context.MODE_PRIVATE);
                            spFile.edit().putString("encoding", data.getData_success().get(i).getSource().getEncoding()).apply();
                            spFile.edit().putString("reg_content", data.getData_success().get(i).getSource().getReg_content()).apply();
                            spFile.edit().putString("reg_title", data.getData_success().get(i).getSource().getReg_title()).apply();
                            spFile.edit().putString("replace_content", data.getData_success().get(i).getSource().getReplace_content()).apply();
                            spFile.edit().putString("replace_title", data.getData_success().get(i).getSource().getReplace_title()).apply();
                            spFile.edit().putString("sourceName", data.getData_success().get(i).getSource().getName()).apply();
                            spFile.edit().putString("site_url", data.getData_success().get(i).getSource().getSite_url()).apply();
                        }
                        String currentLanguage = ReadPreferences.getInstance().getLanguage();
                        // The switch handles only simple and traditional; any other value skips
                        // showSources, leaving the dialog dismissed with nothing shown.
                        switch (currentLanguage) {
                            case "simple":
                                getView().showSources(data);
                                break;
                            case "traditional":
                                Gson gsonHelper = new Gson();
                                // Example: for traditional, data becomes JSON,
                                // StringUtil.processText returns new text, and fromJson builds
                                // simpleData, which is what the activity receives.
                                ChangeHttpWithFailedBean simpleData = gsonHelper.fromJson(StringUtil.processText(gsonHelper.toJson(data)), ChangeHttpWithFailedBean.class);
                                getView().showSources(simpleData);
                                break;
                        }
                    }
                });
    }
}
