/*
 * Lets the list drive its paging footer without knowing the footer's view: it calls showLoading
 * before a fetch and setFinished after one.
 */
package unnamed;

/**
 * The load-more footer's side of XRecyclerView's paging: showLoading while the next page is asked
 * for; setFinished(true) once a page has come and more may follow (the footer hides),
 * setFinished(false) when the last page is shown (the footer says so).
 */
public interface LoadMoreContract {
    void showLoading();

    void setFinished(boolean hasFinished);
}
