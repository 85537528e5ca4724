/*
 * Plugs a novel site into NovelSite. search builds a first-page query URL, fetches it and hands
 * the response to parseSearchResults, which turns each result item into a Novel and derives a
 * next-page URL from the pn parameter. fetchChapterList loads the book info page through the
 * superclass, reads the allbuy and special values from its scripts and, when both are found, swaps
 * in a partview chapter-list response. parseChapterList then turns that response into volume
 * headers and chapter links. parseContent extracts the chapter body, and the URL helpers rebuild
 * info URLs from the book id in the second path segment.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class XxsySite extends NovelSite {
    @Override
    protected int getSiteIndex(){
        return 49;
    }
    @Override
    protected String getSiteTag(){
        return "www.xxsy.net";
    }
    @Override
    protected String getSiteName(){
        return "瀟湘書院";
    }
    @Override
    protected String getBackupCookieHost(){
        return "https://www.xxsy.net/info/911257.html";
    }
    @Override
    protected boolean needsCookies(){
        return true;
    }
    @Override
    protected int getTimeoutMs() {
        return 90000;
    }
    @Override
    protected String getBackupHost(){
        return "https://www.xxsy.net/loginnew";
    }
    @Override
    protected boolean hasLoginCookie(){
        return true;
    }
    @Override
    protected boolean hasSavedCookie(){
        // The cookie for this site index counts as saved only when it is non-null and contains
        // "userid".
        String token = getSiteCookie(getSiteIndex());
        return token != null && token.contains("userid");
    }

    XxsySite(Context parent, NovelSiteConfig cfg){
        super(parent, cfg);
    }

    @Override
    protected String rewriteUrlPage(String url, int page) {
        // The page argument is not used; each call appends the current time in milliseconds as
        // rand, so repeated requests get distinct URLs. The '&' means url must already carry a
        // query string.
        return url + "&rand=" + System.currentTimeMillis();
    }
    @Override
    protected String parseTitle(Document document, SiteResponse response, boolean isWholebook){
        // ownText keeps only the h1's direct text, leaving out text inside any child elements.
        Element ele = document.select("div.title > h1").first();
        return ele == null ? null : ele.ownText().trim();
    }

    @Override
    protected void search(int page, String category, String key, boolean convert, NovelPageResult result) throws IOException {
        Context context = getContext();
        // Conversion happens before URL encoding, so the converted key is what gets sent.
        if (convert) key = ChineseConverter.getInstance(context).convert(key, false);

        // The page argument is ignored and this always requests pn=1 with sort=9; later pages are
        // reached through the nextpageurl set by parseSearchResults.
        String url = "https://www.xxsy.net/search?s_wd=" + URLEncoder.encode(key, "utf8") + "&sort=9&pn=1";
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);

        // On a failed response the message and code are joined, e.g. "Not Found (404)", and
        // nothing is parsed.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements elements = document.select("div.search-result > div.result-list > ul > li");
        // With no result items, result is left unchanged and no next page is set.
        if (elements.isEmpty()) return;

        String pattern = "\\d+\\-\\d+\\-\\d+";
        // One matcher is reused for every item through reset; it finds the first run of three
        // digit groups joined by hyphens, e.g. "12-34-56".
        Matcher pattern2 = Pattern.compile(pattern).matcher("");

        for (Element element : elements) {
            Element e_href = element.select("div.info > h4 > a").first();
            // Items without a title link are skipped entirely.
            if (e_href == null) continue;

            Novel novel = new Novel(this);
            novel.name = e_href.text().trim();
            novel.url = e_href.absUrl("href");

            // The author is taken only from an anchor whose href is exactly "/author", nested
            // inside the title link's span.subtitle.
            Element e_author = element.select("div.info > h4 > a > span.subtitle > a[href=/author]").first();
            if (e_author != null) novel.author = e_author.text().trim();

            Element e_intro = element.select("div.info > p.detail").first();
            if (e_intro != null) novel.intro = e_intro.text().trim();

            Element e_cover = element.select("a.book > img").first();
            // The cover comes from data-src rather than src, resolved against the page URL.
            if (e_cover != null) novel.cover = e_cover.absUrl("data-src");

            Element e_update = element.select("p.number").first();
            if (e_update != null) {
                // Only the first match is used, and group() returns the whole match.
                if (pattern2.reset(e_update.text()).find())
                    novel.update = pattern2.group(); // 0->整組regex, 1->第一組括號內, 2...
            }

            result.novels.add(novel);
        }
        // A next page is offered only when more than 3 novels are in result and the pager shows a
        // page-next link.
        if (result.novels.size() > 3 && document.select("div.pages a.page-next").first() != null) {
            Uri uri = Uri.parse(response.getFinalUrl());
            try {
                // 有pn參數則替換頁碼, 否則補上分頁參數
                String p = uri.getQueryParameter("pn");
                // If pn is present, e.g. pn=2, then d=2 and p becomes "", so pn=2 is replaced by
                // pn=3. If pn is missing, p is null or empty, p += "1" gives a non-empty string,
                // and "&sort=9&pn=2" is appended. A non-numeric pn throws and leaves nextpageurl
                // unset.
                int d = 1;
                if (!TextUtils.isEmpty(p)) {
                    d = Integer.parseInt(p);
                    p = "";
                } else
                    p += "1";
                if (p.isEmpty())
                    result.nextpageurl = response.getFinalUrl().replaceFirst("pn=\\d+", "pn=" + (d + 1));
                else
                    result.nextpageurl = response.getFinalUrl() + "&sort=9&pn=" + (d + 1);
            } catch (NumberFormatException ex) {
                // do nothing
            }
        }
    }

    @Override
    protected void parseContent(String originUrl, String url, SiteResponse response,
                                       boolean chineseConvert, boolean autoLazyLoadImage,
                                       boolean isWholeBook, ChapterContent chapcon,
                                       String imageLocalPathPrefix, ContentResult result)
            throws IOException {
        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        // div.chapter-main is tried first and div.chapter-read second; when neither exists the
        // result is flagged unexpected and chapcon is not touched.
        Element _body = document.select("div.chapter-main").first(); // 章節內容的元素
        if (_body == null) {
            _body = document.select("div.chapter-read").first();
            if (_body == null) {
                result.unexpected = true;
                return;
            }
        }
        // unwrap drops the anchor tag but keeps its child nodes, so link text to the wap pages on
        // either domain stays in the chapter text.
        _body.select("a[href*=www.xxsy.net/wap]").unwrap(); //解開wap版連結
        _body.select("a[href*=www.xxsy.com/wap]").unwrap(); //解開wap版連結

        cleanElement(_body, true);
        fixImages(_body, url, chineseConvert, autoLazyLoadImage, imageLocalPathPrefix, chapcon, true);
        // The content is the body's inner HTML after cleanup and image fixing, without the
        // container element itself.
        chapcon.content = _body.html();
    }

    @Override
    protected void parseNovelList(String url, Document document, SiteResponse response, NovelListResult result) {
        // Items are parsed the same way as in parseSearchResults.
        Elements elements = document.select("div.search-result > div.result-list > ul > li");
        if (elements.isEmpty()) return;

        String pattern = "\\d+\\-\\d+\\-\\d+";
        Matcher pattern2 = Pattern.compile(pattern).matcher("");

        for (Element element : elements) {
            Element e_href = element.select("div.info > h4 > a").first();
            if (e_href == null) continue;

            Novel novel = new Novel(this);
            novel.name = e_href.text().trim();
            novel.url = e_href.absUrl("href");

            Element e_author = element.select("div.info > h4 > a > span.subtitle > a[href=/author]").first();
            if (e_author != null) novel.author = e_author.text().trim();

            Element e_intro = element.select("div.info > p.detail").first();
            if (e_intro != null) novel.intro = e_intro.text().trim();

            Element e_cover = element.select("a.book > img").first();
            if (e_cover != null) novel.cover = e_cover.absUrl("data-src");

            Element e_update = element.select("p.number").first();
            if (e_update != null) {
                if (pattern2.reset(e_update.text()).find())
                    novel.update = pattern2.group(); // 0->整組regex, 1->第一組括號內, 2...
            }
            result.novels.add(novel);
        }

        // Unlike search results, the next page comes from the request url. If pn is absent,
        // parseInt(null) throws NumberFormatException, which is caught, so no next page is set.
        // For example, pn=4 becomes pn=5.
        if (result.novels.size() > 3 && document.select("div.pages a.page-next").first() != null) {
            Uri uri = Uri.parse(url);
            try {
                int d = Integer.parseInt(uri.getQueryParameter("pn"));
                result.nextpageurl = url.replaceFirst("pn=\\d+", "pn=" + (d + 1));
            } catch (NumberFormatException ex) {
                // do nothing
            }
        }
    }

    @Override
    protected void parseChapterList(Document document, String url, SiteResponse response, String bookId,
                                    List<ChapterLink> chapters, FetchStatus status) {
        // Children of dl#chapter are either dt volume headers or blocks that hold ul.catalog-list
        // entries.
        Element _chapters = document.select("dl#chapter").first();
        if (_chapters == null) return;
        Elements _cols = _chapters.children();
        if (_cols.isEmpty()) return;

        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        String schema = uri.getScheme();

        for (Element _col : _cols) {
            // A dt child becomes a ChapterLink with only a name and no url, which marks the start
            // of a volume.
            if (_col.outerHtml().startsWith("<dt")) {
                // 卷
                ChapterLink cl = new ChapterLink();
                cl.name = _col.ownText();
                chapters.add(cl);
                continue;
            }

            Elements _els = _col.select("ul.catalog-list > li");
            if (_els.isEmpty()) continue;
            for (Element _lnk : _els) {
                Element _n = _lnk.select("a").first();
                if (_n == null) continue;

                ChapterLink chapterLink = new ChapterLink();
                chapterLink.name = _n.text();
                // Each chapter URL is moved to the scheme and host of the list URL.
                chapterLink.url = replaceHost(_n.absUrl("href"), schema, domain);
                // The vip flag comes from the li's "vip" class.
                chapterLink.vip = _lnk.hasClass("vip");
                chapters.add(chapterLink);
            }
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String originUrl, String url) throws IOException {
        // The superclass response is the info page; a failure is returned as is.
        SiteResponse response = super.fetchChapterList(originUrl, url);
        if (!response.isSuccessful()) return response;

        // 從script取得參數後, 改抓完整的章節列表
        String html = response.getBodyString();

        Element element;
        Elements el = HtmlParser.parse(html, response.getFinalUrl()).select("script");
        if (el.isEmpty()) return response;

        String bookId = getBookId(originUrl);
        String noNeedBuy = null, special = null;
        // Each pattern allows exactly one character around "parseInt" and captures the digits,
        // e.g. "allbuy: parseInt(0)," captures "0".
        String pattern1a = "allbuy:.parseInt.(\\d+).", pattern1b = "special:.parseInt.(\\d+).";
        Matcher pattern1c = Pattern.compile(pattern1a).matcher("");

        // Scripts are scanned from last to first. A value found in one script is kept while the
        // other value is still being looked for in earlier scripts, and the loop stops once both
        // are non-empty.
        for (int j, i = el.size() - 1; i >= 0; --i) {
            element = el.get(i);
            html = element.html();
            Pattern x = Pattern.compile(pattern1a);
            j = 1;
            // Each pattern is compiled again and swapped into the shared matcher with usePattern
            // before reset and find.
            if (pattern1c.reset(html).usePattern(x).find())
                noNeedBuy = pattern1c.group(j); // 0->整組regex, 1->第一組括號內, 2...
            x = Pattern.compile(pattern1b);
            if (pattern1c.reset(html).usePattern(x).find())
                special = pattern1c.group(j);
            if (!(TextUtils.isEmpty(noNeedBuy) || TextUtils.isEmpty(special)))
                break;
        }

        // If either value is missing, the info page response is returned, and parseChapterList
        // then reads the dl#chapter list from it.
        if (TextUtils.isEmpty(noNeedBuy) || TextUtils.isEmpty(special))
            return response;

        url = "https://www.xxsy.net/partview/GetChapterList?bookid=";
        url = url + bookId + "&noNeedBuy=" + noNeedBuy + "&special=" + special;
        // The info page is sent as referrer, and this partview response replaces the info page
        // response.
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).setReferrer(originUrl).build();
        response = execute(request);
        return response;
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String originUrl) {
        return "https://www.xxsy.net/info/" + getBookId(originUrl) + ".html";
    }

    @Override
    protected String buildContentUrl(String originUrl) {
        // Only the scheme is forced to https; host and path stay as given.
        return replaceUrlScheme(originUrl, "https");
    }
    @Override
    protected String buildSearchUrl(String originUrl){
        List<String> segs = Uri.parse(originUrl).getPathSegments();
        // Fewer than two path segments, or null segments, return originUrl unchanged; otherwise
        // the second segment is placed under the m. host's /info/ path.
        return segs == null || segs.size()<=1 ? originUrl :
                "https://m.xxsy.net/info/" + segs.get(1);
    }
    @Override
    public String getBookId(String originUrl){
        List<String> p = Uri.parse(originUrl).getPathSegments(); // [info, 55999.html]
        // This expects at least two path segments and takes the second one without ".html"; a
        // shorter path throws IndexOutOfBoundsException.
        return p.get(1).replace(".html", "");
    }
    @Override
    public String resolveUrl(String url) {
        String bookId = null;

        Uri uri = Uri.parse(url);
        List<String> p = uri.getPathSegments();
        // Paths with fewer than two segments resolve to null.
        if (p.size()>=2){
            String b = p.get(0);
            if (b.equalsIgnoreCase("info") || b.equalsIgnoreCase("books")){
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(p.get(1));
                if (matcher.find()) {
                    bookId = matcher.group();
                }
            } else if (b.equalsIgnoreCase("page")){
                // For page paths, the id comes from the bookid query parameter instead.
                bookId = uri.getQueryParameter("bookid");
            }
        }
        return bookId == null? null : "https://"+getSiteTag()+"/info/" + bookId + ".html";
    }

    @Override
    public String transformUrl(String novelUrl, boolean isTOC) {
        String bookId = getBookId(novelUrl);
        // isTOC is not used; the book id is mapped to a cover image URL on the images host.
        return bookId == null ? null: "https://images.xxsy.net/simg/"+bookId+".jpg";
    }

}
