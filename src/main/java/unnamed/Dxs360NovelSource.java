/*
 * Scrapes one novel site: list pages and search results are read from the same book-card markup
 * into Novel entries, a book page yields volume headings and chapter links, and a chapter page
 * yields its body HTML. Search builds a keyword query URL, fetches it with one retry after a 404,
 * then hands the response to parseSearchResults; fetchByUrl uses the same retry. Book ids come
 * from the "book_<digits>" part of a URL, which getBookId, resolveUrl and transformUrl all depend
 * on. The source reports itself as disabled.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Dxs360NovelSource extends NovelSite {

    public Dxs360NovelSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.360dxs.com";
    }

    @Override
    protected String getSiteName() {
        return "360℃ 小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://famitongwenku.360dxs.com/book_2229.html";
    }

    @Override
    protected String parseTitle(Document document, SiteResponse response, boolean isMultiPage) {
        // The title is the first centered h1 directly inside a div, trimmed; null when no such
        // heading exists.
        Element link = document.select("div > h1.am-text-center").first();
        if (link == null) {
            return null;
        } else {
            return link.text().trim();
        }
    }

    @Override
    protected void parseNovelList(String referrer, Document doc, SiteResponse response, NovelListResult novelListResult) {
        // Each book card is a div directly under a list item of ul#book-list; with no cards the
        // result is left untouched, including nextpageurl.
        Elements items = doc.select("ul#book-list > li > div");
        if (items.isEmpty()) {
            return;
        }

        // One matcher is reused across all cards through reset; it takes the first
        // digits-dash-digits-dash-digits run in the meta span, e.g. text "x 12-3-45 y" gives
        // "12-3-45".
        Matcher updateMatcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        for (Element item : items) {
            Novel novel = new Novel(this);
            Element link = item.select("div.book-meta > b > a").first();
            // Cards without a title link are skipped, so fewer novels than cards can be added.
            if (link == null) {
                continue;
            }
            novel.name = link.text().trim();
            novel.url = link.absUrl("href");
            Element lupdate = item.select("div.book-meta > span").first();
            if ((lupdate != null) && updateMatcher.reset(lupdate.text()).find()) {
                novel.update = updateMatcher.group().trim();
            }
            Element author = item.select("div.book-meta > div > a[itemprop=author]").first();
            if (author != null) {
                novel.author = author.text().trim();
            }
            Element category = item.select("div.book-meta > div > a[itemprop=genre]").first();
            if (category != null) {
                novel.category = category.text().trim();
            }
            Element intro = item.select("div.book-meta > div > a[itemprop=description]").first();
            if (intro != null) {
                novel.intro = intro.text().trim();
            }
            Element cover = item.select("div.book-pic img").first();
            if (cover != null) {
                // The cover address is read from the data-original attribute, not src, and
                // resolved against the page's base URI.
                novel.cover = cover.absUrl("data-original");
            }

            novelListResult.novels.add(novel);
        }

        // With zero or one novel collected no next-page URL is set, so such a page ends paging.
        if (novelListResult.novels.size() <= 1) {
            return;
        }

        // The next link is the first am-btn anchor in a list item whose text contains 下一; absUrl
        // resolves a relative href against the page URL.
        Element nextPageElem = doc.select("li > a.am-btn:contains(下一)").first();
        if (nextPageElem != null) {
            String pageurl = nextPageElem.absUrl("href");
            novelListResult.nextpageurl = pageurl;
        }
    }

    @Override
    protected void search(int siteid, String searchFilter, String searchString, boolean translate, NovelPageResult novelPageResult)
            throws IOException {
        ChineseConverter c = null;
        Context context = getContext();
        String encoding = getEncoding();

        String skey = searchString;
        if (translate) {
            c = ChineseConverter.getInstance(context);
            // With translate set, the keyword goes through ChineseConverter before encoding; the
            // false flag selects the conversion direction.
            skey = c.convert(skey, false);
        }

        String sp = "keyword=";
        // The keyword is URL-encoded with the charset from getEncoding, e.g. a space becomes "+".
        String spv = URLEncoder.encode(skey, encoding);
        String pageurl = "http://www.360dxs.com/list.html?" + sp + spv;

        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(pageurl).build();
        SiteResponse response = execute(request);
        // retry once after a short pause on 404
        if (!response.isSuccessful() && response.code() == 404) {
            SystemClock.sleep(500L);
            response = execute(request);
        }
        // Any other failure, or a second 404, sets err with a message such as "Not Found (404)"
        // and skips parsing.
        if (!response.isSuccessful()) {
            novelPageResult.err = true;
            novelPageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, novelPageResult);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult novelPageResult) {
        // Parsing with the final URL lets absUrl resolve relative links correctly after redirects.
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Card parsing repeats parseNovelList step for step, so markup changes must be made in
        // both methods.
        Elements items = doc.select("ul#book-list > li > div");
        if (items.isEmpty()) {
            return;
        }

        Matcher updateMatcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        for (Element item : items) {
            Novel novel = new Novel(this);
            Element link = item.select("div.book-meta > b > a").first();
            if (link == null) {
                continue;
            }
            novel.name = link.text().trim();
            novel.url = link.absUrl("href");
            Element lupdate = item.select("div.book-meta > span").first();
            if ((lupdate != null) && updateMatcher.reset(lupdate.text()).find()) {
                novel.update = updateMatcher.group().trim();
            }
            Element author = item.select("div.book-meta > div > a[itemprop=author]").first();
            if (author != null) {
                novel.author = author.text().trim();
            }
            Element category = item.select("div.book-meta > div > a[itemprop=genre]").first();
            if (category != null) {
                novel.category = category.text().trim();
            }
            Element intro = item.select("div.book-meta > div > a[itemprop=description]").first();
            if (intro != null) {
                novel.intro = intro.text().trim();
            }
            Element cover = item.select("div.book-pic img").first();
            if (cover != null) {
                novel.cover = cover.absUrl("data-original");
            }

            novelPageResult.novels.add(novel);
        }

        if (novelPageResult.novels.size() <= 1) {
            return;
        }

        Element nextpage = doc.select("li > a.am-btn:contains(下一)").first();
        if (nextpage != null) {
            // The raw href is appended to the list path instead of being resolved with absUrl, so
            // an href of "?page=2" gives the list path followed by "?page=2".
            novelPageResult.nextpageurl = "http://www.360dxs.com/list.html" + nextpage.attr("href");
        }
    }

    @Override
    protected void parseContent(String bookid, String chapterId, SiteResponse response, boolean strict, boolean rmlinebreak, boolean m,
            ChapterContent chapterPart, String baseUrl, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Chapter text sits in a div whose itemprop is "acticleBody", spelled as given; without it
        // the result is flagged unexpected and chapterPart is left unchanged.
        Element htmlElem = doc.select("div[itemprop=acticleBody]").first();
        if (htmlElem == null) {
            result.unexpected = true;
            return;
        }

        Matcher mc = Pattern.compile("\r|\n").matcher("");

        // Both cleanup steps change the element in place before it is serialized, so their changes
        // reach the output.
        cleanElement(htmlElem, true);
        fixImages(htmlElem, chapterId, strict, rmlinebreak, baseUrl, chapterPart, true);

        mc.reset(htmlElem.html()).find();
        // Every CR or LF in the serialized HTML becomes a <br/> tag, e.g. "a\nb" becomes
        // "a<br/>b"; a CRLF pair gives two tags.
        String nohtml = mc.replaceAll("<br/>");
        // The rewritten HTML is parsed again and only the first pre element's inner HTML becomes
        // the chapter content.
        Document doc2 = HtmlParser.parse(nohtml, response.getFinalUrl());
        Element htel2 = doc2.select("pre").first();

        chapterPart.content = htel2.html();
    }

    @Override
    protected void parseChapterList(Document document, String referrer, SiteResponse origResponse, String bookId,
                                 List<ChapterLink> links, FetchStatus fetchStatus) {
        // The chapter area is found through the h2#chapters heading; its parent holds one
        // div.book-info per volume, and without the heading nothing is added.
        Element chapTagTxt = document.select("div.am-u-sm-12 > h2#chapters").first();
        if (chapTagTxt != null) {
            Elements volumes = chapTagTxt.parent().select("div.book-info");
            if (volumes.isEmpty()) {
                return;
            }

            for (Element volume : volumes) {
                // A volume's h3 becomes a ChapterLink with only a name, placed before that
                // volume's chapter links in the shared list.
                Element volumeEl = volume.select("h3").first();
                if (volumeEl != null) {
                    ChapterLink volumeLink = new ChapterLink();
                    volumeLink.name = volumeEl.text();
                    links.add(volumeLink);
                }

                // Chapter links are appended in document order; their names are not trimmed.
                Elements items = volume.select("ul > li > a");
                if (!items.isEmpty()) {
                    for (Element link : items) {
                        ChapterLink chapLink = new ChapterLink();
                        chapLink.name = link.text();
                        chapLink.url = link.absUrl("href");
                        links.add(chapLink);
                    }
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    public String getBookId(String url) {
        // Takes the first "book_" followed by digits, e.g. "book_123.html" gives "123"; null when
        // there is none.
        Matcher matcher = Pattern.compile("book_(\\d+)").matcher(url);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1);
    }

    @Override
    public String resolveUrl(String bookUrl) {
        Uri uri = Uri.parse(bookUrl);
        List<String> pathSegs = uri.getPathSegments();
        // Only a path of exactly one segment starting with "book_" in any case is accepted, e.g.
        // "/book_12.html"; "/a/book_12.html" gives null. Accepted URLs are returned unchanged.
        if ((pathSegs.size() != 1) || !pathSegs.get(0).toLowerCase().startsWith("book_")) {
            return null;
        }
        return bookUrl;
    }


    @Override
    protected SiteResponse fetchByUrl(String pageurl) throws IOException {
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(pageurl).build();
        SiteResponse response = execute(request);
        // Same single retry after 500 ms on 404 as search; the second response is returned
        // whatever its status.
        if (!response.isSuccessful() && response.code() == 404) {
            SystemClock.sleep(500L);
            response = execute(request);
        }
        return response;
    }

    @Override
    public String transformUrl(String bookUrl, boolean isBookId) {
        String bookId = getBookId(bookUrl);
        if (bookId == null) {
            return null;
        }

        Uri uri = Uri.parse(bookUrl);
        String newUrl = "http://" + uri.getHost() + "/static/books/logo/" + bookId + "s.jpg";
        return newUrl;
    }
}
