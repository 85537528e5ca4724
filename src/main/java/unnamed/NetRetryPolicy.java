package unnamed;

/**
 * NetConfig's retry policy; a client retries failed connections as NetConfig.shouldRetry says.
 */
public interface NetRetryPolicy {
}
