/*
 * Connects a Big5-encoded novel site to the NovelSite base class, reporting it as not online and
 * shown by default, with no search support. The site has a desktop host with /data/ paths and a
 * mobile host with info/ and book/ paths. extractBookId reads a numeric id from either form, and
 * buildChapterUrl and resolveUrl turn that id into mobile URLs. For desktop books,
 * fetchChapterList first loads the book page and follows its online-reading link, and
 * parseChapterList then picks its selector by host. Chapter text is taken as raw HTML with line
 * breaks removed.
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

/**
 * 紅櫻桃愛情小說書庫
 * www.cherry123.com
 */
class Cherry123Source extends NovelSite {

    Cherry123Source(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    /**
     * Mobile "info" or "book" paths yield the digits after the first underscore of the second
     * segment, so "/info/cherry123_456.html" gives "456". Desktop "/data/..." paths need three
     * segments and yield the digit run that ends the third one, so "/data/book2/x123/index.html"
     * gives "123". Other paths give null.
     */
    private String extractBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String host = uri.getHost().toLowerCase();
        String bookId = null;

        if (segments.size() >= 2) {
            String path = segments.get(0);

            if (host.equals("m.cherry123.com")) {
                if (path.equalsIgnoreCase("info") || path.equalsIgnoreCase("book")) {
                    Pattern p = Pattern.compile("_(\\d+)");
                    Matcher m = p.matcher(segments.get(1));
                    if (m.find()) {
                        bookId = m.group(1);
                    }
                }
            } else if (path.equalsIgnoreCase("data") && segments.size() >= 3) {
                Pattern p = Pattern.compile("(\\d+)/");
                Matcher m = p.matcher(segments.get(2) + "/");
                if (m.find()) {
                    bookId = m.group(1);
                }
            }
        }

        return bookId;
    }

    @Override
    protected String getSiteTag() {
        return "www.cherry123.com";
    }

    @Override
    protected String getSiteName() {
        return "紅櫻桃愛情小說書庫";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.cherry123.com/data/book2/G3qUk38180/index.html";
    }

