/*
 * Loads the list of alternative book sources for ChangeHttpDetailActivity from one of two places.
 * loadSourceList asks BookRepository first: a recognized URL is resolved through a Kotlin
 * callback, and any other URL goes to fetchSourceList, which calls the server. The network path
 * stores each successful source's settings in a SharedPreferences file named by its source id
 * before showing the list. For the traditional language setting it also converts the list through
 * StringUtil.processText. Both paths hide the loading indicator before showing a result or a
 * failure toast.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.ChangeHttpDetailActivity;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.v3reader.book.R;

/**
 * Loads book sources from BookRepository when it recognizes the URL, and otherwise from the
 * server.
 */
public class ChangeHttpDetailPresenter extends BasePresenter<ChangeHttpDetailActivity> {

    /**
     * 加载换源列表
     */
    public void loadSourceList(String bookUrl, String bookId) {
        // A URL that BookRepository does not recognize falls back to a server fetch by book id.
        if (!BookRepository.instance.isBookUrl(bookUrl)) {
            fetchSourceList(bookId);
        } else {
            // loadChangeSources reports through a Function1; invoke casts its argument and
            // forwards it to onSourcesLoaded.
            BookRepository.instance.loadChangeSources(bookUrl, new Function1() {
                @Override
                public Object invoke(Object o) {
                    return onSourcesLoaded((ChangeHttpWithFailedBean) o);
                }

                public Unit onSourcesLoaded(ChangeHttpWithFailedBean result) {
                    getView().hideLoading();
                    // A null result shows the same failure toast that the network error path uses.
                    if (result == null) {
                        ToastUtil.showShortResource(R.string.Getting_source_list_failure);
                    } else {
                        getView().showSources(result);
                    }
                    // Returns null where Function1 expects a Unit value.
                    return null;
                }
            });
        }
    }

    /**
     * 从网络获取书源列表
     */
    public void fetchSourceList(String bookId) {
        // chapter_name is null here, so Retrofit drops that field and the request carries only
        // book_main_id.
        ApiProvider.getReadApi().getSourceList(bookId, null)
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

                    @Override
                    protected void onError(NetError error) {
                        ToastUtil.showShortResource(R.string.Getting_source_list_failure);
                        // On error the toast appears and the loader hides; showSources is not
                        // called.
                        getView().hideLoading();
                    }

                    public void handleSourceList(ChangeHttpWithFailedBean data) {
                        getView().hideLoading();

                        // Each entry in getData_success gets its own preferences file keyed by
                        // source id, holding seven string keys copied from its source. Every
                        // putString uses a separate edit().apply(), so each key is committed on
                        // its own and asynchronously.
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

                        // The switch runs after the preferences loop, so the stored values come
                        // from the received bean, not the processed copy.
                        String currentLanguage = ReadPreferences.getInstance().getLanguage();
                        switch (currentLanguage) {
                            case "simple":
                                getView().showSources(data);
                                break;
                            case "traditional":
                                Gson gsonHelper = new Gson();
                                // Serializing to JSON, passing the text through
                                // StringUtil.processText and parsing it back yields a new bean of
                                // the same type for display.
                                ChangeHttpWithFailedBean simpleData = gsonHelper.fromJson(StringUtil.processText(gsonHelper.toJson(data)), ChangeHttpWithFailedBean.class);
                                getView().showSources(simpleData);
                                break;
                        }
                    }
                });
    }
}
