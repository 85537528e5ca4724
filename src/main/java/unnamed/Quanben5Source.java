/*
 * Adapts a second novel website to NovelSite. search requests a URL with the keyword URL-encoded
 * in UTF-8, and search results and listing pages share the same entry markup. Chapter text is not
 * in the chapter page itself: parseContent finds the page's ajax_post call, rebuilds that request
 * from its arguments and parses the second response as the chapter. resolveUrl accepts only n/slug
 * book paths, and buildChapterUrl and getBookId depend on that form.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// 「全本小說網」http://www.quanben5.com/
public class Quanben5Source extends NovelSite {

    public Quanben5Source(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.quanben5.com";
    }

    @Override
    protected String getSiteName() {
        return "全本小說網 [Quanben5]";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.quanben5.com/n/shenyixiulong/";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return super.isDefaultDisplay();
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isDesktopPage) {
        // The title is the first list entry's heading, trimmed; null when absent.
        Element e = doc.select("div.pic_txt_list > h3").first();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int type, String area, String kw, boolean wtc, NovelPageResult result) throws IOException {
        String url;
        SiteRequest req;
        SiteResponse response;

        kw = wtc ? ChineseConverter.getInstance(getContext()).convert(kw, false) : kw;
        // URLEncoder uses getEncoding's charset name; an unknown name would throw
        // UnsupportedEncodingException, which is an IOException and leaves this method.
        url = "http://www.quanben5.com/index.php?c=book&a=search&keywords=" + URLEncoder.encode(kw, getEncoding());
        req = new SiteRequest.RequestBuilder().setUrl(url).build();
        response = execute(req);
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
        es = doc.select("div.pic_txt_list");
        // No entries leaves the result empty without setting an error.
        if(es.isEmpty()) return;

        for(Element d : es) {
            e = d.select("h3 > a").first();
            if(e == null) continue;
            Novel novel = new Novel(this);
            novel.name = e.text();
            novel.url = e.attr("href");
            e = d.select("div.pic > img").first();
            if(e != null) novel.cover = e.attr("src");
            e = d.select("p.info > span").first();
            if(e != null) novel.author = e.text();
            e = d.select("p.description").first();
            // ownText keeps only the description's direct text, leaving out text inside nested
            // elements.
            if(e != null) novel.intro = e.ownText();
            result.novels.add(novel);
        }

        // Only checked when more than one novel was found; a missing next link means this is the
        // last page.
        if(result.novels.size() > 1) {
            e = doc.select("div.nlist_page > p.page_next > a").first();
            if(e == null) return;
            result.nextpageurl = e.attr("href");
        }
    }

    @Override
    protected void parseContent(String url, String bookId, SiteResponse response, boolean nt, boolean nl, boolean np, ChapterContent c, String ch, ContentResult result) throws IOException {
        Document doc;
        String src;
        Matcher m;

        src = response.getBodyString();
        doc = HtmlParser.parse(src, response.getFinalUrl());
        // The content div only confirms that this is a chapter page; the text itself comes from
        // the second request.
        if(doc.select("div#content").first() == null) {result.unexpected=true;return;}

        // the text is loaded by the page's ajax_post(...) call, so repeat that request
        m = Pattern.compile("ajax_post\\((.+)\\)").matcher(src);
        if(!m.find()) {result.unexpected=true;return;}
        src = m.group(1);

        // The arguments split on commas are expected as c, a, then four name and value pairs;
        // quotes and spaces are removed. E.g. 'p','q','k1','v1',... gives c=p&a=q with form field
        // k1=v1. Fewer than ten parts throws ArrayIndexOutOfBoundsException.
        String ss[] = src.split(",");
        src = "http://www.quanben5.com/index.php?c=" + ss[0].replace("'", "").trim() + "&a=" + ss[1].replace("'", "").trim();

        // The book id is sent as the referrer of the rebuilt request.
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(src).setReferrer(bookId)
                .addFormParam(new FormParam(ss[2].replace("'", "").trim(), ss[3].replace("'", "").trim()),
                        new FormParam(ss[4].replace("'", "").trim(), ss[5].replace("'", "").trim()),
                        new FormParam(ss[6].replace("'", "").trim(), ss[7].replace("'", "").trim()),
                        new FormParam(ss[8].replace("'", "").trim(), ss[9].replace("'", "").trim()))
                .build();
        SiteResponse httpResponse = execute(req);
        // A failed second request reports status text and code and leaves c.content unset.
        if(!httpResponse.isSuccessful()) {
            result.err = true;
            result.errmsg = httpResponse.message() + " (" + httpResponse.code() + ")";
            return;
        }

        doc = HtmlParser.parse(httpResponse.getBodyString(), httpResponse.getFinalUrl());

        Matcher tm = Pattern.compile("\r|\n").matcher("");
        // The whole second response is treated as chapter content, so it is cleaned, its images
        // fixed and its line breaks stripped.
        cleanElement(doc, false);
        fixImages(doc, bookId, nt, nl, ch, c, true);
        src = doc.html();
        c.content = tm.reset(src).find() ? tm.replaceAll("") : src;
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        Element e;
        Elements es;

        // Listing pages use the same entry markup as search results, limited to entries inside
        // div.box.
        es = doc.select("div.box > div.pic_txt_list");
        if(es.isEmpty()) return;
        for(Element d : es) {
            e = d.select("h3 > a").first();
            if(e == null) continue;
            Novel novel = new Novel(this);
            novel.name = e.text();
            novel.url = e.attr("href");
            e = d.select("div.pic > img").first();
            if(e != null) novel.cover = e.attr("src");
            e = d.select("p.info > span").first();
            if(e != null) novel.author = e.text();
            e = d.select("p.description").first();
            if(e != null) novel.intro = e.ownText();
            result.novels.add(novel);
        }

        // Same next-page rule as in parseSearchResults.
        if(result.novels.size() > 1) {
            e = doc.select("div.nlist_page > p.page_next > a").first();
            if(e == null) return;
            result.nextpageurl = e.attr("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId, List<ChapterLink> cl, FetchStatus result) {
        Element e;
        Elements es;
        String host, scheme;

        // Only the last div.box is read. A child with class title becomes a name-only entry with
        // no URL, and each link in a child with class list becomes a chapter; other children are
        // ignored.
        e = doc.select("div.box").last();
        if(e == null) return;
        es = e.children();
        if(es.isEmpty()) return;
        Uri uri = Uri.parse(url);
        host = uri.getHost();
        scheme = uri.getScheme();

        for(Element v : es) {
            if(v.hasClass("title")) {
                ChapterLink c = new ChapterLink();
                c.name = v.text();
                cl.add(c);
            } else if(v.hasClass("list")) {
                // Reassigning es does not affect the outer loop, which keeps iterating the
                // children collection it started with.
                es = v.select("li > a");
                for(Element o : es) {
                    ChapterLink c = new ChapterLink();
                    c.name = o.text();
                    c.url = replaceHost(o.attr("href"), scheme, host);
                    cl.add(c);
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String bookid) {
        // The page name is appended directly, so bookid must end with a slash, as resolveUrl's
        // canonical form does.
        return bookid + "xiaoshuo.html";
    }

    @Override
    public String getBookId(String url) {
        List<String> paths;

        paths = Uri.parse(url).getPathSegments();
        // Joins the first two path segments with an underscore, e.g. n/abc/ gives n_abc; fewer
        // than two segments throws IndexOutOfBoundsException.
        return paths.get(0) + "_" + paths.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> paths;

        paths = Uri.parse(url).getPathSegments();
        // Only paths whose first segment is n are recognised; later segments are dropped, so a
        // chapter page resolves to its book page.
        return paths.size() >= 2 && paths.get(0).equalsIgnoreCase("n") ? "http://www.quanben5.com/n/" + paths.get(1) + "/" : null;
    }
}
