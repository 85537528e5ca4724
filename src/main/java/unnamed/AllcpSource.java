/*
 * Adapts a discussion forum to the ForumSource hooks by treating each thread as a book and each
 * page of that thread as one chapter. Search first loads the advanced search page to read its form
 * action and formhash token, then submits the query and hands the result page to
 * parseSearchResults. parseChapterList reads the pager's last page number to build one link per
 * page. parseContent sends each page through parseThreadPosts, which appends floor anchors and
 * cleaned post bodies into the shared ChapterContent. resolveUrl and the search parser reduce
 * thread links to a single viewthread URL keyed by the numeric tid.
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

class AllcpSource extends ForumSource {
    AllcpSource(Context context, NovelSiteConfig siteConfig2) {
        super(context, siteConfig2);
    }

    @Override
    protected String getSiteTag() {
        return "allcp.net";
    }

    @Override
    protected String getSiteName() {
        return "公子長佩";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://allcp.net/forum.php?mod=viewthread&tid=32685";
    }

    @Override
    protected String getBackupHost() {
        return "http://allcp.net/member.php?mod=logging&action=login";
    }

    @Override
    protected int getSiteIndex() {
        return 37;
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse res, boolean flag) {
        Element txt = doc.select("*[id=thread_subject]").first();
        return txt == null ? null : txt.text().trim();
    }

    @Override
    protected void search(int criteria, String pageurl, String query, boolean needConvert, NovelPageResult out) throws IOException {
        final Context context = getContext();
        // The search page is fetched first because the submission must carry its action URL and
        // the formhash value embedded in the form.
        final SiteResponse frontres = execute(new SiteRequest.RequestBuilder().setUrl("http://allcp.net/search.php?mod=forum&adv=yes").build());
        if (!frontres.isSuccessful()) {
            out.err = true;
            // Error text joins the status message and code, e.g. "Not Found (404)".
            out.errmsg = frontres.message() + " (" + frontres.code() + ")";
            return;
        }
        // 搜索页
        Document frontdoc = HtmlParser.parse(frontres.getBodyString(), frontres.getFinalUrl());
        Element form = frontdoc.select("form.searchform").first();
        // Without the search form the response is some other page, such as a login prompt, so it
        // is flagged as unexpected rather than as an error.
        if (form == null) {
            // 返回了未知页面
            out.unexpected = true;
            return;
        }
        if (needConvert) {
            query = ChineseConverter.getInstance(context).convert(query, false);
        }
        // absUrl resolves the action against the search page's final URL, so a relative action
        // still yields a full address.
        String actionurl = form.absUrl("action");
        Element formhashinput = form.select("input[name=formhash]").first();
        // 查询参数
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("formhash", formhashinput.attr("value")));
        params.add(new FormParam("srchtxt", query));
        params.add(new FormParam("seltableid", "0"));
        params.add(new FormParam("srchuname", ""));
        params.add(new FormParam("srchfilter", "all"));
        params.add(new FormParam("srchfrom", "0"));
        params.add(new FormParam("before", ""));
        params.add(new FormParam("orderby", "dateline"));
        params.add(new FormParam("ascdesc", "desc"));
        params.add(new FormParam("searchsubmit", "yes"));
        // pageurl carries comma-separated section ids; "4,7" adds srchfid[]=4 and srchfid[]=7, one
        // repeated parameter per id.
        if (pageurl != null) {
            final String[] sections = pageurl.split(",");
            for (String section : sections) {
                params.add(new FormParam("srchfid[]", section));
            }
        } else {
            // 默认搜索的分区
            params.add(new FormParam("srchfid[]", "4"));
            params.add(new FormParam("srchfid[]", "5"));
            params.add(new FormParam("srchfid[]", "6"));
        }
        // 发起搜索
        final SiteResponse res = execute(new SiteRequest.RequestBuilder()
            .setUrl(actionurl)
            .setReferrer("http://allcp.net/search.php?mod=forum&adv=yes")
            .addFormParams(params).build()
        );
        // The search page is sent as referrer alongside the form parameters, and only a successful
        // response is parsed.
        if (!res.isSuccessful()) {
            out.err = true;
            out.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }
        // 结果页
        parseSearchResults(res, out);
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult out) {
        Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Elements new_threads = doc.select("div#threadlist > ul > li");
        if (new_threads.isEmpty()) {
            return;
        }
        for (Element new_thread : new_threads) {
            // The title link is the first child's first child, the excerpt is the third child, and
            // the fourth child's spans give update (first span) and category (last span); with one
            // span both fields get the same text.
            Element name = new_thread.child(0).child(0);
            Element description = new_thread.child(2);
            Element update = new_thread.child(3).select("p > span").first();
            Element category = new_thread.child(3).select("p > span").last();
            Novel novel = new Novel(this);
            Uri url = Uri.parse(name.absUrl("href"));
            String tid = url.getQueryParameter("tid");
            // Items whose link lacks a tid are skipped, since the book URL is rebuilt from it.
            if (tid == null || tid.trim().length() == 0) {
                continue;
            }
            // Rebuilding keeps only the link's scheme and tid, e.g. a link with tid=123 plus extra
            // search parameters becomes the plain viewthread URL for tid 123.
            novel.url = url.getScheme() + "://allcp.net/forum.php?mod=viewthread&tid=" + tid;
            novel.name = name.text();
            novel.intro = description.text();
            novel.update = update.text();
            novel.category = category.text();
            out.novels.add(novel);
        }
        // 解析翻页
        if (!out.novels.isEmpty() && out.novels.size() > 1) {
            Element nextPage = doc.select("div.pg > a.nxt").first();
            if (nextPage != null) {
                out.nextpageurl = nextPage.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String ref, SiteResponse res, boolean alwaysOnNewTab, boolean clickToExpand,
                                boolean forceDataSrc, ChapterContent context, String bookId, ContentResult out) throws IOException {
        Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        parseThreadPosts(doc, ref, alwaysOnNewTab, clickToExpand, forceDataSrc, context, bookId, out);
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse res, NovelListResult out) {
        // 版面
        Element errbox = doc.select("div#main_message div.alert_info").first();
        if (errbox != null) {
            out.err = true;
            out.errmsg = errbox.text();
            return;
        }
        // 帖子列表
        Elements new_threads = doc.select("tbody[id^=normalthread_] > tr");
        if (new_threads.isEmpty()) {
            return;
        }
        for (Element new_thread : new_threads) {
            Element bookname = new_thread.select("th a.xst").first();
            if (bookname != null) {
                Novel novel = new Novel(this);
                novel.name = bookname.text();
                novel.url = bookname.absUrl("href");
                Element category = new_thread.select("th em").first();
                if (category != null) {
                    // Square brackets are stripped from the tag, so "[X]" becomes "X".
                    novel.category = category.text().replaceAll("\\[|\\]", "");
                }
                // The last link in the page strip holds the highest page number, e.g. links 2, 3,
                // 9 give the intro "總共頁數: 9".
                Element pageinfo = new_thread.select("th span.tps > a").last();
                if (pageinfo != null) {
                    int pagenum = Integer.parseInt(pageinfo.text());
                    novel.intro = "總共頁數: " + pagenum;
                }
                out.novels.add(novel);
            }
        }
        // 解析翻页
        if (!out.novels.isEmpty() && out.novels.size() > 1) {
            Element nextPage = doc.select("div.pg > a.nxt").first();
            if (nextPage != null) {
                out.nextpageurl = nextPage.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookid, SiteResponse res, String bookname,
                                    List<ChapterLink> urls, FetchStatus context) {
        // 章节列表
        final Element last = doc.select("div.pg > a.last").first();
        // 最后一页的标记
        Element last_page = last == null
            ? doc.select("div.pg > a:not(.nxt)").last() : last;
        // A pager is found from a.last, or else from the last pager link that is not the next
        // link. With no pager and no thread heading the response is not a thread; a pager-less
        // page that has a heading is a single-page thread.
        if (last_page == null && doc.select("*[id=thread_subject]").first() == null) {
            // 有可能返回的是具体错误信息
            Element infobox = doc.select("div#messagetext > p").first();
            if (infobox != null) {
                context.errmsg = infobox.text();
                context.err = true;
            } else {
                context.unexpected = true;
            }
            return;
        }
        // 总页数
        Uri last_page_url = Uri.parse(last_page == null ? bookid : last_page.absUrl("href"));
        // With no pager the book URL itself is parsed, which usually has no page parameter, so the
        // count falls back to 1; a last link ending page=12 yields 12.
        String page_count = last_page_url.getQueryParameter("page");
        if (page_count == null || page_count.trim().length() == 0) {
            page_count = "1";
        }
        // getBookId yields the tid used to rebuild every page URL below.
        final String tid = getBookId(bookid);
        int pagecount = Integer.parseInt(page_count);
        // 每页作为一章
        for (int i = 0, size = pagecount; i < size; i++) {
            // Pages are numbered from 1: for three pages the links end page=1, page=2, page=3 and
            // are named 第1頁 to 第3頁, using the scheme of the last-page URL.
            String page_url = last_page_url.getScheme() + "://allcp.net/forum.php?mod="
                +"viewthread&tid=" + tid + "&page=" + (i + 1);
            ChapterLink oblink = new ChapterLink();
            oblink.name = "第" + (i + 1) + "頁";
            oblink.url = page_url;
            urls.add(oblink);
        }
    }

    // 解析帖子各楼层的内容
    private void parseThreadPosts(Document doc, String ref, boolean alwaysOnNewTab, boolean clickToExpand,
                                  boolean forceDataSrc, ChapterContent context, String bookId, ContentResult out) throws IOException {
        // Each post is the td.plc cell of a table whose id starts with pid, inside a div whose id
        // starts with post_.
        Elements posts = doc.select("div[id^=post_] > table[id^=pid] td.plc");
        if (posts.isEmpty()) {
            // 有可能返回的是具体错误信息
            Element infobox = doc.select("div#messagetext > p").first();
            if (infobox != null) {
                out.errmsg = infobox.text();
                out.err = true;
            } else {
                out.unexpected = true;
            }
            return;
        }
        int size = posts.size();
        StringBuilder bodyblock = new StringBuilder(4096);
        for (int i = 0; i < size; i++) {
            final Element post = posts.get(i);
            Element postnum = post.select("*[id^=postnum]").first();
            // floor_count lives on the ChapterContent and is not reset here, so floor indexes
            // continue from the value context carries in; the anchor is appended before that
            // post's body.
            if (postnum != null) {
                final String num = postnum.text();
                appendChapterNav(bodyblock, num, context.floor_count);
                Floor floor = new Floor();
                floor.idx = context.floor_count;
                floor.name = num;
                context.floor_count++;
                context.floors.add(floor);
            }
            // With forceDataSrc only the floor anchors and floor list are built; post bodies are
            // left out of the content.
            if (forceDataSrc) {
                continue;
            }
            // 帖子内容体
            Element body = post.select("*[id^=postmessage_]").first();
            if (body == null) {
                continue;
            }
            // 用外层链接地址作为图片地址
            Elements imgs = body.select("a > img");
            // For linked images the img src is replaced by the wrapping link's absolute href, and
            // the href is removed from the wrapper.
            int size2 = imgs.size();
            if (size2 > 0) {
                for (Element img : imgs) {
                    Element a = img.parent();
                    img.attr("src", a.absUrl("href"));
                    a.removeAttr("href");
                }
            }
            // 删除状态标签
            body.select("i.pstatus").remove();
            // 展开被锁定内容的容器
            body.select("div.locked").unwrap();
            // 删除隐藏的菜单辅助条
            body.select("img[id~=aimg_\\d+_menu]").remove();
            // 删除附件链接
            body.select("a[href*=attachment]").remove();
            // The shared cleanup and image handling run after the site-specific removals, so they
            // only see the remaining markup.
            cleanElement(body, true);
            fixImages(body, ref, alwaysOnNewTab, clickToExpand, bookId, context, true);
            bodyblock.append(body.html());
            // 附件提示
            Element additional = post.select("div.attach_tips").first();
            // Attachment tips add the first child's text when the box has children, otherwise the
            // whole box text.
            if (additional != null) {
                Elements attachments = additional.children();
                if (attachments.size() >= 1) {
                    bodyblock.append(attachments.get(0).text().trim());
                } else {
                    bodyblock.append(additional.text().trim());
                }
            }
        }
        // Content is assigned once, after every post has been appended.
        context.content = bodyblock.toString();
    }

    @Override
    public String resolveUrl(String url) {
        // 帖子地址形如 thread-{tid}-{page}-{n}.html 或 forum.php?mod=viewthread&tid={tid}
        Uri uri = Uri.parse(url);
        // Lowercasing lets "Thread-" match; a URL with no path segment gives an empty string and
        // falls through to the query check.
        String segment = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        String tid = null;
        if (segment.startsWith("thread-")) {
            // Needs three numeric groups: "thread-123-2-1.html" yields tid 123, while
            // "thread-123.html" yields nothing.
            Matcher m = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+").matcher(segment);
            if (m.find()) {
                tid = m.group(1);
            }
        } else {
            final String mod = uri.getQueryParameter("mod");
            if (mod != null && mod.equalsIgnoreCase("viewthread")) {
                tid = uri.getQueryParameter("tid");
            }
        }
        // A tid with non-digit characters, such as "12a", is discarded, and any unrecognised URL
        // resolves to null.
        if (tid != null && !TextUtils.isDigitsOnly(tid)) {
            tid = null;
        }
        return tid != null ? "http://allcp.net/forum.php?mod=viewthread&tid=" + tid : null;
    }
}
