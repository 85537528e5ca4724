/*
 * Connects a light-novel site to the NovelSite hooks, where much of the data comes from JavaScript
 * embedded in responses rather than from page markup. Search results and tag listings are JSON
 * arrays cut out of script variables with regexes, while other listings, titles and chapter text
 * use jsoup selectors. Chapter, content and search requests are moved to one host through
 * replaceUrlHost, carry an ispc header and need cookies. parseChapterList walks the volume and
 * chapter arrays with regexes and makes one extra request per chapter to expand multi-page
 * chapters into numbered entries. Failures are reported through err, forbidden and unexpected
 * flags on the passed result objects.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 動漫之家輕小說 http://xs.dmzj.com
 */
public class DmzjSource extends NovelSite {

    public DmzjSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "xs.dmzj.com";
    }

    @Override
    protected String getSiteName() {
        return "動漫之家 - 輕小說";
    }

    @Override
    protected String rewriteUrlPage(String url, int page) {
        // A tag page is swapped for a script file named after the tag, e.g. tags/abc.shtml becomes
        // tags/js/abc.js, which parseNovelList reads as a g_py_ array; the page number is ignored,
        // and other URLs come back unchanged.
        Matcher m = Pattern.compile("tags/(.+)\\.shtml").matcher(url);
        return m.find() ? "http://q.dmzj.com/tags/js/" + m.group(1) + ".js" : url;
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://q.dmzj.com/1728/index.shtml";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected boolean parseDocument() {
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean isMobileUrl) {
        // There are two layouts: an h1 inside a list link, otherwise div.con > h3; the result is
        // null when neither exists.
        Element h3 = doc.select("li > a > h1").first();
        if (h3 == null) {
            h3 = doc.select("div.con > h3").first();
            return h3 == null ? null : h3.text().trim();
        } else {
            return h3.text().trim();
        }
    }

    @Override
    protected void search(int type, String url, String key, boolean isMobileUrl,
                          NovelPageResult result) throws IOException {
        Context context = getContext();
        if (isMobileUrl) key = ChineseConverter.getInstance(context).convert(key, false);
        // The key is URL-encoded with getEncoding (utf-8), and a millisecond timestamp is appended
        // so each request URL differs.
        String searchUrl = "http://s.acg.dmzj.com/lnovelsum/search.php?s="
                + URLEncoder.encode(key, getEncoding())
                + "&_=" + System.currentTimeMillis();
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl(searchUrl)
                .setReferrer("http://q.dmzj.com/search.shtml")
                .build());
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        String text = resp.getBodyString();
        // The body is a script, not HTML. The greedy match takes the array literal from the first
        // [ to the last ] before "];" on the same line; without it the result is marked
        // unexpected.
        Pattern pat = Pattern.compile("var\\s*g_search_data\\s*=\\s*(\\[.*\\]);");
        Matcher m = pat.matcher(text);
        if (!m.find()) {
            result.unexpected = true;
            return;
        }
        String json = m.group(1);
        try {
            JSONArray array = new JSONArray(json);
            int len = array.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jobj = array.getJSONObject(i);
                    Novel novel = new Novel(this);
                    // Every field is optional; entries without a URL or a name are skipped.
                    if (jobj.has("types")) {
                        novel.category = jobj.getString("types");
                    }
                    if (jobj.has("author")) {
                        novel.author = jobj.getString("author");
                    }
                    if (jobj.has("full_name")) {
                        novel.name = jobj.getString("full_name");
                    }
                    if (jobj.has("image_url")) {
                        novel.cover = jobj.getString("image_url");
                    }
                    if (jobj.has("description")) {
                        novel.intro = jobj.getString("description");
                    }
                    if (jobj.has("lnovel_url")) {
                        // ".." is removed before the host is prefixed, e.g. ../1728/index.shtml
                        // becomes host + /1728/index.shtml.
                        novel.url = "http://q.dmzj.com" + jobj.getString("lnovel_url").replace("..", "");
                    }
                    if (novel.url == null || novel.name == null) continue;
                    result.novels.add(novel);
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop; novels added before it stay in the result alongside
            // err.
            result.err = true;
            result.errmsg = e.toString();
        }
    }

    @Override
    protected void parseContent(String bookUrl, String url, SiteResponse resp,
            boolean hideImgs, boolean delImgs, boolean onlyImg, ChapterContent result,
            String dir, ContentResult status) throws IOException {
        String text = resp.getBodyString();
        Document doc = HtmlParser.parse(text, resp.getFinalUrl());
        // A maintenance page is detected by its text, and its body text becomes the error message.
        if (text.contains("升级维护中")) {
            Element error = doc.select("body").first();
            if (error != null) {
                status.err = true;
                status.errmsg = error.text();
                return;
            }
        }
        Element content = null;
        // URLs without a _N.shtml suffix count as a first page and read
        // div#chapter_contents_first; paged URLs such as 100_2.shtml use the whole body.
        boolean mobile = !Pattern.compile("_\\d+.shtml").matcher(url).find();
        if (mobile) {
            content = doc.select("div#chapter_contents_first").first();
        } else {
            content = doc.select("body").first();
        }
        if (content == null) {
            // A missing content element together with the forbid image means the chapter is
            // blocked; otherwise the layout is unexpected.
            Element el = doc.select("img[src*=error_forbid.jpg]").first();
            if (el != null) {
                status.forbidden = true;
            } else {
                status.unexpected = true;
            }
        } else {
            cleanElement(content, true);
            fixImages(content, url, hideImgs, delImgs, dir, result, true);
            result.content = content.html();
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp,
            NovelListResult result) {
        String text = resp.getBodyString();
        String array = null;
        // The script layout produced by rewriteUrlPage, an array assigned to a g_py_ variable, is
        // tried first.
        Matcher m = Pattern.compile("var\\s*g_py_[^\\s]+\\s*=\\s*(\\[.+\\]);").matcher(text);
        if (m.find()) {
            array = m.group(1);
        }
        if (array != null) {
            try {
                JSONArray jarray = new JSONArray(array);
                int len = jarray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jobj = jarray.getJSONObject(i);
                    Novel novel = new Novel(this);
                    if (jobj.has("author")) {
                        novel.author = jobj.getString("author");
                    }
                    if (jobj.has("full_name")) {
                        novel.name = jobj.getString("full_name");
                    }
                    if (jobj.has("m_image_url")) {
                        novel.cover = jobj.getString("m_image_url");
                    }
                    if (jobj.has("m_intro")) {
                        novel.intro = jobj.getString("m_intro");
                    }
                    if (jobj.has("lnovel_url")) {
                        novel.url = "http://q.dmzj.com" + jobj.getString("lnovel_url");
                    }
                    if (novel.url != null && novel.name != null) {
                        result.novels.add(novel);
                    }
                }
            } catch (JSONException e) {
                result.err = true;
                result.errmsg = e.toString();
            }
            // When a script array was found, the HTML layouts are never consulted and no next page
            // is set.
            return;
        }
        Elements lis = doc.select("div.column_newest_text > ul > li");
        if (lis.size() > 0) {
            for (Element li : lis) {
                // Items need five children, read by position: cover, link, author, intro, update.
                if (li.children().size() < 5) continue;
                Novel novel = new Novel(this);
                Element image = li.child(0).select("img").first();
                if (image != null) {
                    novel.cover = image.absUrl("src");
                }
                Element a = li.child(1).select("a").first();
                if (a != null) {
                    // The title attribute is preferred over the link text because the visible text
                    // may differ.
                    if (a.hasAttr("title")) {
                        novel.name = a.attr("title");
                    } else {
                        novel.name = a.text();
                    }
                    novel.url = a.absUrl("href");
                    novel.author = li.child(2).text().replace("作者：", "");
                    novel.intro = li.child(3).text();
                    novel.update = li.child(4).text();
                    result.novels.add(novel);
                }
            }
            // Only the link labelled 下一 is followed, and only when more than one novel was read.
            if (result.novels.size() > 1) {
                Element pager = doc.select("div.pages > a:contains(下一)").first();
                if (pager != null) {
                    result.nextpageurl = pager.absUrl("href");
                }
            }
        } else {
            Elements lis2 = doc.select("li.clearfix");
            if (!lis2.isEmpty()) {
                // One matcher is reused through reset for every item and takes the first n/n/n
                // group as the update date.
                Matcher m2 = Pattern.compile("\\d+/\\d+/\\d+").matcher("");
                for (Element li : lis2) {
                    Element a = li.select("a.pic").first();
                    if (a == null) continue;
                    Novel novel = new Novel(this);
                    novel.url = a.absUrl("href");
                    Element e1 = li.select("a.pic > div.con > h3").first();
                    if (e1 == null) continue;
                    novel.name = e1.text().trim();
                    Elements ps = li.select("div.con > p");
                    // Author, category and date are read only when exactly four paragraphs exist;
                    // the third is not used.
                    if (ps.size() == 4) {
                        novel.author = ps.get(0).text().trim();
                        novel.category = ps.get(1).text().trim();
                        m2.reset(ps.get(3).text());
                        if (m2.find()) {
                            novel.update = m2.group();
                        }
                    }
                    Element image = li.select("a.pic > img").first();
                    if (image != null) {
                        novel.cover = image.absUrl("src");
                    }
                    result.novels.add(novel);
                }
                if (result.novels.size() > 1) {
                    // The next page follows the update_N.shtml numbering of the current URL
                    Uri uri = Uri.parse(url);
                    Matcher pageMatcher = Pattern.compile("update_(\\d+).shtml").matcher(url);
                    if (pageMatcher.find()) {
                        // e.g. update_3.shtml yields update_4.shtml, and a URL without the pattern
                        // goes to update_2.shtml; any path before update_ is dropped.
                        int page = Integer.parseInt(pageMatcher.group(1));
                        result.nextpageurl = uri.getScheme() + "://"
                                + uri.getHost() + "/update_" + (page + 1) + ".shtml";
                    } else {
                        result.nextpageurl = uri.getScheme() + "://"
                                + uri.getHost() + "/update_2.shtml";
                    }
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId,
            List<ChapterLink> result, FetchStatus status) {
        String text = resp.getBodyString();
        // pat1 finds each volume_list[N] entry with its chapnamesub title; N then selects the
        // chapter_list[N] entries matched by pat3.
        Pattern pat1 = Pattern.compile(
                "volume_list\\[(\\d+)\\].*<div\\s*class=\"chapnamesub\">(.+)</div><div");
        // pat2 reads the page count of a chapter from its "/共N页" marker.
        Pattern pat2 = Pattern.compile("/共(\\d+)页");
        Matcher m1 = pat1.matcher(text);
        Matcher m2 = pat2.matcher("");
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder();
        // Each volume becomes a ChapterLink with a name and no url, followed by its chapters, so
        // result interleaves headers and chapters.
        while (m1.find()) {
            ChapterLink volume = new ChapterLink();
            volume.name = m1.group(2);
            result.add(volume);
            // N is put into the regex unescaped, which is sound only because pat1 captures digits
            // only.
            Pattern pat3 = Pattern.compile("chapter_list\\[" + m1.group(1)
                    + "\\].*'<a\\s*href=\"([^\"]+)\".*>([^<]+)</a>'");
            Matcher m3 = pat3.matcher(text);
            while (m3.find()) {
                String chapterTitle = m3.group(2);
                // Chapter paths are resolved against the scheme and host of the book URL.
                String chapterUrl = scheme + "://" + host + m3.group(1);
                ChapterLink value = new ChapterLink();
                value.name = chapterTitle;
                value.url = chapterUrl;
                result.add(value);
                // Each chapter page is fetched to add its further pages as separate entries
                int pages = 0;
                try {
                    // This is one request per chapter, reusing the builder, to the same host the
                    // build*Url hooks use.
                    SiteResponse resp2 = execute(builder.setUrl(
                            replaceUrlHost(value.url, "q.dmzj.com")).build());
                    if (resp2.isSuccessful()) {
                        m2.reset(resp2.getBodyString());
                        if (m2.find()) {
                            pages = Integer.parseInt(m2.group(1));
                        }
                    } else {
                        // A 404 leaves the chapter as a single page; any other failure, like an
                        // IOException, sets err and returns with the list built so far.
                        if (resp2.code() != 404) {
                            status.err = true;
                            status.errmsg = resp2.message() + " (" + resp2.code() + ")";
                            return;
                        }
                    }
                } catch (IOException e) {
                    status.err = true;
                    status.errmsg = e.toString();
                    return;
                }
                if (pages > 0) {
                    // Pages 2 to N get _p inserted before .shtml, e.g. 100.shtml page 3 becomes
                    // 100_3.shtml on the book's host; parseContent reads these as non-first pages.
                    for (int p = 2; p <= pages; p++) {
                        ChapterLink value2 = new ChapterLink();
                        value2.name = chapterTitle + " - " + p;
                        value2.url = replaceUrlHost(
                                chapterUrl.replace(".shtml", "_" + p + ".shtml"), host);
                        result.add(value2);
                    }
                }
            }
        }
        // An empty result checks for the forbid image, to tell a blocked book from one with no
        // chapters.
        if (result.isEmpty()) {
            Document doc2 = HtmlParser.parse(text, resp.getFinalUrl());
            Element el = doc2.select("img[src*=error_forbid.jpg]").first();
            status.forbidden = el != null;
        }
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter, content and search URLs are all moved to the same host before fetching.
        return replaceUrlHost(url, "q.dmzj.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, "q.dmzj.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        return replaceUrlHost(url, "q.dmzj.com");
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // Every request made through this source carries ispc=1.
        headers.put("ispc", "1");
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        // The first path segment is the id, so the URL needs at least one segment.
        return uri.getPathSegments().get(0);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> pathSegments = Uri.parse(url).getPathSegments();
        String bookId = null;
        // Only URLs with two or more segments and a numeric first one resolve, e.g.
        // /1728/index.shtml; all others give null.
        if (pathSegments.size() >= 2 && TextUtils.isDigitsOnly(pathSegments.get(0))) {
            bookId = pathSegments.get(0);
        }
        if (bookId == null) return null;
        return "http://q.dmzj.com/" + bookId + "/index.shtml";
    }

    @Override
    public String transformUrl(String url, boolean isCover) {
        // Covers give null. Other URLs have //xs swapped for //q, the page is fetched and the
        // img#cover_pic source is returned, with failed responses and IOException both giving
        // null.
        if (isCover) return null;
        String mobileUrl = url.replace("//xs", "//q");
        SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder();
        try {
            SiteResponse resp2 = execute(builder.setUrl(mobileUrl).build());
            if (resp2.isSuccessful()) {
                Document doc2 = HtmlParser.parse(resp2.getBodyString(), resp2.getFinalUrl());
                Element img = doc2.select("img#cover_pic").first();
                return img == null ? null : img.absUrl("src");
            }
        } catch (IOException e) {
        }
        return null;
    }
}
