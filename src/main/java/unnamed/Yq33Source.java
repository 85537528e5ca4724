/*
 * Connects a second novel site to NovelSite, with its own markup and a book layout of /read/<id
 * minus last three digits>/<id>/. Most fetches go through fetchFollowingRedirect, which follows
 * one script redirect page the site can serve in place of content, so chapter lists, plain
 * fetches, verification retries and search all pass through it. Search loads the search front end,
 * takes the engine id from the final URL or the search form, and sends a GBK-encoded query whose
 * sort order depends on isSearchByDate(). The chapter list is laid out in rows of three cells,
 * which parseChapterList reorders into reading order.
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
 * <a href="http://www.33yq.com">33 言情小說</a>
 */
public class Yq33Source extends NovelSite {
    public Yq33Source(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getSiteIndex() {
        return 18;
    }

    @Override
    protected String getSiteTag() {
        return "www.123yq.com";
    }

    @Override
    protected String getSiteName() {
        return "33 言情小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.33yq.com/read/38/38307/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected int getTimeoutMs() {
        return 90000;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean loadMore) {
        // Uses the last h1 inside div#info as the book title. Returns null when there is none.
        Element title = doc.select("div#info > h1").last();
        if (title == null) {
            return null;
        }
        // The title goes through ChineseConverter only when isTraditionalChinese() is true. Otherwise
        // the trimmed page text is returned as it is.
        boolean useConverter = isTraditionalChinese();
        ChineseConverter cc = ChineseConverter.getInstance(getContext());
        if (useConverter) {
            return cc.convert(title.text().trim(), true);
        }
        return title.text().trim();
    }

    @Override
    protected void search(int p, String keyHost, String k, boolean isKeyBig5, NovelPageResult result) throws IOException {
        Context context = getContext();
        SiteResponse resp = fetchFollowingRedirect("http://s.33yq.com/");
        if (isVerifyPage(resp)) {
            result.verify = true;
        } else if (!resp.isSuccessful()) { // e.g. 404, 500, etc.
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            // Unlike the form's action, the host of the final search URL is always the one used to
            // build the query URL below, even when the id comes from the form.
            Uri uri = Uri.parse(resp.getFinalUrl());
            String cseId = uri.getQueryParameter("s");
            if (cseId == null || cseId.trim().length() == 0) {
                Element form = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl())
                        .select("form.search-form").first();
                if (form == null) {
                    result.unexpected = true;
                    return;
                }
                // The engine id is read from the hidden "s" input of the search form whenever the
                // redirect left no usable "s" parameter.
                cseId = form.select("input[name=s]").first().attr("value");
            }
            if (cseId == null) {
                result.unexpected = true;
                return;
            }

            String query = k;
            if (isKeyBig5) {
                ChineseConverter cc = ChineseConverter.getInstance(context);
                query = cc.convert(k, false);
            }
            // The query is encoded with a literal "gbk" with nsid=0 and area=2 fixed. The srt
            // value is dateModified or def, so a sort order is always sent.
            String url = "http://" + uri.getHost() + "/cse/search?s=" + cseId +
                    "&q=" + URLEncoder.encode(query, "gbk") + "&nsid=0&area=2";
            if (isSearchByDate()) {
                url += "&srt=dateModified";
            } else {
                url += "&srt=def";
            }

            resp = execute(new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build());
            if (!resp.isSuccessful()) { // e.g. 404, 500, etc.
                result.err = true;
                result.errmsg = resp.message() + " (" + resp.code() + ")";
            } else {
                parseSearchResults(resp, result);
            }
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements items = doc.select("div.result-list > div.result-item");
        if (!items.isEmpty()) {
            Pattern p1 = Pattern.compile("window\\.location='([^']+)'");
            Pattern p2 = Pattern.compile("xiaoshuo_(\\d+)\\.html");
            Matcher m1 = p1.matcher("");
            Matcher m2 = p2.matcher("");
            for (Element item : items) {
                if (!m1.reset(item.child(0).attr("onclick")).usePattern(p1).find()) {
                    continue;
                }
                Novel novel = new Novel(this);
                String tmp = m1.group(1);
                String id;
                if (m2.reset(tmp).usePattern(p2).find()) {
                    id = m2.group(1);
                } else {
                    id = Uri.parse(tmp).getLastPathSegment();
                }
                // Rebuilds the book URL from the id. For example, "38307" gives directory "38" and
                // /read/38/38307/, and any id of three digits or fewer uses directory "0".
                String id1 = "0";
                if (id.length() > 3) {
                    id1 = id.substring(0, id.length() - 3);
                }
                novel.url = "http://www.33yq.com/read/" + id1 + "/" + id + "/";
                Element cover = item.select("div > img").first();
                // Cover URLs ending in either placeholder image name are left out, so novel.cover
                // stays unset.
                if (cover != null && !cover.absUrl("src").endsWith("nocover.jpg") && !cover.absUrl("src").endsWith("noimg.jpg")) {
                    novel.cover = cover.absUrl("src");
                }
                Element title = item.select("div > h3").first();
                if (title != null) {
                    novel.name = title.text().trim();
                    Element intro = item.select("p").first();
                    if (intro != null) {
                        novel.intro = intro.text().trim();
                    }
                    Element p = item.select("div.result-game-item-info").first();
                    if (p != null) {
                        if (p.children().size() > 0) {
                            Element span = p.child(0).select("span").last();
                            if (span != null) {
                                novel.author = span.text().trim();
                            }
                        }
                        // Here the update text comes from the second child of the info block, and
                        // the author from the first.
                        if (p.children().size() > 1) {
                            Element span = p.child(1).select("span").last();
                            if (span != null) {
                                novel.update = span.text().trim();
                            }
                        }
                    }
                    result.novels.add(novel);
                }
            }
            // The next-page API URL is built only when more than one novel was parsed and the
            // loading placeholder is shown. It repeats this search's nsid, area and sort values
            // with p=1.
            if (result.novels.size() > 1) {
                Element span = doc.select("div.s_bottom > span:contains(加载中)").first();
                if (span != null) {
                    String query = resp.findQueryParameter("q", getEncoding());
                    String cseId = resp.getQueryParameter("s");
                    try {
                        result.nextpageurl = "http://" + resp.getHost() + "/api/customsearch/searchwap?q=" +
                                URLEncoder.encode(query, getEncoding()) + "&s=" + cseId +
                                "&p=1&nsid=0&area=2";
                        if (isSearchByDate()) {
                            result.nextpageurl += "&srt=dateModified";
                        } else {
                            result.nextpageurl += "&srt=def";
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String chapterUrl,
            SiteResponse resp,
            boolean includeTitle, boolean isTitleBig5, boolean isContentBig5,
            ChapterContent content,
            String bookImgDir, ContentResult result) throws IOException {
        // Takes div#TXT as the chapter body and sets unexpected when it is missing. Links, classed
        // divs, kongwei divs and any element whose class begins with "ad" are removed before
        // cleanElement and fixImages run.
        Element div = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl()).select("div#TXT").first();
        if (div == null) {
            result.unexpected = true;
            return;
        }
        div.select("a").remove();
        div.select("div[class]").remove();
        div.select("div.kongwei").remove();
        div.select("[class^=ad]").remove();
        cleanElement(div, true);
        fixImages(div, chapterUrl, includeTitle, isTitleBig5, bookImgDir, content, true);
        content.content = div.html();
    }

    @Override
    protected void parseNovelList(String tag, Document doc, SiteResponse resp, NovelListResult result) {
        Elements l = doc.select("div#alistbox");
        if (l.isEmpty()) {
            return;
        }
        for (Element e : l) {
            Element p = e.select("div.info > div.title a").first();
            if (p == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = p.text();
            novel.url = p.absUrl("href");
            p = e.select("div.info > div.title > span").first();
            if (p != null) {
                novel.author = p.text().trim().replace("作者：", "");
            }
            p = e.select("div.intro").first();
            if (p != null) {
                novel.intro = p.text();
            }
            p = e.select("div.pic img").first();
            if (p != null) {
                novel.cover = p.absUrl("src");
            }

            result.novels.add(novel);
        }

        if (result.novels.size() > 0) {
            Element nextpage = doc.select("div.pagelink > a.next").first();
            if (nextpage == null) {
                nextpage = doc.select("div.pagelink > a").last();
            }
            // The last-link fallback is accepted only when it points away from the current page
            // and is not labelled "1".
            if (nextpage != null && !nextpage.absUrl("href").equals(nextpage.baseUri())) {
                String text = nextpage.text().trim();
                if (!text.equals("1")) {
                    result.nextpageurl = nextpage.absUrl("href");
                }
            }
        }
    }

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
        Element child;
        int i = 0;
        String host = Uri.parse(bookUrl).getHost();
        String host1;
        // host1 keeps chapter URLs on whichever of the three hosts the book URL ends with. Any
        // other host maps to the main one.
        if (host.endsWith("123yq.com")) {
            host1 = "www.123yq.com";
        } else if (host.endsWith("123yq.org")) {
            host1 = "www.123yq.org";
        } else {
            host1 = "www.33yq.com";
        }
        while (i < children.size()) {
            child = children.get(i);
            if (child.outerHtml().startsWith("<dt")) {
                ChapterLink chapter = new ChapterLink();
                chapter.name = child.text().trim();
                chapters.add(chapter);
                ++i;
            } else {
                // each row holds three chapters, taken in reverse order
                for (int j = 2; j >= 0; --j) {
                    if ((i + j) < children.size()) {
                        Element a = children.get(i + j).select("a").first();
                        if (a != null) {
                            ChapterLink chapter = new ChapterLink();
                            chapter.name = a.text().trim();
                            chapter.url = replaceUrlHost(a.absUrl("href"), host1);
                            chapters.add(chapter);
                        }
                    }
                }
                // The index advances by a full group even when fewer than three children remain,
                // which ends the loop.
                i += 3;
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse resp) {
        String s = resp.getBodyString();
        return resp.code() == 521 && (s.startsWith("<script") || s.contains("访问本页面，您的浏览器需要支持JavaScript"));
    }

    @Override
    protected SiteResponse fetchChapterList(String cid, String bookUrl) throws IOException {
        return fetchFollowingRedirect(replaceUrlHost(cid, "www.33yq.com"));
    }

    @Override
    protected SiteResponse fetchUrl(String url, int redirects, String lastUrl) throws IOException {
        return fetchFollowingRedirect(url);
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String id) {
        List<String> path = Uri.parse(id).getPathSegments();
        if (path == null || path.size() <= 2) {
            return replaceUrlHost(id, "www.33yq.com");
        }
        return "http://www.33yq.com/xiaoshuo_" + path.get(2) + ".html";
    }

    @Override
    public String getBookId(String url) {
        return Uri.parse(url).getPathSegments().get(2);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> path = Uri.parse(url).getPathSegments();
        String id = null;
        if (url.startsWith("http://m") && path.size() > 1) {
            id = path.get(1);
        } else if (url.contains("/read/")) {
            id = path.get(2);
        } else {
            Matcher m = Pattern.compile("xiaoshuo_(\\d+)").matcher(url);
            if (m.find()) {
                id = m.group(1);
            }
        }
        if (id == null) return null;
        String id1 = "0";
        if (id.length() > 3) {
            id1 = id.substring(0, id.length() - 3);
        }
        return "http://www.33yq.com/read/" + id1 + "/" + id + "/";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build();
    }

    @Override
    public String transformUrl(String url, boolean isCoverImage) {
        List<String> segments = Uri.parse(url).getPathSegments();
        return (segments == null || segments.size() <= 2) ? null : "http://www.33yq.com/files/article/image/" +
                segments.get(1) + "/" + segments.get(2) + "/" + segments.get(2) + "s.jpg";
    }

    @Override
    protected SiteResponse fetchVerified(String url, String lastUrl, String prevCookie) throws IOException {
        return fetchFollowingRedirect(replaceUrlHost(lastUrl, "www.33yq.com"));
    }

    /**
     * Follows at most one script redirect. Failing responses return as they are, and the redirect
     * target is requested only when the body carries the fixed redirect phrase and a
     * window.location assignment matches. The captured path is appended to the main host, with the
     * original URL sent as referrer. When the phrase appears but nothing matches, the redirect
     * page itself is returned.
     */
    private SiteResponse fetchFollowingRedirect(String url) throws IOException {
        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (!resp.isSuccessful()) {
            return resp;
        }
        String content = resp.getBodyString();
        if (content.contains("如果您的页面没有自动跳转，请点击这")) {
            Pattern p = Pattern.compile("window.location=\"([^\"]+)\";");
            Matcher m = p.matcher(content);
            if (m.find()) {
                resp = execute(new SiteRequest.RequestBuilder().setUrl("http://www.33yq.com" + m.group(1)).setReferrer(url).build());
            }
        }
        return resp;
    }
}
