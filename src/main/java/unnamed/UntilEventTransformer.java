/*
 * Completes a source stream once a shared lifecycle reaches the event paired with its current one.
 * call hands the shared lifecycle and the mapping to EventChangeFilter and uses that signal in
 * takeUntil, so the first true ends the source. equals and hashCode use both fields, so
 * transformers built from the same stream and function count as equal.
 */
package unnamed;

import javax.annotation.Nonnull;

final class UntilEventTransformer<T, R> implements LifecycleTransformer<T> {
    final ApiResponseObservable<R> sharedLifecycle;
    final Function<R, R> correspondingEvents;

    public UntilEventTransformer(@Nonnull ApiResponseObservable<R> sharedLifecycle,
                                 @Nonnull Function<R, R> correspondingEvents) {
        this.sharedLifecycle = sharedLifecycle;
        this.correspondingEvents = correspondingEvents;
    }

    @Override
    public ApiResponseObservable<T> call(ApiResponseObservable<T> lifecycle) {
        // The parameter named lifecycle is the source being bound, and a new trigger stream is
        // built on every call.
        return lifecycle.takeUntil(EventChangeFilter.emitEventChanges(sharedLifecycle, correspondingEvents));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UntilEventTransformer<?, ?> that = (UntilEventTransformer<?, ?>) o;

        return sharedLifecycle.equals(that.sharedLifecycle) && correspondingEvents.equals(that.correspondingEvents);
    }

    @Override
    public int hashCode() {
        int result = sharedLifecycle.hashCode();
        // Mixes the same two fields that equals compares with the usual multiplier 31, so equal
        // objects get equal hashes.
        result = 31 * result + correspondingEvents.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UntilCorrespondingEventObservableTransformer{" +
                "sharedLifecycle=" + sharedLifecycle +
                ", correspondingEvents=" + correspondingEvents +
                '}';
    }
}
