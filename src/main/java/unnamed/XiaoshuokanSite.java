/*
 * Implements one NovelSite with a desktop user agent, GBK charset and 403 retry enabled. CSS
 * selectors turn search, list, chapter-index and chapter pages into Novel, ChapterLink and content
 * records. Search sends the keyword as a form field to a fixed endpoint and hands the response to
 * parseSearchResults. Book ids come from the digits of the last path segment. buildChapterUrl,
 * resolveUrl and transformUrl rebuild the index page, book page and cover image paths under
 * "/haokan/" and "/bookimg/" from that id.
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

class XiaoshuokanSite extends NovelSite {

    XiaoshuokanSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean shouldRetry403() {
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "www.xiaoshuokan.com";
    }

    @Override
    protected String getSiteName() {
        return "好看小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.xiaoshuokan.com/haokan/77115.html";
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean loadingImage) {
        Element title = doc.select("div.booktitle > h1").first();
        return title == null ? null : title.text().trim();
    }

    @Override
    protected void search(int page, String bookId, String keyword, boolean convert, NovelPageResult pr) throws IOException {
        Context context = getContext();
        if (convert)
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        String url = "https://www.xiaoshuokan.com/search.php";
        // The keyword goes in the form field "key" rather than the URL, so no URL encoding step is
        // done here, unlike a query-string search.
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder()
                .setUrl(url)
                .addFormParam(new FormParam("key", keyword))
                .build());
        if (!rsp.isSuccessful()) {
            pr.err = true;
            pr.errmsg = rsp.message() + " (" + rsp.code() + ")";
        } else {
            parseSearchResults(rsp, pr);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult pr) {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Elements items = doc.select("div.xsbody > table.grid > tbody > tr");
        // With at most one row in the grid there is nothing to parse, and no novels are added.
        if (items.size() <= 1)
            return;
        for (Element tr : items) {
            Elements children = tr.children();
            // Rows with fewer than six cells are skipped. Cell 0 gives the cover, cell 1 a nested
            // table, cell 2 the author and cell 4 the update time.
            if (children.size() < 6)
                continue;
            // The nested table needs at least three rows. Row 1 holds the intro and row 0 the h2
            // links: the first link gives name and URL, the second the category. A row with fewer
            // than two links is dropped even though its intro was already read.
            Elements tds = children.get(1).select("table > tbody > tr");
            if (tds.size() < 3)
                continue;
            Novel item = new Novel(this);
            item.intro = tds.get(1).text();

            tds = tds.get(0).select("h2 > a");
            if (tds.size() < 2)
                continue;
            Element a = tds.get(0);
            item.name = a.text();
            item.url = a.attr("href");
            item.category = tds.get(1).text();

            // The cover is read from the first cell's img, if it has one.
            Element img = children.get(0).select("img").first();
            if (img != null)
                item.cover = img.attr("src");
            item.author = children.get(2).text();
            item.update = children.get(4).text();
            pr.novels.add(item);
        }
    }

    @Override
    protected void parseContent(String bookId, String chapterId, SiteResponse rsp, boolean largeImage, boolean fetchImage, boolean deleteExistingImage, ChapterContent item, String alias, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Element article = doc.select("div.bookcontent").first();
        if (article == null) {
            result.unexpected = true;
        } else {
            // The chapter heading, ad box and bottom message are removed. unwrap keeps the
            // children of div#chapcontent in place while dropping the wrapper itself.
            article.select("div.chaptertitle").remove();
            article.select("div#adboxhide").remove();
            article.select("div#msg-bottom").remove();
            article.select("div#chapcontent").unwrap();
            cleanElement(article, true);
            fixImages(article, chapterId, largeImage, fetchImage, alias, item, true);
            item.content = article.html();
        }
    }

    @Override
    protected void parseNovelList(String bookCategory, Document doc, SiteResponse rsp, NovelListResult nr) {
        Elements results = doc.select("div#tab2_1 > ul.info");
        if (results.isEmpty())
            return;
        for (Element items : results) {
            Element name = items.select("li.title > h2 > a").first();
            if (name != null) {
                Novel item = new Novel(this);
                item.name = name.text();
                item.url = name.attr("href");
                name = items.select("li.title > a > img").first();
                if (name != null)
                    item.cover = name.attr("src");
                name = items.select("li.intro").first();
                if (name != null)
                    item.intro = name.ownText().trim();
                // The author is the link whose href starts with "/a/".
                name = items.select("li.title > a[href^=/a/]").first();
                if (name != null)
                    item.author = name.text();
                name = items.select("li.title > span.updatedate").first();
                if (name != null)
                    item.update = name.text().trim();
                // The last link in li.title counts as the category only when its href has exactly
                // one path segment. A link like "/a/x" is therefore not taken as a category.
                name = items.select("li.title > a").last();
                if (name != null && Uri.parse(name.attr("href")).getPathSegments().size() == 1)
                    item.category = name.text();
                nr.novels.add(item);
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bid, List<ChapterLink> chapterlist, FetchStatus fs) {
        Elements elements = doc.select("div.booklist > span");
        if (elements.isEmpty())
            return;
        Uri parsed = Uri.parse(url);
        String scheme = parsed.getScheme();
        String host = parsed.getHost();
        for (Element e : elements) {
            ChapterLink item = new ChapterLink();
            // Spans with class "v" are volume headings, kept with a name and no url. A heading
            // that is the last span has no chapters after it and is dropped.
            if (e.hasClass("v")) {
                if (e == elements.last())
                    break;
            } else {
                Element a = e.select("a").first();
                if (a == null)
                    continue;
                // Chapter links are rewritten to the scheme and host of the chapter-list URL.
                item.url = replaceHost(a.attr("href"), scheme, host);
            }
            item.name = e.text();
            chapterlist.add(item);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        String bookId = getBookId(bookUrl);
        // The chapter index lives at "/haokan/<id>/index.html", so the id "77115" gives
        // "/haokan/77115/index.html".
        return bookId != null ? "https://www.xiaoshuokan.com/haokan/" + bookId + "/index.html" : bookUrl;
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        return replaceUrlHost(bookUrl, "m.xiaoshuokan.com");
    }


    @Override
    public String getBookId(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // The id is the first digit run of the last path segment, so "/haokan/77115.html" gives
        // "77115". When that segment has no digits, the second segment is used, lowercased and
        // without ".html"; this throws when the path has fewer than two segments.
        Matcher m = Pattern.compile("\\d+").matcher(Uri.parse(url).getLastPathSegment());
        if (m.find()) {
            return m.group();
        }
        return paths.get(1).toLowerCase().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        int count = paths.size();
        String bookId = null;
        // Only "/haokan/..." paths with at least two segments resolve, using the first digit run
        // of the second segment. "/haokan/77115/index.html" maps to the book page
        // "/haokan/77115.html"; other paths return null.
        if (count >= 2 && paths.get(0).equalsIgnoreCase("haokan")) {
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(paths.get(1));
            if (m.find())
                bookId = m.group();
        }
        return bookId == null ? null : "https://www.xiaoshuokan.com/haokan/" + bookId + ".html";
    }

    @Override
    public String transformUrl(String chapterUrl, boolean large) {
        String bookId = getBookId(chapterUrl);
        // large is ignored, and the cover is always the "/bookimg/<id>.jpg" path for the book's
        // id.
        return bookId == null ? null : "https://www.xiaoshuokan.com/bookimg/" + bookId + ".jpg";
    }
}
