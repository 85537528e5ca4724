/*
 * Scrapes a thread-based novel forum through the ForumSource hooks. search makes two requests: it
 * first loads the advanced search page to read the form's action URL and hidden formhash, then
 * sends the query with those values, and parseSearchResults turns the thread list into Novel
 * entries. parseNovelList scrapes forum listings the same way. parseChapterList turns a thread's
 * page count into one ChapterLink per page, and parseContent hands each page to parsePosts, which
 * joins every post into one chapter body and records the floors. Where a link carries a tid query
 * parameter, search results, listings and resolveUrl rewrite it to the static thread-ID-1-1.html
 * form.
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

class LightNovelSite extends ForumSource {


    LightNovelSite(Context context, NovelSiteConfig siteConfig2) {
        super(context, siteConfig2);
    }

    @Override
    protected int getSiteIndex() {
        return 36;
    }

    @Override
    protected String getSiteTag() {
        return "www.lightnovel.cn";
    }

    @Override
    protected String getSiteName() {
        return "輕之國度 [論壇]";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.lightnovel.cn/thread-837983-1-1.html";
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String getBackupHost() {
        return "https://www.lightnovel.cn/member.php?mod=logging&action=login";
    }


    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean originalTitle) {
        // Returns null when the page has no thread_subject element, so callers must handle a
        // missing title.
        Element title = doc.select("*[id=thread_subject]").first();
        return title == null
                ? null
                : title.text().trim();
    }

    @Override
    protected void search(int forumId, String orderby, String key, boolean toSc, NovelPageResult result) throws IOException {

        final Context context = getContext();

        // This first request only reads the live search form: its action URL and the formhash
        // token that must be sent back with the query.
        SiteResponse resp1 = execute(new SiteRequest.RequestBuilder().setUrl("https://www.lightnovel.cn/search.php?mod=forum&adv=yes").build());

        if (!resp1.isSuccessful()) {
            // The error text joins the response message and status code, e.g. "Forbidden (403)".
            result.err = true;
            result.errmsg = (resp1.message() + " (" + resp1.code() + ")");
        } else {

            Element search = HtmlParser.parse(resp1.getBodyString(), resp1.getFinalUrl())
                    .select("form.searchform").first();

            // A page without the search form is reported as unexpected, not as an error, and
            // nothing is searched.
            if (search == null) {
                result.unexpected = true;
                return;
            }

            // Conversion happens only after the form was found, so a failed first fetch never
            // touches ChineseConverter.
            if (toSc) {
                key = ChineseConverter.getInstance(context).convert(key, false);
            }

            // absUrl resolves the form action against the final URL of the first response.
            String searchUrl = search.absUrl("action");

            Element formhash = search.select("input[name=formhash]").first();

            // The fixed fields search all posts from any time, newest first by dateline in
            // descending order.
            List<FormParam> params = new ArrayList<>();
            params.add(new FormParam("formhash", formhash.attr("value")));
            params.add(new FormParam("srchtxt", key));
            params.add(new FormParam("seltableid", "0"));
            params.add(new FormParam("srchuname", ""));
            params.add(new FormParam("srchfilter", "all"));
            params.add(new FormParam("srchfrom", "0"));
            params.add(new FormParam("before", ""));
            params.add(new FormParam("orderby", "dateline"));
            params.add(new FormParam("ascdesc", "desc"));
            params.add(new FormParam("searchsubmit", "yes"));

            // without a forum given, search the default two forums
            if (TextUtils.isEmpty(orderby)) {
                params.add(new FormParam("srchfid[]", "4"));
                params.add(new FormParam("srchfid[]", "173"));
            } else {
                // The orderby argument carries the forum id for srchfid[], e.g. orderby "173"
                // limits the search to that one forum.
                params.add(new FormParam("srchfid[]", orderby));
            }


            // The referrer is the search page the formhash came from.
            SiteResponse resp2 = execute(new SiteRequest.RequestBuilder()
                    .setUrl(searchUrl)
                    .setReferrer("https://www.lightnovel.cn/search.php?mod=forum&adv=yes")
                    .addFormParams(params)
                    .build());

            if (!resp2.isSuccessful()) {
                result.err = true;
                result.errmsg = (resp2.message() + " (" + resp2.code() + ")");
            } else {
                parseSearchResults(resp2, result);
            }
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult results) {

        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Elements searchResults = doc
                .select("div#threadlist > ul > li");

        if (searchResults.isEmpty())
            return;


        for (Element result : searchResults) {


            // Cells are read by position: the first child's first child is the title link, the
            // third child is the intro, and the fourth child holds spans whose first is the update
            // and last is the category, so a row with one span gives both fields the same text.
            Element link = result.child(0).child(0);
            Element info = result.child(2);
            Element update = result.child(3).select("p > span").first();
            Element category = result.child(3).select("p > span").last();

            Novel novel = new Novel(this);

            String url = link.absUrl("href");
            Uri uri = Uri.parse(url);

            // A link with tid=123 becomes thread-123-1-1.html on the link's own scheme; links
            // without a tid are kept as they are.
            String thread_id = uri.getQueryParameter("tid");

            if (thread_id == null || thread_id.trim().length() == 0) {
                novel.url = url;
            } else {
                novel.url = uri.getScheme() + "://www.lightnovel.cn/thread-" + thread_id + "-1-1.html";
            }

            novel.name = link.text();
            novel.intro = info.text();
            novel.update = update.text();
            novel.category = category.text();

            results.novels.add(novel);
        }


        // The next-page link is only looked up when more than one novel was collected; with zero
        // or one, nextpageurl is left untouched.
        if (results.novels.size() > 1) {
            Element next_page = doc.select("div.pg > a.nxt").first();
            if (next_page != null)
                results.nextpageurl = next_page.absUrl("href");
        }

    }

    @Override
    protected void parseContent(String userid, String token, SiteResponse resp, boolean image, boolean attach, boolean quality, ChapterContent result, String key, ContentResult helper) throws IOException {

        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        parsePosts(doc, token, image, attach, quality, result, key, helper);
    }


    private void parsePosts(Document doc, String token, boolean image, boolean attach, boolean quality, ChapterContent result, String key, ContentResult helper) throws IOException {

        // Each match is the content cell of one post in the thread page.
        Elements posts_floor = doc.select("div[id^=post_] > table[id^=pid] td.plc");

        // With no posts, the page's message text becomes the error; without one, the page is
        // flagged unexpected and content stays unset.
        if (posts_floor.isEmpty()) {
            Element error = doc.select("div#messagetext > p").first();
            if (error != null) {
                helper.errmsg = error.text();
                helper.err = true;
            } else
                helper.unexpected = true;
            return;
        }

        final int length = posts_floor.size();

        StringBuilder builder = new StringBuilder(4096);

        for (int j = 0; j < length; j++) {

            Element post_floor = posts_floor.get(j);

            Element postnum = post_floor.select("*[id^=postnum]").first();

            // appendChapterNav receives floor_count before it is incremented, so the nav entry and
            // the Floor share the same idx, e.g. the first floor gets 0 and the count becomes 1.
            if (postnum != null) {
                String floor_name = postnum.text();
                appendChapterNav(builder, floor_name, result.floor_count);

                Floor floor = new Floor();
                floor.idx = result.floor_count;
                floor.name = floor_name;

                result.floor_count++;
                result.floors.add(floor);
            }


            // With quality set, only floor navigation is built and post bodies are skipped, so
            // content holds just the nav entries.
            if (quality)
                continue;

            Element post_msg = post_floor.select("*[id^=postmessage_]").first();

            if (post_msg == null)
                continue;

            Elements images = post_msg.select("a > img");

            // linked images: show the full-size target instead of the thumbnail
            if (images.size() > 0)
                for (Element img : images) {
                    Element a = img.parent();
                    img.attr("src", a.absUrl("href"));
                    a.removeAttr("href");
                }

            // Removes status notes, unwraps locked blocks while keeping their children, and drops
            // image menu icons and attachment links before cleaning.
            post_msg.select("i.pstatus").remove();

            post_msg.select("div.locked").unwrap();
            post_msg.select("img[id~=aimg_\\d+_menu]").remove();
            post_msg.select("a[href*=attachment]").remove();

            // Cleaning runs before fixImages, so images are rewritten only in what survives the
            // cleanup.
            cleanElement(post_msg, true);

            fixImages(post_msg, token, image, attach, key, result, true);

            builder.append(post_msg.html());

            // Attachment tips sit outside the message element; the first child's text is used when
            // there are children, otherwise the block's own text.
            Element attach_tips = post_floor.select("div.attach_tips").first();

            if (attach_tips != null) {
                if(attach_tips.children().size() >= 1) {
                    Element attach_tip = attach_tips.child(0);
                    builder.append(attach_tip.text().trim());
                }else
                    builder.append(attach_tips.text().trim());
            }

        }

        result.content = builder.toString();
    }

    @Override
    protected void parseNovelList(String token, Document doc, SiteResponse info, NovelListResult result) {

        // Each row of a normalthread_ tbody is one thread in the listing.
        Elements items = doc.select("tbody[id^=normalthread_] > tr");

        if (items.isEmpty())
            return;

        for (Element item : items) {

            Element xst = item.select("th a.xst").first();

            // Rows without a title link are skipped.
            if (xst == null)
                continue;

            Novel novel = new Novel(this);

            novel.name = xst.text();


            String url = xst.absUrl("href");
            Uri uri = Uri.parse(url);

            String thread_id = uri.getQueryParameter("tid");

            if (thread_id == null || thread_id.trim().length() == 0) {
                novel.url = url;
            } else {
                novel.url = uri.getScheme() + "://www.lightnovel.cn/thread-" + thread_id + "-1-1.html";
            }


            Element forum = item.select("th em").first();

            // Square brackets are stripped from the category, e.g. "[Novel]" becomes "Novel".
            if (forum != null)
                novel.category = forum.text().replaceAll("\\[|\\]", "");


            // The last link in the page span holds the thread's page count, e.g. "12" gives an
            // intro of 總共頁數: 12.
            Element last_page_number = item.select("th span.tps > a").last();

            if (last_page_number != null) {
                novel.intro = ("總共頁數: " + Integer.parseInt(last_page_number.text()));
            }


            result.novels.add(novel);
        }


        // As in search results, the next page is only looked for when more than one novel was
        // parsed.
        if (result.novels.size() > 1) {
            Element next_page = doc.select("div.pg > a.nxt").first();
            if (next_page != null)
                result.nextpageurl = next_page.absUrl("href");
        }

    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse info, String key, List<ChapterLink> result, FetchStatus helper) {

        // Prefers the explicit last-page link and falls back to the last pager link that is not
        // the next-page arrow.
        Element aLast = doc.select("div.pg > a.last").first();

        if (aLast == null) {
            aLast = doc.select("div.pg > a:not(.nxt)").last();
        }

        // With neither a pager nor a thread subject the page is treated as an error page; if it
        // has no message, nothing is flagged and the list stays empty.
        if (aLast == null && doc.select("*[id=thread_subject]").first() == null) {
            Element errmsg = doc.select("div#messagetext > p").first();
            if (errmsg != null) {
                helper.errmsg = errmsg.text().trim();
                helper.err = true;
            }
            return;
        }

        // A thread with a subject but no pager has one page, so its own URL is parsed for the page
        // number.
        String last_page = aLast == null ? url : aLast.absUrl("href");


        String plimit;

        // In the static form thread-100-5-1.html, group 1 is the page number, here 5.
        Matcher matcher = Pattern.compile("thread\\-\\d+\\-(\\d+)\\-\\d+\\.html")
                .matcher(last_page);

        if (matcher.find()) {
            plimit = matcher.group(1);
        } else {
            // Otherwise the number comes from the page query parameter; without it the list cannot
            // be sized and is flagged as an error.
            plimit = Uri.parse(last_page).getQueryParameter("page");
            if (plimit == null || plimit.trim().length() == 0) {
                helper.err = true;
                helper.unexpected = true;
                return;
            }
        }

        String tid = getBookId(url);

        // For a one-page thread opened as thread-100-1-1.html, plimit is "1" and a single entry is
        // produced.
        int lastPageNumber = Integer.parseInt(plimit);

        Uri uri = Uri.parse(url);

        // one catalog entry per page of the thread
        for (int j = 0; j < lastPageNumber; j++) {

            // Every entry points at the first-page URL with a page query, e.g. j = 2 gives
            // "?page=3" named 第3頁.
            String _link = uri.getScheme() + "://www.lightnovel.cn/thread-" + tid + "-1-1.html?page=" + (j + 1);

            ChapterLink chapterLink = new ChapterLink();

            chapterLink.name = ("第" + (j + 1) + "頁");
            chapterLink.url = _link;

            result.add(chapterLink);

        }

    }

    @Override
    public String getEncoding() {
        return "utf8";
    }


    @Override
    public String resolveUrl(String url) {
        String id = null;

        Uri uri = Uri.parse(url);

        // The last path segment is lower-cased so a THREAD- prefix also matches.
        String last_path_seg = uri.getLastPathSegment();
        last_path_seg = last_path_seg == null ? "" : last_path_seg.toLowerCase();

        if (last_path_seg.startsWith("thread-")) {
            Matcher matcher = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+").matcher(last_path_seg);

            if (matcher.find()) {
                id = matcher.group(1);
            }
        } else {
            // Dynamic links are accepted only when mod is viewthread, and the id comes from tid.
            String mod = uri.getQueryParameter("mod");

            if (mod != null && mod.equalsIgnoreCase("viewthread")) {
                id = uri.getQueryParameter("tid");
            }
        }

        // Ids with non-digit characters are rejected, and accepted ids map to the thread's first
        // page.
        if (id != null && !TextUtils.isDigitsOnly(id))
            id = null;

        return id == null ? null : "https://www.lightnovel.cn/thread-" + id + "-1-1.html";
    }

}
