/*
 * Transformer type whose output stream has the same element type as its input.
 */
package unnamed;

public interface LifecycleTransformer<T> extends ApiResponseObservable.Transformer<T, T> {
}
