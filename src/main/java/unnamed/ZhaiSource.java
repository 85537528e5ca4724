/*
 * Adapts a novel service to the BookApiSite contract using searchBooks, getBookList,
 * getBookListAgain, getBookSources, getChapters, getBookDetail, getRuleSettings and
 * getFilteredContent. Detail and item-list URLs carry their ids as query parameters that
 * getNovelsByUrl, getNetChapters, findSources and getNovelByUrl parse back. A chapter URL is the
 * page address followed by "#book/source/index", from which getContent recovers the source id to
 * pass along with the address. Titles, authors, introductions and categories are converted to
 * Traditional Chinese, with nulls mostly replaced by empty strings, before being packed into
 * NetNovel, NetChapter and NSource objects.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.fennorel.atomic.m.NetChapter;
import org.fennorel.atomic.m.NetContent;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.atomic.m.SearchNetNovel;
import org.fennorel.atomic.m.SiteCat;
import org.fennorel.atomic.m.ZhaiData;
import org.fennorel.cm.m.NSource;

public final class ZhaiSource extends BookApiClient implements BookApiSite {

    @Override
    public String getName() {
        return "連載小說";
    }

    @Override
    public String getBookUrl(String bookId, String sourceId) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        return "http://zha.book.com/zha/detail?id=" + bookId + "&sid=" + sourceId;
    }
    /**
     * getNovelsByUrl reads act, id and pid from this URL but not type, and every caller in this
     * class passes 0 for type; e.g. act 0, id 7, pid 1 gives
     * .../zha/items?act=0&id=7&type=0&pid=1.
     */
    public String buildItemsUrl(int act, int id, int type, int pid) {
        return "http://zha.book.com/zha/items?act=" + act + "&id=" + id + "&type=" + type + "&pid=" + pid;
    }
    /**
     * The page address comes first and the ids after "#", so getContent can split on "#"; e.g.
     * address p.html, book 12, source 5, cid 3 gives p.html#12/5/3. An address that already
     * contains "#" would be cut short there.
     */
    public String buildTextUrl(String bookId, String sourceId,  String cid, String htmlUrl) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        Intrinsics.checkParameterIsNotNull(sourceId, "sourceId");
        Intrinsics.checkParameterIsNotNull(cid, "cid");
        Intrinsics.checkParameterIsNotNull(htmlUrl, "ext");
        return htmlUrl + '#' + bookId + '/' + sourceId + '/' + cid;
    }

    @Override
    public List<NetNovel> searchNovels(String name, String pinyin, int page) {
        Intrinsics.checkParameterIsNotNull(name, "name");

        List<ZhaiData.BLDBooks> mySearchBooks;
        // A name shorter than 2 characters with a pinyin longer than 1 searches the pinyin with
        // the flag true; otherwise the name is searched with false, each converted to Simplified
        // first.
        if (2 > name.length() && pinyin != null && pinyin.length() > 1) {
            mySearchBooks = searchBooks(AppUtilsKt.convertToSimplified(pinyin), true, page);
        }
        else {
            mySearchBooks = searchBooks(AppUtilsKt.convertToSimplified(name), false, page);
        }
        ArrayList akNetNovels = new ArrayList();
        if (mySearchBooks != null) {
            // The platform id, turned into text, serves as both the NetNovel id and the detail
            // URL's book id; title, author, introduction and category are converted to Traditional
            // and nulls become empty strings.
            for (ZhaiData.BLDBooks data : mySearchBooks) {
                String cover = data.getPlatformCover();

                String bookTitle = data.getBookTitle();
                if (bookTitle != null) {
                    bookTitle = AppUtilsKt.convertToTraditional(bookTitle);
                }
                if (bookTitle == null) bookTitle = "";

                String bookAuthor = data.getBookAuthor();
                if (bookAuthor != null) {
                    bookAuthor = AppUtilsKt.convertToTraditional(bookAuthor);
                }
                if (bookAuthor == null) bookAuthor = "";

                String platformIntroduce = data.getPlatformIntroduce();
                if (platformIntroduce != null) platformIntroduce = AppUtilsKt.convertToTraditional(platformIntroduce);
                if (platformIntroduce == null) platformIntroduce = "";

                // Mask 2 tells the default-argument helper to use BookApiSite's default sourceId.
                String bookUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, String.valueOf(data.getPlatformId()), null, 2, null);
                if (bookUrl == null) bookUrl = "";

                String bookCategory = data.getBookCategory();
                if (bookCategory != null) {
                    bookCategory = AppUtilsKt.convertToTraditional(bookCategory);
                }
                if (bookCategory == null) bookCategory = "";

                String id = String.valueOf(data.getPlatformId());
                akNetNovels.add(new NetNovel(bookAuthor, false, bookCategory, cover, platformIntroduce, bookTitle, false, "", "", bookUrl, 0, 0, 0, false, id));
            }
        }
        return akNetNovels;
    }

    @Override
    public SearchNetNovel getNovelsByUrl(String url, int page) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Map<String, String> params = AppUtilsKt.parseQueryParams(url);
        int act = AppUtilsKt.getIntOr(params, "act");

        int id = AppUtilsKt.getIntOr(params, "id");

        // pid defaults to 1 and a larger page replaces it, e.g. pid=2 with page 5 fetches page 5.
        int pid = AppUtilsKt.getIntOr(params, "pid", 1);
        if (page > pid) pid = page;

        List<ZhaiData.BLDBooks> myData;
        // act 0 calls getBookList and any other value getBookListAgain, each with 0 as the second
        // argument.
        if (act == 0) {
            myData = getBookList(id, 0,pid);
        }
        else {
            myData = getBookListAgain(id, 0, pid);
        }

        ArrayList akNetNovels = new ArrayList();
        if (myData != null) {
            for (ZhaiData.BLDBooks data : myData) {
                String cover = data.getPlatformCover();
                String bookUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, String.valueOf(data.getPlatformId()), null, 2, null);
                String name = AppUtilsKt.convertToTraditional(data.getBookTitle());

                String bookAuthor = data.getBookAuthor();
                if (bookAuthor != null) {
                    bookAuthor = AppUtilsKt.convertToTraditional(bookAuthor);
                }
                if (bookAuthor == null) bookAuthor = "";

                String platformIntroduce = data.getPlatformIntroduce();
                if (platformIntroduce != null) platformIntroduce = AppUtilsKt.convertToTraditional(platformIntroduce);
                if (platformIntroduce == null) platformIntroduce = "";


                String bookCategory = data.getBookCategory();
                if (bookCategory != null) {
                    bookCategory = AppUtilsKt.convertToTraditional(bookCategory);
                }
                if (bookCategory == null) bookCategory = "";
                String id2 = String.valueOf(data.getPlatformId());
                akNetNovels.add(new NetNovel(bookAuthor, false, bookCategory, cover, platformIntroduce, name, false, "", "", bookUrl, 0, 0, 0, false, id2));
            }
        }


        SearchNetNovel myNetNovels = null;
        // An empty or failed page returns null; otherwise the next URL keeps act and id, sets type
        // to 0 and moves pid on by one.
        if (1 <= akNetNovels.size()) {
            String nextUrl = this.buildItemsUrl(act, id, 0,pid + 1);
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
        // An empty sid or "0" takes the getSource value of the first entry from getBookSources,
        // the same value findSources puts into detail URLs; with no sources the method returns
        // null rather than an empty list.
        if (1 > sid.length() || sid.equals("0")) {
            List<ZhaiData.BVSource> bookSources = getBookSources(id);

            ZhaiData.BVSource source = bookSources != null && !bookSources.isEmpty() ? bookSources.get(0) : null;
            boolean suss = false;
            if (source != null) {
                sid = source.getSource();
                suss = true;
            }
            if (!suss) return null;
        }

        List<ZhaiData.Chapter> mChapters2 = this.getChapters(id, sid);
        ArrayList mNetChapters = new ArrayList();
        if (mChapters2 != null) {
            // i numbers the chapters from 1 in list order and fills the third slot after "#";
            // getContent reads only the second slot.
            int i = 0;
            for (ZhaiData.Chapter chapter : mChapters2) {
                i++;
                String newTitle = AppUtilsKt.convertToTraditional(chapter.getTitle());
                // Only the first entry of the chapter's address list is used, so an empty list
                // makes get(0) throw.
                String buildTextUrl = buildTextUrl(id, sid, String.valueOf(i), chapter.getUrls().get(0).getUrl());
                mNetChapters.add(new NetChapter(newTitle, buildTextUrl, false));
            }
        }

        return mNetChapters;
    }

    @Override
    public NetContent getContent(String htmlUrl) {
        Intrinsics.checkParameterIsNotNull(htmlUrl, "htmlUrl");

        // For p.html#12/5/3 the address is p.html and the rule is 5, the source id, which goes
        // with the address to getFilteredContent. Text without "#" or without a "/" after it makes
        // get throw IndexOutOfBoundsException.
        List parts = StringsKt.split(htmlUrl, new String[]{"#"}, false, 0);
        String url = (String) parts.get(0);
        String rule = StringsKt.split((CharSequence) parts.get(1), new String[]{"/"}, false, 0).get(1);

        String filteredContent = getFilteredContent(url, rule);
        // Text of 2 characters or fewer counts as no content and gives null.
        if (filteredContent != null && filteredContent.length() > 2) {
            return new NetContent(0, filteredContent, 0, "", 0, null, 0, "", 0L, 0);
        }

        return null;
    }

    @Override
    public List<SiteCat> getCategories(String s, int type) {

        ArrayList<SiteCat> list = new ArrayList<SiteCat>();

        // type 1 lists ranks with act 1 and any other value lists kinds with act 0, both from
        // NovelApi.Companion and starting at page 1, so getNovelsByUrl picks getBookListAgain or
        // getBookList.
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
    public NetNovel getNovelByUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");

        Map<String, String> params = AppUtilsKt.parseQueryParams(url);
        // A missing id parameter, or a null result from getBookDetail, makes the method return
        // null.
        String id = params.get("id");

        if (id != null) {
            ZhaiData.BLDBooks bookDetail = getBookDetail(id);

            if (bookDetail != null) {
                String cover = bookDetail.getPlatformCover();
                String bookUrl = BookApiSite.DefaultImpls.getBookUrl$default(this, String.valueOf(bookDetail.getPlatformId()), null, 2, null);
                String name = AppUtilsKt.convertToTraditional(bookDetail.getBookTitle());

                String bookAuthor = bookDetail.getBookAuthor();
                if (bookAuthor != null) {
                    bookAuthor = AppUtilsKt.convertToTraditional(bookAuthor);
                }
                if (bookAuthor == null) bookAuthor = "";

                String platformIntroduce = bookDetail.getPlatformIntroduce();
                if (platformIntroduce != null) platformIntroduce = AppUtilsKt.convertToTraditional(platformIntroduce);
                if (platformIntroduce == null) platformIntroduce = "";

                String bookCategory = bookDetail.getBookCategory();
                if (bookCategory != null) {
                    bookCategory = AppUtilsKt.convertToTraditional(bookCategory);
                }
                if (bookCategory == null) bookCategory = "";

                // The chapter count and the flag below fill the two int arguments that the list
                // methods leave at 0, while the third int stays 0.
                int chapterCount = bookDetail.getChapterCount();
                // The flag is 1 when StringsKt.contains gives false for the type text and "连载", and 0
                // otherwise.
                int typeText = (!StringsKt.contains(bookDetail.getTypeText(), "连载", false)) ? 1 : 0;

                String id2 = String.valueOf(bookDetail.getPlatformId());
                return new NetNovel(bookAuthor, false, bookCategory, cover, platformIntroduce, name, false, "", "", bookUrl, chapterCount, typeText, 0, false, id2);
            }
        }

        return null;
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
        ArrayList akNSources = new ArrayList<NSource>();

        // Each source becomes one NSource, numbered from 1 in list order; a null list gives an
        // empty result.
        List<ZhaiData.BVSource> sourceList = getBookSources(id);
        if (sourceList != null) {
            for (ZhaiData.BVSource source : sourceList) {
                i++;
                // Only the first chapter of each source supplies the chapter title, number and
                // time below; when that entry is null all three stay null.
                ZhaiData.BSChapter chapter = source.getChapters().get(0);

                String source2 = source.getSource();
                // The default label is 來源 plus the position, e.g. 來源3 for the third source; a rule
                // for this source with a cName replaces it with that name in Traditional Chinese.
                String sourceName = "來源" + i;
                HashMap<String, ZhaiData.RuleSetting> ruleSettings = getRuleSettings();
                ZhaiData.RuleSetting rule;
                if (ruleSettings != null && (rule = ruleSettings.get(source.getSource())) != null) {
                    String cName = rule.getCName();
                    if (cName != null) {
                        String convertedName = AppUtilsKt.convertToTraditional(cName);
                        if (convertedName != null) sourceName = convertedName;
                    }
                }

                Integer extractNumber;
                if (chapter != null) {
                    String chapter_title = chapter.getChapter_title();
                    // extractNumber is called on the title with 1, and its result fills the fifth
                    // NSource argument; without a title it stays null.
                    extractNumber = chapter_title != null ? AppUtilsKt.extractNumber(chapter_title, 1) : null;
                }
                else {
                    extractNumber = null;
                }

                Integer timestampToSeconds;
                if (chapter != null) {
                    String updated_time = chapter.getUpdated_time();
                    // timestampToSeconds converts the chapter's update time for the fourth NSource
                    // argument, which stays null when there is no time.
                    timestampToSeconds = updated_time != null ? AppUtilsKt.timestampToSeconds(updated_time) : null;
                }
                else {
                    timestampToSeconds = null;
                }

                String newChapterName;
                if (chapter != null) {
                    newChapterName = chapter.getChapter_title();
                }
                else newChapterName = null;

                String bookUrl = getBookUrl(id, source.getSource());
                // The source value serves as the NSource id, as its third field and as the sid in
                // its detail URL.
                akNSources.add(new NSource(source2, sourceName, source.getSource(), timestampToSeconds, extractNumber, bookUrl, newChapterName));
            }

        }

        return akNSources;
    }
}
