/*
 * Result of checking a novel's chapter list: status flags, message, chapter count and whether an
 * update was found.
 */
package unnamed;

/**
 * 章节探测结果
 */
public class FetchStatus {
    public String errmsg = null;
    public boolean err = false;
    public boolean verify = false;
    public boolean unexpected = false;
    public boolean forbidden = false;
    public int chaptersCount = 0;
    public boolean hasupdate = false;

    /**
     * hasupdate is not counted. Any one of the other four flags makes this true.
     */
    public boolean hasError() {
        return err
                || verify
                || unexpected
                || forbidden;
    }
}
