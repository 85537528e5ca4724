package unnamed;

/**
 * Posted when a review was written; BookDetailActivity re-checks its shelf state on it.
 */
public class ReviewPostedEvent {
}
