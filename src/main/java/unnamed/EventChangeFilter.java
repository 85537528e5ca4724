/*
 * Turns a lifecycle stream into a stream of true values that fires when the event paired with the
 * first event arrives. The first event is mapped through correspondingEvents to a target, and
 * combineLatest compares each later event with it. Only matches pass the filter, plus an
 * OutsideLifecycleException that has been turned into true.
 */
package unnamed;

import javax.annotation.Nonnull;

final class EventChangeFilter {
    @Nonnull
    static <T> ApiResponseObservable<Boolean> emitEventChanges(
            @Nonnull ApiResponseObservable<T> lifecycle, @Nonnull final Function<T, T> correspondingEvents) {
        // Only the event current at subscription picks the target; later events never change it.
        ApiResponseObservable<T> checkLifecycle = lifecycle.take(1).map(correspondingEvents);

        ApiResponseObservable<T> compareLifecycle = lifecycle.
                //Skip the first item, in order to compare with the second
                        skip(1);

        return ApiResponseObservable
                .combineLatest(checkLifecycle, compareLifecycle,
                        new BiFunction<T, T, Boolean>() {
                            @Override
                            public Boolean apply(T checkUnsubscribeEvent, T event) {
                                return event.equals(checkUnsubscribeEvent);
                            }
                        })
                .onErrorReturn(LifecycleFunctions.lifecycleErrorHandler)
                .filter(LifecycleFunctions.identityFilter);
    }
}
