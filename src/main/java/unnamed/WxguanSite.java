/*
 * Adapts the shared NovelSite scraping flow to one site by answering its hooks: fixed identity
 * values, a GBK charset, CSS selectors that turn fetched pages into Novel, ChapterLink and
 * chapter-text records, and URL rewrites between desktop and mobile hosts. Search takes two
 * requests in a fixed order. A script is fetched first to recover a hidden form value, and only
 * then is the query URL built and fetched. resolveUrl and getBookId both read the
 * "/wenzhang/<sub>/<id>/" path shape. transformUrl makes its own blocking request to scrape a
 * cover image.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class WxguanSite extends NovelSite {
    WxguanSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.wxguan.com";
    }

    @Override
    protected String getSiteName() {
        return "文學館";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.xwxguan.com/wenzhang/0/717/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean loadingImage) {
        Element info = doc.select("div.info > h2").first();
        return info == null ? null : info.text().trim();
    }

    @Override
    protected void search(int page, String bookId, String keyword, boolean convert, NovelPageResult pr) throws IOException {
        // The query endpoint needs the hidden "s" value first. A failure here ends the search with
        // err set and the HTTP message and code, before any query is sent.
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl("https://m.xwxguan.com/xxgg/common.js").build());
        if (!rsp.isSuccessful()) {
            pr.err = true;
            pr.errmsg = rsp.message() + " (" + rsp.code() + ")";
        } else {
            String s = rsp.getBodyString();
            // the search form's hidden "s" value is embedded in the script
            Pattern p = Pattern.compile("name=[\\\\\"]*s[\\\\\"]*\\s*value=[\\\\\"]*([^\\\\\"]+)[\\\\\"]*");
            Matcher m = p.matcher(s);
            String searchname = null;
            if (m.find())
                searchname = m.group(1);
            // Without the value the query URL cannot be built, so the result is flagged unexpected
            // rather than as an HTTP error.
            if (TextUtils.isEmpty(searchname)) {
                pr.unexpected = true;
            } else {
                Context context = getContext();
                if (convert)
                    keyword = ChineseConverter.getInstance(context).convert(keyword, false);
                String encoded;
                // The keyword is percent-encoded in the charset that getEncoding returns (GBK),
                // after the optional Chinese conversion, so the query bytes use the same charset
                // the site is read with.
                encoded = URLEncoder.encode(keyword, getEncoding());
                String url = "https://m.xwxguan.com/s.php?s=" + searchname + "&q=" + encoded;
                rsp = execute(new SiteRequest.RequestBuilder()
                        .setUrl(url)
                        .setReferrer("https://m.xwxguan.com/")
                        .build());
                if (!rsp.isSuccessful()) {
                    pr.err = true;
                    pr.errmsg = rsp.message() + " (" + rsp.code() + ")";
                } else {
                    parseSearchResults(rsp, pr);
                }
            }
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult pr) {
        // Each div.bookbox becomes one Novel. Boxes without an h4.bookname link are skipped, and
        // any other field stays unset when its element is missing.
        Elements results = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl())
                .select("div.bookbox");
        if (!results.isEmpty())
            for (Element bookbox : results) {
                Element bookname = bookbox.select("h4.bookname > a").first();
                if (bookname == null)
                    continue;
                Novel item = new Novel(this);
                item.name = bookname.text();
                item.url = bookname.attr("href");
                Element category = bookbox.select("div.cat").first();
                if (category != null)
                    item.category = category.text().trim().replace("分类：", "");
                Element author = bookbox.select("div.author").first();
                if (author != null)
                    item.author = author.text().trim().replace("作者：", "");
                Element update = bookbox.select("div.udapte > a").first();
                if (update != null)
                    item.intro = update.text().trim();
                Element cover = bookbox.select("div.bookimg img").first();
                if (cover != null)
                    item.cover = cover.attr("src");
                pr.novels.add(item);
            }
    }

    @Override
    protected void parseContent(String bookId, String chapterId, SiteResponse rsp, boolean largeImage, boolean fetchImage, boolean deleteExistingImage, ChapterContent item, String alias, ContentResult result) throws IOException {
        Element article = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl()).select("div#content").first();
        if (article == null) {
            result.unexpected = true;
        } else {
            // Every nested div inside the content block is dropped before cleaning, leaving only
            // the block's own text and inline markup.
            article.select("div").remove();
            cleanElement(article, true);
            fixImages(article, chapterId, largeImage, fetchImage, alias, item, true);
            String content = article.html();
            // html() serialises literal ampersands as "&amp;", and these are turned back into "&"
            // in the stored content. The contains test skips the replace pass when none occur.
            if (content.contains("&amp"))
                content = content.replace("&amp;", "&");
            item.content = content;
        }
    }

    @Override
    protected void parseNovelList(String bookCategory, Document doc, SiteResponse rsp, NovelListResult nr) {
        // Each row's element children are read by position: 0 is the bracketed category, 1 the
        // name link, 2 the intro, 3 the author and 4 the update time. child(n) throws on a row
        // with fewer than five children.
        Elements result = doc.select("div.l > ul > li");
        if (result.isEmpty())
            return;
        for (Element element : result) {
            Element name = element.child(1)
                    .select("a").first();
            if (name != null) {
                Novel item = new Novel(this);
                item.name = name.text();
                item.url = name.attr("href");
                // Brackets are removed, so "[X]" becomes "X".
                item.category = element.child(0).text().trim().replaceAll("\\[|\\]", "");
                item.intro = element.child(2).text().trim();
                item.author = element.child(3).text().trim();
                item.update = element.child(4).text().trim();
                nr.novels.add(item);
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bid, List<ChapterLink> chapterlist, FetchStatus fs) {
        Element list = doc.select("div.listmain > dl").first();
        if (list == null)
            return;
        Elements elements = list.children();
        if (elements.isEmpty())
            return;
        Uri parsed = Uri.parse(url);
        String host = parsed.getHost();
        // skipping changes only at dt headings. A heading containing "最新章节" turns it on and any
        // other heading turns it off, so the latest-chapters block and its own heading are left
        // out of the list.
        boolean skipping = false;
        for (Element e : elements) {
            if (e.outerHtml().startsWith("<dt")) {
                String text = e.text();
                skipping = text.contains("最新章节");
            }
            if (skipping)
                continue;
            // Headings that are not skipped are kept as name-only entries with no url. dd rows
            // without a link are dropped.
            ChapterLink item = new ChapterLink();
            item.name = e.text();
            if (e.outerHtml().startsWith("<dd")) {
                Element a = e.select("a").first();
                if (a == null)
                    continue;
                // Chapter links are rewritten to the host of the chapter-list URL being parsed.
                item.url = replaceUrlHost(a.attr("href"), host);
            }
            chapterlist.add(item);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        // Chapter lists go to the desktop host over https, content URLs to the desktop host, and
        // searches to the mobile host.
        return replaceHost(bookUrl, "https", "www.xwxguan.com");
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        return replaceUrlHost(chapterUrl, "www.xwxguan.com");
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        return replaceUrlHost(bookUrl, "m.xwxguan.com");
    }

    @Override
    public String getBookId(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // The book id is the third path segment, so "/wenzhang/0/717/" gives "717". A URL with
        // fewer than three segments throws.
        return paths.get(2);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        int count = paths.size();
        String sub = null, bookId = null;
        // Only paths that start with "wenzhang" and have at least three segments resolve; anything
        // else returns null. For "/wenzhang/12/12345/1.html" the result is the book root
        // "/wenzhang/12/12345/" on the desktop host, over http.
        if (count >= 3 && paths.get(0).equalsIgnoreCase("wenzhang")) {
            sub = paths.get(1);
            bookId = paths.get(2);
        }
        if (bookId == null)
            return null;
        if (sub == null) {
            sub = "0";
            if (bookId.length() > 3)
                sub = bookId.substring(0, bookId.length() - 3);
        }
        return "http://www.xwxguan.com/wenzhang/" + sub + "/" + bookId + "/";
    }

    @Override
    public String transformUrl(String chapterUrl, boolean large) {
        // Large images are never offered here, and null means no cover.
        if (large)
            return null;
        // The cover lookup makes a blocking request for the same path on the mobile host and reads
        // the img in div.book_info > div.cover. An unsuccessful response, a missing element or an
        // IOException all give null.
        String bookUrl = replaceUrlHost(chapterUrl, "m.xwxguan.com");
        try {
            SiteResponse rsp = execute(new SiteRequest.RequestBuilder()
                    .setUrl(bookUrl)
                    .build());
            if (rsp.isSuccessful()) {
                Element coverElement = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl())
                        .select("div.book_info > div.cover > img").first();
                if (coverElement != null)
                    return coverElement.attr("src");
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
