/*
 * Checks both arguments for null and wraps them in an UntilEventTransformer, sharing the lifecycle
 * stream through share() first.
 */
package unnamed;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

public class LifecycleBinder {
    @CheckReturnValue
    @Nonnull
    public static <T, R> LifecycleTransformer<T> bindUntilEvent(
            @Nonnull ApiResponseObservable<R> lifecycle, @Nonnull Function<R, R> correspondingEvents) {
        Preconditions.checkNotNull(lifecycle, "lifecycle == null");
        Preconditions.checkNotNull(correspondingEvents, "correspondingEvents == null");

        return new UntilEventTransformer<>(lifecycle.share(), correspondingEvents);
    }
}
