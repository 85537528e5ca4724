/*
 * An EventBus.EventCallback class that declares no state or behaviour of its own.
 */
package unnamed;

public class NoticeEvent implements EventBus.EventCallback {
}
