/*
 * Implements EventBus.EventCallback and carries a boolean set at construction, read through
 * isVisible.
 */
package unnamed;

public class VisibilityHolder implements EventBus.EventCallback {
    boolean visible;

    public boolean isVisible() {
        return this.visible;
    }

    public VisibilityHolder(boolean visible) {
        this.visible = visible;
    }
}
