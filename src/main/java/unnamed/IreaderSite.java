/*
 * Adapts NovelSite to a mobile site that needs cookies and counts a login as saved only when two
 * specific cookies exist. search fetches a keyword results page, and parseSearchResults turns each
 * clickable list item into a Novel. parseNovelList applies the same item parsing to list pages.
 * Both request a further page through a page query once a page yields at least ten novels. Chapter
 * lists come from the chapters/ path under the book URL, parseContent reads a VIP block or a plain
 * text block, and the book id from the last path segment also builds the cover image path.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 掌閱小說網
 */
class IreaderSite extends NovelSite {

    IreaderSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected int getSiteIndex() {
        return 41;
    }

    @Override
    protected String getSiteTag() {
        return "ireader.com.cn";
    }

    @Override
    protected String getSiteName() {
        return "掌閱小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://wap.yc.ireader.com.cn/book/65637/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getBackupHost() {
        // The backup host is the site's login page.
        return "http://wap.yc.ireader.com.cn/login";
    }

    @Override
    protected boolean hasLoginCookie() {
        return true;
    }

    @Override
    protected boolean hasSavedCookie() {
        Map<String, String> cookies = getCookieMap();
        // A saved login counts only when both the PHPSESSID and nickname cookies are present;
        // either one alone is not enough.
        return cookies.containsKey("PHPSESSID") && cookies.containsKey("nickname");
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isBookUrl) {
        Element ele = doc.select("div.book_inf > h3").first();
        return ele == null ? null : ele.text().trim();
    }

    @Override
    protected void search(int searchIndex, String name, String mName, boolean isSearchAll, NovelPageResult result) throws IOException {
        Context context = getContext();
        String kw = isSearchAll ? ChineseConverter.getInstance(context).convert(mName, false) : mName;
        // searchIndex is not used, so every search goes to the same keyword query.
        String url = "http://wap.yc.ireader.com.cn/books/?keyword=" + URLEncoder.encode(kw, getEncoding());
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        String body = response.getBodyString();
        String url = response.getFinalUrl();
        Document doc = HtmlParser.parse(body, url);
        // Each anchor with class click inside an li is one result, and the anchor's own href is
        // the book URL.
        Elements eles = doc.select("li > a.click");
        if (eles.isEmpty()) {
            return;
        }
        for (Element ele : eles) {
            Novel novel = new Novel(this);
            novel.url = ele.absUrl("href");

            Element e = ele.select("div.book_cov > img").first();
            if (e != null) {
                novel.cover = e.absUrl("src");
            }

            // A Novel is added only when its h3 title exists. The other fields are read only after
            // a title is found.
            e = ele.select("div.book_inf h3").first();
            if (e != null) {
                novel.name = e.text().trim();
                e = ele.select("div.book_inf span.time").first();
                if (e != null) {
                    novel.update = e.text().trim();
                }
                e = ele.select("div.book_inf p.aut").first();
                if (e != null) {
                    novel.author = e.text().trim();
                }
                e = ele.select("div.book_inf p.int").first();
                if (e != null) {
                    novel.intro = e.text().trim();
                }

                result.novels.add(novel);
            }
        }

        // 下一頁
        if (result.novels.size() >= 10) {
            // Paging starts once this page gave at least ten novels. The next URL is rebuilt from
            // scheme, host and path: with no page value, /books/?keyword=k yields
            // /books/?page=2&is_ajax_load=1&keyword=k, with k re-encoded.
            Uri u = Uri.parse(url);
            String keyword = u.getQueryParameter("keyword");
            String p = u.getQueryParameter("page");
            int page = TextUtils.isEmpty(p) ? 1 : Integer.parseInt(p);
            try {
                String scheme = u.getScheme();
                String path = u.getHost();
                p = u.getPath();
                result.nextpageurl = scheme + "://" + path + p + "?page=" + (page + 1) + "&is_ajax_load=1&keyword=" + URLEncoder.encode(keyword, getEncoding());
            } catch (UnsupportedEncodingException e) {
                // noop
            }
        }
    }

