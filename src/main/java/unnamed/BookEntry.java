/*
 * Implements EventBus.EventCallback and carries a book id and an isTop flag, both set at
 * construction.
 */
package unnamed;

public class BookEntry implements EventBus.EventCallback {
    private boolean isTop;
    public String bookId;

    public BookEntry(boolean isTop, String bookId) {
        this.isTop = isTop;
        this.bookId = bookId;
    }

    public boolean isTop() {
        return this.isTop;
    }
}
