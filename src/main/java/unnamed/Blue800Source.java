/*
 * Adapts a Big5-encoded novel site that is read only through list and book pages: search and
 * parseSearchResults do nothing, isOnline returns false and isDefaultDisplay returns true.
 * parseNovelList turns table rows or author links into Novel entries, parseChapterList collects
 * the links on a book index, and parseContent extracts the chapter body with its line breaks
 * stripped. A book is identified by path segments 1 and 2, which getBookId joins with an
 * underscore and resolveUrl rebuilds into a site URL.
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

public class Blue800Source extends NovelSite {

    public Blue800Source(Context context, NovelSiteConfig siteCfg) {
        super(context, siteCfg);
    }

    @Override
    protected String getSiteTag() {
        return "blue800.com";
    }

    @Override
    protected String getSiteName() {
        return "\u85CD\u8393\u66F8\u5C4B";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://blue800.com/file/novel/14572";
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
    protected String parseTitle(Document doc, SiteResponse response, boolean retry) {
        Element eauthor = doc.select("td > h1").first();
        if (eauthor == null) {
            return null;
        }

        // The title is the heading's own text with a fixed label prefix removed, so child
        // elements' text is not included.
        return eauthor.ownText().replace("作者：", "").trim();
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected void search(int mode, String searchKey, String fullMatchString, boolean utf8, NovelPageResult results) throws IOException {
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult results) {
    }

    @Override
    protected void parseContent(String bookId, String url, SiteResponse response, boolean retry, boolean noimg, boolean savehtml, ChapterContent chinfo, String charset, ContentResult results) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        final Element retele = doc.select("div#content").first();
        if (retele == null) {
            results.unexpected = true;
            return;
        }
        final Matcher lineendMatcher = Pattern.compile("\r|\n").matcher("");

        // center elements are removed before cleanElement, so their text never reaches the
        // content.
        retele.select("center").remove();
        cleanElement(retele, false);

        fixImages(retele, url, retry, noimg, charset, chinfo, true);

        // strip line breaks from the content html
        String ctt = retele.html();
        lineendMatcher.reset(ctt).find();
        // Every carriage return and line feed in the html is removed, e.g. "<p>a</p>\n<p>b</p>"
        // becomes "<p>a</p><p>b</p>".
        ctt = lineendMatcher.replaceAll("");
        chinfo.content = ctt;

    }

    @Override
    protected void parseNovelList(String listType, Document doc, SiteResponse response, NovelListResult results) {
        Elements trs = doc.select("tr.nr6");
        // Without table rows the page is read as author links inside tables whose id starts with
        // "book"; each entry is author-only and named by the link's parent text.
        if (trs.isEmpty()) {
            // author links only
            Elements aauthors = doc.select("table[id^=book] a[href^=zuojia]");
            if (!aauthors.isEmpty()) {
                for (Element a : aauthors) {
                    Element divw100 = a.parent();
                    Novel novel = new Novel(this);
                    novel.authoronly = true;
                    novel.name = divw100.text();
                    novel.url = a.attr("href");
                    results.novels.add(novel);
                }
            }

        } else {
            // A list counts as an author list when listType contains "writer" but not "zuojia";
            // its rows need at least three cells, with the link in the second.
            boolean author_list = (listType.contains("writer") && !listType.contains("zuojia"));
            if (author_list) {
                for (Element tr : trs) {
                    Elements cols = tr.children();
                    if (cols.size() < 3) continue;
                    Element a = cols.get(1).select("a").first();
                    if (a == null) continue;
                    Novel novel = new Novel(this);
                    novel.name = a.text();
                    novel.url = a.attr("href");
                    novel.authoronly = true;
                    results.novels.add(novel);
                }
            } else {
                for (Element tr : trs) {
                    Elements cols = tr.children();
                    // Book rows need at least seven cells; the link is in the second cell and the
                    // author in the third.
                    if (cols.size() < 7) continue;
                    Element a = cols.get(1).select("a").first();
                    if (a == null) continue;
                    Novel novel = new Novel(this);
                    novel.name = a.text();
                    novel.url = a.attr("href");
                    novel.author = cols.get(2).text();
                    results.novels.add(novel);
                }

            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId, List<ChapterLink> chapters, FetchStatus results) {
        Uri uri = Uri.parse(url);
        // The third path segment must contain digits, otherwise the fetch is flagged unexpected; a
        // URL with fewer than three segments throws.
        String seq = uri.getPathSegments().get(2);
        Matcher nummatcher = Pattern.compile("\\d+").matcher(seq);
        if (!nummatcher.find()) {
            results.unexpected = true;
            return;
        }

        Elements achapters = doc.select("td > a[href^=book]");
        if (achapters.isEmpty()) {
            return; // no chapter, return success
        }

        String urlhost = uri.getHost();
        String urlscheme = uri.getScheme();
        for (Element a : achapters) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = a.text();
            // Each chapter link gets the scheme and host of the requested index URL.
            chapter.url = replaceHost(a.attr("href"), urlscheme, urlhost);

            chapters.add(chapter);
        }
    }



    @Override
    public String getBookId(String url) {
        final Uri uri = Uri.parse(url);
        final List<String> segments = uri.getPathSegments();
        // E.g. "/file/novel/14572" has segments file, novel, 14572 and gives "novel_14572".
        return segments.get(1) + "_" + segments.get(2);
    }

    @Override
    public String resolveUrl(String url) {
        final Uri uri = Uri.parse(url);
        final List<String> segments = uri.getPathSegments();

        // Only paths whose second segment starts with "novel" resolve: exactly three segments give
        // the directory URL, longer paths point at its index.htm, and anything else returns null.
        if (segments.size() >= 3 && segments.get(1).toLowerCase().startsWith("novel")) {
            return segments.size() == 3 ?
                "http://blue800.com/file/" + segments.get(1) + "/" + segments.get(2) :
                "http://blue800.com/file/" + segments.get(1) + "/" + segments.get(2) + "/index.htm";
        }
        return null;
    }


}
