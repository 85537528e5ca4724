/*
 * Connects one novel website to the NovelSite base class. It supplies fixed site settings (GBK
 * encoding, cookie and login pages, a long timeout) and parses the site's HTML with jsoup. search
 * posts the search form, re-issues any redirect itself so the key is encoded in the page charset,
 * then passes the response to parseSearchResults, which reads either a result table or a single
 * book page. parseContent takes chapter text from the page or, when a script calls xxtxt, from a
 * separate text request. The URL helpers convert between book ids of the form xsNNN.php and
 * html/dir/id/index.html paths, where dir is the id without its last three digits.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ThreeGxsNovelSource extends NovelSite {

    public ThreeGxsNovelSource(Context ctx, NovelSiteConfig config) {
        super(ctx, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getSiteIndex() {
        return 16;
    }

    @Override
    protected String getSiteTag() {
        return "www.3gxs.com";
    }

    @Override
    protected String getSiteName() {
        return "00 小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.3gxs.com/html/33/33269/index.html";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected int getTimeoutMs() {
        // The timeout is in milliseconds: 90 * 1000 gives 90 seconds.
        return 90 * 1000;
    }

    @Override
    protected String getBackupHost() {
        return "http://user.3gxs.com/login.php?jumpurl=http%3A%2F%2Fuser.3gxs.com%2Fbookcase.php";
    }

    @Override
    protected boolean hasLoginCookie() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean firstPage) {
        // Takes the last link in the title list, so the deepest entry wins. Returns null when the
        // block is missing.
        Element etitle = doc.select("div.book_news_title > ul > li > a").last();
        return etitle == null ? null : etitle.text();
    }

    @Override
    protected void search(int searchType, String serachPre, String search, boolean bt2st, NovelPageResult nvrs) throws IOException {
        Context ctx = getContext();
        // When bt2st is set, the key is passed through ChineseConverter first. The converted text
        // is also what the redirect rebuild below encodes.
        if (bt2st) {
            ChineseConverter chconv = ChineseConverter.getInstance(ctx);
            search = chconv.convert(search, false);
        }
        List<FormParam> fplist = new ArrayList<>();
        SiteResponse resp = null;
        // A searchType of 1 searches by title ("articlename"). Any other value searches by author.
        if (searchType == 1)
            fplist.add(new FormParam("searchtype", "articlename"));
        else
            fplist.add(new FormParam("searchtype", "author"));
        fplist.add(new FormParam("searchkey", search));
        fplist.add(new FormParam("submit", "搜索"));
        // Redirects are not followed here, so a 3xx response comes back to this method and can be
        // rebuilt below.
        SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl("http://www.3gxs.com/modules/article/search.php")
                .addFormParams(fplist)
                .setFollowRedirects(false)
                .build();
        resp = execute(req);
        // Follow the redirect by hand so the search key is encoded with the site's charset
        if (resp.isRedirect() && !TextUtils.isEmpty(resp.getLocation())) {
            Uri uri = Uri.parse(resp.getLocation());
            // mdx counts the parameters written so far, so "&" goes only before the second and
            // later ones.
            int mdx = 0;
            StringBuilder sbuil = new StringBuilder();
            // Only scheme, host and path are copied from the Location header. The query is then
            // rebuilt one parameter at a time.
            sbuil.append(uri.getScheme()).append("://").append(uri.getHost()).append(uri.getPath());
            if (uri.getQuery() != null) {
                sbuil.append("?");
                // getQueryParameterNames yields each name once, and getQueryParameter returns the
                // first value for that name.
                for (String qpn : uri.getQueryParameterNames()) {
                    if (mdx > 0)
                        sbuil.append("&");
                    // The searchkey value is replaced by the local search text, percent-encoded
                    // with getEncoding() ("gbk"). Every other parameter is written back with the
                    // decoded value that getQueryParameter returns.
                    if (qpn.equalsIgnoreCase("searchkey"))
                        sbuil.append("searchkey=").append(URLEncoder.encode(search, getEncoding()));
                    else sbuil.append(qpn).append("=").append(uri.getQueryParameter(qpn));
                    ++mdx;
                }
            }
            // Only one redirect hop is handled by hand. This second request uses the builder's
            // default redirect setting.
            req = new SiteRequest.RequestBuilder().setUrl(sbuil.toString()).build();
            resp = execute(req);
        }
        // The verification check comes before the success check, so a status-521 challenge is
        // reported as verify rather than as an HTTP error.
        if (isVerifyPage(resp)) {
            nvrs.verify = true;
            return;
        } else if (!resp.isSuccessful()) {
            nvrs.err = true;
            nvrs.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        parseSearchResults(resp, nvrs);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult nvrs) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Rows of the result table. The first row is the header, which is why the size test below
        // needs more than one row.
        Elements ealist = doc.select("div#content > table.grid > tbody > tr");
        // With one row or none, the page is taken to be a single book's info page and is parsed by
        // the block further down.
        if (ealist.size() > 1) {
            ealist.remove(0);
            for (Element e : ealist) {
                Element eptd = e.child(0);
                Element ea = eptd.select("a").first();
                if (ea == null) continue;
                Novel mn = new Novel(this);
                mn.name = ea.text();
                // bid is the last path segment. For example, "xs12345.php" becomes "12345" after
                // the two replace calls.
                String u = ea.attr("href"), bid = Uri.parse(u).getLastPathSegment();
                if (bid == null) continue;
                bid = bid.replace("xs","").replace(".php","");
                // The directory is the id without its last three digits: "12345" gives
                // html/12/12345/index.html. An id of three digits or fewer, such as "123", uses
                // directory 0.
                if (bid.length() > 3) {
                    String dirid = bid.substring(0,bid.length() - 3);
                    mn.url = "http://www.3gxs.com/html/" + dirid + "/" + bid + "/index.html";
                } else { mn.url = "http://www.3gxs.com/html/0/" + bid + "/index.html"; }
                // Cells 1, 2 and 4 hold intro, author and update time. Cell 3 is not read, and a
                // row needs at least five cells for child(4) to succeed.
                mn.intro = e.child(1).text();
                mn.author = e.child(2).text();
                mn.update = e.child(4).text();
                nvrs.novels.add(mn);
            }
            // A next page is looked up only when more than one novel was added. An explicit a.next
            // link is preferred, else the last pagination link.
            if (nvrs.novels.size() > 1) {
                Element enu = doc.select("div.pagelink > a.next").first();
                if (enu == null)
                    enu = doc.select("div.pagelink > a").last();
                // A link that resolves back to the current page, or whose text is "1", is not
                // taken as a next page.
                if (enu != null && !enu.absUrl("href").equals(enu.baseUri())) {
                    String nval = enu.text().trim();
                    if (!nval.equals("1"))
                        nvrs.nextpageurl = enu.attr("href");
                }
            }
            return;
        }
        // Single-book page: every field comes from the div.ui_bg6 box. Nothing is added if the
        // box, the title or the read link is missing.
        Element eboxd = doc.select("div.ui_bg6").first();
        if (eboxd == null) return;
        Novel mn = new Novel(this);
        Element etitle = eboxd.select("h1.f20h").first();
        if (etitle == null) return;
        // ownText leaves out the nested em, which holds the author and is read separately below.
        mn.name = etitle.ownText().trim();
        Element eau = etitle.select("em").first();
        if (eau != null)
            mn.author = eau.text().trim().replace("作者：", "");
        Element eip = eboxd.select("div.intro").first();
        if (eip != null)
            mn.intro = eip.text().trim();
        Element ecv = eboxd.select("div.pic > img").first();
        if (ecv != null)
            mn.cover = ecv.attr("src");
        Element ea = eboxd.select("div.option > span.btopt > a").first();
        if (ea == null) return;
        mn.url = ea.attr("href");
        // The category pattern runs on raw HTML, so [^<] stops the capture at the next tag. The
        // date pattern takes the first d-d-d run in the plain text.
        Pattern pcate = Pattern.compile("文章分类：([^<]+)");
        Pattern prvdt = Pattern.compile("\\d+\\-\\d+\\-\\d+");
        // One Matcher is reused: reset swaps the input and usePattern swaps the pattern before
        // each find.
        Matcher m = pcate.matcher("");
        if (m.reset(eboxd.html()).usePattern(pcate).find())
            mn.category = m.group(1);
        if (m.reset(eboxd.text()).usePattern(prvdt).find())
            mn.update = m.group(0);
        nvrs.novels.add(mn);
    }

    @Override
    protected void parseContent(String srcUrl, String baseUri, SiteResponse resp, boolean bimgfix, boolean bimgfiximgly, boolean remLinks, ChapterContent cha, String _site, ContentResult cnret) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element econtent = doc.select("div#content").first();
        if (econtent == null) {
            cnret.unexpected = true;
            return;
        }
        // Some chapters load their text through an xxtxt(bid, tid) script call
        Pattern protxt = Pattern.compile("xxtxt\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\);");
        Matcher m = protxt.matcher("");
        boolean is_xxtxt = false;
        String bid = null,tid = null;
        // Only the first script whose markup matches xxtxt(bid, tid) is used. Its two numbers
        // become the query of the text request.
        for (Element es : doc.select("script")){
            if (m.reset(es.outerHtml()).find()) {
                is_xxtxt = true;
                bid = m.group(1);
                tid = m.group(2);
                break;
            }
        }
        if (is_xxtxt) {
            String strxp = "http://www.3gxs.com/txt.php?bid=" + bid + "&tid=" + tid;
            // The text request is read as UTF-8 instead of the site's GBK. It carries the chapter
            // page as referrer and an XMLHttpRequest header.
            SiteRequest req = new SiteRequest.RequestBuilder()
                    .setUrl(strxp)
                    .setCharset("utf8")
                    .setReferrer(baseUri)
                    .addHeader("X-Requested-With", "XMLHttpRequest")
                    .build();
            resp = execute(req);
            if (!resp.isSuccessful()) {
                cnret.err = true;
                cnret.errmsg = resp.message() + " (" + resp.code() + ")";
                return;
            }
            doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
            // From here on, doc and econtent refer to the text response, so the image lookup below
            // also searches that response.
            econtent = doc.select("body").first();
        }

        // Inline markers of the form [[[...U:a.jpg]]] become <img src='a.jpg'/><br/>. The contains
        // test keeps replaceAll off pages without the marker.
        if (econtent.html().contains("[[[CP|W"))
            econtent.html(econtent.html().replaceAll("\\[\\[\\[.+?U:(.+?)\\]\\]\\]", "<img src='$1'/><br/>"));

        cleanElement(econtent, true);
        fixImages(econtent, baseUri, bimgfix, bimgfiximgly, _site, cha, true);
        // Images in div.divimage are searched in the whole document, not just the content element.
        // They are fixed separately and appended after the text, each preceded by two line breaks.
        Elements dimglist = doc.select("div.divimage > img.imagecontent");
        if (dimglist.size() > 0)
            fixImagesList(dimglist,baseUri,bimgfix,bimgfiximgly,_site,cha);
        StringBuilder sbuf = new StringBuilder(econtent.html());
        if (dimglist.size() > 0){
            for (Element e : dimglist)
                sbuf.append("<br/><br/>").append(e.outerHtml());
        }
        cha.content = sbuf.toString();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult nvlrs) {
        // Each li in the list box is one novel. An empty list leaves nvlrs untouched.
        Elements dlist = doc.select("ul.list_box1 > li");
        if (dlist.isEmpty())
            return;
        final Pattern paut = Pattern.compile("作者：([^<]+)");
        final Pattern prvdt = Pattern.compile("\\d+\\-\\d+\\-\\d+");
        final Pattern pbkid = Pattern.compile("xs(\\d+)\\.php");
        Matcher m = paut.matcher("");
        for (Element e : dlist){
            Novel mn = new Novel(this);
            Element ecv = e.select("div.img img").first();
            if (ecv != null)
                mn.cover = ecv.attr("src");
            Element ea = e.select("h3 > a").first();
            if (ea == null) continue;
            mn.name = ea.text();
            ea = e.select("div.button1 > a").first();
            if (ea == null) continue;
            mn.url = ea.attr("href");
            // Links to /book/xsNNN.php are rewritten to the index path using the same three-digit
            // directory rule. Such links without a numeric id are skipped.
            if (mn.url.contains("/book/")){
                if (m.reset(mn.url).usePattern(pbkid).find()){
                    String bkid = m.group(1),dirid = "0";
                    if (bkid.length() > 3) dirid = bkid.substring(0,bkid.length() - 3);
                    mn.url = "http://www.3gxs.com/html/" + dirid + "/" + bkid + "/index.html";
                } else continue;
            }
            Element eip = e.select("p").first();
            if (eip != null)
                mn.intro = eip.text();
            Element eyp = e.select("cite").first();
            if (eyp != null){
                // The author is captured up to the next tag in the cite markup. The date search
                // then continues after that match, or starts from the beginning if no author
                // matched.
                if (m.reset(eyp.html()).usePattern(paut).find())
                    mn.author = m.group(1).trim();
                if (m.usePattern(prvdt).find())
                    mn.update = m.group();
            }
            eyp = e.select("cite > a").first();
            if (eyp != null)
                mn.category = eyp.text().replaceAll("\\[|\\]","");
            nvlrs.novels.add(mn);
        }
        // Uses the same next-page rules as the search results: more than one novel, no self-link,
        // and link text other than "1".
        if (nvlrs.novels.size() > 1) {
            Element enu = doc.select("div.pagelink > a.next").first();
            if (enu == null)
                enu = doc.select("div.pagelink > a").last();
            if (enu != null && !enu.absUrl("href").equals(enu.baseUri())) {
                String nval = enu.text().trim();
                if (!nval.equals("1"))
                    nvlrs.nextpageurl = enu.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String baseUri, SiteResponse resp, String _site, List<ChapterLink> chas, FetchStatus fetchStatus) {
        Elements elist = doc.select("div.booklist > li a");
        if (elist.isEmpty()) return;
        // Chapter hosts follow the page: when the page's host ends with the checked suffix, links
        // are moved to that suffix as host; otherwise to the main host.
        String trgHost = Uri.parse(baseUri).getHost().endsWith("00xs.com") ? "00xs.com" : "www.3gxs.com";
        for (Element ea : elist){
            ChapterLink cha = new ChapterLink();
            cha.name = ea.text().trim();
            cha.url = ea.attr("href");
            cha.url = replaceUrlHost(cha.url,trgHost);
            chas.add(cha);
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse resp) {
        // A page counts as a verification page when the status is 521 or the body begins with a
        // script tag.
        return resp.code() == 521 || resp.getBodyString().startsWith("<script>");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String cUrl) {
        // Chapter and content URLs are both moved onto the main host, whatever host they came
        // from.
        cUrl = replaceUrlHost(cUrl,"www.3gxs.com");
        return cUrl;
    }

    @Override
    protected String buildContentUrl(String cUrl) {
        cUrl = replaceUrlHost(cUrl,"www.3gxs.com");
        return cUrl;
    }

    @Override
    protected String buildSearchUrl(String url) {
        // For an index path such as /html/12/12345/index.html, segment 2 is the id, giving
        // /book/xs12345.php. Shorter paths keep their path on the main host.
        List<String> slist = Uri.parse(url).getPathSegments();
        if (slist != null && slist.size() > 2)
            url = "http://www.3gxs.com/book/xs" + slist.get(2) + ".php";
        else url = "http://www.3gxs.com" + Uri.parse(url).getPath();
        return url;
    }

    @Override
    public String getBookId(String contentUrl) {
        Uri uri = Uri.parse(contentUrl);
        // Returns the third path segment, the id in html/dir/id/. A path with fewer than three
        // segments makes get(2) throw.
        return uri.getPathSegments().get(2);
    }

    @Override
    public String resolveUrl(String input) {
        String dstUrl = null;
        // Index pages keep their path and only get the main host.
        if (input.endsWith("index.html"))
            dstUrl = replaceUrlHost(input,"www.3gxs.com");
        else {
            // Book pages (/book/xsNNN.php) map to the index path with the three-digit directory
            // rule.
            if (input.contains("/book/")){
                Pattern pbkid = Pattern.compile("xs(\\d+)\\.php");
                Matcher m = pbkid.matcher(input);
                if (m.find()) {
                    String bkid = m.group(1),dirid = "0";
                    if (bkid.length() > 3) dirid = bkid.substring(0,bkid.length() - 3);
                    return "http://www.3gxs.com/html/" + dirid + "/" + bkid + "/index.html";
                }
            }
            // Otherwise segments 1 and 2 are read as directory and id. Fewer than three segments
            // gives null.
            List<String> slist = Uri.parse(input).getPathSegments();
            if (slist == null || slist.size() < 3)
                return null;
            dstUrl = "http://www.3gxs.com/html/" + slist.get(1) + "/" + slist.get(2) + "/index.html";
        }
        return dstUrl;
    }

    @Override
    public String transformUrl(String input, boolean preferPc) {
        // Builds the cover image address from the directory and id segments:
        // files/article/image/dir/id/ids.jpg. It needs more than two segments, else it returns
        // null.
        List<String> segs = Uri.parse(input).getPathSegments();
        if (segs == null || segs.size() <= 2)
            return null;
        return "http://www.3gxs.com/files/article/image/" + segs.get(1) + "/" + segs.get(2) + "/" + segs.get(2) + "s.jpg";
    }

}
