/*
 * Implements EventBus.EventCallback and reports a private boolean flag through isHidden.
 */
package unnamed;

public class HiddenHolder implements EventBus.EventCallback {
    private boolean hidden;

    public boolean isHidden() {
        return this.hidden;
    }
}
