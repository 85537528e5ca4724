/*
 * Adapts one GBK-encoded novel site to the NovelSite base class, which reports it disabled. search
 * posts a keyword form and hands a successful response to parseSearchResults, which shares its row
 * layout and next-page rule with parseNovelList. parseChapterList and parseContent read the
 * chapter index and chapter bodies from fetched HTML. resolveUrl and transformUrl both derive a
 * directory from the numeric book id by dropping its last three digits, so index and cover
 * addresses for one book stay consistent.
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

public class CfwxSite extends NovelSite
{
    public CfwxSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.cfwx.net";
    }

    @Override
    protected String getSiteName() {
        return "長風文學網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.cfwx.net/files/article/html/22/22242/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean simplifiedChinese) {
        // Only the first h1 under a dd of the bdsub block is used; null tells the caller no title
        // was found.
        Element e = doc.select("div.bdsub dd > h1").first();
        if (e == null) return null;

        boolean traditional = isTraditionalChinese();
        ChineseConverter converter = ChineseConverter.getInstance(getContext());
        // The fixed suffix is removed after trimming, so any whitespace that sat before it stays
        // at the end of the title.
        String title = e.text().trim().replace("最新章节", "");
        // Whether the title is converted depends on isTraditionalChinese(), not on the simplifiedChinese
        // argument.
        return traditional ? converter.convert(title, true) : title;
    }

    @Override
    protected void search(int page, String cursor, String kw, boolean convertToSimplifiedChinese, NovelPageResult result) throws IOException {
        Context context = getContext();
        String skey = convertToSimplifiedChinese ? ChineseConverter.getInstance(context).convert(kw, true) : kw;
        // Page 1 searches by book name and any other page number by author, so the two search
        // types are reached by paging; the cursor argument is not used.
        FormParam type = page == 1 ? new FormParam("searchtype", "articlename") : new FormParam("searchtype", "author");

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.cfwx.net/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", skey), type)
                .build();
        SiteResponse response = execute(request);

        // A failed response leaves result.novels untouched and records the status text and code,
        // e.g. "Not Found (404)".
        if (response.isSuccessful()) {
            parseSearchResults(response, result);
        } else {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Elements els = doc.select("dl#content > table.grid > tbody > tr");
        // Fewer than two rows means only the header row or nothing, so there is no result to read.
        if (els.size() <= 1) return;

        // Row 0 is the table header; each remaining row needs at least five cells, since cells 0,
        // 1, 2 and 4 are read by index and cell 3 is skipped.
        els.remove(0);
        for (Element e : els) {
            Element tmp = e.child(0).select("a").first();
            if (tmp == null) continue;

            Novel novel = new Novel(this);
            novel.name = tmp.text().trim();
            novel.url = tmp.attr("href");
            novel.intro = e.child(1).text().trim();
            novel.author = e.child(2).text().trim();
            novel.update = e.child(4).text().trim();

            result.novels.add(novel);
        }

        // Next-page detection runs only when more than one novel was found. The a.next link is
        // preferred, falling back to the last pager link, which is rejected when its absolute URL
        // is the page just fetched or its label is 1, as a pager wrapping to the first page would
        // be. The raw href is stored, not the absolute one.
        if (result.novels.size() > 1) {
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) next = doc.select("div.pagelink > a").last();

            if (next != null && !next.absUrl("href").equals(resp.getFinalUrl()) && !next.text().trim().equals("1")) {
                result.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseContent(String md5, String url, SiteResponse resp, boolean preload, boolean dumping, boolean simplifiedChinese, ChapterContent chapter, String title, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Element content = doc.select("dd#contents").first();
        // A missing dd#contents marks the page as unexpected and leaves chapter.content unset.
        if (content == null) {
            result.unexpected = true;
            return;
        }

        // Matches each carriage return and line feed on its own, so a CRLF pair is removed as two
        // matches.
        Matcher m = Pattern.compile("\r|\n").matcher("");
        // Anchors inside the body are removed before cleaning so their text does not end up in the
        // chapter.
        content.select("a").remove();

        cleanElement(content, true);
        fixImages(content, url, preload, dumping, title, chapter, true);

        // replaceAll resets the matcher and scans the whole serialized body, so the preceding find
        // does not change the result; every line break is stripped from the HTML.
        m.reset(content.html()).find();
        chapter.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String codeTag, Document doc, SiteResponse resp, NovelListResult result) {
        // Unlike search results, any table inside dl#content is accepted here.
        Elements els = doc.select("dl#content table > tbody > tr");
        if (els.size() <= 1) return;

        els.remove(0);
        for (Element e : els) {
            Element tmp = e.child(0).select("a").first();
            if (tmp == null) continue;

            Novel novel = new Novel(this);
            // A fixed marker word is stripped from the name; the intro comes from the last link in
            // the second cell rather than the cell's full text.
            novel.name = tmp.text().trim().replace("下载", "");
            novel.url = tmp.attr("href");

            tmp = e.child(1).select("a").last();
            if (tmp != null) {
                novel.intro = tmp.text().trim();
            }

            novel.author = e.child(2).text().trim();
            novel.update = e.child(4).text().trim();

            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) next = doc.select("div.pagelink > a").last();

            if (next != null && !next.absUrl("href").equals(resp.getFinalUrl()) && !next.text().trim().equals("1")) {
                result.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String title, List<ChapterLink> chapters, FetchStatus status) {
        // Only anchors in td.L cells count, and no volume headings are added; an empty selection
        // leaves chapters unchanged.
        Elements chapterLinks = doc.select("table#at > tbody > tr > td.L > a");
        if (chapterLinks.isEmpty()) return;
        for (Element e : chapterLinks) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = e.text();
            chapter.url = e.attr("href");
            chapters.add(chapter);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // mobile download page of the book
        return "http://m.cfwx.net/download/" + getBookId(url) + ".html";
    }

    @Override
    public String getBookId(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    @Override
    public String resolveUrl(String url) {
        // Example: an id of 22242 gives dir 22, while an id of three digits or fewer, such as 815,
        // goes to dir 0.
        String bookid;
        if (url.contains("/download/")) {
            // download page: the id is the file name
            bookid = Uri.parse(url).getLastPathSegment().replace(".html", "");
        } else {
            // the fifth path segment holds the id
            List<String> segs = Uri.parse(url).getPathSegments();
            // Paths with fewer than five segments carry no id in this layout and yield null.
            if (segs.size() < 5) return null;
            bookid = segs.get(4);
        }

        String dir = "0";
        if (bookid.length() > 3) {
            dir = bookid.substring(0, bookid.length() - 3);
        }

        return "http://www.cfwx.net/files/article/html/" + dir + "/" + bookid + "/";
    }

    @Override
    public String transformUrl(String url, boolean simplifiedChinese) {
        String bookid = getBookId(url);
        // Uses the same dir rule as resolveUrl; the cover file name is the id followed by s.jpg.
        String dir = "0";
        if (bookid.length() > 3) {
            dir = bookid.substring(0, bookid.length() - 3);
        }
        return "http://www.cfwx.net/files/article/image/" + dir + "/" + bookid + "/" + bookid + "s.jpg";
    }
}
