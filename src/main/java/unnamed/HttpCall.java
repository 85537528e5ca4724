/*
 * Sends one OkHttp request asynchronously on the shared client from HttpRequest and routes the
 * outcome to a ResponseCallback. On a 2xx response, parseNetworkResponse builds the result on
 * OkHttp's thread. deliver then calls onResponse or onError, on that thread for enqueue or posted
 * to the main looper for execute. Neither method blocks; both return at once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request. execute hands the result to the callback on the main thread, enqueue on the
 * network thread. A status outside 2xx counts as an error.
 */
public class HttpCall {
    /**
     * Created on the first main-thread delivery, under the class lock, and shared by all calls.
     */
    private static Handler mainHandler;
    private final Request request;

    public HttpCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public void execute(ResponseCallback callback) {
        run(callback, true);
    }

    public void enqueue(ResponseCallback callback) {
        run(callback, false);
    }

    private void run(final ResponseCallback callback, final boolean onMainThread) {
        HttpRequest.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e, onMainThread);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx response becomes an exception so it reaches onError like a
                        // network failure; a 404, for example, gives a message ending in 404.
                        throw new IOException("request failed, response code: " + response.code());
                    }
                    // The id passed to every callback is always 0.
                    deliver(callback, callback.parseNetworkResponse(response, 0), null, onMainThread);
                } catch (Exception e) {
                    deliver(callback, null, e, onMainThread);
                } finally {
                    // The response is closed before a posted callback runs, so
                    // parseNetworkResponse must finish reading the body itself.
                    response.close();
                }
            }
        });
    }

    private void deliver(final ResponseCallback callback, final Object result, final Exception error,
                         boolean onMainThread) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(HttpCall.this, error, 0);
                } else {
                    callback.onResponse(result, 0);
                }
            }
        };
        if (!onMainThread) {
            runnable.run();
            return;
        }
        synchronized (HttpCall.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
