package unnamed;

/**
 * Asks the reader to turn to the next page; ReadActivity turns it on its UI handler.
 */
public class NextPageEvent implements EventBus.EventCallback {
}
