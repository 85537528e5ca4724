/*
 * One page of novels plus its next-page URL.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NovelPageResult {
    public String errmsg = null;
    public boolean err = false;
    public boolean verify = false;
    public boolean unexpected = false;
    public String nextpageurl = null;
    public List<Novel> novels = new ArrayList<>();

    /**
     * err, verify or unexpected counts as an error. An empty novel list does not.
     */
    public boolean hasError() {
        return err || verify || unexpected;
    }
}
