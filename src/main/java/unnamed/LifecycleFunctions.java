/*
 * Function objects shared by the lifecycle filters: an error mapper, a pass-through filter and a
 * factory for cancellation errors.
 */
package unnamed;

import com.trello.rxlifecycle.OutsideLifecycleException;

import java.util.concurrent.CancellationException;

final class LifecycleFunctions {
    static final Function<Throwable, Boolean> lifecycleErrorHandler = new Function<Throwable, Boolean>() {

        @Override
        public Boolean call(Throwable throwable) {
            // An OutsideLifecycleException becomes true, which identityFilter lets through as the
            // end signal. Every other error goes to Exceptions.propagate, and false is returned
            // only if that call returns.
            if (throwable instanceof OutsideLifecycleException) {
                return true;
            }

            Exceptions.propagate(throwable);

            return false;
        }
    };

    static final Function<Boolean, Boolean> identityFilter = new Function<Boolean, Boolean>() {

        @Override
        public Boolean call(Boolean shouldFilter) {
            return shouldFilter;
        }
    };

    /**
     * The event is ignored; every call yields ApiResponseObservable.error with a new
     * CancellationException.
     */
    static final Function<Object, ApiResponseObservable<Object>> cancellationFactory =
            new Function<Object, ApiResponseObservable<Object>>() {

                @Override
                public ApiResponseObservable<Object> call(Object event) {
                    return ApiResponseObservable.error(new CancellationException());
                }
            };
}