    @Override
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isChapter) {
        // Desktop pages carry the title in td.p6. Mobile pages fall back to the own text of
        // div.alist_title > div, with "作者：" removed and every 《 and 》 stripped; the result is null
        // when neither element exists.
        String title;
        Element e = doc.select("td.p6").first();

        if (e == null) {
            e = doc.select("div.alist_title > div").first();
            title = e == null ? null : e.ownText().trim()
                    .replace("作者：", "")
                    .replaceAll("《|》", "");
        } else {
            title = e.text().trim();
        }

        return title;
    }

    /**
     * Search is not supported, so both search hooks leave res untouched.
     */
    @Override
    protected void search(int pageNum, String siteTag, String keywords,
                                boolean fanhuajian, NovelPageResult res) throws IOException {
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult res) {
    }

    @Override
    protected void parseContent(String mUrl, String cookieHost, SiteResponse response,
                                       boolean imgNoDownload, boolean imgOverwrite, boolean imgHtml,
                                       ChapterContent data, String folderName, ContentResult contentResult) throws IOException {

        String html = response.getBodyString();
        String url = response.getFinalUrl();
        Document doc = HtmlParser.parse(html, url);

        // font#zoom is tried first and div.pages second. With neither, the page is flagged
        // unexpected.
        Element e = doc.select("font#zoom").first();

        if (e == null) {
            e = doc.select("div.pages").first();
        }

        if (e == null) {
            contentResult.unexpected = true;
            return;
        }

        // 移除所有換行字元
        Matcher m = Pattern.compile("\r|\n").matcher("");
        // The matcher is bound to the element's HTML here. replaceAll resets it and scans from the
        // start, so the preceding find does not change the result.
        m.reset(e.html()).find();

        // Every CR and LF is removed, so "a\r\nb" becomes "ab". No cleanup or image handling runs
        // for this site; data.content is the element's markup as is.
        data.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String mUrl, Document doc, SiteResponse response, NovelListResult res) {

        // Author pages list book cells under tables whose id starts with "book". When none match,
        // the page is read as a category table instead.
        Elements metas = doc.select("table[id^=book] > tbody > tr > td > table > tbody > tr > td");

        if (metas.isEmpty()) {

            metas = doc.select("td.pt > table > tbody > tr > td > table > tbody > tr");
            // Fewer than two rows means there is only the first row or nothing at all, so nothing
            // is added.
            if (metas.size() <= 1) return;

            metas.remove(0); // 移除table下面的一行no-use tr text

            for (Element e1 : metas) {
                // A row needs at least three cells: the second holds the book link and the third
                // the category text. Rows without a link are skipped.
                if (e1.children().size() < 3) continue;

                Element e = e1.child(1).select("a").first();
                if (e == null) continue;

                Novel novel = new Novel(this);
                novel.name = e.text().trim();
                novel.url = e.absUrl("href");
                novel.category = e1.child(2).text().trim();

                res.novels.add(novel);
            }

        } else {

            // Each cell becomes a Novel marked authoronly and named by the whole cell text. Cells
            // without a link are dropped.
            for (Element e1 : metas) {
                Novel novel = new Novel(this);
                novel.authoronly = true;
                novel.name = e1.text().trim();
                Element e = e1.select("a").first();
                if (e != null) {
                    novel.url = e.absUrl("href");
                    res.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response,
                                    String bookName, List<ChapterLink> chapterLinks, FetchStatus fetchStatus) {

        Elements metas;
        String url = bookUrl;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        // The selector depends on the host of bookUrl: list links on the mobile host, or anchors
        // whose href starts with "book" on the desktop. Finding none adds nothing and leaves
        // fetchStatus unchanged.
        if (host.equalsIgnoreCase("m.cherry123.com")) {

            metas = doc.select("ul.alist > li > a");

        } else {

            metas = doc.select("a[href^=book]");
        }

        if (!metas.isEmpty()) {

            for (Element e : metas) {
                ChapterLink cLink = new ChapterLink();
                cLink.name = e.text();
                cLink.url = e.absUrl("href");
                chapterLinks.add(cLink);
            }
        }
    }

    /**
     * @param indexUrl 桌上型或行動裝置網址。
     */
    @Override
    protected SiteResponse fetchChapterList(String indexUrl, String fullIndexUrl) throws IOException {

        Uri uri = Uri.parse(indexUrl);
        String host = uri.getHost();

        // Mobile index pages go through the base implementation unchanged.
        if (host.equalsIgnoreCase("m.cherry123.com")) {

            return super.fetchChapterList(indexUrl, fullIndexUrl);
        }

        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(indexUrl).build();
        SiteResponse response = execute(req);
        // A failing response is returned as is, so the caller sees its status.
        if (!response.isSuccessful()) return response;

        String html = response.getBodyString();
        String url = response.getFinalUrl();
        Document doc = HtmlParser.parse(html, url);

        // The desktop book page links to the reading page through a td.p88 anchor containing
        // "線上閱讀".
        Element e = doc.select("td.p88 > a:contains(線上閱讀)").first();

        if (e != null) {

            String linkUrl = e.absUrl("href");

            // A link containing "#ebook" makes the method return null instead of a response.
            if (linkUrl.contains("#ebook")) {
                return null;
            }

            // The reading page is fetched with the book page as referrer. When no link was found,
            // the book page response itself is returned.
            req = new SiteRequest.RequestBuilder().setUrl(linkUrl).setReferrer(indexUrl).build();
            response = execute(req);
        }

        return response;
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildChapterUrl(String url) {

        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (host.equalsIgnoreCase("www.cherry123.com")) {
            return url;
        }

        String bookId = extractBookId(url);
        if (bookId != null) {
            String template = "http://m.cherry123.com/book/cherry123_%s";
            url = String.format(template, bookId);
        }

        return url;
    }

    @Override
    protected String buildSearchUrl(String url) {

        List<String> segments = Uri.parse(url).getPathSegments();

        String bookId = segments.get(2);
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(bookId);
        if (m.find()) {
            bookId = m.group();
            int length = bookId.length();
            bookId = length > 5 ? bookId.substring(length - 5) : bookId;

            String template = "http://m.cherry123.com/info/cherry123_%s.html";
            url = String.format(template, bookId);
        }

        return url;
    }

    @Override
    public String getBookId(String url) {

        List<String> segments = Uri.parse(url).getPathSegments();
        String bookId;

        // Mobile info URLs give the second segment without ".html", as in "cherry123_456". Any
        // other path needs three segments and joins the second and third with "_", so
        // "/data/book2/x123/index.html" gives "book2_x123".
        if (segments.get(0).equalsIgnoreCase("info")) {
            bookId = segments.get(1).replace(".html", "");
        } else {
            bookId = segments.get(1) + "_" + segments.get(2);
        }

        return bookId;
    }

    @Override
    public String resolveUrl(String url) {

        // Both desktop and mobile forms are normalised to the mobile info page of the extracted
        // id. The result is null when no id is found.
        String bookId = extractBookId(url);
        if (bookId == null) return null;

        String template = "http://m.cherry123.com/info/cherry123_%s.html";
        return String.format(template, bookId);
    }
}
