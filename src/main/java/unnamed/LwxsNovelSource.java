/*
 * Adapts a GBK-encoded novel site to the shared NovelSite framework. search first loads the
 * landing page to get a search id, then queries the site's search endpoint and hands the page to
 * parseSearchResults. Book pages, chapter lists and chapter bodies are scraped with jsoup
 * selectors. resolveUrl, getBookId, buildSearchUrl and transformUrl rebuild canonical, mobile and
 * cover URLs from the numeric book id in the path. Chapter and content URLs are moved onto one of
 * two hosts depending on the incoming host, and both fetches in search check for a 521 script
 * response as a verification page.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LwxsNovelSource extends NovelSite {

    public LwxsNovelSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        // Reports the source as disabled; the value is fixed.
        return false;
    }

    @Override
    protected int getSiteIndex() {
        return 19;
    }

    @Override
    protected String getSiteTag() {
        return "www.lwxs520.com";
    }

    @Override
    protected String getSiteName() {
        return "樂文小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        // Returns a book index page on the site as the backup cookie address, used together with
        // needsCookies returning true.
        return "http://www.lwxs520.com/books/64/64572/index.html";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean keepText) {
        // The book title is the h1 inside div.infot, trimmed; the result is null when that heading
        // is absent, so callers must handle a missing title.
        Element elem = doc.select("div.infot > h1").first();
        return elem == null ? null : elem.text().trim();
    }

    @Override
    protected void search(int type, String category, String q, boolean convert, NovelPageResult result)
            throws IOException {
        Context context = getContext();

        // The landing page is fetched first because its final URL or its search form supplies the
        // s parameter that the search request needs.
        SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl("http://www.lwxs520.com/").build());
        if (isVerifyPage(response)) {
            result.verify = true;
            return;
        }

        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        // The query is converted here, before it is encoded below, so the converted text is what
        // the site receives.
        if (convert) q = ChineseConverter.getInstance(context).convert(q, false);

        // the search id comes either from the landing url or from the search form on the page
        Uri uri = Uri.parse(response.getFinalUrl());
        String cx = uri.getQueryParameter("s");

        String url;
        // When the final URL has no usable s parameter (null or only whitespace), the id and the
        // target action URL come from the page's search form; otherwise the search path on the
        // landing URL's host is used.
        if (cx == null || cx.trim().length() == 0) {
            Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
            Element form = doc.select("div.search > form").first();
            if (form == null) {
                result.unexpected = true;
                return;
            }

            cx = form.select("input[name=s]").first().attr("value");
            url = form.absUrl("action");
        } else {
            url = "http://" + uri.getHost() + "/cse/search";
        }

        // Guards the form branch, where the input's value attribute supplies cx.
        if (cx == null) {
            result.unexpected = true;
            return;
        }

        // The query is percent-encoded from its GBK bytes, and srt=dateModified is added only when
        // date ordering is requested; the request then sends the site root as referrer.
        url += "?s=" + cx + "&q=" + URLEncoder.encode(q, "gbk");
        if (isSearchByDate()) url += "&srt=dateModified";
        response = execute(new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://www.lwxs520.com/").setCharset("utf8").build());
        // Same three outcomes as the landing fetch: verification flag, HTTP error with message and
        // code, or parsing of the result page.
        if (isVerifyPage(response)) {
            result.verify = true;
        } else if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements items = doc.select("div.result-list > div.result-item");
        if (!items.isEmpty()) {
            // Each result's first child carries an onclick such as window.location='...', and
            // group 1 is taken as the book URL; one matcher is reset for each item rather than
            // created again.
            Pattern pattern = Pattern.compile("window\\.location='([^']+)'");
            Matcher matcher = pattern.matcher("");

            for (Element item : items) {
                Element elem = item.child(0);
                String onclick = elem.attr("onclick");
                // Items whose onclick does not match are skipped entirely.
                if (!matcher.reset(onclick).find()) continue;

                Novel novel = new Novel(this);
                novel.url = matcher.group(1);

                elem = item.select("div > img").first();
                if (elem != null) novel.cover = elem.absUrl("src");
                elem = item.select("div > h3").first();
                // A result with no h3 title is dropped even though its URL was already found.
                if (elem == null) continue;
                novel.name = elem.text();
                elem = item.select("p").first();
                if (elem != null) novel.intro = elem.text().trim();
                // Inside the info block, the last span of the first child holds the author and the
                // last span of the third child the update text; the size checks keep child()
                // within range.
                Element info = item.select("div.result-game-item-info").first();
                if (info != null) {
                    if (info.children().size() > 0) {
                        elem = info.child(0).select("span").last();
                        if (elem != null) novel.author = elem.text().trim();
                    }
                    if (info.children().size() > 2) {
                        elem = info.child(2).select("span").last();
                        if (elem != null) novel.update = elem.text().trim();
                    }
                }

                result.novels.add(novel);
            }

            // Paging is tried only when more than one novel was parsed and a loading span is
            // present. The next URL targets the API endpoint on the response host, reusing s and
            // the q value decoded with the site encoding, starting at p=1. An encoding failure
            // leaves nextpageurl unset.
            if (result.novels.size() > 1) {
                Element elem = doc.select("div.s_bottom > span:contains(加载中)").first();
                if (elem != null) {
                    String q = response.findQueryParameter("q", getEncoding());
                    String s = response.getQueryParameter("s");
                    try {
                        result.nextpageurl = "http://" + response.getHost() + "/api/customsearch/searchwap?q="
                                + URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=1";
                        if (isSearchByDate()) result.nextpageurl += "&srt=dateModified";
                    } catch (UnsupportedEncodingException ignore) {}
                }
            }
        }
    }

    @Override
    protected void parseContent(String bookUrl, String chapterUrl, SiteResponse response, boolean nimg,
                                boolean clean, boolean keepText, ChapterContent content, String cacheDir,
                                ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        Element elem = doc.select("div#content").first();
        if (elem == null) {
            result.unexpected = true;
            return;
        }

        // Spacer and ad blocks are removed before cleanElement so they never reach
        // content.content.
        elem.select("div.kongwei").remove();
        elem.select("div[class^=ad]").remove();
        cleanElement(elem, true);

        // Images are handled after cleaning; then the element's inner HTML becomes the chapter
        // content.
        fixImages(elem, chapterUrl, nimg, clean, cacheDir, content, true);

        content.content = elem.html();
    }

    @Override
    protected void parseNovelList(String firstPageUrl, Document doc, SiteResponse response, NovelListResult result) {
        // Each div#alistbox is one book entry; entries without a title link are skipped.
        Elements items = doc.select("div#alist > div#alistbox");
        if (items.isEmpty()) return;

        for (Element item : items) {
            Element elem = item.select("div.info > div.title > h2 > a").first();
            if (elem == null) continue;

            Novel n = new Novel(this);
            n.url = elem.absUrl("href");
            n.name = elem.text();

            elem = item.select("div.info > div.title > span").first();
            // The author label prefix 作者： is stripped, leaving only the name.
            if (elem != null) n.author = elem.text().replace("作者：", "");
            elem = item.select("div.info > div.intro").first();
            if (elem != null) n.intro = elem.text();
            elem = item.select("div.pic > a > img").first();
            if (elem != null) n.cover = elem.absUrl("src");

            result.novels.add(n);
        }

        // When there is no a.next, the last pagelink anchor is taken as the next page unless it
        // points at the current page.
        if (result.novels.size() > 1) {
            // 尝试找下一页按钮
            Element elem = doc.select("div.pagelink > a.next").first();
            if (elem == null) {
                elem = doc.select("div.pagelink > a").last();
                if (elem != null && elem.absUrl("href").equals(response.getFinalUrl())) elem = null;
            }

            if (elem != null) result.nextpageurl = elem.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String cacheDir,
                                 List<ChapterLink> links, FetchStatus status) {
        boolean newbook = response.getFinalUrl().contains("www.lwxs");

        Elements items = newbook
            ? doc.select("div#defaulthtml4 > table > tbody > tr > td")
            : doc.select("ul.chapterlist > li");
        if (items.isEmpty()) return;

        // Chapter links are moved onto the host of bookUrl, so they follow the book's host rather
        // than the host of the page that was served.
        String host = Uri.parse(bookUrl).getHost();
        if (newbook) {
            for (Element item : items) {
                ChapterLink link = new ChapterLink();

                // Cells with class j_title are volume headings, stored with a name but no url;
                // blank heading cells are skipped.
                if (item.hasClass("j_title")) {
                    if (item.text().trim().length() != 0) {
                        link.name = item.text();
                        links.add(link);
                    }

                    continue;
                }

                Element elem = item.select("div.dccss > a").first();
                if (elem == null) continue;

                link.name = elem.text();
                link.url = replaceUrlHost(elem.absUrl("href"), host);
                links.add(link);
            }
        } else {
            for (Element item : items) {
                Element elem = item.select("a").first();
                if (elem == null) continue;

                ChapterLink link = new ChapterLink();
                link.name = elem.text();
                link.url = replaceUrlHost(elem.absUrl("href"), host);
                links.add(link);
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse response) {
        // a 521 answer carrying a script is a verification page
        return response.code() == 521 && response.getBodyString().startsWith("<script>");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String chapUrl) {
        Uri uri = Uri.parse(chapUrl);

        // Hosts ending in either listed suffix are sent to the alternate host; every other host,
        // the main one included, maps to the main host.
        String host = !uri.getHost().endsWith(".365xs.org") && !uri.getHost().endsWith(".lewenwu.com")
            ? "www.lwxs520.com" : "www.45xs.com";

        return replaceUrlHost(chapUrl, host);
    }

    @Override
    protected String buildContentUrl(String chapUrl) {
        String host;
        Uri uri = Uri.parse(chapUrl);
        // Applies the same host choice as buildChapterUrl.
        host = !uri.getHost().endsWith(".365xs.org") && !uri.getHost().endsWith(".lewenwu.com")
            ? "www.lwxs520.com" : "www.45xs.com";

        return replaceUrlHost(chapUrl, host);
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        String id = getBookId(bookUrl);
        // Maps the book id to the mobile wapbook page, keeping the original URL when no id is
        // found.
        return id == null ? bookUrl : "http://m.lwxs520.com/wapbook/" + id + ".html";
    }

    @Override
    public String getBookId(String url) {
        // Takes the third path segment, so /books/64/64572/index.html gives 64572; the URL needs
        // at least three path segments.
        return Uri.parse(url).getPathSegments().get(2);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String id;
        if (url.contains("/books/")) {
            // /books/64572/ and /books/64572/index.html take the second segment as the id.
            // /books/64/64572/ and /books/64/64572/index.html take the third.
            id = segs.size() < 3 || segs.get(2).contains(".") ? segs.get(1) : segs.get(2);
        } else if (url.contains("/wapbook/")) {
            // For /wapbook/64572.html the id is 64572.
            id = segs.get(1).replace(".html", "");
        } else {
            // Other URLs use the aid query parameter, falling back to the second path segment when
            // aid is absent or empty.
            id = uri.getQueryParameter("aid");
            if (TextUtils.isEmpty(id)) id = segs.get(1);
        }

        // The directory is the id minus its last three characters: 64572 gives 64 and the
        // canonical /books/64/64572/index.html. Ids of three or fewer characters use directory 0.
        String dir = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";
        return "http://www.lwxs520.com/books/" + dir + "/" + id + "/index.html";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Requests built by this source always set the utf8 charset.
        return new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build();
    }

    @Override
    public String transformUrl(String imgsrc, boolean text) {
        Uri uri = Uri.parse(imgsrc);
        List<String> segs = uri.getPathSegments();
        // Reads the second and third path segments, so /books/64/64572/index.html maps to
        // files/article/image/64/64572/64572s.jpg; two or fewer segments yield null.
        return segs == null || segs.size() <= 2 ? null
            : "http://www.lwxs520.com/files/article/image/"
            + segs.get(1) + "/" + segs.get(2) + "/" + segs.get(2) + "s.jpg";
    }
}
