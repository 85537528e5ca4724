package unnamed;

/**
 * Retry policy that a NetConfig may supply.
 */
public interface NetRetryPolicy {
}
