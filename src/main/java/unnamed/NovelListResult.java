/*
 * Result of a multi-novel query: error flags, message, next-page URL and the novels found, with
 * the list starting empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询多个书籍信息
 */
public class NovelListResult {
    public String errmsg = null;
    public boolean err = false;
    public boolean verify = false;
    public String nextpageurl = null;
    public List<Novel> novels = new ArrayList<>();

    /**
     * Only err or verify count. An empty novel list is not an error.
     */
    public boolean hasError() {
        return err || verify;
    }
}