    @Override
    protected void parseContent(String encodedUrl, String url, SiteResponse response, boolean saveimg, boolean saveimgalt, boolean formatcnt, ChapterContent result, String mobileWebtpl, ContentResult mCallback) throws IOException {
        String body = response.getBodyString();
        String siteUrl = response.getFinalUrl();
        Document doc = HtmlParser.parse(body, siteUrl);
        // The VIP chapter block is tried first, then div.text. If neither is present, the page is
        // marked unexpected.
        Element content = doc.select("div.vipzj > div.dy").first();
        if (content == null) {
            content = doc.select("div.text").first();
            if (content == null) {
                mCallback.unexpected = true;
                return;
            }
        }

        Matcher matcher = Pattern.compile("\r|\n").matcher("");

        cleanElement(content, true);

        // fix link
        fixImages(content, url, saveimg, saveimgalt, mobileWebtpl, result, true);

        // text
        String text = matcher.reset(content.html()).replaceAll("");
        result.content = text;
    }

    @Override
    protected void parseNovelList(String encodedUrl, Document doc, SiteResponse response, NovelListResult result) {
        Elements eles = doc.select("li > a.click");
        if (eles.isEmpty()) {
            return;
        }
        // The item parsing is the same as in parseSearchResults.
        for (Element ele : eles) {
            Novel novel = new Novel(this);
            novel.url = ele.absUrl("href");

            Element e = ele.select("div.book_cov > img").first();
            if (e != null) {
                novel.cover = e.absUrl("src");
            }

            e = ele.select("div.book_inf h3").first();
            if (e != null) {
                novel.name = e.text().trim();
                e = ele.select("div.book_inf span.time").first();
                if (e != null) {
                    novel.update = e.text().trim();
                }
                e = ele.select("div.book_inf p.aut").first();
                if (e != null) {
                    novel.author = e.text().trim();
                }
                e = ele.select("div.book_inf p.int").first();
                if (e != null) {
                    novel.intro = e.text().trim();
                }

                result.novels.add(novel);
            }
        }

        // 下一頁
        if (result.novels.size() >= 10) {
            Uri u = Uri.parse(encodedUrl);
            String p = u.getQueryParameter("page");
            int page = TextUtils.isEmpty(p) ? 1 : Integer.parseInt(p);
            // On page 1 the page query is appended to encodedUrl. Later pages rewrite the first
            // page=N, so page=3 becomes page=4.
            result.nextpageurl = page == 1
                ? encodedUrl + "?page=2&is_ajax_load=1&keyword="
                : encodedUrl.replaceFirst("page=\\d+", "page=" + (page + 1));
        }
    }

    @Override
    protected void parseChapterList(Document doc, String normalUrl, SiteResponse response, String bookId, List<ChapterLink> cptList, FetchStatus result) {
        Elements eles = doc.select("section.cata_list > ul > li");
        if (eles.isEmpty()) {
            return;
        }

        for (Element ele : eles) {
            Element e = ele.select("a").first();
            if (e != null) {
                ChapterLink chapter = new ChapterLink();
                chapter.name = e.text();
                chapter.url = e.absUrl("href");
                // A chapter is VIP when its li has the class pay.
                chapter.vip = ele.hasClass("pay");
                cptList.add(chapter);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String baseUrl) {
        // Appends chapters/ to the book URL; with resolveUrl's trailing slash, /book/123/ becomes
        // /book/123/chapters/.
        return baseUrl + "chapters/";
    }

    @Override
    public String getBookId(String url) {
        // The book id is the URL's last path segment.
        return Uri.parse(url).getLastPathSegment();
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();

        String id = null;
        if (paths.size() >= 2) {
            String p = paths.get(0);
            // Only URLs whose first segment is book resolve, to the mobile book page with a
            // trailing slash; others return null.
            if (p.equalsIgnoreCase("book")) {
                id = paths.get(1);
            }
        }
        return id == null ? null : "http://wap.yc.ireader.com.cn/book/" + id + '/';
    }

    @Override
    public String transformUrl(String url, boolean isBookUrl) {
        String id = getBookId(url);
        // For id 123456, the prefix drops the last four characters (12) and the suffix is
        // characters 1 to 3 (234), giving bookface/12/234/123456_middle.jpg. Id 1234 gives prefix
        // 0 and suffix 2. Ids of three characters or fewer use 0 for both.
        String prefix = id.length() > 4 ? id.substring(0, id.length() - 4) : "0";
        String suffix = id.length() > 3 ? id.substring(1, id.length() - 2) : "0";
        return "http://img.yc.ireader.com.cn/bookface/" + prefix + '/' + suffix + '/' + id + "_middle.jpg";
    }
}
