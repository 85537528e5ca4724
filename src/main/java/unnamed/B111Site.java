/*
 * Adapts NovelSite to a big5-encoded site that has no search: search and parseSearchResults do
 * nothing, and isOnline returns false. resolveUrl rewrites accepted book URLs into a
 * /novel/<k>/<id>/index.html form, where k is either taken from the URL or derived from the
 * numeric id. getBookId, buildSearchUrl and transformUrl then read the id back from the third path
 * segment of that form. Listing tables, chapter tables and chapter text are parsed with jsoup
 * selectors from the fetched Document.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class B111Site extends NovelSite {
    B111Site(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override protected String getSiteTag() { return "www.b111.net"; }

    @Override protected String getSiteName() { return "雲台書屋"; }

    @Override protected String getBackupCookieHost() { return "http://www.b111.net/novel/9/9618/index.html"; }

    @Override protected boolean isOnline() { return false; }

    @Override protected boolean isDefaultDisplay() {
        return true;
    }

    @Override protected String parseTitle(Document doc, SiteResponse rsp, boolean fromContent) {
        Element ele = doc.select("div#title > h1").first();
        // The fixed phrase 全文閱讀 is stripped from the heading so only the book name remains; null
        // means no heading was found.
        return null == ele ? null : ele.text().trim().replace("全文閱讀", "");
    }

    @Override protected void search(int searchType, String url, String key, boolean is_cht, NovelPageResult result)
            throws IOException {
    }

    @Override protected void parseSearchResults(SiteResponse rsp, NovelPageResult result) {}

    @Override protected void parseContent(String url, String baseUrl, SiteResponse rsp, boolean fix, boolean usePic, boolean noads,
                                ChapterContent content, String bookName, ContentResult result)
            throws IOException {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Element ele = doc.select("div#content").first();
        if (null == ele) {
            result.unexpected = true;
        } else {
            // This matcher matches single CR or LF characters in the serialised content.
            Matcher mat = Pattern.compile("\r|\n").matcher("");
            // Nested divs are removed from the content block before cleaning, so their text never
            // reaches the chapter.
            ele.select("div").remove();
            cleanElement(ele, true);
            fixImages(ele, baseUrl, fix, usePic, bookName, content, true);
            mat.reset(ele.html()).find();
            // replaceAll removes every CR and LF from the HTML, so the stored chapter is a single
            // line.
            content.content = mat.replaceAll("");
        }
    }

    @Override
    protected void parseNovelList(String baseUrl, Document doc, SiteResponse rsp, NovelListResult result) {
        // The first table row is the header and is dropped, which is why more than one row is
        // required. Cells are read by position: 0 holds the link, 1 the intro, 2 the author and 4
        // the update text.
        Elements eles = doc.select("div#content > table.grid > tbody > tr");
        if (eles.size() > 1) {
            eles.remove(0);
            for (Element ele : eles) {
                Element ele1 = ele.child(0).select("a").first();
                if (null == ele1) {
                    continue;
                }
                Novel novel = new Novel(this);
                // The 《 and 》 brackets around titles are removed from the name.
                novel.name = ele1.text().trim().replaceAll("《|》", "");
                novel.url = ele1.attr("href");
                novel.intro = ele.child(1).text().trim();
                novel.author = ele.child(2).text().trim();
                novel.update = ele.child(4).text().trim();
                result.novels.add(novel);
            }
            if (result.novels.size() > 1) {
                // The a.next link is preferred, falling back to the last pagination anchor. It is
                // only used if its absolute URL differs from the current page and its text is not
                // "1", which stops paging from looping back to the current or first page.
                Element ele2 = doc.select("div.pagelink > a.next").first();
                if (null == ele2) {
                    ele2 = doc.select("div.pagelink > a").last();
                }
                if (null != ele2 && !ele2.absUrl("href").equals(rsp.getFinalUrl()) && !ele2.text().trim().equals("1")) {
                    result.nextpageurl = ele2.attr("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String baseUrl, SiteResponse rsp, String charset,
                                 List<ChapterLink> chapters, FetchStatus fetchStatus) {
        // The first cell is dropped and the loop stops before the last cell, so both ends of the
        // table are skipped. A cell with a link becomes a chapter. A cell without a link is kept
        // only if it has class "b", and is then stored as a name-only heading.
        Elements eles = doc.select("body > table > tbody > tr > td");
        if (eles.size() > 1) {
            eles.remove(0);
            int sz = eles.size();
            for (int i = 0; i < sz - 1; i++) {
                Element ele = eles.get(i);
                ChapterLink chapter = new ChapterLink();
                chapter.name = ele.text();
                Element _ele = ele.select("a").first();
                if (null == _ele) {
                    if (!ele.hasClass("b")) {
                        continue;
                    }
                } else {
                    chapter.url = _ele.attr("href");
                }
                chapters.add(chapter);
            }
        }
    }

    @Override public String getEncoding() {
        return "big5";
    }

    @Override protected String buildSearchUrl(String url) {
        // Builds the book page URL /book/<id>.html from the id in the normalised URL.
        return "http://www.b111.net/book/" + getBookId(url) + ".html";
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        // The id is the third path segment, e.g. "/novel/12/12345/index.html" gives "12345".
        return segs.get(2);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String k = null;
        String id = null;
        if (segs.size() >= 2) {
            String t0 = segs.get(0);
            if (t0.equalsIgnoreCase("book")) {
                id = segs.get(1).replace(".html", "");
                if (!TextUtils.isDigitsOnly(id)) {
                    k = null;
                    id = null;
                }
            } else if (segs.size() >= 3 && t0.equalsIgnoreCase("novel")) {
                k = segs.get(1);
                id = segs.get(2);
            }
        }
        // /book/<digits>.html has no k, so k is the id minus its last three digits, or "0" for ids
        // of three digits or fewer. For example, /book/12345.html becomes
        // /novel/12/12345/index.html and /book/45.html becomes /novel/0/45/index.html.
        // /novel/<k>/<id> keeps the given k. A non-numeric book id or any other shape returns
        // null.
        return null == id ? null : (
                "http://www.b111.net/novel/" + (null == k ? (
                        id.length() > 3 ? id.substring(0, id.length() - 3) : "0") : k) + "/" + id + "/index.html");
    }

    @Override
    public String transformUrl(String url, boolean cvtImg) {
        String bookId = getBookId(url);
        // The cover path uses the same k rule as resolveUrl, so id "12345" yields
        // files/article/image/12/12345/12345s.jpg.
        String k = bookId.length() > 3 ? bookId.substring(0, bookId.length() - 3) : "0";
        return "http://www.b111.net/files/article/image/" + k + "/" + bookId + "/" + bookId + "s.jpg";
    }
}
