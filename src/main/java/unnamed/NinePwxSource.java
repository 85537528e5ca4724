/*
 * Adapts a second novel website, which serves GBK pages to a desktop user agent, to the shared
 * NovelSite flow. Listing pages inside div#tab2_1 come in three layouts, which parseNovelList
 * tries in order: block list, info list, then plain text list. Search posts a Big5 form to a
 * separate tw host. A book is identified by the number before .html, or by the second path
 * segment, and its catalogue, info and cover URLs are rebuilt from that number. Chapter bodies are
 * either inline or, when the page shows a loading marker, fetched with a second request built from
 * ids found in the page script.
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

class NinePwxSource extends NovelSite {

    NinePwxSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    /**
     * 解析列表页中的书籍数据，并查找下一页链接
     */
    private void parseListPage(Document doc, Element div, String url, NovelListResult result) {
        // Plain text layout: the names, authors, intros and dates sit in four parallel lists.
        // Categories come from the 【…】 groups in the div's own text.
        List<String> categoryList = new ArrayList<String>();  //类别列表
        Matcher m = Pattern.compile("【(.+?)】").matcher(div.ownText());
        while (m.find()) {
            categoryList.add(m.group(1));
        }

        Elements aNameList = div.select("a[href^=/info/]");  //书名
        Elements aAuthorList = div.select("a[href^=/a/]");  //作者
        Elements aIntroList = div.select("a[href^=/view/]");  //简介
        Elements spanUpdateList = div.select("span.updatedate");  //更新日期
        int count = aNameList.size();
        // The lists are matched by position, so if any of the five counts differs nothing is
        // added; for example, four names with three dates yields no novels.
        if (categoryList.size() != count ||
                aAuthorList.size() != count ||
                aIntroList.size() != count ||
                spanUpdateList.size() != count)
            return;

        Pattern p = Pattern.compile("(\\d+)\\.html");
        for (int i = 0; i < count; ++i) {
            Element aName = aNameList.get(i);
            Matcher m2 = p.matcher(aName.absUrl("href"));
            if (m2.find()) {
                Novel novel = new Novel(this);
                novel.name = aName.text();
                novel.url = "https://www.9pwx.com/list/" + m2.group(1) + "/index.html";
                novel.category = categoryList.get(i);
                novel.author = aAuthorList.get(i).text();
                novel.intro = aIntroList.get(i).text();
                novel.update = spanUpdateList.get(i).text();
                novel.cover = "https://www.9pwx.com/bookimg/" + m2.group(1) + ".jpg";
                result.novels.add(novel);
            }
        }

        //查找下一页
        if (result.novels.size() > 1) {
            // The last pagelist anchor gives the highest page number. The current page is the
            // number before .html in this URL; an index.html URL has none there, so it stays 1.
            Element last = doc.select("div.pagelist > a").last();
            if (last != null) {
                int curpage = 1;
                int maxpage = 1;
                Matcher m2 = p.matcher(url);
                if (m2.find()) {
                    curpage = Integer.parseInt(m2.group(1));
                }
                m2 = p.matcher(last.absUrl("href"));
                if (m2.find()) {
                    maxpage = Integer.parseInt(m2.group(1));
                }

                // For example, on .../3.html with a last link to 10.html the next page becomes
                // .../4.html. Page 1 has index.html replaced by 2.html instead, and the last page
                // sets nothing.
                if (curpage + 1 <= maxpage) {
                    if (curpage == 1) {
                        result.nextpageurl = url.replaceFirst("index\\.html", ++curpage + ".html");
                    } else {
                        result.nextpageurl = url.replaceFirst("\\d+\\.html", ++curpage + ".html");
                    }
                }
            }
        }
    }

    private void parseInfoList(Elements infoList, NovelListResult result) {
        Pattern p = Pattern.compile("(\\d+)\\.html");
        for (Element info : infoList) {
            // Info layout: each block needs three title links, read as 0 holding the cover image,
            // 1 the author and 2 the category. The name and id come from the h2 link.
            Elements aList = info.select("li.title > a");
            if (aList.size() < 3)
                continue;

            Element aName = info.select("li.title > h2 > a").first();  //书名
            if (aName != null) {
                Matcher m2 = p.matcher(aName.absUrl("href"));
                if (m2.find()) {
                    Novel novel = new Novel(this);
                    novel.name = aName.text();
                    novel.url = "https://www.9pwx.com/list/" + m2.group(1) + "/index.html";

                    Element img = aList.get(0).select("img").first();
                    if (img != null) {
                        novel.cover = img.absUrl("src");  //封面地址
                    }
                    novel.author = aList.get(1).text();  //作者
                    novel.category = aList.get(2).text();  //分类
                    Element li = info.select("li.intro").first();
                    if (li != null) {
                        novel.intro = li.text();  //简介
                    }
                    Element span = info.select("li.title > span.updatedate").first();
                    if (span != null) {
                        novel.update = span.text();  //更新日期
                    }
                    result.novels.add(novel);
                }
            }
        }
    }

    private void parseBlockList(Elements spanList, NovelListResult result) {
        Pattern p = Pattern.compile("(\\d+)\\.html");
        for (Element span : spanList) {
            // Block layout: the first link gives the name and id, the second the author. The cover
            // is built from the id, since the block has no image.
            Elements aList = span.select("a");
            if (aList.size() < 2)
                continue;

            Element aName = aList.get(0);  //书名
            Matcher m2 = p.matcher(aName.absUrl("href"));
            if (m2.find()) {
                Novel novel = new Novel(this);
                novel.name = aName.text();
                novel.url = "https://www.9pwx.com/list/" + m2.group(1) + "/index.html";
                novel.author = aList.get(1).text();  //作者
                novel.cover = "https://www.9pwx.com/bookimg/" + m2.group(1) + ".jpg";
                result.novels.add(novel);
            }
        }
    }

    @Override
    protected String getSiteTag() {
        return "www.9pwx.com";
    }

    @Override
    protected String getSiteName() {
        return "九品文學網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.9pwx.com/list/37643/index.html";
    }

    @Override
    protected String getUserAgent() {
        // The desktop user agent is used for every request made through this source.
        return getDesktopUserAgent();
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse conn, boolean outer) {
        Element div = doc.select("div.booktitle > h1").first();
        String title = null;
        if (div != null) {
            // The literal suffix is removed from the h1 text and the rest trimmed; a missing h1
            // gives null.
            title = div.text().replace("全文阅读", "").trim();
        }
        return title;
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceHost(url, "https", "www.9pwx.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "https", "www.9pwx.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String id = getBookId(url);
        if (id != null) {
            return "https://www.9pwx.com/info/" + id + ".html";
        }
        return url;
    }

    @Override
    public String getBookId(String url) {
        // Returns the second path segment; with /list/37643/index.html that is 37643.
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override
    protected void search(int page, String url, String key, boolean convert, NovelPageResult result) throws IOException {
        Context context = getContext();
        // The converter is called with true here, and the form is then sent in Big5 to the tw host
        // with its home page as referrer.
        if (convert) {
            key = ChineseConverter.getInstance(context).convert(key, true);
        }

        SiteResponse conn = execute(new SiteRequest.RequestBuilder()
                .setUrl("https://tw.9pwx.com/search.php")
                .setReferrer("https://tw.9pwx.com/")
                .addFormParam(new FormParam("key", key))
                .setCharset("big5")
                .build());

        // A 500 status is not treated as an error; its body still goes through parseSearchResults.
        if (!conn.isSuccessful() && conn.code() != 500) {
            result.err = true;
            result.errmsg = conn.message() + " (" + conn.code() + ")";
            return;
        }

        parseSearchResults(conn, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse conn, NovelPageResult result) {
        Document doc = HtmlParser.parse(conn.getBodyString(), conn.getFinalUrl());

        Elements divList = doc.select("div.xsbody > table.grid > tbody > tr");
        // One row or none means no hits. Every row needs six cells, and cell 1 holds a nested
        // table of at least three rows.
        if (divList.size() <= 1) {
            return;
        }

        Pattern p = Pattern.compile("(\\d+)\\.html");
        for (Element tr: divList) {
            Elements tdList = tr.children();
            if (tdList.size() < 6)
                continue;

            Elements aList = tdList.get(1).select("table > tbody > tr");
            if (aList.size() < 3)
                continue;

            Novel novel = new Novel(this);
            // In the nested table, row 1 is the intro and row 0 has two h2 links: name and
            // category. The outer cells give the cover (0), author (2) and update date (4).
            novel.intro = aList.get(1).text();
            Elements a2List = aList.get(0).select("h2 > a");
            if (a2List.size() >= 2) {
                Element aName = a2List.get(0);
                novel.name = aName.text();
                Matcher m2 = p.matcher(aName.absUrl("href"));
                if (m2.find()) {
                    novel.url = "https://www.9pwx.com/list/" + m2.group(1) + "/index.html";
                }
                // Rows whose name link has no number before .html are skipped, so no entry has a
                // null url.
                if (novel.url == null)
                    continue;
                novel.category = a2List.get(1).text();
                novel.cover = tdList.get(0).select("img").first().absUrl("src");  //封面地址
                novel.author = tdList.get(2).text();
                novel.update = tdList.get(4).text();

                result.novels.add(novel);
            }
        }
    }

    @Override
    protected void parseContent(String title, String url, SiteResponse conn, boolean removeRefs, boolean removeHighlights,
                                boolean convertCssFont, ChapterContent out, String opath, ContentResult result) throws IOException {

        String body = conn.getBodyString();
        Element div = null;

        // 有一些小说页面的正文是另外加载的
        if (body.contains("内容加载中")) {
            //正文内容加载

            String bid = Uri.parse(url).getLastPathSegment().replace(".html", "");
            // The chapter id is the last path segment without .html, for example 120 from
            // /view/37643/120.html.
            Matcher m;
            // First form: the script declares sosoid and calls loadsosochap with two endpoint
            // URLs.
            Pattern p = Pattern.compile("var\\s+sosoid=\"(\\d+)\";");
            if ((m = p.matcher(body)).find()) {
                String sosoid = m.group(1);
                p = Pattern.compile("loadsosochap.\"([^\"]+)\",\"([^\"]+)\".;");
                if ((m = p.matcher(body)).find()) {
                    String url1 = m.group(1);
                    String url2 = m.group(2);

                    // The request looks like url1?bid=<sosoid>&cid=120&c=gbk, sent with the
                    // chapter page as referrer.
                    String eurl = url1 + "?bid=" + sosoid + "&cid=" + bid + "&c=" + getEncoding();
                    conn = execute(new SiteRequest.RequestBuilder()
                            .setUrl(eurl)
                            .setReferrer(url)
                            .build());

                    // Only if the first endpoint fails is the second endpoint tried with the same
                    // query.
                    if (!conn.isSuccessful()) {
                        //尝试另一个url
                        eurl = url2 + "?bid=" + sosoid + "&cid=" + bid + "&c=" + getEncoding();
                        conn = execute(new SiteRequest.RequestBuilder()
                                .setUrl(eurl)
                                .setReferrer(url)
                                .build());
                    }

                    if (!conn.isSuccessful()) {
                        result.err = true;
                        result.errmsg = conn.message() + " (" + conn.code() + ")";
                        return;
                    }
                    // The whole fetched document is used as the content root, since the endpoint
                    // returns only the chapter body.
                    div = HtmlParser.parse(conn.getBodyString(), conn.getFinalUrl());
                }
            } else if (m.usePattern(Pattern.compile("var\\s+mbaiduid=\"(\\d+)\";")).find()) {
                // Second form: the same matcher is switched to the mbaiduid pattern, and
                // loadmbaiduchap gives a single endpoint with no fallback.
                String mbaiduid = m.group(1);
                p = Pattern.compile("loadmbaiduchap.\"([^\"]+)\";");
                if ((m = p.matcher(body)).find()) {
                    String url1 = m.group(1);

                    String eurl = url1 + "?bid=" + mbaiduid + "&cid=" + bid + "&c=" + getEncoding();
                    conn = execute(new SiteRequest.RequestBuilder()
                            .setUrl(eurl)
                            .setReferrer(url)
                            .build());

                    if (!conn.isSuccessful()) {
                        result.err = true;
                        result.errmsg = conn.message() + " (" + conn.code() + ")";
                        return;
                    }
                    div = HtmlParser.parse(conn.getBodyString(), conn.getFinalUrl());
                }
            }
        } else {
            // Inline form: the chapter title and two ad blocks are removed, and div#chapcontent is
            // unwrapped so its children sit directly in the content root.
            div = HtmlParser.parse(conn.getBodyString(), conn.getFinalUrl()).select("div.bookcontent").first();
            if (div == null) {
                result.unexpected = true;
                return;
            }
            div.select("div.chaptertitle").remove();  //标题
            div.select("div#adboxhide").remove();  //广告
            div.select("div#msg-bottom").remove(); //广告

            div.select("div#chapcontent").unwrap();
        }

        // This is reached with div still null when the marker is present but neither script form
        // matched; the page is then flagged unexpected.
        if (div == null) {
            result.unexpected = true;
            return;
        }

        div.select("ins").remove();  //广告
        // Both paths share this cleanup: ins elements go, then cleanElement and image rewriting
        // run on the chosen root.
        cleanElement(div, true);
        fixImages(div, url, removeRefs, removeHighlights, opath, out, true);

        String html = div.html();
        // A fixed sentence that the site inserts into chapter text is deleted from the final HTML.
        html = html.replace("九品文学欢迎您的光临，任何搜索引擎搜索“九品文学”即可速进入本站，本站永久无弹窗免费提供精品小说阅读和txt格式下载服务！", "");

        out.content = html;
    }

    @Override
    protected void parseContentPage(String title, String url, String html, boolean removeRefs,
                                   boolean removeHighlights, ChapterContent out, String opath,
                                   ContentResult result) {
        Document doc = HtmlParser.parse(html, url);
        // Works on an HTML string the caller already holds, so it starts from div#chapcontent
        // itself and removes the same title and ad nodes as the inline path.
        Element div = doc.select("div#chapcontent").first();
        if (div == null) {
            result.unexpected = true;
            return;
        }
        div.select("ins").remove();  //广告
        div.select("div.chaptertitle").remove();  //标题
        div.select("div#adboxhide").remove();  //广告
        div.select("div#msg-bottom").remove(); //广告
        cleanElement(div, true);
        fixImages(div, url, removeRefs, removeHighlights, opath, out, true);
        out.content = div.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse conn, NovelListResult result) {
        Element div = doc.select("div#tab2_1").first();
        if (div == null) {
            return;
        }

        // The checks run in order: block list, then info list, then parseListPage. The first
        // layout found is used alone, and its method returns at once.
        Elements spanList = div.select("ul.block-click > li > span.bk");
        if (spanList.size() > 0) {
            parseBlockList(spanList, result);
            return;
        }

        Elements ulList = div.select("ul.info");
        if (ulList.size() > 0) {
            parseInfoList(ulList, result);
            return;
        }

        parseListPage(doc, div, url, result);
    }

    @Override
    protected void parseChapterList(Document doc, String oUrl, SiteResponse conn, String requestBookId, List<ChapterLink> out, FetchStatus status) {
        // Each span is one entry. The ones with class v are volume headings without links; they
        // are still added, with only a name.
        Elements divs = doc.select("div.booklist > span");
        if (divs.isEmpty())
            return;

        // onclick 形如 gotochap(书号, 参数);
        Pattern p = Pattern.compile("gotochap\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\);");
        Uri uri = Uri.parse(oUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        ChapterLink ch;
        for (Element div : divs) {
            ch = new ChapterLink();
            //分卷标题没有链接, 位于末尾时结束
            if (div.hasClass("v")) {
                // A volume heading that is the last span ends the loop, so an empty trailing
                // volume is never output.
                if (div == divs.last()) {
                    break;
                }
            } else {
                Element a = div.select("a").first();
                if (a == null)
                    continue;
                Matcher m = p.matcher(a.attr("onclick"));
                if (m.find()) {
                    // The onclick call is decoded arithmetically: gotochap(37643, 249) gives (249
                    // - 9) / 2 = 120, so the URL becomes /view/37643/120.html on the catalogue's
                    // host. Integer division drops any remainder.
                    int n = (Integer.parseInt(m.group(2)) - 9) / 2;
                    ch.url = scheme + "://" + host + "/view/" + m.group(1) + "/" + n + ".html";
                } else {
                    // Without a gotochap call the href is used instead; an empty href skips the
                    // span.
                    String href = a.absUrl("href").trim();
                    if (TextUtils.isEmpty(href))
                        continue;
                    ch.url = replaceHost(href, scheme, host);
                }
            }
            // The name is the whole span text, for both headings and chapters.
            ch.name = div.text().trim();
            out.add(ch);
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String opath) throws IOException {
        SiteResponse conn = super.fetchChapterList(url, opath);
        // On a 500 status the response is closed before it is returned, and the caller still
        // receives the object. fetchUrl, fetchRaw and fetchVerified below apply the same check.
        if (conn.code() == 500) {
            conn.close();
        }
        return conn;
    }

    @Override
    protected SiteResponse fetchUrl(String url, int redir, String oUrl) throws IOException {
        SiteResponse conn = super.fetchUrl(url, redir, oUrl);
        if (conn.code() == 500) {
            conn.close();
        }
        return conn;
    }

    @Override
    protected SiteResponse fetchRaw(String url) throws IOException {
        SiteResponse conn = super.fetchRaw(url);
        if (conn.code() == 500) {
            conn.close();
        }
        return conn;
    }

    @Override
    public String resolveUrl(String url) {
        List<String> seg = Uri.parse(url).getPathSegments();
        if (seg.size() >= 2 && (seg.get(0).equalsIgnoreCase("info")
                || seg.get(0).equalsIgnoreCase("list")
                || seg.get(0).equalsIgnoreCase("view"))) {
            return "https://www.9pwx.com/list/" + seg.get(1).replace(".html", "") + "/index.html";  //目录页
        }
        return null;
    }

    @Override
    public String transformUrl(String url, boolean toCover) {
        // The cover id is the second path segment, so this expects a list- or view-style URL such
        // as /list/37643/index.html.
        List<String> seg = Uri.parse(url).getPathSegments();
        if (seg != null)
            return "https://www.9pwx.com/bookimg/" + seg.get(1) + ".jpg";
        return null;
    }

    @Override
    protected SiteResponse fetchVerified(String url, String referrer, String bookId) throws IOException {
        SiteResponse conn = super.fetchVerified(url, referrer, bookId);
        if (conn.code() == 500) {
            conn.close();
        }
        return conn;
    }
}
