/*
 * Connects a GBK-encoded light-novel site to NovelSite by posting its search form and scraping
 * search results, catalogue pages, chapter tables and chapter bodies out of jsoup documents. The
 * shared key is the book id that getBookId reads from an "aid" or "id" query parameter. Search and
 * catalogue parsing turn that id into a reader.php URL, buildSearchUrl turns it into an
 * articleinfo.php URL and transformUrl turns it into a cover image path. Fetching, cleaning and
 * image handling go through inherited helpers such as execute, cleanElement and fixImagesList.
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

public class SuixwNovelSource extends NovelSite {

    public SuixwNovelSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected String getSiteTag() {
        return "book.suixw.com";
    }

    @Override
    protected String getSiteName() {
        return "隨想輕小說";
    }

    @Override
    protected String getBackupCookieHost() {
        // Returns the reader page of one fixed book rather than the bare host.
        return "http://book.suixw.com/modules/article/reader.php?aid=1592";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean reflux) {
        Element title = doc.select("div#title").first();
        // Returns null when the page has no div#title, so callers must cope with a missing title.
        return title == null ? null : title.text().trim();
    }

    @Override
    protected void search(int querytype, String site, String keys, boolean trans, NovelPageResult result)
            throws IOException {
        Context ctx = getContext();
        // 1: search by book name, otherwise by author
        String stype = querytype == 1 ? "articlename" : "author";
        // The keywords go through ChineseConverter only when trans is set, before they are posted.
        keys = trans ? ChineseConverter.getInstance(ctx).convert(keys, false) : keys;
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl("http://book.suixw.com/modules/article/search.php")
                .addFormParam(new FormParam("searchtype", stype), new FormParam("searchkey", keys),
                        new FormParam("Submit", " 搜 索 ")).build();
        SiteResponse resp = execute(req);
        if (!resp.isSuccessful()) {
            result.err = true;
            // On failure no novels are added and errmsg takes the form "Not Found (404)".
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements elems = doc.select("div#content > table.grid > tbody > tr");
        // A table with fewer than two rows has at most the header row, so nothing is parsed and no
        // next page is set.
        if (elems.size() < 2) {
            return;
        }
        // Remove header
        elems.remove(0);
        // Parse results
        for (Element each : elems) {
            // Cells are read by position: 0 holds the title link, 1 the intro, 2 the author and 4
            // the update time, while cell 3 is ignored.
            Element title = each.child(0).select("a").first();
            if (title == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = title.text();
            String bid = getBookId(title.attr("href"));
            // Rows whose link has neither aid nor id are dropped even though a Novel was already
            // built.
            if (bid == null) {
                continue;
            }
            // The book URL is always rebuilt, so a link to articleinfo.php?id=1592 is stored as
            // reader.php?aid=1592.
            novel.url = "http://book.suixw.com/modules/article/reader.php?aid=" + bid;
            novel.intro = each.child(1).text();
            novel.author = each.child(2).text();
            novel.update = each.child(4).text();
            result.novels.add(novel);
        }
        // Locate next page URL
        if (result.novels.size() > 1) {
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) {
                // Without an explicit "next" link, the last pager link is tried instead.
                next = doc.select("div.pagelink > a").last();
            }
            // The candidate is rejected if it resolves back to the current page or reads "1",
            // which would loop to the start; the raw href is stored, not the absolute URL.
            if (next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1")) {
                result.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseContent(String bookUrl, String chapterUrl, SiteResponse resp, boolean loadImage,
                                       boolean trans, boolean reflux, ChapterContent chapter, String cachePath,
                                       ContentResult risult) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element content = doc.select("div#content").first();
        if (content == null) {
            risult.unexpected = true;
            return;
        }
        // Matches each single CR or LF character, used below to flatten the chapter HTML.
        Pattern bre = Pattern.compile("\r|\n");
        Matcher matcher = bre.matcher("");
        cleanElement(content, true);
        // Parse the actual images
        Elements images = content.select("img");
        if (!images.isEmpty()) {
            for (Element img : images) {
                String src = img.attr("src");
                // Proxied images carry the real address in the "url" query parameter
                Uri uri = Uri.parse(src);
                String target = uri.getQueryParameter("url");
                if ((target == null) || (target.trim().length() <= 0)) {
                    target = src;
                }
                if (target.contains("wenku8")) {
                    // Only the .cn domain is rewritten to .com; other image hosts pass through
                    // unchanged.
                    target = target.replace("wenku8.cn", "wenku8.com");
                }
                img.attr("src", target);
            }
            // fixImagesList receives the elements whose src values were just rewritten, so it sees
            // the real addresses.
            fixImagesList(images, chapterUrl, loadImage, trans, cachePath, chapter);
        }
        // Remove all line breaks
        matcher.reset(content.html()).find();
        chapter.content = matcher.replaceAll("");
    }

    @Override
    protected void parseNovelList(String tag, Document doc, SiteResponse resp, NovelListResult result) {
        // Each catalogue entry is a div whose second child holds both the bold title link and the
        // author and update text.
        Elements list = doc.select("div#centerm > table.grid > tbody > tr > td > div");
        if (list.isEmpty()) {
            return;
        }
        // Each pattern captures the text after a full-width colon label, up to the next tag.
        Pattern re1 = Pattern.compile("作者：([^<]+)");
        Pattern re2 = Pattern.compile("最后更新：([^<]+)");
        // A single Matcher is reused: reset binds it to the new HTML and usePattern switches
        // between the two patterns.
        Matcher matcher = re1.matcher("");
        for (Element each : list) {
            if (each.children().size() < 2) {
                continue;
            }
            Element title = each.child(1).select("b > a").first();
            if (title == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = title.text().trim();
            String bid = getBookId(title.attr("href"));
            if (bid == null) {
                continue;
            }
            novel.url = "http://book.suixw.com/modules/article/reader.php?aid=" + bid;
            // Parse cover image
            Element cover = each.select("a > img").first();
            if (cover != null) {
                novel.cover = cover.attr("src");
            }
            // Parse author and last update
            if (each.children().size() > 1) {
                // The fields are matched against child(1)'s raw HTML, and a missing label leaves
                // the field unset.
                if (matcher.reset(each.child(1).html()).usePattern(re1).find()) {
                    novel.author = matcher.group(1).trim();
                }
                if (matcher.reset(each.child(1).html()).usePattern(re2).find()) {
                    novel.update = matcher.group(1).trim();
                }
            }
            result.novels.add(novel);
        }
        // Locate next page URL
        if (result.novels.size() > 1) {
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) {
                next = doc.select("div.pagelink > a").last();
            }
            if (next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1")) {
                result.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse resp, String cachePath,
                                     List<ChapterLink> output, FetchStatus status) {
        // Cells with class vcss become volume headings with no URL, and every other cell must
        // contain a non-blank link to become a chapter.
        Elements elems = doc.select("table.acss > tbody > tr > td");
        if (elems.isEmpty()) {
            return;
        }
        for (Element each : elems) {
            if (each.hasClass("vcss")) {
                ChapterLink chap = new ChapterLink();
                chap.name = each.text();
                output.add(chap);
            } else {
                Element a2 = each.select("a").first();
                if (a2 == null) {
                    continue;
                }
                String url = a2.attr("href");
                if (url == null || url.trim().length() == 0) {
                    continue;
                }
                ChapterLink chap = new ChapterLink();
                chap.name = each.text();
                chap.url = url;
                output.add(chap);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    /*----------------------------------------------------------*
     * URL Helpers
     *----------------------------------------------------------*/

    @Override
    protected String buildSearchUrl(String url) {
        // Reader or info URLs are mapped to the articleinfo.php page; URLs with no book id are
        // returned unchanged.
        String bid = getBookId(url);
        if (bid != null) {
            return "http://book.suixw.com/modules/article/articleinfo.php?id=" + bid;
        }
        return url;
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        String aid = uri.getQueryParameter("aid");
        // A blank aid falls through to "id", and the method returns null when neither parameter is
        // present.
        if (aid != null && aid.trim().length() != 0) {
            return aid;
        }
        return uri.getQueryParameter("id");
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        // Only URLs whose path begins with "modules" and has at least two segments are accepted;
        // "aid" wins over "id" whenever it is present, even if blank.
        if (segs.size() < 2 || !segs.get(0).equalsIgnoreCase("modules")) {
            return null;
        }
        String aid = uri.getQueryParameter("aid");
        if (aid == null) {
            aid = uri.getQueryParameter("id");
        }
        if (aid == null) {
            return null;
        }
        return "http://book.suixw.com/modules/article/reader.php?aid=" + aid;
    }

    @Override
    public String transformUrl(String url, boolean forCover) {
        String bid = getBookId(url);
        if (bid == null) {
            return null;
        }
        // The image directory is the id minus its last three characters, so id "1592" gives
        // .../image/1/1592/1592s.jpg, while ids of three or fewer characters use directory "0".
        String direct = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
        return "http://book.suixw.com/files/article/image/" + direct + "/" + bid + "/" + bid + "s.jpg";
    }
}
