package unnamed;

/**
 * What the API services answer; the subscribers hand it on as it came.
 */
public interface ApiResult {
}
