/*
 * Adapts the shared novel-site framework to the ziyouge.com site, which needs cookies and a
 * desktop user agent and whose pages are GBK encoded. A search is a two-step exchange: a GET of
 * the HTML search page picks up cookies and serves as the referrer, and a POST to the soapi
 * endpoint returns JSON. parseSearchResults reads that JSON and, when more results remain, encodes
 * the page and keyword into a soapi URL. fetchByUrl later decodes that URL back into the next
 * POST, so both methods must agree on its num and q parameters. The other methods parse HTML
 * listings, chapter lists and chapter text, and turn book URLs into the id-based URLs the
 * framework asks for.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ZiyougeSite extends NovelSite {
    private static final Map<String, String> HEX_CHAR_MAP;
    private static final Map<String, String> LETTER_CHAR_MAP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("0", "k");
        map.put("1", "l");
        map.put("2", "m");
        map.put("3", "n");
        map.put("4", "o");
        map.put("5", "p");
        map.put("6", "q");
        map.put("7", "r");
        map.put("8", "s");
        map.put("9", "t");
        map.put("a", "0");
        map.put("b", "1");
        map.put("c", "2");
        map.put("d", "3");
        map.put("e", "4");
        map.put("f", "5");
        HEX_CHAR_MAP = map;
        Map<String, String> map1 = new HashMap<>();
        map1.put("k", "a");
        map1.put("l", "b");
        map1.put("m", "c");
        map1.put("n", "d");
        map1.put("o", "e");
        map1.put("p", "f");
        map1.put("q", "g");
        map1.put("r", "h");
        map1.put("s", "i");
        map1.put("t", "j");
        LETTER_CHAR_MAP = map1;
    }

    ZiyougeSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected int getSiteIndex() {
        return 46;
    }

    @Override
    protected String getSiteTag() {
        return "www.ziyouge.com";
    }

    @Override
    protected String getSiteName() {
        return "紫幽閣";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.ziyouge.com/book/751";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    /**
     * <blockquote><pre>
     * {@code <h3 class="am-panel-title">标题</h3>}
     * </pre></blockquote>
     */
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean mobile) {
        Element h3 = doc.select("h3.am-panel-title").first();
        // Only the first h3.am-panel-title is read; null comes back when the page lacks one.
        return h3 == null ? null : h3.text().trim();
    }

    @Override
    protected void search(int pageno, String url, String key, boolean convertKey, NovelPageResult result)
            throws IOException {
        Context context = getContext();

        final String realKey = convertKey
            ? ChineseConverter.getInstance(context).convert(key, false)
            : key;

        // The encoded keyword goes into the search page path, and this URL is both fetched first
        // and sent as the Referer of the POST.
        String referer = "http://www.ziyouge.com/search/" + URLEncoder.encode(realKey, "utf8");

        SiteResponse r = execute(new SiteRequest.RequestBuilder().setUrl(referer).build());
        if (!r.isSuccessful()) {
            result.err = true;
            result.errmsg = r.message() + " (" + r.code() + ")";
            return;
        }

        // Cookies set by the search page are synced before the POST, which needs them; skipping
        // the first GET would send the POST without them.
        syncCookies(r.getFinalUrl());

        // POST
        r = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.ziyouge.com/soapi")
                .setReferrer(referer).setCharset("utf8")
                .addFormParam(new FormParam("p", "0"), new FormParam("q", realKey))
                .build());

        if (r.isSuccessful())
            parseSearchResults(r, result);
        else {
            result.err = true;
            result.errmsg = r.message() + " (" + r.code() + ")";
        }
    }

    /**
     * <p>是否成功:status<br>
     *     错误信息:info<br>
     *     页码:p<br>
     *     每页数据:num<br>
     *     总数据量:nums<br>
     *     主内容名称:main<br>
     *     作品名:title<br>
     *     作者名:author<br>
     *     类型:genre<br>
     *     描述:abstract<br>
     *     作品代号:id<br>
     *     封面:image
     * </p>
     */
    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        try {
            JSONObject json = new JSONObject(resp.getBodyString());
            // A status other than 1 is treated as an unknown reply. An info key is taken as a site
            // error message even when status is 1.
            if (json.getInt("status") != 1) {
                result.unexpected = true;
                return;
            }
            if (json.has("info")) {
                result.err = true;
                result.errmsg = json.getString("info");
                return;
            }

            int p = json.getInt("p");
            int num = json.getInt("num");
            int nums = json.getInt("nums");

            // A total of zero means no hits, which is returned as an empty result and not as an
            // error.
            if (nums == 0) return;

            JSONArray items = json.getJSONArray("main");
            if (items == null || items.length() == 0) return;

            for (int i = 0; i < items.length(); ++i) {
                JSONObject obj = items.getJSONObject(i);
                JSONArray title = obj.getJSONArray("title");
                // Every array field is read only at index 0; an item with an empty title array is
                // skipped.
                if (title.length() == 0) continue;

                Novel book = new Novel(this);
                book.name = title.getString(0);
                book.url = "http://www.ziyouge.com/book/" + obj.getString("id");

                JSONArray image = obj.getJSONArray("image");
                if (image.length() > 0) book.cover = image.getString(0);

                JSONArray genre = obj.getJSONArray("genre");
                if (genre.length() > 0) book.category = genre.getString(0);

                JSONArray author = obj.getJSONArray("author");
                if (author.length() > 0) book.author = author.getString(0);

                JSONArray abs = obj.getJSONArray("abstract");
                if (abs.length() > 0) book.intro = abs.getString(0);

                result.novels.add(book);
            }

            // More results are assumed while the count read here plus p is below nums. For
            // example, p=0, 20 items and nums=45 gives 20 < 45, so a next page URL is built.
            if (result.novels.size() + p < nums) {
                String q = null;
                // The keyword is not in the JSON, so it is taken back from the q form parameter of
                // the request that produced this response.
                for (FormParam entry : resp.getRequest().getFormParams()) {
                    if (entry.getKey().equals("q")) {
                        q = entry.getValue();
                        break;
                    }
                }
                if (q != null) {
                    result.nextpageurl = "http://www.ziyouge.com/soapi?num=" + p + "&q=" + URLEncoder.encode(q, "utf8");
                }
            }
        }
        catch (Exception e) {
            result.err = true;
            result.errmsg = e.toString();
        }
    }

    /**
     * <blockquote><pre>
     * {@code
     * <article id="am-read-centent">
     *     正文
     * </article>}
     * </pre></blockquote>
     */
    @Override
    protected void parseContent(String url, String baseurl, SiteResponse resp, boolean overwriteImages,
            boolean keepLink, boolean keepComment, ChapterContent content, String tempdir,
            ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Element e = doc.select("article#am-read-centent").first();
        if (e == null) {
            result.unexpected = true;
            return;
        }

        // Unlike the listing and chapter parsers, this passes true to cleanElement.
        cleanElement(e, true);

        fixImages(e, baseurl, overwriteImages, keepLink, tempdir, content, true);
        content.content = e.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        Elements arts = doc.select("article.am-g");
        if (arts.isEmpty()) return;

        for (Element art : arts) {
            // Articles without a title link in the right-hand info block are skipped, so every
            // novel added has both a name and a URL.
            Element a = art.select("div.am-list-info-right > a").first();
            if (a == null) continue;

            Novel book = new Novel(this);
            book.name = a.text();
            book.url = a.attr("href");

            a = art.select("div.am-list-info-right > span.am-list-author > strong").first();
            if (a != null) book.author = a.text();

            a = art.select("div.am-list-info-p").first();
            if (a != null) book.intro = a.text();

            Element img = art.select("a > img").first();
            if (img != null) book.cover = img.attr("src");

            result.novels.add(book);
        }

        // As with search results, paging is looked at only when more than one novel was parsed
        // from the page.
        if (result.novels.size() > 1) {
            // 下一页
            Element li = doc.select("ul.am-pagination > li.next > a").first();
            // The href is read from the anchor inside the li element. Without it there is no next page.
            if (li != null && li.hasAttr("href")) {
                result.nextpageurl = li.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String html,
            List<ChapterLink> list, FetchStatus status) {
        // The last nav block holds the chapter list
        Element nav = doc.select("nav.am-u-lg-12").last();
        // With no nav block or no links, the list is left empty and no error status is set.
        if (nav == null) return;

        Elements as = nav.select("ul.am-list > li > a");
        if (as.isEmpty()) return;

        for (Element a : as) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = a.text();
            // Hrefs are stored as written in the page, with no host rewriting.
            chapter.url = a.attr("href");
            list.add(chapter);
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse resp) {
        // A page that calls the jump() script is taken as a verification page, which needs the
        // user to step in before content can be fetched.
        return resp.getBodyString().contains("javascript:jump()");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return "http://www.ziyouge.com/book/" + getBookId(url);
    }

    @Override
    protected String buildSearchUrl(String url) {
        return "http://m.ziyouge.com/novel/" + getBookId(url);
    }

    @Override
    public String getBookId(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // Needs at least two path segments. For /book/751, the second segment gives 751; paths
        // with more than three segments take the third instead.
        return paths.size() > 3 ? paths.get(2) : paths.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        String bookIdStr = null;

        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths.size() >= 2) {
            String firstSegment = paths.get(0);
            if (firstSegment.equalsIgnoreCase("book") || firstSegment.equalsIgnoreCase("read") || firstSegment.equalsIgnoreCase("novel")) {
                bookIdStr = paths.get(1);
            }
        }

        return bookIdStr == null ? null : "http://www.ziyouge.com/book/" + bookIdStr;
    }

    @Override
    protected SiteResponse fetchByUrl(String url) throws IOException {
        Uri u = Uri.parse(url);
        // Both parameters are read without null checks, so a URL missing num makes parseInt throw.
        String key = u.getQueryParameter("q");
        String nums = u.getQueryParameter("num");
        // Expects both "q" and "num" as built by parseSearchResult, num being the page that
        // response answered. The page sent is num plus one, e.g. num=0 posts p=1.
        int p = Integer.parseInt(nums) + 1;
        String referer = "http://www.ziyouge.com/search/" + URLEncoder.encode(key, "utf8");

        return execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.ziyouge.com/soapi").setCharset("utf8").setReferrer(referer)
                .addFormParam(new FormParam("p", Integer.toString(p)), new FormParam("q", key))
                .build());
    }

    @Override
    public String transformUrl(String str, boolean mobile) {
        String bid = getBookId(str);
        String prefix = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
        return "http://img.ziyouge.com/" + prefix + "/" + bid + "/" + bid + "s.jpg";
    }

}
