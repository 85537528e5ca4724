/*
 * Adapts one forum site to the ForumSource base, with fixed settings for cookies, big5 encoding
 * and an extra request header, plus HTML parsers for its pages. Searching first fetches the
 * advanced search page to read the form's action URL and formhash, then posts the form and passes
 * the response to parseSearchResults. A thread is treated as a novel: parseChapterList turns the
 * thread's page count into one chapter link per page, and parseContent turns each post on a page
 * into a floor and appends its cleaned HTML to one content string. Thread URLs are rebuilt from
 * the numeric tid wherever one is produced.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class TwoDollarsSource extends ForumSource {

    TwoDollarsSource(Context context, NovelSiteConfig site) {
        super(context, site);
    }

    @Override
    protected int getSiteIndex() {
        return 9;
    }

    @Override
    protected String getSiteTag() {
        return "www.2dollars.com.tw";
    }

    @Override
    protected String getSiteName() {
        return "嗡嗡嗡論壇";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.2dollars.com.tw/forum/forum.php?mod=viewthread&tid=509942";
    }

    @Override
    protected boolean shareCookies() {
        return true;
    }

    @Override
    protected String getBackupHost() {
        return "http://www.2dollars.com.tw/forum/member.php?mod=logging&action=login&mobile=no";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    // sample: <a id="thread_subject"></a>
    @Override
    protected String parseTitle(Document doc, SiteResponse res, boolean isForward) {
        final Element elem = doc.select("a#thread_subject").first();
        return (elem == null) ? null : elem.text().trim();
    }

    @Override
    protected void search(
            final int searchMode,
            final String sites,
            final String query,
            final boolean tc_query,
            NovelPageResult npr) throws IOException {

        final Context context = getContext();
        String url;
        SiteRequest.RequestBuilder request;
        SiteResponse res;
        Document doc;
        Element elem;

        // The search page is fetched before posting because the form's action URL and its formhash
        // token are read from it; an alert box or message text on that page is reported as the
        // error instead.
        url = "http://www.2dollars.com.tw/forum/search.php?mod=forum&adv=yes&mobile=no";
        res = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (!res.isSuccessful()) {
            npr.err = true;
            npr.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }
        doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        elem = doc.select("div.alert_info").first();
        if (elem != null) {
            npr.err = true;
            npr.errmsg = elem.text();
            return;
        }
        String result = parseMessageText(doc);
        if (result != null) {
            npr.err = true;
            npr.errmsg = result;
            return;
        }

        elem = doc.select("form.searchform").first();
        if (elem == null) {
            npr.unexpected = true;
            return;
        }

        // When tc_query is set, the query goes through ChineseConverter before posting; otherwise
        // it is sent as typed.
        String q = (tc_query) ? ChineseConverter.getInstance(context).convert(query, false) : query;
        url = elem.absUrl("action");
        Element hash = elem.select("input[name=formhash]").first();
        ArrayList<FormParam> lfp = new ArrayList<>();
        // formhash is sent only when the page carries one. The remaining fields are fixed values
        // that ask for all matches, ordered by dateline, descending.
        if (hash != null) {
            lfp.add(new FormParam("formhash", hash.attr("value")));
        }
        lfp.add(new FormParam("srchtxt", q));
        lfp.add(new FormParam("seltableid", "0"));
        lfp.add(new FormParam("srchuname", ""));
        lfp.add(new FormParam("srchfilter", "all"));
        lfp.add(new FormParam("srchfrom", "0"));
        lfp.add(new FormParam("before", ""));
        lfp.add(new FormParam("orderby", "dateline"));
        lfp.add(new FormParam("ascdesc", "desc"));
        lfp.add(new FormParam("searchsubmit", "yes"));
        // sites is a comma-separated list of forum ids, each sent as its own srchfid[] entry, so
        // "1,2" adds two entries and an empty string adds one empty entry. With null, three fixed
        // ids are sent, and a fourth is added only when isSearchRestricted() is false.
        if (sites != null) {
            String[] fids = sites.split(",");
            for (String fid : fids) {
                lfp.add(new FormParam("srchfid[]", fid));
            }
        } else {
            lfp.add(new FormParam("srchfid[]", "234"));
            lfp.add(new FormParam("srchfid[]", "112"));
            lfp.add(new FormParam("srchfid[]", "113"));
            if (!isSearchRestricted()) {
                lfp.add(new FormParam("srchfid[]", "114"));
            }
        }

        // The referrer is the search page fetched above, so the post appears to come from that
        // form.
        request = new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer("http://www.2dollars.com.tw/forum/search.php?mod=forum&adv=yes&mobile=no")
                .addFormParams(lfp);

        res = execute(request.build());
        if (!res.isSuccessful()) {
            npr.err = true;
            npr.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }

        parseSearchResults(res, npr);
    }

    // 搜尋結果: div#threadlist 下每個 li 為一個主題, li 的 id 即為 tid
    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult npr) {
        final Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        // Each li is read by position: its id is the tid, the first child's first child is the
        // title, the third child is the intro, and the fourth child holds spans whose first is the
        // update time and last is the category.
        final Elements elems = doc.select("div#threadlist > ul > li");
        if (elems.isEmpty()) return;
        for (Element e : elems) {
            String tid = e.attr("id");
            Element title = e.child(0).child(0);
            Element intro = e.child(2);
            Element update = e.child(3).select("p > span").first();
            Element category = e.child(3).select("p > span").last();
            Novel novel = new Novel(this);
            novel.url = "http://www.2dollars.com.tw/forum/forum.php?mod=viewthread&tid=" + tid;
            novel.name = title.text();
            novel.intro = intro.text();
            novel.update = update.text();
            // Strips the ┤ and ├ characters that wrap the category text.
            novel.category = category.text().replaceAll("┤|├", "");
            npr.novels.add(novel);
        }
        // A next-page URL is recorded only when this page yielded more than one novel, so a page
        // with a single hit never continues paging.
        if (npr.novels.size() > 1) {
            Element next = doc.select("div.pg > a.nxt").first();
            if (next != null)
                npr.nextpageurl = next.absUrl("href");
        }
    }

    @Override
    protected void parseContent(
            String url, String pageUrl, SiteResponse res,
            boolean unlock_mode, boolean show_pic, boolean fetch_pic,
            ChapterContent cc, String spVer, ContentResult cr) throws IOException {

        final Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        // Post bodies (div.pcb) and floor links (a[id^=postnum]) are paired by index. If the
        // counts differ, the pairing cannot be trusted, so the page is flagged unexpected and
        // nothing is added.
        final Elements elems = doc.select("div.pcb");
        final Elements links = doc.select("a[id^=postnum]");
        if (elems.size() != links.size()) {
            cr.unexpected = true;
            return;
        }
        final int len = elems.size();
        final StringBuilder sb = new StringBuilder(4096);
        for (int i = 0; i < len; i++) {
            final String name = links.get(i).text();
            // Floor link text and index go to appendChapterNav before any body text. This keeps
            // each floor's navigation entry ahead of its content in the builder.
            appendChapterNav(sb, name, i);
            final Floor floor = new Floor();
            floor.idx = i;
            floor.name = name;
            cc.floor_count++;
            cc.floors.add(floor);
            // With fetch_pic set, only floors are recorded and no post body is cleaned or
            // appended, so cc.content ends up holding only what appendChapterNav added.
            if (fetch_pic) continue;
            final Element elem = elems.get(i).select("[id^=postmessage_]").first();
            if (elem != null) {
                // Status notes, locked notices, image menus, attachment links, jammer fonts and
                // div.a_pr blocks are dropped before cleanElement and fixImages run, so none of
                // them reaches the appended HTML.
                elem.select("i.pstatus").remove();
                elem.select("div.locked").remove();
                elem.select("img[id~=aimg_\\d+_menu]").remove();
                elem.select("a[href*=attachment]").remove();
                elem.select("font.jammer").remove();
                elem.select("div.a_pr").remove();
                cleanElement(elem, true);
                fixImages(elem, pageUrl, unlock_mode, show_pic, spVer, cc, true);
                sb.append(elem.html());
            }
        }
        cc.content = sb.toString();
    }

    @Override
    protected void parseNovelList(
            String url, Document doc,
            SiteResponse res, NovelListResult nlr) {

        String result = parseMessageText(doc);
        if (result != null) {
            nlr.err = true;
            nlr.errmsg = result;
            return;
        }

        // Only rows under normalthread_ tbodies are read. A row is skipped when it has no a.xst
        // link or its href carries no non-blank tid.
        Elements elems = doc.select("tbody[id^=normalthread_] > tr");
        if (elems.size() > 0) {
            for (Element e : elems) {
                Element link = e.select("th > a.xst").first();
                if (link == null) continue;
                Novel novel = new Novel(this);
                novel.name = link.text();
                Uri uri = Uri.parse(link.absUrl("href"));
                String tid = uri.getQueryParameter("tid");
                if (tid != null && tid.trim().length() > 0)
                    novel.url = "http://www.2dollars.com.tw/forum/forum.php?mod=viewthread&tid=" + tid;
                if (novel.url == null) continue;
                Element elem = e.select("th > em").first();
                if (elem != null) {
                    // Square brackets around the category label are stripped.
                    novel.category = elem.text().replaceAll("\\[|\\]", "");
                }
                elem = e.select("th > span.xw1").first();
                if (elem != null) {
                    // The author field holds the thread's read-permission text, prefixed with a
                    // label.
                    novel.author = "閱讀權限 " + elem.text();
                }
                link = e.select("th > span.tps > a").last();
                if (link != null) {
                    // The last page link in the row's pager gives the thread's page count, shown
                    // as the intro.
                    novel.intro = "總共頁數: " + Integer.parseInt(link.text());
                }
                nlr.novels.add(novel);
            }
            // As with search results, paging continues only when more than one novel was found on
            // this page.
            if (nlr.novels.size() > 1) {
                Element next = doc.select("div.pg > a.nxt").first();
                if (next != null)
                    nlr.nextpageurl = next.absUrl("href");
            }
        }
    }

    /* sample:
    <div class="pg">
        <a href="forum.php?mod=viewthread&amp;tid=2302817&amp;extra=page%3D1&amp;page=601" class="last">... 601</a>
        <a href="forum.php?mod=viewthread&amp;tid=2302817&amp;extra=page%3D1&amp;page=2" class="nxt">下一頁</a>
    </div>
    */
    @Override
    protected void parseChapterList(
            Document doc, String url, SiteResponse res,
            String pageTitle, List<ChapterLink> cls, FetchStatus fs) {

        String result = parseMessageText(doc);
        if (result != null) {
            fs.err = true;
            fs.errmsg = result;
            return;
        }
        // The page count comes from the a.last link, or else from the last pager link that is not
        // the next link. With no pager, the thread title must exist, and the current url is read
        // instead, which gives one page when it has no page parameter.
        Element lastPage = doc.select("div.pg > a.last").first();
        if (lastPage == null) {
            lastPage = doc.select("div.pg > a:not(.nxt)").last();
        }
        if (lastPage == null) {
            Element elem = doc.select("a#thread_subject").first(); // check thread title exists or not
            if (elem == null) {
                fs.unexpected = true;
                return;
            }
        }
        Uri uri = Uri.parse(lastPage != null ? lastPage.absUrl("href") : url);
        String tid = uri.getQueryParameter("tid");
        String page = uri.getQueryParameter("page");
        // For the sample above, page=601 gives maxpage 601, so links 第 1 頁 through 第 601 頁 are
        // added. A missing or blank page parameter gives 1.
        int maxpage = (page != null && page.trim().length() > 0) ? Integer.parseInt(page) : 1;
        if (tid == null || tid.trim().length() == 0) {
            fs.unexpected = true;
            return;
        }
        for (int i = 0; i < maxpage; i++) {
            ChapterLink cl = new ChapterLink();
            cl.name = "第 " + (i + 1) + " 頁";
            // Each page URL is rebuilt from the tid alone, with pages numbered from 1, so extra
            // query parameters on the source link do not carry over.
            cl.url = "http://www.2dollars.com.tw/forum/forum.php?mod=viewthread&tid=" + tid + "&extra=page%3D1&page=" + (i + 1);
            cls.add(cl);
        }
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    // sample: http://www.2dollars.com.tw/forum/forum.php?mod=viewthread&tid=2300362
    @Override
    public String resolveUrl(String url) {
        // A URL is accepted only if it has at least two path segments, mod equal to viewthread in
        // any case, and an all-digit tid; anything else returns null. The tid variable first holds
        // the mod value, then the tid.
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String tid;
        if (segments.size() < 2 || (tid = uri.getQueryParameter("mod")) == null ||
                !tid.equalsIgnoreCase("viewthread")) {
            tid = null;
        } else {
            tid = uri.getQueryParameter("tid");
            if (tid == null || !TextUtils.isDigitsOnly(tid)) {
                tid = null;
            }
        }
        return (tid != null) ? "http://www.2dollars.com.tw/forum/forum.php?mod=viewthread&tid=" + tid : null;
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // Adds one fixed header entry whose value matches the mobile=no parameter on the search
        // and login URLs.
        headers.put("AzQc_2132_mobile", "no");
    }
}
