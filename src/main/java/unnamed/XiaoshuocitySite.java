/*
 * Adapts a site whose book pages live on a mobile host under bookM/<dir>/<id>/chapter.html, while
 * chapter lists are fetched from the desktop host under book/. search sends the key to a search
 * page and passes the response to parseSearchResults, which uses the same item parsing as
 * parseNovelList. Chapter links from the desktop list are rewritten to the mobile host and path,
 * and buildContentUrl keeps content on the mobile host. getBookId and transformUrl read the
 * directory and id from the second and third path segments.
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

public class XiaoshuocitySite extends NovelSite {

    public XiaoshuocitySite(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.xiaoshuocity123.com";
    }

    @Override
    protected String getSiteName() {
        return "小說城";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://m.xiaoshuocity123.com/bookM/00006/hdntj_3114//chapter.html";
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document soup, SiteResponse res, boolean content) {
        // The desktop list heading is tried first, then the h2 in div.tit; if neither is present,
        // null is returned.
        Element h1 = soup.select("div.t-listbar > h1.t-bookname").first();
        if (h1 == null) {
            h1 = soup.select("div.tit > h2").first();
            if (h1 == null) {
                return null;
            }
        }
        return h1.text().trim();
    }

    @Override
    protected void search(int page, String ver, String key, boolean t2s, NovelPageResult result) throws IOException {
        Context ctx = getContext();
        // The key may first go through ChineseConverter, then it is URL-encoded with getEncoding.
        String uri = t2s ? ChineseConverter.getInstance(ctx).convert(key, false) : key;
        uri = "http://www.xiaoshuocity123.com/mobile/search.jsp?name=" + URLEncoder.encode(uri, getEncoding());

        SiteResponse res = execute(new SiteRequest.RequestBuilder().setUrl(uri)
                .build());
        // A failed response sets err with the server message and status code, and nothing is
        // parsed.
        if (!res.isSuccessful()) {
            result.err = true;
            result.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }
        parseSearchResults(res, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
        Document soup = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

        // Each anchor in a list item is one book; an anchor without a title paragraph is skipped
        // even though its url was already read.
        Elements lis = soup.select("li.book_mybook_list > a");
        if (lis.isEmpty()) {
            return;
        }

        for (Element li : lis) {
            Novel novel = new Novel(this);
            novel.url = li.absUrl("href");
            Element div = li.select("p.book_mybook_list_title").first();
            if (div == null) {
                continue;
            }
            novel.name = div.ownText().trim();

            div = li.select("span.book_mybook_list_categ").first();
            if (div != null) {
                // Square brackets around the category are stripped, so [X] is stored as X.
                novel.category = div.text().trim().replaceAll("\\[|\\]", "");
            }

            Element img = li.select("p.book_mybook_list_pic > img").first();
            if (img != null) {
                novel.cover = img.absUrl("src");
            }

            div = li.select("p.book_mybook_list_detail").first();
            if (div != null) {
                novel.intro = div.text().trim();
            }
            result.novels.add(novel);
        }   //end for

        // A next page link is looked up only when more than one novel was found, and its href is
        // moved onto the mobile host.
        if (result.novels.size() > 1) {
            Element a = soup.select("div.rec_click_more > a:contains(下一)").first();
            if (a != null) {
                String u = a.absUrl("href");
                result.nextpageurl = replaceUrlHost(u, "m.xiaoshuocity123.com");
            }
        }
    }

    @Override
    protected void parseContent(String key, String url, SiteResponse res, boolean t2s, boolean spaceParagraph, boolean shuffleImages, ChapterContent content, String cacheDir, ContentResult result) throws IOException {
        Document soup = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

        // The first div inside div.xs-content holds the text; if it is absent, the result is
        // flagged unexpected.
        Element div = soup.select("div.xs-content > div").first();
        if (div == null) {
            result.unexpected = true;
            return;
        }

        // After cleaning and image fixing, replaceAll rescans the html from the start and removes
        // every CR and LF.
        Matcher m = Pattern.compile("\r|\n").matcher("");
        cleanElement(div, true);
        fixImages(div, url, t2s, spaceParagraph, cacheDir, content, true);

        m.reset(div.html()).find();
        content.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String key, Document soup, SiteResponse res, NovelListResult result) {
        // Uses the same selectors, fields and pager handling as parseSearchResults.
        Elements lis = soup.select("li.book_mybook_list > a");
        if (lis.isEmpty()) {
            return;
        }

        for (Element li : lis) {
            Novel novel = new Novel(this);
            novel.url = li.absUrl("href");
            Element div = li.select("p.book_mybook_list_title").first();
            if (div == null) {
                continue;
            }
            novel.name = div.ownText().trim();

            div = li.select("span.book_mybook_list_categ").first();
            if (div != null) {
                novel.category = div.text().trim().replaceAll("\\[|\\]", "");
            }

            Element img = li.select("p.book_mybook_list_pic > img").first();
            if (img != null) {
                novel.cover = img.absUrl("src");
            }

            div = li.select("p.book_mybook_list_detail").first();
            if (div != null) {
                novel.intro = div.text().trim();
            }
            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            Element a = soup.select("div.rec_click_more > a:contains(下一)").first();
            if (a != null) {
                String u = a.absUrl("href");
                result.nextpageurl = replaceUrlHost(u, "m.xiaoshuocity123.com");
            }
        }
    }

    @Override
    protected void parseChapterList(Document soup, String bookurl, SiteResponse res, String bookdir, List<ChapterLink> chapters, FetchStatus status) {
        Elements lis = soup.select("div.con > ul > li > a");
        if (lis.isEmpty()) {
            return;
        }

        for (Element e : lis) {
            ChapterLink link = new ChapterLink();
            link.name = e.text();
            // A desktop link under /book/00006/hdntj_3114/ becomes the same path under /bookM/ on
            // the mobile host, the reverse of buildChapterUrl.
            link.url = replaceUrlHost(e.absUrl("href"), "m.xiaoshuocity123.com").replace("/book/", "/bookM/");
            chapters.add(link);
        }

    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String urlInDb) {
        // the desktop site serves the chapter list under "book" instead of "bookM"
        String in = replaceUrlHost(urlInDb, "www.xiaoshuocity123.com");
        // For example mobile-host/bookM/00006/hdntj_3114/chapter.html becomes
        // desktop-host/book/00006/hdntj_3114/chapter.html.
        return in.replace("bookM", "book");
    }

    @Override
    protected String buildContentUrl(String urlInDb) {
        // Content pages are read from the mobile host, whatever host the stored URL carries.
        return replaceUrlHost(urlInDb, "m.xiaoshuocity123.com");
    }

    @Override
    public String getBookId(String url) {
        // Needs at least three path segments; bookM/00006/hdntj_3114/chapter.html gives
        // 00006_hdntj_3114.
        List<String> ls = Uri.parse(url).getPathSegments();
        return ls.get(1) + "_" + ls.get(2);
    }

    @Override
    public String resolveUrl(String requestUrl) {
        List<String> ls = Uri.parse(requestUrl).getPathSegments();
        String root = null;
        // Accepts paths with at least three segments whose first starts with book, in any case,
        // and whose second is all digits; e.g. /book/00006/hdntj_3114/ maps to the mobile
        // bookM/00006/hdntj_3114/chapter.html. Other shapes return null.
        if (ls.size() >= 3) {
            String ss = ls.get(0).toLowerCase();
            if (ss.startsWith("book") && UrlUtils.isDigitsOnly(ls.get(1))) {
                root = "http://m.xiaoshuocity123.com/bookM/" + ls.get(1) + "/" + ls.get(2) + "/chapter.html";
            }
        }
        return root;
    }

    @Override
    public String transformUrl(String url, boolean origin) {
        List<String> ls = Uri.parse(url).getPathSegments();
        String root = ls.get(1);
        String bookid = ls.get(2);

        // The id must contain an underscore followed by digits; otherwise there is no cover URL.
        Matcher m = Pattern.compile("[^_]+_(\\d+)").matcher(bookid);
        if (!m.find()) {
            return null;
        }

        // the image name is the directory with its tail replaced by the numeric id
        String in = m.group(1);
        // With root 00006 and id hdntj_3114, the digits 3114 replace the last four characters of
        // 00006, giving 03114 and image/00006/03114.jpg; if the id has more digits than root has
        // characters, substring throws.
        String filename = root.substring(0, root.length() - in.length()) + in;
        return "http://r.xiaoshuocity123.com/image/" + root + "/" + filename + ".jpg";
    }
}
