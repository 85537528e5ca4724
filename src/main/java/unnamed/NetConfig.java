/*
 * One implementation, kept by RetrofitHolder, shapes every API client. It supplies interceptors,
 * timeouts and retry settings while a client is built, gets the builder for a final change, and
 * can consume request errors before subscribers see them.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Settings for the clients that XApi.createRetrofit builds, registered through
 * RetrofitHolder.setConfig. Timeouts of 0 keep OkHttp's defaults.
 */
public interface NetConfig {
    Interceptor[] getInterceptors();

    /** Last look at each client's builder before it is built. */
    void setCallback(OkHttpClient.Builder builder);

    ResponseParser getResponseParser();

    NetRetryPolicy getRetryPolicy();

    long getConnectTimeout();

    long getReadTimeout();

    /** Whether a client retries a request after a failed connection. */
    boolean shouldRetry();

    /** True when the error is handled here, so the subscriber does not see it. */
    boolean onError(NetError error);
}
