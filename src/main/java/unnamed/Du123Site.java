/*
 * Adapts the shared novel-site pipeline to one Chinese reading site: every fetch hook goes through
 * fetchPage, which sends the request, syncs cookies and may send one follow-up request depending
 * on the body it got back. Parsers then read jsoup documents: search and listing pages yield Novel
 * entries, the chapter index yields volume headers and chapter links, and content pages yield
 * chapter HTML plus a page bar that links to further pages of the same chapter. The URL helpers
 * rewrite schemes, hosts and the "-N.html" page suffix so that rewriteUrl, buildPageUrl and
 * getFileIndex agree on how pages are numbered.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Du123Site extends NovelSite {

    Du123Site(Context ctx, NovelSiteConfig cfg) {
        super(ctx, cfg);
    }

    @Override
    protected boolean useFileCache() { return true; }

    @Override protected int getSiteIndex() { return 42; }
    @Override public String getEncoding() { return "gb2312"; }

    @Override protected String getSiteTag() { return "www.123du.cc"; }
    @Override protected String getSiteName() { return "123讀"; }

    @Override protected boolean needsCookies() { return true; }
    @Override protected String getBackupCookieHost() { return "https://www.123du.cc/dudu-37/74902/list/"; }

    @Override protected String getUserAgent() { return getDesktopUserAgent(); }

    /**
     * A failed first response is returned as is; otherwise at most one follow-up is sent and its
     * result is returned without further checks. A body starting with "<script" causes a 500 ms
     * pause and a repeat of the same URL with that URL as referrer. A body containing "/nnxswnn/"
     * causes a fetch of that path on the original URL's scheme and host. If neither case applies,
     * or no path matches, the first response is returned.
     */
    private SiteResponse fetchPage(String bookUrl) throws IOException {
        SiteRequest rpg = new SiteRequest.RequestBuilder().setUrl(bookUrl).build();
        SiteResponse response = execute(rpg);
        if (!response.isSuccessful()) return response;

        // Cookies are synced before either follow-up is sent.
        syncCookies(bookUrl);
        String body = response.getBodyString();
        if (body.startsWith("<script")) {
            SystemClock.sleep(500);
            response = execute(rpg.newBuilder().setReferrer(bookUrl).build());
        } else if (body.contains("/nnxswnn/")) {
            // The match runs up to the first double quote, so it takes a whole attribute value,
            // e.g. "/nnxswnn/abc" from href="/nnxswnn/abc".
            Matcher m = Pattern.compile("/nnxswnn/[^\"]+").matcher(body);
            if (m.find()) {
                Uri uri = Uri.parse(bookUrl);
                rpg = rpg.newBuilder().setUrl(uri.getScheme() + "://" + uri.getHost() + m.group()).setReferrer(bookUrl).build();
                response = execute(rpg);
            }
        }
        return response;
    }

    /**
     * All four fetch hooks ignore their extra arguments and hand one URL to fetchPage;
     * fetchVerified uses only chapterUrl.
     */
    @Override
    protected SiteResponse fetchRaw(String url) throws IOException { return fetchPage(url); }

    @Override
    protected SiteResponse fetchVerified(String bookUrl, String chapterUrl, String key) throws IOException {
        return fetchPage(chapterUrl);
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String bookName) throws IOException {
        return fetchPage(url);
    }

    @Override
    protected SiteResponse fetchUrl(String url, int page, String key) throws IOException {
        return fetchPage(url);
    }

    @Override protected String buildContentUrl(String u) { return replaceUrlScheme(u, "https"); }
    @Override protected String buildChapterUrl(String u) { return replaceUrlScheme(u, "https"); }
    /**
     * Removes the first "-digits.html" suffix, so "12345-3.html" becomes "12345.html" and page 1
     * has no suffix.
     */
    @Override protected String buildPageUrl(String u) { return u.replaceFirst("\\-\\d+\\.html", ".html"); }

    @Override
    protected String rewriteUrl(String u, int newPageId) {
        // A page id of -1 leaves the URL unchanged, and 1 gives the bare page. Any other id is
        // inserted before every ".html", e.g. id 3 turns "12345-2.html" into "12345.html" and then
        // "12345-3.html".
        if (newPageId != -1) {
            u = buildPageUrl(u);
            if (newPageId != 1) {
                u = u.replace(".html", "-" + newPageId + ".html");
            }
        }
        return u;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean dyncat) {
        // Returns null when no h1 sits directly under div.DivMain.
        Element title = doc.select("div.DivMain > h1").first();
        return title == null ? null : title.text().trim();
    }

    @Override
    protected void search(int searchType, String key, String query, boolean mixedLang,
                          NovelPageResult result) throws IOException {

        String k = mixedLang ? ChineseConverter.getInstance(getContext()).convert(query, false) : query;
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("q", k));
        // A searchType of 1 sends st=0; every other value sends st=1.
        String st = searchType == 1 ? "0" : "1";
        params.add(new FormParam("st", st));

        SiteRequest rpg = new SiteRequest.RequestBuilder().setUrl("https://www.123du.cc/Search/")
            .setReferrer("https://www.123du.cc").addFormParams(params).build();

        SiteResponse response = execute(rpg);
        if (!response.isSuccessful()) {
            result.err = true;
            // The error text joins the response message and its status code, e.g. "Not Found
            // (404)".
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected String buildSearchUrl(String url) {
        url = url.replace("list/","");
        url = replaceUrlScheme(url, "https");
        return replaceUrlHost(url, "m.123du.cc");
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element ele = doc.select("div.DivMargin").first();
        // When the container is missing or shows the no-results text, the result stays empty and
        // no error is flagged.
        if (ele == null || ele.text().contains("没有找到与")) return;
        Elements eles = ele.children();
        Novel novel;
        Element e;
        // Children are read by position. A child with class Title starts an entry, with author at
        // offset 3, category at 4 and intro at 6, and each field is filled only if its offset
        // exists. The stride jumps to the farthest field read, so scanning resumes on that
        // element, while other children advance by one.
        int i = 0, total = eles.size(), stride;
        while (i < total) {
            stride = 1;
            e = eles.get(i);
            if (e.hasClass("Title")) {
                novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.absUrl("href");
                if (i + 3 < total) {
                    novel.author = eles.get(i + 3).text();
                    stride = 3;
                    if (i +4 < total) {
                        novel.category = eles.get(i + 4).text();
                        stride = 4;
                        if (i + 6 < total) {
                            novel.intro = eles.get(i + 6).text();
                            stride = 6;
                        }
                    }
                }
                result.novels.add(novel);
            }
            i += stride;
        }

        if (result.novels.size() > 1) {
        }
    }

    @Override
    protected void parseContent(String name, String url, SiteResponse response, boolean text, boolean img, boolean upd,
                                ChapterContent chapter, String contentUrl, ContentResult cr) throws IOException {

        // The final URL after redirects is passed as the page URL and the requested url as the
        // base for resolving links.
        parseContentPage(response.getFinalUrl(), url, response.getBodyString(), text, img, chapter, contentUrl, cr);
    }

    @Override
    protected void parseContentPage(String pageUrl, String url, String html, boolean text, boolean img,
                                    ChapterContent chapter, String contentUrl, ContentResult cr) {

        html = html.replace("本文来源：123读书网。", "");
        Document doc = HtmlParser.parse(html, url);

        // Only direct div children with an id count. Styled ones are skipped, the PageSet one
        // becomes the page bar, and the first other one becomes content. The loop stops at the
        // first non-bar element seen once the bar is known, and a later PageSet would replace the
        // bar.
        final String selector = "div#DivContentBG > div[id]";
        Elements eles = doc.select(selector);
        if (eles.isEmpty()) {
            cr.unexpected = true;
            return;
        }

        Element content = null, info = null, e;
        for (int i = 0, size = eles.size(); i < size; i++) {
            e = eles.get(i);
            if (e.hasAttr("style")) continue;
            if (e.attr("id").equalsIgnoreCase("PageSet")) {
                info = e;
            } else {
                if (content == null) content = e;
                if (info != null) break;
            }
        }

        if (content == null) {
            cr.unexpected = true;
            return;
        }

        Matcher matcher;

        // parse page idxs
        int maxPageIdx = -1;
        // The bar's first and last children are dropped, so seven children leave five page entries
        // and maxPageIdx becomes 5; without a bar it stays -1.
        Elements pages = null;
        if (info != null) {
            pages = info.children();
            if (!pages.isEmpty()) {
                // drop the first and last links of the page bar
                pages.remove(pages.size() - 1);
                if (!pages.isEmpty())
                    pages.remove(0);
            }
        }

        String preface = "", pageInfo;
        StringBuilder pageInfoBuilder = new StringBuilder();
        // The matcher starts with empty input and is later reset onto the serialized content to
        // remove every CR and LF.
        matcher = Pattern.compile("\r|\n").matcher("");
        if (pages != null && !pages.isEmpty()) {
            maxPageIdx = pages.size();
            pageInfoBuilder.append("<div style='text-align:center'><span>");
            // Starting as true keeps links before the current page from being taken as the next
            // page. The first link after the current page's span becomes nextPageUrl.
            boolean foundnext = true;
            for (int i = 0, iSize = pages.size(); i < iSize; i++) {
                e = pages.get(i);
                // Current pages are written as span text, others as links; any other tag adds only
                // separators.
                if (e.outerHtml().startsWith("<span")) {
                    // current
                    pageInfoBuilder.append(e.text().trim());
                    foundnext = false;
                } else if (e.outerHtml().startsWith("<a")) {
                    // other pages
                    pageInfoBuilder.append("<a href='")
                            .append(e.absUrl("href")).append("#weakapp")
                            .append("'>")
                            .append(i + 1).append("</a>");
                    if (!foundnext) {
                        chapter.nextPageUrl = e.absUrl("href");
                        foundnext = true;
                    }
                }
                // After each fifth entry a new block span starts, so the bar wraps five entries
                // per row.
                if ((i + 1) % 5 == 0)
                    pageInfoBuilder.append("</span><span style= 'display:block'>");
                // Separators go between entries, never after the last.
                if (i != iSize - 1)
                    pageInfoBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            pageInfoBuilder.append("</span></div>");
            pageInfo = pageInfoBuilder.toString();
            preface = pageInfo + "<hr/>";
        }

        // Content is cleaned and its images handled before serializing, so the removal of line
        // breaks also applies to their output.
        cleanElement(content, true);
        fixImages(content, url, text, img, contentUrl, chapter, true);
        // strip line breaks
        String body = content.html();
        matcher.reset(body).find();
        body = matcher.replaceAll("");

        String chapterContent = preface + body;

        if (pages != null && !pages.isEmpty()) {
            // The same bar is repeated below the body, so it appears both above and below.
            chapterContent += "<hr/>" + pageInfoBuilder;
        }

        chapter.chapterMaxPageIdx = maxPageIdx;
        chapter.content = chapterContent;
    }

    @Override
    protected int getFileIndex(String url) {
        // Takes the number after the hyphen in the last path segment, e.g. "12345-3.html" gives 3.
        // A segment without "digits-digits" gives 1, which matches the bare page URL produced for
        // page 1.
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        Matcher matcher = Pattern.compile("\\d+\\-(\\d+)").matcher(name);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return 1;
    }

    @Override
    protected void parseNovelList(String author, Document doc, SiteResponse response, NovelListResult result) {

        // Two layouts are handled. Pages with div.DivInner blocks hold one novel per block;
        // otherwise div.DivBottomLine rows are read and the first row is dropped.
        Elements layouts = doc.select("div.DivInner");
        Novel novel;
        Element link;
        if (layouts.isEmpty()) {
            Elements ds = doc.select("div.DivBottomLine");
            if (ds.size() > 1) {
                ds.remove(0);
                // Each row needs at least five children: 0 is the category, 1 holds the link, 2
                // the intro and 4 the author, and rows without a link are skipped.
                for (Element d: ds) {
                    link = d.child(1).select("a").first();
                    if (link != null) {
                        novel = new Novel(this);
                        novel.name = link.text();
                        novel.url = link.absUrl("href");
                        novel.category = d.child(0).text();
                        novel.intro = d.child(2).text();
                        novel.author = d.child(4).text();
                        result.novels.add(novel);
                    }
                }
            }
            return;
        }

        // The author is the raw HTML text after "作者：" up to the next "<".
        Matcher matcher = Pattern.compile("作者：([^<]+)").matcher("");
        for (Element layout: layouts) {
            link = layout.select("div > a.Title").first();
            if (link != null) {
                novel = new Novel(this);
                novel.name = link.text();
                novel.url = link.absUrl("href");
                link = layout.select("div.DivSmallInstro > a").first();
                if (link != null) {
                    novel.intro = link.text().trim();
                }
                link = layout.select("div.DivSmallInstro").first();
                if (link != null) {
                    matcher.reset(link.html());
                    if (matcher.find()) {
                        novel.author = matcher.group(1);
                    }
                }
                result.novels.add(novel);
            }
        }

        if (result.novels.size() > 1) {
            // A next-page URL is looked for only when more than one novel was parsed; it is the
            // href of the anchor around the span whose text contains "下一".
            link = doc.select("a.PagesLink > span:contains(下一)").first();
            if (link != null) {
                result.nextpageurl = link.parent().absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookName, List<ChapterLink> chapters, FetchStatus cr) {

        Context ctx = getContext();
        Elements eles = doc.select("div#DivTitleList");
        if (eles.isEmpty()) return;

        isTraditionalChinese();

        ChineseConverter.getInstance(ctx);
        ChapterLink chapter;

        // Chapter URLs take the scheme of the index URL they were read from.
        String baseScheme = Uri.parse(url).getScheme();
        for (Element dltb: eles) {
            for (Element ele: dltb.children()) {
                if (ele.hasClass("DivVolumeTitle")) {
                    // A volume header becomes a ChapterLink with a name and no URL.
                    chapter = new ChapterLink();
                    chapter.name = ele.text();
                    chapters.add(chapter);
                } else {
                    // links are listed in reverse order
                    Elements lks = ele.select("span");
                    for (int i = lks.size() - 1; i >= 0; i--) {
                        // Spans without an anchor add nothing.
                        Element lk = lks.get(i).select("a").first();
                        if (lk != null) {
                            chapter = new ChapterLink();
                            chapter.name = lk.text();
                            chapter.url = replaceUrlScheme(lk.absUrl("href"), baseScheme);
                            chapters.add(chapter);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String resolveUrl(String bookName) {
        //
        // for: https://www.123du.cc/dudu-42/97619/list/
        //
        List<String> segs = Uri.parse(bookName).getPathSegments();
        String author = null, id = null;
        if (segs.size() >= 2
                && segs.get(0).toLowerCase().startsWith("dudu-")
        ) {
            author = segs.get(0);
            id = segs.get(1);
        }
        return author == null || id == null ?
                null : "https://www.123du.cc/" + author + "/" + id + "/list/";
    }

    @Override
    public String getBookId(String bookUrl) {
        List<String> segs = Uri.parse(bookUrl).getPathSegments();
        // Joins the first two path segments, e.g. "dudu-42_97619"; the URL must have at least two
        // segments.
        return (segs.get(0) + "_" + segs.get(1));
    }
}
