/*
 * A NovelSite that does nothing, used as a placeholder: isEnabled returns false, and the tag,
 * name, cookie host, title and book id are all null. Search, search parsing, content parsing and
 * listing parsing leave their result objects untouched. Chapter-list parsing is the only hook that
 * reports anything, by flagging its status as unexpected.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.jsoup.nodes.Document;

/**
 * A disabled placeholder site that handles nothing.
 */
public class NullSite extends NovelSite {
    public NullSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    /**
     * Reports this site to the base class as disabled.
     */
    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return null;
    }

    @Override
    protected String getSiteName() {
        return null;
    }

    @Override
    protected String getBackupCookieHost() {
        return null;
    }

    @Override
    protected String parseTitle(Document doc,
                                SiteResponse httpRes,
                                boolean firstPage) {
        return null;
    }

    @Override
    protected void search(int searchKey,
                          String category,
                          String keyword,
                          boolean conv,
                          NovelPageResult result) throws IOException {
    }

    @Override
    protected void parseSearchResults(SiteResponse httpRes,
                                      NovelPageResult result) {
    }

    @Override
    public String getEncoding() {
        // Unlike the other identity hooks, this returns a non-null charset name.
        return "utf8";
    }

    @Override
    protected void parseContent(String url,
                                String encoding,
                                SiteResponse httpRes,
                                boolean isMobile,
                                boolean useZhConv,
                                boolean hasZhConv,
                                ChapterContent chap,
                                String rawaddr,
                                ContentResult result) throws IOException {
    }

    @Override
    protected void parseNovelList(String url,
                                  Document doc,
                                  SiteResponse httpRes,
                                  NovelListResult result) {
    }

    @Override
    protected void parseChapterList(Document doc,
                                String url,
                                SiteResponse firstHttpRes,
                                String rawaddr,
                                List<ChapterLink> chapterList,
                                FetchStatus status) {
        // Setting unexpected distinguishes this case from a site that found zero chapters, which
        // would leave status untouched.
        status.unexpected = true;
    }

    @Override
    public String getBookId(String url) {
        return null;
    }
}
