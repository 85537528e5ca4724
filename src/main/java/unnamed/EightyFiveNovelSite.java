/*
 * Adapts another novel site to the shared NovelSite pipeline. To load chapters, fetchChapterList
 * requests the phone layout of the book page. parseChapterList then calls loadExtraChapters, which
 * stitches two visible partial lists around a separately fetched middle part; if that yields an
 * error or nothing, the desktop layout is fetched instead. search builds a query URL, runs it and
 * hands the response to parseSearchResults. Search results and list pages share the same li
 * markup. Every parser first looks for a block-page address in the body and, if it is found,
 * reports a fixed message instead of parsing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class EightyFiveNovelSite extends NovelSite {

    EightyFiveNovelSite(Context context, NovelSiteConfig siteSettings) {
        super(context, siteSettings);
    }

    // The page shows two partial chapter lists; the hidden middle part is loaded separately.
    private void loadExtraChapters(String finalUrl, Document doc, List<ChapterLink> clist,
            FetchStatus result) {

        // Needs at least two chapterlist blocks and a "more" link; otherwise clist is left
        // untouched, and the caller treats the empty list as a reason to fall back.
        final Elements clistlists = doc.select("div.content > div.chapterlist");
        if (clistlists.size() < 2) {
            return;
        }

        final Element moreele = doc.select("div.content > div.doit a").first();
        if (moreele == null) {
            return;
        }

        final String morehref = moreele.attr("href");
        // The first three comma-separated numbers in the href become the query: an href containing
        // "123,10,50" gives id=123, b=10, e=50.
        final Matcher matcher = Pattern.compile("(\\d+),(\\d+),(\\d+)").matcher(morehref);
        if (!matcher.find()) {
            return;
        }

        String moreurl = "https://www.85novel.com/chapterlistmore.php?id=" + matcher.group(1)
                + "&b=" + matcher.group(2) + "&e=" + matcher.group(3);

        // The request carries the book page as referrer and the mobile user agent, matching the
        // phone layout that was parsed.
        SiteRequest ureq = new SiteRequest.RequestBuilder()
                .setUrl(moreurl)
                .setReferrer(finalUrl)
                .userAgent(getMobileUserAgent())
                .build();
        SiteResponse uresp;
        try {
            // A non-successful response adds nothing, so clist stays empty and the caller falls
            // back.
            uresp = execute(ureq);
            if (uresp.isSuccessful()) {
                final String uhtml = uresp.getBodyString();
                final Elements links = HtmlParser.parse(uhtml, uresp.getFinalUrl())
                        .select("li > a");

                Uri uri = Uri.parse(finalUrl);
                String scheme = uri.getScheme();
                String host = uri.getHost();

                // Entries are added as first visible list, fetched middle, then second visible
                // list, which keeps clist in page order. Every URL is moved onto the book page's
                // scheme and host.
                for (Element a : clistlists.get(0).select("li > a")) {
                    ChapterLink cii = new ChapterLink();
                    cii.name = a.text();
                    cii.url = replaceHost(a.absUrl("href"), scheme, host);
                    clist.add(cii);
                }
                for (Element a : links) {
                    ChapterLink cii = new ChapterLink();
                    cii.name = a.text();
                    cii.url = replaceHost(a.absUrl("href"), scheme, host);
                    clist.add(cii);
                }
                for (Element a : clistlists.get(1).select("li > a")) {
                    ChapterLink cii = new ChapterLink();
                    cii.name = a.text();
                    cii.url = replaceHost(a.absUrl("href"), scheme, host);
                    clist.add(cii);
                }
            }
        } catch (IOException ex) {
            // ignored; the caller falls back to the desktop chapter list
        }
    }

    @Override
    protected int getSiteIndex() {
        return 15;
    }

    @Override
    protected String getSiteTag() {
        return "www.85novel.com";
    }

    @Override
    protected String getSiteName() {
        return "85 小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.85novel.com/book/4985.html";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected int getTimeoutMs() {
        return 45000;
    }

    @Override
    protected String getBackupHost() {
        return "https://www.85novel.com/?layoutType=mobile";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected boolean hasLoginCookie() {
        return true;
    }

    @Override
    protected boolean hasSavedCookie() {
        Map<String, String> cookies = getCookieMap();
        // The login counts as saved only when all three named cookies are present.
        return cookies.containsKey("85[password]")
                && cookies.containsKey("85[user_id]")
                && cookies.containsKey("85[username]");
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response,
            boolean processedInput)
    {
        final Element ele = doc.select("div.clearfix > h2").first();
        if (ele == null) {
            return null;
        }
        return ele.text().trim();
    }

    @Override
    protected void search(int i, String encoding, String searchEncoded, boolean isTraditional,
            NovelPageResult result) throws IOException
    {
        final Context context = getContext();
        // The query is run through ChineseConverter only for traditional input, before URL encoding.
        // Encoding first would convert percent escapes instead of text.
        if (isTraditional) {
            searchEncoded = ChineseConverter.getInstance(context)
                    .convert(searchEncoded, true);
        }
        // The query is encoded as UTF-8, even though page bodies are read as big5.
        final String encoded = URLEncoder.encode(searchEncoded, "utf8");
        final String sUrl = "https://www.85novel.com/search.php?k=" + encoded;

        SiteResponse response;
        SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl(sUrl)
                .setReferrer("https://www.85novel.com")
                .build();
        // A failed search sets err with the response message and status code, for example "Not
        // Found (404)".
        response = execute(req);
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        final String html = response.getBodyString();
        // This check matches the http form of the block address; the other parsers match the https
        // form or the bare host.
        if (html.contains("http://404.safedog.cn")) {
            result.err = true;
            result.errmsg = "您的请求过于频繁，已被网站管理员设置拦截！";
            return;
        }
        final Document doc = HtmlParser.parse(html, response.getFinalUrl());

        final Elements lis = doc.select("div.user-my-book > ul > li");
        if (lis.isEmpty()) {
            return;
        }

        for (Element li : lis) {
            final Element a = li.select("a").first();
            if (a == null) {
                continue;
            }
            Novel sci = new Novel(this);
            // The "?from=1" suffix is stripped from result links.
            sci.url = a.absUrl("href").replace("?from=1", "");;
            Element img = a.select("img").first();
            if (img != null) {
                // The cover is built by prefixing the site host to the data-original attribute,
                // not to src.
                sci.cover = "http://www.85novel.com" + img.attr("data-original");
            }
            Element h4 = li.select("div.li-mid h4").first();
            // An entry without an h4 is skipped entirely, even though its link was found.
            if (h4 != null) {
                sci.name = h4.text();
                Elements spans = li.select("p.author > span");
                // Author and category are read only when there are more than three spans; the
                // first two are used.
                if (spans.size() > 3) {
                    sci.author = spans.get(0).text();
                    sci.category = spans.get(1).text();
                }
                Element intro = li.select("p.intro").first();
                if (intro != null) {
                    sci.intro = intro.text().trim();
                }
                Element update = li.select("p.update > span").first();
                if (update != null) {
                    sci.update = update.text();
                }
                result.novels.add(sci);
            }
        }
    }

    @Override
    protected void parseContent(String cookieUrl, String absUrl, SiteResponse response,
            boolean isStandalone, boolean task, boolean downloadAllImages,
            ChapterContent results, String novelPath, ContentResult status)
            throws IOException
    {
        final String responseStr = response.getBodyString();
        if (responseStr.contains("404.safedog.cn")) {
            status.err = true;
            status.errmsg = "您的请求过于频繁，已被网站管理员设置拦截！";
            return;
        }

        final Document parsed = HtmlParser.parse(responseStr, response.getFinalUrl());
        // Content selectors are tried in a fixed order and the first match wins; read_wrap is
        // tried before the broader read-body that contains it.
        Element mengElement = parsed.select("div.read-content").first();
        if (mengElement == null) {
            mengElement = parsed.select("div.txt").first();
            if (mengElement == null) {
                mengElement = parsed.select("div.chapter").first();
                if (mengElement == null) {
                    mengElement = parsed.select("div.read-body > div#read_wrap").first();
                    if (mengElement == null) {
                        mengElement = parsed.select("div.read-body").first();
                    }
                }
            }
        }
        if (mengElement == null) {
            status.unexpected = true;
            return;
        }

        // Drops div.page-aps blocks and divs whose id matches the regex adtxt followed by digits,
        // before the general cleaning.
        mengElement.select("div.page-aps").remove();
        mengElement.select("div[id~=adtxt\\d+]").remove();

        cleanElement(mengElement, true);
        fixImages(mengElement, absUrl, isStandalone, task, novelPath, results, true);
        String content = mengElement.html();
        // NUL characters are dropped from the HTML. Double-escaped numeric entities such as
        // "&amp;#12345;" are removed as well, because they would otherwise show up as literal
        // text.
        content = content.replace("\0", "");
        // A NUL inside the HTML, or an entity like "&amp;#12345;", becomes "" while the
        // surrounding text stays.
        content = content.replaceAll("&amp;#\\d+;", "");
        results.content = content;
    }

    @Override
    protected void parseNovelList(String cookieUrl, Document doc, SiteResponse response,
            NovelListResult result)
    {
        if (response.getBodyString().contains("https://404.safedog.cn")) {
            result.err = true;
            result.errmsg = "您的请求过于频繁，已被网站管理员设置拦截！";
            return;
        }

        Elements lis = doc.select("div.user-my-book > ul > li");
        if (lis.isEmpty()) {
            return;
        }

        for (Element li : lis) {
            final Element a = li.select("a").first();
            if (a == null) {
                continue;
            }
            Novel ni = new Novel(this);
            ni.url = a.absUrl("href");
            Element img = a.select("img").first();
            if (img != null) {
                // List pages prefix covers with the https host, while search results use http.
                ni.cover = "https://www.85novel.com" + img.attr("data-original");
            }
            Element h4 = li.select("div.li-mid h4").first();
            if (h4 != null) {
                ni.name = h4.text();
                Elements spans = li.select("p.author > span");
                if (spans.size() > 3) {
                    ni.author = spans.get(0).text();
                    ni.category = spans.get(1).text();
                }
                Element intro = li.select("p.intro").first();
                if (intro != null) {
                    ni.intro = intro.text().trim();
                }
                Element update = li.select("p.update > span").first();
                if (update != null) {
                    ni.update = update.text();
                }
                result.novels.add(ni);
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId,
            List<ChapterLink> clist, FetchStatus result)
    {
        final Context context = getContext();
        final String html = response.getBodyString();
        if (html.contains("https://404.safedog.cn")) {
            result.err = true;
            // The block message is converted to traditional script when the site is set to
            // traditional Chinese.
            result.errmsg = ChineseConverter.getInstance(context).convert("您的请求过于频繁，已被网站管理员设置拦截！", isTraditionalChinese());
            return;
        }

        // The book URL serves as the referrer for the extra-chapters request.
        loadExtraChapters(url, doc, clist, result);
        if (result.hasError() || clist.isEmpty()) {
            // Partial entries are dropped so the fallback list does not mix with them.
            clist.clear();

            // fall back to the desktop layout, which lists all chapters at once
            final String listUrl = "https://www.85novel.com/book/" + getBookId(url) + ".html?layoutType=computer";

            SiteRequest req = new SiteRequest.RequestBuilder().setUrl(listUrl).build();
            try {
                SiteResponse response2 = execute(req);
                // A failed fallback leaves clist empty and records the message and status code.
                if (!response2.isSuccessful()) {
                    result.err = true;
                    result.errmsg = response2.message() + " (" + response2.code() + ")";
                } else {
                    doc = HtmlParser.parse(response2.getBodyString(),
                            response2.getFinalUrl());
                    Elements links = doc.select("div.book-content-list > li > a");
                    if (!links.isEmpty()) {
                        // Fallback URLs are rewritten onto the scheme and host of the original
                        // book URL.
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        for (Element a : links) {
                            ChapterLink chp = new ChapterLink();
                            chp.name = a.text();
                            chp.url = replaceHost(a.absUrl("href"), scheme, host);
                            clist.add(chp);
                        }
                    }
                }
            } catch (IOException ex) {
                result.err = true;
                // An I/O failure during the fallback is reported through errmsg as the exception's
                // string form.
                result.errmsg = ex.toString();
            }
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String chapterUrl, String bookId) throws IOException {
        // Requests the phone layout, whose split lists are what loadExtraChapters expects.
        final String buri = "https://www.85novel.com/book/" + getBookId(chapterUrl) + ".html?layoutType=phone";
        final SiteRequest cl2req = new SiteRequest.RequestBuilder().setUrl(buri).build();
        return execute(cl2req);
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlScheme(url, "https");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String bookId = getBookId(url);
        if (bookId != null) {
            return "https://www.85novel.com/book/" + bookId + ".html?layoutType=phone";
        }
        return url;
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        // The id is the second path segment without ".html": "/book/4985.html" gives "4985". With
        // fewer than two segments, get throws IndexOutOfBoundsException.
        return uri.getPathSegments().get(1)
                .replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String bookId = null;
        // Only paths whose first segment is "book" resolve; anything else yields null.
        if (segs.size() >= 2 && segs.get(0).equalsIgnoreCase("book")) {
            bookId = segs.get(1).replace(".html", "");
        }
        if (bookId == null) {
            return null;
        }
        return "https://www.85novel.com/book/" + bookId + ".html";
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // Adds two fixed entries to the header map passed in.
        headers.put("jieqiUserCharset", "big5");
        headers.put("layoutType", "computer");
    }

    @Override
    public String transformUrl(String url, boolean forSearch) {
        // Returns null for search; otherwise it fetches the page and returns the data-original URL
        // of the cover image, or null on failure or when the image is missing.
        if (forSearch) {
            return null;
        }
        try {
            SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
            SiteResponse response = execute(req);
            if (response.isSuccessful()) {
                String html = response.getBodyString();
                Document doc = HtmlParser.parse(html, response.getFinalUrl());
                Element imgEle = doc.select("div.book-content-left > img").first();
                if (imgEle != null) {
                    return imgEle.absUrl("data-original");
                }
            }
        } catch (IOException ex) {
            // ignored; no cover found
        }
        return null;
    }
}
