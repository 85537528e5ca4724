/*
 * Provides a BookApiSite that offers no books, chapters, content, categories or sources. Apart
 * from getCategories, each method first passes its non-null string parameters to
 * Intrinsics.checkParameterIsNotNull, so a null argument still throws before the empty result is
 * returned.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

import org.fennorel.atomic.m.NetChapter;
import org.fennorel.atomic.m.NetContent;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.atomic.m.SearchNetNovel;
import org.fennorel.atomic.m.SiteCat;
import org.fennorel.cm.m.NSource;

/**
 * A BookApiSite with no content: every lookup returns null and getBookUrl returns an empty string, after
 * the string arguments go through Intrinsics.checkParameterIsNotNull.
 */
public final class EmptySite implements BookApiSite {
    @Override
    public NetNovel getNovelByUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        return null;
    }

    @Override
    public String getName() {
        // getName alone returns real text, a fixed site name.
        return "無名小站";
    }

    @Override
    public String getBookUrl(String bookId, String sourceId) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        // Returns an empty string, not null, so callers get a usable String for any pair of ids.
        return "";
    }

    @Override
    public SearchNetNovel getNovelsByUrl(String url, int page) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // page is ignored; only url is checked.
        return null;
    }

    @Override
    public List<NetChapter> getNetChapters(String url, int page) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        return null;
    }

    @Override
    public NetContent getContent(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        return null;
    }

    /**
     * Only name goes through Intrinsics.checkParameterIsNotNull; filter and page are ignored.
     */
    @Override
    public List<NetNovel> searchNovels(String name, String filter, int page) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        return null;
    }

    /**
     * The one method that passes nothing to Intrinsics.checkParameterIsNotNull.
     */
    @Override
    public List<SiteCat> getCategories(String url, int flag) {
        return null;
    }

    @Override
    public List<NSource> findSources(String name, String author, String url) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(author, "author");
        Intrinsics.checkParameterIsNotNull(url, "url");
        // The three arguments are checked in order, so a null name is reported before a null
        // author or url.
        return null;
    }
}
