/*
 * Loads the sex category data through the rank API and keeps converted results in a static,
 * per-uuid cache of weak references. With the traditional setting and a live cached bean,
 * loadSexType shows that bean at once and makes no request. Otherwise it shows loading and fetches
 * the data. A "simple" result is shown as it is; a traditional one is converted through a Gson
 * round trip, shown and cached. The garbage collector may clear a cached bean whenever nothing
 * else holds it.
 */
package unnamed;

import com.google.gson.Gson;
import android.util.Log;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.classify.SexTypeBean;
import com.fenbetec.reader.fragment.Classification.SexFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SexPresenter extends BasePresenter<SexFragment> {
    /**
     * Static, so one map is shared by every SexPresenter; values are held weakly, so a cached bean
     * lasts only while something else references it.
     */
    private static HashMap<String,WeakReference<SexTypeBean>> beanCache = new HashMap<>();
    public void loadSexType(String uuid){
        // A hit needs the traditional setting, the key and a live referent. Otherwise the request
        // goes to the network.
        if ("traditional".equals(ReadPreferences.getInstance().getLanguage()) && beanCache.containsKey(uuid)) {
            // Entries are only ever put as new WeakReference objects, so after containsKey the
            // reference is non-null, though its referent may already be cleared.
            SexTypeBean sexTypeBean = beanCache.get(uuid).get();
            // A cleared referent leaves its entry in the map; the network path below then runs,
            // and a traditional result replaces the entry.
            if (sexTypeBean != null) {
                getView().showData(sexTypeBean);
                return;
            }
        }
        getView().showLoading();
        ApiProvider.getRankApi().getSexCategories(uuid)
                .compose(XApi.apiTransformer())
                .compose(XApi.schedulerTransformer())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult model) {
                        SexTypeBean bean = (SexTypeBean)model;
                        handleSexType(bean);
                    }

                    @Override
                    public void onNext(Object o) {
                        SexTypeBean bean = (SexTypeBean)o;
                        handleSexType(bean);
                    }

                    @Override
                    protected void onError(NetError error) {
                        getView().hideLoading();
                        getView().error();

                        // Failures are logged under the tag "SexPresent" with the error's
                        // localized message.
                        Log.d("SexPresent", "onFailure: " + error.getLocalizedMessage());
                    }

                    public void handleSexType(SexTypeBean bean){
                        getView().hideLoading();
                        // Each result's server message is logged under the same tag before
                        // display.
                        Log.d("SexPresent", "onNext: " + bean.getMsg());

                        switch (ReadPreferences.getInstance().getLanguage()){
                            case "simple":{

                                // The simple path does not cache, so after switching to
                                // traditional the first load still makes a request before later
                                // calls can hit the cache.
                                getView().showData(bean);
                                break;
                            }
                            case "traditional":{

                                // Gson round trip: bean to JSON, StringUtil.processText over the
                                // text, then back into a new SexTypeBean.
                                Gson gsonHelper = new Gson();
                                String TextGson = gsonHelper.toJson(bean);
                                String TradTextGson = StringUtil.processText(TextGson);
                                SexTypeBean trbean = gsonHelper.fromJson(TradTextGson, SexTypeBean.class);

                                getView().showData(trbean);
                                // Only the converted bean is cached, and the key does not include
                                // the language. A later hit is only taken while the setting is
                                // traditional.
                                beanCache.put(uuid, new WeakReference<>(trbean));
                                break;
                            }
                        }
                    }
                });
    }
}
