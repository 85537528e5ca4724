/*
 * Adapts the MiDuBookApi calls to the BookApiSite operations by encoding each request in a query
 * URL and decoding it again later. getCategories builds items URLs with buildItemsUrl.
 * getNovelsByUrl parses those URLs, picks a channel or a ranking fetch, and maps each book to a
 * NetNovel whose source URL comes from getBookUrl; it also returns the next page's URL.
 * getNetChapters reads the id back out of that book URL and builds one text URL per chapter.
 * getContent splits each text URL back into book and chapter ids to fetch the text.
 */
package unnamed;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.fennorel.atomic.m.MUData;
import org.fennorel.atomic.m.NetChapter;
import org.fennorel.atomic.m.NetContent;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.atomic.m.SearchNetNovel;
import org.fennorel.atomic.m.SiteCat;
import org.fennorel.cm.m.NSource;

/**
 * BookApiSite over MiDuBookApi; titles, authors, descriptions and categories pass through
 * convertToTraditional, search keywords through convertToSimplified.
 */
public final class DumSite extends MiDuBookApi implements BookApiSite {

    @Override
    public String getName() { return "藏書閣小說"; }


    @Override
    public String getBookUrl(String bookId, String sourceId) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        // getNetChapters reads only the id parameter back out of this URL; sid is carried but not
        // parsed there.
        return "http://dum.book.com/dum/detail?id=" + bookId + "&sid=" + sourceId;
    }


    /**
     * The parameter order fixes the query keys that getNovelsByUrl reads back: act, id, type and
     * pid.
     */
    public String buildItemsUrl(int actId, int flag, int type, int pid) {
        return "http://dum.book.com/dum/items?act=" + actId + "&id=" + flag + "&type=" + type + "&pid=" + pid;
    }

    /**
     * ext only goes through Intrinsics.checkParameterIsNotNull and never reaches the URL; getContent expects bookId, sourceId
     * and chapterId in this order after /text/.
     */
    public String buildTextUrl(String bookId, String sourceId, String chapterId, String ext) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        Intrinsics.checkParameterIsNotNull(chapterId, "cid");
        Intrinsics.checkParameterIsNotNull(ext, "ext");
        return "http://dum.book.com/dum/text/" + bookId + "/" + sourceId + "/" + chapterId;
    }

    @Override
    public SearchNetNovel getNovelsByUrl(String url, int page) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // act, id and type are read with no explicit default, while pid is given a default of 0,
        // so a URL without pid starts at page 0.
        final Map<String, String> param = AppUtilsKt.parseQueryParams(url);

        final int act = AppUtilsKt.getIntOr(param, "act");
        final int flag = AppUtilsKt.getIntOr(param, "id");
        final int type = AppUtilsKt.getIntOr(param, "type");
        int pid = AppUtilsKt.getIntOr(param, "pid", 0);

        // The id packs three values: bits 24 and up, bits 16-23 and bits 0-15
        final int f1 = flag >> 24;
        // For example, id 0x01020003 gives f1 = 1, f2 = 2 and f3 = 3; because >> keeps the sign, a
        // negative id makes f1 negative.
        final int f2 = flag >> 16 & 0xff;
        // f1 to f3 feed only the channel branch. A ranking instead uses the low four bits as its
        // key and the rest shifted right by four, so id 0x25 asks for "r_5" with 2 as the last
        // argument.
        final int f3 = flag & 0xffff;

        // act 0 lists a channel, any other act lists a ranking
        final List<MUData.MUBook> books = act != 0
            ? getRankBooks("r_" + (flag & 0xf), pid, flag >> 4)
            : getBooksByChannel(f2, type, pid, f3, f1);
        final List<NetNovel> list = new ArrayList<>();

        // A null book list is handled like an empty page.
        if (books != null)
            for (final MUData.MUBook k: books) {
                // Books with an empty title are dropped and do not count toward the page.
                if (k.getTitle().isEmpty()) continue;

                final String cover = k.getCover();
                // sourceId is left to getBookUrl's interface default; this URL is what
                // getNetChapters later parses for its id.
                final String sourceUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, k.getBook_id(), null, 2, null);
                final String name = AppUtilsKt.convertToTraditional(k.getTitle());
                String author = k.getAuthor() == null ? null : AppUtilsKt.convertToTraditional(k.getAuthor());
                // A null field, or a null result from convertToTraditional, becomes an empty
                // string here and for the description and category below.
                if (author == null) author = "";
                String desc = k.getDescription() == null ? null : AppUtilsKt.convertToTraditional(k.getDescription());
                if (desc == null) desc = "";
                String per = k.getCategory() == null ? null : AppUtilsKt.convertToTraditional(k.getCategory());
                if (per == null) per = "";
                final String id = k.getBook_id();
                final NetNovel nn = new NetNovel(author, false, per, cover, desc, name, false, "", "", sourceUrl, 0, 0, 0, false, id);
                list.add(nn);
            }

        // A page with no usable books returns null rather than a result with an empty list.
        if (1 > list.size()) return null;
        // The returned URL keeps act, id and type and only advances pid, so pid=1 in gives pid=2
        // out; the page argument is not used.
        pid += 1;
        final String sourceUrl = buildItemsUrl(act, flag, type, pid);
        return new SearchNetNovel(false, list, false, true, sourceUrl);
    }

    @Override
    public List<NetChapter> getNetChapters(String sourceUrl, int page) {
        Intrinsics.checkParameterIsNotNull(sourceUrl, "url");
        final Map<String, String> param = AppUtilsKt.parseQueryParams(sourceUrl);
        // Only id is read, which matches the URL produced by getBookUrl, where id is the book id.
        final String bookId = AppUtilsKt.getStringOr(param, "id");

        final List<MUData.LChapter> chapters = getChapters(bookId, 1, 0);
        final List<NetChapter> list = new ArrayList<>();
        // Each chapter URL carries "0" as its source id and ext, and each title is converted to
        // traditional script; a null chapter list yields an empty list, not null.
        if (chapters != null)
            for (final MUData.LChapter k: chapters)
                list.add(new NetChapter(
                    AppUtilsKt.convertToTraditional(k.getTitle()),
                    this.buildTextUrl(bookId, "0", k.getChapterId(), "0"),
                    false));
        return list;
    }

    @Override
    public NetContent getContent(String chapterUrl) throws MalformedURLException {
        Intrinsics.checkParameterIsNotNull(chapterUrl, "url");

        // Chapter URLs end in /text/{bookId}/{sourceId}/{chapterId}
        final List<String> ori = StringsKt.split(StringsKt.split(chapterUrl, new String[]{"/text/"}, false, 0).get(1), new String[] { "/" }, false, 0);

        // Parts 0 and 2 are the book and chapter ids, and the source id in part 1 is skipped. A
        // URL without /text/ splits into one part, so get(1) above throws
        // IndexOutOfBoundsException.
        final String chapterUrl2 = getChapterContent(ori.get(0), ori.get(2));
        // Null content, or a null conversion, falls through to the final return null.
        if (chapterUrl2 != null) {
            final String text = AppUtilsKt.convertToTraditional(chapterUrl2);
            if (text != null)
                return new NetContent(0, text, 0, "", 0, null, 0, "", 0L, 0);
        }
        return null;
    }

    @Override
    public NetNovel getNovelByUrl(String bookUrl) {
        Intrinsics.checkParameterIsNotNull(bookUrl, "url");
        // Book details are not looked up here; any non-null URL yields null.
        return null;
    }

    @Override
    public List<NetNovel> searchNovels(String keywords, String dates, int page) {
        Intrinsics.checkParameterIsNotNull(keywords, "name");

        // keywords are converted to simplified script before the search, and page is passed
        // through unchanged; dates is not sent to getSearch.
        final List<MUData.MUBook> books = (2 > keywords.length()) && (dates != null && dates.length() > 1)
                ? getSearch(AppUtilsKt.convertToSimplified(keywords), page, 1)
                : getSearch(AppUtilsKt.convertToSimplified(keywords), page, 1);
        final List<NetNovel> list = new ArrayList<>();

        if (books != null)
            for (final MUData.MUBook k: books) {
                if (k.getTitle().isEmpty()) continue;


                final String cover = k.getCover();
                String name = k.getTitle() == null ? null : AppUtilsKt.convertToTraditional(k.getTitle());
                if (name == null) name = "";
                String author = k.getAuthor() == null ? null : AppUtilsKt.convertToTraditional(k.getAuthor());
                if (author == null) author = "";
                String desc = k.getDescription() == null ? null : AppUtilsKt.convertToTraditional(k.getDescription());
                if (desc == null) desc = "";
                final String sourceUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, k.getBook_id(), null, 2, null);
                // A null book URL becomes an empty string before it is stored as the source URL.
                final String per = sourceUrl == null ? "" : sourceUrl;
                String per2 = k.getCategory() == null ? null : AppUtilsKt.convertToTraditional(k.getCategory());
                if (per2 == null) per2 = "";
                final String id = k.getBook_id();
                final NetNovel nn = new NetNovel(author, false, per2, cover, desc, name, false, "", "", per, 0, 0, 0, false, id);
                list.add(nn);
            }
        // Returns an empty list, not null, when nothing matches, unlike getNovelsByUrl.
        return list;
    }

    @Override
    public List<SiteCat> getCategories(String url, int flag) {
        List<SiteCat> list = new ArrayList<>();
        // flag 0 lists kinds and any other value lists ranks; the LinkedHashMap keeps its entry
        // order in the returned list.
        final LinkedHashMap<Integer, String> cat = flag == 0 ? MUData.INSTANCE.getKinds() : MUData.INSTANCE.getRanks();

        // flag becomes act and each key becomes id, starting at pid 1, so getNovelsByUrl later
        // sends kinds to the channel branch and ranks to the ranking branch. For example, key 5
        // under flag 0 gives act=0&id=5&type=0&pid=1; the url argument is unused.
        for (Map.Entry<Integer, String> value : cat.entrySet())
            list.add(new SiteCat(value.getValue(), buildItemsUrl(flag, value.getKey(), 0, 1), false, null, null));
        return list;
    }

    @Override
    public List<NSource> findSources(String keywords, String dates, String original) {
        Intrinsics.checkParameterIsNotNull(keywords, "name");
        Intrinsics.checkParameterIsNotNull(dates, "author");
        Intrinsics.checkParameterIsNotNull(original, "url");
        // No alternative sources are offered; arguments only go through Intrinsics.checkParameterIsNotNull.
        return null;
    }
}
