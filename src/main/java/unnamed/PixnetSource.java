/*
 * Treats a single blog post on the blogging platform as a book with one chapter. resolveUrl
 * accepts only /blog/post/... paths. fetchChapterList makes no request, and parseChapterList emits
 * a single entry pointing back at the post URL, so the post page itself is parsed as the chapter
 * text. A book id joins the post's host with its last path segment, which lets posts on different
 * blog subdomains stay apart.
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

public class PixnetSource extends NoSearchBaseSource {

    public PixnetSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected String getSiteTag() {
        return ".pixnet.net";
    }

    @Override
    protected String getSiteName() {
        return "痞客邦";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected boolean parseDocument() {
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean trustedEncoding) {
        Element e1 = doc.select("h3.header-title").first();
        return e1 == null ? null : e1.text().trim();
    }

    @Override
    protected void parseContent(String t, String url, SiteResponse resp, boolean checkUrl, boolean forceOrigin, boolean enableProxy, ChapterContent cc, String options, ContentResult ret) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Without the article body the page is flagged as unexpected.
        Element e1 = doc.select("div.article-content-inner").first();
        if (e1 == null) {
            ret.unexpected = true;
            return;
        }

        Matcher br = Pattern.compile("\r|\n").matcher("");

        // Zoom-button containers are removed before cleaning so their markup does not reach the
        // chapter text.
        e1.select("div.zoom-btn-containter").remove();
        cleanElement(e1, false);
        fixImages(e1, url, checkUrl, forceOrigin, options, cc, true);

        br.reset(e1.html()).find();
        // Every CR and LF is dropped, so the stored chapter is a single line of HTML.
        cc.content = br.replaceAll("");
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String options, List<ChapterLink> ch, FetchStatus fs) {
        ChapterLink cl = new ChapterLink();
        // A fixed page-one label; the entry's URL is the post URL itself, so fetching the chapter
        // loads the post.
        cl.name = "第 1 頁";
        cl.url = url;
        ch.add(cl);
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String options) throws IOException {
        // No request is made here; a response built from null is returned.
        return new SiteResponse(null);
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    public String getBookId(String url) {
        Uri parts = Uri.parse(url);
        return parts.getHost() + "_" + parts.getLastPathSegment();
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> parts = uri.getPathSegments();

        // Needs at least three segments starting with blog/post, case-insensitively; the URL is
        // then kept as given, and anything else gives null.
        if (parts.size() >= 3 && parts.get(0).equalsIgnoreCase("blog") && parts.get(1).equalsIgnoreCase("post")) {
            return url;
        } else {
            return null;
        }
    }

}
