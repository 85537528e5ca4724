/*
 * One entry in a novel's chapter list, with equality decided by URL alone.
 */
package unnamed;

public class ChapterLink {
    public String name = null;
    public String url = null;
    public boolean vip = false;


    @Override
    public boolean equals(Object other) {
        if (other instanceof ChapterLink) {
            ChapterLink that = (ChapterLink) other;
            // If either URL is null the result is false, even when an object is compared with
            // itself.
            if (that.url != null && this.url != null) {
                return that.url.equals(this.url);
            }
        }
        return false;
    }
}
