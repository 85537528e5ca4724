/*
 * Scrapes a GBK-encoded novel site: it posts keyword searches, parses result tables or a single
 * book page into Novel entries, reads category listings, chapter tables of contents and chapter
 * bodies, and rewrites book URLs into the canonical "novel/<dir>/<id>/" form. search hands the
 * response to parseSearchResults, and parseNovelList and parseChapterList each try one page layout
 * and fall back to a second. The list-building methods fill the result object passed in, and a
 * fallback parser adds to whatever the first one already put there. URL helpers read numeric ids
 * from path segments; the folder is the id without its last three digits, or "0" for ids of three
 * digits or fewer.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaomaxsSite extends NovelSite {

    public BaomaxsSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    /**
     * Returning false reports the site as switched off to the NovelSite base.
     */
    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.baomaxs.com";
    }

    @Override
    protected String getSiteName() {
        return "寶馬小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.baomaxs.com/novel/58/58137/";
    }

    @Override
    protected String parseTitle(Document body, SiteResponse res, boolean changeTextSource) {
        Element titleElement = body.select("div#info > h1").first();
        String title = null;
        if (titleElement == null) {
            return null;
        }
        // The title is passed through the converter only when isTraditionalChinese() is true.
        boolean convert = isTraditionalChinese();
        ChineseConverter cc = ChineseConverter.getInstance(getContext());
        title = titleElement.text().trim();
        if (convert) {
            title = cc.convert(title, true);
        }
        return title;
    }

    @Override
    protected void search(
            int searchType,
            String charset,
            String keyword,
            boolean lightNovelOnly,
            NovelPageResult npr) throws IOException {
        final Context context = getContext();
        final String searchTypeStr;
        // Only type 2 searches by author; every other value, including 1 and 0, searches by title.
        if (searchType == 2) {
            searchTypeStr = "author";
        } else {
            searchTypeStr = "articlename";
        }
        // The keyword is converted with the false flag before posting, only in light-novel-only
        // mode.
        if (lightNovelOnly) {
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }
        SiteResponse res = execute(
                new SiteRequest.RequestBuilder()
                        .setUrl("http://www.baomaxs.com/modules/article/search.php")
                        .setReferrer("http://www.baomaxs.com/")
                        .addFormParam(new FormParam("searchtype", searchTypeStr),
                                new FormParam("searchkey", keyword))
                        .build());
        if (!res.isSuccessful()) {
            npr.err = true;
            npr.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }
        parseSearchResults(res, npr);
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult npr) {
        Document body = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Elements trs = body.select("table.grid > tbody > tr");
        // A table with only its header row (size 1) falls through to the book-page branch.
        if (trs.size() > 1) {
            // remove header
            trs.remove(0);
            for (Element tr : trs) {
                // Columns are read by position (0 name link, 1 intro, 2 author, 4 update), so a
                // row with fewer than five cells throws; rows whose first cell has no link are
                // skipped.
                Elements tds = tr.child(0).select("a");
                Element itemNameElement = tds.first();
                if (itemNameElement == null) {
                    continue;
                }
                Novel novel = new Novel(this);
                novel.name = itemNameElement.text().trim();
                novel.url = itemNameElement.attr("href");
                novel.intro = tr.child(1).text();
                novel.author = tr.child(2).text().trim();
                novel.update = tr.child(4).text().trim();
                npr.novels.add(novel);
            }
            // Paging is looked for only after two or more results. The "next" link is preferred,
            // otherwise the last pager link; it is rejected when it resolves to the current page
            // or reads "1", which stops paging from looping back to the start.
            if (npr.novels.size() > 1) {
                Element nextPageA = body.select("div.pagelink > a.next").first();
                if (nextPageA == null) {
                    nextPageA = body.select("div.pagelink > a").last();
                }
                if (nextPageA != null && !nextPageA.absUrl("href").equals(res.getFinalUrl()) && !nextPageA.text().trim().equals("1")) {
                    npr.nextpageurl = nextPageA.attr("href");
                }
            }
        } else {
            // Book-page layout: exactly one Novel is added, and only when the "read" link exists
            // to give it a URL.
            Element book = body.select("section.bookinfo").first();
            if (book != null) {
                Novel novel = new Novel(this);
                Element infoTitle = book.select("div.info_t > h1").first();
                if (infoTitle != null) {
                    novel.name = infoTitle.text();
                }
                Element author = book.select("div.info_t > span.author").first();
                if (author != null) {
                    novel.author = author.text().replace("作者：", "");
                }
                Element infoM = book.select("div.info_m").first();
                if (infoM != null) {
                    Pattern repType = Pattern.compile("类别：([^<]+)");
                    Pattern repUpdate = Pattern.compile("更新：(\\d+\\-\\d+\\-\\d+)");
                    // Regexes run over the raw HTML of div.info_m; the category stops at the next
                    // "<". When the category matches, usePattern keeps the matcher's position, so
                    // the update date is searched after it.
                    Matcher m = repType.matcher(infoM.html());
                    if (m.find()) {
                        novel.category = m.group(1);
                    }
                    if (m.usePattern(repUpdate).find()) {
                        novel.update = m.group(1);
                    }
                }
                Element cover = book.select("div.fengmian > a > img").first();
                if (cover != null) {
                    novel.cover = cover.attr("src");
                }
                Element infoC = book.select("div.info_c").first();
                if (infoC != null) {
                    Element readA = infoC.select("div.book_read > span.read_yd > a").first();
                    if (readA != null) {
                        novel.url = readA.attr("href");
                        Element intro = infoC.select("div.BookIntro").first();
                        if (intro != null) {
                            novel.intro = intro.text();
                        }
                        npr.novels.add(novel);
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(
            String chapterCharset,
            String url,
            SiteResponse res,
            boolean isOnlyImage,
            boolean isLightNovelMode,
            boolean isKeepImg,
            ChapterContent cc,
            String chapterName,
            ContentResult crc) throws IOException {
        Document body = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Element contentElement = body.select("div#TXT").first();
        if (contentElement == null) {
            crc.unexpected = true;
            return;
        }
        // Placeholder divs and any element whose class starts with "ad" are dropped before
        // cleanElement and fixImages run, so they never reach cc.content.
        contentElement.select("div.kongwei").remove();
        contentElement.select("*[class^=ad]").remove();
        cleanElement(contentElement, true);
        fixImages(
                contentElement,
                url,
                isOnlyImage,
                isLightNovelMode,
                chapterName,
                cc,
                true);
        cc.content = contentElement.html();
    }

    @Override
    protected void parseNovelList(
            String charset,
            Document doc,
            SiteResponse response,
            NovelListResult nlr) {
        parseAlistNovels(doc, nlr);
        if (nlr.novels.size() <= 1) {
            parseGridNovels(doc, nlr);
        }
    }

    private void parseGridNovels(Document doc, NovelListResult nlr) {
        // Same row-by-position reading as the search table, limited to the table inside
        // div#content.
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        if (trs.size() > 1) {
            // remove header
            trs.remove(0);
            for (Element tr : trs) {
                Elements tds = tr.child(0).select("a");
                Element itemNameElement = tds.first();
                if (itemNameElement == null) {
                    continue;
                }
                Novel novel = new Novel(this);
                novel.name = itemNameElement.text().trim();
                novel.url = itemNameElement.attr("href");
                novel.intro = tr.child(1).text();
                novel.author = tr.child(2).text().trim();
                novel.update = tr.child(4).text().trim();
                nlr.novels.add(novel);
            }
            if (nlr.novels.size() > 1) {
                Element nextPageA = doc.select("div.pagelink > a.next").first();
                if (nextPageA == null) {
                    nextPageA = doc.select("div.pagelink > a").last();
                }
                if (nextPageA != null && !nextPageA.absUrl("href").equals(doc.location()) && !nextPageA.text().trim().equals("1")) {
                    nlr.nextpageurl = nextPageA.attr("href");
                    // Rewrites a next-page href such as "list_3_2.html" into the site-root form
                    // "list3_2.html", keeping both numbers.
                    Matcher m = Pattern.compile("list_(\\d+)_(\\d+)\\.html").matcher(nlr.nextpageurl);
                    if (m.find()) {
                        // list_<a>_<b>.html ==> http://www.baomaxs.com/list<a>_<b>.html
                        nlr.nextpageurl = "http://www.baomaxs.com/list" + m.group(1) + "_" + m.group(2) + ".html";
                    }
                }
            }
        }
    }

    private void parseAlistNovels(Document doc, NovelListResult nlr) {
        // Box layout: child 0 of each box holds the cover image and child 1 the title link, author
        // span and intro; boxes with fewer than two children or no title link are skipped.
        Elements divs = doc.select("div#alist > div#alistbox");
        if (divs.isEmpty()) {
            return;
        }
        for (Element div : divs) {
            if (div.children().size() < 2) {
                continue;
            }
            Element itemNameElement = div.child(1).select("div.title > h2 > a").first();
            if (itemNameElement == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = itemNameElement.text().trim();
            novel.url = itemNameElement.attr("href");
            Element author = div.child(1).select("div.title > span").first();
            if (author != null) {
                // Removes the "作者：" label so only the author name is kept.
                novel.author = author.text().trim().replace("作者：", "");
            }
            Element coverElement = div.child(0).select("img").first();
            if (coverElement != null) {
                novel.cover = coverElement.attr("src");
            }
            Element intro = div.child(1).select("div.intro").first();
            if (intro != null) {
                novel.intro = intro.text();
            }
            nlr.novels.add(novel);
        }
        if (nlr.novels.size() > 1) {
            Element nextPageA = doc.select("div.pagelink > a.next").first();
            if (nextPageA == null) {
                nextPageA = doc.select("div.pagelink > a").last();
            }
            if (nextPageA != null && !nextPageA.absUrl("href").equals(doc.location()) && !nextPageA.text().trim().equals("1")) {
                nlr.nextpageurl = nextPageA.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(
            Document doc,
            String charset,
            SiteResponse response,
            String bookUrl,
            List<ChapterLink> rawUrls,
            FetchStatus status) {
        parseDlChapters(doc, response, rawUrls, status);
        if (!status.hasError() && rawUrls.size() <= 0) {
            parseTableChapters(doc, response, rawUrls, status);
        }
    }

    private void parseDlChapters(Document doc, SiteResponse response, List<ChapterLink> rawUrls,
                                 FetchStatus status) {
        Element dl = doc.select("div#list > dl").first();
        if (dl == null) {
            return;
        }
        // Every non-blank child of the dl becomes an entry; children without a link, such as dt
        // headings, are added with a name and a null url.
        Elements dts = dl.children();
        if (dts.isEmpty()) {
            return;
        }
        for (Element item : dts) {
            String chapterName = item.text();
            if (chapterName.trim().length() == 0) {
                continue;
            }
            ChapterLink rawUrl = new ChapterLink();
            rawUrl.name = chapterName;
            Element link = item.select("a").first();
            if (link != null) {
                rawUrl.url = link.attr("href");
            }
            rawUrls.add(rawUrl);
        }
    }

    private void parseTableChapters(Document doc, SiteResponse response, List<ChapterLink> rawUrls,
                                    FetchStatus status) {
        // The class regex matches cells whose class contains "vcss" or "ccss" (the bracket also
        // admits "|css").
        Elements tds = doc.select("td[class~=[v|c]css]");
        if (tds.isEmpty()) {
            return;
        }
        for (Element item : tds) {
            String chapterName = item.text();
            if (chapterName.trim().length() == 0) {
                continue;
            }
            String chapterUrl = null;
            // The url stays null only when a cell has no child element. Such "ccss" cells are
            // skipped, while other matching cells with no child are kept as name-only headings.
            if (item.children().size() > 0) {
                chapterUrl = item.child(0).attr("href");
            }
            ChapterLink rawUrl = new ChapterLink();
            rawUrl.name = chapterName;
            if (chapterUrl == null && item.hasClass("ccss")) {
                continue;
            }
            rawUrl.url = chapterUrl;
            rawUrls.add(rawUrl);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String keyword) {
        String id = getBookId(keyword);
        if (id != null) {
            return "http://www.baomaxs.com/book/" + id + ".html";
        }
        return keyword;
    }

    @Override
    public String getBookId(String url) {
        List<String> segs = Uri.parse(url).getPathSegments();
        if (segs != null && segs.size() >= 3) {
            return segs.get(2);
        }
        return null;
    }

    @Override
    public String resolveUrl(String bookUrl) {
        Uri uri = Uri.parse(bookUrl);
        final List<String> segs = uri.getPathSegments();
        if (segs.isEmpty()) return null;
        String bid = null;
        if (bookUrl.startsWith("http://m")) {
            //http://m.baomaxs.com/94_94727/
            Matcher m = Pattern.compile("\\d+_(\\d+)").matcher(bookUrl);
            if (m.find()) {
                bid = m.group(1);
            } else {
                bid = uri.getLastPathSegment().replace(".html", "");
            }
        } else if (bookUrl.contains("/book/")) {
            bid = uri.getLastPathSegment().replace(".html", "");
        } else {
            // Other URLs already carry the folder and id as segments 1 and 2, which are reused
            // directly.
            if (segs.size() < 3) return null;
            return "http://www.baomaxs.com/novel/" + segs.get(1) + "/" + segs.get(2) + "/";
        }
        //1001/1001516/
        return "http://www.baomaxs.com/novel/" + (bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0") + "/" + bid + "/";
    }

    @Override
    public String transformUrl(String chapterUrl, boolean sourceChanged) {
        Uri uri = Uri.parse(chapterUrl);
        String coverUrl = null;
        List<String> segs = uri.getPathSegments();
        if (segs != null && segs.size() >= 3) {
            String bid = segs.get(2);
            // http://www.baomaxs.com/files/article/image/10/109031/109031s.jpg
            coverUrl = "http://www.baomaxs.com/files/article/image/" + segs.get(1) + "/" + bid + "/" + bid + "s.jpg";
        }
        return coverUrl;
    }

}
