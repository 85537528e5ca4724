/*
 * Implements EventBus.EventCallback and keeps a boolean from construction in a private field.
 */
package unnamed;

public class LockHolder implements EventBus.EventCallback {
    private boolean locked;

    public LockHolder(boolean locked) {
        this.locked = locked;
    }
}
