/*
 * Adapts one novel site to NovelSite. URLs are moved onto the primary or backup host chosen by
 * useBackupHost(). Search posts a form to search.php, and listing, chapter-list and content pages
 * are scraped with jsoup selectors and regular expressions. Search results and novel lists parse
 * links the same way, splitting each link's text at 作者: into a name and an author. Chapter text
 * takes two requests in fetchVerified: the chapter page is loaded first, and ids found in its last
 * script lead to a second request to getText2.php.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class MagicIndexSource extends NovelSite {

    MagicIndexSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    /**
     * Most URL-building methods here call this host switch. The choice follows useBackupHost()
     * each time it is called, so a URL built earlier may name the other host.
     */
    private String getSiteHost() {
        return useBackupHost() ? "magicindexlib.890m.com" : "magicindexlib.com";
    }

    @Override
    protected boolean hasBackupHost() {
        // Allowing a backup host is what lets getSiteHost ever return the second host name.
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "magicindexlib.com";
    }

    @Override
    protected String getSiteName() {
        return "とある魔術の禁書目録";
    }

    @Override
    protected String getBackupCookieHost() {
        // This fixed page on the primary host is returned whichever host is active.
        return "http://magicindexlib.com/chapter.php?bookId=2394";
    }

    @Override
    protected String rewriteUrlPage(String url, int pageno) {
        return replaceUrlHost(url, getSiteHost());
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean online) {
        // The match runs on the raw body rather than the parsed document, and the capture stops at
        // the next '<'. For example, 书名：Foo<br> gives the title Foo. When the label is absent the
        // title is null.
        Pattern pattern = Pattern.compile("书名：([^<]+)");
        Matcher matcher = pattern.matcher(resp.getBodyString());
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    protected void search(int site, String url, String keyword, boolean chinese, NovelPageResult result) throws IOException {
        Context context = getContext();
        String value;
        // With chinese set, the keyword goes through ChineseConverter.convert(keyword, false)
        // before it is posted. Otherwise it is sent as typed.
        if (chinese) {
            ChineseConverter cc = ChineseConverter.getInstance(context);
            value = cc.convert(keyword, false);
        } else {
            value = keyword;
        }

        String searchUrl = replaceUrlHost("http://magicindexlib.com/search.php", getSiteHost());
        List<FormParam> formParams = new ArrayList<FormParam>();
        // site 1 searches by book name and any other value searches by author. Both fields are
        // always sent, and the one not searched on is empty.
        if (site == 1) {
            formParams.add(new FormParam("name", value));
            formParams.add(new FormParam("auth", ""));
        } else {
            formParams.add(new FormParam("auth", value));
            formParams.add(new FormParam("name", ""));
        }

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl(searchUrl)
                .addFormParams(formParams)
                .build();
        SiteResponse response = execute(request);
        // On an HTTP failure nothing is parsed, and errmsg becomes the message followed by the
        // code, e.g. "Not Found (404)".
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Each anchor whose href starts with chapter.php becomes one novel, in document order.
        Elements novels = doc.select("a[href^=chapter.php]");
        if (!novels.isEmpty()) {
            // Both patterns split the link text at 作者:. Because e.text() has no markup, the author
            // usually runs to the end of the text. For example, "Book 作者:Someone" gives the name
            // "Book " (with its trailing space) and the author "Someone".
            Pattern patternName = Pattern.compile("([^>]+)作者:");
            Pattern patternAuthor = Pattern.compile("作者:([^<]+)");

            // One Matcher serves both patterns. reset(text) comes first, so each search starts at
            // the beginning of the current link text.
            Matcher matcher = patternName.matcher("");
            for (Element e : novels) {
                String text = e.text().trim();
                Novel novel = new Novel(this);
                novel.url = e.absUrl("href");
                if (matcher.reset(text).usePattern(patternName).find()) {
                    novel.name = matcher.group(1);
                } else {
                    novel.name = text;
                }
                if (matcher.reset(text).usePattern(patternAuthor).find()) {
                    novel.author = matcher.group(1);
                }
                result.novels.add(novel);
            }
            // A next-page link is looked for only when the result list holds more than one novel,
            // so a single hit never pages on.
            if (result.novels.size() > 1) {
                Element e = doc.select("a:contains(下一)").first();
                if (e != null) {
                    result.nextpageurl = e.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse response, boolean saveImages, boolean showRedLink, boolean showUnknownImg, ChapterContent result, String html, ContentResult parseResult) throws IOException {
        // "<x>" tags are stripped before the split on the literal 1234567890. When the marker
        // occurs, only the text between its first and second occurrence (or up to the end) is
        // parsed.
        String text = response.getBodyString().replace("<x>", "");
        String[] part = text.split("1234567890");
        // Without the marker the whole page is parsed
        Document doc = part.length < 2 ? HtmlParser.parse(text, response.getFinalUrl()) : HtmlParser.parse(part[1], response.getFinalUrl());
        // Without a body element, the result is flagged unexpected and content is left unset.
        Element body = doc.select("body").first();
        if (body == null) {
            parseResult.unexpected = true;
            return;
        }

        // Every CR and LF is removed from the final HTML, so the chapter content ends up on one
        // line. replaceAll resets the matcher itself before replacing.
        Pattern pr = Pattern.compile("\r|\n");
        Matcher mr = pr.matcher("");
        // Meta tags are dropped before cleanElement and fixImages run on the body.
        body.select("meta").remove();
        cleanElement(body, false);
        fixImages(body, baseUrl, saveImages, showRedLink, html, result, true);
        mr.reset(body.html()).find();
        result.content = mr.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        // This is the same link scan as parseSearchResults, applied to a document the caller
        // already parsed.
        Elements novels = doc.select("a[href^=chapter.php]");
        if (!novels.isEmpty()) {
            Pattern patternName = Pattern.compile("([^>]+)作者:");
            Pattern patternAuthor = Pattern.compile("作者:([^<]+)");

            Matcher matcher = patternName.matcher("");
            for (Element e : novels) {
                String text = e.text().trim();
                Novel novel = new Novel(this);
                novel.url = e.absUrl("href");
                if (matcher.reset(text).usePattern(patternName).find()) {
                    novel.name = matcher.group(1);
                } else {
                    novel.name = text;
                }
                if (matcher.reset(text).usePattern(patternAuthor).find()) {
                    novel.author = matcher.group(1);
                }
                result.novels.add(novel);
            }
            if (result.novels.size() > 1) {
                Element e = doc.select("a:contains(下一)").first();
                if (e != null) {
                    result.nextpageurl = e.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String book, List<ChapterLink> chapters, FetchStatus status) {
        // Chapters are anchors whose href begins with text.php. Each absolute link is moved onto
        // the host of the list page's own url rather than getSiteHost(), so chapters follow
        // whichever host served the list.
        Elements links = doc.select("a[href^=text.php]");
        if (!links.isEmpty()) {
            String host = Uri.parse(url).getHost();
            ChapterLink chapter;
            for (Element e : links) {
                chapter = new ChapterLink();
                chapter.name = e.text();
                chapter.url = replaceUrlHost(e.absUrl("href"), host);
                chapters.add(chapter);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceUrlHost(url, getSiteHost());
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, getSiteHost());
    }

    @Override
    public String getBookId(String url) {
        // The book id is the bookId query parameter, or null when the URL has none.
        return Uri.parse(url).getQueryParameter("bookId");
    }

    @Override
    public String resolveUrl(String url) {
        // Only URLs that carry bookId resolve. sbookchapter.php pages are rejected even with an
        // id. Any other page with ?bookId=2394 resolves to chapter.php?bookId=2394 on the current
        // host.
        String result = null;
        Uri uri = Uri.parse(url);
        String bookId = uri.getQueryParameter("bookId");
        if (bookId != null) {
            String path = uri.getLastPathSegment();
            if (path.equalsIgnoreCase("sbookchapter.php")) {
                bookId = null;
            }

            if (bookId != null) {
                result = "http://" + getSiteHost() + "/chapter.php?bookId=" + bookId;
            }
        }

        return result;
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Each request is moved onto the current host first, so URLs stored while the other host
        // was active still load.
        url = replaceUrlHost(url, getSiteHost());
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .build();
    }

    @Override
    public String transformUrl(String url, boolean online) {
        // A request is made only when offline; in online mode the result is always null. Otherwise
        // the result is the absolute src of the first image directly inside a link. A failed
        // response, a page without such an image, or an IOException also gives null.
        String result = null;
        if (!online) {
            url = replaceUrlHost(url, getSiteHost());
            SiteResponse response = null;
            try {
                SiteRequest request = new SiteRequest.RequestBuilder()
                        .setUrl(url)
                        .build();
                response = execute(request);
                if (response.isSuccessful()) {
                    Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
                    Element e = doc.select("a > img").first();
                    if (e != null) {
                        result = e.absUrl("src");
                    }
                }
            } catch (IOException ignored) {

            }
        }

        return result;
    }

    /**
     * Loads the chapter page and, when its last script names the book and chapter ids,
     * fetches the text from the getText2.php endpoint instead.
     */
    @Override
    protected SiteResponse fetchVerified(String referer, String chapterUrl, String cookie) throws IOException {
        String url = buildContentUrl(chapterUrl);
        SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(url).build());

        if (response.isSuccessful()) {
            Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
            // Only the last script on the page is searched. If the ids appear in an earlier
            // script, the chapter page itself is returned.
            Element script = doc.select("script").last();
            if (script != null) {
                // The regex expects JavaScript concatenation of the form
                // bookId="+X+"&chapterId="+Y. Group 1 runs to the next plus and group 2 to the
                // semicolon, and both are copied verbatim into the new query. For example,
                // bookId="+12+"&chapterId="+34; yields 12 and 34.
                String regex = "bookId=\"\\+([^\\+]+)\\+\"&chapterId=\"\\+([^;]+)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(script.html());
                if (matcher.find()) {
                    String bookId = matcher.group(1);
                    String chapterId = matcher.group(2);
                    String formUrl = "http://" + getSiteHost() + "/getText2.php?bookId=" + bookId + "&chapterId=" + chapterId;
                    // The second request sends the chapter page URL as the referrer and replaces
                    // the first response. If it fails, that failed response is returned.
                    response = execute(new SiteRequest.RequestBuilder()
                            .setUrl(formUrl)
                            .setReferrer(url)
                            .build());
                }
            }
        }

        // When the first request fails or no ids match, the chapter page's own response is
        // returned unchanged.
        return response;
    }
}
