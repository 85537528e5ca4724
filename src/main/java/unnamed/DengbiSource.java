/*
 * Connects one gb2312-encoded novel site to the NovelSite hooks. search posts a form and hands the
 * response to parseSearchResults, which reads either a result table or, when the site answers with
 * a single book page, that page's info table. The listing, chapter-list and content parsers read
 * fixed jsoup selectors into Novel, ChapterLink and ChapterContent objects, and report failures
 * through flags on the passed result objects instead of throwing. The URL helpers share one path
 * layout: getBookId reads the fifth path segment, buildSearchUrl turns it into an info-page query,
 * resolveUrl maps an id query back to the directory path, and transformUrl derives a cover image
 * path.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 燈筆小說網 http://www.dengbi.com
 */
public class DengbiSource extends NovelSite {

    public DengbiSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.dengbi.com";
    }

    @Override
    protected String getSiteName() {
        return "燈筆小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return null;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean isMobileUrl) {
        // A missing heading yields null rather than an empty title.
        Element h1 = doc.select("div.infotop > h1").first();
        if (h1 == null) {
            return null;
        }
        // Title conversion runs only when isTraditionalChinese() returns true; otherwise the cleaned
        // heading text is returned as is.
        boolean convert = isTraditionalChinese();
        ChineseConverter converter = ChineseConverter.getInstance(getContext());
        // The literal suffix is stripped before the optional conversion, so the converter only
        // sees the bare name.
        String title = h1.text().replace("最新章节TXT", "").trim();
        return convert ? converter.convert(title, true) : title;
    }

    @Override
    protected void search(int type, String url, String key, boolean isMobileUrl,
                          NovelPageResult result) throws IOException {
        Context context = getContext();
        // Keys from mobile URLs go through convert with false; parseTitle calls the same converter
        // with true.
        if (isMobileUrl) key = ChineseConverter.getInstance(context).convert(key, false);
        List<FormParam> formParams = new ArrayList<>();
        // type 1 searches by title; any other value searches by author.
        if (type == 1) {
            formParams.add(new FormParam("searchtype", "articlename"));
        } else {
            formParams.add(new FormParam("searchtype", "author"));
        }
        formParams.add(new FormParam("searchkey", key));
        formParams.add(new FormParam("submit", "搜索"));
        // A non-successful response sets err with a message of the form message (code), e.g. "Not
        // Found (404)", and parseSearchResults is skipped.
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.dengbi.com/modules/article/search.php")
                .addFormParams(formParams)
                .build());
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // The first row of the grid is the header, so more than one row means at least one result.
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        if (trs.size() > 1) {
            trs.remove(0);
            for (Element tr : trs) {
                // Cells are read by position (0 name, 1 link and intro, 2 author, 4 update), so
                // each data row needs at least five cells; rows with no link in cell 1 are
                // skipped.
                Element a = tr.child(1).select("a").first();
                if (a == null) continue;
                Novel novel = new Novel(this);
                novel.name = tr.child(0).text();
                novel.url = a.absUrl("href");
                novel.intro = tr.child(1).text();
                novel.author = tr.child(2).text();
                novel.update = tr.child(4).text();
                result.novels.add(novel);
            }
            // Pagination is only looked for when more than one novel was read, so a single hit
            // never gets a next page.
            if (result.novels.size() > 1) {
                Element el = doc.select("div.pagelink > a.next").first();
                if (el == null) {
                    // Without an explicit next link, the last pager link is the candidate.
                    el = doc.select("div.pagelink > a").last();
                }
                // The candidate is dropped when it points at the current URL or is labelled 1, so
                // the last page produces no nextpageurl.
                if (el != null && !el.absUrl("href").equals(resp.getFinalUrl()) && !el.text().trim().equals("1")) {
                    result.nextpageurl = el.absUrl("href");
                }
            }
        } else {
            // A single match opens the book's info page instead of the result table
            Elements trs2 = doc.select("div#content > table > tbody > tr");
            // The info layout is accepted only with five or more rows; rows 0 and 3 carry the
            // data.
            if (trs2.size() >= 5) {
                // The book URL comes from a button link in row 3; without it nothing is added.
                Element link = trs2.get(3).select("li > a.btnlink").first();
                if (link != null) {
                    Novel novel = new Novel(this);
                    novel.url = link.absUrl("href");
                    Element bookname = trs2.get(0).select("td > span").first();
                    if (bookname != null) {
                        novel.name = bookname.text();
                        // The author is the text before "/著" in the span's parent, with leading
                        // whitespace skipped; e.g. " Someone/著" gives "Someone".
                        Matcher m = Pattern.compile("\\s*(.+)/著").matcher(bookname.parent().ownText());
                        if (m.find()) {
                            novel.author = m.group(1);
                        }
                        // last() takes the final matching cell in document order, which for nested
                        // cells is the innermost one containing the label.
                        Element update = trs2.get(0).select("td:contains(最后更新)").last();
                        if (update != null) {
                            m = Pattern.compile("最后更新：(.+)").matcher(update.text());
                            if (m.find()) {
                                novel.update = m.group(1);
                            }
                        }
                        Element intro = trs2.get(3).select("td[width=80%]").first();
                        if (intro != null) {
                            novel.intro = intro.ownText();
                        }
                        // The category is matched across the text of all rows, between the "别："
                        // and "全文长度" markers.
                        m = Pattern.compile("别：(.+)全文长度").matcher(trs2.text());
                        if (m.find()) {
                            novel.category = m.group(1);
                        }
                        // The novel is added only when the name span exists, even though its URL
                        // is already set.
                        result.novels.add(novel);
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String bookUrl, String url, SiteResponse resp,
            boolean hideImgs, boolean delImgs, boolean onlyImg, ChapterContent result,
            String dir, ContentResult status) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Two layouts are tried: div#content first, then dd#contents.
        Element content = doc.select("div#content").first();
        if (content == null) {
            content = doc.select("dd#contents").first();
        }
        if (content == null) {
            status.unexpected = true;
        } else {
            // Cleaning runs before fixImages, so image handling works on the cleaned tree; the
            // inner HTML becomes the chapter content.
            cleanElement(content, true);
            fixImages(content, url, hideImgs, delImgs, dir, result, true);
            result.content = content.html();
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        // This is the same grid as in search results, but here the name is the link text in cell 0
        // and the intro comes from cell 1.
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        if (trs.size() > 1) {
            trs.remove(0);
            for (Element tr : trs) {
                Element a = tr.child(0).select("a").first();
                if (a == null) continue;
                Novel novel = new Novel(this);
                novel.name = a.text();
                novel.url = a.absUrl("href");
                novel.intro = tr.child(1).text();
                novel.author = tr.child(2).text();
                novel.update = tr.child(4).text();
                result.novels.add(novel);
            }
            // The same pagination rule as for search results applies.
            if (result.novels.size() > 1) {
                Element el = doc.select("div.pagelink > a.next").first();
                if (el == null) {
                    el = doc.select("div.pagelink > a").last();
                }
                if (el != null && !el.absUrl("href").equals(resp.getFinalUrl()) && !el.text().trim().equals("1")) {
                    result.nextpageurl = el.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId,
            List<ChapterLink> result, FetchStatus status) {
        // Only links in td.www cells of the table.acss grid count; no match leaves both result and
        // status untouched.
        Elements as = doc.select("table.acss > tbody > tr > td.www > a");
        if (as.isEmpty()) {
            return;
        }
        // Chapters are appended in document order with absolute URLs; no volume entries are
        // created.
        for (Element a : as) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = a.text();
            chapter.url = a.absUrl("href");
            result.add(chapter);
        }
    }

    @Override
    public String getEncoding() {
        return "gb2312";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // When no id can be read, the given URL is returned unchanged.
        String id = getBookId(url);
        return id == null ? url : "http://www.dengbi.com/modules/article/articleinfo.php?id=" + id;
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        // Five or more segments are needed; e.g. /files/article/xiaoshuo/12/12345/ has segments
        // files, article, xiaoshuo, 12, 12345, giving id 12345.
        if (pathSegments != null && pathSegments.size() > 4) {
            return pathSegments.get(4);
        }
        return null;
    }

    @Override
    public String resolveUrl(String url) {
        String id = Uri.parse(url).getQueryParameter("id");
        if (id == null) return null;
        // The directory prefix is the id without its last three characters, or 0 for ids of three
        // characters or fewer: id=12345 gives xiaoshuo/12/12345/ and id=123 gives xiaoshuo/0/123/.
        String p1 = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";
        return "http://www.dengbi.com/files/article/xiaoshuo/" + p1 + "/" + id + "/";
    }

    @Override
    public String transformUrl(String url, boolean isCover) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 4) {
            // Segments 3 and 4 are the prefix and id, so xiaoshuo/12/12345/ maps to
            // image/12/12345/12345s.jpg; isCover is not consulted.
            String p1 = pathSegments.get(3);
            String p2 = pathSegments.get(4);
            return "http://www.dengbi.com/files/article/image/" + p1 + "/" + p2 + "/" + p2 + "s.jpg";
        }
        return null;
    }
}
