package unnamed;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import cn.droidlover.xdroidmvp.net.NetError;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * XDroidMvp's XApi: builds the Retrofit instances of the API services and the transformers their
 * calls compose: requests on the io threads, answers on the main thread, and no answer as an error.
 */
public class XApi {
    private static final XApi instance = new XApi();

    public static XApi getInstance() {
        return instance;
    }

    /**
     * A client with the registered NetConfig's interceptors, timeouts and retry setting, Gson for
     * the answers and, with useRx, Observables for the calls.
     */
    public Retrofit createRetrofit(String baseUrl, boolean useRx, Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        NetConfig config = RetrofitHolder.getConfig();
        if (config != null) {
            if (config.getConnectTimeout() > 0) {
                builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
            }
            if (config.getReadTimeout() > 0) {
                builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
            }
            if (config.getInterceptors() != null) {
                for (Interceptor interceptor : config.getInterceptors()) {
                    builder.addInterceptor(interceptor);
                }
            }
            builder.retryOnConnectionFailure(config.shouldRetry());
            config.setCallback(builder);
        }
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create());
        if (useRx) {
            retrofit.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        }
        return retrofit.build();
    }

    public static <T> Observable.Transformer<T, T> io() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> mainThread() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /** Both: requests on the io threads, answers on the main thread. */
    public static <T> Observable.Transformer<T, T> schedulerTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /** An empty answer becomes a NetError, so onError sees it instead of onSuccess. */
    public static <T> Observable.Transformer<T, T> apiTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.flatMap(new Func1<T, Observable<T>>() {
                    @Override
                    public Observable<T> call(T result) {
                        if (result == null) {
                            return Observable.error(new NetError("empty answer"));
                        }
                        return Observable.just(result);
                    }
                });
            }
        };
    }
}
