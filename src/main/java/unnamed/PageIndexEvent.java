/*
 * Event carrying a page index in a package-private field, read through getPageIndex.
 */
package unnamed;

public class PageIndexEvent implements EventBus.EventCallback {
    int pageIndex;

    public int getPageIndex() {
        return pageIndex;
    }
}
