/*
 * Adapts a forum board to the ForumSource flow, treating each thread as a novel and each thread
 * page as a chapter. parseNovelList reads thread rows and rebuilds each thread URL as
 * viewthread.php with only tid, the same form that resolveUrl produces. parseChapterList turns
 * that tid and the pager's last page number into one link per page, and parseContent splits a page
 * into numbered posts (floors). Each parse step first asks parseMessageText and reports any
 * message it returns as an error instead of parsing. buildSortFilter supplies the query suffixes
 * used for sorting the list.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Dk101Forum extends ForumSource {
    @Override protected int getSiteIndex() { return 10; }
    @Override protected String getSiteTag() { return "www.dk101.com"; }
    @Override protected String getSiteName() { return "頂客論壇 - 小說"; }
    @Override protected String getBackupCookieHost() { return "http://www.dk101.com/Discuz/viewthread.php?tid=281574"; }
    @Override protected boolean isOnline() { return false; }
    @Override protected String getBackupHost() { return "http://www.dk101.com/Discuz/logging.php?action=login"; }
    @Override protected boolean isDefaultDisplay() { return true; }
    
    Dk101Forum(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected String buildSortFilter(String path, int sort) {
        final Uri uri = Uri.parse(path);

        // An existing filter parameter means sorting is already in the path, so nothing is
        // appended.
        String filter = uri.getQueryParameter("filter");
        if (!TextUtils.isEmpty(filter))
            return "";

        final String typeid = uri.getQueryParameter("typeid");
        // Boards filtered by typeid must keep filter=type; others use filter=0.
        final String filter_type = TextUtils.isEmpty(typeid) ? "0" : "type";

        // Sort codes 1, 2, 4, 5 and 6 map to descending order by lastpost, heats, dateline,
        // replies and views. For example, a path with typeid and sort 5 gives
        // &filter=type&orderby=replies&ascdesc=DESC.
        switch (sort) {
            case 4 : return "&filter=" + filter_type + "&orderby=dateline&ascdesc=DESC";
            case 5 : return "&filter=" + filter_type + "&orderby=replies&ascdesc=DESC";
            case 6 : return "&filter=" + filter_type + "&orderby=views&ascdesc=DESC";
            case 1 : return "&filter=" + filter_type + "&orderby=lastpost&ascdesc=DESC";
            case 2 : return "&filter=" + filter_type + "&orderby=heats&ascdesc=DESC";
            default:
                // Any other sort code adds no ordering but still keeps filter=type when typeid is
                // present.
                return TextUtils.isEmpty(typeid) ? "" : "&filter=type";
        }
    }
    
    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean contentsDirect) {
        Element elem = doc.select("div.postmessage > h2").first();
        return elem == null ? null : elem.text().trim();
    }

    @Override
    protected void search(int action, String siteTag, String search, boolean toTraditional, NovelPageResult novelPageResult) throws IOException {
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult novelPageResult) {
    }

    @Override
    protected void parseContent(String chapterTitle, String chapterUrl, SiteResponse chapterResponse, boolean convToTraditional, boolean resolveImages, boolean rawHtml, ChapterContent chapterContent, String imagesDir, ContentResult contentResult) throws IOException {
        final Document doc = HtmlParser.parse(chapterResponse.getBodyString(), chapterResponse.getFinalUrl());
        // A non-null message from parseMessageText is reported as the error, and no post is
        // parsed.
        String msg = parseMessageText(doc);
        if (msg != null) {
            contentResult.err = true;
            contentResult.errmsg = msg;
            return;
        }
        // Post bodies are div elements whose ids start with postmessage_, with td elements as a
        // fallback. Finding neither marks the page unexpected.
        Elements divs = doc.select("div[id^=postmessage_]");
        if (divs.size() == 0)
            divs = doc.select("td[id^=postmessage_]");
        if (divs.size() == 0) {
            contentResult.unexpected = true;
            return;
        }
        
        // 樓層名稱
        final Elements nums = doc.select("strong[id^=postnum_]");
        
        // Post bodies and post numbers are paired by index, so differing counts mark the page
        // unexpected rather than mislabelling floors.
        if (divs.size() != nums.size()) {
            contentResult.unexpected = true;
            return;
        }

        final StringBuilder buf = new StringBuilder(4096);
        final int floors = divs.size();
        for (int floor = 0; floor < floors; floor++) {
            final String name = nums.get(floor).text();
            // Each floor gets a navigation entry and a Floor record before the rawHtml check.
            // floor_count and floors are therefore filled even in raw mode, where no post HTML is
            // appended.
            appendChapterNav(buf, name, floor);
            
            final Floor floorInfo = new Floor();
            floorInfo.idx = floor;
            floorInfo.name = name;
            chapterContent.floor_count++;
            chapterContent.floors.add(floorInfo);

            if (rawHtml)
                continue;

            final Element div = divs.get(floor);
            if (div == null)
                continue;

            // Ad spans, i.pstatus notes, image menu icons and attachment links are stripped from
            // the post before cleanElement and fixImages run on it.
            div.select("span[id^=iclickAdBody_]").remove();
            div.select("i.pstatus").remove();
            div.select("img[id~=aimg_\\d+_menu]").remove();
            // 附件
            div.select("a[href*=attachment]").remove();

            cleanElement(div, true);
            fixImages(div, chapterUrl, convToTraditional, resolveImages, imagesDir, chapterContent, true);
            // The buffer collects navigation and post HTML in floor order, and becomes the chapter
            // content only after every floor is handled.
            buf.append(div.html());
        }
        chapterContent.content = buf.toString();
    }

    @Override
    protected void parseNovelList(String siteTag, Document doc, SiteResponse urlResponse, NovelListResult novelListResult) {
        String msg = parseMessageText(doc);
        if (msg != null) {
            novelListResult.err = true;
            novelListResult.errmsg = msg;
            return;
        }

        // Thread rows come from normalthread_ tbodies. A row is skipped unless it has six
        // children, a th cell and a thread link carrying a non-blank tid.
        Elements trs = doc.select("tbody[id^=normalthread_] > tr");
        if (trs.isEmpty())
            return;
        for (Element tr : trs) {
            if (tr.children().size() < 6)
                continue;

            Element th = tr.select("th").first();
            if (th == null)
                continue;
            Novel novel = new Novel(this);
            Element em = th.select("em").first();
            if (em != null)
                novel.category = em.text().replaceAll("\\[|\\]", "");
            Element span = th.select("span[id^=thread_] > a").first();
            if (span == null)
                continue;
            novel.name = span.text();
            Uri uri = Uri.parse(span.absUrl("href"));
            String tid = uri.getQueryParameter("tid");
            if (tid == null || tid.trim().length() == 0)
                continue;
            // The URL is rebuilt from tid alone, dropping other query parameters, so it matches
            // resolveUrl's form and parseChapterList can read tid back from it.
            novel.url = "http://www.dk101.com/Discuz/viewthread.php?tid=" + tid;

            // The update text is the link inside em in the last lastpost cell. The intro records
            // the text of the last thread-page link as a page count.
            Element elem = tr.select("td.lastpost").last();
            if (elem != null) {
                Element em2 = elem.select("em > a").first();
                if (em2 != null)
                    novel.update = em2.text();
            }
            elem = tr.select("span.threadpages > a").last();
            if (elem != null)
                novel.intro = "總共頁數: " + elem.text();
            novelListResult.novels.add(novel);
        }
        // The next page link is looked for only when more than one thread was parsed.
        if (novelListResult.novels.size() > 1) {
            Element a = doc.select("div.pages > a.next").first();
            if (a != null)
                novelListResult.nextpageurl = a.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse urlResponse, String separator, List<ChapterLink> toc, FetchStatus fetchStatus) {
        String msg = parseMessageText(doc);
        if (msg != null) {
            fetchStatus.err = true;
            fetchStatus.errmsg = msg;
            return;
        }

        Uri uri = Uri.parse(bookUrl);
        // Without tid in the book URL no page URLs can be built, so the fetch is marked
        // unexpected.
        String tid = uri.getQueryParameter("tid");
        if (tid == null) {
            fetchStatus.unexpected = true;
            return;
        }

        // The page count comes from the pager: the a.last link, or else the last link that is not
        // next. With no pager the first post div stands in; jsoup's absUrl gives an empty string
        // when href is absent, leaving page null and one page assumed.
        Element elem = doc.select("div.pages > a.last").first();
        if (elem == null)
            elem = doc.select("div.pages > a:not(.next)").last();
        if (elem == null)
            elem = doc.select("div.postmessage").first();
        if (elem == null) {
            fetchStatus.unexpected = true;
            return;
        }

        uri = Uri.parse(elem.absUrl("href"));
        String page = uri.getQueryParameter("page");
        // For example, a last link with page=7 yields seven chapters, 第 1 頁 to 第 7 頁, each the
        // thread URL with page set from 1 to 7.
        int pages = (page == null || page.trim().length() <= 0) ? 1 : Integer.parseInt(page);

        // one chapter per thread page
        for (int pg = 0; pg < pages; pg++) {
            String url = "http://www.dk101.com/Discuz/viewthread.php?tid=" + tid + "&page=" + (pg+1);
            ChapterLink link = new ChapterLink();
            link.name = "第 " + (pg+1) + " 頁";
            link.url = url;
            toc.add(link);
        }
    }
    
    @Override
    public String getEncoding() { return "utf8"; }

    @Override
    public String resolveUrl(String url) {
        String thread = null;
        final Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        // Only paths of at least two segments whose first is discuz, in any case, are read. Their
        // tid query value gives the thread URL, so /Discuz/redirect.php?tid=5 resolves to
        // viewthread.php?tid=5; anything else gives null.
        if (pathSegments.size() >= 2 && pathSegments.get(0).equalsIgnoreCase("discuz"))
            thread = uri.getQueryParameter("tid");
        return thread == null ? null : "http://www.dk101.com/Discuz/viewthread.php?tid=" + thread;
    }
}
