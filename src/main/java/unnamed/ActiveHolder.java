/*
 * Implements EventBus.EventCallback and carries a boolean set at construction, read through
 * isActive.
 */
package unnamed;

public class ActiveHolder implements EventBus.EventCallback {
    private boolean active;

    public ActiveHolder(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }
}
