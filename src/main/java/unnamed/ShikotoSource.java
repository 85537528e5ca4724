/*
 * Adapts one novel website to the NovelSite framework by building its search request and turning
 * the returned HTML into Novel entries, chapter links and cleaned chapter text with jsoup
 * selectors. search fetches one results page and hands it to parseSearchResults, which reads the
 * same card layout and pager as parseNovelList. parseContent finds the chapter body, strips
 * wrappers and ads, and then runs the base class cleanup and image fixing. resolveUrl reduces
 * article links to their numeric id, while getBookId takes the second path segment as it stands.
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

class ShikotoSource extends NovelSite {

    ShikotoSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected String getSiteTag() {
        return "www.shikoto.com";
    }

    @Override
    protected String getSiteName() {
        return "紙言";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.shikoto.com/article/130486/%E7%84%A1%E4%BA%BA%E7%9A%84%E8%BC%AA%E6%A4%85.html";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean cn) {
        // Only the first div > h1 match is used, so a page without one yields a null title.
        Element e = doc.select("div > h1").first();
        String title = null;
        if (e != null) {
            title = e.text().trim();
            // The title is cut at its last " - " separator.
            // For "Title - Site" the separator is at 5, so substring(0, 5) gives "Title". A title
            // with no separator is returned whole, trimmed.
            int i = title.lastIndexOf(" - ");
            if (i > 0) {
                title = title.substring(0, i);
            }
        }
        return title;
    }

    @Override
    protected void search(int accessCode, String url, String keyword, boolean cn, NovelPageResult pageResult) throws IOException {
        Context context = getContext();
        // With cn set, the keyword passes through ChineseConverter with the flag true before
        // encoding; the other two sources pass false here.
        if (cn) {
            keyword = ChineseConverter.getInstance(context).convert(keyword, true);
        }
        // getEncoding() selects UTF-8, so non-ASCII keywords become UTF-8 percent escapes and
        // URLEncoder turns spaces into '+'.
        keyword = URLEncoder.encode(keyword, getEncoding());

        // The url argument is ignored and rebuilt from the encoded keyword, so this call fetches
        // only the first results page; later pages are reached through nextpageurl.
        url = "https://www.shikoto.com/search.html?query=" + keyword;
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);
        // A failed response is reported through err and errmsg and nothing is parsed; message "Not
        // Found" with code 404 gives "Not Found (404)".
        if (!response.isSuccessful()) {
            pageResult.err = true;
            pageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, pageResult);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Each result is a caption block inside a thumbnail card. Cards without an h3 link are
        // skipped, while a missing description or author only leaves that field unset.
        Elements items = doc.select("div.thumbnail > div.caption");
        if (items.size() > 0) {
            for (Element item : items) {
                Element itemTitle = item.select("h3 > a").first();
                if (itemTitle != null) {
                    Novel novel = new Novel(this);
                    novel.name = itemTitle.text().trim();
                    // absUrl resolves the href against the document's base URI, so relative links
                    // become full URLs; jsoup returns an empty string when it cannot resolve one.
                    novel.url = itemTitle.absUrl("href");
                    Element desc = item.select("p.desc").first();
                    if (desc != null)
                        novel.intro = desc.text().trim();
                    Element itemAuth = item.select("p.author > a").first();
                    if (itemAuth != null)
                        novel.author = itemAuth.text().trim();
                    pageResult.novels.add(novel);
                }
            }

            // The next-page link is read only when more than one novel was found, so a page with a
            // single hit never sets nextpageurl.
            if (pageResult.novels.size() > 1) {
                Element nextLink = doc.select("ul.pager > li.next > a").first();
                if (nextLink != null)
                    pageResult.nextpageurl = nextLink.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String encoding, SiteResponse response, boolean simp, boolean browser,
                                boolean picture, ChapterContent content, String nextUrl, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Two layouts are tried in turn: article.content first, then a content-prefixed div inside
        // a chapter-content-wrapper-prefixed div. If neither exists, the result is flagged
        // unexpected and content is left untouched.
        Element article = doc.select("article.content").first();
        if (article == null) {
            article = doc.select("div[class^=chapter-content-wrapper] > div[class^=content]").first();
            if (article == null) {
                result.unexpected = true;
                return;
            }
        }

        // unwrap inline wrappers, keeping their text
        article.select("span").unwrap();
        article.select("noscript").unwrap();
        // remove ads
        article.select("div.adsense").remove();

        // Cleanup and image fixing run after the local unwraps and removals, so they see the
        // already stripped tree. content.content receives the inner HTML of the article element,
        // not the element's own tag.
        cleanElement(article, true);
        fixImages(article, url, simp, browser, nextUrl, content, true);
        content.content = article.html();
    }

    @Override
    protected void parseNovelList(String category, Document doc, SiteResponse response, NovelListResult novelListResult) {
        // Uses the same card layout and the same more-than-one-novel pager rule as
        // parseSearchResults, but fills a NovelListResult from a Document the caller has already
        // parsed.
        Elements items = doc.select("div.thumbnail > div.caption");
        if (!items.isEmpty()) {
            for (Element item : items) {
                Element itemTitle = item.select("h3 > a").first();
                if (itemTitle != null) {
                    Novel novel = new Novel(this);
                    novel.name = itemTitle.text().trim();
                    novel.url = itemTitle.absUrl("href");
                    Element desc = item.select("p.desc").first();
                    if (desc != null)
                        novel.intro = desc.text().trim();
                    Element itemAuth = item.select("p.author > a").first();
                    if (itemAuth != null)
                        novel.author = itemAuth.text().trim();
                    novelListResult.novels.add(novel);
                }
            }

            if (novelListResult.novels.size() > 1) {
                Element nextLink = doc.select("ul.pager > li.next > a").first();
                if (nextLink != null)
                    novelListResult.nextpageurl = nextLink.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String title, List<ChapterLink> list, FetchStatus result) {
        // A book page with a chapter-list is expanded link by link, and chapter names keep the raw
        // link text without trimming.
        Elements chapters = doc.select("ul.chapter-list > li > a");
        if (chapters.size() > 0) {
            for (Element c : chapters) {
                ChapterLink chapterLink = new ChapterLink();
                chapterLink.name = c.text();
                chapterLink.url = c.absUrl("href");
                list.add(chapterLink);
            }
        } else {
            // With no chapter list, a div.content on the book page means the book is one piece. A
            // single ChapterLink is then added that reuses the given title and the book URL
            // itself. If neither element is present, the list is left unchanged.
            Element singleChapter = doc.select("div.content").first();
            if (singleChapter != null) {
                ChapterLink chapterLink = new ChapterLink();
                chapterLink.name = title;
                chapterLink.url = bookUrl;
                list.add(chapterLink);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }
    @Override
    public String getBookId(String url) {
        // getPathSegments drops empty segments, so /article/123/name.html gives "123". A URL with
        // fewer than two segments gives null.
        List<String> paths = Uri.parse(url).getPathSegments();
        String bookId;
        if (paths == null || paths.size() < 2) {
            bookId = null;
        } else {
            bookId = paths.get(1);
        }
        return bookId;
    }

    @Override
    public String resolveUrl(String bookUrl) {
        Uri uri = Uri.parse(bookUrl);
        List<String> paths = uri.getPathSegments();

        String bookId;
        // Only paths whose first segment starts with "article" (ignoring case) resolve. The first
        // run of digits in the second segment becomes the id, so /article/123/name.html and
        // /articles/123.html both map to the same canonical articles/123.html URL. Every other
        // path returns null.
        if (paths.size() < 2) {
            bookId = null;
        } else if (paths.get(0).toLowerCase().startsWith("article")) {
            Matcher m = Pattern.compile("\\d+").matcher(paths.get(1));
            if (m.find()) {
                bookId = m.group();
            } else {
                bookId = null;
            }
        } else {
            bookId = null;
        }
        if (bookId == null)
            return null;
        return "https://www.shikoto.com/articles/" + bookId + ".html";
    }
}
