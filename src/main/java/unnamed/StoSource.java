/*
 * Adapts a remote novel service to the BookApiSite contract. Detail, item-list and chapter-text
 * URLs are built here, and other methods parse them back to recover the book id, source id, list
 * type and page, so each URL format must match its reader. Data comes from searchByKey,
 * searchByTag, getRankList, getSourceList, getChapterList, getBookDetail and fetchChapterText.
 * Names, authors, descriptions and tags are converted to Traditional Chinese, with nulls mostly
 * replaced by empty strings, before being packed into NetNovel, NetChapter and NSource objects.
 * Chapter text is fetched by trying modes in the static tryOrder list, which every instance shares
 * and which reorders itself after a fallback succeeds.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.fennorel.atomic.m.NetChapter;
import org.fennorel.atomic.m.NetContent;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.atomic.m.STChapter;
import org.fennorel.atomic.m.STData;
import org.fennorel.atomic.m.STDetailData;
import org.fennorel.atomic.m.STSourceDetail;
import org.fennorel.atomic.m.SearchNetNovel;
import org.fennorel.atomic.m.SiteCat;
import org.fennorel.cm.m.NSource;

public final class StoSource extends NovelApi implements BookApiSite {

    public static final Companion Companion = new Companion(null);

    // Order in which the text fetch modes are tried; the last successful one moves to the front
    private static final LinkedList<Integer> tryOrder;

    @Override
    public String getName() {
        return "海量小說";
    }

    static {
        // Mode 1 starts ahead of mode 0; getContent may swap them, and the list always keeps two
        // entries.
        LinkedList<Integer> linkedList = new LinkedList<>();
        linkedList.add(1);
        linkedList.add(0);
        tryOrder = linkedList;
    }

    @Override
    public String getBookUrl(String bookId, String sourceId) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        // getNovelByUrl, getNetChapters and findSources read id and sid back from this query string,
        // so the parameter names must stay as they are.
        return "http://sto.book.com/sto/detail?id=" + bookId + "&sid="+ sourceId;
    }

    /**
     * act chooses the fetcher in getNovelsByUrl (0 for tag listings, anything else for rankings),
     * id is the tag or rank key and pid the 1-based page; e.g. act 1, id 3, type 0, pid 2 gives
     * .../sto/items?act=1&id=3&type=0&pid=2.
     */
    public String buildItemsUrl(int act, int id, int type, int pid) {
        return "http://sto.book.com/sto/items?act=" + act + "&id=" + id + "&type=" + type + "&pid=" + pid;
    }

    /**
     * getContent splits this URL after "/text/" on "/" and reads the four parts in this order, so
     * none of them may contain a slash; getNetChapters passes the chapter's sort value as cid and
     * its id as ext.
     */
    public String buildTextUrl(String bookId, String sourceId, String cid, String ext) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        Intrinsics.checkParameterIsNotNull(cid, "cid");
        Intrinsics.checkParameterIsNotNull(ext, "ext");
        return "http://sto.book.com/sto/text/" + bookId + '/' + sourceId + '/' + cid + '/' + ext;
    }

    @Override
    public List<NetNovel> searchNovels(String name, String pinyin, int page){
        Intrinsics.checkParameterIsNotNull(name, "name");
        List<STData> mySearchBooks;
        // A name shorter than 2 characters with a pinyin longer than 1 searches the pinyin with
        // the flag true; otherwise the name is searched with false. Either text is converted to
        // Simplified first, e.g. name "x" with pinyin "xy" searches "xy", while name "x" with a
        // null pinyin searches "x".
        if (2 > name.length() && pinyin != null && pinyin.length() > 1) {
            mySearchBooks = searchByKey(AppUtilsKt.convertToSimplified(pinyin), true, page);
        }
        else {
            mySearchBooks = searchByKey(AppUtilsKt.convertToSimplified(name), false, page);
        }

        ArrayList<NetNovel> akNetNovels = new ArrayList<NetNovel>();

        if (mySearchBooks != null) {
            // Each hit keeps cover and id as given; name, author, description and tag go through
            // Traditional conversion, and a null before or after it becomes an empty string.
            for (STData data : mySearchBooks) {
                String cover = data.getCover();

                String dataName = data.getName();
                if (dataName == null) {
                    dataName = "";
                }
                else {
                    dataName = AppUtilsKt.convertToTraditional(dataName);
                    if (dataName == null) dataName = "";
                }
                String dataAuthor = data.getAuthor();
                if (dataAuthor == null) {
                    dataAuthor = "";
                }
                else {
                    dataAuthor = AppUtilsKt.convertToTraditional(dataAuthor);
                    if (dataAuthor == null) dataAuthor = "";
                }

                String dataDesc = data.getDesc();
                if (dataDesc != null) dataDesc = AppUtilsKt.convertToTraditional(dataDesc);
                if (dataDesc == null) dataDesc = "";

                // The Kotlin default-argument helper with mask 2 leaves sourceId to BookApiSite's
                // default, so only the book id is chosen here.
                String bookUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, data.getId(), null, 2, null);
                if (bookUrl == null) bookUrl = "";

                String tag_name = data.getTag_name();
                if (tag_name != null) tag_name = AppUtilsKt.convertToTraditional(tag_name);
                if (tag_name == null) tag_name = "";

                String id = data.getId();
                akNetNovels.add(new NetNovel(dataAuthor, false, tag_name, cover, dataDesc, dataName, false, "", "", bookUrl, 0, 0, 0, false, id));
            }

        }

        return akNetNovels;
    }

    @Override
    public SearchNetNovel getNovelsByUrl(String url, int page) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Map<String, String> params = AppUtilsKt.parseQueryParams(url);

        // act, id and type come from a URL made by buildItemsUrl, such as one from getCategories
        // or a previous nextUrl.
        int act = AppUtilsKt.getIntOr(params, "act");

        int id = AppUtilsKt.getIntOr(params, "id");
        int type = AppUtilsKt.getIntOr(params, "type");

        int pid = AppUtilsKt.getIntOr(params, "pid", 1);
        // pid defaults to 1 and a larger page replaces it, so pid=2 with page 5 fetches page 5,
        // while pid=4 with page 1 keeps page 4.
        if (page > pid) pid = page;

        List<STData> myData;
        // act 0 lists books by tag; any other act reads a ranking list, both with the same id,
        // type and page.
        if (act == 0) {
            myData = searchByTag(id, type, pid);
        }
        else {
            myData = getRankList(id, type, pid);

        }

        ArrayList<NetNovel> akNetNovels = new ArrayList<NetNovel>();

        if (myData != null) {
            for (STData data : myData) {
                String cover = data.getCover();
                String bookUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, data.getId(), null, 2, null);

                String dataName = AppUtilsKt.convertToTraditional(data.getName());

                String dataAuthor = data.getAuthor();
                if (dataAuthor == null) {
                    dataAuthor = "";
                }
                else {
                    dataAuthor = AppUtilsKt.convertToTraditional(dataAuthor);
                    if (dataAuthor == null) dataAuthor = "";
                }

                String dataDesc = data.getDesc();
                if (dataDesc != null) dataDesc = AppUtilsKt.convertToTraditional(dataDesc);
                if (dataDesc == null) dataDesc = "";

                String tag_name = data.getTag_name();
                if (tag_name != null) tag_name = AppUtilsKt.convertToTraditional(tag_name);
                if (tag_name == null) tag_name = "";

                String id2 = data.getId();
                akNetNovels.add(new NetNovel(dataAuthor, false, tag_name, cover, dataDesc, dataName, false, "", "", bookUrl, 0, 0, 0, false, id2));
            }
        }

        // 返回本页结果
        SearchNetNovel myNetNovels = null;
        // An empty or failed page returns null instead of an empty result; otherwise nextUrl
        // repeats act, id and type with pid + 1, e.g. pid 4 leads to pid=5.
        if (1 <= akNetNovels.size()) {
            String nextUrl = this.buildItemsUrl(act, id, type,pid + 1);
            myNetNovels = new SearchNetNovel(false, akNetNovels, false, true, nextUrl);
        }

        return myNetNovels;
    }

    @Override
    public List<NetChapter> getNetChapters(String url, int page) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        Map<String, String> params = AppUtilsKt.parseQueryParams(url);

        String id = AppUtilsKt.getStringOr(params, "id");
        String sid = AppUtilsKt.getStringOr(params, "sid");
        // An empty sid or "0" is replaced by the id of the first entry from getSourceList; when
        // that list is null or empty the method returns null, not an empty list.
        if (1 > sid.length() || sid.equals("0")) {
            List<STSourceDetail> mSourceList = this.getSourceList(id);

            boolean suss = false;
            STSourceDetail mSourceDetail = mSourceList != null && !mSourceList.isEmpty() ? mSourceList.get(0) : null;
            if (mSourceDetail != null) {
                sid = mSourceDetail.getId();
                suss = true;
            }
            if (!suss) return null;
        }

        // A null chapter list gives an empty result rather than null.
        List<STChapter> chapterList = getChapterList(id, sid);
        ArrayList<NetChapter> myChapters = new ArrayList<NetChapter>();
        if (chapterList != null) {
            for (STChapter chapter : chapterList) {
                String cChapterName = AppUtilsKt.convertToTraditional(chapter.getName());
                // The sort value fills the cid slot and the chapter id the ext slot, which
                // getContent reads back as cid and act.
                String cUrl = buildTextUrl(id, sid, chapter.getSort(), chapter.getId());
                myChapters.add(new NetChapter(cChapterName, cUrl, false));
            }
        }

        return myChapters;
    }

    @Override
    public NetContent getContent(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        // The part after "/text/" is split on "/"; e.g. .../text/12/5/7/99 gives bookId 12,
        // sourceId 5, cid 7 and act 99. A URL without "/text/" or with fewer than four parts makes
        // get throw IndexOutOfBoundsException.
        List<String> arr = StringsKt.split(StringsKt.split(url, new String[]{"/text/"}, false, 0).get(1), new String[]{"/"}, false, 0);
        String bookId = arr.get(0);
        String sourceId = arr.get(1);
        String cid =  arr.get(2);
        String act =  arr.get(3);

        int i = 0;
        String contentResult = null;

        // Modes are tried in tryOrder until one returns at least 2 characters; i counts the
        // attempts so that a win on the first mode leaves the order unchanged.
        Iterator<Integer> it = tryOrder.iterator();
        while (true) {
            if (it.hasNext()) {
                int order = it.next().intValue();
                i++;

                String originContentResult = this.fetchChapterText(order, bookId,  sourceId, cid,  act);
                if (originContentResult != null && 2 <= originContentResult.length()) {
                    contentResult = originContentResult;
                    // A win after a fallback moves that mode to the front and drops the last
                    // entry: with [1, 0], success with 0 on the second try gives [0, 1, 0] and
                    // then [0, 1]. The loop breaks right after this change, so the iterator is
                    // never advanced over the modified list.
                    if (i > 1) {
                        StoSource.tryOrder.addFirst(order);
                        StoSource.tryOrder.removeLast();
                    }
                    break;
                }
            }
            else {
                break;
            }
        }

        // If every mode returns null or fewer than 2 characters, null is returned.
        if (contentResult != null) {
            return new NetContent(0, contentResult, 0, "", 0, null, 0, "", 0L, 0);
        }

        return null;
    }

    @Override
    public List<SiteCat> getCategories(String s, int type) {

        ArrayList<SiteCat> list = new ArrayList<SiteCat>();

        // type 1 lists the ranks and any other value the kinds, both from NovelApi.Companion;
        // ranks get act 1 and kinds act 0 so getNovelsByUrl picks the matching fetcher, and every
        // entry starts at page 1 with type 0.
        if (1 == type) {
            for (Map.Entry<Integer, String> entry : NovelApi.Companion.getRanks().entrySet()) {
                list.add(new SiteCat(entry.getValue(), buildItemsUrl(1, entry.getKey(), 0,1), false, null, null));
            }
        }
        else {
            for (Map.Entry<Integer, String> entry : NovelApi.Companion.getKinds().entrySet()) {
                list.add(new SiteCat(entry.getValue(), buildItemsUrl(0, entry.getKey(), 0,1), false, null, null));
            }
        }

        return list;
    }

    @Override
    public List<NSource> findSources(String name, String author, String url) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(author, "author");
        Intrinsics.checkParameterIsNotNull(url, "url");

        Map<String, String> params = AppUtilsKt.parseQueryParams(url);

        String id = AppUtilsKt.getStringOr(params, "id");
        String sid = AppUtilsKt.getStringOr(params, "sid");
        String sidef = AppUtilsKt.getStringOr(params, "sidef");

        int i = 0;

        ArrayList<NSource> akNSources = new ArrayList<NSource>();
        // Sources are numbered from 1 in list order, e.g. the second one is labelled 來源2, and each
        // gets a detail URL with that source's id as sid, which getNetChapters later reads back.
        List<STSourceDetail> sourceList = getSourceList(id);
        if (sourceList != null) {
            for (STSourceDetail detail : sourceList) {
                i++;

                String id2 = detail.getId();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("來源");
                sb2.append(i);

                String source = detail.getSource();

                // A chapter count or update time that is absent, or for which StringsKt.toIntOrNull returns null,
                // is stored as 0.
                int mTotal = 0;
                String chaptercount = detail.getChaptercount();
                if (chaptercount != null) {
                    Integer total = StringsKt.toIntOrNull(chaptercount);
                    if (null != total) mTotal = total;
                }

                int updatetime = 0;
                String updatetime2 = detail.getUpdatetime();
                if (updatetime2 != null) {
                    Integer time = StringsKt.toIntOrNull(updatetime2);
                    if (null != time) updatetime = time;
                }

                String newChapterName = detail.getNewchapter().getName();
                String myUrl = getBookUrl(id, detail.getId());
                akNSources.add(new NSource(id2, sb2.toString(), source, updatetime, mTotal, myUrl, newChapterName));
            }
        }
        return akNSources;
    }

    @Override
    public NetNovel getNovelByUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        Map<String, String> params = AppUtilsKt.parseQueryParams(url);
        // A URL without an id parameter, or an id for which getBookDetail gives null, makes the
        // method return null.
        String id = params.get("id");

        if (id != null) {
            STDetailData bookDetail = getBookDetail(id);

            if (bookDetail != null) {
                String cover = bookDetail.getCover();
                String bookUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, bookDetail.getId(), null, 2, null);
                String dataName = AppUtilsKt.convertToTraditional(bookDetail.getName());

                String dataAuthor = bookDetail.getAuthor();
                if (dataAuthor == null) {
                    dataAuthor = "";
                }
                else {
                    dataAuthor = AppUtilsKt.convertToTraditional(dataAuthor);
                    if (dataAuthor == null) dataAuthor = "";
                }

                String dataDesc = bookDetail.getDesc();
                if (dataDesc != null) dataDesc = AppUtilsKt.convertToTraditional(dataDesc);
                if (dataDesc == null) dataDesc = "";

                // A status equal to "2" sets this flag to 1; any other status sets 0.
                int mCompleted = bookDetail.getStatus().equals("2") ? 1 : 0;

                // An update time that is not a whole number, e.g. "abc", becomes 0.
                Integer updateTime = StringsKt.toIntOrNull(bookDetail.getUpdateTime());
                int mUpdateTime = updateTime != null ? updateTime.intValue() : 0;

                String id2 = bookDetail.getId();
                // The third argument, which the list methods fill with the tag, is fixed to 暫無
                // here, and the eleventh is 1 where they pass 0.
                return new NetNovel(dataAuthor, false, "暫無", cover, dataDesc, dataName, false, "", "", bookUrl, 1, mCompleted, mUpdateTime, false, id2);
            }
        }

        return null;
    }

    /**
     * Holds no state; the static Companion field is made through the synthetic constructor that
     * takes a DefaultConstructorMarker.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
