/*
 * Adapts a discussion forum to the shared forum source, turning forum listings and search hits
 * into Novel entries, each thread page into one chapter and each post on a page into one floor of
 * chapter content. Search takes two requests: the advanced-search page is fetched first to read
 * its form action and formhash, then the query is posted to that action and the reply goes to
 * parseSearchResults. Thread links are reduced to the thread-<tid>-1-1.html form by resolveUrl,
 * parseSearchResults and parseNovelList, and parseChapterList rebuilds every page URL as
 * thread-<tid>-<page>-1.html. URLs from rewriteUrlPage and buildChapterUrl get mobile=no appended,
 * and addHeaders adds a mobile=no header to requests.
 */
package unnamed;

import android.content.Context;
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

class BabyMamaSource extends ForumSource {
    BabyMamaSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    /**
     * Checks the info alert first and the error alert second, returning null when neither is
     * present; only the error text is trimmed. parseContent and parseChapterList treat any
     * non-null value as the error message and parse nothing else.
     */
    private String getAlertMessage(Document doc) {
        Element e = doc.select("div.alert_info").first();
        if (e != null) return e.text();

        e = doc.select("div.alert_error").first();
        if (e != null) return e.text().trim();

        return null;
    }

    /**
     * The separator depends on whether a query already exists, e.g. "a.html" becomes
     * "a.html?mobile=no" and "a.html?x=1" becomes "a.html?x=1&mobile=no"; an existing mobile
     * parameter is not checked for.
     */
    private String appendMobileParam(String url) {
        return url.contains("?") ? url + "&mobile=no" : url + "?mobile=no";
    }

    @Override
    protected String getSiteTag() {
        return "91baby.mama.cn";
    }

