/*
 * Adapts a novel site whose pages are Big5 unless a URL asks for GBK. Search sends a GET query and
 * reads either a result grid or the book page the search redirected to. Paging carries the last
 * page number as a max parameter. buildRequestFor keeps the full URL as the request tag, and
 * parseSearchResults reads page and max back from that tag to skip empty pages. Chapter indexes,
 * content pages and cover images are built from the numeric book id.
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

public class YlxsNovelSite extends NovelSite {

    public YlxsNovelSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean useHttp1Only() {
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "www.ylxs.cc";
    }

    @Override
    protected String getSiteName() {
        return "伊莉小說網 [YLXS]";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.ylxs.cc/book/360146.html";
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean permanent) {
        Element e = doc.select("td > h1").first();
        if (e == null)
            return null;
        // Drops the 《 》 brackets around the book name, so "《X》" becomes "X".
        return e.text().trim().replaceAll("《|》", "");
    }

    @Override
    protected void search(int searchIndex, String param, String s, boolean simpleChinese, NovelPageResult result) throws IOException {
        if (simpleChinese)
            s = ChineseConverter.getInstance(getContext()).convert(s, true);
        String searchKey = null;
        if (searchIndex == 2)
            searchKey = "https://www.ylxs.cc/modules/article/search.php?searchkey="+(URLEncoder.encode(s, getEncoding()))+"&searchtype=author&page=1";
        else
            searchKey = "https://www.ylxs.cc/modules/article/search.php?searchkey="+(URLEncoder.encode(s, getEncoding()))+"&searchtype=articlename&page=1";
        SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(searchKey).addCookie("jieqiUserCharset", "big5").build());

        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message()+" ("+response.code()+")";
            return;
        }
        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        if (trs.size() <= 1) {
            String url = response.getFinalUrl();
            if (url.contains("/book/")) {
                //only one, has been redirected.
                Novel novel = new Novel(this);
                novel.url = url;
                novel.name = parseTitle(doc, response, false);

                Element e = doc.select("td > img.picborder").first();
                if (e != null)
                    novel.cover = e.absUrl("src");

                e = doc.select("td[width=79%] > table > tbody").first();
                // Detail cells are read by position from the info table, which needs at least five
                // rows. In the first row, cell 1 is the category and cell 5 the update; in the
                // second row, cell 5 is the author.
                if (e != null && e.children().size() >= 5) {
                    Elements es = e.child(0).select("td");
                    if (es.size() >= 6) {
                        novel.category = es.get(1).text();
                        novel.update = es.get(5).text().trim();
                    }
                    es = e.child(1).select("td");
                    if (es.size() >= 6)
                        novel.author = es.get(5).text();
                }

                e = doc.select("div#CrbsSum").first();
                if (e != null)
                    novel.intro = e.text();
                result.novels.add(novel);
            }
            // When nothing was found, page and max are read from the request tag. If page+1 does
            // not exceed max, that page is fetched and parsed recursively: with tag
            // "page=3&max=5", page 4 is fetched next. This repeats until a page yields novels or
            // max is reached, and an IOException is reported as err.
            if (result.novels.isEmpty() && null != response.getRequest().getTag()) {
                // an empty page is skipped while the page count allows another page
                Uri uri = Uri.parse(response.getRequest().getTag());
                String page = uri.getQueryParameter("page");
                String max = uri.getQueryParameter("max");
                if (max != null && page != null) {
                    int maxpage = Integer.parseInt(max);
                    int _page = Integer.parseInt(page);
                    if (_page + 1 <= maxpage) {
                        try {
                            url = response.getRequest().getTag();
                            url = url.replaceAll("page=\\d+", "page="+(_page+1));
                            response = fetchByUrl(url);
                            parseSearchResults(response, result);
                        } catch (IOException e) {
                            result.err = true;
                            result.errmsg = e.toString();
                        }
                    }
                }
            }
            return;
        }
        // The first grid row is the header and holds no book.
        trs.remove(0);//headers
        ChineseConverter converter = ChineseConverter.getInstance(getContext());
        boolean cache_on = isTraditionalChinese();
        for (Element tr : trs) {
            Elements tds = tr.children();
            if (tds.size() < 6)
                continue;
            Element a = tds.get(0).select("a").first();
            if (a == null)
                continue;

            Novel novel = new Novel(this);
            // The converter gets its flag from isTraditionalChinese().
            novel.name = converter.convert(a.text().trim(), cache_on);
            novel.url = a.absUrl("href");
            // Cells 1, 2 and 4 feed the intro, author and update; cell 3 is not read, and rows
            // with fewer than six cells are skipped.
            novel.intro = converter.convert(tds.get(1).text().trim(), cache_on);
            novel.author = converter.convert(tds.get(2).text().trim(), cache_on);
            novel.update = tds.get(4).text().trim();

            result.novels.add(novel);
        }

        // Prefers the a.next link and falls back to the last page link. The link is ignored when
        // it points back to the current page or its text is "1".
        if (result.novels.size() > 1) {
            Element a = doc.select("div.pagelink > a.next").first();
            if (a == null)
                a = doc.select("div.pagelink > a").last();
            if (a != null && !a.absUrl("href").equals(a.baseUri()) && !a.text().trim().equals("1")) {
                // A page counter like "2/17" gives last_page "17".
                Element em = doc.select("div.pagelink > em#pagestats").first();
                String last_page = null;
                if (em != null) {
                    Pattern ptn = Pattern.compile("\\d+/(\\d+)");
                    Matcher m = ptn.matcher(em.text().trim());
                    if (m.find())
                        last_page = m.group(1);
                }

                Uri uri = Uri.parse(a.absUrl("href"));
                String page = uri.getQueryParameter("page");
                String max = uri.getQueryParameter("max");
                // If the link lacks max, "page=N" is replaced by "max=17&page=N" so later requests
                // know the page count; otherwise the href is used as it is.
                if (last_page != null && max == null) {
                    String next_page = a.absUrl("href").replaceAll("page=\\d+", "max="+last_page+"&page="+page);
                    result.nextpageurl = next_page;
                } else
                    result.nextpageurl = a.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String host, String url, SiteResponse response, boolean simpleChinese, boolean keepImgTag, boolean latexFormula, ChapterContent content, String cookieIdent, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element content_body = doc.select("div#content").first();
        if (content_body == null) {
            result.unexpected = true;
            return;
        }

        Pattern ptn_replace = Pattern.compile("\r|\n");
        Matcher m = ptn_replace.matcher("");

        content_body.select("div[style*=float]").remove();
        content_body.select("center").remove();
        cleanElement(content_body, false);
        fixImages(content_body, url, simpleChinese, keepImgTag, cookieIdent, content, true);

        m.reset(content_body.html()).find();
        String text = m.replaceAll("");

        content.content = text;
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        Element alink;
        Elements trs = doc.select("table.sf-grid > tbody > tr");
        if (trs.isEmpty())
            return;
        for (Element tr : trs) {
            Elements tds = tr.children();
            if (tds.size() < 8)
                continue;
            alink = tds.get(1).select("a").first();
            if (alink == null)
                continue;

            Novel novel = new Novel(this);
            novel.name = alink.text();
            novel.url = alink.absUrl("href");

            Element em = tds.get(0).select("a").first();
            if (em != null) {
                novel.category = em.text();
            }

            novel.intro = tds.get(2).text();
            novel.author = tds.get(4).text();
            novel.update = tds.get(5).text().trim();

            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            Element a = doc.select("div.pagelink > a.next").first();
            if (a == null)
                a = doc.select("div.pagelink > a").last();
            if (a != null && !a.absUrl("href").equals(a.baseUri()) && !a.text().trim().equals("1")) {
                result.nextpageurl = a.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String body, List<ChapterLink> chapterList, FetchStatus fetch_result) {
        Element div = doc.select("div.TabCss > dl").first();
        if (div == null)
            return;
        Elements eds = div.children();
        if (eds.isEmpty())
            return;

        Element alink;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        for (Element e : eds) {
            if (e.hasClass("funcbarr"))
                continue;
            String outerHtml = e.outerHtml();
            if (outerHtml.startsWith("<dt")) {
                ChapterLink chapter = new ChapterLink();
                chapter.name = e.text();
                chapterList.add(chapter);
                continue;
            }
            alink = e.select("a").first();
            if (alink == null)
                continue;
            ChapterLink chapter = new ChapterLink();
            chapter.name = alink.text();
            chapter.url = replaceHost(alink.absUrl("href"), scheme, host);
            chapterList.add(chapter);
        }
    }

    @Override
    protected SiteResponse fetchUrl(String url, int timeout, String cookie_domain) throws IOException {

        // The URL is first passed through rewriteUrlPage. The charset is GBK only when the
        // original URL ends with "?fullflag=1", and Big5 otherwise.
        String pageUrl = rewriteUrlPage(url, timeout);

        String charset = getEncoding();
        if (url.endsWith("?fullflag=1"))
            charset = "gbk";
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(pageUrl).setCharset(charset).build();
        return execute(request);
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildChapterUrl(String url) {
        String id = getBookId(url);
        return "https://www.ylxs.cc/html/"+id+"/index.html";
    }

    @Override
    protected String buildContentUrl(String url) {
        // Content links are moved onto https and the www host whatever host they came from.
        url = replaceHost(url, "https", "www.ylxs.cc");
        return url;
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Search URLs are sent to the m. host.
        url = replaceUrlHost(url, "m.ylxs.cc");
        return url;
    }

    @Override
    public String getBookId(String url) {
        // Returns the last path segment without ".html", so "…/book/360146.html" gives "360146".
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        String id = null;
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.size() >= 2) {
            String type = segments.get(0);// book, html
            if (type.equalsIgnoreCase("book") || type.equalsIgnoreCase("html")) {
                Pattern ptn = Pattern.compile("\\d+");
                Matcher m = ptn.matcher(segments.get(1));
                if (m.find())
                    id = m.group();
            }
        }
        if (id == null)
            return null;
        return "https://www.ylxs.cc/book/"+id+".html";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        String pageUrl = url.replaceAll("&max=\\d+", "");
        Uri uri = Uri.parse(url);
        SiteRequest request;
        // the original url keeps the page count for reading it back from the response
        if (uri.getQueryParameter("searchtype").equalsIgnoreCase("author")) {
            request = new SiteRequest.RequestBuilder().setUrl(url).setTag(url).build();
        } else
            request = new SiteRequest.RequestBuilder().setUrl(pageUrl).setTag(url).build();
        return request;
    }

    @Override
    public String transformUrl(String url, boolean scheme_https_on) {
        // cover images are grouped by the book id without its last three digits
        String id = getBookId(url);
        // For id "360146" part is "360", giving ".../image/360/360146/360146s.jpg". An id of three
        // characters or fewer uses part "0".
        String part = "0";
        if (id.length() > 3)
            part = id.substring(0, id.length()-3);
        return "https://www.ylxs.cc/files/article/image/"+part+"/"+id+"/"+id+"s.jpg";
    }
}
