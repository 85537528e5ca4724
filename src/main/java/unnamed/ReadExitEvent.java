package unnamed;

/**
 * Posted when the reader closes.
 */
public class ReadExitEvent implements EventBus.EventCallback {
}
