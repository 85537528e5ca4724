/*
 * Adapts the shared NovelSite flow to a site with a GB2312/GBK desktop host and a mobile host,
 * scraping both with jsoup. Requests built here set a gb2312 or gbk charset, and search keys are
 * URL-encoded as gb2312 bytes. fetchChapterList and fetchVerified try the desktop page first and
 * retry on the mobile host when the response is unsuccessful. For that reason parseChapterList,
 * parseContent and parseNovelList each accept both layouts. The URL helpers key on the book id
 * that getBookId takes from the second path segment, and resolveUrl reduces several URL shapes to
 * the desktop book page /b/<id>/.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class UukanshuSource extends NovelSite {

    UukanshuSource(Context context, NovelSiteConfig sc) {
        super(context, sc);
    }

    @Override
    protected String getPageEncoding() {
        return "gb2312";
    }

    @Override
    protected String getSiteTag() {
        return "www.uukanshu.com";
    }

    @Override
    protected String getSiteName() {
        return "UU 看書小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.uukanshu.com/t/26928/1/";
    }

    @Override
    protected String getUserAgent() {
        return null;
    }

    @Override
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean forced) {
        // The intro heading is tried first, then h1.bookname, then the page's first link. A fixed
        // suffix text is stripped wherever it appears, and null is returned only when the page has
        // no link at all.
        Element el = doc.select("dd.jieshao_content > h1").first();
        if (el == null) {
            el = doc.select("h1.bookname").first();
            if (el == null) {
                el = doc.select("a").first();
                if (el == null)
                    return null;
            }
        }
        return el.text().replace("最新章节", "").trim();
    }

    @Override
    protected void search(int page, String cookie, String searchtext, boolean convert, NovelPageResult result) throws IOException {
        final Context context = getContext();
        if (convert)
            searchtext = ChineseConverter.getInstance(context).convert(searchtext, false);

        // The key is percent-encoded as gb2312 bytes rather than UTF-8, and the URL carries no
        // page number, so the page argument does not affect the request; an encoding failure
        // propagates as the method's IOException.
        String enc = URLEncoder.encode(searchtext, "gb2312");
        String url = "https://www.uukanshu.com/search.aspx?gs=1&key=" + enc;
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).setCharset("gb2312").build();
        SiteResponse resp = execute(req);
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Every table row under div.bookcon that has a div.bookname link becomes a Novel. An empty
        // table returns with result left untouched.
        final Elements b = doc.select("div.bookcon > table > tbody > tr");
        if (b.isEmpty())
            return;
        for (final Element tr : b) {
            final Element a = tr.select("div.bookname > a").first();
            if (a == null)
                continue;
            Novel ni = new Novel(this);
            ni.name = a.text().trim();
            ni.url = a.attr("href");
            Element div2 = tr.select("div.author").first();
            if (div2 != null)
                ni.author = div2.text().replace("作者：", "").trim();
            div2 = tr.select("div.shorttext").first();
            if (div2 != null)
                ni.intro = div2.text().trim();
            div2 = tr.select("div.last > span").first();
            if (div2 != null)
                ni.update = div2.text().trim();
            div2 = tr.select("td.imgk > a > img").first();
            if (div2 != null)
                ni.cover = div2.attr("src");
            result.novels.add(ni);
        }
        // A pager link is only followed when more than one result was parsed. getQueryParameter
        // hands back a decoded key, which is why it has to be encoded again before it goes back
        // into the URL.
        if (result.novels.size() > 1) {
            Element el = doc.select("div.page > a:contains(下一)").first();
            if (el != null) {
                // rebuild the next page link with the key re-encoded as gb2312
                Uri uri = Uri.parse(el.attr("href"));
                String pg = uri.getQueryParameter("page");
                String key = uri.getQueryParameter("key");
                try {
                    result.nextpageurl = uri.getScheme() + "://" + uri.getHost() +
                            "/search.aspx?gs=1&page=" + pg + "&key=" + URLEncoder.encode(key, "gb2312");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
    }

    @Override
    protected void parseContent(String bookurl, String title, SiteResponse resp, boolean fiximg, boolean decodesp,
                                boolean forcechin, ChapterContent cp, String cookie, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Chapter text sits in div#bookContent, or in div#contentbox on the other layout; when
        // neither is present the result is marked unexpected and cp.content is untouched.
        Element div = doc.select("div#bookContent").first();
        if (div == null) {
            div = doc.select("div#contentbox").first();
        }
        if (div == null) {
            result.unexpected = true;
            return;
        }

        Elements b = div.select("span");
        // Spans are unwrapped so that their text joins the surrounding content. The div elements
        // matched by select are then detached with everything inside them before cleanElement and
        // fixImages run.
        b.unwrap();
        b = div.select("div");
        b.remove();
        cleanElement(div, true);
        fixImages(div, title, fiximg, decodesp, cookie, cp, true);
        cp.content = div.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        // The desktop layout uses span.list-item cards, and the mobile layout li > div.db_detail
        // is tried only when no card is found. A card without a title link is skipped, together
        // with any cover already read from it.
        Elements b = doc.select("span.list-item");
        if (b.size() > 0) {
            for (final Element div : b) {
                Novel bi = new Novel(this);
                Element el = div.select("a.bookImg > img").first();
                if (el != null) {
                    bi.cover = el.attr("src");
                }
                el = div.select("div.book-info > h3 > a").first();
                if (el == null)
                    continue;
                bi.name = el.text();
                String gid = getBookId(el.attr("href"));
                if (gid == null)
                    continue;
                // The url is normalised to the desktop book page for the id, e.g. /b/123/,
                // whatever shape the card's href had.
                bi.url = "https://www.uukanshu.com/b/" + gid + "/";
                Elements ddlist = div.select("dl > dt");
                if (ddlist.size() > 0) {
                    el = ddlist.get(0).select("a").first();
                    if (el != null)
                        bi.author = el.text().trim();
                }
                // Among the dt entries, index 0 carries the author link and index 2 the intro;
                // index 1 is not read.
                if (ddlist.size() > 2) {
                    el = ddlist.get(2);
                    bi.intro = el.text().trim();
                }
                result.novels.add(bi);
            }
            if (result.novels.size() > 1) {
                Element np = doc.select("div.page > a:contains(下一)").first();
                if (np != null)
                    result.nextpageurl = np.attr("href");
            }
        } else {
            // mobile site list layout
            b = doc.select("li > div.db_detail");
            if (b.isEmpty())
                return;
            for (final Element div : b) {
                Element el = div.select("div.book-title > a").first();
                if (el == null)
                    continue;
                Novel bi = new Novel(this);
                bi.name = el.text().trim();
                Uri uri = Uri.parse(el.attr("href"));
                // Mobile links carry the book id in the id query parameter rather than in the
                // path.
                String gid = uri.getQueryParameter("id");
                bi.url = "https://www.uukanshu.com/b/" + gid + "/";
                el = div.select("div.book-title > span").first();
                if (el != null) {
                    String t = el.text().trim();
                    // The author is the trimmed span text minus its last character, e.g. a
                    // 5-character text keeps its first 4; an empty span makes substring throw.
                    bi.author = t.substring(0, t.length() - 1);
                }
                el = div.select("span.date").first();
                if (el != null)
                    bi.update = el.text().trim();
                el = div.select("p > a").first();
                if (el != null)
                    bi.intro = el.text().trim();
                result.novels.add(bi);
            }
            if (result.novels.size() > 1) {
                // The mobile list pages through an ashx endpoint. The next page is the current
                // page parameter plus one, so missing or blank gives page 2 and page=3 gives 4. c
                // is copied from the final URL, and the current time in milliseconds makes each
                // URL distinct.
                Element np = doc.select("a#showMore").first();
                if (np != null) {
                    Uri uri = Uri.parse(resp.getFinalUrl());
                    String pg = uri.getQueryParameter("page");
                    int ip;
                    if (pg == null || pg.trim().length() <= 0)
                        ip = 1;
                    else
                        ip = Integer.parseInt(pg);
                    String lib = uri.getQueryParameter("c");
                    ip++;
                    result.nextpageurl = "https://sj.uukanshu.com/booklist.ashx?page=" + ip + "&type=list&c=" + lib +
                            "&_=" + Calendar.getInstance().getTimeInMillis();
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String cookie, List<ChapterLink> chapters, FetchStatus status) {
        // Each li under ul#chapterList becomes a ChapterLink named by its full text. li.volume
        // entries keep a null url and act as headings.
        Elements b = doc.select("ul#chapterList > li");
        if (b.size() == 0)
            return;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        uri = Uri.parse(resp.getFinalUrl());
        // sj reflects where the response ended up, which after fallback or redirect can be the
        // mobile host even for a desktop url.
        boolean sj = uri.getHost().equalsIgnoreCase("sj.uukanshu.com");
        for (final Element li : b) {
            ChapterLink t = new ChapterLink();
            t.name = li.text();
            if (!li.hasClass("volume")) {
                Element ele = li.select("a").first();
                if (ele == null)
                    continue;

                uri = Uri.parse(ele.attr("href"));
                String gid = uri.getQueryParameter("tid");
                String sid = uri.getQueryParameter("sid");
                if (sj) {
                    // Mobile hrefs carry tid and sid query parameters and are rebuilt as the
                    // desktop chapter path, e.g. tid=123 and sid=45 give /b/123/45.html. The
                    // scheme comes from the requested url, and replaceUrlHost then applies that
                    // url's host.
                    t.url = replaceUrlHost(scheme + "://www.uukanshu.com/b/" + gid + "/" + sid + ".html", host);
                } else
                    t.url = ele.attr("href");
            }
            // the desktop site lists chapters newest first
            if (sj) {
                // Inserting each desktop entry at index 0 reverses the page order, so the list
                // ends oldest first; mobile entries are appended in page order.
                chapters.add(t);
            } else
                chapters.add(0, t);
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String tocurl, String cookie) throws IOException {
        // The id is read from the incoming tocurl before any fallback. The desktop page is fetched
        // with gbk. On an unsuccessful response the mobile book page for the same id is fetched
        // with no charset set, and its response is returned whatever its status.
        String gid = getBookId(tocurl);
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(buildChapterUrl(tocurl)).setCharset("gbk").build();
        SiteResponse resp = execute(req);

        // fall back to the mobile site
        if (!resp.isSuccessful()) {
            tocurl = "https://sj.uukanshu.com/book.aspx?id=" + gid;
            req = new SiteRequest.RequestBuilder().setUrl(tocurl).build();
            resp = execute(req);
        }
        return resp;
    }

    @Override
    protected SiteResponse fetchUrl(String url, int timeout, String cookie) throws IOException {
        // The request is built from url and a gb2312 charset alone.
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).setCharset("gb2312").build();
        return execute(req);
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // For example, /b/123/ yields /b/123 without the trailing slash.
        String gid = getBookId(url);
        return "https://www.uukanshu.com/b/" + gid;
    }

    @Override
    protected String buildContentUrl(String url) {
        // Mobile reader URLs that already carry tid only have their host switched. A desktop
        // chapter path such as /b/123/45.html becomes read.aspx?tid=123&sid=45, and any other path
        // with fewer than three segments throws.
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("tid") != null) {
            return replaceUrlHost(url, "sj.uukanshu.com");
        }
        List<String> path = uri.getPathSegments();
        String gid = path.get(1);
        String sid = path.get(2).replace(".html", "");
        return "https://sj.uukanshu.com/read.aspx?tid=" + gid + "&sid=" + sid;
    }

    @Override
    protected String buildSearchUrl(String url) {
        // This is the mobile book page for the same id that fetchChapterList falls back to.
        return "https://sj.uukanshu.com/book.aspx?id=" + getBookId(url);
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> list = uri.getPathSegments();
        // For example, /b/123/45.html gives 123. A mobile URL such as /book.aspx?id=123 has a
        // single segment, so get(1) throws IndexOutOfBoundsException.
        return list.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> path = uri.getPathSegments();
        String id = null;
        if (path.size() >= 1) {
            String uriPath = path.get(0).toLowerCase();
            // The first segment is lower-cased, so mobile pages starting with book, read or
            // feedback match in any case. Their id comes from tid and otherwise from id, e.g.
            // /read.aspx?tid=123&sid=45 resolves to /b/123/.
            if (uriPath.startsWith("book") || uriPath.startsWith("read") || uriPath.startsWith("feedback")) {
                id = uri.getQueryParameter("tid");
                if (id == null)
                    id = uri.getQueryParameter("id");
            } else if (path.size() >= 2 &&
                    (uriPath.equalsIgnoreCase("b") || uriPath.equalsIgnoreCase("t") || uriPath.equalsIgnoreCase("txt"))) {
                id = path.get(1);
            }
        }
        if (id == null)
            return null;
        else
            return "https://www.uukanshu.com/b/" + id + "/";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder().setUrl(url).setCharset("gb2312").build();
    }

    @Override
    public String transformUrl(String originalImgUrl, boolean fromFile) {
        // originalImgUrl is treated as a book page: it is fetched, and the src of the first cover
        // image in the div.pic or a.bookImg layout is returned. fromFile, an unsuccessful
        // response, a missing image or an IOException all give null.
        if (fromFile)
            return null;
        try {
            SiteRequest req = new SiteRequest.RequestBuilder().setUrl(originalImgUrl).build();
            SiteResponse resp = execute(req);
            if (resp.isSuccessful()) {
                Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
                Element div = doc.select("div.pic > a > img").first();
                if (div == null)
                    div = doc.select("a.bookImg > img").first();
                if (div != null)
                    return div.attr("src");
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    @Override
    protected SiteResponse fetchVerified(String type, String url, String cookie) throws IOException {
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).setCharset("gbk").build();
        SiteResponse resp = execute(req);
        // fall back to the mobile reader
        if (!resp.isSuccessful()) {
            // The fallback expects a desktop chapter path /b/<gid>/<sid>.html and builds the same
            // mobile read.aspx URL as buildContentUrl; a shorter path throws here.
            List<String> path = Uri.parse(url).getPathSegments();
            String gid = path.get(1);
            String sid = path.get(2).replace(".html", "");
            url = "https://sj.uukanshu.com/read.aspx?tid=" + gid + "&sid=" + sid;
            req = new SiteRequest.RequestBuilder().setUrl(url).build();
            resp = execute(req);
        }
        return resp;
    }
}
