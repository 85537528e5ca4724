/*
 * Adapts NovelSite to a gbk site whose requests all go to sinosony hosts, mostly sent as ajax
 * requests and with cookies required. Search posts a form to the mobile search script. A 521
 * response whose body starts with a script is flagged as a verification page. Otherwise the
 * response is parsed either as a result list or, when no list rows exist, as a single book page.
 * resolveUrl rewrites the accepted URL shapes into /read/<k>/<id>/, from which getBookId,
 * buildSearchUrl and transformUrl read the id. Chapter lists mix volume headings with linked
 * chapters, and ad markers are stripped from chapter text.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class BaiShuLouSite extends NovelSite {
    BaiShuLouSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override public int getSiteIndex() { return 6; }

    @Override protected String getSiteTag() { return "www.baishulou.net"; }

    @Override protected String getSiteName() { return "百書樓"; }

    @Override protected String getBackupCookieHost() { return "http://www.sinosony.com/read/15/15494/"; }

    @Override protected boolean needsCookies() {
        return true;
    }

    @Override protected boolean isOnline() { return false; }

    @Override protected String parseTitle(Document doc, SiteResponse rsp, boolean fromContent) {
        Element ele = doc.select("h1.bname").first();
        return null == ele ? null : ele.text().trim();
    }

    @Override
    protected void search(int searchType, String url, String key, boolean is_cht, NovelPageResult result)
            throws IOException {
        Context context = getContext();
        // searchType 2 searches by author; every other value searches by title.
        String stype = searchType == 2 ? "author" : "articlename";
        String cvtkey = is_cht ? ChineseConverter.getInstance(context).convert(key, false) : key;
        List<FormParam> fmls = new ArrayList<>();
        fmls.add(new FormParam("searchtype", stype));
        fmls.add(new FormParam("searchkey", cvtkey));
        fmls.add(new FormParam("Submit", ""));
        SiteResponse rsp = execute(
                new SiteRequest.RequestBuilder()
                        .setUrl("http://m.sinosony.com/modules/article/waps.php")
                        .setReferrer("www.sinosony.com")
                        .ajax(true)
                        .addFormParams(fmls).build()
        );
        // The verification check comes first because a 521 is not a successful response, so it
        // would otherwise be reported as a plain error.
        if (isVerifyPage(rsp)) {
            result.verify = true;
        } else if (rsp.isSuccessful()) {
            parseSearchResults(rsp, result);
        } else {
            result.err = true;
            result.errmsg = rsp.message() + " (" + rsp.code() + ")";
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult result) {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        // Each result row needs at least three anchors: the second is the book and the third the
        // author. The row's first child gives the category with square brackets removed, e.g.
        // "[Wuxia]" becomes "Wuxia".
        Elements eles = doc.select("div.cover > p.line");
        if (eles.size() > 0) {
            for (Element ele : eles) {
                Elements es1 = ele.select("a");
                if (es1.size() >= 3) {
                    Element e1 = es1.get(1);
                    Novel novel = new Novel(this);
                    novel.name = e1.text().trim();
                    novel.url = e1.attr("href");
                    novel.author = es1.get(2).text();
                    novel.category = ele.child(0).text().trim().replaceAll("\\[|\\]", "");
                    result.novels.add(novel);
                }
            }
            if (result.novels.size() > 1) {
                Element ele = doc.select("div.page > a:contains(下页)").first();
                if (null != ele) {
                    result.nextpageurl = ele.attr("href");
                }
            }
        } else {    // 书籍主页
            // With no result rows, the page is read as a book's own page and yields at most one
            // Novel, built from the cover block.
            Element ele0 = doc.select("div.cover").first();
            if (null != ele0) {
                Element e1 = ele0.select("div.block_txt2 > h2 > a").first();
                if (null != e1) {
                    Novel novel = new Novel(this);
                    novel.name = e1.text().trim();
                    novel.url = e1.attr("href");
                    e1 = ele0.select("p > a[href^=/author/]").first();
                    if (null != e1) {
                        novel.author = e1.text().trim();
                    }
                    e1 = ele0.select("p > a[href^=/sort]").first();
                    if (null != e1) {
                        novel.category = e1.text().trim();
                    }
                    Element txt = ele0.select("div.block_txt2").first();
                    // txt cannot be null here, because e1 was found inside a div.block_txt2. The
                    // first digits-dash-digits-dash-digits run in its text, such as "12-3-4",
                    // becomes the update value.
                    Matcher mat = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(txt.text());
                    if (mat.find()) {
                        novel.update = mat.group();
                    }
                    Element intro = ele0.select("div.intro_info").first();
                    if (null != intro) {
                        novel.intro = intro.text().trim();
                    }
                    Element img = ele0.select("div.block_img2 > img").first();
                    if (null != img) {
                        novel.cover = img.attr("src");
                    }
                    result.novels.add(novel);
                }
            }
        }
    }

    @Override protected void parseContent(String url, String baseUrl, SiteResponse rsp, boolean fix, boolean usePic,
                                          boolean noads, ChapterContent content, String bookName, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Element ele = doc.select("div#content").first();
        if (null == ele) {
            result.unexpected = true;
        } else {
            // Elements named d are removed before cleaning, so their text is dropped from the
            // chapter.
            ele.select("d").remove();
            cleanElement(ele, true);
            fixImages(ele, baseUrl, fix, usePic, bookName, content, true);
            // The header ad marker is removed, as are random ad markers with or without a number,
            // e.g. 【随机广告3】.
            content.content = ele.html().replace("【头部广告】", "").replaceAll("【随机广告\\d*】", "");
        }
    }

    @Override
    protected void parseNovelList(String baseUrl, Document doc, SiteResponse rsp, NovelListResult result) {
        // Listing pages use the same row layout as search results and are parsed by the same
        // rules.
        Elements eles = doc.select("div.cover > p.line");
        if (!eles.isEmpty()) {
            for (Element ele : eles) {
                Elements es1 = ele.select("a");
                if (es1.size() >= 3) {
                    Element e1 = es1.get(1);
                    Novel novel = new Novel(this);
                    novel.name = e1.text().trim();
                    novel.url = e1.attr("href");
                    novel.author = es1.get(2).text();
                    novel.category = ele.child(0).text().trim().replaceAll("\\[|\\]", "");
                    result.novels.add(novel);
                }
            }
            if (result.novels.size() > 1) {
                Element ele = doc.select("div.page > a:contains(下页)").first();
                if (null != ele) {
                    result.nextpageurl = ele.attr("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String baseUrl, SiteResponse rsp, String charset,
                                 List<ChapterLink> chapters, FetchStatus fetchStatus) {
        // j_title cells become name-only volume headings. dccss cells become chapters whose link
        // host is replaced by the host of baseUrl. Cells with neither class, or dccss cells
        // without a link, are skipped.
        Elements eles = doc.select("td[class~=[j_title|dccss]]");
        if (!eles.isEmpty()) {
            String host = Uri.parse(baseUrl).getHost();
            for (Element ele : eles) {
                ChapterLink chapter = new ChapterLink();
                if (ele.hasClass("j_title")) {
                    chapter.name = ele.text();
                } else if (ele.hasClass("dccss")) {
                    Element _ele = ele.select("a").first();
                    if (null == _ele) {
                        continue;
                    }
                    chapter.name = _ele.text();
                    chapter.url = replaceUrlHost(_ele.attr("href"), host);
                } else {
                    continue;
                }
                chapters.add(chapter);
            }
        }
    }

    @Override protected boolean isVerifyPage(SiteResponse rsp) {
        // Only status 521 is checked, and the page counts as a verification page only when its
        // body starts with one of the two script prefixes.
        if (rsp.code() == 521) {
            String content = rsp.getBodyString();
            return (content.startsWith("<html><body><script") || content.startsWith("<script>"));
        }
        return false;
    }

    @Override protected SiteResponse fetchChapterList(String fullurl, String bookid) throws IOException {
        // The chapter list is requested as ajax from the URL built by buildChapterUrl.
        return execute(new SiteRequest.RequestBuilder().ajax(true).setUrl(buildChapterUrl(fullurl)).build());
    }

    @Override protected SiteResponse fetchUrl(String fullurl, int p, String referer) throws IOException {
        String tarUrl = rewriteUrlPage(fullurl, p);
        return execute(new SiteRequest.RequestBuilder().ajax(true).setUrl(tarUrl).build());
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override protected String processCookie(String cookie) {
        // Null or empty becomes "". A cookie with __jsluid but no __jsl_clearance is also cleared,
        // so a half-finished pair is not kept. Any other cookie is returned unchanged.
        if (TextUtils.isEmpty(cookie)) {
            cookie = "";
        } else if (cookie.contains("__jsluid")) {
            if (!cookie.contains("__jsl_clearance")) {
                cookie = "";
            }
        }
        return cookie;
    }

    @Override protected String buildChapterUrl(String url) {
        return replaceHost(url, "http", "www.sinosony.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, "www.sinosony.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // The mobile book page is mbooks_<id>.html; transformUrl fetches it to find the cover.
        return "http://m.sinosony.com/mbooks_" + getBookId(url) + ".html";
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        // The id is the third path segment of the normalised form, e.g. "/read/12/12345/" gives
        // "12345".
        return segs.get(2);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String k = null;
        String id = null;

        // A last segment starting with books_ or mbooks_ takes the first digits after an
        // underscore in the whole URL, e.g. "mbooks_12345.html" gives "12345".
        String lastSegment = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        if (lastSegment.startsWith("books_") || lastSegment.startsWith("mbooks_")) {
            Matcher mat = Pattern.compile("_(\\d+)").matcher(url);
            if (mat.find()) {
                id = mat.group(1);
            }
        } else if (segs.size() >= 3) {
            String t0 = segs.get(0);
            // For read or wapbook paths, k is the second segment. The id is the digits before an
            // underscore in the third segment, so "12345_2.html" gives "12345"; without such
            // digits, the whole third segment is used. Other paths of three or more segments take
            // the id from the "id" query parameter.
            if (t0.equalsIgnoreCase("read") || t0.equalsIgnoreCase("wapbook")) {
                k = segs.get(1);
                Matcher mat = Pattern.compile("(\\d+)_").matcher(segs.get(2));
                if (mat.find()) {
                    id = mat.group(1);
                } else {
                    id = segs.get(2);
                }
            } else {
                id = uri.getQueryParameter("id");
            }
        }
        // Without k, it is derived as the id minus its last three digits, or "0" for short ids, so
        // id "12345" gives /read/12/12345/.
        return null == id ? null : (
                "http://www.sinosony.com/read/" + (null == k ? (
                        id.length() > 3 ? id.substring(0, id.length() - 3) : "0") : k) + "/" + id + "/");
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder().setUrl(url).ajax(true).build();
    }

    @Override
    protected void addHeaders(Map<String, String> map) {
        // At most one header is removed: the first key starting with CKTH. The loop stops right
        // after the removal, so it never advances over a map it has just changed.
        if (!map.isEmpty()) {
            for (String key : map.keySet()) {
                if (key.startsWith("CKTH")) {
                    map.remove(key);
                    break;
                }
            }
        }
    }

    @Override
    public String transformUrl(String url, boolean fromBookshelf) {
        String availUrl = null;
        Uri uri = Uri.parse(url);
        // For bookshelf URLs, the cover path is built from the second and third segments, e.g.
        // /read/12/12345/ gives image/12/12345/12345s.jpg. Otherwise the mobile book page is
        // fetched and its cover img src is read.
        if (fromBookshelf) {
            List<String> seg = uri.getPathSegments();
            if (null != seg && seg.size() > 2) {
                availUrl = "http://www.sinosony.com/files/article/image/" + seg.get(1) + "/" + seg.get(2) +
                        "/" + seg.get(2) + "s.jpg";
            }
        } else {
            url = buildSearchUrl(url);
            try {
                SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
                if (rsp.isSuccessful()) {
                    Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
                    Element ele = doc.select("div.bimg > a > img").first();
                    if (null != ele) {
                        availUrl = ele.attr("src");
                    }
                }
            } catch (IOException ioe) {}
        }
        return availUrl;
    }

    @Override protected SiteResponse fetchVerified(String url, String aid, String authorization) throws IOException {
        // Content is fetched as an ajax request from the URL built by buildContentUrl.
        return execute(new SiteRequest.RequestBuilder().ajax(true).setUrl(buildContentUrl(url)).build());
    }
}
