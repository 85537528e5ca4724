/*
 * Adapts one novel website to the NovelSite base class, which calls these overrides to search,
 * read search results and book listings, list chapters, extract chapter text and map between book
 * URLs, ids and cover images. search sends the keyword as form fields and hands a successful
 * response to parseSearchResults. parseSearchResults accepts either a results table or a single
 * book page the site lands on directly. resolveUrl turns desktop and mobile book addresses into
 * one canonical book page URL, and getBookId and transformUrl take that form apart. Pages are read
 * as GBK.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// 「新千千小說」http://www.qqxs123.com/
public class QqxsSource extends NovelSite {

    public QqxsSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.qqxs123.com";
    }

    @Override
    protected String getSiteName() {
        return "新千千小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.qqxs123.com/qqxs/101406.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isDesktopPage) {
        // Returns null when the page has no book heading, which parseSearchResults uses to tell a
        // results page from a book page.
        Element e = doc.select("div.booktitle > h1").first();
        return e == null ? null : e.text();
    }

    @Override
    protected void search(int type, String area, String kw, boolean wtc, NovelPageResult result) throws IOException {
        String searchType;
        SiteRequest req;
        SiteResponse response;

        // When wtc is set, the keyword is run through ChineseConverter before it is sent, so the
        // converted text is what the site searches for.
        kw = wtc ? ChineseConverter.getInstance(getContext()).convert(kw, false) : kw;
        // A type of 1 searches by book name; every other value searches by author.
        searchType = type == 1 ? "articlename" : "author";
        req = new SiteRequest.RequestBuilder().setUrl("http://www.qqxs123.com/modules/article/search.php")
                .addFormParam(new FormParam("searchtype", searchType), new FormParam("searchkey", kw)).build();
        response = execute(req);
        // On a failed status nothing is parsed, and the message pairs the status text with its
        // code, e.g. "Not Found (404)".
        if(!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc;
        Elements es;
        Element e;

        doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // The first row of the results table is a header, so a table with at most one row holds no
        // results.
        es = doc.select("table.grid > tbody > tr");
        // If the page has no book heading either, the method returns with no novels and no error.
        if(es.size() <= 1) {
            // a single match redirects straight to the book page
            String t = parseTitle(doc, response, false);
            if(t == null) return;

            Novel novel = new Novel(this);
            novel.name = t;
            // The final URL after redirects goes through resolveUrl so the stored address is
            // canonical; it is null when resolveUrl does not recognise the path.
            novel.url = resolveUrl(response.getFinalUrl());
            e = doc.select("div#bookimg > a > img").first();
            if(e != null) novel.cover = e.attr("src");
            e = doc.select("div.booktitle > span#author").first();
            // The author span carries a label prefix, which is stripped so only the name remains.
            if(e != null) novel.author = e.text().replace("作者：", "");
            e = doc.select("div#bookintro > p").first();
            if(e != null) novel.intro = e.text();
            // Only the first item of the count list is read, and its span is taken as the
            // category.
            es = doc.select("div.count > ul > li");
            if(!es.isEmpty()) {
                e = es.get(0).select("span").first();
                if(e != null) novel.category = e.text();
            }
            e = doc.select("div.new > span.new_t").first();
            if(e != null) {
                // Keeps the first run of three digit groups joined by hyphens; if none is found,
                // update stays unset.
                Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(e.text());
                if(m.find()) novel.update = m.group();
            }
            result.novels.add(novel);
        } else {
            es.remove(0);
            for(Element i : es) {
                // Rows need at least six cells; cells 0, 1, 2 and 4 give the link, intro, author
                // and update, and cell 3 is not read.
                if(i.children().size() < 6) continue;
                e = i.child(0).select("a").first();
                if(e == null) continue;
                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.attr("href");
                novel.intro = i.child(1).text();
                novel.author = i.child(2).text();
                novel.update = i.child(4).text();
                result.novels.add(novel);
            }

            // The next link is looked for only when more than one novel was found. The explicit
            // next link wins, otherwise the last pager link; a link back to the current page, or
            // one labelled "1", means there is no further page.
            if(result.novels.size() > 1) {
                e = doc.select("div.pagelink > a.next").first();
                if(e == null) e = doc.select("div.pagelink > a").last();
                if(e != null && e.absUrl("href").equals(response.getFinalUrl())) e = null;
                if(e == null || e.text().trim().equals("1")) return;
                result.nextpageurl = e.attr("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String bookId, SiteResponse response, boolean nt, boolean nl, boolean np, ChapterContent c, String ch, ContentResult result) throws IOException {
        Element e = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("div#content").first();
        if(e == null) {result.unexpected=true;return;}

        // The matcher is created once on an empty string and pointed at the real HTML with reset
        // below.
        Matcher tm = Pattern.compile("\r|\n").matcher("");

        // The content is cleaned and its images rewritten before the HTML is read, so c.content
        // reflects both steps.
        cleanElement(e, false);
        fixImages(e, bookId, nt, nl, ch, c, true);
        // find first avoids a replaceAll pass when the HTML has no line breaks; either way the
        // stored HTML contains no CR or LF.
        c.content = tm.reset(e.html()).find() ? tm.replaceAll("") : e.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        Matcher tm;
        Element e;
        Elements es;

        // Each dl is one book entry; with none the result stays empty.
        es = doc.select("div#sitebox > dl");
        if(es.isEmpty()) return;
        // One matcher is reused for every entry through reset.
        tm = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

        for(Element d : es) {
            e = d.select("dd.book_title > h3 > a").first();
            if(e == null) continue;

            Novel novel = new Novel(this);
            novel.name = e.text();
            novel.url = e.attr("href");
            e = d.select("span.uptime").first();
            if(e != null && tm.reset(e.text()).find()) novel.update = tm.group();
            // Reassigning es here does not disturb the loop, which iterates the collection it
            // started with.
            es = d.select("dd.book_other > span");
            // Spans 0 and 2 are author and category; with fewer than three spans both stay unset.
            if(es.size() >= 3) {
                novel.author = es.get(0).text();
                novel.category = es.get(2).text();
            }
            e = d.select("dd.book_des").first();
            if(e != null) novel.intro = e.text();
            e = d.select("dt > a > img").first();
            if(e != null) novel.cover = e.attr("src");
            result.novels.add(novel);
        }

        // Same next-page rule as in parseSearchResults.
        if(result.novels.size() > 1) {
            e = doc.select("div.pagelink > a.next").first();
            if(e == null) e = doc.select("div.pagelink > a").last();
            if(e != null && e.absUrl("href").equals(response.getFinalUrl())) e = null;
            if(e == null || e.text().trim().equals("1")) return;
            result.nextpageurl = e.attr("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId, List<ChapterLink> cl, FetchStatus result) {
        Uri uri;
        Elements es;
        String host, scheme;

        es = doc.select("div#chapterlist > ul > li > a");
        if(es.isEmpty()) return;
        // Chapter links are moved onto the scheme and host of the chapter list page that was
        // actually fetched.
        uri = Uri.parse(url);
        scheme = uri.getScheme();
        host = uri.getHost();

        for(Element v : es) {
            ChapterLink c = new ChapterLink();
            c.name = v.text();
            c.url = replaceHost(v.attr("href"), scheme, host);
            cl.add(c);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookid) {
        // Chapter and content URLs are moved onto the desktop host over http.
        return replaceHost(bookid, "http", "www.qqxs123.com");
    }

    @Override
    protected String buildContentUrl(String bookid) {
        return replaceHost(bookid, "http", "www.qqxs123.com");
    }

    @Override
    protected String buildSearchUrl(String bookid) {
        // Only the host is changed to the mobile one; the scheme is kept.
        return replaceUrlHost(bookid, "m.qqxs123.com");
    }

    @Override
    public String getBookId(String url) {
        // Drops the page suffix from the last path segment, e.g. 101406.html gives 101406.
        return Uri.parse(url).getLastPathSegment().replaceAll(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        String id = null;
        List<String> paths;
        String t;
        Matcher m;

        // Two path forms are recognised: qqxs followed by a segment whose first digit run is the
        // id, and a segment starting with wapbook- followed by the id digits, e.g. wapbook-123
        // gives 123. Any other path yields null.
        paths = Uri.parse(url).getPathSegments();
        if(paths.size() >= 1) {
            t = paths.get(0).toLowerCase();
            if(t.equalsIgnoreCase("qqxs")) {
                if(paths.size() >= 2) {
                    m = Pattern.compile("\\d+").matcher(paths.get(1));
                    if(m.find()) id = m.group();
                }
            } else if(t.startsWith("wapbook-")) {
                m = Pattern.compile("wapbook\\-(\\d+)").matcher(t);
                if(m.find()) id = m.group(1);
            }
        }
        return id == null ? null : "http://www.qqxs123.com/qqxs/" + id + ".html";
    }

    @Override
    public String transformUrl(String url, boolean imgOnly) {
        String id, dir;

        id = getBookId(url);
        // The image directory is the id without its last three characters, or 0 for ids of three
        // characters or fewer; e.g. id 101406 gives directory 101 and image 101406s.jpg.
        dir = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";
        return "http://www.qqxs123.com/files/article/image/" + dir + "/" + id + "/" + id + "s.jpg";
    }
}
