/*
 * An EventBus.EventCallback implementation with no fields or methods of its own.
 */
package unnamed;

public class CueEvent implements EventBus.EventCallback {
}
