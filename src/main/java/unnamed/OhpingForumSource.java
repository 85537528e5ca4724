/*
 * Adapts a forum site to the ForumSource contract. search first fetches the search page to read
 * the form's action and formhash token. It then posts the keyword with fixed filter fields and
 * forum ids, and hands the reply to parseSearchResults. Listing pages yield either subforum links
 * or thread rows. parseChapterList turns a thread's pager into one chapter link per page, built
 * from the thread id, and parseContent joins the posts of a page into one HTML string while
 * recording each post's author as a floor. The content, list and chapter parsers treat a
 * div.message block as an error page and pass on its text.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OhpingForumSource extends ForumSource {

    public OhpingForumSource(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "ohping.4me.tw";
    }

    @Override
    protected String getSiteName() {
        return "夢書坊";
    }

    @Override
    protected String getBackupCookieHost() {
        return null;
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected boolean hasLoginCookie() {
        return false;
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String parseTitle(Document document, SiteResponse http, boolean changeTitle) {
        // Titles are not taken from pages here: null is returned for every document.
        return null;
    }

    @Override
    protected void search(int type, String category, String keyword, boolean changeTitle, NovelPageResult result) throws IOException {

        // First request: a plain GET of the search page, needed only to read the form's action URL
        // and its formhash value, which the second request must send back.
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl("http://ohping.4me.tw/search.php").build();
        SiteResponse http = execute(request);
        // A failed status sets err with a message such as "Not Found (404)", built from the
        // response message and code, and stops before any parsing.
        if (!http.isSuccessful()) {
            result.err = true;
            result.errmsg = http.message() + " (" + http.code() + ")";
            return;
        }

        Document document = HtmlParser.parse(http.getBodyString(), http.getFinalUrl());
        // last() picks the final form whose action starts with search.php, so when the page
        // carries several such forms the one nearest the end is used; with none, err is set
        // without a message.
        Element form = document.select("form[action^=search.php]").last();
        if (form == null) {
            result.err = true;
            return;
        }

        // absUrl resolves the action against the page's final URL, so a relative action such as
        // search.php becomes a full URL on the same host.
        String url = form.absUrl("action");
        Element input = form.select("input[name=formhash]").first();
        ArrayList<FormParam> formParams = new ArrayList<>();
        // The token read from the page is sent back as formhash; the other fields are fixed
        // values, apart from srchtxt, which carries the keyword unchanged.
        formParams.add(new FormParam("formhash", input.attr("value")));
        formParams.add(new FormParam("srchuname", ""));
        formParams.add(new FormParam("srchtxt", keyword));
        formParams.add(new FormParam("seltableid", "0"));
        formParams.add(new FormParam("srchfilter", "all"));
        formParams.add(new FormParam("srchfrom", "0"));
        formParams.add(new FormParam("before", ""));
        formParams.add(new FormParam("orderby", "dateline"));
        formParams.add(new FormParam("ascdesc", "desc"));
        formParams.add(new FormParam("searchsubmit", "yes"));

        // category is a comma-separated list of forum ids, and each id is sent as its own
        // srchfid[] field; for example "8,9" adds two fields, 8 and 9. Without a category, a fixed
        // list of eighteen ids is sent.
        if (category != null) {
            for (String subfid : category.split(",")) {
                formParams.add(new FormParam("srchfid[]", subfid));
            }
        } else {
            // default forum ids to search in
            formParams.add(new FormParam("srchfid[]", "8"));
            formParams.add(new FormParam("srchfid[]", "9"));
            formParams.add(new FormParam("srchfid[]", "10"));
            formParams.add(new FormParam("srchfid[]", "11"));
            formParams.add(new FormParam("srchfid[]", "12"));
            formParams.add(new FormParam("srchfid[]", "67"));
            formParams.add(new FormParam("srchfid[]", "19"));
            formParams.add(new FormParam("srchfid[]", "13"));
            formParams.add(new FormParam("srchfid[]", "14"));
            formParams.add(new FormParam("srchfid[]", "15"));
            formParams.add(new FormParam("srchfid[]", "16"));
            formParams.add(new FormParam("srchfid[]", "20"));
            formParams.add(new FormParam("srchfid[]", "17"));
            formParams.add(new FormParam("srchfid[]", "152"));
            formParams.add(new FormParam("srchfid[]", "293"));
            formParams.add(new FormParam("srchfid[]", "18"));
            formParams.add(new FormParam("srchfid[]", "96"));
            formParams.add(new FormParam("srchfid[]", "82"));
        }

        // Sends the collected fields to the form's resolved action URL, with the search page as
        // referrer.
        request = new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://ohping.4me.tw/search.php").addFormParams(formParams).build();
        http = execute(request);
        if (!http.isSuccessful()) {
            result.err = true;
            result.errmsg = http.message() + " (" + http.code() + ")";
            return;
        }

        // Parsing is delegated to parseSearchResults, which fills result.novels and may set
        // nextpageurl.
        parseSearchResults(http, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse http, NovelPageResult result) {

        Document document = HtmlParser.parse(http.getBodyString(), http.getFinalUrl());
        // Each row of the thread list table is one candidate hit; with no rows, result is left
        // untouched.
        Elements items = document.select("div.threadlist > table > tbody > tr");
        if (items.isEmpty()) {
            return;
        }

        for (Element item : items) {

            // Rows with fewer than six cells are skipped, which also ensures that child(1) and
            // child(2) below exist.
            if (item.children().size() < 6) {
                continue;
            }

            Element td = item.child(1);

            Element link = td.select("a").first();
            if (link != null) {
                String href = link.absUrl("href");
                // When the link carries a tid query parameter, the URL is rewritten to the static
                // page-1 thread form; for example tid=123 gives thread-123-1-1.html, the shape
                // parseChapterList later matches. Otherwise the absolute href is kept.
                String tid = Uri.parse(href).getQueryParameter("tid");
                if (tid != null && tid.trim().length() > 0) {
                    href = "http://ohping.4me.tw/thread-" + tid + "-1-1.html";
                }

                Novel novel = new Novel(this);
                novel.name = link.text();
                novel.url = href;

                // The last link in the row's page list holds the highest page number, which is
                // shown in intro after a label.
                Element pages = td.select("span.threadpages > a").last();
                if (pages != null) {
                    novel.intro = "總共頁數: " + pages.text();
                }

                // The third cell supplies the category text.
                td = item.child(2);
                novel.category = td.text();
                result.novels.add(novel);
            }
        }

        // A next link is looked for only when more than one novel was found, so a page with a
        // single hit never sets nextpageurl.
        if (result.novels.size() > 1) {
            Element last = document.select("div.pages > a.next").first();
            if (last != null) {
                result.nextpageurl = last.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse http, boolean saveImage, boolean saveAudio, boolean changeTitle,
                                       ChapterContent chapterContent, String tmpFilePath, ContentResult contentResult) throws IOException {
        
        Document document = HtmlParser.parse(http.getBodyString(), http.getFinalUrl());
        
        Element div = document.select("div.message").first();
        if (div != null) { // page shows an error message
            contentResult.err = true;
            contentResult.errmsg = div.text();
            return;
        }

        // Posts are looked up as div elements first and, if none match, as table cells, so either
        // page layout works; when neither matches, the page is marked unexpected.
        Elements datas = document.select("div[id^=postmessage_]");
        if (datas.size() == 0) {
            datas = document.select("td[id^=postmessage_]");
        }
        if (datas.size() == 0) {
            contentResult.unexpected = true;
            return;
        }

        // Author labels are paired with posts by position, so the two lists must be the same
        // length; a mismatch marks the page unexpected rather than attaching posts to the wrong
        // authors.
        Elements autoors = document.select("strong[id^=postnum]");
        if (datas.size() != autoors.size()) {
            contentResult.unexpected = true;
            return;
        }

        StringBuilder sb = new StringBuilder(4096);
        int len = datas.size();

        for(int i=0; i<len; i++) {
            String author = autoors.get(i).text();
            // appendChapterNav receives the author and index of every post, even when changeTitle
            // later skips the body.
            appendChapterNav(sb, author, i);

            Floor floor = new Floor();
            floor.idx = i;
            floor.name = author;
            
            // floor_count and floors grow together, one per post, with idx equal to the post's
            // position on the page.
            chapterContent.floor_count++;
            chapterContent.floors.add(floor);

            // With changeTitle, only the floors and whatever appendChapterNav writes are built;
            // post bodies are neither cleaned nor appended.
            if (changeTitle) {
                continue;
            }

            Element data = datas.get(i);
            if (data == null) {
                continue;
            }

            // These three removals run before cleanElement and fixImages, so the dropped menu
            // images and attachment links are never passed to fixImages or kept in the text.
            data.select("i.pstatus").remove();
            data.select("img[id~=aimg_\\d+_menu]").remove();
            data.select("a[href*=attachment]").remove();
            
            cleanElement(data, true);
            fixImages(data, baseUrl, saveImage, saveAudio, tmpFilePath, chapterContent, true);
            // Post bodies are appended one after another, with nothing between them beyond what
            // appendChapterNav writes.
            sb.append(data.html());
        }

        chapterContent.content = sb.toString();
    }

    @Override
    protected void parseNovelList(String baseUrl, Document document, SiteResponse http, NovelListResult result) {

        Element div = document.select("div.message").first();
        if (div != null) {
            result.err = true;
            result.errmsg = div.text();
            return;
        }

        // A listing is first tried as a forum index. Links in subforum tables become novels with
        // authoronly set, and the method returns without reading thread rows. normalthread rows
        // are read only when no such links exist.
        Elements items = document.select("table[id^=subforum_] > tbody > tr > th > h2 > a");
        if (items.size() == 0) {
            items = document.select("tbody[id^=normalthread_] > tr");
        } else {

            for (Element item : items) {

                Novel novel = new Novel(this);
                novel.authoronly = true;
                novel.name = item.text();
                novel.url = item.absUrl("href");
                result.novels.add(novel);
            }
            return;
        }

        if (items.size() == 0) {
            return;
        }

        for (Element item : items) {

            // Rows with fewer than five cells are skipped.
            if (item.children().size() < 5) {
                continue;
            }

            Element th = item.select("th").first();
            if (th == null) {
                continue;
            }

            Novel novel = new Novel(this);

            Element em = th.select("em").first();
            if (em != null) {
                // The category is the em text with square brackets stripped; for example "[Done]"
                // becomes "Done".
                novel.category = em.text().replaceAll("\\[|\\]", "");
            }

            // A row without a thread title link is dropped, even though a Novel was already
            // created for it.
            Element link = th.select("span[id^=thread] > a").first();
            if (link == null) {
                continue;
            }

            novel.name = link.text();
            novel.url = link.absUrl("href");

            Element pages = item.select("span.threadpages > a").last();
            if (pages != null) {
                novel.intro = "總共頁數: " + pages.text();
            }

            result.novels.add(novel);
        }

        // As in search results, next-page detection runs only when more than one novel was
        // collected.
        if (result.novels.size() > 1) {
            Element lastpage = document.select("div.pages > a.next").first();
            if (lastpage != null) {
                result.nextpageurl = lastpage.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document document, String baseUrl, SiteResponse http, String secondPageUrl, List<ChapterLink> chapters, FetchStatus status) {
        
        Element div = document.select("div.message").first();
        if (div != null) { // page shows an error message
            status.err = true;
            status.errmsg = div.text();
            return;
        }

        // The highest page number comes from the a.last link; failing that, from the
        // second-to-last pager link when the pager has at least two links.
        Element lastpage = document.select("div.pages > a.last").first();
        if (lastpage == null) {
            Elements links = document.select("div.pages > a");
            if (links.size() > 1) {
                lastpage = links.get(links.size() - 2);
            }
        }

        // With no pager, the page must still show a thread heading link. The thread is then
        // treated as a single page, and baseUrl is parsed in place of a pager link.
        if (lastpage == null && document.select("div.viewthread > h1 > a").first() == null) {
            status.unexpected = true;
            return;
        }

        String href = lastpage != null ? lastpage.attr("href") : baseUrl;
        // The regex reads the thread id and page number from a URL such as thread-123-7-1.html:
        // group 1 is 123 and group 2 is 7. A baseUrl that lacks this shape marks the page
        // unexpected.
        Matcher mat = Pattern.compile("thread\\-(\\d+)\\-(\\d+)\\-\\d+\\.html").matcher(href);
        if (!mat.find()) {
            status.unexpected = true;
            return;
        }

        // One chapter is added per page, numbered from 1; in the example above, pages 1 to 7 each
        // get thread-123-n-1.html and a name carrying n.
        int pages = Integer.parseInt(mat.group(2));
        for(int i=0; i<pages; i++) {
            ChapterLink link = new ChapterLink();
            link.name = "第 " + (i + 1) + " 頁";
            link.url = "http://ohping.4me.tw/thread-" + mat.group(1) + "-" + (i + 1) + "-1.html";
            chapters.add(link);
        }
    }
}
