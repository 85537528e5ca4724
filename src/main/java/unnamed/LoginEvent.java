package unnamed;

/**
 * Payload-free login event; its type alone is the message.
 */
public class LoginEvent implements EventBus.EventCallback {
}
