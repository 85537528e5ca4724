/*
 * Adapts the shared NovelSite flow to one GBK-encoded novel site by scraping its HTML with jsoup
 * selectors. search posts a form to the site's search script and hands a successful response to
 * parseSearchResults. That method handles three page shapes: an error page, a results table, or a
 * redirect straight to a single book page. parseContent, parseNovelList and parseChapterList turn
 * fetched pages into chapter text, Novel records and ChapterLink records. getBookId,
 * buildSearchUrl and transformUrl read fixed path segments, so they expect the /Html/<group>/<id>/
 * layout that resolveUrl produces.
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

class UcxswSource extends NovelSite {
    UcxswSource(Context context, NovelSiteConfig sc) {
        super(context, sc);
    }

    @Override
    protected String getSiteTag() {
        return "www.ucxsw.com";
    }

    @Override
    protected String getSiteName() {
        return "UC 小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.ucxsw.com/Html/95/95941/index.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean forced) {
        // The title comes from the first h1 directly under div#info, trimmed; null is returned
        // when the page has no such heading.
        Element el = doc.select("div#info > h1").first();
        return el == null ? null : el.text().trim();
    }

    @Override
    protected void search(int page, String cookie, String searchtext, boolean convert, NovelPageResult result) throws IOException {
        final Context context = getContext();
        // When convert is set, the query text is rewritten by ChineseConverter before it goes into
        // the form.
        if (convert)
            searchtext = ChineseConverter.getInstance(context).convert(searchtext, false);

        // 1 searches by title, anything else by author
        List<FormParam> lsParams = new ArrayList<>();
        // page is used as a mode switch, not as a page index: a caller passing 2 gets an author
        // search for the same text, not a second page of title hits.
        if (page == 1) {
            lsParams.add(new FormParam("searchtype", "articlename"));
        } else {
            lsParams.add(new FormParam("searchtype", "author"));
        }
        lsParams.add(new FormParam("searchkey", searchtext));
        lsParams.add(new FormParam("action", "login"));
        lsParams.add(new FormParam("Submit", " 搜 索 "));

        SiteRequest req = new SiteRequest.RequestBuilder().setUrl("http://www.ucxsw.com/modules/article/search.php")
                .addFormParams(lsParams).build();
        SiteResponse resp = execute(req);
        // An unsuccessful response is reported as the message followed by the code in parentheses,
        // e.g. Not Found (404), and the body is not parsed.
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // The site marks a failed search with a block title holding a fixed error phrase. The
        // message is copied from the first div.blockcontent, and errmsg stays unset when that
        // block is missing.
        if (doc.select("div.blocktitle:contains(出现错误)").first() != null) {
            result.err = true;
            Element el = doc.select("div.block > div.blockcontent").first();
            if (el != null)
                result.errmsg = el.text();
        } else {
            Elements b = doc.select("div#centerm > table.grid > tbody > tr");
            // Result rows sit in a table.grid under div#centerm, with div#content as the fallback
            // container for the other page layout.
            if (b.isEmpty())
                b = doc.select("div#content > table.grid > tbody > tr");
            // More than one row means a header plus at least one hit; a table holding only the
            // header, or no table at all, falls through to the single-book branch.
            if (b.size() > 1) {
                // first row is the table header
                b.remove(0);
                for (Element tr : b) {
                    Elements tds = tr.children();
                    // Rows with fewer than six cells are skipped; cells 0, 1, 2 and 4 supply name
                    // and url, intro, author and update, while cells 3 and 5 are not read.
                    if (tds.size() < 6)
                        continue;
                    Element el = tds.get(0).select("a").first();
                    if (el == null)
                        continue;
                    Novel bi = new Novel(this);
                    bi.name = el.text().trim();
                    // The href is stored as written, not resolved with absUrl.
                    bi.url = el.attr("href");
                    bi.intro = tds.get(1).text();
                    bi.author = tds.get(2).text();
                    bi.update = tds.get(4).text();
                    result.novels.add(bi);
                }
                // A next page is only looked for when more than one novel was parsed. a.next is
                // preferred, then the last pager link, and a link pointing back at the current
                // page's base URI or labelled 1 yields no nextpageurl.
                if (result.novels.size() > 1) {
                    Element el = doc.select("div.pagelink > a.next").first();
                    if (el == null)
                        el = doc.select("div.pagelink > a").last();
                    if (el != null && !el.absUrl("href").equals(el.baseUri()) && !el.text().trim().equals("1")) {
                        result.nextpageurl = el.attr("href");
                    }
                }
            } else {
                // a single match redirects straight to the book page
                Element el = doc.select("div#content > div.left").first();
                if (el != null) {
                    Element emn = el.select("div.title > h2").first();
                    if (emn != null) {
                        Novel bi = new Novel(this);
                        bi.name = emn.text();
                        // The final URL after redirects is the book page itself, so it serves as
                        // the novel's url.
                        bi.url = resp.getFinalUrl();
                        Element intro = el.select("div.intro").first();
                        if (intro != null)
                            bi.intro = intro.text();
                        Element el3 = el.select("div.title > p").first();
                        if (el3 != null) {
                            // The author is the text after the author label and an ASCII colon, up
                            // to the next slash. The first digits-dash-digits-dash-digits run in
                            // the same paragraph becomes the update value.
                            Matcher m3 = Pattern.compile("作.*者:([^/]+)").matcher(el3.text());
                            if (m3.find())
                                bi.author = m3.group(1);
                            m3 = Pattern.compile("\\d+-\\d+-\\d+").matcher(el3.text());
                            if (m3.find()) {
                                bi.update = m3.group();
                            }
                        }
                        result.novels.add(bi);
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String bookurl, String title, SiteResponse resp, boolean fiximg, boolean decodesp,
                                boolean forcechin, ChapterContent cp, String cookie, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element div = doc.select("div#content").first();
        // A page without div#content marks the result unexpected and leaves cp.content untouched.
        if (div == null) {
            result.unexpected = true;
            return;
        }
        Matcher m = Pattern.compile("\r|\n").matcher("");
        cleanElement(div, false);
        fixImages(div, title, fiximg, decodesp, cookie, cp, true);
        // Every CR and LF is stripped from the serialized HTML, so the stored content is a single
        // line and relies on its markup for layout.
        m.reset(div.html()).find();
        cp.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        // Each li in the list under div#newscontent becomes a Novel, and items lacking a span.s2
        // link are skipped. The same Matcher is reset for every item.
        Elements b = doc.select("div#newscontent > div.l > ul > li");
        if (b.isEmpty())
            return;
        Matcher m = Pattern.compile("\\d+-\\d+").matcher("");
        for (Element el : b) {
            Element a = el.select("span.s2 > a").first();
            if (a == null)
                continue;
            Novel bk = new Novel(this);
            bk.url = a.attr("href");
            bk.name = a.text().trim();
            a = el.select("span.s3 > a").first();
            if (a != null) {
                bk.intro = a.text().trim();
            }
            a = el.select("span.s3").first();
            // ownText excludes the span's link text, so update is the first digits-dash-digits run
            // outside the link, while intro above is the link text itself.
            if (a != null && m.reset(a.ownText()).find()) {
                bk.update = m.group();
            }
            a = el.select("span.s5").first();
            if (a != null) {
                bk.author = a.text().trim();
            }
            result.novels.add(bk);
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String cookie, List<ChapterLink> chapters, FetchStatus status) {
        // Children of the first dl under div#list are walked in page order. dt headings become
        // name-only entries with a null url, and dd items without a link are dropped.
        Element div = doc.select("div#list > dl").first();
        if (div == null)
            return;
        Elements b = div.children();
        if (b.isEmpty())
            return;
        String host = Uri.parse(url).getHost();
        for (final Element el : b) {
            ChapterLink t = new ChapterLink();

            // <dt> entries are volume headings without a link
            if (el.outerHtml().startsWith("<dt")) {
                t.name = el.text();
            } else {
                Element a2 = el.select("a").first();
                if (a2 == null) continue;
                t.name = a2.text();
                // Chapter links keep their path but take the host of the requested url through
                // replaceUrlHost.
                t.url = replaceUrlHost(a2.attr("href"), host);
            }
            chapters.add(t);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // The third path segment is the book id, e.g. /Html/12/12345/index.html gives
        // /Info/12345/Index.aspx on the mobile host; a path with fewer than three segments throws
        // IndexOutOfBoundsException.
        String host = Uri.parse(url).getPathSegments().get(2);
        return "http://m.ucxsw.com/Info/" + host + "/Index.aspx";
    }

    @Override
    public String getBookId(String url) {
        List<String> path = Uri.parse(url).getPathSegments();
        // /Html/12/12345/index.html yields 12_12345, and resolveUrl's regex branch parses that
        // underscore form back.
        return path.get(1) + "_" + path.get(2);
    }

    @Override
    public String resolveUrl(String url) {
        final List<String> path = Uri.parse(url).getPathSegments();
        String id = null;
        String path2 = null;
        // Three shapes are accepted: Info/<id>/..., Html/<group>/<id>/..., or a first segment
        // holding <group>_<id>. Anything else, including a path with fewer than two segments,
        // returns null.
        if (path.size() >= 2) {
            String head = path.get(0);
            if (head.equalsIgnoreCase("info")) {
                id = path.get(1);
            } else if (head.equalsIgnoreCase("html") && path.size() >= 3) {
                id = path.get(2);
                path2 = path.get(1);
            } else {
                Matcher m = Pattern.compile("(\\d+)_(\\d+)").matcher(head);
                if (m.find()) {
                    path2 = m.group(1);
                    id = m.group(2);
                }
            }
        }
        if (id == null)
            return null;
        else {
            // the group folder is the id without its last three digits
            if (path2 == null) {
                // For example, id 12345 gives group 12, while an id of three digits or fewer uses
                // group 0; only the Info shape reaches this, since the others set path2.
                path2 = "0";
                if (id.length() > 3)
                    path2 = id.substring(0, id.length() - 3);
            }
            return "http://www.ucxsw.com/Html/" + path2 + "/" + id + "/index.html";
        }
    }

    @Override
    public String transformUrl(String originalImgUrl, boolean fromFile) {
        List<String> path = Uri.parse(originalImgUrl).getPathSegments();
        // Segments 1 and 2 of the image path supply the group and book id, e.g. /x/12/12345/...
        // gives /files/article/image/12/12345/12345s.jpg on the mobile host; fromFile does not
        // change the result.
        String gid = path.get(1);
        String sid = path.get(2);
        return "http://m.ucxsw.com/files/article/image/" + gid + "/" + sid + "/" + sid + "s.jpg";
    }
}
