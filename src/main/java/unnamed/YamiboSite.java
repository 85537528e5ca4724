/*
 * Adapts a forum to ForumSource, treating one thread as a book and each page of the thread as a
 * chapter. search first loads the advanced-search form to get its action and formhash, then
 * submits the query and passes the response to parseSearchResults. parseChapterList reads the
 * thread id and last page number from the pager and generates one link per page. parseContent
 * turns each post (floor) on a page into navigation entries and HTML, wrapping posts not written
 * by the thread author in a hideable block. resolveUrl and the build methods normalize URLs to the
 * forum host and the thread-id-page-1.html form.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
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

public class YamiboSite extends ForumSource {
    /**
     * The site-specific preference wins whenever it has been stored; otherwise the global
     * show-author-only preference is used, with false as the default for both.
     */
    private boolean isShowAuthorOnly() {
        SharedPreferences sp = getSitesPrefs();
        return sp.contains("pref_show_author_only_www.yamibo.com") ?
                sp.getBoolean("pref_show_author_only_www.yamibo.com", false) :
                getPrefs().getBoolean("prefs_show_author_only", false);
    }

    @Override
    protected int getSiteIndex(){
        return 2;
    }
    @Override
    protected String getSiteTag(){
        return "www.yamibo.com";
    }
    @Override
    protected String getSiteName(){
        return "百合會";
    }
    @Override
    protected String getBackupCookieHost(){
        return "https://bbs.yamibo.com/thread-247679-1-1.html";
    }
    @Override
    protected String getBackupHost(){
        return "https://bbs.yamibo.com/member.php?mod=logging&action=login&mobile=no";
    }

    public YamiboSite(Context parent, NovelSiteConfig cfg){
        super(parent, cfg);
    }

    @Override
    protected String parseTitle(Document document, SiteResponse response, boolean isWholebook){
        Element ele = document.select("span#thread_subject").first();
        return ele == null ? null : ele.text().trim();
    }

    @Override
    protected void search(int page, String category, String key, boolean convert, NovelPageResult result) throws IOException {
        Context context = getContext();
        // The page argument is not used. This first request only loads the search form so its
        // action URL and formhash can be read.
        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("https://bbs.yamibo.com/search.php?mod=forum&adv=yes&mobile=no").build();
        SiteResponse response = execute(request);

        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        // A forum message page, such as a permission notice, is reported as an error with its
        // text.
        String m = parseMessageText(document);
        if (m != null) {
            result.err = true;
            result.errmsg = m;
            return;
        }
        Element alert = document.select("div.alert_info").first();
        if (alert != null) {
            result.err = true;
            result.errmsg = alert.text();
            return;
        }
        // Without the search form nothing can be submitted, so the result is flagged unexpected.
        Element form = document.select("form.searchform").first();
        if (form == null) {
            result.unexpected = true;
            return;
        }

        if (convert) key = ChineseConverter.getInstance(context).convert(key, false);
        Element formhash = form.select("input[name=formhash]").first();
        String action = form.absUrl("action");

        List<FormParam> forms = new ArrayList<>();
        // formhash is sent only when the form contains it.
        if (formhash != null)
            forms.add(new FormParam("formhash", formhash.attr("value")));
        forms.add(new FormParam("srchtxt", key)); //搜尋字詞
        forms.add(new FormParam("seltableid", "0"));
        forms.add(new FormParam("srchuname", ""));
        forms.add(new FormParam("srchfilter", "all"));
        forms.add(new FormParam("srchfrom", "0"));
        forms.add(new FormParam("before", ""));
        forms.add(new FormParam("orderby", "dateline"));
        forms.add(new FormParam("ascdesc", "desc"));
        forms.add(new FormParam("searchsubmit", "yes"));
        // category is a comma-separated list of forum ids, and each id becomes its own srchfid[]
        // entry, e.g. "49,55" adds two; null searches forum 49 only.
        if (category != null) {
            String[] categs = category.split(",");
            for (String aa : categs) forms.add(new FormParam("srchfid[]", aa));
        } else forms.add(new FormParam("srchfid[]", "49"));

        // The form is sent to the form's absolute action URL with the search page as referrer.
        request = new SiteRequest.RequestBuilder()
                .setUrl(action)
                .setReferrer("https://bbs.yamibo.com/search.php?mod=forum&adv=yes&mobile=no")
                .addFormParams(forms).build();
        response = execute(request);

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

        Elements elements = document.select("div#threadlist > ul > li");
        if (elements.isEmpty()) return;

        for (Element element : elements) {
            String id = element.attr("id");
            // Fields are read by position: the first grandchild is the title, the third child is
            // the intro, and the fourth child's spans hold the update (first) and category (last).
            // With a single span both come from the same element.
            Element e_href = element.child(0).child(0);
            Element e_intro = element.child(2);
            Element e_update = element.child(3).select("p > span").first();
            Element e_category = element.child(3).select("p > span").last();

            Novel novel = new Novel(this);
            // The thread URL is rebuilt from the li id as the thread's first page.
            novel.url = "https://bbs.yamibo.com/thread-" + id + "-1-1.html";
            novel.name = e_href.text();
            novel.intro = e_intro.text();
            novel.update = e_update.text();
            novel.category = e_category.text();
            result.novels.add(novel);
        }

        // A next page is offered only when more than one novel has been collected and the pager
        // has a next link.
        if (result.novels.size() > 1) {
            Element next = document.select("div.pg > a.nxt").first();
            if (next != null) result.nextpageurl = next.absUrl("href");
        }
    }

    @Override
    protected void parseContent(String originUrl, String url, SiteResponse response, boolean chineseConvert, boolean autoLazyLoadImage, boolean isWholeBook, ChapterContent chapcon, String imageLocalPathPrefix, ContentResult result) throws IOException {
        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        // The author link's href carries a uid, e.g. space-uid-123.html gives "123".
        Element author = document.select("td.pls > div#tath > a").first();
        String authorId = null;
        if (author != null) {
            String aaa = "space\\-uid\\-(\\d+)\\.html";
            Pattern pattern4a = Pattern.compile(aaa);
            Matcher pattern4b = pattern4a.matcher(author.absUrl("href"));
            if (pattern4b.find())
                authorId = pattern4b.group(1);
        }

        Elements pcbs = document.select("div.pcb");
        Elements floors = document.select("a[id^=postnum]");
        Elements isAuthors = document.select("dl.pil > dd > a.xi2");
        // On a thread's first page without that link, the first poster's name text is used as the
        // author id instead.
        if (authorId == null && url.endsWith("-1-1.html"))
            authorId = isAuthors.get(0).text().trim();

        // Posts, floor numbers and poster labels are matched by index, so mismatched counts flag
        // the page as unexpected; in whole-book mode the poster count is not checked.
        if (pcbs.size() != floors.size() || !isWholeBook && isAuthors.size() != pcbs.size()) {
            result.unexpected = true;
            return;
        }

        boolean water = isShowAuthorOnly();
        int ln = pcbs.size();
        StringBuilder str = new StringBuilder(4096);

        // When author-only mode is on, non-author blocks also get the water_hide class.
        String auth = water ? "water_hide" : "";
        // Each floor gets a navigation entry and a Floor record even in whole-book mode, which
        // then skips the post bodies, so content holds only navigation there.
        for (int i = 0; i < ln; ++i) {
            String ele = floors.get(i).text();
            appendChapterNav(str, ele, i);
            Floor fn = new Floor();
            fn.idx = i;
            fn.name = ele;
            chapcon.floor_count++;
            chapcon.floors.add(fn);
            if (isWholeBook) continue;

            boolean owner = false;
            Element isAuthor = isAuthors.get(i);
            // Every post counts as the author's when no author id is known; otherwise the poster
            // label must contain that id.
            if (authorId == null || isAuthor.text().trim().contains(authorId))
                owner = true;

            Element items = pcbs.get(i);
            Element body = items.select("[id^=postmessage_]").first();
            if (body != null) {
                // Status notes, lock notices, image menus, attachment links and div.a_pr blocks
                // are removed before the generic cleanup.
                body.select("i.pstatus").remove();
                body.select("div.locked").remove();
                body.select("img[id~=aimg_\\d+_menu]").remove();
                body.select("a[href*=attachment]").remove();
                body.select("div.a_pr").remove();

                cleanElement(body, true);
                fixImages(body, url, chineseConvert, autoLazyLoadImage, imageLocalPathPrefix, chapcon, true);

                // 非樓主的樓層包上可隱藏的區塊
                if (!owner) str.append("<div class='water_chapter ").append(auth).append("'>");
                str.append(body.html());
                if (!owner) str.append("</div>");
            }
        }
        chapcon.content = str.toString();
    }

    @Override
    protected void parseNovelList(String url, Document document, SiteResponse response, NovelListResult result) {
        String message = parseMessageText(document);
        if (message != null) {
            result.err = true;
            result.errmsg = message;
            return;
        }
        // Rows are read from normal thread bodies only.
        Elements elements = document.select("tbody[id^=normalthread_] > tr");
        if (elements.isEmpty()) return;

        for (Element element : elements) {
            Element e_href = element.select("th > a.xst").first();
            if (e_href == null) continue;
            Novel novel = new Novel(this);
            novel.url = e_href.absUrl("href");
            // Links that carry a tid query parameter are rewritten to the thread's first page in
            // thread-tid-1-1.html form.
            String dt = Uri.parse(novel.url).getQueryParameter("tid");
            if (dt != null && dt.trim().length() > 0)
                novel.url = "https://bbs.yamibo.com/thread-" + dt + "-1-1.html";
            if (novel.url == null) continue;
            novel.name = e_href.text();
            Element e_category = element.select("th > em > a").first();
            if (e_category == null)
                e_category = element.select("th > em").first();
            if (e_category != null)
                novel.category = e_category.text();
            Element e_author = element.select("th > span.xw1").first();
            // The author field holds the thread's read-permission label instead of a poster name.
            if (e_author != null)
                novel.author = "閱讀權限 " + e_author.text();
            Element e_pages = element.select("th > span.tps > a").last();
            // The last page link's text is parsed as the total page count and shown in intro.
            if (e_pages != null)
                novel.intro = "總共頁數: " + Integer.parseInt(e_pages.text());
            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            Element next = document.select("div.pg > a.nxt").first();
            if (next != null) result.nextpageurl = next.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document document, String url, SiteResponse response, String bookId, List<ChapterLink> chapters, FetchStatus result) {
        String message = parseMessageText(document);
        if (message != null){
            result.err = true;
            result.errmsg = message;
            return;
        }
        // The "last" pager link is preferred; otherwise the last pager anchor that is not "next"
        // is used.
        Element _last = document.select("div.pg > a.last").first();

        if (_last == null)
            _last = document.select("div.pg > a:not(.nxt)").last();

        // With no pager and no thread subject, the document is not a thread, and no chapters are
        // added.
        if (_last == null && document.select("span#thread_subject").first() == null) return;
        // A thread with no pager has only one page, so its own URL supplies the thread id.
        String lastPage = _last == null ? url : _last.absUrl("href");

        // For example, thread-100-12-1.html gives tid "100" and ln 12, so 12 links for pages 1 to
        // 12 are produced.
        Pattern pagePattern = Pattern.compile("thread\\-(\\d+)\\-(\\d+)\\-\\d+\\.html");
        Matcher matcher = pagePattern.matcher(lastPage);

        int ln = 1;
        String tid = null;
        if (matcher.find()) {
            tid = matcher.group(1);
            ln = Integer.parseInt(matcher.group(2));
        }
        // If no thread id can be read, the result is flagged unexpected.
        if (tid == null) {
            result.unexpected = true;
            return;
        }
        Uri uri = Uri.parse(url);
        String schema = uri.getScheme();
        String domain = uri.getHost();

        for (int i = 0; i < ln; ++i) {
            ChapterLink link = new ChapterLink();
            link.name = "第 " + (i + 1) + " 頁";
            // Page links keep the scheme and host of the list URL, and the page number starts at
            // 1.
            link.url = schema + "://" + domain + "/thread-" + tid + "-" + (i + 1) + "-1.html";
            chapters.add(link);
        }

    }

    @Override
    public String getEncoding() {
        // Pages on this forum are decoded as GBK rather than UTF-8.
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String originUrl) {
        return replaceHost(originUrl, "https", "bbs.yamibo.com");
    }

    @Override
    protected String buildContentUrl(String originUrl) {
        // Both host and scheme are forced, so any mirror host maps to bbs.yamibo.com over https.
        String s = replaceUrlHost(originUrl, "bbs.yamibo.com");
        return replaceUrlScheme(s, "https");
    }

    @Override
    public String resolveUrl(String url) {
        String tid = null;
        Uri uri = Uri.parse(url);
        // The last segment is lowercased so a "Thread-" prefix also matches.
        String str = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        if (str.startsWith("thread-")) {
            Pattern pattern = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                tid = matcher.group(1);
            }
        } else {
            // Dynamic viewthread URLs carry the thread id in the tid query parameter.
            String mod = uri.getQueryParameter("mod");
            if (mod != null && mod.equalsIgnoreCase("viewthread")) {
                tid = uri.getQueryParameter("tid");
            }
        }
        // A tid with any non-digit character is discarded, so the URL resolves to null.
        if (tid != null && !TextUtils.isDigitsOnly(tid)) {
            tid = null;
        }
        return tid != null ?
                "https://bbs.yamibo.com/thread-" + tid + "-1-1.html" : null;
    }

    @Override
    protected void addHeaders(Map<String, String> headers){
        // Adds EeqY_2132_mobile set to "no" to the given headers map.
        headers.put("EeqY_2132_mobile", "no");
    }

}
