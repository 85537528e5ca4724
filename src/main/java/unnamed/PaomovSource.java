/*
 * Adapts a novel site with GBK-encoded pages to the NovelSite contract. search posts a title or
 * author query, converting the keyword with ChineseConverter when changeTitle is set, and
 * parseSearchResults reads the result table rows. parseNovelList reads listing blocks,
 * parseChapterList reads the chapter index, and parseContent extracts one chapter's HTML. The URL
 * helpers key off the numeric book id found after "txt" or after a hyphen. resolveUrl maps mobile
 * and desktop book URLs to the desktop txt<id>.shtml form, buildSearchUrl maps such a URL to the
 * mobile info page, and transformUrl derives the cover image URL.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PaomovSource extends NovelSite {

    public PaomovSource(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.paomov.com";
    }

    @Override
    protected String getSiteName() {
        return "俠客中文網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.paomov.com/txt89795.shtml";
    }

    @Override
    protected String parseTitle(Document document, SiteResponse http, boolean changeTitle) {
        Element div = document.select("div.rt > h1").first();
        if (div == null) {
            return null;
        }
        // The title goes through the converter only when isTraditionalChinese() is true. Otherwise the
        // trimmed text is returned unchanged.
        boolean traditional = isTraditionalChinese();
        ChineseConverter converter = ChineseConverter.getInstance(getContext());
        return traditional ? converter.convert(div.text().trim(), true) : div.text().trim();
    }

    @Override
    protected void search(int type, String category, String keyword, boolean changeTitle, NovelPageResult result) throws IOException {

        Context context = getContext();
        if (changeTitle) {
            // convert is called with false here, whereas parseTitle calls it with true.
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }

        List<FormParam> params = new ArrayList<>();

        // type 1 searches by article name; any other value searches by author.
        if (type == 1) {
            params.add(new FormParam("searchtype", "articlename"));
        } else {
            params.add(new FormParam("searchtype", "author"));
        }
        params.add(new FormParam("searchkey", keyword));
        params.add(new FormParam("Submit", " 搜 索 "));

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.paomov.com/modules/article/search.php")
                .addFormParams(params)
                .build();

        SiteResponse http = execute(request);
        // A failed status sets err with the response message and code, such as "Not Found (404)",
        // and skips parsing.
        if (!http.isSuccessful()) {
            result.err = true;
            result.errmsg = http.message() + " (" + http.code() + ")";
        } else {
            parseSearchResults(http, result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse http, NovelPageResult result) {

        Document document = HtmlParser.parse(http.getBodyString(), http.getFinalUrl());
        Elements items = document.select("table.grid > tbody > tr");
        // The first row is a header, so a table of one row or fewer holds no hits.
        if (items.size() <= 1) {
            return;
        }

        items.remove(0); //dismiss header

        for (Element item : items) {

            // Rows need at least six cells; cells 0, 1, 2 and 4 supply the name link, intro,
            // author and update text.
            if (item.children().size() < 6) {
                continue;
            }

            Element td = item.child(0);

            Element link = td.select("a").first();
            if (link == null) {
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = link.text();
            novel.url = link.absUrl("href");

            td = item.child(1);
            novel.intro = td.text();

            td = item.child(2);
            novel.author = td.text();

            td = item.child(4);
            novel.update = td.text();

            result.novels.add(novel);
        }

        // For the next page, an a.next link is preferred; otherwise the last pager link is used,
        // unless it points back at the page just fetched.
        if (result.novels.size() > 1) {

            Element link = document.select("div.pagelink > a.next").first();
            if (link == null) {
                link = document.select("div.pagelink > a").last();
                if (link != null && link.absUrl("href").equals(http.getFinalUrl())) link = null;
            }

            // A link whose text is 1, or whose page query parameter is 1, leads back to the first
            // page and is ignored; for example search.php?page=1 is rejected, while a link with no
            // page parameter is accepted.
            if (link != null && !link.text().trim().equals("1")) {

                String page = Uri.parse(link.absUrl("href")).getQueryParameter("page");
                if (TextUtils.isEmpty(page) || !page.trim().equals("1")) {
                    result.nextpageurl = link.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse http, boolean saveImage, boolean saveAudio, boolean changeTitle,
                                       ChapterContent chapterContent, String tmpFilePath, ContentResult contentResult) throws IOException {

        Document document = HtmlParser.parse(http.getBodyString(), http.getFinalUrl());

        // The chapter body is looked for in p.articlecontent, then in div.novelcontent; when
        // neither exists, the page is marked unexpected.
        Element content = document.select("p.articlecontent").first();
        if (content == null) {
            content = document.select("div.novelcontent").first();
            if (content == null) {
                contentResult.unexpected = true;
                return;
            }
        }

        // The matcher strips every carriage return and line feed from the cleaned HTML, so the
        // stored content has no line breaks.
        Matcher mat = Pattern.compile("\r|\n").matcher("");

        cleanElement(content, false);
        fixImages(content, baseUrl, saveImage, saveAudio, tmpFilePath, chapterContent, true);
        mat.reset(content.html()).find();
        chapterContent.content = mat.replaceAll("");
    }

    @Override
    protected void parseNovelList(String baseUrl, Document document, SiteResponse http, NovelListResult result) {

        // Each div.tt block is one book; a block without an h3 title link is skipped.
        Elements items = document.select("div.tt");
        if (items.isEmpty()) {
            return;
        }

        for (Element item : items) {

            Element link = item.select("h3 > a").first();
            if (link == null) {
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = link.text();
            novel.url = link.absUrl("href");

            link = item.select("div.pp > p.p1 > a").first();
            if (link != null) {
                // The author text has its label removed; for example "作者：X" gives "X".
                novel.author = link.text().trim().replace("作者：", "");
            }

            link = item.select("div.pp > p.p2").first();
            if (link != null) {
                novel.intro = link.text().trim();
            }

            link = item.select("span.pic img").first();
            if (link != null) {
                novel.cover = link.absUrl("src");
            }

            result.novels.add(novel);
        }

        // A single book or none leaves nextpageurl unset.
        if (result.novels.size() <= 1) {
            return;
        }

        Element link = document.select("div.pagelink > a.next").first();
        if (link == null) {
            link = document.select("div.pagelink > a").last();
            if (link != null && link.absUrl("href").equals(http.getFinalUrl())) link = null;
        }

        // Unlike parseSearchResults, no page query parameter is checked here; only a link whose
        // text is 1 is rejected.
        if (link != null && !link.text().trim().equals("1")) {
            result.nextpageurl = link.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document document, String baseUrl, SiteResponse http, String secondPageUrl, List<ChapterLink> chapters, FetchStatus status) {

        Elements links = document.select("div.ml_list > ul > li > a");
        if (links.isEmpty()) {
            return;
        }

        // Each chapter URL is passed through replaceUrlHost with the host taken from baseUrl.
        String host = Uri.parse(baseUrl).getHost();

        for (Element link : links) {

            ChapterLink bookLink = new ChapterLink();
            bookLink.name = link.text();
            bookLink.url = replaceUrlHost(link.absUrl("href"), host);

            chapters.add(bookLink);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String title) {

        // For a title containing txt plus digits, such as .../txt123.shtml, the mobile info-123
        // URL is returned; otherwise the input comes back unchanged.
        Matcher mat = Pattern.compile("txt(\\d+)").matcher(title);
        return mat.find() ? "http://m.paomov.com/info-" + mat.group(1) : title;
    }

    @Override
    public String getBookId(String url) {
        // The id is the last path segment minus ".shtml", so txt123.shtml gives txt123 and keeps
        // the txt prefix.
        return Uri.parse(url).getLastPathSegment().replace(".shtml", "");
    }

    @Override
    public String resolveUrl(String url) {

        String bookId = null;
        Uri u = Uri.parse(url);
        Matcher mat;

        // Mobile URLs carry the id after a hyphen in the last segment, so info-123 gives 123.
        // Desktop URLs take the second path segment when there are two or more segments, otherwise
        // the digits after txt in the single segment.
        if (u.getHost().startsWith("m.")) {
            String path = u.getLastPathSegment();
            mat = Pattern.compile("\\-(\\d+)").matcher(path == null ? "" : path);
            if (mat.find()) {
                bookId = mat.group(1);
            }
        } else {
            List<String> paths = u.getPathSegments();
            if (paths.size() > 1) {
                bookId = paths.get(1);
            } else if (paths.size() == 1) {
                mat = Pattern.compile("txt(\\d+)").matcher(paths.get(0));
                if (mat.find()) {
                    bookId = mat.group(1);
                }
            }
        }

        // An id that is null or empty yields null rather than a URL.
        return (!TextUtils.isEmpty(bookId))
                ? "http://www.paomov.com/txt" + bookId + ".shtml"
                : null;
    }

    @Override
    public String transformUrl(String webUrl, boolean sameHost) {

        Matcher mat = Pattern.compile("txt(\\d+)").matcher(webUrl);
        if (!mat.find()) {
            return null;
        }

        String bookId = mat.group(1);

        // Ids longer than three digits drop their last three digits for the directory, so 89795
        // gives 89. Shorter ids use 0, so 42 gives .../0/42/42s.jpg.
        String prefix = bookId.length() > 3
                ? bookId.substring(0, bookId.length() - 3)
                : "0";

        // cover image path: <id without last three digits>/<id>/<id>s.jpg
        return "http://www.paomov.com/files/article/image/"
                + prefix + "/" + bookId + "/" + bookId + "s.jpg";
    }
}
