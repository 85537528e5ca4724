package unnamed;

import okhttp3.Interceptor;

/**
 * An interceptor that NetConfig adds to every API client.
 */
public interface RequestInterceptor extends Interceptor {
}
