/*
 * Implements EventBus.EventCallback and carries a boolean set at construction, read through
 * isEnabled.
 */
package unnamed;

public class BooleanHolder implements EventBus.EventCallback {
    boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
