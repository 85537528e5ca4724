/*
 * Connects one novel site to the NovelSite base class. It runs the site's custom search, reads
 * search hits, category lists, chapter tables and chapter text out of jsoup Documents, and
 * converts between the site's URL shapes. Search takes two requests: the home page supplies the
 * search engine id and host, then a GBK-encoded query is sent and its result page goes to
 * parseSearchResults. Book ids are numeric. Book URLs place each id under a directory named after
 * the id minus its last three digits, or "0" when the id has three digits or fewer, and
 * parseSearchResults, resolveUrl and transformUrl all build or read that layout.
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

/**
 * <a href="http://www.13xs.com">13小說</a>
 */

public class Xs13Source extends NovelSite {
    public Xs13Source(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getSiteIndex() {
        return 32;
    }

    @Override
    protected String getSiteTag() {
        return "www.qqxs.cc";
    }

    @Override
    protected String getSiteName() {
        return "13小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.13xs.com/xs/31/31458/index.html";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    /**
     * Uses the last link in the con_top bar as the title, removes a fixed suffix phrase and trims
     * the result. Returns null when the bar has no link, and passes the text through
     * ChineseConverter only when isTraditionalChinese() is true.
     */
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean loadMore) {
        Element title = doc.select("div.con_top > a").last();
        if (title == null) {
            return null;
        }
        boolean useConverter = isTraditionalChinese();
        ChineseConverter cc = ChineseConverter.getInstance(getContext());
        if (useConverter) {
            return cc.convert(title.text().replace("最新章节", "").trim(), true);
        }
        return title.text().replace("最新章节", "").trim();
    }

    /**
     * Fetches the home page to learn the search engine id, then requests the search page and hands
     * a successful response to parseSearchResults. The outcome is reported only through flags and
     * fields on result.
     */
    @Override
    protected void search(int p, String keyHost, String k, boolean isKeyBig5, NovelPageResult result) throws IOException {
        Context context = getContext();
        String query = k;
        // A key flagged as Big5 is run through the converter with false before it is encoded, so
        // the site receives converted text.
        if (isKeyBig5) {
            ChineseConverter cc = ChineseConverter.getInstance(context);
            query = cc.convert(k, false);
        }
        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl("http://www.13xs.com").build());
        // The verify check comes before the status check, so a challenge page sets verify rather
        // than err.
        if (isVerifyPage(resp)) {
            result.verify = true;
            return;
        }

        if (!resp.isSuccessful()) { // e.g. 404, 500, etc.
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }

        // The id is taken from the "s" parameter of the final URL after redirects. When that
        // parameter is missing or blank, it comes from the search form, and the form's action
        // supplies the host used below.
        Uri uri = Uri.parse(resp.getFinalUrl());
        String cseId = uri.getQueryParameter("s");
        if (cseId == null || cseId.trim().length() == 0) {
            Element form = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl())
                    .select("div.search > form").first();
            if (form == null) {
                result.unexpected = true;
                return;
            }
            cseId = form.select("input[name=s]").first().attr("value");
            uri = Uri.parse(form.attr("action"));
        }

        if (cseId == null) {
            result.unexpected = true;
            return;
        }

        // The query is URL-encoded with getEncoding() (GBK). nsid=0 is fixed, and sorting by
        // modification date is added only when isSearchByDate() is true.
        String url = "http://" + uri.getHost() + "/cse/search?s=" + cseId +
                "&q=" + URLEncoder.encode(query, getEncoding()) +
                "&nsid=0";
        if (isSearchByDate()) {
            url += "&srt=dateModified";
        }

