/*
 * Adapts NovelSite to a UTF-8 novel site whose pages are also reachable through a fallback mirror
 * host. Every fetch path (search, fetchChapterList, fetchUrl, fetchByUrl, fetchVerified) catches
 * UnknownHostException and repeats the call once with the host swapped for the mirror. Search
 * results and listing pages share one table-row layout, and a search that lands on a single book
 * page is handled by a separate fallback. resolveUrl maps the site's several URL forms to one
 * chapter-index page, from which getBookId, buildSearchUrl and transformUrl derive the numeric id,
 * a mobile info page and a cover image.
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

public class ZhsxsSource extends NovelSite {

    public ZhsxsSource(Context ctx, NovelSiteConfig ss) {
        super(ctx, ss);
    }

    @Override
    protected boolean shouldRetry403() {
        // Turns on the base class's retry behaviour for 403 responses.
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "www.zhsxs.com";
    }

    @Override
    protected String getSiteName() {
        return "宙斯小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.zhsxs.com/zhschapter/40800.html";
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean convToTC) {
        Element ele = doc.select("td > h1").first();
        return (ele == null) ? null : ele.text().trim();
    }

    @Override
    protected String buildSearchUrl(String url) {
        String id = getBookId(url);
        // The id is the last path segment without ".html"; when getBookId returns null the input
        // URL is returned unchanged.
        return (id == null) ? url : "http://m.zhsxs.com/info-" + id + "/";
    }

    @Override
    protected void search(int stype, String url, String ks, boolean sc, NovelPageResult res) throws IOException {
        Context ctx = getContext();

        if (sc)
            ks = ChineseConverter.getInstance(ctx).convert(ks, false);

        // URLEncoder turns spaces into '+', but the keyword becomes a path segment, so '+' is
        // rewritten as %20; "a b" becomes "a%20b".
        String eks = URLEncoder.encode(ks, getEncoding()).replace("+", "%20");

        url = "http://www.zhsxs.com/zhslist/" + eks;

        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse resp;

        // Only UnknownHostException triggers the single retry against the mirror host with the
        // same request; a second failure, or any other IOException, propagates to the caller.
        try {
            resp = execute(req);
        } catch (java.net.UnknownHostException e) {
            String sturl = replaceUrlHost(url, "tw.zhsxs.com");
            resp = execute(req.newBuilder().setUrl(sturl).build());
        }

        if (!resp.isSuccessful()) {
            res.err = true;
            res.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }

        parseSearchResults(resp, res);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult res) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements tds = doc.select("table.updating > tbody > tr");

        if (tds.size() > 0) {
            for (Element e : tds) {

                // Rows without child elements or without any anchor are skipped.
                if (e.children().size() == 0)
                    continue;

                Elements es = e.select("a");
                if (es.size() == 0)
                    continue;

                Novel ni = new Novel(this);

                // Within a row the second anchor gives name and link, and cells are read by
                // position: cell 2 intro, cell 3 author, cell 4 update.
                Element a = es.get(1);
                ni.name = a.text();
                ni.url = a.absUrl("href");
                ni.author = e.child(3).text();
                ni.intro = e.child(2).text();
                ni.update = e.child(4).text();

                res.novels.add(ni);
            }

            if (res.novels.size() > 1) {
                Element ele = doc.select("div.wd4.bor2 > a:contains(下一)").first();
                if (ele != null) {
                    res.nextpageurl = ele.absUrl("href");
                }
            }

            // Once the table has rows the single-book fallback is skipped, even if every row was
            // passed over.
            return;
        }

        // 如果只有一本書
        Element ele = doc.select("td.style2").first();
        if (ele != null) {
            Element ele1 = ele.select("div#novel_title > h1").first();
            Element ele2 = ele.select("div > a").first();
            Element ele3 = doc.select("div.style2 > a").first();

            Novel ni = new Novel(this);
            // ownText leaves out text of elements nested in the h1, and the book link is looked up
            // across the whole document rather than inside td.style2.
            ni.name = ele1.ownText();
            ni.url = ele3.absUrl("href");

            if (ele2 != null) {
                ni.author = ele2.text();

                // Removing the anchors and unwrapping the p tags edits the parsed document in
                // place, so ownText of the author link's parent then includes text that was inside
                // paragraphs.
                Element e = ele2.parent();

                e.select("a").remove();
                e.select("p").unwrap();

                String html = e.ownText();
                int pos = html.indexOf("【内容简介】");

                // When the marker is present the intro starts at it, marker included; otherwise
                // the whole remaining text is kept.
                ni.intro = (pos < 0) ? html : html.substring(pos);
            }

            res.novels.add(ni);
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse resp, boolean dropImage,
                                boolean inclImage, boolean makeList, ChapterContent cc, String tmpPath, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element td = doc.select("td > h1").first();

        if (td == null) {
            result.unexpected = true;
            return;
        }

        // The td holding the chapter h1 is taken, and its child elements are the candidates for
        // the chapter body.
        td = td.parent();

        Elements divs = td.children();
        if (divs.size() == 0) {
            result.unexpected = true;
            return;
        }

        // The child with the longest text wins and ties keep the earlier one, because the test is
        // strictly greater; lengths 10, 500, 500 select the second child.
        Element target = divs.first();
        int maxLen = target.text().length();

        for (int i = 1, size = divs.size(); i < size; i++) {
            Element e = divs.get(i);
            int len = e.text().length();

            if (len > maxLen) {
                maxLen = len;
                target = e;
            }
        }

        // Links whose href starts with /zhsbook are unwrapped, keeping their text in the chapter
        // but dropping the anchor tags.
        target.select("a[href^=/zhsbook]").unwrap();

        cleanElement(target, true);

        fixImages(target, baseUrl, dropImage, inclImage, tmpPath, cc, true);

        cc.content = target.html();
    }

    @Override
    protected void parseNovelList(String playUrl, Document doc, SiteResponse resp, NovelListResult result) {
        // Listing pages use the same row layout and pager as search results but have no
        // single-book fallback.
        Elements tds = doc.select("table.updating > tbody > tr");
        if (tds.isEmpty())
            return;

        for (Element td : tds) {
            if (td.children().size() == 0)
                continue;

            Elements as = td.select("a");
            if (as.size() == 0)
                continue;

            Element a = as.get(1);

            Novel ni = new Novel(this);
            ni.name = a.text();
            ni.url = a.absUrl("href");
            ni.author = td.child(3).text();
            ni.intro = td.child(2).text();
            ni.update = td.child(4).text();

            result.novels.add(ni);
        }

        if (result.novels.size() > 1) {
            Element ele = doc.select("div.wd4.bor2 > a:contains(下一)").first();
            if (ele != null) {
                result.nextpageurl = ele.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String tmpPath, List<ChapterLink> chs, FetchStatus clr) {
        Elements lis = doc.select("td.chapterlist > a");
        if (lis.isEmpty())
            return;

        for (Element li : lis) {
            String curl = li.absUrl("href");
            // Only links whose absolute URL contains "zhsread" become chapters; other anchors in
            // the list cell are skipped.
            if (!curl.contains("zhsread"))
                continue;

            ChapterLink ch = new ChapterLink();
            ch.name = li.text();
            ch.url = curl;

            chs.add(ch);
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String ignored) throws IOException {
        SiteResponse resp;

        try {
            resp = super.fetchChapterList(url, ignored);
        } catch (java.net.UnknownHostException e) {
            String sturl = replaceUrlHost(url, "tw.zhsxs.com");
            resp = super.fetchChapterList(sturl, ignored);
        }

        return resp;
    }

    @Override
    protected SiteResponse fetchUrl(String url, int offset, String post) throws IOException {
        SiteResponse resp;

        try {
            resp = super.fetchUrl(url, offset, post);
        } catch (java.net.UnknownHostException e) {
            String sturl = replaceUrlHost(url, "tw.zhsxs.com");
            resp = super.fetchUrl(sturl, offset, post);
        }

        return resp;
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String id = null;

        if (segs.size() >= 1) {
            String seg = segs.get(0).toLowerCase();

            // For a first segment such as "info-40800" the digits after the first dash give the id
            // "40800".
            if (seg.startsWith("info-") || seg.startsWith("read-") || seg.startsWith("chapter-")) {

                Matcher m = Pattern.compile("\\-(\\d+)").matcher(seg);

                if (m.find())
                    id = m.group(1);

            } else if (segs.size() >= 2 && (seg.endsWith("book") || seg.endsWith("chapter") || seg.endsWith("read"))) {

                // For two-segment paths such as /zhsbook/40800.html the first digit run of the
                // second segment gives "40800".
                Matcher m = Pattern.compile("\\d+").matcher(segs.get(1));

                if (m.find())
                    id = m.group();
            }
        }

        // All recognised forms collapse to the chapter-index page named after the id; anything
        // else yields null.
        return (id == null) ? null : "http://www.zhsxs.com/zhschapter/" + id + ".html";
    }

    @Override
    public String getBookId(String url) {
        // "40800.html" becomes "40800"; a URL with an empty path gives null.
        String id = Uri.parse(url).getLastPathSegment();
        return (id == null) ? null : id.replace(".html", "");
    }

    @Override
    protected SiteResponse fetchByUrl(String url) throws IOException {
        SiteResponse resp;

        try {
            resp = super.fetchByUrl(url);
        } catch (java.net.UnknownHostException e) {
            String sturl = replaceUrlHost(url, "tw.zhsxs.com");
            resp = super.fetchByUrl(sturl);
        }

        return resp;
    }

    // the cover image is named after the numeric id in the last path segment
    @Override
    public String transformUrl(String url, boolean dropImage) {
        String id = Uri.parse(url).getLastPathSegment();

        if (id == null)
            return null;

        // A last segment of "40800.html" yields a cover path ending in "40800.jpg"; a segment
        // without such digits gives null.
        Matcher m = Pattern.compile("(\\d+).html").matcher(id);

        return m.find() ?
                "http://www.zhsxs.com/images/zhsid/" + m.group(1) + ".jpg" : null;
    }

    @Override
    protected SiteResponse fetchVerified(String vkey, String url, String vcode) throws IOException {
        SiteResponse resp;

        try {
            resp = super.fetchVerified(vkey, url, vcode);
        } catch (java.net.UnknownHostException e) {
            // Both the verification key and the target URL are moved to the mirror host before the
            // retry.
            String stVkey = replaceUrlHost(vkey, "tw.zhsxs.com");
            String sturl = replaceUrlHost(url, "tw.zhsxs.com");

            resp = super.fetchVerified(stVkey, sturl, vcode);
        }

        return resp;
    }
}
