/*
 * Adapts an RxJava Subscriber to the API calls. It wraps any Throwable as a NetError so that the
 * shared config and the subclass see one error type.
 */
package unnamed;

import cn.droidlover.xdroidmvp.net.NetError;
import rx.Subscriber;

/**
 * Subscriber for the API services: each answer goes to onSuccess, and a failure, once the
 * registered NetConfig has not handled it, to onError(NetError).
 */
public abstract class ApiSubscriber<T extends ApiResult> extends Subscriber<T> {

    public abstract void onSuccess(T result);

    protected void onError(NetError error) {
    }

    @Override
    public void onNext(T result) {
        onSuccess(result);
    }

    @Override
    public void onError(Throwable e) {
        // If a config's onError returns true, it consumes the error and the subclass's
        // onError(NetError) is skipped. With no config set, the subclass always gets the error.
        NetError error = e instanceof NetError ? (NetError) e : new NetError(e);
        NetConfig config = RetrofitHolder.getConfig();
        if (config == null || !config.onError(error)) {
            onError(error);
        }
    }

    @Override
    public void onCompleted() {
    }
}
