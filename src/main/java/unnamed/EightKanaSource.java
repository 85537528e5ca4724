/*
 * Adapts a book site to the shared novel source: keyword search and category listings become Novel
 * entries, a book page becomes a chapter list with volume headers, and a chapter page becomes
 * cleaned text. The login state counts as saved once the "userkey" cookie exists; chapter pages
 * that show a login form or a purchase flag produce a notice or a vip result instead of text.
 * Next-page URLs for search and listings come from the pager's "»" link, whose page attribute is
 * written into the current URL. resolveUrl and getBookId both work on the book/<id>.html path
 * form.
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

/**
 * 不可能世界
 */
class EightKanaSource extends NovelSite {
    EightKanaSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected int getSiteIndex() {
        return 22;
    }

    @Override
    protected String getSiteTag() {
        return "www.8kana.com";
    }

    @Override
    protected String getSiteName() {
        return "不可能世界";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.8kana.com/book/10103.html";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String getBackupHost() {
        return "http://www.8kana.com/home/passport/login?returnUrl=http://www.8kana.com/";
    }

    @Override
    protected boolean hasLoginCookie() {
        return true;
    }

    @Override
    protected boolean hasSavedCookie() {
        // Only the "userkey" cookie counts as a saved login; other cookies are ignored here.
        return getCookieMap().containsKey("userkey");
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean errorOnNotFound) {
        Element e = doc.select("div.bookContain_Title h2").first();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int pageNumber, String originKeywords, String encodedKeywords, boolean zhConvert, NovelPageResult results) throws IOException {
        // Keywords may be converted by ChineseConverter before URL-encoding with getEncoding. The
        // request always asks for page 1; later pages come through the nextpageurl set in
        // parseSearchResults.
        String url = "http://www.8kana.com/www/search?page=1&keyword=" + URLEncoder.encode(zhConvert ? ChineseConverter.getInstance(getContext()).convert(encodedKeywords, false) : encodedKeywords, getEncoding());
        SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (!response.isSuccessful()) {
            results.err = true;
            results.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, results);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse result, NovelPageResult results) {
        String html = result.getBodyString();
        Document doc = HtmlParser.parse(html, result.getFinalUrl());
        // Each child div is one hit: child 0 holds the link and cover, child 1 the details. A hit
        // is added only when both the link and the title are found.
        Elements items = doc.select("div.results_details > div");
        if (!items.isEmpty()) {
            for (Element item : items) {
                Element aght = item.child(0).select("a").first();
                if (aght != null) {
                    Novel novel = new Novel(this);
                    novel.url = aght.absUrl("href");

                    Element imgg = item.child(0).select("a > img").first();
                    if (imgg != null) {
                        novel.cover = imgg.absUrl("src");
                    }

                    Element intro = item.child(1).select("div > p.results_del_R_text").first();
                    if (intro != null) {
                        novel.intro = intro.text();
                    }

                    Element title = item.child(1).select("div > a.results_del_R_bookname").first();
                    if (title != null) {
                        novel.name = title.text();

                        Element author = item.child(1).select("div > a.results_del_R_writername").first();
                        if (author != null) {
                            novel.author = author.text();
                        }

                        Element update = item.child(1).select("div > span.results_del_R_time").first();
                        if (update != null) {
                            novel.update = update.text();
                        }

                        Element category = item.child(1).select("div.results_del_R_book > span").first();
                        if (category != null) {
                            // Square brackets are stripped, e.g. "[Fantasy]" becomes "Fantasy".
                            novel.category = category.text().trim().replaceAll("\\[|\\]", "");
                        }

                        results.novels.add(novel);
                    }
                }
            }

            if (results.novels.size() > 1) {
                Element next = doc.select("div.informPageIn > ul > li > a:contains(»)").first();
                if (next != null) {
                    String nextUrl = result.getFinalUrl();
                    Uri uri = Uri.parse(nextUrl);
                    String nextPage = next.attr("page");
                    if (nextPage != null && nextPage.trim().length() > 0) {
                        // With "&page" already in the URL the number is replaced unless it equals
                        // the current page. Otherwise page is appended unless it is "1", e.g.
                        // "search?page=1&keyword=k" has no "&page", so page "2" gives
                        // "search?page=1&keyword=k&page=2".
                        if (nextUrl.contains("&page")) {
                            String currPage = uri.getQueryParameter("page");
                            if (!currPage.equals(nextPage)) {
                                nextUrl = nextUrl.replaceFirst("page=\\d+", "page=" + nextPage);
                                results.nextpageurl = nextUrl;
                            }
                        } else {
                            if (!nextPage.equals("1")) {
                                nextUrl = nextUrl + "&page=" + nextPage;
                                results.nextpageurl = nextUrl;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String domain, String uri, SiteResponse response, boolean allFloors, boolean addImgRefer, boolean abs, ChapterContent content, String contentFilter, ContentResult result) throws IOException {
        String html = response.getBodyString();
        Document doc = HtmlParser.parse(html, response.getFinalUrl());

        // A login prompt sets notice text as the content without an error flag; a purchase flag
        // only sets vip.
        if (html.contains("kana.loadLoginForm")) {
            content.content = "請先登入. 如果已經登入, 請先登出再登入看看.";
        } else if (html.contains("var NeedBuy = '1'")) {
            result.vip = true;
        } else {
            // div#read_text is tried first and div.myContent second; with neither present the page
            // is marked unexpected.
            Element article = doc.select("div#read_text").first();
            if (article == null) {
                article = doc.select("div.myContent").first();
                if (article == null) {
                    result.unexpected = true;
                    return;
                }
            }
            Matcher m = Pattern.compile("\r|\n").matcher("");
            // Spans inside paragraphs and the p#-2 paragraph are removed before cleanElement and
            // fixImages run.
            article.select("p > span").remove();
            article.select("p#-2").remove();
            cleanElement(article, true);
            fixImages(article, uri, allFloors, addImgRefer, contentFilter, content, true);
            m.reset(article.html()).find();
            // All carriage returns and line feeds are stripped from the HTML, e.g.
            // "<p>a</p>\n<p>b</p>" becomes "<p>a</p><p>b</p>".
            content.content = m.replaceAll("");
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult results) {
        // Each anchor linking under /book/ is one book.
        Elements items = doc.select("div.classPage_books_B_R > a[href^=/book/]");
        if (!items.isEmpty()) {
            for (Element item : items) {
                Novel novel = new Novel(this);
                novel.url = item.absUrl("href");

                // The name comes from the hidden BookName input, or else from the nested span
                // text; an anchor with neither is skipped.
                Element title = item.select("input[name=BookName]").first();
                if (title == null) {
                    title = item.select("div > span > span").first();
                    if (title == null) {
                        continue;
                    }
                    novel.name = title.text().trim();
                } else {
                    novel.name = title.attr("value");
                }

                Element img = item.select("input[name=Cover]").first();
                if (img != null) {
                    novel.cover = img.attr("value");
                }

                Element category = item.select("input[name=bookClassName]").first();
                // A category value of "0" counts as no category.
                if (category != null && !category.attr("value").trim().equalsIgnoreCase("0")) {
                    novel.category = category.attr("value").trim();
                }

                Element author = item.select("input[name=authorName]").first();
                if (author != null) {
                    novel.author = author.attr("value").trim();
                }

                results.novels.add(novel);
            }

            if (results.novels.size() > 1) {
                Element next = doc.select("div.PageBox > div > ul > li > a:contains(»)").first();
                if (next != null) {
                    String nextPage = next.attr("page");
                    if (nextPage != null && nextPage.trim().length() > 0) {
                        // A "?page" URL gets its number replaced; otherwise the parameter goes
                        // before ".html", e.g. "list/1.html" with page 2 becomes
                        // "list/1?page=2.html". replace removes every ".html", not just the last.
                        if (url.contains("?page")) {
                            results.nextpageurl = url.replaceFirst("page=\\d+", "page=" + nextPage);
                        } else {
                            results.nextpageurl = url.replace(".html", "") + "?page=" + nextPage + ".html";
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String titleFilter, List<ChapterLink> chapterLinks, FetchStatus result) {

        getContext();

        Element ul = doc.select("div.chapter_con > ul").first();
        if (ul != null) {
            Elements items = ul.children();
            if (!items.isEmpty()) {
                for (Element item : items) {

                    // Volume headers carry a name only, no link
                    Element title = item.select("div.mainListTl span").first();
                    if (title != null) {
                        ChapterLink chapterLink = new ChapterLink();
                        chapterLink.name = title.text().trim();
                        chapterLinks.add(chapterLink);
                        continue;
                    }

                    title = item.select("a > div.ListName").first();
                    if (title != null) {
                        ChapterLink chapterLink = new ChapterLink();
                        chapterLink.name = title.text().trim();
                        chapterLink.url = title.parent().absUrl("href");
                        // A chapter is marked vip when its item contains a chapter_con_VIP
                        // element.
                        chapterLink.vip = item.select("div.chapter_con_VIP").first() != null;
                        chapterLinks.add(chapterLink);
                    }
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Only the host is swapped for the mobile one; path and query stay.
        return replaceUrlHost(url, "m.8kana.com");
    }

    @Override
    public String getBookId(String url) {
        // The book id is the last path segment without ".html", e.g. "/book/10103.html" gives
        // "10103".
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // At least two path segments are needed, such as book/10103.html; "book" and "list"
        // sections both map to the book/<id>.html form, e.g. "/list/10103.html" gives
        // book/10103.html.
        if (paths.size() < 2) return null;

        final String host = "http://www.8kana.com/book/";
        final String section = paths.get(0);
        if (section.equalsIgnoreCase("book") || section.equalsIgnoreCase("list")) {
            return host + paths.get(1).replace(".html", "") + ".html";
        }

        return null;
    }
}
