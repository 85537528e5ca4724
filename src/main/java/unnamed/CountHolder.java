/*
 * Implements EventBus.EventCallback and carries an int count set at construction.
 */
package unnamed;

public class CountHolder implements EventBus.EventCallback {
    int count;

    public int getCount() {
        return this.count;
    }

    public CountHolder(int count) {
        this.count = count;
    }
}
