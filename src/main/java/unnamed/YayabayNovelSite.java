/*
 * Adapts a discussion forum into a novel source. Search first loads the search page to read its
 * form and then submits it with the keyword and forum ids. Thread lists and search results become
 * Novel entries, and each thread page becomes a chapter link. Content comes either from a linked
 * novel-reader page or from the posts of the thread itself, and every accepted thread URL is
 * reduced to one canonical form.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class YayabayNovelSite extends ForumSource {

    YayabayNovelSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected int getSiteIndex() {
        return 50;
    }

    @Override
    protected String getSiteTag() {
        return "www.yayabay.com";
    }

    @Override
    protected String getSiteName() {
        return "Yayabay - 小說欣賞";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.yayabay.com/forum/thread-318157-1-1.html";
    }

    @Override
    protected String getBackupHost() {
        return "http://www.yayabay.com/forum/logging.php?action=login";
    }

    @Override
    protected String buildSortFilter(String url, int sortIndex) {
        String sf = "";
        Uri uri = Uri.parse(url);
        String typeid = uri.getQueryParameter("typeid");
        String filter = uri.getQueryParameter("filter");
        if (!TextUtils.isEmpty(filter))
            return sf;
        String filterValue = "";
        if (!TextUtils.isEmpty(typeid))
            filterValue = "type";
        switch (sortIndex) {
            case 2:
                return "&filter="+filterValue+"&orderby=heats";
            default:
                if (!TextUtils.isEmpty(typeid))
                    sf = "&filter=type";
                return sf;
        }
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean permanent) {
        // Returns null when the thread heading is missing, so callers must handle a page without a
        // title.
        Element e = doc.select("div#threadtitle > h1").first();
        if (e == null)
            return null;
        return e.text().trim();
    }

    @Override
    protected void search(int searchIndex, String param, String s, boolean simpleChinese, NovelPageResult result) throws IOException {
        Context context = getContext();
        SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl("http://www.yayabay.com/forum/search.php").build());
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message()+" ("+response.code()+")";
            return;
        }
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element alert = doc.select("div.alert_info").first();
        if (alert != null) {
            result.err = true;
            result.errmsg = alert.text();
            return;
        }
        String messageText = parseMessageText(doc);
        if (messageText != null) {
            result.err = true;
            result.errmsg = messageText;
            return;
        }
        Element searchForm = doc.select("form.searchform").first();
        if (searchForm == null) {
            result.unexpected = true;
            return;
        }
        if (simpleChinese)
            s = ChineseConverter.getInstance(context).convert(s, false);
        String action = searchForm.absUrl("action");
        Element e = searchForm.select("input[name=formhash]").first();
        ArrayList<FormParam> fparams = new ArrayList<>();
        // formhash is only sent when the form carries that input; the other fields are added
        // either way.
        if (e != null)
            fparams.add(new FormParam("formhash", e.attr("value")));
        fparams.add(new FormParam("srchtxt", s));
        fparams.add(new FormParam("seltableid", "0"));
        fparams.add(new FormParam("srchuname", ""));
        fparams.add(new FormParam("srchfilter", "all"));
        fparams.add(new FormParam("srchfrom", "0"));
        fparams.add(new FormParam("before", ""));
        fparams.add(new FormParam("orderby", "dateline"));
        fparams.add(new FormParam("ascdesc", "desc"));
        fparams.add(new FormParam("searchsubmit", "yes"));
        // A non-null param is a comma-separated list of forum ids, each sent as its own srchfid[]
        // field: "117,149" gives two entries. With a null param a fixed list of twelve ids is sent
        // instead.
        if (null != param) {
            String[] fids = param.split(",");
            for (String fid : fids) {
                fparams.add(new FormParam("srchfid[]", fid));
            }
        } else {
            int[] fids = new int[]{117, 149, 155, 154, 153, 152, 148, 54, 150, 147, 53, 151};
            for (int fid : fids) {
                fparams.add(new FormParam("srchfid[]", Integer.toString(fid)));
            }
        }

        // Submits to the action URL taken from the form, with the search page as referrer. A
        // failure there also sets err from the status message and code.
        response = execute(new SiteRequest.RequestBuilder().setUrl(action).setReferrer("http://www.yayabay.com/forum/search.php").addFormParams(fparams).build());
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message()+" ("+response.code()+")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements trs = doc.select("table.datatable > tbody > tr");
        if (trs.isEmpty())
            return;

        Element alink;
        for (Element tr : trs) {
            alink = tr.select("th.subject > a").first();
            if (alink == null)
                continue;

            Novel novel = new Novel(this);
            novel.name = alink.text();
            novel.url = alink.absUrl("href");

            Element em = tr.select("th > em > a").first();
            if (em != null)
                novel.category = em.text();

            Element lastSpan = tr.select("th > span.threadpages > a").last();
            if (lastSpan != null) {
                novel.intro = "總共頁數: "+lastSpan.text();
            }

            Element forum = tr.select("td.forum > a").first();
            if (forum != null)
                novel.category = forum.text();
            result.novels.add(novel);
        }

        // A next-page URL is only looked for when more than one novel was parsed. A page with a
        // single hit therefore never gets a next link.
        if (result.novels.size() > 1) {
            alink = doc.select("div.pages > a:contains(下一)").first();
            if (alink != null) {
                String nextpageurl = alink.absUrl("href");
                result.nextpageurl =  nextpageurl;
            }
        }
    }

    @Override
    protected void parseContent(String host, String url, SiteResponse response, boolean simpleChinese, boolean keepImgTag, boolean latexFormula, ChapterContent content, String cookieIdent, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements divMessage = doc.select("div.postmessage");
        Elements pnums = doc.select("a[id^=postnum]");
        if (divMessage.isEmpty() || divMessage.size() != pnums.size()) {
            result.unexpected = true;
            return;
        }

        int num = divMessage.size();

        Element firstFloor = divMessage.get(0);
        Element a = firstFloor.select("a[href*=readnovel.php]").first();
        if (a != null) {
            //novel
            String readnoveUrl = a.absUrl("href");
            // The reader page is fetched with the thread URL as referrer.
            response = execute(new SiteRequest.RequestBuilder().setUrl(readnoveUrl).setReferrer(url).build());
            if (!response.isSuccessful()) {
                result.err = true;
                result.errmsg = response.message()+" ("+response.code()+")";
                return;
            }

            doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
            Elements es = doc.select("div.novelcontent");
            if (es.isEmpty()) {
                result.unexpected = true;
                return;
            }

            int sb_capacity = 4096;
            StringBuilder sb = new StringBuilder(sb_capacity);

            int chapter = 0;
            // host is replaced by the reader page's final URL so that images inside it resolve
            // against that page.
            host = response.getFinalUrl();
            for (Element e : es) {
                // Floors on the reader page have no names of their own, so they are numbered from
                // one: the third div.novelcontent becomes "#3" with idx 2.
                String chapterNm = "#"+(chapter+1);
                appendChapterNav(sb, chapterNm, chapter);

                Floor floor = new Floor();
                floor.idx = chapter;
                floor.name = chapterNm;
                ++content.floor_count;
                content.floors.add(floor);
                ++chapter;

                // The floor is recorded before this check, so floor_count grows by one for every
                // novelcontent block whatever the flag.
                if (!latexFormula) {
                    // Inline ins, table, i, span and a elements are dropped from the chapter
                    // before the shared cleanup and image handling run.
                    e.select("ins").remove();
                    e.select("table").remove();
                    e.select("i").remove();
                    e.select("span").remove();
                    e.select("a").remove();
                    cleanElement(e, true);
                    fixImages(e, host, simpleChinese, keepImgTag, cookieIdent, content, false);

                    sb.append(e.html());
                }
            }
            content.content = sb.toString();
        } else {
            int sb_capacity = 4096;
            //bbs thread
            StringBuilder sb = new StringBuilder(sb_capacity);

            // j and chapter start equal and advance together, so each floor's idx equals the
            // post's position. Its name is the text of the matching post-number anchor.
            for (int j=0, chapter=j; j<num; ++j,++chapter) {
                String nm = pnums.get(j).text();
                appendChapterNav(sb, nm, chapter);

                Floor floor = new Floor();
                floor.idx = chapter;
                floor.name = nm;
                ++content.floor_count;
                content.floors.add(floor);

                Element div = divMessage.get(j);
                Element td = div.select("[id^=postmessage_]").first();
                // A post without a postmessage_ element adds no text, but its floor is already
                // recorded, so the floors stay aligned with the posts.
                if (td == null)
                    continue;

                // Strips status markers, lock notices, image pop-up menus, attachment links,
                // jammer font text and div.a_pr blocks from the post before cleaning. Images are
                // resolved against the thread URL.
                td.select("i.pstatus").remove();
                td.select("div.locked").remove();
                td.select("img[id~=aimg_\\d+_menu]").remove();
                td.select("a[href*=attachment]").remove();
                td.select("font.jammer").remove();
                td.select("div.a_pr").remove();
                cleanElement(td, true);
                fixImages(td, url, simpleChinese, keepImgTag, cookieIdent, content, true);

                sb.append(td.html());
            }
            content.content = sb.toString();
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse res, NovelListResult result) {
        String messageText = parseMessageText(doc);
        if (messageText != null) {
            result.err = true;
            result.errmsg = messageText;
            return;
        }

        Element alink;
        Elements trs = doc.select("tbody[id^=normalthread_] > tr");
        if (trs.isEmpty())
            return;
        for (Element tr : trs) {
            alink = tr.select("th.subject > span[id^=thread] > a").first();
            if (alink == null)
                continue;

            Novel novel = new Novel(this);
            novel.name = alink.text();
            novel.url = alink.absUrl("href");

            Element em = tr.select("th > em > a").first();
            if (em != null) {
                novel.category = em.text();
            }

            Element lastSpan = tr.select("th > span.threadpages > a").last();
            if (lastSpan != null) {
                novel.intro = "總共頁數: "+lastSpan.text().trim();
            }

            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            alink = doc.select("div.pages > a:contains(下一)").first();
            if (alink != null) {
                String nextpageurl = alink.absUrl("href");
                result.nextpageurl = nextpageurl;
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String chapterUrl, SiteResponse res, String body, List<ChapterLink> chapterList, FetchStatus featch_result) {
        String messageText = parseMessageText(doc);
        if (messageText != null) {
            featch_result.err = true;
            featch_result.errmsg = messageText;
            return;
        }

        Element a = doc.select("div.pages > a:not(.next)").last();
        Element threadTitle = null;
        if (a == null) {
            threadTitle = doc.select("div#threadtitle > h1").first();
            if (threadTitle == null)
                return;
        }

        // Matches both numbers of a thread URL. For ".../thread-318157-12-1.html" tid is 318157
        // and lastpage 12. For a single-page chapterUrl such as "thread-318157-1-1.html", lastpage
        // is 1.
        Pattern ptn_thread = Pattern.compile("thread\\-(\\d+)\\-(\\d+)\\-");
        Matcher m;
        if (a == null) {
            m = ptn_thread.matcher(chapterUrl);
        } else {
            String href = a.absUrl("href");
            m = ptn_thread.matcher(href);
        }
        String tid = null, lastpage = null;
        if (m.find()) {
            tid = m.group(1);
            lastpage = m.group(2);
        }
        // A link or URL that does not follow the thread-N-N- form leaves tid null and is marked
        // unexpected.
        if (tid == null || lastpage == null) {
            featch_result.unexpected = true;
            return;
        }

        int pages = Integer.parseInt(lastpage);
        Uri curr_uri = Uri.parse(chapterUrl);
        String scheme = curr_uri.getScheme();
        String host = curr_uri.getHost();

        // Generates one link per page on the scheme and host of chapterUrl. With tid 318157 and 12
        // pages, the links run from "thread-318157-1-1.html" to "thread-318157-12-1.html", named
        // "第 1 頁" to "第 12 頁".
        for (int i=0; i<pages; ++i) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = "第 "+(i+1)+" 頁";
            chapter.url = scheme+"://"+host+"/forum/thread-"+tid+"-"+(i+1)+"-1.html";
            chapterList.add(chapter);
        }

    }

    @Override
    public String getEncoding() {
        // Pages of this site are decoded as GBK.
        return "gbk";
    }

    @Override
    public String resolveUrl(String url) {
        String id = null;
        Uri uri = Uri.parse(url);
        List<String> sl = uri.getPathSegments();
        if (sl.size() >= 2) {
            Pattern ptn_id = Pattern.compile("thread\\-(\\d+)\\-");
            Matcher m;
            String pe = sl.get(1);
            // Script names are compared without regard to case, while the thread- prefix must be
            // lower case.
            if (pe.equalsIgnoreCase("viewthread.php") || pe.equalsIgnoreCase("readnovel.php")) {
                id = uri.getQueryParameter("tid");
                if (id == null || !TextUtils.isDigitsOnly(id))
                    id = null;
            } else if (pe.startsWith("thread-")) {
                m = ptn_id.matcher(pe);
                if (m.find()) {
                    id = m.group(1);
                }
            }
        }
        if (id == null)
            return null;
        return "http://www.yayabay.com/forum/thread-" + id + "-1-1.html";
    }
}
