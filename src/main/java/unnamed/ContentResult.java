/*
 * Outcome of fetching one chapter page: a set of status flags, an error message and, on success,
 * the chapter content.
 */
package unnamed;

public class ContentResult {
    public String errmsg = null;
    public boolean err = false;
    public boolean verify = false;
    public boolean vip = false;
    public boolean hasupdate = false;
    public boolean unexpected = false;
    public boolean forbidden = false;
    public int chapterMaxPageIdx = 0;
    public ChapterContent content = null;

    /**
     * hasupdate is left out, so an update alone is not an error. Any one of the other five flags
     * makes this true.
     */
    public boolean hasError() {
        return err
                || verify
                || vip
                || unexpected
                || forbidden;
    }
}
