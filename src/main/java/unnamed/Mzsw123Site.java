/*
 * Adapts the shared NovelSite pipeline to a Big5-encoded novel site that needs cookies. Search and
 * list pages are grid tables parsed into Novel records, and chapter lists and chapter bodies come
 * from fixed container ids. URLs are rewritten between the desktop and mobile forms. The charset
 * must stay in step: getEncoding drives query encoding, and addHeaders sends the same charset in a
 * request header. resolveUrl normalises book URLs to a '/html/<id>/' path whose second segment is
 * what getBookId returns, and buildSearchUrl and transformUrl then reuse that id.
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

// 木子書屋
public class Mzsw123Site extends NovelSite {

    public Mzsw123Site(Context context, NovelSiteConfig options) {
        super(context, options);
    }

    @Override
    protected String getSiteTag() {
        return "www.mzsw123.com";
    }

    @Override
    protected String getSiteName() {
        return "木子書屋";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.mzsw123.com/html/74207/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean changeEncoding) {
        Element e = doc.select("div#title > h1").first();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int searchType, String query_name, String query, boolean enableTranslation, NovelPageResult result) throws IOException {
        Context context = getContext();
        // Converts the query only when translation is on, then URL-encodes it in the charset from
        // getEncoding so the bytes match what the site's search expects.
        if (enableTranslation) query = ChineseConverter.getInstance(context).convert(query, true);
        query = URLEncoder.encode(query, getEncoding());
        String url;
        // searchType 1 searches by title; every other value searches by author.
        if (searchType == 1) {
            url = "https://www.mzsw123.com/modules/article/search.php?searchtype=articlename&searchkey=" + query;
        } else {
            url = "https://www.mzsw123.com/modules/article/search.php?searchtype=author&searchkey=" + query;
        }
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (!rsp.isSuccessful()) {
            result.err = true;
            result.errmsg = rsp.message() + " (" + rsp.code() + ")";
            return;
        }
        parseSearchResults(rsp, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult result) {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Elements items = doc.select("div#centerm > div#content > table.grid tr");
        // The first grid row is a header and is removed. A table with only that row, or with no
        // rows, means the site skipped the result list, which the else branch handles.
        if (items.size() > 1) {
            items.remove(0);
            for (Element item : items) {
                // Result rows need six cells: title link in column 0, intro in 1, author in 2 and
                // update time in 4.
                if (item.children().size() < 6) continue;
                Element title = item.child(0).select("a").first();
                if (title == null) continue;
                Novel novel = new Novel(this);
                novel.name = title.text();
                novel.url = title.absUrl("href");
                novel.intro = item.child(1).text();
                novel.author = item.child(2).text();
                novel.update = item.child(4).text();
                result.novels.add(novel);
            }
            if (result.novels.size() > 1) {
                Element elem = doc.select("div.pagelink > a.next").first();
                // Without an explicit next link, the pager's last link is used unless it points
                // back to the page just fetched. A candidate whose text is '1' is also ignored, so
                // paging never loops back to the first page.
                if (elem == null) {
                    elem = doc.select("div.pagelink > a").last();
                    if (elem != null && elem.absUrl("href").equals(rsp.getFinalUrl())) elem = null;
                }
                if (elem != null && !elem.text().trim().equals("1")) {
                    result.nextpageurl = elem.absUrl("href");
                    return;
                }
            }
        } else { // only one result
            // A search with a single hit lands on the book page itself. Its final URL is
            // normalised with resolveUrl, and the details are read from the non-grid table. If
            // that URL is not a book URL, nothing is added.
            String url = resolveUrl(rsp.getFinalUrl());
            if (url != null) {
                Novel novel = new Novel(this);
                novel.url = url;
                Elements tables = doc.select("div#centerm > div#content > table:not(.grid) > tbody > tr");
                if (!tables.isEmpty()) {
                    // Without the name span the novel is never added to the result.
                    Element title = tables.get(0).select("td > span").first();
                    if (title != null) {
                        novel.name = title.text();
                    } else {
                        return;
                    }
                    result.novels.add(novel);
                    Elements info = tables.get(0).select("td > table > tbody > tr");
                    if (info.size() > 2) {
                        Elements tds = info.get(2).select("td");
                        if (tds.size() > 0) {
                            // Category and author come from the outer HTML of the first two cells
                            // in the third info row. Each regex matches a fixed two-character
                            // label and captures everything after it up to the next '<'.
                            Matcher matcher = Pattern.compile("\u5225\ufe30([^<]+)").matcher(tds.get(0).outerHtml());
                            if (matcher.find()) {
                                novel.category = matcher.group(1);
                            }
                            if (tds.size() > 1) {
                                matcher = Pattern.compile("\u8005\ufe30([^<]+)").matcher(tds.get(1).outerHtml());
                                if (matcher.find()) {
                                    novel.author = matcher.group(1);
                                }
                            }
                        }
                        if (info.size() > 3) {
                            Element date = info.get(3);
                            // The update value is the first run of three dash-separated digit
                            // groups in the fourth info row.
                            Matcher matcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(date.text().trim());
                            if (matcher.find()) {
                                novel.update = matcher.group();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String bookName, SiteResponse rsp, boolean cacheImages, boolean tociOrphanImages,
                                boolean considerTextAsImage, ChapterContent chapter, String baseUri, ContentResult out) throws IOException {
        Element content = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl()).select("div#content").first();
        if (content == null) {
            out.unexpected = true;
            return;
        }
        Pattern regex = Pattern.compile("\r|\n");
        Matcher matcher = regex.matcher("");

        // Tables inside the content block are dropped before cleaning. Afterwards every CR and LF
        // is stripped from the resulting HTML, so only the markup controls line breaks.
        content.select("table").remove();
        cleanElement(content, true);
        fixImages(content, bookName, cacheImages, tociOrphanImages, baseUri, chapter, true);

        // remove newlines
        matcher.reset(content.html()).find();
        // replaceAll resets the matcher and rescans from the start, so the preceding find does not
        // limit what is removed.
        chapter.content = matcher.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse rsp, NovelListResult result) {
        Elements items = doc.select("div#content > table.grid tr");
        if (items.size() > 1) {
            items.remove(0);
            // Only the latest-updates list, whose URL ends in 'toplastupdate/', has the author in
            // column 2; other lists have it in column 3.
            boolean isUpdate = url.endsWith("toplastupdate/");
            for (Element item : items) {
                if (item.children().size() < 6) continue;
                Element title = item.child(0).select("a").first();
                if (title == null) continue;
                Novel novel = new Novel(this);
                novel.name = title.text().trim();
                novel.url = title.absUrl("href");
                novel.intro = item.child(1).text();
                novel.author = item.child(isUpdate ? 2 : 3).text();
                novel.update = item.child(4).text().trim();
                result.novels.add(novel);
            }
            // Paging follows the same rule as parseSearchResults.
            if (result.novels.size() > 1) {
                Element elem = doc.select("div.pagelink > a.next").first();
                if (elem == null) {
                    elem = doc.select("div.pagelink > a").last();
                    if (elem != null && elem.absUrl("href").equals(rsp.getFinalUrl())) elem = null;
                }
                if (elem != null && !elem.text().trim().equals("1")) {
                    result.nextpageurl = elem.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bookName, List<ChapterLink> chapters, FetchStatus fetchStatus) {
        Elements links = doc.select("div#list > dl > dd > a");
        if (!links.isEmpty()) {
            // The list page URL's scheme and host are passed to replaceHost for every chapter
            // link.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            for (Element link : links) {
                ChapterLink chapter = new ChapterLink();
                chapter.name = link.text();
                chapter.url = replaceHost(link.absUrl("href"), scheme, host);
                chapters.add(chapter);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter-list and content requests always use https and the desktop host, whatever host
        // the stored URL has.
        return replaceHost(url, "https", "www.mzsw123.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "https", "www.mzsw123.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String id = getBookId(url);
        // A book id turns the URL into the mobile site's shu page for that id, e.g. id 74207 gives
        // '/shu/74207.html'.
        return id != null
            ? "https://m.mzsw123.com/shu/" + id + ".html"
            : url;
    }

    @Override
    public String getBookId(String url) {
        // The id is the second path segment, e.g. '/html/74207/' gives '74207'.
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> segs = Uri.parse(url).getPathSegments();
        String book_id = null;
        if (segs.size() >= 2) {
            String current = segs.get(0);
            // Only paths whose first segment is 'html' or 'shu' (any case) are recognised. The
            // first digit run of the second segment is the id, so '/shu/74207.html' becomes
            // '/html/74207/' on the desktop host; anything else returns null.
            if (current.equalsIgnoreCase("html") || current.equalsIgnoreCase("shu")) {
                Matcher matcher = Pattern.compile("\\d+").matcher(segs.get(1));
                if (matcher.find()) {
                    book_id = matcher.group();
                }
            }
        }
        return book_id == null ? null : "https://www.mzsw123.com/html/" + book_id + "/";
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // Sends the same charset name that getEncoding returns.
        headers.put("jieqiUserCharset", "big5");
    }

    @Override
    public String transformUrl(String url, boolean isCover) {
        // Example: id '74207' gives '74/74207/74207s.jpg', and id '123' gives '0/123/123s.jpg'.
        String id = getBookId(url);
        if (id == null) return null;
        // image/<id without its last three digits, or 0>/<id>/<id>s.jpg
        return "http://107.150.62.36/image/"
            + (id.length() > 3 ? id.substring(0, id.length() - 3) : "0") + "/"
            + id + "/" + id + "s.jpg";
    }
}
