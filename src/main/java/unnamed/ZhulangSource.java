/*
 * Adapts NovelSite to a UTF-8 novel site that needs cookies and serves its pages from several
 * hosts. search, fetchChapterList, fetchUrl and fetchVerified first request with redirects
 * disabled and, if that response is not successful, repeat the same request with default redirect
 * handling. The parse methods scrape search results, ranking tables, grouped chapter catalogs and
 * chapter bodies into Novel, ChapterLink and ChapterContent records. Book ids are the first path
 * segment of the canonical URL from resolveUrl, and transformUrl builds cover image paths from the
 * first four digits of that id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ZhulangSource extends NovelSite {

    ZhulangSource(Context ctx, NovelSiteConfig ss) {
        super(ctx, ss);
    }

    @Override
    protected int getSiteIndex() {
        return 33;
    }

    @Override
    protected String getSiteTag() {
        return "www.zhulang.com";
    }

    @Override
    protected String getSiteName() {
        return "逐浪小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.zhulang.com/519284/";
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean convToTC) {
        Element ele = doc.select("div.cover-tit > h2").last();
        // The last matching h2 is used, and ownText leaves out text held in its child elements.
        return (ele == null) ? null : ele.ownText().trim();
    }

    @Override
    protected void search(int stype, String url, String ks, boolean sc, NovelPageResult res) throws IOException {
        Context ctx = getContext();

        if (sc)
            ks = ChineseConverter.getInstance(ctx).convert(ks, false);

        url = "http://www.zhulang.com/search/index.html";

        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url)
                .addFormParam(new FormParam("k", ks)).setFollowRedirects(false).build());
        if (!resp.isSuccessful()) {
            resp = execute(new SiteRequest.RequestBuilder().setUrl(url)
                    .addFormParam(new FormParam("k", ks)).build());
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

        Elements dls = doc.select("div.sch-res-list > ul > li > dl");
        if (dls.isEmpty())
            return;

        // Shared matcher for the first digit-dash-digit-dash-digit run, reset for each result.
        Matcher mat = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

        for (Element dl : dls) {
            Element a = dl.select("dt > a").first();
            if (a == null)
                continue;

            Novel ni = new Novel(this);

            ni.url = a.absUrl("href");
            ni.name = a.text().trim();

            Element ee1 = dl.select("dt > a > img").first();
            // The cover is stored as the raw data-src value and, unlike the book link, is not
            // resolved against the page URL.
            if (ee1 != null)
                ni.cover = ee1.attr("data-src");

            ee1 = dl.select("dt > a.book-author").first();
            if (ee1 != null)
                ni.author = ee1.text().trim();

            ee1 = dl.select("dd > p.book-summ").first();
            if (ee1 != null)
                ni.intro = ee1.text().trim();

            ee1 = dl.select("dd > p.book-info").first();
            // An update is set only when the book-info paragraph contains such a digit run.
            if (ee1 != null && mat.reset(ee1.text()).find())
                ni.update = mat.group();

            res.novels.add(ni);
        }

        if (res.novels.size() > 1) {
            // As elsewhere, the next-page link is only read when two or more novels were found.
            Element next = doc.select("div.page > div > a.next").first();

            if (next != null)
                res.nextpageurl = next.absUrl("href");
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse resp, boolean dropImage,
                                boolean inclImage, boolean makeList, ChapterContent cc, String tmpPath, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element ctn = doc.select("div.read-content").first();
        if (ctn == null) {
            result.unexpected = true;
            return;
        }

        Matcher m = Pattern.compile("\r|\n").matcher("");

        // Info blocks, style and cite elements are removed before the generic cleanup, so their
        // text never reaches the chapter body.
        ctn.select("div.textinfo").remove();
        ctn.select("style").remove();
        ctn.select("cite").remove();

        cleanElement(ctn, true);

        fixImages(ctn, baseUrl, dropImage, inclImage, tmpPath, cc, true);

        // CR and LF characters are stripped from the serialized HTML only when at least one is
        // present.
        cc.content = m.reset(ctn.html()).find() ? m.replaceAll("") : ctn.html();
    }

    @Override
    protected void parseNovelList(String ignored, Document doc, SiteResponse resp, NovelListResult result) {
        Elements trs = doc.select("div.ranking-con > table > tbody > tr");
        if (trs.isEmpty())
            return;

        Matcher mat = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

        for (Element tr : trs) {
            // Ranking rows need at least three cells: cell 0 holds the title link and an optional
            // intro link, cell 1 the author and cell 2 the update text; no pager link is read for
            // these pages.
            if (tr.children().size() < 3)
                continue;

            Element a = tr.child(0).select("div > a").first();
            if (a == null)
                continue;

            Novel ni = new Novel(this);
            ni.name = a.text();
            ni.url = a.absUrl("href");

            if (ni.url == null)
                continue;

            Element ee1 = tr.child(0).select("span > a").first();
            // The intro is taken only when that link's trimmed text is not empty.
            if (ee1 != null && !TextUtils.isEmpty(ee1.text().trim()))
                ni.intro = ee1.text().trim();

            ni.author = tr.child(1).text();
            if (mat.reset(tr.child(2).text().trim()).find())
                ni.update = mat.group();

            result.novels.add(ni);
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String tmpPath, List<ChapterLink> chs, FetchStatus clr) {
        Elements uls = doc.select("div.catalog-box");
        if (uls.isEmpty())
            return;

        for (Element ul : uls) {

            Element ee1 = ul.select("div.catalog-tit > h2").first();
            if (ee1 != null) {
                // Each catalog box first adds an entry with a name and no url for its heading,
                // then its chapter links; a box with a heading but no chapters still adds the
                // heading entry.
                ChapterLink ci = new ChapterLink();
                ci.name = ee1.text();

                chs.add(ci);
            }

            Elements lis = ul.select("div.chapter-list > ul > li > a");
            if (lis.size() == 0)
                continue;

            for (Element li : lis) {
                ChapterLink ch = new ChapterLink();
                ch.name = li.text();
                ch.url = li.absUrl("href");

                chs.add(ch);
            }
        }
    }

    @Override
    protected String buildSearchUrl(String url) {
        // The host is moved to the mobile subdomain first and the scheme is then forced to https.
        url = replaceUrlHost(url, "m.zhulang.com");
        return replaceUrlScheme(url, "https");
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String ignored) throws IOException {
        // replace the host => book.zhulang.com
        url = buildChapterUrl(url);

        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl(url).setFollowRedirects(false).build());
        if (!resp.isSuccessful()) {
            resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        }

        return resp;
    }

    @Override
    protected SiteResponse fetchUrl(String url, int offset, String post) throws IOException {
        // The URL is first rewritten by rewriteUrlPage for the requested offset, then fetched with
        // the two-step redirect approach.
        url = rewriteUrlPage(url, offset);

        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url)
                .setFollowRedirects(false).build());
        if (!resp.isSuccessful()) {
            resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        }

        return resp;
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceUrlHost(url, "book.zhulang.com");
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String bid = null;

        if (segs.size() >= 1) {
            bid = segs.get(0);

            // For /book/x/book_id/123456.html the first digit run of the fourth segment gives
            // "123456"; book or reward paths without "book_id" as third segment give null.
            if (bid.equalsIgnoreCase("book") || bid.equalsIgnoreCase("reward")) {
                if (segs.size() >= 4 && segs.get(2).equalsIgnoreCase("book_id")) {
                    Matcher m = Pattern.compile("\\d+").matcher(segs.get(3));
                    bid = m.find() ? m.group() : null;
                } else {
                    bid = null;
                }
            } else if (!UrlUtils.isDigitsOnly(bid)) {
                bid = null;
            }
        }

        return (bid == null) ? null : "http://www.zhulang.com/" + bid + "/";
    }

    @Override
    public String getBookId(String url) {
        // The id is the first path segment, "519284" for the canonical /519284/.
        return Uri.parse(url).getPathSegments().get(0);
    }

    @Override
    public String transformUrl(String url, boolean dropImage) {
        String id = getBookId(url);
        // Ids shorter than six characters give no cover URL.
        if (id.length() < 6)
            return null;

        // The first two digits name a folder and the next two are parsed as an int, dropping a
        // leading zero: "510284" gives folders "51" and "2" and file "510284.jpg".
        String part1 = id.substring(0, 2);
        String part2 = id.substring(2, 4);

        return "http://images.zhulang.com/book_cover/image/" +
                part1 + "/" + Integer.parseInt(part2) + "/" + id + ".jpg";
    }

    @Override
    protected SiteResponse fetchVerified(String vkey, String url, String vcode) throws IOException {
        // Only url is fetched here, with the same redirects-off attempt followed by a default
        // retry when the first response is not successful.
        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url)
                .setFollowRedirects(false).build());
        if (!resp.isSuccessful())
            resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());

        return resp;
    }
}
