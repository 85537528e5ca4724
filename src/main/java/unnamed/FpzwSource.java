/*
 * Adapts the NovelSite framework to the fpzw site. It builds gbk-encoded search requests, reads
 * search results, listings, chapter indexes and chapter text from jsoup documents, and maps
 * between the site's URL forms. Book URLs follow /xiaoshuo/<folder>/<id>/, where the folder is the
 * id without its last three digits, and resolveUrl, the search-row parser, fetchVerified and
 * transformUrl all depend on that layout. search fetches one page and passes it to
 * parseSearchResults, which either reads a results table or builds a single novel when the site
 * answered with a book page.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class FpzwSource extends NovelSite {
    FpzwSource(Context ctx, NovelSiteConfig config) {
        super(ctx, config);
    }

    @Override
    protected int getSiteIndex() {
        return 12;
    }

    @Override
    protected String getSiteTag() {
        return "www.2kxs.com";
    }

    @Override
    protected String getSiteName() {
        return "2k 小說閱讀網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.fpzw.com/xiaoshuo/84/84519/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document result, SiteResponse response, boolean rem) {
        // Book pages carry the title in the h1 under div#title. Returns null when that heading is
        // absent.
        Element titlebox = result.select("div#title > h1").first();
        return titlebox == null ? null :
                titlebox.text().trim();
    }

    @Override
    protected void search(int page, String url, String key, boolean rem,
                               NovelPageResult response) throws IOException {

        // The converter is fetched only when rem is set, and it is dereferenced below only in that
        // same case.
        ChineseConverter converter = rem ? ChineseConverter.getInstance(getContext()) : null;
        // When rem is set the keyword is converted first. It is then percent-encoded with
        // getEncoding(), which is gbk, to match the ie=gbk query parameter.
        final String InitialUrl = "https://" + "www.fpzw.com" +
                "/modules/article/search.php?searchtype=keywords&ie=gbk&searchkey=" +
                URLEncoder.encode(rem ? converter.convert(key, false) : key,getEncoding());


        SiteResponse firstResponse = execute(new SiteRequest.RequestBuilder()
                .setUrl(InitialUrl)
                .setReferrer("https://www.fpzw.com")
                .build());

        // A failed HTTP status is reported through err and errmsg, for example "Not Found (404)",
        // and parsing is skipped.
        if (!firstResponse.isSuccessful()) {
            response.err = true;
            response.errmsg = firstResponse.message() + " (" + firstResponse.code() + ")";
            return;
        }
        parseSearchResults(firstResponse, response);
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult response) {
        // Parsing against the final URL makes absUrl resolve relative links against the address
        // reached after redirects.
        Document result = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());

        // A heading link under div#title means the search landed directly on a book page rather
        // than on a results table.
        Element titleA = result.select("div#title > h2 > a").first();
        if(titleA == null) {
            // Result table
            Elements rows = result.select("table.grid > tbody > tr");
            // At least two rows are needed because the first row is the header and is removed
            // next. Each data row needs six cells: name in the first, intro in the second, author
            // in the third and update time in the fifth.
            if (rows.size() >= 2) {
                rows.remove(0);
                for (Element row : rows) {
                    Elements cols = row.children();
                    if (cols.size() < 6) continue;

                    Element titleA2 = row.child(0).select("a").first();
                    if (titleA2 == null) continue;
                    Novel novel = new Novel(this);
                    novel.name = titleA2.text();

                    // book id without its last three digits is the folder
                    String id = Uri.parse(titleA2.absUrl("href")).getLastPathSegment();
                    String pg = "0";
                    if(id.length() > 3)
                        pg = id.substring(0, id.length() - 3);
                    novel.url = "https://www.fpzw.com" + "/xiaoshuo/" + pg + "/" + id + "/";

                    novel.intro = row.child(1).text().trim();
                    novel.author = row.child(2).text().trim();
                    novel.update = row.child(4).text().trim();
                    response.novels.add(novel);
                }

                // A next page is sought only when the list holds more than one novel. The explicit
                // next anchor is preferred, otherwise the last pager link is used. The link is
                // dropped when it points back to the current page or its text is "1".
                if (response.novels.size() > 1) {
                    Element nav = result.select("div.pagelink > a.next").first();
                    if (nav == null)
                        nav = result.select("div.pagelink > a").last();

                    if (nav != null && !nav.absUrl("href").equals(rsp.getFinalUrl()) && !nav.text().trim().equals("1"))
                        response.nextpageurl = nav.absUrl("href");
                }
            }
        } else {
            // Novel url is current request
            Novel novel = new Novel(this);
            novel.name = titleA.text();
            // After redirects, the final URL is the book's own page.
            novel.url = rsp.getFinalUrl();
            Element auth = result.select("div#title > h2 > em > a").first();
            if(auth != null)
                novel.author = auth.text();
            Element cover = result.select("div.bortable > img").first();
            if(cover != null)
                novel.cover = cover.absUrl("src");

            Element intro = result.select("p.Text").first();
            if(intro != null)
                novel.intro = intro.text();
            Elements tags = result.select("div.winfo > ul > li");
            // Category and update time are read only when the info list has at least four items,
            // taken from the first item and the fourth.
            if(tags.size() >= 4) {
                Element category = tags.get(0).select("span").first();
                if(category != null)
                    novel.category = category.text();
                Element updated = tags.get(3).select("span").first();
                if(updated != null)
                    novel.update = updated.text().trim();
            }
           response.novels.add(novel);

        }
    }

    @Override
    protected void parseContent(String rawUrl, String url, SiteResponse firstResponse, boolean tt, boolean tl, boolean tb, ChapterContent output, String prevUrl, ContentResult result) throws IOException {
        Document contentData = HtmlParser.parse(firstResponse.getBodyString(), firstResponse.getFinalUrl());
        // Chapter text is looked for in div#nr1, then div#nr, then p.Text. If none exists, the
        // result is flagged unexpected and output is left untouched.
        Element contentbox = contentData.select("div#nr1").first();
        if (contentbox == null)
            contentbox = contentData.select("div#nr").first();
        if (contentbox == null)
            contentbox = contentData.select("p.Text").first();

        if (contentbox == null) {
            result.unexpected = true;
        } else {
            Element box;
            // When the chosen box has under 50 characters of its own text and a div#box exists,
            // that wider box is used instead, after its breadcrumb, summary, headings and other
            // non-chapter blocks are removed.
            if(contentbox.ownText().trim().length() < 50 &&
                (box = contentData.select("div#box").first()) != null) {
                box.select("div.Crumb").remove();
                box.select("p.summary").remove();
                box.select("div.xs2kg").remove();
                box.select("h2").remove();
                box.select("div.kongwei").remove();
                box.select("p.Text").remove();
                contentbox = box;
            }

            Matcher m = Pattern.compile("\r|\n").matcher("");

            // All links, plus the first font element and the first strong.top_book element, are
            // removed before the shared cleanup runs.
            contentbox.select("a").remove();
            Element font = contentbox.select("font").first();
            if(font != null) font.remove();
            Element top_book = contentbox.select("strong.top_book").first();
            if(top_book != null) top_book.remove();

            cleanElement(contentbox, true);
            fixImages(contentbox, url, tt, tl, prevUrl, output, true);
            // replaceAll rescans from the start of the input, so every CR and LF in the cleaned
            // HTML is removed from the stored content.
            m.reset(contentbox.html()).find();
            output.content = m.replaceAll("");
        }
    }

    @Override
    protected void parseNovelList(String url, Document result, SiteResponse rsp, NovelListResult response) {
        Elements items = result.select("div.con > dl.eachitem");
        if (!items.isEmpty()) {
            // Captures the date after the update-time label as three dash-separated digit runs.
            // One matcher is reused and reset for each item.
            Matcher m = Pattern.compile("更新时间：(\\d+\\-\\d+\\-\\d+)").matcher("");
            for (Element item : items) {
                Element titleA = item.select("dt > h3 > a").first();
                if (titleA == null) continue;
                Novel novel = new Novel(this);
                novel.name = titleA.text().trim();
                novel.url = titleA.absUrl("href");

                Element cover = item.select("dd.img img").first();
                if(cover != null)
                    novel.cover = cover.absUrl("src");

                // The first anchor in the text block is taken as the author and the second as the
                // intro.
                Elements textA = item.select("dd.text > p > a");
                if(textA.size() > 0) {
                    novel.author = textA.get(0).text().trim();
                    if(textA.size() > 1)
                        novel.intro  = textA.get(1).text().trim();
                }

                Element text = item.select("dd.text").first();
                if(text != null) {
                    if (m.reset(text.text()).find())
                        novel.update = m.group(1).trim();
                }
                response.novels.add(novel);
            }

            // Same paging rule as the search results: prefer a.next, skip a link back to the
            // current page or a link reading "1".
            if (response.novels.size() > 1) {
                Element nav = result.select("div.pagelink > a.next").first();
                if (nav == null)
                    nav = result.select("div.pagelink > a").last();
                if (nav != null && !nav.absUrl("href").equals(rsp.getFinalUrl()) && !nav.text().trim().equals("1"))
                    response.nextpageurl = nav.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document result, String site, SiteResponse rsp, String bookid,
                                List<ChapterLink> output, FetchStatus status) {
        Element book = result.select("dl.book").first();
        if(book == null) return;
        Elements items = book.children();
        final int sz = items.size();
        if(sz == 0) return;
        // chapters start after the second <dt> heading
        int dl = 0, chap = 0;
        // Finds the second child whose HTML starts with "<dt". For children dt, dd, dd, dt, dd the
        // second dt sits at index 3, so chapters start at index 4. With fewer than two dt
        // headings, chap stays 0 and every child is taken as a chapter.
        for(int i = 0; i < sz; i++) {
            if(items.get(i).outerHtml().startsWith("<dt")) {
                ++dl;
                if(dl > 1) {
                    chap = i + 1;
                    break;
                }
            }
        }
        // Chapter links are moved onto the scheme and host of site, so they follow the host the
        // list was fetched from.
        final String authority = Uri.parse(site).getHost();
        final String scheme = Uri.parse(site).getScheme();
        for(int i=chap;i<sz;i++) {
            Element item = items.get(i);
            ChapterLink link = new ChapterLink();
            link.name = item.text().trim();
            Element linkA = item.select("a").first();
            // An item without an anchor is still added, with its name but no url.
            if(linkA != null)
                link.url = replaceHost(linkA.absUrl("href"), scheme, authority);
            output.add(link);
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse response) {
        String html = response.getBodyString();
        // A page containing either block-page marker counts as a verification page.
        if(html.contains("Request unsuccessful. Incapsula incident") ||
            html.contains("_Incapsula_Resource")) return true;
        return false;
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter index URLs are moved to https on the www host.
        return replaceHost(url, "https", "www.fpzw.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        // Chapter content URLs are moved to the same https www host.
        return replaceHost(url, "https", "www.fpzw.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegment = uri.getPathSegments();
        return "https://www.fpzw.com/" + pathSegment.get(2) + "/";
    }

    @Override
    protected SiteResponse fetchVerified(String cookie, String url, String refer) throws IOException {
        SiteResponse response = super.fetchVerified(cookie, url, refer);
        if(response.code() == 404) {
            // retry on the mobile site
            List<String> path = Uri.parse(url).getPathSegments();
            url = "https://m.fpzw.com/book/" + path.get(2) + "/" + path.get(3);
            response = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        }
        return response;
    }

    /**
     * Book id, the third path segment
     *
     * @param url input url
     * @return book id
     */
    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegment = uri.getPathSegments();
        // Expects at least three segments; /xiaoshuo/84/84519/ yields 84519.
        return pathSegment.get(2);
    }

    /**
     * Resolve chapter list url
     *
     * /xiaoshuo/8/8217/ => https://www.fpzw.com/xiaoshuo/8/8217/
     *
     * @param url input url
     * @return chapter url
     */
    @Override
    public String resolveUrl(String url) {
        // pid holds the folder and bk the book id. Both must end up set, otherwise null is
        // returned.
        String pid = null, bk = null, host, pg;
        Uri uri = Uri.parse(url);
        host = uri.getHost();
        List<String> pathSegment = uri.getPathSegments();
        if(host != null && host.startsWith("m.") && pathSegment.size() > 1) {
            //  => /xiaoshuo/12/12260/
            bk = pathSegment.get(1);
            pg = "0";
            if(bk.length() > 3)
                pg = bk.substring(0, bk.length() - 3);
            pid = pg;
        } else if(pathSegment.size() > 2) {
            // /xiaoshuo/27/27578/
            if(pathSegment.get(0).equals("xiaoshuo")) {
                pid = pathSegment.get(1);
                bk = pathSegment.get(2);
            }
        } else if(pathSegment.size() == 1) {
            // A bare numeric path such as /8217 gives folder 8 and book 8217. A single non-numeric
            // segment leaves bk null, so null is returned.
            pid = pathSegment.get(0);
            if(TextUtils.isDigitsOnly(pid)) {
                pg = "0";
                if(pid.length() > 3)
                    pg = pid.substring(0, pid.length() - 3);
                bk = pid;
                pid = pg;
            }
        }

        if(bk != null && pid != null)
            return  "https://" + "www.fpzw.com" + "/xiaoshuo/" + pid + "/" + bk + "/";
        return null;
    }

    /**
     * Return image url from novel url
     *
     * Input:  https://www.fpzw.com/xiaoshuo/12/12260/
     * Return: https://www.fpzw.com/files/article/image/12/12260/12260s.jpg
     *
     * @param url input url
     * @return image url
     */
    @Override
    public String transformUrl(String url, boolean isBookUrl) {
        List<String> path = Uri.parse(url).getPathSegments();
        // Needs at least three segments. The folder and id are reused as they are, and the cover
        // file name is the id followed by s.jpg.
        return  "https://www.fpzw.com/files/article/image/" +
                path.get(1) + "/" + path.get(2) + "/" + path.get(2) + "s.jpg";
    }
}
