/*
 * Holds the process-wide OkHttpClient and hands out Builders that collect a URL and headers into a
 * GET Request wrapped in an HttpCall. setClient replaces the client for every later call,
 * including those from HttpCall and HttpClient, which read it through getClient. The static get()
 * and the instance get(url) differ only in whether the URL is set now.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds GET requests that run on the one shared client (App installs it through setClient);
 * HttpCall runs them and hands the response to a ResponseCallback.
 */
public class HttpRequest {
    private static HttpRequest instance;
    private static OkHttpClient client = new OkHttpClient();

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public static Builder get() {
        return new Builder();
    }

    public Builder get(String url) {
        return new Builder().url(url);
    }

    public static class Builder {
        private String url;
        /**
         * Insertion order is kept. Adding a name again replaces its earlier value, and build
         * applies each one with header, which also replaces.
         */
        private Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpCall build() {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            return new HttpCall(builder.build());
        }
    }
}
