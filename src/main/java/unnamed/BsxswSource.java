/*
 * Connects a Chinese novel site to the NovelSite base class. It builds search requests, turns
 * search and listing pages into Novel records, reads chapter lists and chapter text, and maps URLs
 * between the desktop form (www host, paths prefixed with "bs") and the mobile form (m host).
 * Chapter lists and chapter text are first read from the response the caller already fetched. When
 * the expected element is missing, a second request goes to the desktop form of the URL and is
 * parsed with other selectors. Failures are reported through err, errmsg or unexpected on the
 * result object passed in, and search and listing pages share one card layout and one next-page
 * rule.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 波斯小說網
 * www.bsxsw.com
 */
class BsxswSource extends NovelSite {

    BsxswSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    private String toMobileHost(String url) {
        return url.replace("//www", "//m").replace("/bs", "/");
    }

    private String toDesktopHost(String url) {
        return url.replace("//m", "//www").replace("com/", "com/bs");
    }

    @Override
    protected String getSiteTag() {
        return "www.bsxsw.com";
    }

    @Override
    protected String getSiteName() {
        return "波斯小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.bsxsw.com/bschapter/26981.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isChapter) {
        // ownText leaves out the text of child elements inside the h1. A page without such a
        // heading gives null.
        Element e = doc.select("div.ksq_0 > h1").first();
        return e == null ? null : e.ownText().trim();
    }

