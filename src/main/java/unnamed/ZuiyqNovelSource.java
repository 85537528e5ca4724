/*
 * Connects a second novel website to the NovelSite base class, with GBK encoding and jsoup
 * parsing. search posts the search form and passes a successful response to parseSearchResults.
 * That method reports the site's own error block, reads a list of result rows in either of two
 * layouts, or reads a single book page. parseContent strips links and classed divs from the
 * chapter body. parseChapterList restores reading order from a column layout. The URL helpers
 * convert between zuiyq-ID.html pages, modules query URLs and /zuiyq/dir/id/ book paths, where dir
 * is the id without its last three digits.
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

public class ZuiyqNovelSource extends NovelSite {

    public ZuiyqNovelSource(Context ctx, NovelSiteConfig config) {
        super(ctx,config);
    }

    @Override
    protected String getSiteTag() {
        return "www.zuiyq.com";
    }

    @Override
    protected String getSiteName() {
        return "最言情小說吧";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.zuiyq.com/zuiyq/8/8017/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean firstPage) {
        Element h1 = doc.select("div.wrapper_list > h1").first();
        if (h1 == null)
            return null;
        // The h1's own text drops child elements, and the 《 》 title brackets are removed.
        return h1.ownText().replaceAll("《|》", "").trim();
    }

    @Override
    protected void search(int searchType, String serachPre, String search, boolean bt2st, NovelPageResult nvrs) throws IOException {
        Context ctx = getContext();
        if (bt2st) {
            ChineseConverter chconv = ChineseConverter.getInstance(ctx);
            search = chconv.convert(search,false);
        }
        SiteResponse resp;
        SiteRequest req;
        List<FormParam> params = new ArrayList<>();
        // A searchType of 1 searches by title; any other value searches by author.
        if (searchType == 1)
            params.add(new FormParam("searchtype","articlename"));
        else
            params.add(new FormParam("searchtype","author"));
        params.add(new FormParam("searchkey",search));
        params.add(new FormParam("action","login"));
        params.add(new FormParam("submit","搜索"));
        req = new SiteRequest.RequestBuilder()
                .setUrl("http://www.zuiyq.com/modules/article/search.php")
                .addFormParams(params)
                .build();
        resp = execute(req);
        // Only a failing status is checked here. A site error page with a success status is
        // detected by parseSearchResults.
        if (!resp.isSuccessful()) {
            nvrs.err = true;
            nvrs.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        parseSearchResults(resp,nvrs);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult nvrs) {
        Document doc = HtmlParser.parse(resp.getBodyString(),resp.getFinalUrl());
        // If the error block is present, its text becomes the error message and no results are
        // read.
        Element doerr = doc.select("div.block > div.blockcontent").first();
        if (doerr != null) {
            nvrs.err = true;
            nvrs.errmsg = doerr.text();
            return;
        }
        Elements divresults = doc.select("div#lbox > ul");
        if (divresults.size() > 0) {
            for (Element e : divresults) {
                Novel mn = new Novel(this);
                // Rows with exactly seven children use the t10 and t12 cells for title and update
                // time. Other rows use t3 and t6. Author (t4) and intro (t5) are read the same way
                // in both layouts.
                if (e.children().size() == 7) {
                    Element eype = e.select("li.t10").first();
                    if (eype == null) continue;
                    // Category is the cell's own text with brackets removed. The title link inside
                    // the same cell gives name and URL.
                    mn.category = eype.ownText().replaceAll("\\[|\\]", "");
                    Element etn = eype.select("a").first();
                    if (etn == null) continue;
                    mn.name = etn.text();
                    mn.url = etn.attr("href");
                    Element earp = e.select("li.t12").last();
                    if (earp != null)
                        mn.update = earp.text();
                } else {
                    Element eype = e.select("li.t3").first();
                    if (eype == null) continue;
                    mn.category = eype.ownText().replaceAll("\\[|\\]", "");
                    Element etn = eype.select("a").first();
                    if (etn == null) continue;
                    mn.name = etn.text();
                    mn.url = etn.attr("href");
                    Element earp = e.select("li.t6").last();
                    if (earp != null)
                        mn.update = earp.text();
                }
                Element eau = e.select("li.t4").first();
                if (eau != null)
                    mn.author = eau.text();
                Element eip = e.select("li.t5").first();
                if (eip != null)
                    mn.intro = eip.text();
                nvrs.novels.add(mn);
            }
            // A next-page link is only considered when more than one novel was found. It is
            // dropped if it points back at this page or reads "1".
            if (nvrs.novels.size() > 1) {
                Element enu = doc.select("div.pagelink > a.next").first();
                if (enu == null)
                    enu = doc.select("div.pagelink > a").last();
                if (enu != null && !enu.absUrl("href").equals(enu.baseUri())) {
                    String nval = enu.text().trim();
                    if (!nval.equals("1"))
                        nvrs.nextpageurl = enu.attr("href");
                }
            }
            return;
        }
        // A single match redirects straight to the book's info page
        Pattern revrty = Pattern.compile("作品类别:(.*)");
        Element wrp = doc.select("div#wrapper").first();
        if (wrp == null)
            return;
        Element etn = wrp.select("div#right > div#info > h1 > a").first();
        if (etn == null) return;
        Novel mn = new Novel(this);
        mn.name = etn.text();
        mn.url = etn.attr("href");
        Element eau = wrp.select("div#right > div#info > h1 > span > a").first();
        if (eau != null)
            mn.author = eau.text();
        Element eip = wrp.select("div#right > div#info > h3#htmljiashao").first();
        if (eip != null)
            mn.intro = eip.text();
        // The last span in the info block holds the update time.
        Element earp = wrp.select("div#right > div#info > div.info > span").last();
        if (earp != null)
            mn.update = earp.text();
        Element ecv = wrp.select("div#left > div.fmian > div.img > img").first();
        if (ecv != null)
            mn.cover = ecv.attr("src");
        Element eyp = wrp.select("div#left > div.fmian > div.txt > p").last();
        if (eyp != null) {
            Matcher m = revrty.matcher(eyp.text());
            if (m.find())
                mn.category = m.group(1);
        }
        nvrs.novels.add(mn);
    }

    @Override
    protected void parseContent(String srcUrl, String baseUri, SiteResponse resp, boolean bimgfix, boolean bimgfiximgly, boolean remLinks, ChapterContent cha, String _site, ContentResult cnret) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(),resp.getFinalUrl());
        Element econtent = doc.select("div#htmlContent").first();
        if (econtent == null) {
            cnret.unexpected = true;
            return;
        }
        // unwrap keeps each link's text but removes the a tags. The classed divs inside the body
        // are removed before cleanElement runs.
        econtent.select("a").unwrap();
        econtent.select("div[class]").remove();
        cleanElement(econtent,true);
        fixImages(econtent,baseUri,bimgfix,bimgfiximgly,_site,cha,true);
        cha.content = econtent.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult nvlrs) {
        Elements divresults = doc.select("div#lbox > ul");
        if (!divresults.isEmpty()) {
            for (Element e : divresults) {
                Novel mn = new Novel(this);
                if (e.children().size() == 7) {
                    Element eype = e.select("li.t10").first();
                    if (eype == null) continue;
                    mn.category = eype.ownText().replaceAll("\\[|\\]", "");
                    Element etn = eype.select("a").first();
                    if (etn == null) continue;
                    mn.name = etn.text();
                    mn.url = etn.attr("href");
                    Element earp = e.select("li.t12").last();
                    if (earp != null)
                        mn.update = earp.text();
                } else {
                    Element eype = e.select("li.t3").first();
                    if (eype == null) continue;
                    mn.category = eype.ownText().replaceAll("\\[|\\]", "");
                    Element etn = eype.select("a").first();
                    if (etn == null) continue;
                    mn.name = etn.text();
                    mn.url = etn.attr("href");
                    Element earp = e.select("li.t6").last();
                    if (earp != null)
                        mn.update = earp.text();
                }
                Element eau = e.select("li.t4").first();
                if (eau != null)
                    mn.author = eau.text();
                Element eip = e.select("li.t5").first();
                if (eip != null)
                    mn.intro = eip.text();
                nvlrs.novels.add(mn);
            }
            // Unlike the search parser, a single listed novel is enough here to look for a next
            // page.
            if (nvlrs.novels.size() > 0) {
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
    }

    @Override
    protected void parseChapterList(Document doc, String baseUri, SiteResponse resp, String _site, List<ChapterLink> chas, FetchStatus fetchStatus) {
        Elements alist = doc.select("div#htmlList > dl > dd > ul > li");
        if (alist.isEmpty())
            return;
        // Chapters are laid out column-wise in blocks of 4 items with up to 2 links each
        for (int i = 0;i < alist.size();i += 4) {
            // Pass 0 takes the first link of each item in the block and pass 1 the second. Items A
            // to D with links a1/a2 to d1/d2 give a1, b1, c1, d1, a2, b2, c2, d2.
            for (int mxcl = 0;mxcl < 2;++mxcl) {
                for (int clpl = 0;clpl < 4 && i + clpl < alist.size();++clpl) {
                    // Reads up to four items per block; the last block may hold fewer.
                    Element ebnt = alist.get(i + clpl);
                    Elements earr = ebnt.select("li > strong > a");
                    // An item with fewer links than the current pass needs adds nothing in that
                    // pass.
                    if (earr.size() > mxcl) {
                        Element ea = earr.get(mxcl);
                        ChapterLink cl = new ChapterLink();
                        cl.name = ea.text();
                        cl.url = ea.attr("href");
                        chas.add(cl);
                    }
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // A known book id gives the zuiyq-ID.html page. When the path is too short for an id, the
        // URL is returned unchanged.
        String bkid = getBookId(url);
        if (bkid != null)
            bkid = "http://www.zuiyq.com/zuiyq-" + bkid + ".html";
        else bkid = url;
        return bkid;
    }

    @Override
    public String getBookId(String contentUrl) {
        Uri uri = Uri.parse(contentUrl);
        List<String> segs = uri.getPathSegments();
        // For /zuiyq/8/8017/ the segments are [zuiyq, 8, 8017], so the id is "8017". Fewer than
        // three segments gives null.
        if (segs.size() < 3)
            return null;
        return segs.get(2);
    }

    @Override
    public String resolveUrl(String input) {
        Uri uri = Uri.parse(input);
        List<String> plist = uri.getPathSegments();
        String bkid = null,dirid = null;
        if (plist.size() >= 1) {
            // The first segment is lower-cased, so the prefix test ignores case. For zuiyq-ID
            // pages, the id is the first digit run after a hyphen.
            String seg0 = plist.get(0).toLowerCase();
            if (seg0.startsWith("zuiyq-")) {
                Pattern pbkid = Pattern.compile("\\-(\\d+)");
                Matcher m = pbkid.matcher(seg0);
                if (m.find())
                    bkid = m.group(1);
            } else if (seg0.equalsIgnoreCase("modules")) {
                // Module URLs carry the id in the "id" query parameter, or in "bid" when "id" is
                // absent.
                bkid = uri.getQueryParameter("id");
                if (bkid == null)
                    bkid = uri.getQueryParameter("bid");
            } else if (plist.size() >= 3) {
                int idx = 0;
                // A leading big5 segment shifts the directory and id one segment further along the
                // path.
                if (seg0.equalsIgnoreCase("big5")) {
                    seg0 = plist.get(1);
                    idx = 1;
                }
                if (seg0.equalsIgnoreCase("zuiyq")) {
                    dirid = plist.get(idx + 1);
                    bkid = plist.get(idx + 2);
                }
            }
        }
        if (bkid == null)
            return null;
        // The directory is the book id without its last three digits
        if (dirid == null) {
            // Example: id "8017" gives directory "8" and /zuiyq/8/8017/. An id of three digits or
            // fewer uses directory "0".
            dirid = "0";
            if (bkid.length() > 3)
                dirid = bkid.substring(0,bkid.length() - 3);
        }
        return "http://www.zuiyq.com/zuiyq/" + dirid + "/" + bkid + "/";
    }

    @Override
    public String transformUrl(String input, boolean preferPc) {
        // Builds the cover image address from path segments 1 and 2:
        // files/article/image/dir/id/ids.jpg. It returns null unless there are more than two
        // segments.
        List<String> segs = Uri.parse(input).getPathSegments();
        if (segs == null || segs.size() <= 2)
            return null;
        return "http://www.zuiyq.com/files/article/image/" + segs.get(1) + "/" + segs.get(2) + "/" + segs.get(2) + "s.jpg";
    }

}
