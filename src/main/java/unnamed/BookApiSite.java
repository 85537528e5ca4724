/*
 * Contract for one book source: searching novels by name, building a book's URL, and loading a
 * novel, its chapter list by page, chapter content, categories and other sources for the same
 * book. Implementations return parsed model objects; only getContent declares
 * MalformedURLException. DefaultImpls holds a static helper that calls getBookUrl on a given
 * instance and substitutes "0" for sourceId when the matching mask bit is set, so callers can omit
 * that argument.
 */
package unnamed;

import java.net.MalformedURLException;
import java.util.List;

import org.fennorel.atomic.m.NetChapter;
import org.fennorel.atomic.m.NetContent;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.atomic.m.SearchNetNovel;
import org.fennorel.atomic.m.SiteCat;
import org.fennorel.cm.m.NSource;

public interface BookApiSite {

    String getName();

    String getBookUrl(String bookId, String sourceId);

    /**
     * name and page are handed to the implementation unchanged; this interface does not fix the
     * format of filter.
     */
    List<NetNovel> searchNovels(String name, String filter, int page);

    NetContent getContent(String url) throws MalformedURLException;

    List<NSource> findSources(String name, String author, String url);

    NetNovel getNovelByUrl(String bookUrl);

    SearchNetNovel getNovelsByUrl(String url, int i);

    /**
     * Chapters are requested one page at a time for the given bookUrl.
     */
    List<NetChapter> getNetChapters(String bookUrl, int page);

    List<SiteCat> getCategories(String url, int catId);

    /**
     * Static helpers taking the BookApiSite instance as their first argument.
     */
    final class DefaultImpls {
        // Calls getBookUrl, using "0" as the source id when bit 2 of the mask is set
        public static String getBookUrl$default(BookApiSite site, String bookId, String sourceId, int mask, Object marker) {
            // Any non-null marker throws, so callers always pass null.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getBookUrl");
            }
            // The mask value 2 (bit 1) replaces sourceId with "0": mask 2 with sourceId null calls
            // getBookUrl(bookId, "0"), while mask 0 passes sourceId through unchanged.
            return site.getBookUrl(bookId, (mask & 2) != 0 ? "0" : sourceId);
        }
    }
}