    @Override
    protected String getSiteName() {
        return "91baby 媽媽網 - 天天讀好書";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://91baby.mama.cn/thread-1142321-1-2.html";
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
    protected String rewriteUrlPage(String url, int page) {
        // The parent builds the paged URL first, so the parameter always ends up last.
        return appendMobileParam(super.rewriteUrlPage(url, page));
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean errorOnNotFound) {
        // The title is the second link in the heading; with fewer than two links the result is
        // null whatever errorOnNotFound says.
        Elements aa = doc.select("td.plc > h1.ts > a");
        return aa.size() < 2 ? null : aa.get(1).text().trim();
    }

    @Override
    protected void search(int pageNumber, String originKeywords, String encodedKeywords, boolean zhConvert, NovelPageResult results) throws IOException {
        String s_url = "http://91baby.mama.cn/search.php?mod=forum&adv=yes";
        // This first request only loads the form; its failure ends the search with the status
        // message and code.
        SiteResponse s = execute(new SiteRequest.RequestBuilder().setUrl(s_url).build());
        if (!s.isSuccessful()) {
            results.err = true;
            results.errmsg = s.message() + " (" + s.code() + ")";
        } else {
            Document tempdoc = HtmlParser.parse(s.getBodyString(), s.getFinalUrl());
            Element sform = tempdoc.select("form.searchform").first();
            if (sform == null) {
                results.unexpected = true;
            } else {
                // absUrl resolves the action against the final URL of the form page, so a relative
                // action still yields a full URL.
                String action_url = sform.absUrl("action");
                Element formhash = sform.select("input[name=formhash]").first();
                List<FormParam> params = new ArrayList<>();
                // The token is sent only when the form contains one.
                if (formhash != null) params.add(new FormParam("formhash", formhash.attr("value")));
                params.add(new FormParam("srchtxt", encodedKeywords));
                params.add(new FormParam("srchuname", ""));
                params.add(new FormParam("srchfilter", "all"));
                params.add(new FormParam("srchfrom", "0"));
                params.add(new FormParam("before", "0"));
                params.add(new FormParam("orderby", "dateline"));
                params.add(new FormParam("ascdesc", "desc"));
                params.add(new FormParam("searchsubmit", "yes"));
                // Forum ids to search in, comma separated; default set otherwise
                if (originKeywords != null) {
                    // Here originKeywords is read as a comma list of forum ids, e.g. "171,172"
                    // adds two srchfid[] fields; parts are not trimmed. The search text itself
                    // comes from encodedKeywords.
                    String[] ids = originKeywords.split(",");
                    for (String id : ids) {
                        params.add(new FormParam("srchfid[]", id));
                    }
                } else {
                    params.add(new FormParam("srchfid[]", "171"));
                    params.add(new FormParam("srchfid[]", "172"));
                    params.add(new FormParam("srchfid[]", "200"));
                    params.add(new FormParam("srchfid[]", "201"));
                }

                // The form page is sent as referrer, and the posted form carries all the fields
                // gathered above.
                s = execute(new SiteRequest.RequestBuilder().setUrl(action_url).setReferrer(s_url).addFormParams(params).build());
                if (!s.isSuccessful()) {
                    results.err = true;
                    results.errmsg = s.message() + " (" + s.code() + ")";
                } else {
                    parseSearchResults(s, results);
                }
            }
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse result, NovelPageResult results) {
        String html = result.getBodyString();
        Document doc = HtmlParser.parse(html, result.getFinalUrl());

        // Each li.pbw is one hit, read by position: child 0 wraps the title link, child 2 is the
        // intro and child 3 holds the date and category spans.
        Elements item_div = doc.select("li.pbw");
        if (!item_div.isEmpty()) {
            for (Element item : item_div) {
                Element title = item.child(0).child(0);
                Element intro = item.child(2);
                // The first span is taken as the date and the last as the category, so with a
                // single span both fields get the same text.
                Element date = item.child(3).select("p > span").first();
                Element cat = item.child(3).select("p > span").last();

                Novel novel = new Novel(this);
                String link = title.absUrl("href");
                // Cuts the highlight parameter together with the character before it, e.g.
                // "x.php?tid=5&highlight=a" becomes "x.php?tid=5".
                int n = link.indexOf("highlight=");
                if (n > 0) {
                    --n;
                    link = link.substring(0, n);
                }
                Uri uri = Uri.parse(link);
                // A link carrying a tid parameter is rewritten to the thread's first page; other
                // links are kept as cut above.
                if (uri.getQuery() != null) {
                    String tid = uri.getQueryParameter("tid");
                    if (tid != null) {
                        link = "http://91baby.mama.cn/thread-" + tid + "-1-1.html";
                    }
                }
                novel.url = link;
                novel.name = title.text();
                novel.intro = intro.text();
                novel.update = date.text();
                novel.category = cat.text();

                results.novels.add(novel);
            }

            // The next-page link is recorded only when the list holds at least two novels.
            if (results.novels.size() > 1) {
                Element next = doc.select("div.pg > a.nxt").first();
                if (next != null) {
                    results.nextpageurl = next.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseContent(String domain, String uri, SiteResponse response, boolean allFloors, boolean addImgRefer, boolean abs, ChapterContent content, String contentFilter, ContentResult result) throws IOException {
        String html = response.getBodyString();
        Document doc = HtmlParser.parse(html, response.getFinalUrl());

        String alert = getAlertMessage(doc);
        if (alert != null) {
            result.err = true;
            result.errmsg = alert;
        } else {
            // Each .pcb is one post body and each postnum anchor its floor label; the counts must
            // match so that index i pairs a label with its post.
            Elements postsElem = doc.select(".pcb");
            if (postsElem.size() == 0) {
                result.unexpected = true;
            } else {
                Elements floorNum = doc.select("a[id^=postnum]");
                if (postsElem.size() != floorNum.size()) {
                    result.unexpected = true;
                } else {
                    int size = postsElem.size();
                    StringBuilder buffer = new StringBuilder(4096);

                    for (int i = 0; i < size; ++i) {
                        String name = floorNum.get(i).text();
                        // The navigation entry is written to the buffer before the post's own
                        // HTML.
                        appendChapterNav(buffer, name, i);

                        Floor floor = new Floor();
                        floor.idx = i;
                        floor.name = name;

                        // floor_count is raised once per post on the shared content object, so it
                        // keeps counting across calls that reuse the same content.
                        int totalFloors = content.floor_count;
                        ++totalFloors;
                        content.floor_count = totalFloors;
                        content.floors.add(floor);

                        // When abs is true only floors and navigation are built and post bodies
                        // are skipped.
                        if (!abs) {
                            Element post = postsElem.get(i).select("[id^=postmessage_]").first();
                            if (post != null) {
                                // Status marks, locked notices, image popup menus (ids like
                                // aimg_12_menu) and attachment links are removed before
                                // cleanElement and fixImages run.
                                post.select("i.pstatus").remove();
                                post.select("div.locked").remove();

                                Elements imgs = post.select("img[id~=aimg_\\d+_menu]");
                                for (Element img : imgs) {
                                    img.remove();
                                }

                                Elements atts = post.select("a[href*=attachment]");
                                for (Element att : atts) {
                                    att.remove();
                                }

                                cleanElement(post, true);
                                fixImages(post, uri, allFloors, addImgRefer, contentFilter, content, true);
                                buffer.append(post.html());
                            }
                        }
                    }
                    // content.content is replaced, not appended to.
                    content.content = buffer.toString();
                }
            }
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult results) {
        // Rows come from tbodies whose id starts with normalthread_; a row without an a.xst title
        // link is skipped.
        Elements item_list = doc.select("tbody[id^=normalthread_] > tr > th");

        if (!item_list.isEmpty()) {
            for (Element li : item_list) {
                Element h3 = li.select("a.xst").first();
                if (h3 == null) continue;

                Novel novel = new Novel(this);
                novel.name = h3.text();
                String link = h3.absUrl("href");
                Uri uri = Uri.parse(link);
                // A tid parameter gives the canonical thread URL; any other query is cut at the
                // last "?".
                if (uri.getQuery() != null) {
                    String tid = uri.getQueryParameter("tid");
                    if (tid != null) {
                        link = "http://91baby.mama.cn/thread-" + tid + "-1-1.html";
                    } else {
                        link = link.substring(0, link.lastIndexOf("?"));
                    }
                }
                novel.url = link;

                Element fourm = li.select("em.forum").first();
                if (fourm != null) {
                    novel.category = fourm.text();
                }

                Element tp = li.select("span.tps > a").last();
                if (tp != null) {
                    // The last link in the page list gives the total page count; its text must
                    // parse as an integer, otherwise parseInt throws.
                    novel.intro = "總共頁數: " + Integer.parseInt(tp.text());
                }

                results.novels.add(novel);
            }

            if (results.novels.size() > 1) {
                Element next = doc.select("div.pg > a.nxt").first();
                if (next != null) {
                    results.nextpageurl = next.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String titleFilter, List<ChapterLink> chapterLinks, FetchStatus result) {
        String alert = getAlertMessage(doc);
        if (alert != null) {
            result.err = true;
            result.errmsg = alert;
            return;
        }

        int maxPageNum = 0;
        // One matcher is reused through reset; group 1 is the thread id and group 2 the page
        // number, e.g. thread-123-4-1.html gives 123 and 4.
        Matcher threadUrls = Pattern.compile("thread\\-(\\d+)\\-(\\d+)\\-\\d+\\.html").matcher("");

        // Each page of the thread becomes one chapter
        Elements pages = doc.select("div.pg > a");
        // Without a pager the thread has a single page, provided a post list exists; the page
        // number is then read from the request URL itself.
        if (pages.isEmpty()) {
            if (doc.select("div#postlist").size() == 0) {
                result.unexpected = true;
                return;
            }
            if (threadUrls.reset(url).find()) {
                maxPageNum = Integer.parseInt(threadUrls.group(2).trim());
            }
        } else {
            // The highest page among the pager links wins, e.g. links to pages 2, 3 and 10 give
            // 10.
            for (Element page : pages) {
                String a_url = page.absUrl("href");
                if (threadUrls.reset(a_url).find()) {
                    int currPage = Integer.parseInt(threadUrls.group(2).trim());
                    if (currPage > maxPageNum) {
                        maxPageNum = currPage;
                    }
                }
            }
        }

        // Zero means no URL matched the thread pattern.
        if (maxPageNum == 0) {
            result.unexpected = true;
        } else {

            // The thread id comes from the request URL, and chapters are numbered from 1 to
            // maxPageNum.
            if (threadUrls.reset(url).find()) {
                String threadId = threadUrls.group(1);
                for (int i = 0; i < maxPageNum; ++i) {
                    ChapterLink chapter = new ChapterLink();
                    chapter.name = "第 " + (i + 1) + " 頁";
                    chapter.url = "http://91baby.mama.cn/thread-" + threadId + "-" + (i + 1) + "-1.html";
                    chapterLinks.add(chapter);
                }
            } else {
                result.unexpected = true;
            }

        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected void addHeaders(Map<String, String> header) {
        header.put("ZwbC_8757_mobile", "no");
    }

    @Override
    protected String buildChapterUrl(String url) {
        return appendMobileParam(url);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        // Lowercasing only affects the "thread-" prefix test, since the id is digits. An empty
        // path counts as "", so only the query is read.
        String path = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        String tid;

        // A path such as "thread-123-2-1.html" yields tid 123 through group 1.
        if (path.startsWith("thread-")) {
            Matcher m = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+").matcher(path);
            tid = m.find() ? m.group(1) : null;
        } else {
            // Otherwise only a viewthread query supplies the id, e.g. mod=viewthread&tid=123.
            String mod = uri.getQueryParameter("mod");
            if (mod != null && mod.equalsIgnoreCase("viewthread")) {
                tid = uri.getQueryParameter("tid");
            } else {
                tid = null;
            }
        }

        // A tid that is not all digits is dropped, so the method returns null.
        if (tid != null && !TextUtils.isDigitsOnly(tid)) {
            tid = null;
        }

        // Any accepted URL maps to the thread's first page, whichever page it named.
        return tid != null ? "http://91baby.mama.cn/thread-" + tid + "-1-1.html" : null;
    }
}
