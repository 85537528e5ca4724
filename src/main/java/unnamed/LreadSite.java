/*
 * Adapts a second novel website to the NovelSite framework. Ordinary pages use cookies, GBK
 * decoding and a desktop user agent, while search and requests from buildRequestFor use a mobile
 * agent and UTF-8. Searching takes two requests: the home page is fetched for a site-search id,
 * then an external site-search service is queried. parseSearchResults turns that service's result
 * cards into Novel entries and builds the next-page API address. The other parsers read listing
 * pages, the dl-based table of contents and chapter bodies. isVerifyPage detects the browser-check
 * response, and the URL helpers rebuild addresses around the book id in the second path segment.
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

class LreadSite extends NovelSite {

    LreadSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected int getSiteIndex() {
        return 44;
    }

    @Override
    protected String getSiteTag() {
        return "www.lread.net";
    }

    @Override
    protected String getSiteName() {
        return "樂閱讀";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.lread.net/read/13259/";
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
    protected String parseTitle(Document doc, SiteResponse resp, boolean isTC) {
        // The title is the h1 inside the main info block. null tells callers the page holds no
        // book.
        Element inputEle = doc.select("div#maininfo > div#info > h1").first();
        return inputEle == null ? null : inputEle.text().trim();
    }

    @Override
    protected void search(int start, String sort, String keyword, boolean isTC, NovelPageResult result) throws IOException {
        // The home page is requested only to read its sid value. If that request fails, its status
        // is reported and no search is sent.
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl("https://www.lread.net")
                .build());

        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        // the home page carries the search id used by the site search
        Pattern ptn = Pattern.compile("sid=(\\d+)");
        Matcher mc = ptn.matcher(resp.getBodyString());
        // A home page without sid followed by digits is flagged unexpected, since the search
        // cannot be addressed without that id.
        if (!mc.find()) {
            result.unexpected = true;
            return;
        }
        if (isTC) {
            ChineseConverter converter = ChineseConverter.getInstance(getContext());
            keyword = converter.convert(keyword, false);
        }
        String sid = mc.group(1);
        String url = "http://zhannei.baidu.com/cse/search?s=" + sid;
        // The keyword is percent-encoded as GBK bytes. For sid 123 and keyword AB the query
        // becomes s=123&q=AB&nsid=0, with srt=dateModified appended when date ordering is chosen.
        url += "&q=" + URLEncoder.encode(keyword, "gbk");
        url += "&nsid=0";
        if (isSearchByDate()) {
            url += "&srt=dateModified";
        }
       // The search response is decoded as UTF-8 and fetched with the mobile user agent, sending
       // the site's home page as referrer.
       SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl(url)
               .setReferrer("https://www.lread.net")
               .setCharset("utf8")
               .userAgent(getMobileUserAgent())
               .build();
       resp = execute(req);
       if (!resp.isSuccessful()) {
           result.err = true;
           result.errmsg = resp.message() + " (" + resp.code() + ")";
           return;
       }
       parseSearchResults(resp, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Each result card is one book. Its link is not an href but the window.location target in
        // the first child's onclick, so cards without that handler are skipped.
        Elements eles = doc.select("div.result-list > div.result-item");
        if (eles.isEmpty()) {
            return;
        }
        Matcher mc = Pattern.compile("window\\.location='([^']+)'").matcher("");
        for (Element rEle : eles) {
            if (!mc.reset(rEle.child(0).attr("onclick")).find()) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.url = mc.group(1);
            Element imgEle = rEle.select("div > img").first();
            // Covers ending in nocover.jpg or noimg.jpg are placeholders and are left out, so the
            // novel keeps no cover.
            if (imgEle != null &&
                    !imgEle.absUrl("src").endsWith("nocover.jpg") &&
                    !imgEle.absUrl("src").endsWith("noimg.jpg")) {
                novel.cover = imgEle.absUrl("src");
            }
            Element tEle = rEle.select("div > h3").first();
            if (tEle == null) {
                continue;
            }
            novel.name = tEle.text().trim();
            Element introEle = rEle.select("p").first();
            if (introEle != null) {
                novel.intro = introEle.text().trim();
            }
            // The info block's first three children hold author, category and update time in that
            // order. Each value is the last span of its child and is read only when that child
            // exists.
            Element infoEle = rEle.select("div.result-game-item-info").first();
            if (infoEle != null) {
                if (infoEle.children().size() > 0) {
                    Element authorEle = infoEle.child(0).select("span").last();
                    if (authorEle != null) {
                        novel.author = authorEle.text().trim();
                    }
                }
                if (infoEle.children().size() > 1) {
                    Element cateEle = infoEle.child(1).select("span").last();
                    if (cateEle != null) {
                        novel.category = cateEle.text().trim();
                    }
                }
                if (infoEle.children().size() > 2) {
                    Element updEle = infoEle.child(2).select("span").last();
                    if (updEle != null) {
                        novel.update = updEle.text().trim();
                    }
                }
            }
            result.novels.add(novel);
        }
        // More results are signalled by a footer span containing the loading text rather than by a
        // pager link. A next page is offered only when that span exists and more than one novel
        // was parsed.
        Element moreEle = doc.select("div.s_bottom > span:contains(加载中)").first();
        if (result.novels.size() > 1 && moreEle != null) {
            String q = resp.findQueryParameter("q", getEncoding());
            String s = resp.getQueryParameter("s");
            try {
                // The next URL targets the searchwap API on the response's own scheme and host. It
                // reuses q, read with the site encoding and re-encoded the same way, and s, and
                // requests p=1.
                result.nextpageurl = resp.getScheme() + "://" + resp.getHost() +
                        "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, getEncoding()) +
                        "&s=" + s + "&p=1&nsid=0";
                if (isSearchByDate()) {
                    result.nextpageurl += "&srt=dateModified";
                }
            } catch (UnsupportedEncodingException ignored) {}
        }
    }

    @Override
    protected void parseContent(String chapterName, String chapterUrl, SiteResponse resp, boolean unescape, boolean isTC, boolean saveAs, ChapterContent chapter, String saveDir, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Chapter text is in div.content. Without it the page is flagged unexpected. Before
        // cleaning, div#txtright, div.kongwei and any div whose class starts with ad are removed.
        Element contEle = doc.select("div.content").first();
        if (contEle == null) {
            result.unexpected = true;
            return;
        }
        Matcher lineEnd = Pattern.compile("\r|\n").matcher("");
        contEle.select("div#txtright").remove();
        contEle.select("div.kongwei").remove();
        contEle.select("div[class^=ad]").remove();
        cleanElement(contEle, true);

        fixImages(contEle, chapterUrl, unescape, isTC, saveDir, chapter, true);
        String content = contEle.html();
        lineEnd.reset(content).find();
        // CR and LF are removed from the serialized HTML, so only markup separates lines.
        content = lineEnd.replaceAll("");
        chapter.content = content;
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        // Each row needs at least five cells: bracketed category, title link, text kept as intro,
        // author and update time. Square brackets are stripped from the category, so "[ABC]"
        // becomes "ABC". Rows without a title link are dropped.
        Elements eles = doc.select("div#newscontent > div.l > ul > li");
        if (eles.isEmpty()) {
            return;
        }
        for (Element rEle : eles) {
            Elements clds = rEle.children();
            if (clds.size() < 5) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.category = rEle.child(0).text().replaceAll("\\[|\\]", "");
            Element tEle = rEle.child(1).select("a").first();
            if (tEle != null) {
                novel.name = tEle.text();
                novel.url = tEle.absUrl("href");
                novel.intro = rEle.child(2).text();
                novel.author = rEle.child(3).text();
                novel.update = rEle.child(4).text();
                result.novels.add(novel);
            }
        }
        if (result.novels.size() > 1) {
            // An a.next link is used as is. Only the fallback last pager link is discarded when it
            // points back at the fetched page, which marks the last page.
            Element nextEle = doc.select("div.pagelink > a.next").first();
            if (nextEle == null) {
                nextEle = doc.select("div.pagelink > a").last();
                if (nextEle != null && nextEle.absUrl("href").equals(resp.getFinalUrl())) nextEle = null;
            }
            if (nextEle != null) {
                result.nextpageurl = nextEle.absUrl("href");
            }
        }

    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse resp, String site, List<ChapterLink> chapters, FetchStatus status) {
        // The table of contents is one dl. Its dt children become heading entries with a name and
        // no URL, and its other children become chapters.
        Element boxEle = doc.select("div#list > dl").first();
        if (boxEle == null) {
            return;
        }
        Elements eles = boxEle.children();
        if (eles.isEmpty()) {
            return;
        }
        Uri bUri = Uri.parse(bookUrl);
        String protocol = bUri.getScheme();
        String host = bUri.getHost();

        for (Element ctEle : eles) {
            ChapterLink chapter = new ChapterLink();
            if (ctEle.outerHtml().startsWith("<dt")) {
                // Headings containing the latest-chapters label are skipped. Other headings take
                // their name from the b tag when present, else from the whole trimmed text.
                if (ctEle.outerHtml().contains("最新章节")) {
                    continue;
                }
                Element tEle = ctEle.select("b").first();
                if (tEle == null) {
                    chapter.name = ctEle.text().trim();
                } else {
                    chapter.name = tEle.text();
                }
            } else {
                Element tEle = ctEle.select("a").first();
                if (tEle == null) {
                    continue;
                }
                chapter.name = tEle.text();
                chapter.url = tEle.absUrl("href");
                // Chapter links take the scheme and host of bookUrl, so chapters load from the
                // same origin as the book page.
                chapter.url = replaceHost(chapter.url, protocol, host);
            }
            chapters.add(chapter);
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse resp) {
        // A 503 response whose body contains checking_browser is reported as a verification page
        // rather than parsed as content.
        return resp.code() == 503 &&
                resp.getBodyString().contains("checking_browser");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceHost(url, "https", "www.lread.net");
    }

    @Override
    protected String buildContentUrl(String url) {
        // Host and scheme are replaced in two steps, so content always comes from the www host
        // over https.
        url = replaceUrlHost(url, "www.lread.net");
        return replaceUrlScheme(url, "https");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // With a book id, the mobile /book/<id>.html page is used; otherwise only the host and
        // scheme are normalised.
        String id = getBookId(url);
        if (id != null) {
            return "https://m.lread.net/book/" + id + ".html";
        } else {
            url = replaceUrlHost(url, "www.lread.net");
            return replaceUrlScheme(url, "https");
        }
    }

    @Override
    public String getBookId(String url) {
        // The id is the second path segment as it stands, so /read/13259/ gives 13259 but
        // /book/13259.html gives 13259.html. A path with fewer than two segments gives null.
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        return paths.size() >= 2 ? paths.get(1) : null;
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        String id = null;
        if (paths.size() >= 1) {
            String rootPath = paths.get(0);
            if (rootPath.equalsIgnoreCase("ajax.php") || rootPath.equalsIgnoreCase("modules")) {
                id = uri.getQueryParameter("aid");
                if (id == null) {
                    id = uri.getQueryParameter("bid");
                }
                if (id == null) {
                    id = uri.getQueryParameter("id");
                }
            } else {
                if (paths.size() >= 2) {
                    if (rootPath.equalsIgnoreCase("book") || rootPath.equalsIgnoreCase("read")) {
                        Matcher mc = Pattern.compile("\\d+").matcher(paths.get(1));
                        if (mc.find()) {
                            id = mc.group();
                        }
                    }
                }
            }
        }
        return id == null ? null :
                "https://www.lread.net/read/" + id + "/";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .userAgent(getMobileUserAgent())
                .setCharset("utf8")
                .build();
    }

    @Override
    public String transformUrl(String url, boolean forChapter) {
        String id = getBookId(url);
        if (id == null) {
            return null;
        }
        String bid = "0";
        if (id.length() > 3) {
            bid = id.substring(0, id.length() - 3);
        }
        return "https://www.lread.net/files/article/image/" +
                bid + "/" + id + "/" + id + "s.jpg";
    }
}
