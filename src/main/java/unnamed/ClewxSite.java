/*
 * Adapts the shared NovelSite scraping flow to one novel site. It supplies the site constants,
 * builds search requests, and turns fetched HTML into titles, search hits, listing entries,
 * chapter links and chapter text. A search takes two requests: the home page is fetched only to
 * read a numeric search id, then a hosted custom-search page is queried with that id and handed to
 * parseSearchResults. Chapter and content URLs are moved to the www host and search URLs to the m
 * host. getBookId, resolveUrl and transformUrl all expect paths shaped like
 * /book/<a>/<b>/<uid>.html. Results are written into the caller's result objects, and failures set
 * the err/errmsg or unexpected flags.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ClewxSite extends NovelSite {
    ClewxSite(Context context, NovelSiteConfig sc) {
        super(context, sc);
    }

    @Override
    protected String getSiteTag() {
        return "www.clewx.com";
    }

    @Override
    protected String getSiteName() {
        return "醋溜兒文學網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.clewx.com/book/201803/04/9113.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean outline) {
        // Takes the title from the first h1 directly under div.top_center and returns null when it
        // is absent, so the caller can tell a missing title from an empty one.
        Element idea = doc.select("div.top_center > h1").first();
        return idea == null ? null : idea.text().trim();
    }

    /**
     * Writes its outcome into pageResult rather than returning it; at most two requests are made,
     * and the second is made only after the first succeeds and yields an id.
     */
    @Override
    protected void search(int sq, String url, String keyword, boolean convertKeyword, NovelPageResult pageResult) throws IOException {
        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.clewx.com").build();

        SiteResponse response = execute(request);

        // A failed home-page fetch ends the search, with errmsg built as message plus code, e.g.
        // "Not Found (404)".
        if (!response.isSuccessful()) {
            pageResult.err = true;
            pageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            String domain = "zhannei.baidu.com";
            String body = response.getBodyString();
            // the site search id is read from the home page
            Pattern pttCseSite = Pattern.compile("sid=(\\d+)");
            Matcher m1 = pttCseSite.matcher(body);
            // Without a "sid=<digits>" match the search cannot be addressed, so the page is
            // flagged unexpected and no error message is set.
            if (!m1.find()) {
                pageResult.unexpected = true;
                return;
            }
            String cseSiteId = m1.group(1);

            String urlsearch = "http://" + domain + "/cse/search?s=" + cseSiteId + "&q=" + URLEncoder.encode((convertKeyword ? ChineseConverter.getInstance(getContext()).convert(keyword, false) : keyword), getEncoding()) + "&entry=1";
            // Date ordering is requested by appending the srt=dateModified parameter.
            if (isSearchByDate()) {
                urlsearch += "&srt=dateModified";
            }

            // The results page is decoded as utf8 explicitly rather than by sniffing the response.
            request = new SiteRequest.RequestBuilder()
                    .setUrl(urlsearch)
                    .host("www.clewx.com")
                    .setCharset("utf8")
                    .build();

            response = execute(request);
            if (!response.isSuccessful()) {
                pageResult.err = true;
                pageResult.errmsg = response.message() + " (" + response.code() + ")";
            } else {
                parseSearchResults(response, pageResult);
            }
        }
    }

    /**
     * An item becomes a Novel only when its first child's onclick holds window.location='...' and
     * it contains an h3; the URL is taken from the onclick text as written, not resolved against
     * the page.
     */
    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements lis = doc.select("div.result-list > div.result-item");
        if (!lis.isEmpty()) {

            Pattern ptt = Pattern.compile("window\\.location='([^']+)'");
            // One Matcher is created with empty input and reset per item to avoid recompiling the
            // pattern for every hit.
            Matcher m = ptt.matcher("");
            for (Element ele : lis) {
                if (!m.reset(ele.child(0).attr("onclick")).find()) {
                    continue;
                }
                Novel novel = new Novel(this);
                novel.url = m.group(1);
                Element div;

                div = ele.select("div > img").first();
                if (div != null) {
                    // Placeholder images ending in nocover.jpg or noimg.jpg are stored as a null
                    // cover, so callers see no cover instead of a stock picture.
                    if (!div.absUrl("src").endsWith("nocover.jpg") && !div.absUrl("src").endsWith("noimg.jpg")) {
                        novel.cover = div.absUrl("src");
                    } else {
                        novel.cover = null;
                    }
                }

                // Items lacking an h3 are dropped entirely, even though their URL and cover were
                // already read.
                div = ele.select("div > h3").first();
                if (div != null) {
                    novel.name = div.text().trim();

                    div = ele.select("p.result-game-item-desc").first();
                    if (div != null) {
                        novel.intro = div.text().trim();
                    }
                    div = ele.select("div.result-game-item-info").first();
                    if (div != null) {
                        // The info block holds author and category in its first and second
                        // children, and each comes from the last span of its row; the size checks
                        // keep child() from throwing on shorter blocks.
                        if (div.children().size() > 0) {
                            Element span = div.child(0).select("span").last();
                            if (span != null) {
                                novel.author = span.text().trim();
                            }
                        }
                        if (div.children().size() > 1) {
                            Element span = div.child(1).select("span").last();
                            if (span != null) {
                                novel.category = span.text().trim();
                            }
                        }
                    }
                    pageResult.novels.add(novel);
                }
            }

            // A next-page URL is built only when more than one hit was parsed and the "loading"
            // marker is on the page, so a single hit never gets a next page.
            if (pageResult.novels.size() > 1) {
                //如果有“加载中”字样
                Element span = doc.select("div.s_bottom > span:contains(加载中)").first();
                if (span != null) {
                    // q is read back decoded with the site encoding and re-encoded below, while s
                    // is copied raw.
                    String q = response.findQueryParameter("q", getEncoding());
                    String s = response.getQueryParameter("s");
                    try {
                        // The next page points at /api/customsearch/searchwap on the same scheme
                        // and host with p=1 and nsid=0; if encoding fails, nextpageurl is left
                        // unset.
                        pageResult.nextpageurl = response.getScheme() + "://" + response.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=1&nsid=0";
                        if (isSearchByDate()) {
                            pageResult.nextpageurl += "&srt=dateModified";
                        }
                    } catch (UnsupportedEncodingException ignore) {
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String clean_url, String raw_url, SiteResponse response, boolean image, boolean lowImageQuality, boolean outline, ChapterContent chapter, String savePath, ContentResult contentResult) throws IOException {
        // Chapter text lives in the first div.content, and its absence is reported as an
        // unexpected page rather than an error.
        Element idea = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("div.content").first();
        if (idea == null) {
            contentResult.unexpected = true;
            return;
        }
        Pattern ptt = Pattern.compile("\r|\n");
        Matcher matcher = ptt.matcher("");
        // Cleaning runs before fixImages, so image handling only sees what is left after cleaning;
        // raw_url is the base for resolving image links.
        cleanElement(idea, false);
        fixImages(idea, raw_url, image, lowImageQuality, savePath, chapter, true);

        // All CR and LF characters are removed from the HTML, e.g. "<p>a</p>\r\n<p>b</p>" becomes
        // "<p>a</p><p>b</p>".
        matcher.reset(idea.html()).find();
        chapter.content = matcher.replaceAll("");
    }

    @Override
    protected void parseNovelList(String key, Document doc, SiteResponse response, NovelListResult listResult) {

        // Each ul.body > li row is one book, and a page with no rows leaves listResult untouched.
        Elements lis = doc.select("ul.body > li");
        if (lis.isEmpty()) {
            return;
        }
        for (Element li : lis) {
            Element a = li.select("p.td_2 > a").first();
            if (a == null) {
                continue;
            }
            // A row whose first p.td_2 link is the latest-title link has no book link before it,
            // so it is skipped.
            if (a.hasClass("latest_title")) {//忽略掉最新连载二货
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = a.text();
            novel.url = a.absUrl("href");

            // The intro holds the text of the last latest_title link in the row, not a description
            // of the book.
            a = li.select("p.td_2 > a.latest_title").last();
            if (a != null) {
                novel.intro = a.text().trim();
            }

            a = li.select("p.td_3").first();
            if (a != null) {
                novel.author = a.text();
            }

            a = li.select("p.td_5").first();
            if (a != null) {
                novel.update = a.text().trim();
            }

            listResult.novels.add(novel);
        }

        // As in search, the next link is only followed when more than one book was parsed.
        if (listResult.novels.size() > 1) {
            Element a = doc.select("div.page > div > a.next").first();
            if (a != null) {
                listResult.nextpageurl = a.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String title, List<ChapterLink> chapterLinks, FetchStatus status) {
        // Every child of the first div.con > dl becomes a ChapterLink; children without an anchor
        // keep a name and a null url.
        Element dl = doc.select("div.con > dl").first();
        if (dl == null) {
            return;
        }
        Elements dds = dl.children();
        if (dds.isEmpty()) {
            return;
        }
        // Chapter links are moved onto the host of the list page URL, so chapters are fetched from
        // the same host the list came from.
        String subDomain = Uri.parse(url).getHost();
        for (Element dd : dds) {
            ChapterLink link = new ChapterLink();
            link.name = dd.text();

            Element a = dd.select("a").first();
            if (a != null) {
                link.url = replaceUrlHost(a.absUrl("href"), subDomain);
            }
            chapterLinks.add(link);
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    /**
     * Chapter and content pages are always fetched from the www host.
     */
    @Override
    protected String buildChapterUrl(String url) {
        return replaceUrlHost(url, "www.clewx.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, "www.clewx.com");
    }

    /**
     * Search-related URLs are moved to the m host.
     */
    @Override
    protected String buildSearchUrl(String url) {
        return replaceUrlHost(url, "m.clewx.com");
    }

    /**
     * Joins path segments 1 to 3, e.g. /book/201803/04/9113.html gives "201803_04_9113.html" with
     * the suffix kept; fewer than four segments throws IndexOutOfBoundsException.
     */
    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        return pathSegments.get(1) + "_" + pathSegments.get(2) + "_" + pathSegments.get(3);
    }

    @Override
    public String resolveUrl(String hint) {
        Uri uri = Uri.parse(hint);
        List<String> pathSegments = uri.getPathSegments();
        String lastSegment = uri.getLastPathSegment();

        if (pathSegments.size() >= 4) {
            String second = pathSegments.get(0);
            if (second.equalsIgnoreCase("book")) {
                String ntub_book_id = pathSegments.get(1);
                String ntub_book_uid = null;
                Matcher m = Pattern.compile("(\\d+)_\\d+").matcher(lastSegment);
                if (m.find()) {
                    ntub_book_uid = m.group(1);
                } else {
                    ntub_book_uid = lastSegment.replace(".html", "");
                }

                // http://www.clewx.com/book/201803/04/9113.html
                String book_url = "http://www.clewx.com/" + second + "/" + ntub_book_id + "/" + pathSegments.get(2) + "/" + ntub_book_uid + ".html";
                return book_url;
            }
        }

        // Any other hint shape yields null.
        return null;
    }

    /**
     * Every generic fetch for this site is a plain request decoded as utf8.
     */
    @Override
    protected SiteRequest buildRequestFor(String uri) throws IOException {
        return new SiteRequest.RequestBuilder()
                .setUrl(uri)
                .setCharset("utf8")
                .build();
    }

    @Override
    public String transformUrl(String url, boolean mobile) {
        List<String> pathSegments = Uri.parse(url).getPathSegments();
        String ntnb_book_uid = pathSegments.get(3).replace(".html", "");
        String ntnb_book_id = pathSegments.get(1);
        String short_id = ntnb_book_id.length() > 4 ? ntnb_book_id.substring(0, 4) : ntnb_book_id;
        String short_id_more = ntnb_book_id.length() > 4 ? ntnb_book_id.substring(4) : "0";
        String cover_url = "http://www.clewx.com/book/" + short_id + "/" + short_id_more + "/" + pathSegments.get(2) + "/" + ntnb_book_uid + "/" + ntnb_book_uid + ".jpg";
        return cover_url;
    }
}