        // Sends the home page as referrer and uses the utf8 charset setting for this request.
        resp = execute(new SiteRequest.RequestBuilder().setUrl(url)
                .setReferrer("http://www.13xs.com")
                .setCharset("utf8")
                .build());
        if (!resp.isSuccessful()) { // e.g. 404, 500, etc.
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    /**
     * Each result-item becomes a Novel only if its first child has a window.location onclick
     * target and the item has an h3 title. Items without either are skipped, and other fields stay
     * unset when their markup is missing.
     */
    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements items = doc.select("div.result-list > div.result-item");
        if (!items.isEmpty()) {
            Pattern p1 = Pattern.compile("window\\.location='([^']+)'");
            Pattern p2 = Pattern.compile("info_(\\d+)\\.html");
            Matcher m1 = p1.matcher("");
            Matcher m2 = p2.matcher("");
            String id;
            for (Element item : items) {
                // The onclick script of the item's first child holds the book link. m1 captures
                // the quoted target, and items without one are skipped.
                if (!m1.reset(item.child(0).attr("onclick")).find()) {
                    continue;
                }
                // The book id comes from an "info_N.html" link when there is one. Otherwise it is
                // path segment 2 of /xs/dir/id/, or segment 1 when segment 2 is not a number, and
                // targets with fewer than two segments are skipped.
                if (m2.reset(m1.group(1)).find()) {
                    id = m2.group(1);
                } else {
                    List<String> path = Uri.parse(m1.group(1)).getPathSegments();
                    if (path.size() < 2) {
                        continue;
                    }
                    id = path.size() > 2 && path.get(2).matches("\\d+") ? path.get(2) : path.get(1);
                }

                // Rebuilds the canonical book URL from the id. For example, id "31458" gives
                // directory "31" and /xs/31/31458/index.html, while id "458" gives directory "0".
                String id1 = "0";
                if (id.length() > 3) {
                    id1 = id.substring(0, id.length() - 3);
                }
                Novel novel = new Novel(this);
                novel.url = "http://www.13xs.com/xs/" + id1 + "/" + id + "/index.html";
                Element cover = item.select("div > img").first();
                if (cover != null) {
                    novel.cover = cover.absUrl("src");
                }
                Element title = item.select("div > h3").first();
                if (title != null) {
                    novel.name = title.text().trim();
                    Element intro = item.select("p").first();
                    if (intro != null) {
                        novel.intro = intro.text().trim();
                    }
                    // In the info block, the last span of the first child is read as the author
                    // and the last span of the third child as the update text. The size checks
                    // keep shorter blocks from throwing.
                    Element p = item.select("div.result-game-item-info").first();
                    if (p != null) {
                        if (p.children().size() > 0) {
                            Element tmp = p.child(0).select("span").last();
                            if (tmp != null) {
                                novel.author = tmp.text().trim();
                            }
                        }
                        if (p.children().size() > 2) {
                            Element tmp = p.child(2).select("span").last();
                            if (tmp != null) {
                                novel.update = tmp.text().trim();
                            }
                        }
                    }
                    result.novels.add(novel);
                }
            }
            // A next-page URL is built only when more than one novel was parsed and the footer
            // shows the loading placeholder. It points to the searchwap API at page 1 and reuses
            // the "s" and "q" values of this response. If encoding fails, the exception is
            // swallowed before the assignment, so nextpageurl is left unset.
            if (result.novels.size() > 1) {
                Element span = doc.select("div.s_bottom > span:contains(加载中)").first();
                if (span != null) {
                    String cseId = resp.getQueryParameter("s");
                    String query = resp.findQueryParameter("q", getEncoding());
                    try {
                        result.nextpageurl = "http://" + resp.getHost() + "/api/customsearch/searchwap?q=" +
                                URLEncoder.encode(query, getEncoding()) + "&s=" + cseId +
                                "&p=1";
                        if (isSearchByDate()) {
                            result.nextpageurl += "&srt=dateModified";
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }

    /**
     * Reads the chapter body from div.content and sets result.unexpected when that block is
     * absent. Matched div elements are removed before the base class cleans the markup and
     * rewrites images, and the remaining inner HTML becomes the chapter content.
     */
    @Override
    protected void parseContent(String url, String chapterUrl,
                                       SiteResponse resp,
                                       boolean includeTitle, boolean isTitleBig5, boolean isContentBig5,
                                       ChapterContent content,
                                       String bookImgDir, ContentResult result) throws IOException {
        Element div = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl()).select("div.content").first();
        if (div == null) {
            result.unexpected = true;
            return;
        }
        div.select("div").remove();
        cleanElement(div, true);
        fixImages(div, chapterUrl, includeTitle, isTitleBig5, bookImgDir, content, true);
        content.content = div.html();
    }

    /**
     * Each alistbox entry needs an info block and a title link to become a Novel. Cover, author
     * (with its label prefix removed) and intro are optional.
     */
    @Override
    protected void parseNovelList(String tag, Document doc, SiteResponse resp, NovelListResult result) {
        Elements l = doc.select("div#alist > div#alistbox");
        if (l.isEmpty()) {
            return;
        }
        Element p;
        for (Element e : l) {
            final Novel novel = new Novel(this);
            p = e.select("div.pic > a > img").first();
            if (p != null) {
                novel.cover = p.absUrl("src");
            }

            Element info = e.select("div.info").first();
            if (info == null) {
                continue;
            }

            p = info.select("div.title > h2 > a").first();
            if (p != null) {
                novel.name = p.text().trim();
                novel.url = p.absUrl("href");
                p = info.select("div.title > span").first();
                if (p != null) {
                    novel.author = p.text().trim().replace("作者：", "");
                }
                p = info.select("div.intro").first();
                if (p != null) {
                    novel.intro = p.text().trim();
                }

                result.novels.add(novel);
            }
        }

        // nextpage
        if (result.novels.size() > 1) {
            // The a.next link is preferred, with the last pagination link as fallback. The URL is
            // kept only when its resolved href differs from the page's base URI and its text is
            // not "1", so a link back to the current page or to page one does not loop the
            // listing.
            Element nextpage = doc.select("div.pagelink > a.next").first();
            if (nextpage == null) {
                nextpage = doc.select("div.pagelink > a").last();
            }
            if (nextpage != null && !nextpage.absUrl("href").equals(nextpage.baseUri())) {
                String text = nextpage.text().trim();
                if (!text.equals("1")) {
                    result.nextpageurl = nextpage.absUrl("href");
                }
            }
        }
    }

    /**
     * Walks the children of the list's dl in document order. dd rows become chapters with a URL,
     * and dd rows without a link are skipped. Every other child, such as a dt heading, is added as
     * a name-only entry.
     */
    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse resp,
                                    String bookImgDirPrefix, List<ChapterLink> chapters, FetchStatus result) {
        Element dl = doc.select("div#list > dl").first();
        if (dl == null) {
            return;
        }
        Elements children = dl.children();
        if (children.isEmpty()) {
            return;
        }

        // Chapter links are rewritten to one of two hosts, chosen by the host suffix of the book
        // URL, so chapters stay on the host the book came from.
        String host = Uri.parse(bookUrl).getHost();
        String host1;
        if (host.endsWith("www.qqxs.cc")) {
            host1 = "www.qqxs.cc";
        } else { // www.13xs.com
            host1 = "www.13xs.com";
        }
        Element a;
        for (Element child : children) {
            final ChapterLink chapter = new ChapterLink();
            chapter.name = child.text().trim();
            if (child.outerHtml().startsWith("<dd")) {
                a = child.select("a").first();
                if (a != null) {
                    chapter.url = replaceUrlHost(a.absUrl("href"), host1);
                } else {
                    continue;
                }
            }
            chapters.add(chapter);
        }
    }
    
    @Override
    protected boolean isVerifyPage(SiteResponse firstResp) {
        String html = firstResp.getBodyString();
        if (html.contains("您的浏览器需要支持")) {
            return true;
        }
        return false;
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String id) {
        return replaceUrlHost(id, "www.13xs.com");
    }

    @Override
    protected String buildContentUrl(String id) {
        return replaceUrlHost(id, "www.13xs.com");
    }

    /**
     * Turns a book URL into its info page using path segment 2 as the id. For example,
     * /xs/31/31458/index.html has segments [xs, 31, 31458, index.html] and gives info_31458.html.
     * A URL with three segments or fewer only has its host replaced.
     */
    @Override
    protected String buildSearchUrl(String id) {
        List<String> path = Uri.parse(id).getPathSegments();
        if (path == null || path.size() <= 2) {
            return replaceUrlHost(id, "www.13xs.com");
        }
        return "http://www.13xs.com/info_" + path.get(2) + ".html";
    }

    @Override
    public String getBookId(String url) {
        return Uri.parse(url).getPathSegments().get(2);
    }

    @Override
    public String resolveUrl(String url) {
        if (url.contains("info_")) {
            Pattern p = Pattern.compile("info_(\\d+)\\.html");
            Matcher m = p.matcher(url);
            if (m.find()) {
                String id = m.group(1);
                String id1 = "0";
                if (id.length() > 3) {
                    id1 = id.substring(0, id.length() - 3);
                }
                return "http://www.13xs.com/xs/" + id1 + "/" + id + "/index.html";
            }
            return null;
        } else if (url.endsWith("index.html")) {
            return replaceUrlHost(url, "www.13xs.com");
        }
        List<String> path = Uri.parse(url).getPathSegments();
        if (path == null || path.size() <= 2) {
            return null;
        }
        return "http://www.13xs.com/xs/" + path.get(1) + "/" +
                path.get(2) + "/index.html";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setCharset("utf8")
                .build();
    }

    @Override
    public String transformUrl(String url, boolean isCoverImage) {
        List<String> segments = Uri.parse(url).getPathSegments();
        return (segments == null || segments.size() <= 2) ? null : "http://www.13xs.com/files/article/image/" +
                segments.get(1) + "/" + segments.get(2) + "/" + segments.get(2) + "s.jpg";
    }
}
