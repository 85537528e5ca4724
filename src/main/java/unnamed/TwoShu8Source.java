/*
 * Adapts the NovelSite framework to the 2shu8 site, which spreads its pages over the www, m and r
 * hosts. Chapter indexes are fetched from www, chapter content and listing URLs are moved to the
 * mobile host, and covers come from r. search sends one utf8-encoded query and passes the page to
 * parseSearchResults. Search rows and listing rows share the same five-child layout, and both work
 * out a next-page URL by comparing the current page number with the one in the last pager link.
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

class TwoShu8Source extends NovelSite {
    TwoShu8Source(Context ctx, NovelSiteConfig config) {
        super(ctx, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.2shu8.com";
    }

    @Override
    protected String getSiteName() {
        return "愛書吧";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.2shu8.cc/txt/27135/";
    }

    @Override
    protected String parseTitle(Document result, SiteResponse response, boolean rem) {
        // Returns the h1 inside the catalog block, or null when the page has none.
        Element titlebox = result.select("div.catalog > div > h1").first();
        return titlebox == null ? null :
                titlebox.text().trim();
    }

    @Override
    protected void search(int page, String url, String key, boolean rem,
                               NovelPageResult response) throws IOException {

        ChineseConverter converter = rem ? ChineseConverter.getInstance(getContext()) : null;
        // The keyword is percent-encoded as UTF-8, not with the gbk of getEncoding(), and appended
        // after /s_. When rem is set it is converted first.
        final String InitialUrl = "https://" + "www.2shu8.cc" + "/s_" +
                URLEncoder.encode(rem ? converter.convert(key, false) : key,"utf8");

        SiteResponse firstResponse = execute(new SiteRequest.RequestBuilder().setUrl(InitialUrl).build());

        // A failed status fills err and errmsg, for example "Not Found (404)", and nothing is
        // parsed.
        if (!firstResponse.isSuccessful()) {
            response.err = true;
            response.errmsg = firstResponse.message() + " (" + firstResponse.code() + ")";
            return;
        }
        parseSearchResults(firstResponse, response);
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult response) {
        Document result = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        // Each ul.content row must have at least five children: title link, intro, author, update
        // text and category.
        Elements items = result.select("div.lists > ul.content");
        if (!items.isEmpty()) {
            // The update time is the first digit-dash-digit-dash-digit run in the fourth child, or
            // that child's full text when there is no such run.
            Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
            for (Element item : items) {
                Element titleA = item.child(0).select("a").first();
                if(titleA == null) continue;

                Novel novel = new Novel(this);
                novel.name = titleA.text();
                novel.url = titleA.absUrl("href");
                novel.intro = item.child(1).text();
                novel.author = item.child(2).text();

                	if (m.reset(item.child(3).text()).find())
                        novel.update = m.group();
                    else
                        novel.update = item.child(3).text();

                novel.category = item.child(4).text();
                response.novels.add(novel);
            }
            if (response.novels.size() > 1) {
                Element nav = result.select("div#pagenav > a").last();
                if (nav != null) {
                    try {
                        //last number in href tag
                        String hrefLast = Uri.parse(nav.absUrl("href")).getLastPathSegment();
                        // An empty final segment ends the method without setting a next page.
                        if (TextUtils.isEmpty(hrefLast)) return;
                        int pageLast = Integer.parseInt(hrefLast);
                        //page number in the current url
                        List<String> urlPath = Uri.parse(rsp.getFinalUrl()).getPathSegments();
                        int pageCurr = 1;
                        if (urlPath.size() > 1) pageCurr = Integer.parseInt( urlPath.get(1) );
                        if (pageCurr + 1 <= pageLast) {
                            if (pageCurr == 1) response.nextpageurl = rsp.getFinalUrl() + "/2/";
                            else response.nextpageurl = rsp.getFinalUrl().replaceFirst("/\\d+/", "/" + (pageCurr + 1) + "/");
                        }
                    } catch (NumberFormatException ignored) {
                        /* path segment is not a page number */
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String site, String url, SiteResponse response, boolean tt, boolean tl, boolean tb, ChapterContent output, String prevUrl, ContentResult result) throws IOException {
        Document contentData = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // If div#content is missing, the same URL is fetched again over https and searched once
        // more. A failed or still empty retry leaves contentbox null, which marks the result
        // unexpected.
        Element contentbox = contentData.select("div#content").first();
        if (contentbox == null) {
            SiteResponse httpsResponse;
            httpsResponse = execute(new SiteRequest.RequestBuilder().setUrl(replaceUrlScheme(url, "https")).build());
            if (httpsResponse.isSuccessful())
                contentbox = HtmlParser.parse(httpsResponse.getBodyString(), httpsResponse.getFinalUrl()).select("div#content").first();
        }
        if (contentbox == null) {
            result.unexpected = true;
        } else {
            Matcher m = Pattern.compile("\r|\n").matcher("");
            // Removes the notice paragraph and every div whose class starts with gad before the
            // shared cleanup.
            contentbox.select("p#notice").remove();
            contentbox.select("div[class^=gad]").remove();
            cleanElement(contentbox, true);
            fixImages(contentbox, url, tt, tl, prevUrl, output, true);
            // Every CR and LF is removed from the cleaned HTML, and the result then goes through
            // stripSeparators.
            m.reset(contentbox.html()).find();
            output.content = stripSeparators(m.replaceAll(""));
        }
    }

    @Override
    protected void parseNovelList(String url, Document result, SiteResponse rsp, NovelListResult response) {
        // Listing rows use the same five-child layout as search results, but the text fields are
        // trimmed.
        Elements items = result.select("div.lists > ul.content");
        if (!items.isEmpty()) {
            Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
            for (Element item : items) {
                Element titleA = item.child(0).select("a").first();
                if (titleA == null) continue;
                Novel novel = new Novel(this);
                novel.name = titleA.text().trim();
                novel.url = titleA.absUrl("href");
                novel.intro = item.child(1).text().trim();
                novel.author = item.child(2).text().trim();

                    	if (m.reset(item.child(3).text()).find())
                        novel.update = m.group();
                    else
                        novel.update = item.child(3).text().trim();

                novel.category = item.child(4).text().trim();
                response.novels.add(novel);
            }

            if (response.novels.size() > 1) {
                Element nav = result.select("div#pagenav > a").last();
                if (nav != null) {
                    try {
                        // URLs of the lastN form carry the page number in the URL. The current
                        // page comes from the request URL (1 if absent) and the last page from the
                        // pager href (1 if absent, which stops paging). For a URL ending last3 and
                        // a pager link ending last10, the next URL ends last4.
                        if(url.contains("/last")) {
                            int page_curr;
                            Matcher m_url = Pattern.compile("last(\\d+)").matcher(url);
                            		if (m_url.find())
                                page_curr = Integer.parseInt(m_url.group(1));
                            else
                                page_curr = 1;

                            int page_last =1;
                            		if (m_url.reset(nav.absUrl("href")).find())
                                page_last = Integer.parseInt(m_url.group(1));

                            if (page_curr + 1 <= page_last) {
                                response.nextpageurl = url.replaceFirst("/last\\d+",
                                        "/last" + (page_curr + 1));
                            }
                        } else {
                            //last number in href tag
                            String hrefLast = Uri.parse(nav.absUrl("href")).getLastPathSegment();
                            if (TextUtils.isEmpty(hrefLast)) return;
                            int pageLast = Integer.parseInt(hrefLast);
                            int pageCurr = 1;
                            String urlLast = Uri.parse(url).getLastPathSegment();
                            if(!TextUtils.isEmpty(urlLast)) pageCurr = Integer.parseInt(urlLast);
                            if (pageCurr + 1 <= pageLast)
                                response.nextpageurl = url.replaceFirst("/\\d+/", "/" + (pageCurr + 1) + "/");
                        }
                    } catch (NumberFormatException ignored) {
                        /* path segment is not a page number */

                    }
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document result, String site, SiteResponse rsp, String url,
                                List<ChapterLink> output, FetchStatus status) {
        // Every li becomes a link moved onto the scheme and host of site. An li without an anchor
        // is still added, with no url.
        Elements items = result.select("ul.catalogs > li");
        if (!items.isEmpty()) {
            final Uri uri = Uri.parse(site);
            final String scheme = uri.getScheme();
            final String authority = uri.getHost();

            for (Element li : items) {
                ChapterLink link = new ChapterLink();
                link.name = li.text().trim();
                Element linkA = li.select("a").first();
                if (linkA != null) {
                    link.url = replaceHost(linkA.absUrl("href"), scheme, authority);
                }
                output.add(link);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter index URLs are moved to https on the www host.
        return replaceHost(url, "https", "www.2shu8.cc");
    }

    @Override
    protected String buildContentUrl(String url) {
        // Chapter content URLs go to the mobile host over https.
        return replaceHost(url, "https", "m.2shu8.cc");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Search and listing URLs are moved to the mobile host and forced to https.
        url = replaceUrlHost(url, "m.2shu8.cc");
        return replaceUrlScheme(url, "https");
    }

    /**
     * Book id
     *
     * 57355
     *
     * @param url input url
     * @return book id
     */
    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    /**
     * Resolve chapter list url
     *
     * https://www.2shu8.cc/txt/57355/
     *
     * @param url input url
     * @return novel chapter page
     */
    @Override
    public String resolveUrl(String url) {
        if(!url.contains("/txt/")) return null;
        Uri uri = Uri.parse(url);
        List<String> pathSegment = uri.getPathSegments();
        return "https://www.2shu8.cc/txt/" + pathSegment.get(1);
    }

    /**
     * Return image url from novel url
     *
     * Input:  https://www.2shu8.cc/txt/57355/
     * Return: https://r.2shu8.cc/jieqi/cover/57/57355/57355s.jpg
     *
     * @param url input url
     * @return image url
     */
    @Override
    public String transformUrl(String url, boolean isBookUrl) {
        // Relies on getBookId, so it expects the book URL itself. Id 57355 gives folder 57, and an
        // id of three digits or fewer uses folder 0.
        String bk = getBookId(url);
        String pg = "0";
        if(bk.length() > 3)
            pg = bk.substring(0, bk.length() - 3);
        return "https://r.2shu8.cc/jieqi/cover/"  + pg + "/" + bk + "/" + bk + "s.jpg";
    }
}
