/*
 * Adapts one novel site to the shared NovelSite pipeline. The base class calls these overrides to
 * pull a title, chapter list, chapter text and browsing lists out of jsoup documents, and to
 * rewrite URLs. getBookId and resolveUrl reduce the site's URL shapes to a canonical book page.
 * buildSearchUrl builds that same page, while buildChapterUrl and buildContentUrl force https and
 * a fixed host. The parsers keep no state of their own; they only read the document they are given
 * and write into the result objects passed in.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class EightBookSite extends NovelSite {

    EightBookSite(Context context, NovelSiteConfig siteSettings) {
        super(context, siteSettings);
    }

    @Override
    protected String getSiteTag() {
        return "www.8novel.com";
    }

    @Override
    protected String getSiteName() {
        return "無限小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://8book.com/books/novelbook_123337.html";
    }

    @Override
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response,
            boolean processedInput)
    {
        // Candidate title links are anchors whose href is exactly "#"; with none on the page the
        // title is null.
        Elements alist = doc.select("a[href=#]");
        if (alist.size() == 0) {
            return null;
        }
        // the title is the first "#" link without a click handler
        Element title = null;
        for (Element a : alist) {
            if (a.hasAttr("onClick")) {
                continue;
            }
            title = a;
            break;
        }
        // Title stays null when every "#" link carries onClick, so null is returned in that case
        // too.
        if (title != null) {
            return title.text().trim();
        }
        return null;
    }

    @Override
    protected void search(int i, String encoding, String searchEncoded, boolean isTraditional,
            NovelPageResult result) throws IOException
    {}

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {}

    @Override
    protected void parseContent(String cookieUrl, String absUrl, SiteResponse response,
            boolean isStandalone, boolean task, boolean downloadAllImages, ChapterContent results,
            String novelPath, ContentResult status) throws IOException
    {
        // The body is parsed again with the final URL as base URI, so relative image and link URLs
        // resolve against the redirected location.
        final Document parsed = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        // A page without td.content is flagged unexpected, and results.content is left unset.
        Element mengElement = parsed.select("td.content").first();
        if (mengElement == null) {
            status.unexpected = true;
            return;
        }

        // Unwrapping keeps the children of div#content and of every anchor but drops the tags, so
        // link text stays in the chapter without working as links.
        mengElement.select("div#content").unwrap();
        mengElement.select("a").unwrap();

        cleanElement(mengElement, true);
        fixImages(mengElement, absUrl, isStandalone, task, novelPath, results, true);
        // The stored content is the inner HTML of the cell after cleaning and image fixing.
        results.content = mengElement.html();
    }

    @Override
    protected void parseNovelList(String novelUrl, Document doc, SiteResponse response,
            NovelListResult result)
    {
        // Tells paged list URLs apart from first pages: "list-2.html" matches (name, dash,
        // digits), "list.html" does not. The unescaped dot matches any character.
        final Pattern nextPageUrlPattern = Pattern.compile("[a-zA-Z\\d]+\\-\\d+.html");
        Matcher m = nextPageUrlPattern.matcher(novelUrl);
        if (m.find()) {
            // Paged layout: each outer cell holds an inner table; its first td has the cover and
            // its second has the book link plus a trailing intro anchor.
            Elements ols = doc.select("table#ItemContent_dl > tbody > tr > td");
            if (ols.size() > 0) {
                Element a;
                String url = null, name = null;
                Element intro = null;
                for (Element ol : ols) {
                    Elements divs = ol.select("table td");
                    if (divs.size() == 0) {
                        continue;
                    }
                    Element img = divs.get(0).select("img").first();
                    if (divs.size() > 1) {
                        // The last anchor is removed before text() is read so the name excludes
                        // it; its title attribute becomes the intro.
                        a = divs.get(1).select("a").last();
                        if (a != null) {
                            a.remove();
                        }
                        intro = a;
                        if (divs.get(1).children().size() > 0) {
                            // The book URL is the href of the second cell's first child element.
                            url = divs.get(1).child(0).absUrl("href");
                        }
                        name = divs.get(1).text();
                    }
                    if (url != null) {
                        String cover = img != null ? img.absUrl("src") : null;
                        Novel sci = new Novel(this);
                        sci.cover = cover;
                        sci.name = name;
                        sci.url = url;
                        if (intro != null) {
                            sci.intro = intro.attr("title");
                        }
                        result.novels.add(sci);
                    }
                }
            }
            // The next page is the anchor wrapping the pagenext.gif image; without it nextpageurl
            // is left as it was.
            Element pager = doc.select("div#ItemContent_pager").first();
            if (pager != null) {
                Element next = pager.select("a > img[src$=pagenext.gif]").first();
                if (next != null) {
                    result.nextpageurl = next.parent().absUrl("href");
                }
            }
        } else {
            // First-page layout: a picture grid and a text-link list are both read, and their
            // entries are appended in that order.
            Elements ols = doc.select("table#ItemPic_dl > tbody > tr > td");
            if (ols.size() > 0) {
                for (Element ol : ols) {
                    Element a = ol.select("a").first();
                    if (a == null) {
                        continue;
                    }
                    Novel sci = new Novel(this);
                    sci.url = a.absUrl("href");
                    sci.name = a.text();
                    Element img = a.select("img").first();
                    if (img != null) {
                        sci.cover = img.absUrl("src");
                    }
                    Element intro = ol.select("font").first();
                    if (intro != null) {
                        sci.intro = intro.text();
                    }
                    result.novels.add(sci);
                }
            }
            // Text entries are links under nowrap cells pointing into /books/novelbook; the intro
            // is the first font in the link's parent.
            Elements alist = doc.select("td[nowrap] > a.blue[href^=/books/novelbook]");
            if (alist.size() > 0) {
                Novel sci;
                for (Element a : alist) {
                    sci = new Novel(this);
                    sci.url = a.absUrl("href");
                    sci.name = a.text();
                    Element intro = a.parent().select("font").first();
                    if (intro != null) {
                        sci.intro = intro.text();
                    }
                    result.novels.add(sci);
                }
            }
            if (result.novels.size() > 0) {
                // The next page is built by inserting "-1": "list.html" becomes "list-1.html",
                // which then matches the paged pattern above. replace changes every ".html" in the
                // URL.
                result.nextpageurl = novelUrl.replace(".html", "-1.html");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId,
            List<ChapterLink> clist, FetchStatus result)
    {
        // Each episodelist table is one volume, paired by position with the i-th heading; tables
        // beyond the heading count get no heading entry.
        Elements cnames, chapters = doc.select("table.episodelist");
        if (!chapters.isEmpty()) {
            cnames = doc.select("th[bgcolor=#F3F1D9] > font[color=#0099CC]");
            // Chapter URLs are moved onto the scheme and host of the list URL, so they follow
            // whichever host served the list.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            int i = 0;
            for (Element chapter : chapters) {
                // volume heading entry without a url
                if (i < cnames.size()) {
                    ChapterLink cii = new ChapterLink();
                    cii.name = cnames.get(i).text().trim();
                    clist.add(cii);
                }
                // A table with no child elements adds only its heading.
                if (chapter.children().size() > 0) {
                    Elements as = chapter.select("td > a");
                    for (Element a : as) {
                        ChapterLink ci = new ChapterLink();
                        ci.name = a.text().trim();
                        ci.url = replaceHost(a.absUrl("href"), scheme, host);
                        clist.add(ci);
                    }
                }
                ++i;
            }
        }
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceHost(url, "https", "8book.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "https", "8book.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Returns the canonical book page when an id is found; otherwise the URL is returned
        // unchanged.
        String bookId = getBookId(url);
        if (bookId != null) {
            return "https://8book.com/books/novelbook_" + bookId + ".html";
        }
        return url;
    }

    @Override
    public String getBookId(String url) {
        // The id is the digits after "novelbook_": ".../novelbook_123337.html" gives "123337";
        // without a match the result is null.
        Matcher m = Pattern.compile("novelbook_(\\d+).html").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        // URLs with at most one path segment are not recognised.
        if (segs.size() <= 1) {
            return null;
        }
        String host = uri.getHost();
        String part = segs.get(0);
        if (part.equalsIgnoreCase("book")) {
            // The pattern runs on the whole URL: "/book/book42.html" yields id 42 and the
            // canonical novelbook_42 page.
            Matcher m = Pattern.compile("book(\\d+)\\.html").matcher(url);
            if (m.find()) {
                return "https://8book.com/books/novelbook_" + m.group(1) + ".html";
            }
        } else if (host.startsWith("m.")) {
            // Mobile hosts need a "novel" first segment and more than three segments; the id is
            // the third segment.
            if (segs.size() > 3 && part.equalsIgnoreCase("novel")) {
                return "https://8book.com/books/novelbook_" + segs.get(2) + ".html";
            }
        } else if (part.equalsIgnoreCase("books")) {
            // "/books/..." paths keep their path, and only the host is swapped.
            return replaceUrlHost(url, "8book.com");
        } else if (segs.size() > 3 && part.equalsIgnoreCase("readbook")) {
            return "https://8book.com/books/novelbook_" + segs.get(2) + ".html";
        }
        return null;
    }
}
