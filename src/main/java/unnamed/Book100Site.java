/*
 * Adapts a Big5-encoded novel site to the NovelSite base, parsing search hits, catalogue listings,
 * per-volume chapter lists and chapter text from its HTML. The site serves pages from two hosts:
 * book and chapter-list pages are addressed on the www host, while content pages and search use a
 * separate host, and replaceHost and replaceUrlHost move URLs between them. Search requests and
 * content fetches go out as UTF-8, while getEncoding reports Big5 for the rest. Chapter lists
 * interleave volume label entries, which have no URL, with the chapter links of each volume.
 * transformUrl fetches a book page to find its cover image.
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

class Book100Site extends NovelSite {
    Book100Site(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.bestory.com";
    }

    @Override
    protected String getSiteName() {
        return "Bestory 精品文學";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.book100.com/book/book127227.html";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean full) {
        Element font = doc.select("td > font[color=#FF6600]").first();
        return font == null ? null : font.text().trim();
    }

    @Override
    protected void search(int searchtype, String query, String key, boolean tradify, NovelPageResult result) throws IOException {
        Context context = getContext();
        String kstr = key;
        if (tradify) {
            ChineseConverter icc = ChineseConverter.getInstance(context);
            // The key goes through the converter only when tradify is set, and it is then
            // URL-encoded as UTF-8 into the query string.
            kstr = icc.convert(key, true);
        }
        String uri = "https://x.book100.com/search/result/?key=" + URLEncoder.encode(kstr, "utf-8");
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(uri).setReferrer("https://x.book100.com").setCharset("utf-8").build();
        SiteResponse httpRsp = execute(req);
        if (!httpRsp.isSuccessful()) {
            result.err = true;
            result.errmsg = httpRsp.message() + " (" + httpRsp.code() + ")";
            return;
        }
        parseSearchResults(httpRsp, result);
    }

    /**
     * Each list item needs both a link and an h3 inside it; items missing either are skipped. The
     * link's host is rewritten to the www host so later fetches use book-page addresses.
     */
    @Override
    protected void parseSearchResults(SiteResponse httpRsp, NovelPageResult result) {
        Document doc = HtmlParser.parse(httpRsp.getBodyString(), httpRsp.getFinalUrl());
        Elements novels = doc.select("div.items > ul > li");
        if (novels.isEmpty()) return;
        for (Element novel : novels) {
            Novel info = new Novel(this);
            Element name = novel.select("a").first();
            if (name != null) {
                info.url = replaceUrlHost(name.absUrl("href"), "www.book100.com");
            } else {
                continue;
            }
            name = name.select("h3").first();
            if (name != null) {
                // Unwrapping the font tags moves their text into the h3 itself, so ownText below
                // still returns the whole title when part of it is wrapped in font tags.
                name.select("font").unwrap();
                info.name = name.ownText();
            } else {
                continue;
            }
            Element intro = novel.select("b").first();
            if (intro != null) {
                info.intro = intro.text();
            }
            Element cover = novel.select("a > img").first();
            if (cover != null) {
                info.cover = cover.absUrl("src");
            }
            result.novels.add(info);
        }
    }

    @Override
    protected void parseContent(String siteurl, String baseurl, SiteResponse httpRsp, boolean imasige, boolean stripLinks, boolean cacheable, ChapterContent result, String referer, ContentResult cr) throws IOException {
        Document doc = HtmlParser.parse(httpRsp.getBodyString(), httpRsp.getFinalUrl());
        Element div = doc.select("div.contents").first();
        if (div != null) {
            cleanElement(div, true);
            fixImages(div, baseurl, imasige, stripLinks, referer, result, true);
            String content = div.html();
            // Only the exact run of five line breaks separated by newlines is removed; shorter
            // runs are kept.
            String bad = "<br>\n<br>\n<br>\n<br>\n<br>";
            if (content.contains(bad)) {
                result.content = content.replace(bad, "");
            } else {
                result.content = content;
            }
            return;
        }
        // Fallback layout: a content cell with an optional title font element. If neither layout
        // matches, the result is flagged as unexpected.
        Element table = doc.select("td#contentview").first();
        if (table != null) {
            Element hdiv = table.select("font#contenttitle").first();
            Element cdiv = table.select("td.content").first();
            if (cdiv != null) {
                // Nested tables are dropped and the inner content div is unwrapped, keeping its
                // children in place. The result is the title markup, when present, followed by
                // the content markup.
                cdiv.select("table").remove();
                cdiv.select("div#content").unwrap();
                if (hdiv != null) cleanElement(hdiv, true);
                cleanElement(cdiv, true);
                fixImages(cdiv, baseurl, imasige, stripLinks, referer, result, true);
                result.content = (hdiv != null ? hdiv.outerHtml() : "") + cdiv.outerHtml();
                return;
            }
        }
        cr.unexpected = true;
    }

    @Override
    protected void parseNovelList(String siteurl, Document doc, SiteResponse httpRsp, NovelListResult result) {
        Elements novels = doc.select("table#ItemContent_dl > tbody > tr > td");
        if (novels.isEmpty()) {
            return;
        }
        for (Element novel : novels) {
            // Each outer cell holds a nested table: its first cell has the cover image and its
            // second has the title link followed by an intro link.
            Elements table = novel.select("table td");
            if (table.size() == 0) {
                continue;
            }
            String curl = null, cname = null;
            Element ctable = null;
            Element img = table.get(0).select("img").first();
            if (table.size() > 1) {
                // The last link in the second cell is the intro. It is detached before child(0) is
                // read, so that child(0) picks up the title link; when the cell holds just one
                // link, that link is removed and the cell has no child to read.
                ctable = table.get(1).select("a").last();
                if (ctable != null) ctable.remove();
                if (table.get(1).children().size() > 0) {
                    Element a = table.get(1).child(0);
                    curl = a.absUrl("href");
                    cname = a.text();
                }
            }
            // Entries without a title link are dropped.
            if (curl == null) continue;
            String cover = img == null ? null : img.attr("abs:src");
            Novel info = new Novel(this);
            info.cover = cover;
            info.name = cname;
            info.url = replaceUrlHost(curl, "www.book100.com");
            if (ctable != null && ctable.attr("title") != null) {
                info.intro = ctable.text();
            }
            result.novels.add(info);
        }
        // The next page is the anchor wrapping the pager image named pagenext.gif; it is searched
        // for only when more than one novel was found.
        if (result.novels.size() > 1) {
            Element next = doc.select("div#ItemContent_pager").first();
            if (next != null) {
                Element img = next.select("a > img[src$=pagenext.gif]").first();
                if (img != null) {
                    result.nextpageurl = img.parent().absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String siteUrl, SiteResponse httpRsp, String chapterUrl, List<ChapterLink> result, FetchStatus status) {
        parseEpisodeList(doc, siteUrl, httpRsp, result, status);
    }

    /**
     * Volume tables are paired with volume labels by position: before each table's chapters, the
     * label at the same index is added as an entry with a name and no URL. A table with no
     * children adds its label but does not advance the index, so the following table gets the same
     * label.
     */
    private void parseEpisodeList(Document doc, String url, SiteResponse httpRsp, List<ChapterLink> result, FetchStatus status) {
        Elements volumes = doc.select("table.episodelist");
        if (volumes.isEmpty()) return;
        Elements volumeLabels = doc.select("th[bgcolor=#DFF7FF] > font[color=#0099CC]");
        // Chapter links are rewritten to the scheme and host of the URL passed in, so they follow
        // whichever host the chapter list was fetched from.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        int i = 0;
        for (Element vcs : volumes) {
            if (i < volumeLabels.size()) {
                ChapterLink info = new ChapterLink();
                info.name = volumeLabels.get(i).text();
                result.add(info);
            }
            Elements eps = vcs.children();
            if (eps.isEmpty()) continue;
            eps = vcs.select("td > a");
            for (Element chapter : eps) {
                ChapterLink info = new ChapterLink();
                info.name = chapter.text();
                info.url = replaceHost(chapter.absUrl("href"), scheme, host);
                result.add(info);
            }
            ++i;
        }
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter lists are fetched from the www host over https.
        return replaceHost(url, "https", "www.book100.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        // Chapter content is fetched from the content host over https, the same host fetchVerified
        // tries first.
        return replaceHost(url, "https", "x.book100.com");
    }

    @Override
    public String getBookId(String url) {
        // Extracts the digits of a book page name, for example "book127227.html" gives "127227";
        // returns null when there is no match.
        Pattern pattern = Pattern.compile("book(\\d+).html");
        Matcher m = pattern.matcher(url);
        String id = null;
        if (m.find()) {
            id = m.group(1);
        }
        return id;
    }

    @Override
    public String resolveUrl(String url) {
        Matcher m;
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String id = null;
        // A "book/book127227.html" path takes the first digit run of its second segment, here
        // "127227". A "novel/x/123" path takes the third segment as is, here "123". Any other path
        // gives null.
        if (segments.size() >= 2) {
            String part1 = segments.get(0);
            if (part1.equalsIgnoreCase("book")) {
                m = Pattern.compile("\\d+").matcher(segments.get(1));
                if (m.find()) {
                    id = m.group();
                }
            } else if (part1.equalsIgnoreCase("novel") && segments.size() >= 3) {
                id = segments.get(2);
            }
        }
        if (id == null) {
            return null;
        }
        return "https://www.book100.com/book/book" + id + ".html";
    }

    @Override
    protected SiteRequest buildRequestFor(String siteUrl) throws IOException {
        return new SiteRequest.RequestBuilder().setUrl(siteUrl).setCharset("utf8").build();
    }

    @Override
    public String transformUrl(String siteurl, boolean isCover) {
        // Only the non-cover case does any work. It fetches the page and returns the absolute URL
        // of the first image served from the /pics/ directory. An I/O failure, a failed reply or a
        // missing image all give null, and so does every cover request.
        if (!isCover) {
            try {
                SiteRequest req = new SiteRequest.RequestBuilder().setUrl(siteurl).build();
                SiteResponse httpRsp = execute(req);
                if (httpRsp.isSuccessful()) {
                    Document doc = HtmlParser.parse(httpRsp.getBodyString(), httpRsp.getFinalUrl());
                    Element img = doc.select("img[src^=/pics/]").first();
                    if (img != null) {
                        return img.absUrl("src");
                    }
                }
            } catch (IOException e) {}
        }
        return null;
    }

    @Override
    protected SiteResponse fetchVerified(String encoding, String siteUrl, String referer) throws IOException {
        // First tries the content host as UTF-8. On any failure it retries once on the www host
        // without setting a charset, and it returns that second reply whether or not it succeeded.
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(buildContentUrl(siteUrl)).setCharset("utf8").build();
        SiteResponse httpRsp = execute(req);
        if (!httpRsp.isSuccessful()) {
            req = new SiteRequest.RequestBuilder().setUrl(replaceUrlHost(siteUrl, "www.book100.com")).build();
            httpRsp = execute(req);
        }
        return httpRsp;
    }
}
