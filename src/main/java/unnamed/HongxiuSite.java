/*
 * Adapts the shared NovelSite scraper to one site. It builds the search URL, and it parses search,
 * list, chapter-list and chapter pages with jsoup CSS selectors. A search goes through
 * searchKeywordPage, which fetches page 1 and passes a successful response to parseSearchResults
 * and then parseSearchPage. A failed request fills the result's error fields instead. The list
 * parsers append Novel entries to the caller's result and set nextpageurl by rewriting the pageNum
 * query value. getBookId, buildSearchUrl and resolveUrl all use the second path segment of a URL
 * as the book id.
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
 * 紅袖添香
 */
class HongxiuSite extends NovelSite {

    HongxiuSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.hongxiu.com";
    }

    @Override
    protected String getSiteName() {
        return "紅袖添香";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.hongxiu.com/book/5458838604042601";
    }

    @Override
    protected int getTimeoutMs() {
        // 90000 ms, which is 90 seconds per request.
        return 90000;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isBookUrl) {
        Element ele = doc.select("div.book-info > h1").first();
        if (ele == null) {
            return null;
        }
        // The h1 can hold links as well as the title. Removing every a element first leaves only
        // the heading's own text.
        ele.select("a").remove();
        return ele.text();
    }

    @Override
    protected void search(int searchIndex, String name, String mName, boolean isSearchAll, NovelPageResult result) throws IOException {
        // Only mName is passed on. name and searchIndex are not used, so every search hits the
        // same keyword endpoint.
        searchKeywordPage(searchIndex, mName, isSearchAll, result);
    }

    private void searchKeywordPage(int searchIndex, String name, boolean isSearchAll, NovelPageResult result) throws IOException {
        Context context = getContext();
        // When searching all, the keyword is converted by ChineseConverter before it is encoded.
        // Otherwise it is sent as given.
        String kw = isSearchAll ? ChineseConverter.getInstance(context).convert(name, false) : name;
        // This always requests page 1 with 30 results. Later pages come from the nextpageurl that
        // parseSearchPage sets.
        String url = "https://www.hongxiu.com/search?orderBy=3&pageNum=1&pageSize=30&kw=" + URLEncoder.encode(kw, getEncoding());
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);
        // A failed response stops here. err is set and errmsg holds the message followed by the
        // code in parentheses, such as "Not Found (404)", and no novels are added.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        String body = response.getBodyString();
        String url = response.getFinalUrl();
        // The final URL after redirects is the parse base, so absUrl resolves relative links
        // against the page actually served.
        Document doc = HtmlParser.parse(body, url);
        parseSearchPage(url, doc, result);
    }

    private void parseSearchPage(String url, Document doc, NovelPageResult result) {
        Elements eles = doc.select("div#result-list ul > li");
        if (eles.isEmpty()) {
            return;
        }
        // One pattern and one reusable matcher serve every list item on the page.
        Pattern pattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
        Matcher matcher = pattern.matcher("");
        for (Element li : eles) {
            Element e = li.select("div.book-mid-info > h4 > a").first();
            // An item without a title link is skipped, so every Novel that is added has a name and
            // a URL.
            if (e == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = e.text().trim();
            novel.url = e.absUrl("href");

            e = li.select("p.author > a.name").first();
            if (e != null) {
                novel.author = e.text().trim();
            }

            e = li.select("p.author > a[href*=catId]").first();
            if (e != null) {
                novel.category = e.text().trim();
            }

            e = li.select("p.intro").first();
            if (e != null) {
                novel.intro = e.text().trim();
            }

            e = li.select("p.update > span").last();
            if (e != null) {
                // This uses the last span in the update paragraph. A run of three dash-separated
                // digit groups is kept on its own; otherwise the whole text is kept with the 更新
                // marker removed.
                if (matcher.usePattern(pattern).reset(e.text()).find()) {
                    novel.update = matcher.group();
                } else {
                    novel.update = e.text().trim().replace("更新", "");
                }
            }

            e = li.select("div.book-img-box img").first();
            if (e != null) {
                novel.cover = e.absUrl("src");
            }

            result.novels.add(novel);
        }

        // 下一頁
        if (result.novels.size() > 1) {
            // Paging runs only when more than one novel was parsed. With data-page 1 and
            // data-pageMax 3, num becomes 2 and pageNum=1 in the final URL becomes pageNum=2. On
            // page 3 of 3 no next URL is set, and a missing or non-numeric attribute is swallowed
            // without setting one.
            Element ele = doc.select("div.pagination").first();
            if (ele != null) {
                String pageNum = ele.attr("data-page");
                String pageMax = ele.attr("data-pageMax");
                try {
                    int num = Integer.parseInt(pageNum);
                    if (num + 1 <= Integer.parseInt(pageMax)) {
                        ++num;
                        result.nextpageurl = url.replaceFirst("pageNum=\\d+", "pageNum=" + num);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    @Override
    protected void parseContent(String encodedUrl, String url, SiteResponse response, boolean saveimg, boolean saveimgalt, boolean formatcnt, ChapterContent result, String mobileWebtpl, ContentResult mCallback) throws IOException {
        String body = response.getBodyString();
        String siteUrl = response.getFinalUrl();
        Document doc = HtmlParser.parse(body, siteUrl);
        Element content = doc.select("div.read-content").first();
        // If there is no read-content block, the page is marked unexpected and result.content is
        // left unset.
        if (content == null) {
            mCallback.unexpected = true;
            return;
        }

        Matcher matcher = Pattern.compile("\r|\n").matcher("");
        // The VIP notice heading is looked up in the whole document, not only inside the content
        // block.
        Element ele = doc.select("div.vip-limit-wrap > h3").first();

        // clean
        cleanElement(content, true);

        // fix link
        fixImages(content, url, saveimg, saveimgalt, mobileWebtpl, result, true);

        // text
        String text = matcher.reset(content.html()).replaceAll("");
        // Carriage returns and line feeds are stripped from the cleaned HTML. The VIP notice text,
        // if any, is then appended after a br tag.
        text += (ele == null ? "" : "<br/>" + ele.text());
        result.content = text;
    }

    @Override
    protected void parseNovelList(String encodedUrl, Document doc, SiteResponse response, NovelListResult result) {
        Elements eles = doc.select("div.all-book-list ul > li");
        if (eles.isEmpty()) {
            return;
        }

        for (Element li : eles) {
            Element e = li.select("div.book-info > h3 > a").first();
            if (e == null) {
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = e.text().trim();
            novel.url = e.absUrl("href");

            e = li.select("div.book-img img").first();
            if (e != null) {
                novel.cover = e.absUrl("src");
            }

            // The item walk follows parseSearchPage, but on list pages the author comes from the
            // h4 and the category from the tag span.
            e = li.select("div.book-info > h4").first();
            if (e != null) {
                novel.author = e.text().trim();
            }

            e = li.select("p.tag > span.org").first();
            if (e != null) {
                novel.category = e.text().trim();
            }

            e = li.select("p.intro").first();
            if (e != null) {
                novel.intro = e.text().trim();
            }

            result.novels.add(novel);
        }

        // 下一頁
        if (result.novels.size() > 1) {
            Element ele = doc.select("div.pagination").first();
            if (ele != null) {
                String pageNum = ele.attr("data-page");
                // The page maximum is read from data-total here, and the next URL is built from
                // encodedUrl rather than the final URL.
                String pageMax = ele.attr("data-total");
                try {
                    int num = Integer.parseInt(pageNum);
                    if (num + 1 <= Integer.parseInt(pageMax)) {
                        ++num;
                        result.nextpageurl = encodedUrl.replaceFirst("pageNum=\\d+", "pageNum=" + num);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String normalUrl, SiteResponse response, String bookId, List<ChapterLink> cptList, FetchStatus result) {
        Elements eles = doc.select("div.volume");
        if (eles.isEmpty()) {
            return;
        }

        // Each volume adds a ChapterLink for its heading that has a name but no URL, followed by
        // one linked entry per list item. This keeps headers and chapters in page order.
        for (Element e : eles) {
            Element title = e.select("h3").first();
            if (title != null) {
                // span and em children are removed so that only the heading's own words remain in
                // the name.
                title.select("span").remove();
                title.select("em").remove();

                ChapterLink chapter = new ChapterLink();
                chapter.name = title.text();
                cptList.add(chapter);
            }

            Elements links = e.select("ul > li");
            if (links.isEmpty()) {
                continue;
            }

            for (Element li : links) {
                Element a = li.select("a").first();
                if (a == null) {
                    continue;
                }

                ChapterLink chapter = new ChapterLink();
                chapter.name = a.text();
                chapter.url = a.absUrl("href");
                Element em = li.select("em").first();
                // A chapter is flagged vip whenever its list item holds an em element.
                chapter.vip = em != null;
                cptList.add(chapter);
            }
        }
    }

    @Override
    public String getEncoding() {
        // This encoding is also used to URL-encode the search keyword.
        return "utf-8";
    }

    @Override
    protected String buildSearchUrl(String url) {
        String id = getBookId(url);
        // For example, /book/123 gives id 123 and the mobile book page. A URL with fewer than two
        // path segments is returned unchanged.
        return id == null ? url : "https://m.hongxiu.com/book/" + id;
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        // Returns the second path segment, or null when the path has fewer than two segments.
        return paths.size() < 2 ? null : paths.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();

        String id = null;
        if (paths.size() >= 2) {
            String p = paths.get(0);
            // Only URLs whose first segment is book or chapter (ignoring case) resolve. For
            // example, /chapter/123/456 maps to the desktop book page for 123, and anything else
            // returns null.
            if (p.equalsIgnoreCase("book") || p.equalsIgnoreCase("chapter")) {
                id = paths.get(1);
            }
        }
        return id == null ? null : "https://www.hongxiu.com/book/" + paths.get(1);
    }
}
