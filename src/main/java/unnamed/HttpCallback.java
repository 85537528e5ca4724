/*
 * Reads the whole response body as a string and returns it as the result that onResponse receives.
 */
package unnamed;

import okhttp3.Response;

/**
 * A ResponseCallback that hands the body on as a String.
 */
public abstract class HttpCallback extends ResponseCallback {
    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
