/*
 * Implements EventBus.EventCallback with an empty body and no state.
 */
package unnamed;

public class TriggerEvent implements EventBus.EventCallback {
}
