/*
 * Scrapes a chapter-based novel site through the NovelSite hooks. search first downloads the
 * site's script to extract the t and siteid search values, then queries a separate search host,
 * and parseSearchResults rewrites each hit onto the main host. The catalog comes from the list dl,
 * where dt headers mark volumes, and chapter bodies come from div#content with line breaks and
 * fixed watermark phrases removed. The buildXxxUrl methods move chapter and content URLs to the
 * main host and search URLs to the mobile host; transformUrl reads a cover image from that mobile
 * page. getBookId and resolveUrl treat the first path segment as the book id.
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

class LingDianSite extends NovelSite {

    LingDianSite(Context context, NovelSiteConfig siteConfig2) {
        super(context, siteConfig2);
    }

    @Override
    protected String getSiteTag() {
        return "soudu.org";
    }

    @Override
    protected String getSiteName() {
        return "零點看書";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.lingdiankanshu.co/82081/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean originalTitle) {
        // Returns null when the info block has no h1 heading.
        Element title = doc.select("div#info > h1").first();
        return title == null
                ? null
                : title.text().trim();
    }

    @Override
    protected void search(int forumId, String orderby, String key, boolean toSc, NovelPageResult result) throws IOException {

        final Context context = getContext();

        // the search form parameters (t, siteid) are read from the site's script
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl("https://www.lingdiankanshu.co/js/xiaoshuo.js")
                .setReferrer("https://www.lingdiankanshu.co")
                .build());

        // A failed script download reports the message and code, e.g. "Not Found (404)".
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = (resp.message() + " (" + resp.code() + ")");
        } else {

            String m = resp.getBodyString();

            // t must be all digits and siteid all letters; if either value is missing from the
            // script, the search is flagged unexpected.
            Matcher matcher = Pattern.compile("name=\"t\"\\s*value=\"(\\d+)\"").matcher(m);

            if (!matcher.find()) {
                result.unexpected = true;
                return;
            }

            String t = matcher.group(1);

            matcher = Pattern.compile("name=\"siteid\"\\s*value=\"([a-zA-Z]+)\"").matcher(m);

            if (!matcher.find()) {
                result.unexpected = true;
                return;
            }

            // The keyword is converted only after both form values were found.
            if (toSc) {
                key = ChineseConverter.getInstance(context).convert(key, false);
            }

            // The keyword is URL-encoded with getEncoding() and the search always starts at
            // page=1, which parseSearchResults later increments.
            String url = "https://sou.xanbhx.com/search?siteid=" + matcher.group(1) + "&t=" + t + "&q=" + URLEncoder.encode(key, getEncoding()) + "&page=1";

            // The search host is queried with the desktop user agent and a forced utf8 charset.
            resp = execute(new SiteRequest.RequestBuilder()
                    .setUrl(url)
                    .setReferrer("https://www.lingdiankanshu.co")
                    .setCharset("utf8")
                    .userAgent(getDesktopUserAgent())
                    .build());


            if (!resp.isSuccessful()) {
                result.err = true;
                result.errmsg = (resp.message() + " (" + resp.code() + ")");
            } else {
                parseSearchResults(resp, result);
            }
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult results) {


        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements searchResults = doc
                .select("div.search-list > ul > li");

        // One row or fewer means only the header or nothing, so no novels are added.
        if (searchResults.size() <= 1)
            return;

        // the first row is the table header
        searchResults.remove(0);

        for (Element result : searchResults) {

            Elements items = result.children();

            // child(5) is read below, so rows with fewer than six cells are skipped; column 4 is
            // never used.
            if (items.size() < 6)
                continue;

            Element title = result.child(1).select("a").first();

            if (title == null)
                continue;

            Novel novel = new Novel(this);
            novel.name = title.text();
            // replaceHost moves the link from the search host onto the https main host.
            novel.url = replaceHost(title.absUrl("href"), "https", "www.lingdiankanshu.co");
            novel.category = result.child(0).text().replaceAll("\\[|\\]", "");
            novel.intro = result.child(2).text();
            novel.author = result.child(3).text();
            // A trailing midnight time is cut, so a value ending in " 00:00:00" keeps only its
            // date part.
            novel.update = result.child(5).text().replace(" 00:00:00", "");

            results.novels.add(novel);
        }

        // The next page is derived from the final URL whenever it has a numeric page parameter,
        // e.g. page=1 becomes page=2, regardless of how many rows were found.
        String page = Uri.parse(resp.getFinalUrl()).getQueryParameter("page");

        if (page != null && page.length() > 0) {
            try {
                int page_ = Integer.parseInt(page);
                results.nextpageurl = resp.getFinalUrl().replaceFirst("page=\\d+", "page=" + (page_ + 1));
            } catch (NumberFormatException ignore) {
            }
        }
    }

    @Override
    protected void parseContent(String userid, String token, SiteResponse resp, boolean image, boolean attach, boolean quality, ChapterContent result, String key, ContentResult helper) throws IOException {

        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Element container = doc.select("div#content").first();

        if (container == null) {
            helper.unexpected = true;
            return;
        }

        Pattern PATTERN_0 = Pattern.compile("\r|\n");
        Pattern PATTERN_1 = Pattern.compile("此小说来自逐浪网www.zhulang.com");
        Pattern PATTERN_2 = Pattern.compile("打击盗版，支持正版，请到逐浪网www.zhulang.com阅读最新内容。");
        Pattern PATTERN_3 = Pattern.compile("当前[^:]+:,当前[^:]+:''");

        // One Matcher is reused: each reset takes the previous replaceAll output as input and
        // usePattern swaps in the next pattern, so the four patterns are removed in order and the
        // find results are ignored.
        Matcher matcher = PATTERN_0.matcher("");

        // Cleaning and image fixing change the element before html() is read, so their removals
        // are reflected in the final text.
        cleanElement(container, true);

        fixImages(container, token, image, attach, key, result, true);

        // strip line breaks, then each watermark pattern in turn
        matcher.reset(container.html()).find();
        matcher.reset(matcher.replaceAll("")).usePattern(PATTERN_1).find();
        matcher.reset(matcher.replaceAll("")).usePattern(PATTERN_2).find();
        matcher.reset(matcher.replaceAll("")).usePattern(PATTERN_3).find();


        result.content = matcher.replaceAll("");
    }

    @Override
    protected void parseNovelList(String token, Document doc, SiteResponse resp, NovelListResult result) {

        // A token ending in /quanben/ is the completed-books listing, which uses a different list
        // and puts the update in the sixth cell instead of the fifth.
        if (token.endsWith("/quanben/")) {

            Elements results = doc
                    .select("div.novelslist2 > ul > li");

            // One row or fewer is treated as empty; rows kept here, a header included, are dropped
            // below when their second cell has no link.
            if (results.size() <= 1)
                return;

            for (Element res : results) {

                Element a = res.child(1).select("a").first();

                if (a == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = (a.text().trim());
                novel.url = (a.absUrl("href"));
                novel.intro = (res.child(2).text().trim());
                novel.author = (res.child(3).text().trim());
                novel.update = (res.child(5).text().trim());
                novel.category = (res.child(0).text().replaceAll("\\[|\\]", ""));

                result.novels.add(novel);

            }
        } else {

            Elements results = doc.select("div#newscontent > div.l > ul > li");

            if (results.isEmpty())
                return;

            for (Element res : results) {

                Element a = res.child(1).select("a").first();

                if (a == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = (a.text().trim());
                novel.url = (a.absUrl("href"));
                novel.intro = (res.child(2).text().trim());
                novel.author = (res.child(3).text().trim());
                novel.update = (res.child(4).text().trim());
                novel.category = (res.child(0).text().replaceAll("\\[|\\]", ""));

                result.novels.add(novel);

            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String key, List<ChapterLink> result, FetchStatus helper) {

        Element dl = doc.select("div#list > dl").first();

        if (dl == null)
            return;

        Elements items = dl.children();

        if (items.isEmpty())
            return;

        // Chapter links keep the scheme and host of the catalog URL rather than whatever host the
        // page links to.
        String domain = Uri.parse(url).getHost();
        String scheme = Uri.parse(url).getScheme();

        // a <dt> header starts a volume; notice headers hide the links that follow them
        boolean isCatalogAestheticAreaStarted = true;

        for (Element item : items) {

            // Headers are recognised by their outer HTML starting with a dt tag; everything else
            // is a chapter entry.
            if (item.outerHtml().startsWith("<dt")) {
                if (item.text().contains("提示") || item.text().contains("已启用缓存技术")) {
                    isCatalogAestheticAreaStarted = false;
                } else {
                    isCatalogAestheticAreaStarted = true;
                    ChapterLink chapterLink = new ChapterLink();
                    // A volume name is the text after the last 》, e.g. "《Book》Volume 1" gives
                    // "Volume 1"; volume entries carry no URL.
                    int pos = item.text().lastIndexOf("》");
                    if (pos != -1)
                        chapterLink.name = (item.text().substring(pos + 1));
                    else
                        chapterLink.name = (item.text().trim());
                    result.add(chapterLink);
                }
                continue;
            }

            // Links under a notice header are dropped until the next ordinary dt reopens the area;
            // the area starts open.
            if (!isCatalogAestheticAreaStarted)
                continue;

            Element a = item.select("a").first();

            if (a == null)
                continue;

            ChapterLink chapterLink = new ChapterLink();
            chapterLink.name = (a.text());
            chapterLink.url = (replaceHost(a.absUrl("href"), scheme, domain));
            result.add(chapterLink);

        }

    }

    @Override
    public String getEncoding() {
        return "utf8";
    }


    @Override
    protected String buildChapterUrl(String tokenUrl) {
        // Chapter and content pages are read from the https main host, while search URLs go to the
        // mobile host.
        tokenUrl = replaceUrlHost(tokenUrl, "www.lingdiankanshu.co");
        return replaceUrlScheme(tokenUrl, "https");
    }

    @Override
    protected String buildContentUrl(String tokenUrl) {
        tokenUrl = replaceUrlHost(tokenUrl, "www.lingdiankanshu.co");
        return replaceUrlScheme(tokenUrl, "https");
    }

    @Override
    protected String buildSearchUrl(String tokenUrl) {
        tokenUrl = replaceUrlHost(tokenUrl, "m.lingdiankanshu.co");
        return replaceUrlScheme(tokenUrl, "https");
    }

    @Override
    public String getBookId(String bookUrl) {
        // The first path segment is the id, e.g. "/82081/" gives "82081".
        List<String> paths = Uri.parse(bookUrl).getPathSegments();
        return paths.get(0);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();

        String id = null;

        if (paths.size() >= 1) {
            id = paths.get(0);
            // A "txt/ID" path takes the second segment; any other first segment must be all
            // digits, so a bare "txt" path resolves to null.
            if (id.equalsIgnoreCase("txt") && paths.size() >= 2)
                id = paths.get(1);
            else {
                if (!TextUtils.isDigitsOnly(id))
                    id = null;
            }
        }

        return id == null ? null : "https://www.lingdiankanshu.co/" + id + "/";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Page requests carry the desktop user agent.
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .userAgent(getDesktopUserAgent())
                .build();
    }

    @Override
    public String transformUrl(String url, boolean force) {
        // Returns the cover image URL from the mobile book page, or null when force is set, the
        // response fails, no cover image exists, or an IOException is thrown.
        String image = null;
        if (!force) {
            String bookurl = buildSearchUrl(url);
            try {
                SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(bookurl).build());
                if (resp.isSuccessful()) {
                    Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
                    Element title = doc.select("div#fmimg > img").first();
                    if (title != null) image = title.absUrl("src");
                }
            } catch (IOException ioe) {
            }
        }
        return image;
    }
}
