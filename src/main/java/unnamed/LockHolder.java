package unnamed;

/**
 * Event payload carrying one locked flag set at construction.
 */
public class LockHolder implements Events.EventCallback {
    private boolean locked;

    public LockHolder(boolean locked) {
        this.locked = locked;
    }
}
