/*
 * Adapts one novel website to the shared NovelSite flow. It posts the site's search form, then
 * scrapes search results, listing pages, the opf table of contents and chapter bodies from the
 * returned HTML. Book URLs are brought by resolveUrl to a /htmlN/id/index.html form.
 * buildChapterUrl turns that form into the opf.html page that parseChapterList reads, and
 * getBookId keys on its first two path segments. search and transformUrl issue their own requests;
 * the other parse methods work only on the documents or responses handed to them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class DdshuSite extends NovelSite {
    @Override
    protected String getSiteTag() { return "www.ddshu.net"; }
    
    @Override
    protected String getSiteName() { return "豆豆小說閱讀網"; }
    
    @Override
    protected String getBackupCookieHost() { return "http://www.ddshu.net/html3/98352/index.html"; }
    
    DdshuSite(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }
    
    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean contentsDirect) {
        Element elem = doc.select("div#content > div > h1").first();
        return elem == null ? null : elem.text().trim();
    }

    @Override
    protected void search(int action, String siteTag, String search, boolean toTraditional, NovelPageResult novelPageResult) throws IOException {
        if (toTraditional) {
            search = ChineseConverter.getInstance(getContext()).convert(search, false);
        }
        
        final List<FormParam> formParams = new ArrayList<>();
        // 1: search by title, otherwise by author
        if (action == 1)
            formParams.add(new FormParam("select", "name"));
        else
            formParams.add(new FormParam("select", "author"));
        formParams.add(new FormParam("keyword", search));
        formParams.add(new FormParam("Submit", "搜索"));
        
        SiteResponse response = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.ddshu.net/search.php")
                .setReferrer("http://www.ddshu.net/search.php")
                .addFormParams(formParams)
                .build());
        // A failed HTTP status is reported through err and errmsg and parsing is skipped; for
        // example a 404 gives the server message followed by " (404)".
        if (!response.isSuccessful()) {
            novelPageResult.err = true;
            novelPageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, novelPageResult);
        }
    }
    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult novelPageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Results are a flat run of sibling elements under div.search_content. A missing container
        // or one with no children leaves the result list untouched, so an empty search is not
        // flagged as an error.
        Element div = doc.select("div.search_content").first();
        if (div == null)
            return;
        
        Elements lis = div.children();
        if (lis.isEmpty())
            return;
        
        // One matcher is compiled once and reset for each row. It keeps the first
        // digits-dash-digits-dash-digits run in the update cell; for example, cell text "更新 12-3-4
        // x" gives 12-3-4.
        Matcher updateNumMatcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        
        // li > a(小說名), li > li > a(作家, 頻道), li(3=簡介), li(4=更新日期)
        for (int i = 0, j = lis.size(); i < j; i+=5) {
            // Each novel occupies five consecutive children, so the loop steps by five and stops
            // at a trailing incomplete group. With 12 children, groups start at 0 and 5; at 10 the
            // check 14 >= 12 ends the loop.
            if (i + 4 >= j)
                break;
            // A group whose first child has no link is skipped whole, but the index still advances
            // by five, so later groups stay aligned.
            Element a = lis.get(i).select("a").first();
            if (a == null)
                continue;
            
            Novel novel = new Novel(this);
            novel.name = a.text();
            novel.url = a.absUrl("href");
            novel.intro = lis.get(i+3).text();
            
            // The second child holds nested list links. Author and category are read only when at
            // least three links are present; otherwise both stay unset.
            Elements as = lis.get(i+1).select("li > a");
            if (as.size() >= 3) {
                novel.author = as.get(0).text();
                novel.category = as.get(1).text();
            }
            
            // update stays unset when the fifth child has no matching run.
            if (updateNumMatcher.reset(lis.get(i+4).text()).find())
                novel.update = updateNumMatcher.group().trim();
            novelPageResult.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String chapterTitle, String chapterUrl, SiteResponse chapterResponse, boolean convToTraditional, boolean resolveImages, boolean rawHtml, ChapterContent chapterContent, String imagesDir, ContentResult contentResult) throws IOException {
        Document doc = HtmlParser.parse(chapterResponse.getBodyString(), chapterResponse.getFinalUrl());
        // A page without div#content is marked unexpected and leaves chapterContent unchanged.
        Element container = doc.select("div#content").first();
        if (container == null) {
            contentResult.unexpected = true;
            return;
        }
        
        final Matcher breakPattern = Pattern.compile("\r|\n").matcher("");
        
        // Cleaning and image fixing change the container in place before its HTML is taken, so the
        // stored content reflects both passes.
        cleanElement(container, false);
        fixImages(container, chapterUrl, convToTraditional, resolveImages, imagesDir, chapterContent, true);
        
        // strip line breaks from the content html
        breakPattern.reset(container.html()).find();
        // replaceAll resets the matcher and removes every carriage return and line feed, so the
        // stored HTML is a single line.
        chapterContent.content = breakPattern.replaceAll("");
    }

    @Override
    protected void parseNovelList(String siteTag, Document doc, SiteResponse urlResponse, NovelListResult novelListResult) {
        // Four page layouts are tried in order, each only when the previous selector found too few
        // elements. This first layout needs at least two ul rows under div.content and drops the
        // first ul before reading the rest.
        Elements uls = doc.select("div.content > ul");
        if (uls.size() > 1) {
            uls.remove(0);
            for (Element ul : uls) {
                // Rows need at least three children: the link in the first, the author in the
                // second and the update text in the third.
                if (ul.children().size() < 3)
                    continue;
                Element a = ul.child(0).select("a").first();
                if (a == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = a.text();
                novel.url = a.absUrl("href");
                novel.author = ul.child(1).text().trim();
                novel.update = ul.child(2).text().trim();
                novelListResult.novels.add(novel);
            }
        }
        else {
            // In the second layout, cells of width 20% are read as author entries. Each is marked
            // authoronly, and its name is the whole cell text rather than the link text.
            Elements tds = doc.select("td[width=20%]");
            if (tds.size() > 0) {
                for (Element td : tds) {
                    Element a = td.select("a").first();
                    if (a == null)
                        continue;

                    Novel novel = new Novel(this);
                    novel.authoronly = true;
                    novel.name = td.text();
                    novel.url = a.absUrl("href");
                    novelListResult.novels.add(novel);
                }
            }
            else {
                // The third layout again skips the first ul. Rows need four children, and the
                // third child is not read.
                uls = doc.select("div#list > div > ul");
                if (uls.size() > 1) {
                    uls.remove(0);
                    for (Element ul : uls) {
                        if (ul.children().size() < 4)
                            continue;
                        Element a = ul.child(0).select("a").first();
                        if (a == null)
                            continue;

                        Novel novel = new Novel(this);
                        novel.name = a.text();
                        novel.url = a.absUrl("href");
                        novel.category = ul.child(1).text().trim();
                        novel.update = ul.child(3).text().trim();
                        novelListResult.novels.add(novel);
                    }
                }
                else {
                    // The last layout needs more than one div.lines, and each needs at least eight
                    // children, of which the first five supply category, link, intro, author and
                    // update. When no layout matches, the list stays empty.
                    Elements divs = doc.select("div.lines");
                    if (divs.size() > 1) {
                        for (Element div : divs) {
                            if (div.children().size() < 8)
                                continue;
                            Element a = div.child(1).select("a").first();
                            if (a == null)
                                continue;

                            Novel novel = new Novel(this);
                            novel.name = a.text();
                            novel.url = a.absUrl("href");
                            novel.category = div.child(0).text().trim();
                            novel.intro = div.child(2).text().trim();
                            novel.author = div.child(3).text().trim();
                            novel.update = div.child(4).text().trim();
                            novelListResult.novels.add(novel);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse urlResponse, String separator, List<ChapterLink> toc, FetchStatus fetchStatus) {
        // Chapter links are the anchors directly inside width-250 cells of div.opf, the page that
        // buildChapterUrl points to. When none are found, toc is left as it is.
        Elements as = doc.select("div.opf td[width=250] > a");
        if (as.isEmpty())
            return;
        
        String srchost = Uri.parse(bookUrl).getHost();
        
        for (Element a : as) {
            ChapterLink link = new ChapterLink();
            link.name = a.text();
            String href = a.absUrl("href");
            // Each chapter URL is moved onto the host of the book URL that was fetched, so
            // chapters come from the same host as the index whatever host the page links use.
            link.url = replaceUrlHost(href, srchost);
            toc.add(link);
        }
    }

    @Override
    public String getEncoding() { return "gb2312"; }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        // Maps a book index URL to its table of contents by setting the host to www and turning
        // index.html into opf.html; for example /html3/123/index.html becomes /html3/123/opf.html.
        return replaceUrlHost(bookUrl, "www.ddshu.net").replace("index.html", "opf.html");
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        return replaceUrlHost(chapterUrl, "www.ddshu.net");
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        // Search-side URLs point at the mobile host, the same host transformUrl loads for covers.
        return replaceUrlHost(bookUrl, "m.ddshu.net");
    }
    
    @Override
    public String getBookId(String url) {
        // The id joins the first two path segments, so /html3/123/index.html gives html3_123;
        // callers must pass a URL with at least two segments.
        List<String> pathSegments = Uri.parse(url).getPathSegments();
        return pathSegments.get(0) + "_" + pathSegments.get(1);
    }
    
    @Override
    public String resolveUrl(String url) {
        String num1 = null, num2 = null;
        final List<String> pathSegments = Uri.parse(url).getPathSegments();
        // Only recognises paths whose first segment starts with html, in any case, and whose
        // second segment is all digits. For example /HTML3/123/x.html resolves to the www page
        // /HTML3/123/index.html, keeping the segment's case; anything else returns null.
        if (pathSegments.size() >= 2) {
            String sub = pathSegments.get(0);
            if (sub.toLowerCase().startsWith("html")) {
                num1 = pathSegments.get(0);
                num2 = pathSegments.get(1);
                if (!TextUtils.isDigitsOnly(num2))
                    num2 = null;
            }
        }
        return (num1 == null || num2 == null) ? null : "http://www.ddshu.net/" + num1 + "/" + num2 + "/index.html";
    }
    
    @Override
    public String transformUrl(String url, boolean loadResponse) {
        // With loadResponse set, no cover is looked up and null is returned. Otherwise the mobile
        // book page is fetched and the absolute src of the first image in div.bok is returned.
        if (loadResponse)
            return null;
        String mobileUrl = replaceUrlHost(url, "m.ddshu.net");
        String imgurl = null;
        // A failed status, a missing image or an IOException all leave imgurl null, so callers get
        // null rather than an exception.
        try {
            SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(mobileUrl).build());
            if (response.isSuccessful()) {
                Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
                Element elem = doc.select("div.bok > img").first();
                if (elem != null)
                    imgurl = elem.absUrl("src");
            }
        } catch (IOException ex) {
            // Ignore
        }
        return imgurl;
    }
}
