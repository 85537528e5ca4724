/*
 * Reads books from two related novel sites, chosen by the adult flag passed at construction. That
 * flag switches host names, page selectors and gate handling throughout. Each fetch of a chapter
 * list, raw page or chapter content calls passGateForms after a successful first response, so an
 * age or alarm form found on the page is submitted and the page is requested again. Login pages
 * are detected while parsing titles, content and chapter lists, and each becomes a message telling
 * the user to log in. parseChapterList follows next-page links by calling itself with the same
 * output list.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PopoSource extends NoSearchBaseSource {

    /**
     * Fixed at construction; chooses the host names and the parsing and gate paths used by every
     * method.
     */
    private boolean adultSite;

    public PopoSource(Context context, NovelSiteConfig siteConfig, boolean adult) {
        super(context, siteConfig);

        adultSite = adult;
    }

    // Submits the gate form found on the page, if any, and returns the last response
    private SiteResponse passGateForms(SiteResponse resp) throws IOException {
        // The request URL, not the final URL, is both the base for resolving the form action and
        // the page requested again after submitting.
        String url = resp.getRequest().getUrl();

        Document doc = HtmlParser.parse(resp.getBodyString(), url);

        // Adult site: the alarm form is posted to its action with the page as referrer. If that
        // succeeds, the original URL is fetched again without following redirects, and a 302
        // response is closed before being returned.
        if (isAdultSite()) {
            Element forma = doc.select("form#alarm-form").first();
            if (forma != null) {
                String action = forma.absUrl("action");

                SiteRequest rqb = new SiteRequest.RequestBuilder()
                        .setUrl(action)
                        .setHasFormParams(true)
                        .setReferrer(url)
                        .build();
                resp = execute(rqb);

                if (resp.isSuccessful()) {
                    SiteRequest rqc = new SiteRequest.RequestBuilder()
                            .setUrl(url)
                            .setFollowRedirects(false)
                            .build();
                    resp = execute(rqc);

                    if (resp.code() == 302) {
                        resp.close();
                    }
                }
            }
        } else {
            // Other site: the books form is posted with the book id, a fixed button value, type
            // articles, an empty cid, and PORF_TOKEN copied from the hidden input, or empty when
            // that input is absent.
            Element formb = doc.select("form#books-form").first();
            if (formb != null) {
                // resolveUrl yields .../books/<id>/articles, whose second path segment getBookId
                // returns; for example, /books/limit18/123 gives 123.
                String bookId = getBookId(resolveUrl(url));

                Element input = formb.select("input[name=PORF_TOKEN]").first();
                String token = (input == null) ? "" : input.attr("value");
                String action = formb.absUrl("action");

                List<FormParam> params = new ArrayList<>();
                params.add(new FormParam("Books[id]", bookId));
                params.add(new FormParam("yt0", "我已滿18歲，進入"));
                params.add(new FormParam("type", "articles"));
                params.add(new FormParam("cid", ""));
                params.add(new FormParam("PORF_TOKEN", token));

                SiteRequest rqb = new SiteRequest.RequestBuilder()
                        .setUrl(action)
                        .addFormParams(params)
                        .build();
                resp = execute(rqb);

                // Only after a successful submit is the original page fetched again. Otherwise the
                // form's own response is returned.
                if (resp.isSuccessful()) {
                    SiteRequest rqc = new SiteRequest.RequestBuilder()
                            .setUrl(url)
                            .build();
                    resp = execute(rqc);
                }
            }
        }

        // When no gate form is on the page, the incoming response is returned untouched.
        return resp;
    }

    private boolean isLoginPage(Document doc) {
        // Either a heading with the login text or an account input field marks the page as a login
        // page.
        Element e1 = doc.select("div > h3:contains(會員登入)").first();
        if (e1 == null) {
            e1 = doc.select("div.setting > input[name=account]").first();
        }

        return e1 != null;
    }

    private boolean isAdultSite() {
        return adultSite;
    }

    @Override
    protected int getSiteIndex() {
        return 14;
    }

    @Override
    protected String getSiteTag() {
        return isAdultSite() ? "www.po18.tw" : "www.popo.tw";
    }

    @Override
    protected String getSiteName() {
        return "POPO 原創市集";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getBackupHost() {
        return isAdultSite() ? "https://members.po18.tw/apps/login.php" : "https://members.popo.tw/apps/login.php";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected boolean hasLoginCookie() {
        return true;
    }

    @Override
    protected boolean hasSavedCookie() {
        Map<String, String> ma = getCookieMap();
        // A saved login counts only when all five authtoken cookies are present.
        return ma.containsKey("authtoken1")
                && ma.containsKey("authtoken2")
                && ma.containsKey("authtoken3")
                && ma.containsKey("authtoken4")
                && ma.containsKey("authtoken5");
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean trustedEncoding) {
        // On a login page, the instruction is returned in place of a title so the user sees it.
        if (isLoginPage(doc)) return "請先登入. 如果已經登入, 請先登出再登入看看.";

        Element e1 = doc.select("div.bookinfo > h1.BookName").first();
        // The three selectors are tried in order, covering different page layouts.
        if (e1 == null) e1 = doc.select("h3.title").first();

        if (e1 == null) e1 = doc.select("div.book_info > h1.book_name").first();

        return e1 == null ? null : e1.text().trim();
    }

    @Override
    protected void parseContent(String t, String url, SiteResponse resp, boolean checkUrl, boolean forceOrigin, boolean enableProxy, ChapterContent cc, String options, ContentResult ret) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        if (isLoginPage(doc)) {
            ret.err = true;
            ret.errmsg = "請先登入. 如果已經登入, 請先登出再登入看看.";
            return;
        }

        Element e1 = doc.select("div.read-txt").first();
        if (e1 == null) {
            // The adult site falls back to the whole body when there is no reading container. The
            // other site flags the page as unexpected instead.
            if (isAdultSite()) {
                e1 = doc.select("body").first();
            } else {
                ret.unexpected = true;
                return;
            }
        }

        Matcher br = Pattern.compile("\r|\n").matcher("");

        // h1 elements are removed, and span wrappers are unwrapped so their text stays, before the
        // generic cleaning and image fixing run.
        e1.select("h1").remove();
        e1.select("span").unwrap();
        cleanElement(e1, true);
        fixImages(e1, url, checkUrl, forceOrigin, options, cc, true);

        br.reset(e1.html()).find();
        // Line breaks are removed first, then stripSeparators runs on the single-line HTML.
        cc.content = stripSeparators(br.replaceAll(""));
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String options, List<ChapterLink> ch, FetchStatus fs) {
        if (isLoginPage(doc)) {
            fs.err = true;
            fs.errmsg = "請先登入. 如果已經登入, 請先登出再登入看看.";
            return;
        }

        if (isAdultSite()) {
            // Adult site rows: a linked name becomes a chapter with an absolute URL. An unlinked
            // name becomes an entry without a URL, marked vip when the red button is present.
            Elements els = doc.select("div.chapter_list div.c_l");
            if (!els.isEmpty()) {
                for (Element el : els) {
                    Element a = el.select("div.l_chaptname > a").first();
                    if (a == null) {
                        Element span = el.select("div.l_chaptname").first();
                        if (span != null) {
                            ChapterLink cl = new ChapterLink();
                            cl.name = span.text();
                            cl.vip = el.select("div.l_btn > a.btn_L_red").first() != null;
                            ch.add(cl);
                        }
                    } else {
                        ChapterLink cl = new ChapterLink();
                        cl.name = a.text();
                        cl.url = a.absUrl("href");
                        ch.add(cl);
                    }
                }

                // The next-page anchor is the ".num" link containing ">". Its page is fetched with
                // the current page as referrer, and the recursive call appends to the same list.
                // Recursion stops when there is no such link or when it points at the current URL.
                Element enext = doc.select("div.page > a.num:contains(>)").first();
                if (enext != null) {
                    try {
                        String nexturl = enext.absUrl("href");
                        if (!nexturl.equalsIgnoreCase(url)) {
                            SiteRequest rq = new SiteRequest.RequestBuilder().setUrl(nexturl).setReferrer(url).build();
                            SiteResponse rs = execute(rq);
                            if (rs.isSuccessful()) {
                                Document d0 = HtmlParser.parse(rs.getBodyString(), rs.getFinalUrl());
                                parseChapterList(d0, nexturl, rs, options, ch, fs);
                            } else {
                                // A failure on any later page clears the whole list and sets the
                                // error, so a partial chapter list is never returned.
                                ch.clear();
                                fs.err = true;
                                fs.errmsg = rs.message() + " (" + rs.code() + ")";
                            }
                        }
                    } catch (IOException e) {
                        ch.clear();
                        fs.err = true;
                        fs.errmsg = e.toString();
                    } catch (Exception e) {
                        // Errors other than IO are also logged before being reported the same way.
                        LOG.error("", e);
                        ch.clear();
                        fs.err = true;
                        fs.errmsg = e.toString();
                    }
                }
            }
        } else {
            // Other site rows: an unlinked row is marked vip when a price span is present.
            Elements els = doc.select("div.items > div.clist");
            if (!els.isEmpty()) {
                for (Element el : els) {
                    Element a = el.select("div.c2 > a.cname").first();
                    if (a == null) {
                        Element t = el.select("div.c2").first();
                        if (t != null) {
                            ChapterLink cl = new ChapterLink();
                            cl.name = t.text();
                            cl.vip = el.select("div.c4_text > span.money").first() != null;
                            ch.add(cl);
                        }
                    } else {
                        ChapterLink cl = new ChapterLink();
                        cl.name = a.text();
                        cl.url = a.absUrl("href");
                        ch.add(cl);
                    }
                }

                Element enext = doc.select("div.pagenum a > img[src*=icon-page-next]").first();
                if (enext != null) {
                    // The selector matches the next-page icon image; its parent anchor carries the
                    // href.
                    enext = enext.parent();
                    try {
                        String nexturl = enext.absUrl("href");
                        if (!nexturl.equalsIgnoreCase(url)) {
                            SiteRequest rq = new SiteRequest.RequestBuilder().setUrl(nexturl).setReferrer(url).build();
                            SiteResponse rs = execute(rq);
                            if (rs.isSuccessful()) {
                                Document d0 = HtmlParser.parse(rs.getBodyString(), rs.getFinalUrl());
                                parseChapterList(d0, nexturl, rs, options, ch, fs);
                            } else {
                                ch.clear();
                                fs.err = true;
                                fs.errmsg = rs.message() + " (" + rs.code() + ")";
                            }
                        }
                    } catch (IOException e) {
                        ch.clear();
                        fs.err = true;
                        fs.errmsg = e.toString();
                    } catch (Exception e) {
                        LOG.error("", e);
                        ch.clear();
                        fs.err = true;
                        fs.errmsg = e.toString();
                    }
                }
            }
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String options) throws IOException {
        SiteRequest rq = new SiteRequest.RequestBuilder().setUrl(url).build();
        // A failed first response is returned as is; only a successful one goes through the gate
        // check.
        SiteResponse rs = execute(rq);
        if (rs.isSuccessful()) {
            rs = passGateForms(rs);
        }
        return rs;
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    protected String buildSearchUrl(String id) {
        String bookId = getBookId(id);
        return "https://" + (isAdultSite() ? "www.po18.tw" : "m.popo.tw") + "/books/" + bookId;
    }

    @Override
    public String getBookId(String url) {
        // Needs at least two path segments; with fewer, get(1) throws IndexOutOfBoundsException.
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override
    protected SiteResponse fetchRaw(String url) throws IOException {
        SiteRequest rq = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse rs = execute(rq);
        if (rs.isSuccessful()) {
            rs = passGateForms(rs);
        }
        return rs;
    }

    @Override
    public String resolveUrl(String url) {
        String bookId = null;

        List<String> parts = Uri.parse(url).getPathSegments();
        // For example, /books/limit18/123 gives 123, /books/123 gives 123, /books/abc gives null,
        // and /books/limit18 alone gives null.
        if (parts.size() >= 2 && parts.get(0).equalsIgnoreCase("books")) {
            if (parts.get(1).equalsIgnoreCase("limit18")) {
                bookId = parts.size() > 2 ? parts.get(2) : null;
            } else {
                bookId = parts.get(1);
                if (!TextUtils.isDigitsOnly(bookId)) bookId = null;
            }
        }

        return (bookId == null) ? null : (isAdultSite() ? "https://www.po18.tw" : "https://www.popo.tw") + "/books/" + bookId + "/articles";
    }

    @Override
    public String transformUrl(String url, boolean chapter) {
        String coverUrl = null;

        // Only for non-chapter URLs: fetches the book page and returns the absolute cover image
        // URL. Chapter URLs, failed responses, a missing image or an IOException all give null.
        if (!chapter) {
            try {
                SiteRequest rq = new SiteRequest.RequestBuilder().setUrl(url).build();
                SiteResponse rs = execute(rq);

                if (rs.isSuccessful()) {
                    Document d0 = HtmlParser.parse(rs.getBodyString(), rs.getFinalUrl());
                    Element e1 = d0.select("img.cover-b").first();
                    if (e1 == null) {
                        e1 = d0.select("div.book_cover > img").first();
                    }
                    if (e1 != null) coverUrl = e1.absUrl("src");
                }
            } catch (IOException e) {
                coverUrl = null;
            }
        }

        return coverUrl;
    }

    @Override
    protected SiteResponse fetchVerified(String oriUrl, String curUrl, String options) throws IOException {
        String contentUrl = null;
        String referer = null;

        if (isAdultSite()) {
            referer = replaceHost(curUrl, "https", "www.po18.tw");
            contentUrl = referer.replace("articles", "articlescontent");
        } else {
            contentUrl = replaceHost(curUrl, "https", "www.popo.tw");
        }

        SiteRequest rqb = new SiteRequest.RequestBuilder().setUrl(contentUrl).setReferrer(referer).build();
        SiteResponse rsb = execute(rqb);

        if (rsb.isSuccessful()) {
            rsb = passGateForms(rsb);
        }
        return rsb;
    }

}
