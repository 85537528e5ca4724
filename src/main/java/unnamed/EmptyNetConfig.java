/*
 * NetConfig that changes nothing: no interceptors, an untouched client builder, a null parser and
 * retry policy, zero for both timeouts, retries allowed, and errors left unhandled by returning
 * false.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class EmptyNetConfig implements NetConfig{
    @Override
    public Interceptor[] getInterceptors() {
        // Returns an empty array rather than null, so the result can be looped over without a null
        // check.
        return new Interceptor[0];
    }

    @Override
    public void setCallback(OkHttpClient.Builder callback) {

    }

    @Override
    public ResponseParser getResponseParser() {
        return null;
    }

    @Override
    public NetRetryPolicy getRetryPolicy() {
        return null;
    }

    @Override
    public long getConnectTimeout() {
        return 0;
    }

    @Override
    public long getReadTimeout() {
        return 0;
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public boolean onError(NetError error) {
        return false;
    }
}
