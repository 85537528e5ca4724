/*
 * Adapts the shared NovelSite base to one GBK-encoded novel site by supplying its constants and
 * scraping its pages with jsoup. search builds a keyword query URL, executes it and passes the
 * response to parseSearchResults, whose list-item scraping is repeated in parseNovelList.
 * parseContent and parseChapterList turn chapter and index pages into ChapterContent and
 * ChapterLink records. resolveUrl reduces any book page URL to the canonical book root, and
 * getBookId joins that root's first two path segments into an id.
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

public class YmltSource extends NovelSite {

    public YmltSource(Context ctx, NovelSiteConfig ss) {
        super(ctx, ss);
    }

    @Override
    protected String getSiteTag() {
        return "www.ymlt.net";
    }

    @Override
    protected String getSiteName() {
        return "印摩羅天言情小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.ymlt.net/book2/33838/";
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean convToTC) {
        // The title is the first h2 directly under div.block_txt2, trimmed; a page without that
        // block yields null rather than an empty string.
        Element ele = doc.select("div.block_txt2 > h2").first();
        return (ele == null) ? null : ele.text().trim();
    }

    @Override
    protected void search(int stype, String url, String ks, boolean sc, NovelPageResult res) throws IOException {
        // When sc is set, the keyword is run through ChineseConverter before encoding, and the
        // converted text is what the server receives.
        if (sc)
            ks = ChineseConverter.getInstance(getContext()).convert(ks, false);

        StringBuilder sbuf = new StringBuilder("http://www.ymlt.net/search.php");

        // Only stype 1 selects keytype=1; every other value, for example 0 or 3, falls through to
        // keytype=2.
        if (stype == 1)
            sbuf.append("?keytype=1&keyboard=");
        else
            sbuf.append("?keytype=2&keyboard=");

        // The keyword is percent-encoded in the same GBK charset that getEncoding reports, so each
        // CJK character becomes two escaped bytes.
        sbuf.append(URLEncoder.encode(ks, getEncoding()));
        sbuf.append("&submit=");

        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl(sbuf.toString())
                .build());
        // The request is sent once; on a non-success status the message and code, for example "Not
        // Found (404)", go into res and parsing is skipped.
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
        Element art = doc.select("div.article").first();

        // A missing article block or an empty item list returns with res unchanged and without
        // setting the error flag.
        if (art == null)
            return;

        Elements lis = art.select("ul > li.iname");
        if (lis.isEmpty())
            return;

        // One Matcher is compiled before the loop and reset for each item; it takes the first run
        // of three dash-separated digit groups, so item text "abc 12-3-45 xyz" gives update
        // "12-3-45".
        Matcher mat = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

        for (Element li : lis) {
            // Only anchors whose href starts with /book make an entry; items lacking one are
            // skipped silently.
            Element a = li.select("a[href^=/book]").first();

            if (a != null) {
                Novel ni = new Novel(this);

                // The corner brackets around the title are stripped, so "《Name》" becomes "Name".
                ni.name = a.text().trim().replaceAll("《|》", "");
                ni.url = a.absUrl("href");

                Element e1 = li.select("a[href^=/writer]").first();
                if (e1 != null)
                    ni.author = e1.text().trim();

                if (mat.reset(li.text()).find())
                    ni.update = mat.group();

                Element e2 = li.select("i").first();
                if (e2 != null)
                    ni.intro = e2.text();

                res.novels.add(ni);
            }
        }

        // The pager link is only looked up when at least two novels were collected; with zero or
        // one result nextpageurl stays unset.
        if (res.novels.size() > 1) {
            Element next = doc.select("div.page > a:contains(下页)").first();

            if (next != null) {
                res.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse resp, boolean dropImage,
                                boolean inclImage, boolean makeList, ChapterContent cc, String tmpPath, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element ctn = doc.select("div#nr1").first();
        // Without the div#nr1 container the result is flagged unexpected and cc.content is left
        // untouched.
        if (ctn == null) {
            result.unexpected = true;
            return;
        }

        Matcher m = Pattern.compile("\r|\n").matcher("");

        // cleanElement runs before fixImages, so image handling only sees what survives the
        // cleanup.
        cleanElement(ctn, true);

        fixImages(ctn, baseUrl, dropImage, inclImage, tmpPath, cc, true);

        // All CR and LF characters are removed from the serialized HTML; when find reports none,
        // the HTML is used as it is.
        cc.content = m.reset(ctn.html()).find() ? m.replaceAll("") : ctn.html();
    }

    @Override
    protected void parseNovelList(String playUrl, Document doc, SiteResponse resp, NovelListResult result) {
        // Author pages take a separate branch: each link in the blockW list becomes an authoronly
        // novel carrying only name and url, and no pager link is read.
        if (playUrl.contains("/writer/writer")) {
            Element ele = doc.select("div.article > div.blockW").first();

            if (ele == null)
                return;

            Elements lis = ele.select("ul > li > a");

            if (lis.isEmpty())
                return;

            for (Element li : lis) {
                Novel ni = new Novel(this);
                ni.name = li.text();
                ni.url = li.absUrl("href");
                ni.authoronly = true;

                result.novels.add(ni);
            }

            return;
        }

        Elements lis = doc.select("ul > li.iname");
        if (lis.isEmpty())
            return;

        Matcher mat = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

        for (Element li : lis) {
            // Here the href only has to contain /book (*=), not start with it as in
            // parseSearchResults, so absolute links are accepted too.
            Element e1 = li.select("a[href*=/book]").first();
            if (e1 != null) {
                Novel ni = new Novel(this);
                ni.name = e1.text().trim().replaceAll("《|》", "");
                ni.url = e1.absUrl("href");

                Element ee1 = li.select("a[href^=/writer]").first();
                if (ee1 != null)
                    ni.author = ee1.text().trim();

                if (mat.reset(li.text()).find())
                    ni.update = mat.group();

                Element ee3 = li.select("i").first();
                if (ee3 != null)
                    ni.intro = ee3.text();

                result.novels.add(ni);
            }
        }

        if (result.novels.size() > 1) {
            Element next = doc.select("div.page > a:contains(下页)").first();

            if (next != null) {
                result.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String tmpPath, List<ChapterLink> chs, FetchStatus clr) {
        Elements lis = doc.select("ul.chapter > ul > li > a");
        if (lis.isEmpty())
            return;

        for (Element li : lis) {
            if (li.text().trim().length() == 0) // skip empty chapters
                continue;

            ChapterLink ch = new ChapterLink();
            // The emptiness test trims, but the stored name keeps the link text untrimmed.
            ch.name = li.text();
            ch.url = li.absUrl("href");

            chs.add(ch);
        }
    }

    @Override
    public String resolveUrl(String url) {
        String id = null;

        {
            List<String> segs = Uri.parse(url).getPathSegments();

            if (segs.size() >= 2) {
                // Only the first segment is lowercased; the path /Book2/33838/5.html becomes the
                // site root plus "book2/33838/", and paths with fewer than two segments or another
                // first segment give null.
                String seg = segs.get(0).toLowerCase();
                if (seg.startsWith("book")) {
                    id = "http://www.ymlt.net/" + seg + "/" + segs.get(1) + "/";
                }
            }
        }

        return id;
    }

    @Override
    public String getBookId(String url) {
        List<String> segs = Uri.parse(url).getPathSegments();
        // The id joins the first two segments without lowercasing, so /book2/33838/ gives
        // "book2_33838"; callers are expected to pass a path with at least two segments.
        return segs.get(0) + "_" + segs.get(1);
    }
}
