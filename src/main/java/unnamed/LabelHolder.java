/*
 * Implements EventBus.EventCallback and carries a public label string set at construction.
 */
package unnamed;

public class LabelHolder implements EventBus.EventCallback {
    public String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
