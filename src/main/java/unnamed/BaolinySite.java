/*
 * Adapts one GBK-encoded novel site to the NovelSite base by building its requests and turning the
 * returned HTML into Novel, ChapterLink and chapter-content results with jsoup selectors. Each
 * fetch method and search sends one request and, if the reply is a 404, waits 250 ms and sends it
 * once more. Results are written into caller-supplied result objects, and a missing layout leaves
 * them empty or flags an error. resolveUrl maps mobile-style or numeric book paths to one desktop
 * index page, and getBookId takes the first path segment, which buildSearchUrl and transformUrl
 * both rely on.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class BaolinySite extends NovelSite {
    BaolinySite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.baoliny.com";
    }

    @Override
    protected String getSiteName() {
        return "風云小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.baoliny.com/20/index.html";
    }

    @Override
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean full) {
        // Takes only the heading's own text, so text inside nested child elements of the h1 is
        // left out of the title.
        Element h1 = doc.select("div.readerListHeader > h1").first();
        return h1 == null ? null : h1.ownText().trim();
    }

    @Override
    protected void search(int searchtype, String query, String key, boolean tradify, NovelPageResult result) throws IOException {
        Context context = getContext();
        String uri = "http://www.baoliny.com/modules/article/search.php";
        String kstr = key;
        if (tradify) {
            ChineseConverter icc = ChineseConverter.getInstance(context);
            kstr = icc.convert(key, false);
        }
        String skey = (searchtype == 1) ? "articlename" : "author";
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(uri).addFormParam(new FormParam("searchtype", skey), new FormParam("searchkey", kstr)).build();
        SiteResponse httpRsp = execute(req);
        // A 404 gets exactly one retry after a short pause; any other failure goes straight to the
        // error branch below.
        if (!httpRsp.isSuccessful() && httpRsp.code() == 404) {
            SystemClock.sleep(250);
            httpRsp = execute(req);
        }

        // A failure after the retry is reported as the status message with the code appended, for
        // example "Not Found (404)", and nothing is parsed.
        if (!httpRsp.isSuccessful()) {
            result.err = true;
            result.errmsg = httpRsp.message() + " (" + httpRsp.code() + ")";
            return;
        }
        parseSearchResults(httpRsp, result);
    }

    /**
     * Handles two reply shapes: a grid table of hits, or a single book page when the site sends
     * the search straight to one match.
     */
    @Override
    protected void parseSearchResults(SiteResponse httpRsp, NovelPageResult result) {
        Document doc = HtmlParser.parse(httpRsp.getBodyString(), httpRsp.getFinalUrl());
        Elements novels = doc.select("div#content > table.grid > tbody > tr");
        if (novels.size() >= 1) {
            // The first row of the grid is the column header, so it is dropped before rows are
            // read.
            novels.remove(0);
            for (Element novel : novels) {
                Elements row = novel.children();
                // Rows with fewer than five cells are skipped, since cells 0, 1, 2 and 4 are read
                // by position below.
                if (row.size() >= 5) {
                    String nname;
                    String nurl;
                    Element name = novel.child(0).select("a").first();
                    if (name != null) {
                        nname = name.text();
                        nurl = name.absUrl("href");
                    } else {
                        continue;
                    }
                    Novel info = new Novel(this);
                    info.name = nname;
                    info.url = nurl;
                    info.intro = novel.child(1).text();
                    info.update = novel.child(4).text();
                    info.author = novel.child(2).text();
                    result.novels.add(info);
                }
            }
            // A next-page link is looked for only when more than one novel was found. It falls
            // back to the last pager anchor when none is marked "next", and it is ignored if it
            // points back at the page just fetched, which keeps paging from looping.
            if (result.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null) next = doc.select("div.pagelink > a").last();
                if (next != null && !next.absUrl("href").equals(httpRsp.getFinalUrl())) {
                    result.nextpageurl = next.absUrl("href");
                }
            }
        } else {
            // No grid rows means the reply is a book page, so that page becomes a single hit with
            // its URL as the book URL.
            Element name = doc.select("div.readerListHeader > h1").first();
            if (name != null) {
                Novel info = new Novel(this);
                info.name = name.ownText();
                info.url = httpRsp.getFinalUrl();
                result.novels.add(info);
            }
        }
    }

    @Override
    protected void parseContent(String siteurl, String baseurl, SiteResponse httpRsp, boolean imasige, boolean stripLinks, boolean cacheable, ChapterContent result, String referer, ContentResult cr) throws IOException {
        Context context = getContext();
        Document doc = HtmlParser.parse(httpRsp.getBodyString(), httpRsp.getFinalUrl());
        // Content may sit in either a div or a p with the content id; if neither is present the
        // result is flagged as unexpected and left empty.
        Element div = doc.select("div#content").first();
        if (div == null) {
            div = doc.select("p#content").first();
            if (div == null) {
                cr.unexpected = true;
                return;
            }
        }
        cleanElement(div, true);
        fixImages(div, baseurl, imasige, stripLinks, referer, result, true);
        String content = div.html();
        // Strips every run of text enclosed in 【】 brackets from the chapter markup, for example
        // "abc【note】def" becomes "abcdef".
        Pattern p = Pattern.compile("【[^】]*】");
        Matcher m = p.matcher(content);
        m.find();
        content = m.replaceAll("");
        result.content = content;
    }

    @Override
    protected void parseNovelList(String siteurl, Document doc, SiteResponse httpRsp, NovelListResult result) {
        // Two listing layouts are supported: a plain list of entries, or the same grid table used
        // by search results.
        Elements novels = doc.select("div#newscontent > div.l > ul > li");
        if (novels.isEmpty()) {
            novels = doc.select("div#content > table.grid > tbody > tr");
            // A grid with only its header row, or none, yields no novels.
            if (novels.size() <= 1) {
                return;
            }
            novels.remove(0);
            for (Element novel : novels) {
                Elements row = novel.children();
                if (row.size() >= 5) {
                    String nname;
                    String nurl;
                    Element name = novel.child(0).select("a").first();
                    if (name != null) {
                        nname = name.text();
                        nurl = name.absUrl("href");
                    } else {
                        continue;
                    }
                    Novel info = new Novel(this);
                    info.name = nname;
                    info.url = nurl;
                    info.intro = novel.child(1).text();
                    // Unlike the search parser, the update cell is trimmed here.
                    info.update = novel.child(4).text().trim();
                    info.author = novel.child(2).text();
                    result.novels.add(info);
                }
            }
            if (result.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null) next = doc.select("div.pagelink > a").last();
                if (next != null && !next.absUrl("href").equals(httpRsp.getFinalUrl())) {
                    result.nextpageurl = next.absUrl("href");
                }
            }
        } else {
            // In the list layout the update value is the first digits-dash-digits run in the
            // second cell's own text, for example "03-15". One matcher is reused across rows
            // through reset.
            Pattern status = Pattern.compile("\\d+\\-\\d+");
            Matcher sm = status.matcher("");
            for (Element novel : novels) {
                Elements row = novel.children();
                // List entries need at least three cells: name link, intro link plus update text,
                // and author.
                if (row.size() >= 3) {
                    Novel info = new Novel(this);
                    Element name = novel.child(0).select("a").first();
                    if (name != null) {
                        info.name = name.text();
                        info.url = name.absUrl("href");
                    } else {
                        continue;
                    }
                    Element intro = novel.child(1).select("a").first();
                    if (intro != null) info.intro = intro.text();
                    if (sm.reset(novel.child(1).ownText()).find()) {
                        info.update = sm.group();
                    }
                    info.author = novel.child(2).text();
                    result.novels.add(info);
                }
            }
            if (result.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null) next = doc.select("div.pagelink > a").last();
                if (next != null && !next.absUrl("href").equals(httpRsp.getFinalUrl())) {
                    result.nextpageurl = next.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse httpRsp, String chapterUrl, List<ChapterLink> result, FetchStatus status) {
        Context context = getContext();
        // Each table cell is a possible chapter; the list is built in page order.
        Elements chapters = doc.select("div.readerListShow > table.acss > tbody > tr > td");
        if (chapters.isEmpty()) {
            return;
        }
        isTraditionalChinese();
        ChineseConverter.getInstance(context);
        for (Element chapter : chapters) {
            ChapterLink info = new ChapterLink();
            Element ca = chapter.select("a").first();
            // A cell without a link is skipped if it has the vcss class; any other link-less cell
            // ends the list, so later cells are never read.
            if (ca == null) {
                if (chapter.hasClass("vcss")) continue;
                else break;
            }
            info.name = ca.text();
            info.url = ca.absUrl("href");
            result.add(info);
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String siteUrl, String chapterUrl) throws IOException {
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(siteUrl).build();
        SiteResponse httpResponse = execute(req);
        if (!httpResponse.isSuccessful() && httpResponse.code() == 404) {
            SystemClock.sleep(250);
            httpResponse = execute(req);
        }
        return httpResponse;
    }

    @Override
    protected SiteResponse fetchUrl(String url, int cachetime, String referer) throws IOException {
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse httpRsp = execute(req);
        if (!httpRsp.isSuccessful() && httpRsp.code() == 404) {
            SystemClock.sleep(250);
            httpRsp = execute(req);
        }
        return httpRsp;
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String id) {
        // Builds a mobile info page address from the book id, so the input must be a URL whose
        // first path segment is that id.
        return "http://m.baoliny.com/info-" + getBookId(id) + "/";
    }

    @Override
    public String getBookId(String url) {
        // Returns the first path segment as is, for example "123" for a path of "/123/index.html".
        return Uri.parse(url).getPathSegments().get(0);
    }

    @Override
    public String resolveUrl(String url) {
        Matcher m;
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String id = null;
        // Mobile paths such as "info-123" or "wapbook-123" yield the digits after the first dash,
        // here "123". A numeric first segment counts only when at least one more segment follows,
        // for example "123/index.html". Anything else gives no id and a null result.
        if (segments.size() >= 1) {
            id = segments.get(0).toLowerCase();
            if (id.startsWith("info-") || id.startsWith("wapbook-")) {
                id = null;
                m = Pattern.compile("\\-(\\d+)").matcher(segments.get(0));
                if (m.find()) id = m.group(1);
            } else if (segments.size() >= 2 && TextUtils.isDigitsOnly(id)) {
                // a numeric first segment is already the id
            } else {
                id = null;
            }
        }
        if (id == null) return null;
        return "http://www.baoliny.com/" + id + "/index.html";
    }

    @Override
    protected SiteResponse fetchByUrl(String url) throws IOException {
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse httpRsp = execute(req);
        if (!httpRsp.isSuccessful() && httpRsp.code() == 404) {
            SystemClock.sleep(250);
            httpRsp = execute(req);
        }
        return httpRsp;
    }

    @Override
    public String transformUrl(String url, boolean isCover) {
        // The cover path is derived from the book id: the directory is the id minus its last three
        // digits, so id "12345" gives directory "12" and file path "12/12345/12345/s.jpg". Ids of
        // three characters or fewer use directory "0", for example "0/42/42/s.jpg". isCover is not
        // consulted.
        String id = getBookId(url);
        if (id == null) return null;
        String surl;
        if (id.length() > 3) {
            surl = "http://www.baoliny.com/files/article/image/" + id.substring(0, id.length() - 3) + "/" + id + "/" + id + "/s.jpg";
        } else {
            surl = "http://www.baoliny.com/files/article/image/0/" + id + "/" + id + "/s.jpg";
        }
        return surl;
    }

    @Override
    protected SiteResponse fetchVerified(String encoding, String siteUrl, String referer) throws IOException {
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(siteUrl).build();
        SiteResponse httpRsp = execute(req);
        if (!httpRsp.isSuccessful() && httpRsp.code() == 404) {
            SystemClock.sleep(250);
            httpRsp = execute(req);
        }
        return httpRsp;
    }
}
