package unnamed;

import okhttp3.Interceptor;

/**
 * An interceptor that a NetConfig adds to the HTTP client.
 */
public interface RequestInterceptor extends Interceptor {
}
