/*
 * Adapts a third novel website to NovelSite and requests its pages with the desktop user agent.
 * search requests a URL with the keyword GBK-encoded. Book pages are canonical as
 * files/article/bucket/id/ over https. resolveUrl, getBookId and transformUrl all rely on that
 * path layout. parseNovelList reads two listing layouts. parseChapterList reports the site's error
 * page text when no chapter list is present.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * 燃文小說網 http://www.ranwen.net/
 */
class RanwenSource extends NovelSite {

    RanwenSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.ranwen.net";
    }

    @Override
    protected String getSiteName() {
        return "燃文小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.ranwena.com/files/article/77/77504/";
    }

    @Override
    protected String getUserAgent() {
        // Desktop pages are requested, and the selectors below match that markup.
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document document, SiteResponse response, boolean isDesktopPage) {
        Element div = document.select("div#info > h1").first();
        return div == null ? null : div.text().trim();
    }

    @Override
    protected void search(int type, String area, String kw, boolean wtc, NovelPageResult result) throws IOException {
        String url;
        SiteRequest req;
        SiteResponse response;

        kw = wtc ? ChineseConverter.getInstance(getContext()).convert(kw, false) : kw;
        // The keyword is encoded in GBK to match the site's declared ie parameter and getEncoding.
        url = "https://www.ranwena.com/modules/article/search.php?searchtype=keywords&ie=gbk&searchkey="
                + URLEncoder.encode(kw, getEncoding());
        // The site root is sent as referrer on the search request.
        req = new SiteRequest.RequestBuilder().setUrl(url).setReferrer("https://www.ranwena.com").build();
        response = execute(req);
        if(!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc;
        Elements es;
        Element div;
        Element a;

        doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        es = doc.select("div.novelslist2 > ul > li");
        // The first item is a header, so fewer than two items means no results.
        if(es.size() < 2) return;

        es.remove(0);
        for(Element elem : es) {
            // Spans s2, s1, s3, s4 and s6 give link, category, intro, author and update; only a
            // missing s2 link skips the row.
            a = elem.select("span.s2 > a").first();
            if(a == null) continue;
            Novel novel = new Novel(this);
            novel.name = a.text();
            novel.url = a.attr("href");
            a = elem.select("span.s1 > a").first();
            if(a != null) novel.category = a.text();
            div = elem.select("span.s3").first();
            if(div != null) novel.intro = div.text();
            div = elem.select("span.s4").first();
            if(div != null) novel.author = div.text();
            div = elem.select("span.s6").first();
            if(div != null) novel.update = div.text().trim();
            result.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String url, String bookId, SiteResponse response, boolean nt, boolean nl, boolean np, ChapterContent c, String ch, ContentResult result) throws IOException {
        Element e = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("div#content").first();
        if(e == null) {result.unexpected=true;return;}

        // Cleaning and image fixing run before the HTML is read; unlike the other sources here,
        // line breaks are kept in c.content.
        cleanElement(e, true);
        fixImages(e, bookId, nt, nl, ch, c, true);

        c.content = e.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        Element e;
        Elements es;

        // The latest-updates layout is tried first; when it has any items the method returns
        // without reading the table layout.
        es = doc.select("div#newscontent > div.l > ul > li");
        if(!es.isEmpty()) {
            // Matches two digit groups joined by a hyphen.
            Matcher tm = Pattern.compile("\\d+\\-\\d+").matcher("");
            for(Element d : es) {
                e = d.select("span.s2 > a").first();
                if(e == null) continue;

                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.attr("href");
                e = d.select("span.s3 > a").first();
                if(e != null) novel.intro = e.text();
                e = d.select("span.s3").first();
                // ownText of s3 leaves out the linked intro text, so only the span's own text is
                // searched for the update.
                if(e != null && tm.reset(e.ownText()).find()) novel.update = tm.group();
                e = d.select("span.s5").first();
                if(e != null) novel.author = e.text().trim();
                result.novels.add(novel);
            }
            return;
        }

        es = doc.select("div.novelslist2 > ul > li");
        // The header row is not removed here; rows with fewer than six children or no link in the
        // second cell are skipped.
        if(es.size() <= 1) return;

        Matcher tm = Pattern.compile("\\d+\\-\\d+").matcher("");
        for(Element d : es) {
            if(d.children().size() < 6) continue;
            e = d.child(1).select("a").first();
            if(e == null) continue;
            Novel novel = new Novel(this);
            novel.name = e.text();
            novel.url = e.attr("href");
            e = d.child(0).select("a").first();
            if(e != null) novel.category = e.text();
            novel.intro = d.child(2).text();
            novel.author = d.child(3).text();
            novel.update = d.child(4).text().trim();
            result.novels.add(novel);
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId, List<ChapterLink> cl, FetchStatus result) {
        Element ele = doc.select("div#list > dl").first();
        // With no chapter list, the text of an error page is reported as the error; if neither
        // exists the method returns with no chapters and no error.
        if(ele == null) {
            ele = doc.select("div.error_page").first();
            if(ele != null) {
                result.errmsg = ele.text().trim();
                result.err = true;
            }
            return;
        }
        Elements es = ele.children();
        if(es.isEmpty()) return;
        String host = Uri.parse(url).getHost();
        String scheme = Uri.parse(url).getScheme();
        // Every child of the dl becomes an entry unless its text is blank; children without a link
        // become name-only entries.
        for(Element e : es) {
            String name = e.text();
            if(name.trim().length() == 0) continue;
            ChapterLink c = new ChapterLink();
            c.name = name;
            Element a = e.select("a").first();
            if(a != null) {
                // Links are moved onto the host and scheme of the chapter list page that was
                // fetched.
                String u = replaceUrlHost(a.attr("href"), host);
                c.url = replaceUrlScheme(u, scheme);
            }
            cl.add(c);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookid) {
        // Chapter and content URLs are moved onto the canonical host over https.
        return replaceHost(bookid, "https", "www.ranwena.com");
    }

    @Override
    protected String buildContentUrl(String bookid) {
        return replaceHost(bookid, "https", "www.ranwena.com");
    }

    @Override
    protected String buildSearchUrl(String bookid) {
        // Moves the address onto the mobile host and forces https.
        String url = replaceUrlHost(bookid, "m.ranwena.com");
        url = replaceUrlScheme(url, "https");
        return url;
    }

    @Override
    public String getBookId(String url) {
        // The id is the fourth path segment, e.g. files/article/77/77504/ gives 77504; shorter
        // paths throw IndexOutOfBoundsException.
        return Uri.parse(url).getPathSegments().get(3);
    }

    @Override
    public String resolveUrl(String url) {
        String bid = null, bs = null;
        Uri uri = Uri.parse(url);
        String type;
        List<String> ss = uri.getPathSegments();

        // A login page is resolved through its jumpurl parameter; modules URLs take the bid or
        // else id query parameter; files paths take bucket and id from segments 2 and 3.
        if(ss.size() >= 1) {
            type = ss.get(0);
            if(type.equalsIgnoreCase("login.php")) {
                return resolveUrl(uri.getQueryParameter("jumpurl"));
            } else if(type.equalsIgnoreCase("modules")) {
                bid = uri.getQueryParameter("bid");
                if(bid == null) bid = uri.getQueryParameter("id");
            } else if(type.equalsIgnoreCase("files")) {
                if(ss.size() >= 4) {
                    bs = ss.get(2);
                    bid = ss.get(3);
                }
            }
        }

        if(bid == null) return null;
        // When only the id is known, the bucket is the id without its last three characters, or 0
        // for short ids; e.g. 77504 gives bucket 77.
        if(bs == null) {
            bs = "0";
            if(bid.length() > 3) bs = bid.substring(0, bid.length() - 3);
        }
        return "https://www.ranwena.com/files/article/" + bs + "/" + bid + "/";
    }

    @Override
    public String transformUrl(String url, boolean imgOnly) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // Paths of four segments or fewer give null; otherwise e.g. files/article/77/77504/ gives
        // image/77/77504/77504s.jpg.
        if(paths == null || paths.size() <= 3) return null;
        String bs = paths.get(2);
        String bid = paths.get(3);
        return "https://www.ranwena.com/files/article/image/" + bs + "/" + bid + "/" + bid + "s.jpg";
    }
}
