/*
 * Adapts a light-novel site for catalogue lists, chapter lists and chapter content parsed with
 * jsoup, with requests sent under the desktop user agent. Book pages are identified as
 * lightnovel/<id>.html, which resolveUrl produces from several URL shapes. buildChapterUrl,
 * buildSearchUrl and transformUrl derive the chapter index, the mobile page and the cover image
 * from that id, splitting off all but its last three digits as a directory. In a chapter list,
 * links carry either an onclick naming a chapter file or a plain href, and both are rehosted onto
 * the book URL's scheme and host.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebqxsSite extends NovelSite {

    public WebqxsSite(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.webqxs.com";
    }

    @Override
    protected String getSiteName() {
        return "輕小說 [webqxs]";
    }

    @Override
    protected String getBackupCookieHost() {
        return null;
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document soup, SiteResponse res, boolean content) {
        Element div = soup.select("div.u-bookDetail-synopsis > h2").first();
        // ownText skips text inside the h2's child elements; square brackets are then removed and
        // the rest trimmed. A missing heading gives null.
        return div == null ? null : div.ownText().replaceAll("\\[|\\]", "").trim();
    }

    @Override
    protected void search(int page, String ver, String key, boolean t2s, NovelPageResult result) throws IOException {
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
    }

    @Override
    protected void parseContent(String key, String url, SiteResponse res, boolean t2s, boolean spaceParagraph, boolean shuffleImages, ChapterContent content, String cacheDir, ContentResult result) throws IOException {
        Document soup = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        // Prefers p.articlecontent and falls back to div.read-content; if neither exists, the
        // result is flagged unexpected.
        Element div = soup.select("p.articlecontent").first();
        if (div == null) {
            div = soup.select("div.read-content").first();
        }
        if (div == null) {
            result.unexpected = true;
            return;
        }

        // The html is read after cleaning and image fixing; replaceAll restarts from the
        // beginning, so every CR and LF is stripped.
        Matcher m = Pattern.compile("\r|\n").matcher("");
        cleanElement(div, false);
        fixImages(div, url, t2s, spaceParagraph, cacheDir, content, true);

        m.reset(div.html()).find();
        content.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String key, Document soup, SiteResponse res, NovelListResult result) {
        // Each ul in the list block is one row; only name and url are filled in.
        Elements divs = soup.select("div.rec_rullist > ul");
        if (divs.isEmpty()) {
            return;
        }

        for (Element e : divs) {
            // the first link of a row is the book's
            Element a = e.select("a").first();
            if (a == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = a.text();
            novel.url = a.absUrl("href");
            result.novels.add(novel);
        }

        // Pager choice: a.next first, else the last pager link; it is ignored when it resolves to
        // the current page or reads 1, and it is only checked when more than one novel was found.
        if (result.novels.size() > 1) {
            Element div = soup.select("div.pagelink > a.next").first();
            if (div == null) {
                div = soup.select("div.pagelink > a").last();
            }
            if (div != null && !div.absUrl("href").equals(div.baseUri()) && !div.text().trim().equals("1")) {
                result.nextpageurl = div.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document soup, String bookurl, SiteResponse res, String bookdir, List<ChapterLink> chapters, FetchStatus status) {
        // Uses the last ul nested two divs deep. When it is absent or empty, the page counts as
        // unexpected only if the story header h1 is also missing, so a book page with no chapters
        // yields an empty list.
        Element ul = soup.select("div > div > ul").last();
        if (ul == null) {
            status.unexpected = soup.select("div.story-head > h1").first() == null;
            return;
        }
        Elements lis = ul.children();
        if (lis.isEmpty()) {
            status.unexpected = soup.select("div.story-head > h1").first() == null;
            return;
        }

        Uri u = Uri.parse(bookurl);
        String scheme = u.getScheme();
        String host = u.getHost();
        // Run against each link's onclick to pull out the chapter file name, e.g. 12345.html.
        Matcher m = Pattern.compile("\\d+.html").matcher("");
        for (Element e : lis) {
            // volume headers carry no link
            if (e.hasClass("volume-beta")) {
                ChapterLink link = new ChapterLink();
                link.name = e.text();
                continue;
            }

            Element a = e.select("a").first();
            if (a == null) {
                continue;
            }
            // The onclick file name is appended to the chapter index URL: for bookurl
            // lightnovel/101094.html and 12345.html this gives 101/101094/12345.html on the book
            // URL's scheme and host.
            if (m.reset(a.attr("onclick")).find()) {
                ChapterLink link = new ChapterLink();
                link.name = a.text();
                link.url = replaceHost(buildChapterUrl(bookurl), scheme, host) + m.group();
                chapters.add(link);
            } else if (a.hasAttr("href")) {
                ChapterLink link = new ChapterLink();
                link.name = a.text();
                link.url = replaceHost(a.absUrl("href"), scheme, host);
                chapters.add(link);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String urlInDb) {
        // the book directory is the id without its last three digits
        String bookid = Uri.parse(urlInDb).getLastPathSegment().replace(".html", "");
        String bookdir = "0";
        if (bookid.length() > 3) {
            bookdir = bookid.substring(0, bookid.length() - 3);
        }
        // For example lightnovel/101094.html gives /101/101094/, and an id of 123 gives /0/123/.
        return "http://www.webqxs.com/" + bookdir + "/" + bookid + "/";
    }

    @Override
    protected String buildSearchUrl(String urlInDb) {
        // The first digit run of the last segment becomes the mobile book id; without digits, the
        // stored URL is returned unchanged.
        String bookid = Uri.parse(urlInDb).getLastPathSegment();
        Matcher m = Pattern.compile("\\d+").matcher(bookid);
        return m.find() ? "http://m.webqxs.com/book/" + m.group() + "/" : urlInDb;
    }

    @Override
    public String getBookId(String url) {
        // Needs at least two path segments; e.g. lightnovel/101094.html gives lightnovel_101094.
        List<String> segments = Uri.parse(url).getPathSegments();
        return segments.get(0) + "_" + segments.get(1).replace(".html", "");
    }

    @Override
    public String resolveUrl(String requestUrl) {
        List<String> segments = Uri.parse(requestUrl).getPathSegments();
        String id = null;
        // Query-based URLs read aid, then id. Lightnovel and book paths take the first digit run
        // of the second segment, and two all-digit segments such as /101/101094/ take the second.
        // Any other shape returns null.
        if (segments.size() >= 1) {
            String s = segments.get(0);
            if (s.equalsIgnoreCase("ajax.php") || s.equalsIgnoreCase("modules")) {
                id = Uri.parse(requestUrl).getQueryParameter("aid");
                if (id == null) {
                    id = Uri.parse(requestUrl).getQueryParameter("id");
                }
            } else if (segments.size() >= 2) {
                if (s.equalsIgnoreCase("lightnovel")) {
                    Matcher m = Pattern.compile("\\d+").matcher(segments.get(1));
                    if (m.find()) {
                        id = m.group();
                    }
                } else if (s.equalsIgnoreCase("book")) {
                    Matcher m = Pattern.compile("\\d+").matcher(segments.get(1));
                    if (m.find()) {
                        id = m.group();
                    }
                } else if (TextUtils.isDigitsOnly(s) && TextUtils.isDigitsOnly(segments.get(1))) {
                    id = segments.get(1);
                }
            }
        }
        return id == null ? null : "http://www.webqxs.com/lightnovel/" + id + ".html";
    }

    @Override
    public String transformUrl(String url, boolean origin) {
        // Builds the cover path from the id with the same directory split, e.g. 101094 gives
        // image/101/101094/101094s.jpg; no request is made.
        String id = Uri.parse(url).getLastPathSegment().replace(".html", "");
        String dir = "0";
        if (id.length() > 3) {
            dir = id.substring(0, id.length() - 3);
        }
        return "http://www.webqxs.com/files/article/image/" + dir + "/" + id + "/" + id + "s.jpg";
    }

}
