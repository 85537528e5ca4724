/*
 * An EventBus.EventCallback implementation with an empty body and no fields.
 */
package unnamed;

public class PingEvent implements EventBus.EventCallback {
}