    @Override
    protected void search(int pageNum, String siteTag, String keywords,
                                boolean fanhuajian, NovelPageResult res) throws IOException {

        Context context = getContext();

        // With fanhuajian set, the keywords pass through ChineseConverter (second argument false)
        // before encoding, so the site is queried with the converted text.
        if (fanhuajian) {
            ChineseConverter u = ChineseConverter.getInstance(context);
            keywords = u.convert(keywords, false);
        }

        String en = getEncoding();
        // The keywords become a path segment, not a query parameter. URLEncoder uses form
        // encoding, which writes a space as "+", so each "+" is swapped for "%20": "a b" turns
        // into "a%20b".
        String url = "https://www.bsxsw.com/bslist/" + URLEncoder.encode(keywords, en).replace("+", "%20");
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(req);

        // A non-success HTTP status ends the search with an error text such as "Not Found (404)".
        // An IOException from execute is not caught here and reaches the caller.
        if (!response.isSuccessful()) {
            res.err = true;
            res.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        parseSearchResults(response, res);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult res) {

        String html = response.getBodyString();
        String url = response.getFinalUrl();
        Document doc = HtmlParser.parse(html, url);
        // Each div.ku_13 is one result card. A page with no cards leaves res unchanged, including
        // nextpageurl.
        Elements metas = doc.select("div.ku_13");

        if (metas.size() > 0) {

            // Both patterns are compiled once per page and reused for every card. From
            // "更新：2021/3/4 10:20:30" pUpdate keeps only "2021/3/4", while pCategory keeps
            // everything after "分類：" up to the next ASCII space.
            Pattern pUpdate = Pattern.compile("更新：\\s*(\\d+/\\d+/\\d+)\\s*\\d+:\\d+:\\d+");
            Pattern pCategory = Pattern.compile("分類：\\s*([^ ]+)");

            for (Element eNovel : metas) {

                // A card without a title link is skipped. Every other field is optional and stays
                // at the Novel default when its element is missing.
                Element e = eNovel.select("div.ku_14 > div.ku_12 > a").first();
                if (e == null) {
                    continue;
                }

                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.absUrl("href");

                e = eNovel.select("div.ku_14 > div.ku_16").first();
                if (e != null) {
                    novel.intro = e.text();
                }

                e = eNovel.select("a > img").first();
                if (e != null) {
                    novel.cover = e.absUrl("src");
                }

                e = eNovel.select("div.ku_18 > a").first();
                if (e != null) {
                    novel.author = e.text();
                }

                e = eNovel.select("div.ku_18").first();
                if (e != null) {
                    // ownText excludes the author link, so both patterns see only the loose text
                    // of div.ku_18.
                    Matcher mUpdate = pUpdate.matcher(e.ownText());
                    if (mUpdate.find()) {
                        novel.update = mUpdate.group(1);
                    }

                    Matcher mCategory = pCategory.matcher(e.ownText());
                    if (mCategory.find()) {
                        novel.category = mCategory.group(1);
                    }
                }

                res.novels.add(novel);
            }


            // The next-page link is looked for only when more than one novel was collected, so a
            // page yielding a single card never sets nextpageurl.
            if (res.novels.size() > 1) {
                Element e = doc.select("div.wd4.bor2 > a:contains(下一)").first();

                // A matching link whose trimmed text is exactly "1" is ignored.
                if (e != null && !e.text().trim().equals("1")) {
                    Uri uri = Uri.parse(e.absUrl("href"));

                    try {
                        // Only the last path segment of the link is kept and re-encoded onto the
                        // fixed bslist path. Uri returns that segment decoded, hence the fresh
                        // encoding; if the charset is rejected, nextpageurl stays unset.
                        res.nextpageurl = "https://www.bsxsw.com/bslist/" + URLEncoder.encode(uri.getLastPathSegment(),
                                getEncoding());
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        }
    }

    /**
     * @param cookieHost 多數來源網站能與 mUrl 相容，但部分網站不行，此參數請填入某個同主機網址。
     * @throws IOException
     */
    @Override
    protected void parseContent(String mUrl, String cookieHost, SiteResponse response,
                                       boolean imgNoDownload, boolean imgOverwrite, boolean imgHtml,
                                       ChapterContent data, String folderName, ContentResult contentResult) throws IOException {

        String html = response.getBodyString();
        String url = response.getFinalUrl();

        Document doc = HtmlParser.parse(html, url);

        // div#Lab_Contents holds the text on the page the caller already fetched.
        Element e = doc.select("div#Lab_Contents").first();

        // When that element is missing, one more request goes to the desktop form of mUrl, not of
        // the first response's final URL. That page keeps the text in div.ReadContents, and an
        // IOException from this request propagates.
        if (e == null) {

            // 改由桌上型網頁取得內文
            SiteRequest req = new SiteRequest.RequestBuilder().setUrl(toDesktopHost(mUrl)).build();
            response = execute(req);

            // A failing desktop request ends with an error text and leaves data.content untouched.
            if (!response.isSuccessful()) {
                contentResult.err = true;
                contentResult.errmsg = response.message() + " (" + response.code() + ")";
                return;
            }

            html = response.getBodyString();
            url = response.getFinalUrl();

            doc = HtmlParser.parse(html, url);

            e = doc.select("div.ReadContents").first();
        }

        // When neither layout matched, the page is flagged as unexpected rather than as an error.
        if (e == null) {
            contentResult.unexpected = true;
            return;
        }

        // cleanElement and fixImages both work on e in place, so they must run before e.html() is
        // read; data.content receives the processed markup.
        cleanElement(e, true);
        fixImages(e, cookieHost, imgNoDownload, imgOverwrite, folderName, data, true);

        data.content = e.html();
    }

    @Override
    protected void parseNovelList(String mUrl, Document doc, SiteResponse response, NovelListResult res) {

        // Uses the same card layout and field rules as parseSearchResults.
        Elements metas = doc.select("div.ku_13");

        if (!metas.isEmpty()) {

            Pattern pUpdate = Pattern.compile("更新：\\s*(\\d+/\\d+/\\d+)\\s*\\d+:\\d+:\\d+");
            Pattern pCategory = Pattern.compile("分類：\\s*([^ ]+)");

            for (Element eNovel : metas) {

                Element e = eNovel.select("div.ku_14 > div.ku_12 > a").first();
                if (e == null) {
                    continue;
                }

                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.absUrl("href");
                // Card links point at book pages. Swapping "bsbook" for "bschapter" makes each
                // novel URL open its chapter list, so "/bsbook/9.html" becomes
                // "/bschapter/9.html".
                novel.url = novel.url.replace("bsbook", "bschapter");

                e = eNovel.select("div.ku_14 > div.ku_16").first();
                if (e != null) {
                    novel.intro = e.text();
                }

                e = eNovel.select("a > img").first();
                if (e != null) {
                    novel.cover = e.absUrl("src");
                }

                e = eNovel.select("div.ku_18 > a").first();
                if (e != null) {
                    novel.author = e.text();
                }

                e = eNovel.select("div.ku_18").first();
                if (e != null) {
                    Matcher mUpdate = pUpdate.matcher(e.ownText());
                    if (mUpdate.find()) {
                        novel.update = mUpdate.group(1);
                    }

                    Matcher mCategory = pCategory.matcher(e.ownText());
                    if (mCategory.find()) {
                        novel.category = mCategory.group(1);
                    }
                }

                res.novels.add(novel);
            }


            if (res.novels.size() > 1) {
                // Unlike the search page, this pager selector does not require the bor2 class. The
                // same "1" check and re-encoding follow.
                Element e = doc.select("div.wd4 > a:contains(下一)").first();
                if (e != null && !e.text().trim().equals("1")) {
                    Uri uri = Uri.parse(e.absUrl("href"));

                    try {
                        res.nextpageurl = "https://www.bsxsw.com/bslist/" + URLEncoder.encode(uri.getLastPathSegment(),
                                getEncoding());
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response,
                                    String bookName, List<ChapterLink> chapterLinks, FetchStatus fetchStatus) {

        Element e;
        // Reads the chapter links of the page the caller fetched; if there are none, the desktop
        // page is requested instead.
        Elements metas = doc.select("td.chapterlist > a");

        if (metas.size() > 0) {

            // The scheme of bookUrl is applied to every chapter link, so links follow http or
            // https as the book URL does.
            String schm = Uri.parse(bookUrl).getScheme();

            for (Element e1 : metas) {
                ChapterLink cLink = new ChapterLink();
                cLink.name = e1.text();
                cLink.url = e1.absUrl("href");
                // Each absolute link is first turned into its mobile form through toMobileHost,
                // for example "/bsread/9_1.html" on www becomes "/read/9_1.html" on m, and only
                // then gets the scheme.
                cLink.url = replaceUrlScheme(toMobileHost(cLink.url), schm);
                chapterLinks.add(cLink);
            }

        } else {

            // Unlike parseContent, an IOException here is caught and stored as the error text
            // instead of being thrown.
            try {

                SiteRequest req = new SiteRequest.RequestBuilder().setUrl(toDesktopHost(bookUrl)).build();
                SiteResponse response2 = execute(req);

                if (!response2.isSuccessful()) {
                    fetchStatus.err = true;
                    fetchStatus.errmsg = response2.message() + " (" + response2.code() + ")";
                    return;
                }

                doc = HtmlParser.parse(response2.getBodyString(), response2.getFinalUrl());

            } catch (IOException ex) {
                fetchStatus.err = true;
                fetchStatus.errmsg = ex.toString();
                return;
            }
            // On the desktop page the links sit in list items under div.ui-content. They keep
            // their desktop form and only their scheme is replaced.
            e = doc.select("div.ui-content").first();

            if (e != null) {
                metas = e.select("ul > li > a");

                if (metas.size() > 0) {
                    String schm = Uri.parse(bookUrl).getScheme();

                    for (Element e1 : metas) {
                        ChapterLink cLink = new ChapterLink();
                        cLink.name = e1.text();
                        cLink.url = e1.absUrl("href");
                        cLink.url = replaceUrlScheme(cLink.url, schm);
                        chapterLinks.add(cLink);
                    }

                    // Returning here skips the unexpected flag below.
                    return;
                }
            }

            // Reached when the desktop page has no div.ui-content or no links inside it.
            fetchStatus.unexpected = true;
        }
    }

    @Override
    public String getEncoding() {
        // This charset name is passed to URLEncoder when building the search and next-page URLs.
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceHost(url, "https", "www.bsxsw.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlScheme(url, "https");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String bookId = getBookId(url);
        if (bookId != null) {
            return "https://m.bsxsw.com/book/" + bookId + ".html";
        }
        return url;
    }

    @Override
    public String getBookId(String url) {
        String id = Uri.parse(url).getLastPathSegment();
        if (id != null && id.trim().length() > 0) {
            id = id.replace(".html", "");
        } else {
            id = null;
        }
        return id;
    }

    /**
     * 解析小說網址，或解析並轉換行動裝置網址。
     */
    @Override
    public String resolveUrl(String url) {

        String chapterId = null;

        Uri uri = Uri.parse(url);

        List<String> segments = uri.getPathSegments();

        // Only paths with at least two segments are recognised. A leading "tw" segment is skipped
        // by moving offset to 1.
        if (segments.size() >= 2) {

            String path = segments.get(0).toLowerCase();
            int offset = 0;

            if (path.equalsIgnoreCase("tw")) {
                path = segments.get(1).toLowerCase();
                offset = 1;
            }

            // A segment ending in "book" or "chapter" (so both "bsbook" and "book") takes the next
            // segment as id. One ending in "read" takes the digits before the first underscore, so
            // "/tw/bsread/123_45.html" gives "123".
            if (path.endsWith("book") || path.endsWith("chapter")) {
                chapterId = segments.get(offset + 1).replace(".html", "");
            } else if (path.endsWith("read")) {
                Pattern p = Pattern.compile("(\\d+)_");
                Matcher m = p.matcher(segments.get(offset + 1));
                if (m.find()) {
                    chapterId = m.group(1);
                }
            }
        }

        if (chapterId != null) {
            url = "https://www.bsxsw.com/bschapter/" + chapterId + ".html";
        } else {
            url = null;
        }
        return url;
    }

    @Override
    public String transformUrl(String picUrl, boolean mobileSite) {
        String url = null;
        String filename = Uri.parse(picUrl).getLastPathSegment();

        if (filename != null) {
            Pattern p = Pattern.compile("(.+?)\\.html");
            Matcher m = p.matcher(filename);

            if (m.find()) {
                url = "https://www.bsxsw.com/images/bsid/" + m.group(1) + ".jpg";
            }
        }

        return url;
    }
}
