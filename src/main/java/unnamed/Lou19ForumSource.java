/*
 * Reads threads of a forum as novels: each page of a thread becomes one chapter link, and the
 * posts (floors) on a page are joined into one chapter body. Content parsing first checks for a
 * verification page, an error tip box or a login form, then pairs each post with its floor label,
 * works out the thread starter's id and wraps posts by others in a water_chapter div that also
 * gets water_hide when the author-only preference is on. Search queries a wap search path and
 * rewrites each hit into the thread's first-page URL. Requests carry a "terminal" header and the
 * source asks for cookies.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Lou19ForumSource extends ForumSource {

    public Lou19ForumSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getSiteIndex() {
        return 17;
    }

    @Override
    protected String getSiteTag() {
        return "www.19lou.com";
    }

    @Override
    protected String getSiteName() {
        return "杭州19樓";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.19lou.com/forum-69-thread-17621465877109352-1-1.html";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected boolean hasLoginCookie() {
        return false;
    }

    @Override
    protected String parseTitle(Document document, SiteResponse response, boolean isMultiPage) {
        // Always null, so no title is read from thread pages.
        return null;
    }

    @Override
    protected void parseContent(String bookid, String chapterId, SiteResponse response, boolean strict, boolean rmlinebreak, boolean m,
            ChapterContent chapterPart, String baseUrl, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // A body with at most one child element is treated as a verification page: only verify is
        // set and nothing else is parsed; parseChapterList applies the same check.
        if (doc.select("body").first().children().size() <= 1) {
            result.verify = true;
            return;
        }

        // A div#tipbox marks an error page; its text, wrapped in a div of class novel, becomes
        // errmsg.
        Element errinfo = doc.select("div#tipbox").first();
        if (errinfo != null) {
            result.err = true;
            result.errmsg = "<div class='novel'>" + errinfo.text() + "</div>";
            return;
        }

        Element formElem = doc.select("form#loginForm").first();
        if (formElem != null) {
            // On a login page err is always set, but errmsg is only filled when an h3.login-hd
            // heading exists.
            result.err = true;
            Element divElem = doc.select("h3.login-hd").first();
            if (divElem != null) {
                result.errmsg = "<div class='novel'>" + divElem.text() + "</div>";
            }
            return;
        }

        // Posts are thread-cont divs in a view-data table under a div whose id contains "pid" plus
        // digits (~= is a regex find).
        Elements contentElems = doc.select("div[id~=pid\\d+] table.view-data > tbody > tr > td > div.thread-cont");

        if (contentElems.size() == 0) {
            result.unexpected = true;
            return;
        }

        Elements floorElemsTitle = doc.select("a.floor-num");
        // Floor names are taken by index from the a.floor-num labels, so differing counts mark the
        // page unexpected rather than mislabel posts.
        if (contentElems.size() != floorElemsTitle.size()) {
            result.unexpected = true;
            return;
        }

        String authorId = null;
        Elements authorsElems = doc.select("div.author");
        // On a thread's first page (chapterId ending "1-1.html") the starter id comes from the
        // first div.author id, e.g. "user_online_uid_77" gives "77"; otherwise it comes from the
        // showthread-<digits> link next to a.J_liftEnter. If neither yields an id, authorId stays
        // null and every post is wrapped.
        if ((authorsElems.size() > 0) && chapterId.endsWith("1-1.html")) {
            Matcher matcher = Pattern.compile("user_online_uid_(\\d+)").matcher(authorsElems.get(0).attr("id"));
            if (matcher.find()) {
                authorId = matcher.group(1);
            }
        } else {
            Element liftEnter = doc.select("a.J_liftEnter").first();
            if ((liftEnter != null)) {
                Element htmlElem = liftEnter.parent();
                if (htmlElem != null) {
                    Element viewAuthElem = htmlElem.select("p > a:contains(只看该)").first();
                    if (viewAuthElem != null) {
                        Matcher matcher = Pattern.compile("showthread\\-(\\d+)").matcher(viewAuthElem.absUrl("href"));
                        if (matcher.find()) {
                            authorId = matcher.group(1);
                        }
                    }
                }
            }
        }

        // Without the author-only preference the wrapper carries only the water_chapter class.
        String hideStyle = isShowAuthorOnly() ? "water_hide" : "";

        int count = contentElems.size();
        StringBuilder sb = new StringBuilder(4096);

        for (int i = 0; i < count; i++) {
            String pageTitle = floorElemsTitle.get(i).text();
            // A navigation entry for each floor is written into the buffer ahead of that floor's
            // content.
            appendChapterNav(sb, pageTitle, i);

            Floor floor = new Floor();
            floor.idx = i;
            floor.name = pageTitle;
            chapterPart.floor_count++;
            chapterPart.floors.add(floor);

            // With m set only navigation entries and floor records are built, so content holds
            // just the navigation.
            if (m) {
                continue;
            }

            boolean keepContent = false;
            if (authorId != null) {
                // A post stays unwrapped when its author div id ends with "uid_" plus the starter
                // id, or when there are fewer author divs than posts and i lies past them.
                if ((i >= authorsElems.size()) || authorsElems.get(i).attr("id").trim().endsWith("uid_" + authorId)) {
                    keepContent = true;
                }
            }

            // select also matches the element itself, so this yields the last thread-cont within
            // it, which is the element itself when none is nested.
            Element htmlElemContent = contentElems.get(i).select("div.thread-cont").last();
            if (htmlElemContent == null) {
                htmlElemContent = contentElems.get(i);
            }
            // Footer blocks, left alignment, status markers, lock notices, image menus and
            // attachment links are removed before the general cleanup.
            htmlElemContent.select("div.m-ft").remove();
            htmlElemContent.select("[align=left]").removeAttr("align");
            htmlElemContent.select("i.pstatus").remove();
            htmlElemContent.select("div.locked").remove();
            htmlElemContent.select("img[id~=aimg_\\d+_menu]").remove();
            htmlElemContent.select("a[href*=attachment]").remove();

            cleanElement(htmlElemContent, true);
            fixImages(htmlElemContent, chapterId, strict, rmlinebreak, baseUrl, chapterPart, true);

            // hide those post that's not from the author
            if (!keepContent) {
                sb.append("<div class='water_chapter ").append(hideStyle).append("'>");
            }
            sb.append(htmlElemContent.html());
            if (!keepContent) {
                sb.append("</div>");
            }
        }
        chapterPart.content = sb.toString();
    }

    @Override
    protected void parseNovelList(String referrer, Document doc, SiteResponse response, NovelListResult novelListResult) {
        // Each row of the list-data table is a candidate; rows without a subject link are skipped.
        Elements items = doc.select("table.list-data > tbody > tr");
        if (items.isEmpty()) {
            return;
        }

        for (Element el : items) {
            Element elName = el.select("th.title > div.subject > a").first();
            if (elName != null) {
                Novel novel = new Novel(this);
                novel.name = elName.text().trim();
                novel.url = elName.absUrl("href");

                Element elPages = el.select("th.title > div.subject > span.thread-pages > a").last();
                if (elPages != null) {
                    // The last page link's text is shown as the page total, e.g. "12" gives "總共頁數:
                    // 12".
                    novel.intro = "總共頁數: " + elPages.text().trim();
                }

                novelListResult.novels.add(novel);
            }
        }

        if (novelListResult.novels.size() <= 1) {
            return;
        }

        Element nextpage = doc.select("div.page-mod > a.page-next").first();
        if (nextpage != null) {
            novelListResult.nextpageurl = nextpage.absUrl("href");
        }
    }

    @Override
    protected void search(int siteid, String searchFilter, String searchString, boolean translate, NovelPageResult novelPageResult)
            throws IOException {
        Context context = getContext();
        String skey = searchString;

        if (translate) {
            ChineseConverter c = ChineseConverter.getInstance(context);
            skey = c.convert(skey, false);
        }

        // The keyword is always UTF-8 encoded here, not in the gb2312 page encoding, and placed in
        // the path as thread_<keyword>_1.html.
        String pageurl = "http://www.19lou.com/wap/fanwai/search/thread_" + URLEncoder.encode(skey, "utf-8") + "_1.html";

        Map<String, String> headers = new HashMap<>();
        // Search sends the terminal header empty, as buildRequestFor does, while addHeaders sets
        // it to "pc".
        headers.put("terminal", "");
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(pageurl).addHeaders(headers).build();
        SiteResponse response = execute(request);
        if (!response.isSuccessful()) {
            novelPageResult.err = true;
            novelPageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, novelPageResult);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult novelPageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements items = doc.select("li.bookIterm");
        if (items.isEmpty()) {
            return;
        }

        Matcher forumThreadMatcher = Pattern.compile("forum\\-(\\d+)\\-thread\\-(\\d+)").matcher("");

        for (Element el : items) {
            Element link = el.select("a").first();
            if (link == null) {
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = link.text().trim();

            if (forumThreadMatcher.reset(link.absUrl("href")).find()) {
                novel.url = "http://www.19lou.com/forum-" + forumThreadMatcher.group(1).trim() + "-thread-" +
                        forumThreadMatcher.group(2).trim() + "-1-1.html";

                novelPageResult.novels.add(novel);
            }
        }

        Element nextpage = doc.select("div.pages > ul > li > a:contains(下一)").first();
        // Next page is set only for a non-empty resolved href; unlike the list parser there is no
        // check on the number of hits.
        if ((nextpage != null) && (nextpage.absUrl("href").trim().length() > 0)) {
            novelPageResult.nextpageurl = nextpage.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document document, String referrer, SiteResponse origResponse, String bookId,
            List<ChapterLink> links, FetchStatus fetchStatus) {
        if (document.select("body").first().children().size() <= 1) {
            fetchStatus.verify = true;
            return;
        }

        // The page count comes from a.page-last, else the last pager anchor; with no pager, or a
        // URL that does not match, a single "第 1 頁" link to the referrer is added.
        Element lastPageLink = document.select("div.page-mod > a.page-last").first();
        if (lastPageLink == null) {
            lastPageLink = document.select("div.page-mod > a").last();
        }
        if (lastPageLink == null) {
            ChapterLink link = new ChapterLink();
            link.name = "第 1 頁";
            link.url = referrer;
            links.add(link);
            return;
        }
        String pageUrl = lastPageLink.absUrl("href");
        Matcher matcher = Pattern.compile("thread\\-\\d+\\-(\\d+)\\-\\d+.html").matcher(pageUrl);
        if (!matcher.find()) {
            ChapterLink link = new ChapterLink();
            link.name = "第 1 頁";
            link.url = referrer;
            links.add(link);
            return;
        }
        // The middle number is the page count, e.g. "thread-5-12-1.html" gives 12 pages.
        int pageNum = Integer.parseInt(matcher.group(1));

        //得到所有頁面
        for (int i = 0; i < pageNum; i++) {
            ChapterLink link = new ChapterLink();
            link.name = "第 " + (i + 1) + " 頁";
            // Each page URL swaps the first "-<digits>-1.html" in the last-page URL, e.g. page 3
            // turns "forum-3-thread-5-12-1.html" into "forum-3-thread-5-3-1.html".
            link.url = pageUrl.replaceFirst("-\\d+-1.html", "-" + (i + 1) + "-1.html");
            links.add(link);
        }
    }

    @Override
    public String getEncoding() {
        return "gb2312";
    }

    @Override
    public String getBookId(String url) {
        // The id joins forum and thread numbers with "_", e.g. "forum-3-thread-5-1-1.html" gives
        // "3_5"; null when the URL does not match.
        Matcher matcher = Pattern.compile("forum\\-(\\d+)\\-thread\\-(\\d+)\\-\\d+\\-\\d+.html").matcher(url);
        if (matcher.find()) {
            return matcher.group(1) + "_" + matcher.group(2);
        }
        return null;
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("terminal", "");
        return new SiteRequest.RequestBuilder().setUrl(url).addHeaders(headers).build();
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        headers.put("terminal", "pc");
    }

    private boolean isShowAuthorOnly() {
        // A site-specific key in the site preferences takes precedence; when it is absent the
        // global prefs_show_author_only value is used, defaulting to false.
        String key = "pref_show_author_only_www.19lou.com";
        SharedPreferences sharedPreferences = getSitesPrefs();
        if (sharedPreferences.contains(key)) {
            return sharedPreferences.getBoolean(key, false);
        }
        return getPrefs().getBoolean("prefs_show_author_only", false);
    }
}
