package unnamed;

/**
 * Event payload carrying one public, mutable name string.
 */
public class NameHolder implements Events.EventCallback {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
