/*
 * Adapts a GBK-encoded novel site that needs cookies to NovelSite. search posts a form with the
 * keyword and a fixed referrer, and parseSearchResults either flags a verify page or reads list
 * items into Novel entries. Category pages come in two layouts, a flat list or five consecutive
 * cells per novel. parseChapterList reads the chapter index, and parseContent strips links, nested
 * divs and ads from chapter text. URL helpers move book, chapter and search URLs onto fixed hosts,
 * and transformUrl fetches a page to find a cover image.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ShumilouSource extends NovelSite {

    ShumilouSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected int getSiteIndex() {
        return 45;
    }

    @Override
    protected String getSiteTag() {
        return "www.shumilou.com";
    }

    @Override
    protected String getSiteName() {
        return "書迷樓";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.shumil.com/yvshendian/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean cn) {
        // The title comes from the bold element inside div.tit, trimmed, and is null when absent.
        Element title = doc.select("div.tit > b").first();
        return title == null ? null : title.text().trim();
    }

    @Override
    protected void search(int accessCode, String url, String keyword, boolean cn, NovelPageResult pageResult) throws IOException {
        Context context = getContext();
        // The converter flag is false, as in Shubao52Source.
        if (cn) {
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }

        url = "http://www.shumil.com/search.php";
        // The url argument is replaced by a fixed search endpoint. The keyword is not escaped
        // here; it travels as the searchkey form parameter beside a fixed searchtype and submit
        // value.
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url)
                .setReferrer("http://www.shumil.com")
                .addFormParam(new FormParam("searchtype", "all"),
                        new FormParam("searchkey", keyword),
                        new FormParam("sbt", "搜索"))
                .build();
        SiteResponse response = execute(request);
        if (!response.isSuccessful()) {
            pageResult.err = true;
            pageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, pageResult);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
        // A verify page is detected before any parsing and only sets pageResult.verify, so no
        // novels are added for it.
        if (isVerifyPage(response)) {
            pageResult.verify = true;
        } else {
            Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
            Elements items = doc.select("div.list > ul > li");
            if (!items.isEmpty()) {
                for (Element item : items) {
                    Novel novel = new Novel(this);
                    Element itemTitle = item.select("a").first();
                    if (itemTitle != null) {
                        novel.name = itemTitle.text();
                        novel.url = itemTitle.absUrl("href");
                    } else {
                        continue;
                    }
                    // The author comes from the li's own text, meaning text outside the title
                    // link, with every '/' removed.
                    novel.author = item.ownText().replace("/", "");

                    pageResult.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String encoding, SiteResponse response, boolean simp, boolean browser,
                                boolean picture, ChapterContent content, String nextUrl, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element div = doc.select("div#content").first();
        if (div == null) {
            result.unexpected = true;
        } else {
            // remove ads
            div.select("a").remove();
            // After links are removed, all nested divs and ins elements are dropped and p tags are
            // unwrapped, so paragraphs survive only as their inner content directly inside
            // div#content.
            div.select("div").remove();
            div.select("p").unwrap();
            div.select("ins").remove();

            cleanElement(div, true);
            fixImages(div, url, simp, browser, nextUrl, content, true);
            content.content = div.html();
        }
    }

    @Override
    protected void parseNovelList(String category, Document doc, SiteResponse response, NovelListResult nlResult) {
        // Items whose class starts with n mark the five-cell layout. Without them, the plain list
        // is parsed the same way as search results and the method returns early.
        Elements items = doc.select("div.list > ul > li[class^=n]");
        if (items.isEmpty()) {
            items = doc.select("div.list > ul > li");
            if (items.isEmpty()) return;

            for (Element item : items) {
                Novel novel = new Novel(this);
                Element itemTitle = item.select("a").first();
                if (itemTitle != null) {
                    novel.name = itemTitle.text();
                    novel.url = itemTitle.absUrl("href");
                } else {
                    continue;
                }
                novel.author = item.ownText().replace("/", "");
                nlResult.novels.add(novel);
            }
            return;
        }
        // each novel spans five cells: category, title, intro, author, update
        Element itemTitle;
        int i = 0;
        int size = items.size();

        while (i < size) {
            // A group is read only when all five cells i..i+4 exist, and a trailing partial group
            // ends parsing. With 12 items, groups start at 0 and 5; at i = 10 the check 14 >= 12
            // stops the loop.
            if (i + 4 >= size) return;

            itemTitle = items.get(i + 1).select("a").first();
            // A group whose title cell has no link is skipped whole, which keeps the loop aligned
            // on five-cell boundaries.
            if (itemTitle == null) {
                i += 5;
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = itemTitle.text();
            novel.url = itemTitle.absUrl("href");
            // Square brackets are stripped from the category after trimming, so "[Fantasy]"
            // becomes "Fantasy".
            novel.category = items.get(i).text().trim().replaceAll("\\[|\\]", "");
            novel.intro = items.get(i + 2).text();
            novel.author = items.get(i + 3).text();
            novel.update = items.get(i + 4).text();
            nlResult.novels.add(novel);

            i += 5;
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String title, List<ChapterLink> list, FetchStatus result) {
        // Every link in the list becomes a chapter, with untrimmed text as its name; an empty
        // selection leaves the list unchanged.
        Elements chapters = doc.select("div.list > ul > li > a");
        if (!chapters.isEmpty()) {
            for (Element c : chapters) {
                ChapterLink chapterLink = new ChapterLink();
                chapterLink.name = c.text();
                chapterLink.url = c.absUrl("href");
                list.add(chapterLink);
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse response) {
        String content = response.getBodyString();
        // A body containing delete_cookie anywhere is treated as the verify page.
        return content.contains("delete_cookie");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        // Chapter URLs are rewritten with both scheme and host by replaceHost, whereas content and
        // search URLs pass only a host to replaceUrlHost.
        return replaceHost(bookUrl, "http", "www.shumil.com");
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        return replaceUrlHost(chapterUrl, "www.shumil.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        return replaceUrlHost(url, "m.shumil.com");
    }

    @Override
    public String getBookId(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // The first path segment is the book id, so /abc/ gives "abc".
        String bid = paths.get(0);
        return bid;
    }

    @Override
    public String resolveUrl(String bookUrl) {
        Uri uri = Uri.parse(bookUrl);
        List<String> paths = uri.getPathSegments();

        String bookId;
        // For modules links, the id is taken from the id query parameter, with bid as the
        // fallback. Other links need a first segment that UrlUtils.isDigitsOnly or isLetterOnly
        // accepts. So /modules/x.php?bid=12 gives 12 and /abc/ gives abc, each mapped to the
        // canonical host URL; any other URL returns null.
        if (paths.size() < 1) {
            bookId = null;
        } else {
            bookId = paths.get(0);
            if (bookId.equalsIgnoreCase("modules")) {
                bookId = uri.getQueryParameter("id");
                if (bookId == null) bookId = uri.getQueryParameter("bid");
            } else if (!UrlUtils.isDigitsOnly(bookId) && !UrlUtils.isLetterOnly(bookId)) {
                bookId = null;
            }
        }
        if (bookId == null)
            return null;
        return "http://www.shumil.com/" + bookId + "/";
    }

    @Override
    public String transformUrl(String imgUrl, boolean small) {
        String bookUrl = null;
        // Only a large-image request fetches over the network: imgUrl is loaded as a page, and the
        // first img under div.hdbody > div.imgd supplies the cover URL. A small request, a failed
        // response, a missing image or an IOException each return null.
        if (!small) {
            try {
                SiteRequest request = new SiteRequest.RequestBuilder().setUrl(imgUrl).build();
                SiteResponse response = execute(request);
                if (response.isSuccessful()) {
                    Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
                    Element img = doc.select("div.hdbody > div.imgd > img").first();
                    if (img != null) {
                        bookUrl = img.absUrl("src");
                    }
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return bookUrl;
    }
}
