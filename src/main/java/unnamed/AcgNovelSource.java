/*
 * Scrapes one light-novel site for the NovelSite framework: keyword search, category listings,
 * book pages, chapter tables of contents and chapter text, all parsed with jsoup from GBK-encoded
 * pages. Search posts the keyword to the site's search script and hands the response to
 * parseSearchResults. That method either reads a result table or, when the site redirects to a
 * single book, reads that book page instead. Several URL helpers share one scheme: a numeric book
 * id also names a directory made of the id minus its last three digits. resolveUrl maps mobile and
 * desktop book links to one canonical book page.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AcgNovelSource extends NovelSite {

    public AcgNovelSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected String getSiteTag() {
        return "novel.acg.gg";
    }

    @Override
    protected String getSiteName() {
        return "ACG 狗狗 | 輕小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://novel.acg.gg/book/1149.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean simplized) {
        // The book page's heading is the only title source; a null here means the page is not a
        // book page, which parseSearchResults relies on to decide whether to build a novel.
        Element title = doc.select("div.name > h1").first();
        return title == null ? null : title.text().trim();
    }

    @Override
    protected void search(int sortType, String baseurl, String key, boolean simplized,
                               NovelPageResult result)
            throws IOException {
        // When simplized is set, the keyword goes through the converter before being sent;
        // otherwise it is posted unchanged as the searchkey form field.
        String query = simplized ? ChineseConverter.getInstance(getContext()).convert(key, false) : key;
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://novel.acg.gg/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", query))
                .build());

        // A non-success HTTP status is reported through result.err and errmsg, built from the
        // status message and code, for example "Not Found (404)", and no parsing is attempted.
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
        Elements books = doc.select("div#conn > table.grid > tbody > tr");

        if (books.size() < 1) {
            // no result table: the search went straight to a book page
            String title = parseTitle(doc , resp, false);
            if (title != null) {
                ChineseConverter converter = ChineseConverter.getInstance(getContext());
                boolean traditional = isTraditionalChinese();
                Novel novel = new Novel(this);
                novel.name = title;
                novel.url = resp.getFinalUrl();

                Element cover = doc.select("div.bigpic > img").first();
                if (cover != null)
                    novel.cover = cover.absUrl("src");

                Element intro = doc.select("div.book-intro").first();
                if (intro != null) {
                    // ownText keeps only the intro's direct text and leaves out text inside child
                    // elements; the update date is then the first digits-dash-digits-dash-digits
                    // run found in the full text.
                    novel.intro = intro.ownText();
                    Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(intro.text().trim());
                    if (m.find())
                        novel.update = m.group();
                }

                Elements authorInfo = doc.select("div.booktitle > p > a");
                // The byline links are read by position: the first is the category and the second
                // the author, so a page with fewer than two links leaves both unset.
                if (authorInfo.size() >= 2) {
                    novel.category = authorInfo.get(0).text();
                    novel.author = authorInfo.get(1).text();
                }

                result.novels.add(novel);
            }
        } else {
            // The first row is the table header and is dropped before the rows are read.
            books.remove(0);

            for (Element book : books) {
                Elements cols = book.children();
                // Only rows with at least six cells are books; cells 0, 1, 2 and 4 give the link,
                // intro, author and update date, and a row with no link in its first cell is
                // skipped.
                if (cols.size() >= 6) {
                    Element link = book.child(0).select("a").first();
                    if (link == null)
                        continue;

                    Novel novel = new Novel(this);
                    novel.name = link.text();
                    novel.url = link.absUrl("href");
                    novel.intro = book.child(1).text().trim();
                    novel.author = book.child(2).text();
                    novel.update = book.child(4).text().trim();
                    result.novels.add(novel);
                }
            }

            // A next page is looked for only when more than one book was parsed. The explicit next
            // link is preferred, otherwise the last pager link is used. It is ignored when it
            // points back at the current page or its text is "1", so a single-page result gets no
            // nextpageurl.
            if (result.novels.size() > 1) {
                Element nextLink = doc.select("div.pagelink > a.next").first();
                if (nextLink == null)
                    nextLink = doc.select("div.pagelink > a").last();

                if (nextLink != null && !nextLink.absUrl("href").equals(resp.getFinalUrl())) {
                    String lastPage = nextLink.text().trim();
                    if (!lastPage.equals("1"))
                        result.nextpageurl = nextLink.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String firstPageUrl, SiteResponse resp, boolean hires,
                                boolean fetchPics, boolean simplized, ChapterContent content,
                                String baseUrl, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element body = doc.select("div.article-con").first();
        if (body == null) {
            result.unexpected = true;
        } else {
            // Carriage returns and line feeds are stripped from the body's HTML after cleanElement
            // and fixImages have run, so the stored content is a single line of markup.
            Matcher newlines = Pattern.compile("\r|\n").matcher("");

            cleanElement(body, false);
            fixImages(body, firstPageUrl, hires, fetchPics, baseUrl, content, true);
            newlines.reset(body.html()).find();
            content.content = newlines.replaceAll("");
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp,
                                     NovelListResult result) {
        Elements books = doc.select("div.cate_list > div.box");

        if (!books.isEmpty()) {
            for (Element book : books) {
                Element link = book.select("a.booktitle").first();
                if (link == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = link.text();
                novel.url = link.absUrl("href");

                Element cover = book.select("a > img").first();
                if (cover != null)
                    novel.cover = cover.attr("data-original");

                Element intro = book.select("p > span").first();
                if (intro != null)
                    novel.intro = intro.text();

                result.novels.add(novel);
            }

            // Following the "下一" pager link is only tried when more than one book was found on the
            // page.
            if (result.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a:contains(下一)").first();
                if (next != null)
                    result.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId,
                                    List<ChapterLink> tocs, FetchStatus status) {
        Element wrapper = doc.select("ul.chapter-list").first();
        // Without a chapter list, the page is still accepted when its last breadcrumb link goes to
        // a /book/ page; any other page sets status.unexpected. Either way no chapters are added.
        if (wrapper == null) {
            Element loc = doc.select("div.location > a").last();
            if (loc == null || !loc.absUrl("href").contains("/book/"))
                status.unexpected = true;
            return;
        }

        Elements items = wrapper.children();
        if (items.isEmpty())
            return;

        // Chapter links are rewritten to the scheme and host of the requested URL, so a list
        // fetched from one host yields chapter URLs on that same host.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();

        for (Element item : items) {
            // Items with class volume-intro become volume headings: a ChapterLink with a name and
            // no URL, kept in order among the chapters.
            if (item.hasClass("volume-intro")) {
                ChapterLink toc = new ChapterLink();
                toc.name = item.text();
                tocs.add(toc);
            } else {
                Element link = item.select("a").first();
                if (link != null) {
                    ChapterLink toc = new ChapterLink();
                    toc.name = link.text();
                    toc.url = replaceHost(link.absUrl("href"), scheme, host);
                    tocs.add(toc);
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookId) {
        bookId = getBookId(bookId);
        String dir = bookId.length() > 3
                ? bookId.substring(0, bookId.length() - 3)
                : "0";
        return "http://novel.acg.gg/" + dir + "/" + bookId + "/";
    }

    @Override
    protected String buildContentUrl(String url) {
        // Content URLs are forced onto the http scheme and the main host, whatever host they were
        // found on.
        return replaceHost(url, "http", "novel.acg.gg");
    }

    @Override
    protected String buildSearchUrl(String url) {
        return "http://m.novel.acg.gg/info-" + getBookId(url) + "/";
    }

    @Override
    public String getBookId(String url) {
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        String bookId = null;
        List<String> segments = Uri.parse(url).getPathSegments();

        if (segments.size() >= 1) {
            String path = segments.get(0).toLowerCase(Locale.US);

            if (path.startsWith("info-")) // info-<id>
            {
                Matcher m = Pattern.compile("info\\-(\\d+)").matcher(path);
                if (m.find())
                    bookId = m.group(1);
            }
            else if (path.startsWith("wapbook-")) // wapbook-<id>
            {
                Matcher m = Pattern.compile("wapbook\\-(\\d+)").matcher(path);
                if (m.find())
                    bookId = m.group(1);
            }
            else if (segments.size() >= 2 && path.equalsIgnoreCase("book")) // book/<id>
            {
                Matcher m = Pattern.compile("\\d+").matcher(segments.get(1));
                if (m.find())
                    bookId = m.group();
            }
        }

        return bookId == null ? null : "http://novel.acg.gg/book/" + bookId + ".html";
    }

    @Override
    public String transformUrl(String url, boolean hires) {
        String bookId = getBookId(url);
        if (bookId == null)
            return null;

        // The cover path uses the same directory split as buildChapterUrl, so id 1149 gives
        // ".../files/article/image/1/1149/1149s.jpg".
        String dir = bookId.length() > 3
                ? bookId.substring(0, bookId.length() - 3)
                : "0";

        return "http://novel.acg.gg/files/article/image/" + dir + "/" + bookId + "/"
                + bookId + "s.jpg";
    }
}
