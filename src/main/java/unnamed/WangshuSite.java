/*
 * Adapts one novel site to the NovelSite base. search first fetches a script from the site to
 * scrape the search form's token and action URL, then sends the query and hands the page to
 * parseSearchResults. That method builds Novel entries and, when the page shows a loading marker,
 * sets a follow-up API URL as the next page. resolveUrl normalises book URLs into a
 * books/<dir>/<id>/ form, where dir is the id less its last three digits. getBookId,
 * buildSearchUrl and transformUrl read the id and a mobile page from that form, while chapter and
 * content URLs are rehosted onto the desktop host.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WangshuSite extends NovelSite {
    public WangshuSite(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.wangshuge.com";
    }

    @Override
    protected String getSiteName() {
        return "望書閣";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.wangshu.la/books/101/101094/";
    }

    @Override
    protected String parseTitle(Document soup, SiteResponse res, boolean content) {
        // Takes the first h1 directly under a dd and drops a fixed suffix text from it; returns
        // null when no such heading exists, so callers must handle a missing title.
        Element div = soup.select("dd > h1").first();
        return div == null ? null : div.text().trim().replace("最新章节", "");
    }

    @Override
    protected void search(int page, String ver, String key, boolean t2s, NovelPageResult result) throws IOException {
        Context ctx = getContext();
        // This first request only fetches the script; if it fails, err is set with the server's
        // message and status code and no search is sent.
        SiteResponse res = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.wangshu.la/heibing/js/xiaoshuo.js")
                .setReferrer("http://www.wangshu.la")
                .build());
        if (!res.isSuccessful()) {
            result.err = true;
            result.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }

        String searchUri = null;
        String uri = "", s = "";
        // the script holds the search form's "s" token and its action url
        Matcher hp = Pattern.compile("name=\\\\\"s\\\\\"\\s*value=\\\\\"([^\"]+)\\\\\">").matcher(res.getBodyString());
        if (!hp.find()) {
            result.unexpected = true;
            return;
        }
        s = hp.group(1);
        // usePattern keeps the matcher's current position, so the action attribute is only found
        // if it appears after the token in the script.
        hp.usePattern(Pattern.compile("action=\\\\\"([^\"]+)\\\\\"\\s*method"));
        if (hp.find()) {
            uri = hp.group(1);
        }
        // Without an action URL the search cannot be built, so the result is flagged unexpected
        // rather than as a network error.
        if (TextUtils.isEmpty(uri)) {
            result.unexpected = true;
            return;
        }

        // With token T and key K this gives <action>?s=T&entry=1&q=<K encoded with getEncoding>,
        // after the optional ChineseConverter pass on K; date ordering adds srt=dateModified.
        searchUri = uri + "?s=" + s + "&entry=1&q=" + URLEncoder.encode(t2s ? ChineseConverter.getInstance(ctx).convert(key, false) : key, getEncoding());
        if (isSearchByDate()) {
            searchUri += "&srt=dateModified";
        }

        // The search page is decoded as UTF-8 and sent with the site root as referrer, as the
        // script request was.
        res = execute(new SiteRequest.RequestBuilder().setUrl(searchUri)
                .setReferrer("http://www.wangshu.la")
                .setCharset("utf8")
                .build());

        if (!res.isSuccessful()) {
            result.err = true;
            result.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }
        parseSearchResults(res, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
        Document soup = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        // An empty result list leaves result untouched: no novels and no next page URL.
        Elements divs = soup.select("div.result-list > div.result-item");
        if (divs.isEmpty()) {
            return;
        }

        // Both matchers are created once on an empty string and reset for each item, so the
        // patterns are not recompiled per row.
        Matcher m = Pattern.compile("window\\.location='([^']+)'").matcher("");
        Matcher id1 = Pattern.compile("book\\-(\\d+)").matcher("");
        for (Element e : divs) {
            // Each item's first child must carry an onclick that assigns window.location; items
            // without one are skipped.
            if (!m.reset(e.child(0).attr("onclick")).find()) {
                continue;
            }
            String s = m.group(1);
            Novel novel = new Novel(this);
            // A target already in the books/ form is kept as is; otherwise the id after book- is
            // converted, e.g. book-101094 gives books/101/101094/ and book-123 gives books/0/123/.
            if (s.contains("/books/")) {
                novel.url = s;
            } else {
                if (!id1.reset(s).find()) {
                    continue;
                }
                // the book directory is the id without its last three digits
                String id2 = "0";
                s = id1.group(1);
                if (s.length() > 3) {
                    id2 = s.substring(0, s.length() - 3);
                }
                novel.url = "http://www.wangshu.la/books/" + id2 + "/" + s + "/";
            }

            Element img = e.select("div > img").first();
            if (img != null) {
                novel.cover = img.absUrl("src");
            }

            // A missing h3 skips the item even though url and cover were already set, so nameless
            // entries never reach the list.
            Element h3 = e.select("div > h3").first();
            if (h3 == null) {
                continue;
            }
            novel.name = h3.text();

            Element p = e.select("p").first();
            if (p != null) {
                novel.intro = p.text().trim();
            }

            // The info block's first three children hold author, category and update time in that
            // order, each read from the last span in that child; missing children leave the fields
            // unset.
            Element info = e.select("div.result-game-item-info").first();
            if (info != null) {
                if (info.children().size() > 0) {
                    Element div = info.child(0).select("span").last();
                    if (div != null) {
                        novel.author = div.text().trim();
                    }
                }
                if (info.children().size() > 1) {
                    Element div = info.child(1).select("span").last();
                    if (div != null) {
                        novel.category = div.text().trim();
                    }
                }
                if (info.children().size() > 2) {
                    Element div = info.child(2).select("span").last();
                    if (div != null) {
                        novel.update = div.text().trim();
                    }
                }
            }

            result.novels.add(novel);
        }   //end for

        // A next page is offered only when more than one novel was found and the page shows the
        // loading marker span.
        if (result.novels.size() > 1) {
            if (soup.select("div.s_bottom > span:contains(加载中)").first() != null) {
                // s is reused from the current URL, and q is decoded with the site encoding and
                // then re-encoded, so the API URL repeats the same search with p fixed at 1; if
                // encoding fails, no next page URL is set.
                String s = res.getQueryParameter("s");
                String q = res.findQueryParameter("q", getEncoding());
                String u;
                try {
                    u = res.getScheme() + "://" + res.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=1";
                    if (isSearchByDate()) {
                        u += "&srt=dateModified";
                    }
                    result.nextpageurl = u;
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }

    @Override
    protected void parseContent(String key, String url, SiteResponse res, boolean t2s, boolean spaceParagraph, boolean shuffleImages, ChapterContent content, String cacheDir, ContentResult result) throws IOException {
        Document soup = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        // Content comes from dd#contents, with div#clickeye_content as a fallback; if neither is
        // present, the result is flagged unexpected.
        Element div = soup.select("dd#contents").first();
        if (div == null) {
            div = soup.select("div#clickeye_content").first();
            if (div == null) {
                result.unexpected = true;
                return;
            }
        }

        // cleanElement and fixImages run before the html is read, so the stored text reflects
        // both; replaceAll rescans from the start and removes every CR and LF.
        Matcher m = Pattern.compile("\r|\n").matcher("");
        cleanElement(div, true);
        fixImages(div, url, t2s, spaceParagraph, cacheDir, content, true);

        m.reset(div.html()).find();
        content.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String key, Document soup, SiteResponse res, NovelListResult result) {
        // Fewer than two rows means the table has only its header or nothing, so the list stays
        // empty.
        Elements es = soup.select("dl#content > dd > table > tbody > tr");
        if (es.size() <= 1) {
            return;
        }

        // the first row is the table header
        es.remove(0);
        for (Element e : es) {
            // Each row needs at least five cells: column 1 gives the link (href as url, text as
            // intro), 0 the name, 2 the author and 4 the update time; a shorter row throws.
            Element a = e.child(1).select("a").first();
            if (a == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.url = a.absUrl("href");
            novel.intro = a.text().trim();
            novel.name = e.child(0).text().trim();
            novel.author = e.child(2).text().trim();
            novel.update = e.child(4).text().trim();
            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            // The explicit next link is preferred, else the last pager link; it is rejected when
            // it resolves to this page or is labelled 1, which would restart from the first page.
            Element div = soup.select("div.pagelink > a.next").first();
            if (div == null) {
                div = soup.select("div.pagelink > a").last();
            }
            if (div != null && !div.absUrl("href").equals(div.baseUri()) && !div.text().trim().equals("1")) {
                result.nextpageurl = div.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document soup, String bookurl, SiteResponse res, String bookdir, List<ChapterLink> chapters, FetchStatus status) {
        Elements es = soup.select("table#at > tbody > tr > td.L > a");
        if (es.isEmpty()) {
            return;
        }

        // Every chapter link is moved onto the host of bookurl, so chapters follow whichever host
        // the book page was loaded from.
        String host = Uri.parse(bookurl).getHost();
        for (Element e : es) {
            ChapterLink link = new ChapterLink();
            link.name = e.text();
            link.url = replaceUrlHost(e.absUrl("href"), host);
            chapters.add(link);
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    protected String buildChapterUrl(String urlInDb) {
        // Forces both scheme and host to the desktop site before the chapter list is fetched.
        return replaceHost(urlInDb, "http", "www.wangshu.la");
    }

    @Override
    protected String buildContentUrl(String urlInDb) {
        return replaceUrlHost(urlInDb, "www.wangshu.la");
    }

    @Override
    protected String buildSearchUrl(String urlInDb) {   //mobile url
         // Maps a stored book URL to its mobile page, e.g. books/101/101094/ gives book-101094/;
         // transformUrl reads the cover from that page.
         return "http://m.wangshu.la/book-" + getBookId(urlInDb) + "/";
    }

    @Override
    public String getBookId(String url) {
        Uri u = Uri.parse(url);
        // Android's Uri drops the empty segment after a trailing slash, so books/101/101094/
        // yields 101094.
        return u.getLastPathSegment();
    }

    @Override
    public String resolveUrl(String requestUrl) {
        String bookdir = null;
        String bookid = null;
        // Under "books", the second and third segments are used as dir and id when both exist.
        // Otherwise a digit run in the second segment is taken as the id.
        List<String> segments = Uri.parse(requestUrl).getPathSegments();
        // Worked cases: book-101094 gives id 101094 and a derived dir of 101; books/101/101094
        // keeps dir 101 and id 101094 as given; books/101094 has only two segments, so its digits
        // become the id and the dir is derived.
        if (segments.size() >= 1) {
            String s = segments.get(0).toLowerCase();
            if (s.startsWith("book-")) {
                Matcher m = Pattern.compile("\\d+").matcher(s);
                if (m.find()) {
                    bookid = m.group();
                }
            } else if (s.equalsIgnoreCase("books") && segments.size() >= 2) {
                Matcher m = Pattern.compile("\\d+").matcher(segments.get(1));
                if (segments.size() >= 3) {
                    bookdir = segments.get(1);
                    bookid = segments.get(2);
                } else if (m.find()) {
                    bookid = m.group();
                }
            }
        }

        if (bookid == null) {
            return null;
        }

        // A derived dir is the id without its last three digits, or 0 for ids of three digits or
        // fewer.
        if (bookdir == null) {
            bookdir = "0";
            if (bookid.length() > 3) {
                bookdir = bookid.substring(0, bookid.length() - 3);
            }
        }

        return "http://www.wangshu.la/books/" + bookdir + "/" + bookid + "/";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Requests from this builder are decoded as UTF-8, matching getEncoding.
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setCharset("utf8")
                .build();
    }

    @Override
    public String transformUrl(String url, boolean origin) {
        // Returns null when origin is set, or when the mobile page fails or lacks the cover image;
        // an IOException is swallowed, so callers get null instead of an exception.
        String cover = null;
        if (!origin) {
            // the cover is read from the mobile book page
            String mob = buildSearchUrl(url);
            try {
                SiteResponse hr = execute(new SiteRequest.RequestBuilder()
                        .setUrl(mob)
                        .build());
                if (hr.isSuccessful()) {
                    Document doc = HtmlParser.parse(hr.getBodyString(), hr.getFinalUrl());
                    Element e = doc.select("a.hst > img").first();
                    if (e != null) {
                        cover = e.absUrl("src");
                    }
                }
            } catch (IOException e) {
            }
        }
        return cover;
    }

}
