/*
 * Scrapes a second GBK novel site for the NovelSite base, sending a desktop user agent. A search
 * takes two requests. The home page supplies an "s" token, either from the query of the redirected
 * URL or from the search form, and that token then goes into a GET to search.php together with the
 * GBK-encoded key. parseSearchResults handles either a result table or a single book page reached
 * directly. resolveUrl folds several URL shapes into /read/<prefix>/<id>/, and getBookId and
 * transformUrl read ids back from that layout by segment position.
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

class Yqw33Source extends NovelSite {

    Yqw33Source(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.33yqw.com";
    }

    @Override
    protected String getSiteName() {
        return "33 言情小說 [33YQW]";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.33yqw.com/read/0/434/";
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isChapterPage) {
        // Uses the last h1 inside div#info, not the first.
        Element e = doc.select("div#info h1").last();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int searchType, String url, String key, boolean chinese, NovelPageResult result) throws IOException {
        final Context context = getContext();

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.33yqw.com/").build();
        SiteResponse response = execute(request);
        // This first request must return exactly 200, while the later search request only has to
        // be successful.
        if (response.code() != 200) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        // The final URL's host is reused for the search request, so a redirect to another host
        // carries over to the search.
        Uri u = Uri.parse(response.getFinalUrl());
        String t = u.getQueryParameter("s");
        // The token comes from the "s" query parameter when it is present and not blank. Otherwise
        // it is the value of the input named s inside div.search.
        if (t == null || t.trim().length() == 0) {
            Document doc = HtmlParser.parse(
                    response.getBodyString(),
                    response.getFinalUrl()
            );

            Element form = doc.select("div.search").first();
            if (form == null) {
                result.unexpected = true;
                return;
            }

            t = form.select("input[name=s]").first().attr("value");
        }

        if (t == null) {
            result.unexpected = true;
            return;
        }

        if (chinese) {
            key = ChineseConverter.getInstance(context).convert(key, false);
        }

        // The key is URL-encoded as GBK bytes to match the site, while the token is inserted as it
        // is.
        url = "http://" + u.getHost() + "/modules/article/search.php?s=" + t + "&searchkey=" + URLEncoder.encode(key, "gbk") + "&Submit=";
        request = new SiteRequest.RequestBuilder().setUrl(url).build();
        response = execute(request);
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(
                response.getBodyString(),
                response.getFinalUrl()
        );

        Elements rows = doc.select("div#conn > table.grid > tbody > tr");
        // With no result rows, the final URL is checked for xiaoshuo_<id>.html. That means the
        // search went straight to one book's page, so that page is scraped as a single result.
        if (rows.size() <= 1) {
            Pattern p = Pattern.compile("xiaoshuo_(\\d+)\\.html");
            Matcher m = p.matcher(response.getFinalUrl());
            if (m.find()) {
                String id = m.group(1);
                // An id of 12345 gives prefix "12" and url /read/12/12345/. Ids of three digits or
                // fewer get the prefix "0", as in resolveUrl.
                String id2 = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";

                Novel novel = new Novel(this);
                novel.url = "http://www.33yqw.com/read/" + id2 + "/" + id + "/";
                // A book page without h1.f21h adds nothing, because a name is required.
                Element e = doc.select("h1.f21h").first();
                if (e != null) {
                    novel.name = e.ownText();
                } else {
                    return;
                }

                e = doc.select("div.pic > img").first();
                if (e != null) {
                    novel.cover = e.absUrl("src");
                }

                e = doc.select("h1.f21h > em > a").first();
                if (e != null) {
                    novel.author = e.text();
                }

                e = doc.select("div.intro").first();
                if (e != null) {
                    novel.intro = e.text();
                }

                e = doc.select("div.box_info").first();
                if (e != null) {
                    // The category is the text after the bold label, up to the closing cell tag in
                    // the info box HTML.
                    p = Pattern.compile("<b>小说分类：</b>([^<]+)</td>");
                    m = p.matcher(e.html());
                    if (m.find()) {
                        novel.category = m.group(1);
                    }

                    // The update field takes the first digits-dash-digits-dash-digits run in the
                    // box HTML.
                    p = Pattern.compile("(\\d+\\-\\d+\\-\\d+)");
                    m = p.matcher(e.html());
                    if (m.find()) {
                        novel.update = m.group();
                    }
                }

                result.novels.add(novel);
            }

            return;
        }

        // After the header row is dropped, cells 0, 1, 2 and 4 supply the link, intro, author and
        // update.
        rows.remove(0);
        for (Element row : rows) {
            Element link = row.child(0).select("a").first();
            if (link == null) {
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = link.text().trim();
            novel.url = link.absUrl("href");
            novel.intro = row.child(1).text().trim();
            novel.author = row.child(2).text().trim();
            novel.update = row.child(4).text().trim();
            result.novels.add(novel);
        }

        // a.next is preferred, with the last pager link as a fallback. It is used only when its
        // URL differs from the page's base URI and its text is not "1", so the last page does not
        // point back to itself or to the first page.
        if (result.novels.size() > 0) {
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) {
                next = doc.select("div.pagelink > a").last();
            }

            if (next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1")) {
                result.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String key, SiteResponse response, boolean image,
                                boolean forceSmall, boolean simpl, ChapterContent content,
                                String key2, ContentResult result) throws IOException {
        String html = response.getBodyString();
        Document doc = HtmlParser.parse(html, response.getFinalUrl());

        Element container = doc.select("div#TXT").first();
        if (container == null) {
            result.unexpected = true;
            return;
        }

        // Links, any div carrying a class, and elements whose class begins with "ad" are all
        // removed before cleanElement and fixImages run on what is left.
        container.select("a").remove();
        container.select("div[class]").remove();
        container.select("div.kongwei").remove();
        container.select("[class^=ad]").remove();

        cleanElement(container, true);
        fixImages(container, key, image, forceSmall, key2, content, true);

        content.content = container.html();
    }

    @Override
    protected void parseNovelList(String key, Document doc, SiteResponse response, NovelListResult result) {
        // Each div#alistbox match is one book. Entries without a title link are skipped, and
        // author, intro and cover are optional.
        Elements list = doc.select("div#alistbox");
        if (!list.isEmpty()) {
            for (Element row : list) {
                Element e = row.select("div.info > div.title a").first();
                if (e != null) {
                    Novel novel = new Novel(this);
                    novel.name = e.text();
                    novel.url = e.absUrl("href");

                    e = row.select("div.info > div.title > span").first();
                    if (e != null) {
                        // The label prefix "作者：" is removed, leaving only the author's name.
                        novel.author = e.text().trim().replace("作者：", "");
                    }

                    e = row.select("div.intro").first();
                    if (e != null) {
                        novel.intro = e.text();
                    }

                    e = row.select("div.pic img").first();
                    if (e != null) {
                        novel.cover = e.absUrl("src");
                    }

                    result.novels.add(novel);
                }
            }

            if (result.novels.size() > 0) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null) {
                    next = doc.select("div.pagelink > a").last();
                }

                // The next link is rejected when its text is "1" or when it points back to the
                // list URL in key.
                if (next != null && !next.text().trim().equals("1") && !key.equals(next.absUrl("href"))) {
                    result.nextpageurl = next.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String key, SiteResponse response, String key2,
                                    List<ChapterLink> list, FetchStatus status) {
        Element root = doc.select("div#list > dl").first();
        if (root == null) {
            return;
        }

        Elements chapters = root.children();
        if (chapters.isEmpty()) {
            return;
        }

        String host = Uri.parse(key).getHost();
        for (Element row : chapters) {
            // dt rows become name-only entries used as volume headings. Other rows add their first
            // anchor, with the host changed to key's host.
            if (row.outerHtml().startsWith("<dt")) {
                ChapterLink group = new ChapterLink();
                group.name = row.text().trim();
                list.add(group);
            } else {
                Element e = row.select("a").first();
                if (e != null) {
                    ChapterLink link = new ChapterLink();
                    link.name = e.text().trim();
                    link.url = replaceUrlHost(e.absUrl("href"), host);
                    list.add(link);
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String url) {
        String id = getBookId(url);
        return "http://m.33yqw.com/info-" + id + "/";
    }

    @Override
    public String getBookId(String id) {
        // This is the third path segment, so /read/12/12345/ yields "12345". The URL needs at
        // least three segments.
        return Uri.parse(id).getPathSegments().get(2);
    }

    @Override
    public String resolveUrl(String url) {
        Uri u = Uri.parse(url);
        String bookId;
        String siteBookId;

        List<String> part = u.getPathSegments();
        // The last segment is checked first for the xiaoshuo_<id>.html, info-<id> and wapbook-<id>
        // forms. For these only the site id is known, so the prefix is derived below.
        String path = u.getLastPathSegment() == null ? "" : u.getLastPathSegment();
        if (path.startsWith("xiaoshuo_")) {
            siteBookId = path.replace("xiaoshuo_", "").replace(".html", "");
            bookId = null;
        } else if (path.startsWith("info-")) {
            siteBookId = path.replace("info-", "");
            bookId = null;
        } else if (path.startsWith("wapbook-")) {
            // The digits are matched against the whole URL, not just the last segment.
            Pattern p = Pattern.compile("wapbook-(\\d+)");
            Matcher m = p.matcher(url);
            if (m.find()) {
                siteBookId = m.group(1);
                bookId = null;
            } else {
                bookId = siteBookId = null;
            }
        } else if (part.size() > 2) {
            // The /read/<prefix>/<id>/ and /files/article/html/<prefix>/<id>/ forms already carry
            // the prefix, so both parts are copied as they are.
            String head = part.get(0);
            if (head.equalsIgnoreCase("read")) {
                bookId = part.get(1);
                siteBookId = part.get(2);
            } else if (head.equalsIgnoreCase("files")
                    && part.get(1).equalsIgnoreCase("article")
                    && part.get(2).equalsIgnoreCase("html")
                    && part.size() > 4) {
                bookId = part.get(3);
                siteBookId = part.get(4);
            } else {
                bookId = siteBookId = null;
            }
        } else {
            bookId = siteBookId = null;
        }
        if (siteBookId == null) {
            return null;
        }

        // The derived prefix drops the last three digits, so "12345" gives "12" and "345" gives
        // "0".
        if (bookId == null) {
            bookId = "0";
            if (siteBookId.length() > 3) {
                bookId = siteBookId.substring(0, siteBookId.length() - 3);
            }
        }

        return "http://www.33yqw.com/read/" + bookId + "/" + siteBookId + "/";
    }

    @Override
    public String transformUrl(String url, boolean small) {
        List<String> p = Uri.parse(url).getPathSegments();
        // The URL must have at least three segments. For example, /read/12/12345/ maps to
        // /files/article/image/12/12345/12345s.jpg.
        if (p == null || p.size() <= 2) {
            return null;
        }

        return "http://www.33yqw.com/files/article/image/"
                + p.get(1) + "/" + p.get(2) + "/" + p.get(2) + "s.jpg";
    }
}
