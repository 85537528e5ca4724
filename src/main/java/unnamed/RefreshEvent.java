/*
 * Marker event with no fields, posted as a signal by its type alone.
 */
package unnamed;

public class RefreshEvent implements EventBus.EventCallback {
}
