package unnamed;

import okhttp3.OkHttpClient;
import cn.droidlover.xdroidmvp.net.NetError;

/**
 * Network settings handed to RetrofitHolder: interceptors, client setup, response parser, retry
 * policy, timeouts and error handling.
 */
public interface NetConfig {
    RequestInterceptor[] getInterceptors();

    void setCallback(OkHttpClient.Builder callback);

    ResponseParser getResponseParser();

    NetRetryPolicy getRetryPolicy();

    long getConnectTimeout();

    long getReadTimeout();

    boolean shouldRetry();

    boolean onError(NetError error);
}
