/*
 * Adapts the generic NovelSite scraper to a site that serves book pages from the m.awubook.com
 * mobile host and decodes them as gb2312. Search posts a form to the site's search script and
 * passes a successful response to parseSearchResults. Listing pages, search results and chapter
 * text are parsed with jsoup selectors and regular expressions into Novel and ChapterContent
 * objects. There is no real table of contents: fetchChapterList makes no request, and
 * parseChapterList records a single ChapterLink to the base URL. fetchUrl and fetchVerified
 * request without following redirects, and retry on the mobile host when redirected there.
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

// 源站是简体
class AwuBookSite extends NovelSite {
    AwuBookSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() { return "www.fubooks.com"; }

    @Override
    protected String getSiteName() { return "鯉魚鄉 [腐書網]"; }

    @Override
    protected String getBackupCookieHost() { return "http://m.awubook.com/2015y/2015-03-14/54703.html"; }

    @Override
    protected boolean parseDocument() {
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean fromContent) {
        // ownText keeps only the heading's direct text, so text inside nested tags is left out;
        // null means no h1#BookName was found.
        Element ele = doc.select("h1#BookName").first();
        return null == ele ? null : ele.ownText().trim();
    }

    @Override
    protected void search(int searchType, String url, String key, boolean is_cht, NovelPageResult result)
            throws IOException {
        Context context = getContext();
        // The keyword is run through ChineseConverter only when the caller marks it as traditional
        // Chinese; otherwise it is posted unchanged.
        String cvtkey = is_cht ? ChineseConverter.getInstance(context).convert(key, false) : key;
        List<FormParam> fmls = new ArrayList<>();
        // These three fields form the POST body of the search request; only keyboard carries the
        // user's input.
        fmls.add(new FormParam("keyboard", cvtkey));
        fmls.add(new FormParam("show", "title"));
        fmls.add(new FormParam("tempid", "1"));
        SiteResponse rsp = execute(
                new SiteRequest.RequestBuilder()
                    .setUrl("http://m.awubook.com/e/search/index.php")
                    .setReferrer("http://m.awubook.com/")
                    .addFormParams(fmls)
                    .build()
        );
        // A failed response is reported rather than parsed, with errmsg built as message plus
        // code, e.g. "Not Found (404)".
        if (rsp.isSuccessful()) {
            parseSearchResults(rsp, result);
        } else {
            result.err = true;
            result.errmsg = rsp.message() + " (" + rsp.code() + ")";
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult result) {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Elements eles = doc.select("li.li_bg > a");
        if (!eles.isEmpty()) {
            // Both patterns work on the anchor's outer HTML, between its '>' and the next '<'. The
            // first splits on a double em dash and the second on a literal "BY". For <a
            // href="/x.html">Foo——Bar</a>, pattern one gives name "Foo" and author "Bar". The lazy
            // group stops at the first separator. Each matcher is built once and reset for every
            // element.
            Pattern pat1 = Pattern.compile(">(.+?)\u2014\u2014([^<]+)<");
            Pattern pat2 = Pattern.compile(">(.+?)BY([^<]+)<");
            Matcher mat1 = pat1.matcher("");
            Matcher mat2 = pat2.matcher("");
            for (Element ele : eles) {
                Novel novel = new Novel(this);
                if (mat1.reset(ele.outerHtml()).find()) {
                    novel.name = mat1.group(1).trim();
                    novel.author = mat1.group(2).trim();
                } else if (mat2.reset(ele.outerHtml()).find()) {
                    novel.name = mat2.group(1).trim();
                    novel.author = mat2.group(2).trim();
                } else {
                    // When neither separator is present, the whole anchor text becomes the name
                    // and author stays unset.
                    novel.name = ele.text().trim();
                }
                novel.url = ele.attr("href");
                result.novels.add(novel);
            }
            // The next-page link is only looked up when more than one result was collected.
            if (result.novels.size() > 1) {
                Element ele = doc.select("a:contains(下一页)").first();
                if (null != ele) {
                    result.nextpageurl = ele.attr("href");
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse rsp, boolean fix, boolean usePic, boolean noads,
                                ChapterContent content, String bookName, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        // Chapter text lives in td#text on one layout and div.zw on the other; if both are
        // missing, the result is marked unexpected and content is left untouched.
        Element ele = doc.select("td#text").first();
        if (null == ele) {
            ele = doc.select("div.zw").first();
            if (null == ele) {
                result.unexpected = true;
                return;
            }
        }
        String title = "";
        Element elet = doc.select("table.title_info h1").first();
        if (elet != null) {
            title = elet.text().trim();
        }
        // Cleaning and image fixing run before html() is read, so the stored content includes
        // their changes.
        cleanElement(ele, true);
        fixImages(ele, baseUrl, fix, usePic, bookName, content, true);
        // A found title is put in front of the text, followed by two line breaks; an empty title
        // leaves just the body HTML.
        content.content = 0 == title.length() ? ele.html() :
                title + "<br/><br/>" + ele.html();

    }

    @Override
    protected void parseNovelList(String baseUrl, Document doc, SiteResponse rsp, NovelListResult result) {
        // Two list layouts are tried in turn, and the second selector is used only when the first
        // finds no rows.
        Elements eles = doc.select("table.box ul > li");
        if (eles.isEmpty()) {
            eles = doc.select("div#list > ul.lists > li");
        }
        if (!eles.isEmpty()) {
            Pattern pat1 = Pattern.compile(">(.+?)\u2014\u2014([^<]+)<");
            Pattern pat2 = Pattern.compile(">(.+?)BY([^<]+)<");
            Matcher mat1 = pat1.matcher("");
            Matcher mat2 = pat2.matcher("");
            for (Element e : eles) {
                Element ele = e.select("a").first();
                if (null == ele) continue;
                // Unwrapping strong keeps its text but drops the tags. Without this,
                // <a><strong>Foo</strong>——Bar</a> would put "Foo</strong>" into the name group,
                // because .+? also matches '<'.
                ele.select("strong").unwrap();
                Novel novel = new Novel(this);
                if (mat1.reset(ele.outerHtml()).find()) {
                    novel.name = mat1.group(1).trim();
                    novel.author = mat1.group(2).trim();
                } else if (mat2.reset(ele.outerHtml()).find()) {
                    novel.name = mat2.group(1).trim();
                    novel.author = mat2.group(2).trim();
                } else {
                    novel.name = ele.text().trim();
                }
                novel.url = replaceUrlHost(ele.attr("href"), "www.awubook.com");
                // The row's first span, if any, supplies the update text.
                Element e1 = e.select("span").first();
                if (null != e1) {
                    novel.update = e1.text().trim();
                }
                result.novels.add(novel);
            }
            if (result.novels.size() > 1) {
                Element ele = doc.select("a:contains(下一页)").first();
                if (null != ele) {
                    result.nextpageurl = ele.attr("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String baseUrl, SiteResponse rsp, String charset,
                                 List<ChapterLink> chapters, FetchStatus fetchStatus) {
        // This one entry stands in for the chapter list: its url is the base URL and its name is
        // the charset argument.
        ChapterLink chapter = new ChapterLink();
        chapter.url = baseUrl;
        chapter.name = charset;
        chapters.add(chapter);
    }

    @Override
    protected SiteResponse fetchChapterList(String fullurl, String bookid) throws IOException {
        // No request is sent; a SiteResponse wrapping null is returned.
        return new SiteResponse(null);
    }

    @Override
    protected SiteResponse fetchUrl(String fullurl, int p, String bookid) throws IOException {
        // Redirects are not followed, so the Location header can be read. If it points at
        // m.awubook.com, fullurl is fetched again with its host changed to that host, following
        // redirects as usual. Any other redirect response is returned as is.
        String tarUrl = rewriteUrlPage(fullurl, p);
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(tarUrl).setFollowRedirects(false).build());
        if (rsp.isRedirect()) {
            Uri uri = Uri.parse(rsp.getLocation());
            String host = uri.getHost();
            if (host.equals("m.awubook.com")) {
                return execute(new SiteRequest.RequestBuilder().setUrl(replaceUrlHost(fullurl, "m.awubook.com")).build());
            }
        }
        return rsp;
    }

    @Override
    public String getEncoding() {
        return "gb2312";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceHost(url, "http", "m.awubook.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, "m.awubook.com");
    }

    @Override
    public String getBookId(String url) {
        // The last path segment minus ".html" is the id, e.g. "/1y/1-2-3/45.html" gives "45".
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        // Returns the URL unchanged or null. With three or more segments, the second must contain
        // digits-dash-digits-dash-digits. With exactly two, the first must contain digits followed
        // by "y". For example, "/12y/3-4-5/67.html" and "/12y/67.html" pass, while "/book/67.html"
        // and a single-segment path give null. find() allows the match anywhere in the segment.
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        if (segs.size() >= 3) {
            String id = segs.get(1);
            Pattern pat = Pattern.compile("\\d+\\-\\d+\\-\\d+");
            Matcher mat = pat.matcher(id);
            if (!mat.find()) {
                url = null;
            }
        } else if (segs.size() >= 2) {
            String seg = segs.get(0);
            Pattern pat = Pattern.compile("\\d+y");
            Matcher mat = pat.matcher(seg);
            if (!mat.find()) {
                url = null;
            }
        } else {
            url = null;
        }
        return url;
    }

    @Override
    protected SiteResponse fetchVerified(String url, String aid, String authorization) throws IOException {
        // Same redirect handling as fetchUrl, but the first request goes to buildContentUrl(url),
        // and the retry uses url with its host changed to m.awubook.com.
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(buildContentUrl(url)).setFollowRedirects(false).build());
        if (rsp.isRedirect()) {
            Uri uri = Uri.parse(rsp.getLocation());
            String host = uri.getHost();
            if (host.equals("m.awubook.com")) {
                return execute(new SiteRequest.RequestBuilder().setUrl(replaceUrlHost(url, "m.awubook.com")).build());
            }
        }
        return rsp;
    }
}
