/*
 * Implements EventBus.EventCallback and carries a public name string set at construction.
 */
package unnamed;

public class NameHolder implements EventBus.EventCallback {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
