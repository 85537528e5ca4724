package unnamed;

/**
 * Payload-free logout event; its type alone is the message.
 */
public class LogoutEvent implements EventBus.EventCallback {
}
