/*
 * Adapts a second novel site to NovelSite. Searches send a GBK-encoded keyword with a charset
 * cookie and follow one redirect by hand. Book, listing, chapter-list and content pages are
 * scraped with jsoup selectors. Book links found in listings are rewritten to end in /index.html,
 * the same form resolveUrl builds from the number in the second path segment. getBookId,
 * buildSearchUrl and transformUrl all read that second segment; transformUrl builds a cover image
 * path from it. Page requests from buildRequestFor carry the same referrer, GBK charset and cookie
 * as search, while getEncoding reports big5.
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

class MgyqwSource extends NovelSite {

    MgyqwSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.mgyqw.com";
    }

    @Override
    protected String getSiteName() {
        return "玫瑰言情網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.mgyqw.com/mgyqw/21603/index.html";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean online) {
        String result;
        // The title is the trimmed text of div.dirbt inside div.dirml, or null when that element
        // is missing.
        Element e = doc.select("div.dirml > div.dirbt").first();
        result = e == null ? null : e.text().trim();
        return result;
    }

    @Override
    protected void search(int site, String url, String keyword, boolean chinese, NovelPageResult result) throws IOException {
        Context context = getContext();
        // Conversion runs on characters before URLEncoder turns them into GBK percent escapes.
        // After encoding, the converter would see only escapes.
        if (chinese) {
            ChineseConverter cc = ChineseConverter.getInstance(context);
            keyword = cc.convert(keyword, false);
        }
        keyword = URLEncoder.encode(keyword, "gbk");
        // site 1 searches titles and any other value searches authors.
        url = site == 1 ? "http://www.mgyqw.com/modules/article/search.php?searchtype=articlename&searchkey=" + keyword
                : "http://www.mgyqw.com/modules/article/search.php?searchtype=author&searchkey=" + keyword;
        // Redirects are turned off so that a redirect response can be recognised and its Location
        // requested separately below.
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer("http://www.mgyqw.com")
                .setCharset("gbk")
                .addCookie("jieqiUserCharset", "gbk")
                .setFollowRedirects(false)
                .build());

        // A single redirect is followed, with a plain request that has no referrer, charset or
        // cookie. The value returned by getEncoding() is not kept.
        if (!resp.isSuccessful() && resp.isRedirect()) {
            url = resp.getLocation();
            resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
            getEncoding();
        }

        // On failure, errmsg holds the message and code and no novels are added.
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // When a div.blockcontent is present, its text is reported as the error and nothing else
        // on the page is read.
        Element e = doc.select("div.blockcontent").first();
        if (e != null) {
            result.err = true;
            result.errmsg = e.text();
        } else {
            // A tbody#tbody_list table is parsed as a list of results. Without one, the page is
            // read as a single book page.
            Elements rows = doc.select("tbody#tbody_list > tr");
            if (rows.size() > 0) {
                Novel novel;
                for (Element row : rows) {
                    // Rows need at least seven cells and a link in the first cell. Cell 0 gives
                    // the name and link, cell 2 the author, cell 3 the category, and cell 6 the
                    // update text.
                    if (row.children().size() < 7) {
                        continue;
                    }
                    Element atag = row.child(0).select("a").first();
                    if (atag == null) {
                        continue;
                    }
                    novel = new Novel(this);
                    novel.name = atag.text();
                    // For example, a link to /gbk/mgyqw/123.html becomes /mgyqw/123/index.html.
                    // replace acts on every occurrence of ".html".
                    String href = atag.absUrl("href").replace("gbk/", "").replace(".html", "/index.html");
                    novel.url = href;

                    // A second link in the first cell supplies the intro text.
                    if (row.child(0).select("a").size() > 1) {
                        novel.intro = row.child(0).select("a").last().text();
                    }

                    novel.author = row.child(2).text();
                    // Angle brackets are stripped from the update text.
                    String update = row.child(6).text().replaceAll("<|>", "");
                    novel.update = update;
                    novel.category = row.child(3).text();
                    result.novels.add(novel);
                }

                // The next-page link prefers a.next in div.pagelink, else the last link there. A
                // last link whose text is "1" means there is no further page.
                if (result.novels.size() > 1) {
                    e = doc.select("div.pagelink > a.next").first();
                    if (e == null) {
                        e = doc.select("div.pagelink > a").last();
                    }
                    if (e != null && !e.text().trim().equals("1")) {
                        result.nextpageurl = e.absUrl("href");
                    }
                }
            } else {
                Element root = doc.select("div.zpL1nei").first();
                if (root != null) {
                    Element info = root.select("div.zpdfmR4").first();
                    if (info != null) {
                        Element link = info.select("div.zpdfmR4_frcon00 > a").first();
                        if (link != null) {
                            Novel novel = new Novel(this);
                            String href = link.attr("href");
                            // An empty, blank or "#" href makes the URL come from the page's final
                            // URL instead, e.g. /mgyqw/123.html becomes /mgyqw/123/index.html.
                            // Otherwise the link's absolute URL is used with "gbk/" removed.
                            novel.url = href == null || href.trim().length() == 0 || href.trim().equals("#")
                                    ? response.getFinalUrl().replace(".html", "/index.html")
                                    : link.absUrl("href").replace("gbk/", "");

                            // This lookup calls first().text() with no null check, so it expects a
                            // span under div.zpdfmR1.
                            novel.name = root.select("div.zpdfmR1 > span").first().text();
                            Element e1 = root.select("div.zpdfmR1 > a").first();
                            if (e1 != null) {
                                novel.author = e1.text();
                            }
                            Elements spans = root.select("div.zpdfmR2 > span");
                            // With at least four spans, the fourth span's own text is the update
                            // and a link in the first span is the category.
                            if (spans.size() > 3) {
                                novel.update = spans.get(3).ownText().replaceAll("<|>", "");

                                e1 = spans.get(0).select("a").first();
                                if (e1 != null) {
                                    novel.category = e1.text();
                                }
                            }
                            e1 = root.select("div.zpdfmpic > img").first();
                            if (e1 != null) {
                                novel.cover = e1.absUrl("src");
                            }
                            // The intro is the text of div#div_jj2 after its div.bookinfo2
                            // children are removed.
                            e1 = root.select("div#div_jj2").first();
                            if (e1 != null) {
                                e1.select("div.bookinfo2").remove();
                                novel.intro = e1.text();
                            }
                            result.novels.add(novel);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse response, boolean saveImages, boolean showRedLink, boolean showUnknownImg, ChapterContent result, String html, ContentResult parseResult) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Content comes from div#div_readContent, falling back to div.zjContent. If neither exists
        // the result is flagged unexpected and left empty.
        Element body = doc.select("div#div_readContent").first();
        if (body == null) {
            body = doc.select("div.zjContent").first();
            if (body == null) {
                parseResult.unexpected = true;
                return;
            }
        }
        // Divs whose class starts with readad are removed before cleaning.
        body.select("div[class^=readad]").remove();
        cleanElement(body, true);
        fixImages(body, baseUrl, saveImages, showRedLink, html, result, true);
        result.content = body.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        // Listing pages take one of two layouts: the same results table that search uses, or table
        // cells each holding one entry.
        Elements rows = doc.select("tbody#tbody_list > tr");
        if (rows.size() > 0) {
            parseRankedTable(result, doc, rows);
        } else {
            rows = doc.select("div.roomtable > table > tbody > tr > td");
            if (rows.size() > 0) {
                parseSimpleList(result, rows);
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String book, List<ChapterLink> chapters, FetchStatus status) {
        // Chapters come from rows of table.ml_tab.
        Element e = doc.select("table.ml_tab").first();
        if (e != null) {
            Elements trs = e.select("tbody > tr");
            if (!trs.isEmpty()) {
                ChapterLink chapter;
                Elements tds;
                for (Element tr : trs) {
                    tds = tr.children();
                    int index = 0;
                    // Links are read column by column, one row of links per pass
                    boolean stop = tds.isEmpty();
                    // Each pass takes the index-th link of every cell from left to right and stops
                    // at the first cell that lacks one. For example, cells [a1,a2] and [b1] add
                    // a1, b1, then a2, and stop at the second cell on index 1.
                    do {
                        for (Element td : tds) {
                            Elements as = td.select("a");
                            if (as.size() <= index) {
                                stop = true;
                                break;
                            }
                            e = as.get(index);
                            chapter = new ChapterLink();
                            chapter.name = e.text();
                            chapter.url = e.absUrl("href");
                            chapters.add(chapter);
                        }
                        index++;
                    } while (!stop);
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildSearchUrl(String url) {
        String bookId = getBookId(url);
        // A URL with an id is replaced by the mobile host's page <id>.html. Without an id the URL
        // is returned unchanged.
        return bookId == null ? url : "http://m.mgyqw.com/mgyqw/" + bookId + ".html";
    }

    @Override
    public String getBookId(String url) {
        String result = null;
        List<String> paths = Uri.parse(url).getPathSegments();
        // The second path segment is returned as is. /mgyqw/123/index.html gives 123, but
        // /mgyqw/123.html gives 123.html, and fewer than two segments give null.
        if (paths.size() >= 2) {
            result = paths.get(1);
        }
        return result;
    }

    @Override
    public String resolveUrl(String url) {
        String resolvedUrl = null;
        String bookId = null;
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        // Only paths whose first segment is mgyqw are accepted. The id is the first run of digits
        // in the second segment, so /mgyqw/123.html and /mgyqw/123/index.html both resolve to
        // /mgyqw/123/index.html.
        if (paths.size() >= 2 && paths.get(0).equalsIgnoreCase("mgyqw")) {
            String path = paths.get(1);
            Pattern pattern = Pattern.compile("\\d+");
            Matcher m = pattern.matcher(path);
            if (m.find()) {
                bookId = m.group();
            }
        }
        if (bookId != null) {
            resolvedUrl = "http://www.mgyqw.com/mgyqw/" + bookId + "/index.html";
        }
        return resolvedUrl;
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Every page request carries the same referrer, GBK charset and cookie as the search
        // request.
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer("http://www.mgyqw.com/")
                .setCharset("gbk")
                .addCookie("jieqiUserCharset", "gbk")
                .build();
    }

    @Override
    public String transformUrl(String url, boolean online) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        // This needs more than two path segments, such as /mgyqw/12345/index.html. dir is the id
        // without its last three characters, giving /files/article/image/12/12345/12345s.jpg. An
        // id of three characters or fewer uses dir 0, and shorter paths give null.
        if (paths != null && paths.size() > 2) {
            String book = paths.get(1);
            String dir = "0";
            int count = book.length();
            if (count > 3) {
                dir = book.substring(0, count - 3);
            }
            url = "http://www.mgyqw.com/files/article/image/" + dir + "/" + book + "/" + book + "s.jpg";
        } else {
            url = null;
        }
        return url;
    }

    private void parseRankedTable(NovelListResult result, Document doc, Elements rows) {
        Novel novel;
        for (Element row : rows) {
            // The checks match those in parseSearchResults, but here only ".html" is rewritten and
            // any gbk/ segment stays in the URL.
            if (row.children().size() < 7) {
                continue;
            }
            Element atag = row.child(0).select("a").first();
            if (atag == null) {
                continue;
            }
            novel = new Novel(this);
            novel.name = atag.text();
            String href = atag.absUrl("href").replace(".html", "/index.html");
            novel.url = href;

            if (row.child(0).select("a").size() > 1) {
                novel.intro = row.child(0).select("a").last().text();
            }

            novel.author = row.child(2).text();
            String update = row.child(6).text().replaceAll("<|>", "");
            novel.update = update;
            novel.category = row.child(3).text();
            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            Element e = doc.select("div.pagelink > a.next").first();
            if (e == null) {
                e = doc.select("div.pagelink > a").last();
            }
            if (e != null && !e.text().trim().equals("1")) {
                result.nextpageurl = e.absUrl("href");
            }
        }
    }

    private void parseSimpleList(NovelListResult result, Elements rows) {
        Novel novel;
        Element atag;
        for (Element row : rows) {
            novel = new Novel(this);
            // Each cell is one entry named by its full text and linked by its first anchor. Cells
            // without an anchor are skipped, and kept entries are marked authoronly.
            novel.name = row.text();
            atag = row.select("a").first();
            if (atag == null) {
                continue;
            }
            novel.url = atag.absUrl("href");
            novel.authoronly = true;
            result.novels.add(novel);
        }
    }
}
