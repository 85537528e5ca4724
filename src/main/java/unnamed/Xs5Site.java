package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Xs5Site extends NovelSite {

    public Xs5Site(Context context, NovelSiteConfig cfg) {
        super(context, cfg);
    }

    @Override protected boolean useFileCache() {
        return true;
    }

    @Override protected String getSiteTag() {
        return "www.xs5.la";
    }

    @Override protected String getSiteName() {
        return "小說屋";
    }

    @Override protected String getBackupCookieHost() {
        return "http://www.xs5.la/book/33794/";
    }

    /**
     * Every request built here decodes its response as UTF-8, whatever getEncoding reports.
     */
    @Override protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder()
            .setUrl(url)
            .setCharset("utf8")
            .build();
    }

    /**
     * A page of -1 leaves the URL unchanged. Page 1 strips any "_N" suffix. Higher pages insert
     * "_N" before ".html" of the first-page form, so 123.html or 123_2.html with page 3 becomes
     * 123_3.html.
     */
    @Override protected String rewriteUrl(String url, int page) {
        if (page != -1) {
            if (page == 1) {
                url = buildPageUrl(url);
            } else {
                url = buildPageUrl(url).replace(".html", "_" + page + ".html");
            }
        }
        return url;
    }

    @Override protected String parseTitle(Document doc, SiteResponse resp, boolean withErrors) {
        // Returns null when the page has no h1.bookTitle heading, for example on an error page.
        Element h1 = doc.select("h1.bookTitle").first();
        if (h1 == null) return null;
        return h1.text().trim();
    }

    @Override protected void search(final int page,
                                         final String key,
                                         final String text,
                                         boolean traditional,
                                         NovelPageResult result) throws IOException {
        // The sid read from book.js scopes the hosted site search. Without a sid no search URL can
        // be built, so a missing one marks the result unexpected rather than failed.
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
            .setUrl("http://www.xs5.la/novel/js/book.js")
            .setReferrer("http://www.xs5.la")
            .build());
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        String body = resp.getBodyString();
        Matcher m = Pattern.compile("sid=(\\d+)").matcher(body);
        if (!m.find()) {
            result.unexpected = true;
            return;
        }
        String sid = m.group(1);
        // Traditional input goes through ChineseConverter before encoding. The query is then
        // GBK-encoded into the URL, even though the response is read as UTF-8.
        String search = traditional
                      ? ChineseConverter.getInstance(getContext()).convert(text, false)
                      : text;
        search = "http://zhannei.baidu.com/cse/search?s=" + sid + "&q=" + URLEncoder.encode(search, "gbk") + "&nsid=0";
        if (isSearchByDate()) {
            // 按更新日期
            search += "&srt=dateModified";
        }
        resp = execute(new SiteRequest.RequestBuilder()
                .setUrl(search)
                .setReferrer("http://www.xs5.la")
                .setCharset("utf8")
                .build());
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        parseSearchResults(resp, result);
    }

    @Override protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements items = doc.select("div.result-list > div.result-item");
        if (items.isEmpty()) return;
        // Each item's first child carries the book URL in an onclick handler of the form
        // window.location='...'. Items whose handler doesn't match are skipped. One matcher is
        // reset per item, so the pattern is compiled only once.
        Matcher m = Pattern.compile("window\\.location='([^\']+)'").matcher("");
        for (Element item: items) {
            Element e = item.child(0);
            if (m.reset(e.attr("onclick")).find()) {
                String url = m.group(1);
                Novel novel = new Novel(this);
                novel.url = url;
                e = item.select("div > img").first();
                if (e != null) novel.cover = e.absUrl("src");
                e = item.select("div > h3").first();
                // An item without an h3 is dropped even though its URL and cover were already
                // read, because the Novel is only added at the end of the loop.
                if (e == null) continue;
                novel.name = e.text();
                e = item.select("p.result-game-item-desc").first();
                if (e != null) novel.intro = e.text();
                e = item.select("div.result-game-item-info").first();
                if (e != null) {
                    // The info block's first three children hold the author, the category and the
                    // update time in that order, each in its last span. If a child is missing,
                    // that field is left unset.
                    Elements info = e.children();
                    int n = info.size();
                    if (n > 0) {
                        e = info.get(0).select("span").last();
                        if (e != null) novel.author = e.text();
                    }
                    if (n > 1) {
                        e = info.get(1).select("span").last();
                        if (e != null) novel.category = e.text();
                    }
                    if (n > 2) {
                        e = info.get(2).select("span").last();
                        if (e != null) novel.update = e.text().trim();
                    }
                }
                result.novels.add(novel);
            }
        }
        // A next-page URL is built only when more than one result was parsed and the page still
        // shows the "加载中" loading marker. It points at the searchwap API on the response's own
        // host with p=1. The q value is decoded from the response URL and re-encoded with GBK, s
        // is carried over, and the date sort is added when enabled. If the encoding is
        // unsupported, nextpageurl stays unset.
        if (result.novels.size() > 1) {
            Element e = doc.select("div.s_bottom > span:contains(加载中)").first();
            if (e != null) {
                // 还有未加载的数据
                String q = response.findQueryParameter("q", getEncoding());
                String s = response.getQueryParameter("s");
                try {
                    q = URLEncoder.encode(q, getEncoding());
                    result.nextpageurl = response.getScheme() + "://" + response.getHost() + "/api/customsearch/searchwap" +
                        "?q=" + q + "&s=" + s + "&p=1&nsid=0";
                    if (isSearchByDate()) {
                        // 按更新日期
                        result.nextpageurl += "&srt=dateModified";
                    }
                } catch (UnsupportedEncodingException ignore) {}
            }
        }
    }

    @Override protected void parseContent(String book,
                                                 String url,
                                                 SiteResponse resp,
                                                 boolean useMobileUrl,
                                                 boolean traditional,
                                                 boolean saveFile,
                                                 ChapterContent cc,
                                                 String css,
                                                 ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element div = doc.select("div#htmlContent").first();
        if (div == null) {
            result.unexpected = true;
            return;
        }
        // maxIndex stays -1 when the page has no "n/m" counter. That value is stored as
        // chapterMaxPageIdx and selects the unpaged layout at the end.
        int maxIndex = -1;
        int index = getFileIndex(url);
        String pageDivHtml = "";
        String delHtml = "";
        Matcher m = Pattern.compile("\r|\n").matcher("");
        StringBuilder sb = new StringBuilder();
        Element h1Small = doc.select("h1.readTitle > small").first();
        Matcher pm;
        // The readTitle small text, such as "2/3", gives the sub-page count as the number after
        // the slash.
        if (h1Small != null && (pm = Pattern.compile("\\d+/(\\d+)").matcher(h1Small.text().trim())).find()) {
            maxIndex = Integer.parseInt(pm.group(1));
            sb.append("<div style='text-align:center'><span>");
            // flag turns false at the current sub-page. The first linked page after it stores
            // cc.nextPageUrl and resets flag, so only the following page is recorded, and on the
            // last sub-page nothing is set. Example: url 123_2.html with counter 2/3 gives index
            // 2, links to 123.html and 123_3.html with #weakapp appended, plain text "2" for the
            // current page, and nextPageUrl 123_3.html.
            boolean flag = true;
            for (int i = 0; i < maxIndex; ++i) {
                if (i + 1 == index) {
                    sb.append(i + 1);
                    flag = false;
                } else {
                    sb.append("<a href='").append(rewriteUrl(url, i + 1)).append("#weakapp'>").append(i + 1).append("</a>");
                    if (!flag) {
                        flag = true;
                        cc.nextPageUrl = rewriteUrl(url, i + 1);
                    }
                }
                // After every fifth number the span closes and a block span opens, which starts a
                // new row. The five-space separator is left out after the last number.
                if ((i + 1) % 5 == 0) sb.append("</span><span style= 'display:block'>");
                if (i != maxIndex - 1) sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            sb.append("</span></div>");
            pageDivHtml = sb.toString();
            delHtml = pageDivHtml + "<hr/>";
        }
        // p.text-danger paragraphs are removed before cleaning, so their text never reaches the
        // chapter content.
        for (Element el: div.select("p.text-danger")) {
            el.remove();
        }
        cleanElement(div, false);
        fixImages(div, url, useMobileUrl, traditional, css, cc, true);
        m.reset(div.html());
        // Carriage returns and line feeds are stripped from the body HTML.
        String html = m.find() ? m.replaceAll("") : div.html();
        // When the text opens with the site banner, everything up to and including the first
        // "<br><br>" is cut. If no such break follows position 0, the text is kept whole.
        if (html.startsWith("小说屋 www.xs5.la")) {
            // 去掉开头的站点标识
            int idx = html.indexOf("<br><br>");
            if (idx > 0) html = html.substring(idx + "<br><br>".length());
        }
        delHtml += html;
        // A paged chapter becomes pager, rule, text, rule, pager, because sb still holds the pager
        // HTML. An unpaged chapter is just the text, because delHtml started empty.
        html = maxIndex != -1 ? delHtml + "<hr/>" + sb : delHtml;
        html = html.replace("-->>", "");
        cc.content = html;
        cc.chapterMaxPageIdx = maxIndex;
    }

    @Override protected void parseNovelList(String url,
                                           Document doc,
                                           SiteResponse response,
                                           NovelListResult result) {
        // The first row is the table header and is dropped. A table with only that row yields no
        // novels.
        Elements es = doc.select("table.table tr");
        if (es.size() > 1) {
            es.remove(0);
            // Lists whose URL ends in "wanben/" have an extra leading column that holds the
            // category, so name, intro and author shift right by one. The date is looked for in
            // column 3 and then column 4 whatever the shift. Rows with fewer than 5 cells are
            // skipped.
            boolean texiao = url.endsWith("wanben/");
            Matcher um = Pattern.compile("\\d+-\\d+-\\d+").matcher("");
            int baseIndex = texiao ? 1 : 0;
            for (Element tr: es) {
                if (tr.children().size() < 5) continue;
                Element td = tr.child(baseIndex);
                Element e = td.select("a").first();
                if (e == null) continue;
                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.absUrl("href");
                novel.intro = tr.child(baseIndex + 1).text().trim();
                novel.author = tr.child(baseIndex + 2).text().trim();
                if (um.reset(tr.child(3).text().trim()).find() ||
                    um.reset(tr.child(4).text().trim()).find()) {
                    novel.update = um.group();
                }
                if (texiao) {
                    novel.category = tr.child(0).text().trim();
                }
                result.novels.add(novel);
            }
            // Pages with at most one novel get no next page. The next link is a.next when present,
            // otherwise the last pager link. It is ignored when it resolves to the page's own base
            // URI or its text is "1", since either points back rather than forward.
            if (result.novels.size() <= 1) return;
            Element e = doc.select("ul#pagelink > a.next").first();
            if (e == null) {
                e = doc.select("ul#pagelink > a").last();
            }
            if (e != null && !e.absUrl("href").equals(e.baseUri())) {
                if (!e.text().trim().equals("1")) {
                    result.nextpageurl = e.absUrl("href");
                }
            }
        }
    }

    @Override protected void parseChapterList(Document doc,
                                              String book,
                                              SiteResponse resp,
                                              String css,
                                              List<ChapterLink> chapters,
                                              FetchStatus fs) {
        // dt children become heading entries with a name and no URL. Every other child contributes
        // its first link, with scheme and host replaced by those of the book URL, and children
        // without a link are skipped.
        Element div = doc.select("div#list-chapterAll > dl.panel-chapterlist").first();
        if (div != null) {
            Elements children = div.children();
            if (!children.isEmpty()) {
                Uri uri = Uri.parse(book);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                for (Element e: children) {
                    String html = e.outerHtml();
                    if (html.startsWith("<dt")) {
                        ChapterLink cl = new ChapterLink();
                        cl.name = e.text();
                        chapters.add(cl);
                    } else {
                        e = e.select("a").first();
                        if (e == null) continue;
                        ChapterLink cl = new ChapterLink();
                        cl.name = e.text();
                        cl.url = e.absUrl("href");
                        cl.url = replaceHost(cl.url, scheme, host);
                        chapters.add(cl);
                    }
                }
            }
        }
    }

    @Override public String getEncoding() {
        return "gbk";
    }

    @Override protected String buildChapterUrl(String url) {
        return replaceHost(url, "http", "www.xs5.la");
    }

    @Override protected int getFileIndex(String url) {
        // Reads the sub-page number from the last path segment: 123_3.html gives 3, and 123.html,
        // which doesn't match, gives 1.
        Uri uri = Uri.parse(url);
        String last = uri.getLastPathSegment();
        Matcher m = Pattern.compile("\\d+_(\\d+)").matcher(last);
        if (m.find()) return Integer.parseInt(m.group(1));
        return 1;
    }

    @Override protected String buildPageUrl(String url) {
        // Only the first "_N.html" is replaced, so 123_3.html becomes 123.html and 123.html is
        // left as it is.
        return url.replaceFirst("_\\d+\\.html", ".html");
    }

    @Override protected String buildContentUrl(String url) {
        return replaceHost(url, "http", "www.xs5.la");
    }

    @Override
    public String getBookId(String url) {
        // The book id is the second path segment, for example 33794 for /book/33794/.
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override
    public String resolveUrl(String url) {
        // Only URLs whose first segment is "book", in any letter case, resolve; all others give
        // null. The result is the book's index URL with a trailing slash.
        List<String> segs = Uri.parse(url).getPathSegments();
        String id = null;
        if (segs.size() >= 1) {
            String s0 = segs.get(0);
            if (s0.equalsIgnoreCase("book")) {
                id = segs.get(1);
            }
        }
        if (id == null) return null;
        return "http://www.xs5.la/book/" + id + '/';
    }

    @Override
    public String transformUrl(String url, boolean h5) {
        // Builds a cover image URL from the book id: 33794 gives
        // .../files/article/image/33/33794/33794s.jpg, and an id of three or fewer characters,
        // such as 794, uses directory 0.
        url = getBookId(url);
        if (url == null) return null;
        // 目录名为去掉后三位的书号，比如123456对应123
        StringBuilder sb = new StringBuilder();
        if (url.length() <= 3) sb.append('0');
        else sb.append(url.substring(0, url.length() - 3));
        sb.append('/').append(url).append('/').append(url).append("s.jpg");
        url = sb.toString();
        sb.setLength(0);
        sb.append("http://www.xs5.la/files/article/image/").append(url);
        return sb.toString();
    }
}
