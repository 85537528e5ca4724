/*
 * Adapts a GBK novel site to NovelSite, which reports it disabled, accepting several book URL
 * layouts and rewriting them onto one HTTPS host. search posts the keyword form to a mobile search
 * page, and parseSearchResults reads either an error block or the result list. List pages, chapter
 * indexes and chapter bodies are parsed from HTML, with chapter links passed through replaceHost
 * using the scheme and host of the index URL. resolveUrl and transformUrl share the rule that the
 * directory is the book id without its last three digits, unless the URL supplies one.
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

public class CuiweijuSite extends NovelSite
{
    public CuiweijuSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.cuiweiju.org";
    }

    @Override
    protected String getSiteName() {
        return "翠微居小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.cuiweiju88.com/files/article/html/15/15421/index.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean simplifiedChinese) {
        Element e = doc.select("div.bdsub dd > h1").first();
        // No Chinese conversion is applied; the suffix is removed before trimming, so no trailing
        // space is left.
        return e == null ? null : e.text().replace("最新章节", "").trim();
    }

    @Override
    protected void search(int page, String cursor, String kw, boolean convertToSimplifiedChinese, NovelPageResult result) throws IOException {
        Context context = getContext();
        // Page 2 searches by author and every other page, including 1, by book name.
        String type = page == 2 ? "author" : "articlename";
        String skey = convertToSimplifiedChinese ? ChineseConverter.getInstance(context).convert(kw, false) : kw;

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("https://m.cuiweiju88.com/s.php")
                .setReferrer("https://m.cuiweiju88.com/")
                .addFormParam(new FormParam("type", type), new FormParam("s", skey), new FormParam("submit", ""))
                .build();
        SiteResponse response = execute(request);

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

        Element box = doc.select("div.blockcontent").first();
        // An error page is detected by a fixed marker in div.blockcontent; its whole text becomes
        // errmsg and no novels are added.
        if (box != null && box.text().contains("错误原因")) {
            result.err = true;
            result.errmsg = box.text();
            return;
        }

        Elements els = doc.select("div.slist > ul.fk > li");
        // No next-page URL is set here, so search results stop after this one page.
        if (els.isEmpty()) return;

        Element tmp;
        for (Element e : els) {
            // Fields are found by link target rather than position: the /book/ link gives name and
            // URL, a sort link the category, an author link the author.
            tmp = e.select("a[href*=/book/]").first();
            if (tmp == null) continue;

            Novel novel = new Novel(this);
            novel.name = tmp.text().trim();
            novel.url = tmp.attr("href");

            tmp = e.select("a[href*=sort]").first();
            if (tmp != null) {
                novel.category = tmp.text().trim().replaceAll("\\[|\\]", "");
            }

            tmp = e.select("a[href*=author]").first();
            if (tmp != null) {
                novel.author = tmp.text().trim();
            }

            result.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String md5, String url, SiteResponse resp, boolean preload, boolean dumping, boolean simplifiedChinese, ChapterContent chapter, String title, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Element content = doc.select("dd#contents").first();
        // A missing body marks the result unexpected; anchors and line breaks are kept, unlike
        // some other parsers.
        if (content == null) {
            result.unexpected = true;
            return;
        }

        cleanElement(content, true);
        fixImages(content, url, preload, dumping, title, chapter, true);

        chapter.content = content.html();
    }

    @Override
    protected void parseNovelList(String codeTag, Document doc, SiteResponse resp, NovelListResult result) {
        // Two table layouts are tried: rows under a dd first, then a table.grid directly under
        // dl#content.
        Elements els = doc.select("dl#content > dd > table > tbody > tr");
        if (els.isEmpty()) {
            els = doc.select("dl#content > table.grid > tbody > tr");
        }
        if (els.size() <= 1) return;

        // Row 0 is the header; cells 0, 1, 2 and 4 are read by index, so each row needs at least
        // five cells.
        els.remove(0);
        for (Element e : els) {
            Element tmp = e.child(0).select("a").first();
            if (tmp == null) continue;

            Novel novel = new Novel(this);
            novel.name = tmp.text().trim();
            novel.url = tmp.attr("href");
            // A fixed marker phrase is cut from the second cell's text before it becomes the
            // intro.
            novel.intro = e.child(1).text().replace("章节目录", "").trim();
            novel.author = e.child(2).text().trim();
            novel.update = e.child(4).text().trim();

            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            // Prefers a.next, else the last pager link, unless that link points to the page just
            // fetched or is labelled 1.
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) next = doc.select("div.pagelink > a").last();

            if (next != null && !next.absUrl("href").equals(resp.getFinalUrl()) && !next.text().trim().equals("1")) {
                result.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String title, List<ChapterLink> chapters, FetchStatus status) {
        Elements ls = doc.select("table#at > tbody > tr > td > a");
        if (ls.isEmpty()) return;

        // Scheme and host come from the index URL, and each chapter href is passed to replaceHost
        // with them.
        Uri u = Uri.parse(url);
        String scheme = u.getScheme();
        String host = u.getHost();

        for (Element e : ls) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = e.text().trim();

            String t = replaceHost(e.attr("href"), scheme, host);
            chapter.url = t;

            chapters.add(chapter);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Example: xiaoshuo/15/15421/ takes segments 1 and 2 as dir and id and yields
        // files/article/html/15/15421/index.html on the fixed host. Other URLs go to replaceHost
        // with https and the fixed host.
        if (url.contains("/xiaoshuo/")) {
            // old "/xiaoshuo/<dir>/<id>/" layout maps to the chapter index page
            List<String> s = Uri.parse(url).getPathSegments();
            return "https://www.cuiweiju88.com/files/article/html/" + s.get(1) + "/" + s.get(2) + "/index.html";
        }

        return replaceHost(url, "https", "www.cuiweiju88.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        // The host is replaced first, then the scheme is forced to https.
        return replaceUrlScheme(replaceUrlHost(url, "www.cuiweiju88.com"), "https");
    }

    @Override
    protected String buildSearchUrl(String url) {
        return "https://m.cuiweiju88.com/book/" + getBookId(url) + ".html";
    }

    @Override
    public String getBookId(String url) {
        // "files/article/html/<dir>/<id>/..." or "book/<id>/..."
        List<String> s = Uri.parse(url).getPathSegments();
        // For "book/<id>.html" or "book/<id>/..." the id is the digits of the second segment.
        if (s.size() >= 2 && s.get(0).equalsIgnoreCase("book")) {
            // Example: book/15421.html gives 15421; a segment with no digits yields null.
            Matcher m = Pattern.compile("\\d+").matcher(s.get(1));
            return m.find() ? m.group() : null;
        }
        // Example: files/article/html/15/15421/index.html has more than four segments and gives
        // 15421, while xiaoshuo/15/15421 gives segment 2, 15421; a path with fewer than three
        // segments makes get(2) throw IndexOutOfBoundsException.
        return s.size() > 4 ? s.get(4) : s.get(2);
    }

    @Override
    public String resolveUrl(String url) {
        String bookId = null;
        String dir = null;

        Uri u = Uri.parse(url);
        List<String> s = u.getPathSegments();
        // Each recognised layout fills bookId and, when the URL carries one, dir; a files path
        // shorter than five segments or an unrecognised first segment leaves bookId null, so null
        // is returned.
        if (s.size() >= 2) {
            String tag = s.get(0);

            if (tag.equalsIgnoreCase("files")) {
                // files/article/html/<dir>/<id>/...
                if (s.size() >= 5) {
                    dir = s.get(3);
                    bookId = s.get(4);
                }
            } else if (tag.equalsIgnoreCase("book")) {
                // book/<id>.html or book/<id>/
                Matcher m = Pattern.compile("\\d+").matcher(u.getLastPathSegment());
                if (m.find()) {
                    bookId = m.group();
                }
            } else if (tag.equalsIgnoreCase("modules")) {
                // modules/...?id=<id>
                bookId = u.getQueryParameter("id");
            } else if (TextUtils.isDigitsOnly(tag) && TextUtils.isDigitsOnly(s.get(1))) {
                // <dir>/<id>/
                dir = tag;
                bookId = s.get(1);
            }
        }

        if (bookId == null) return null;

        // Without a directory from the URL, dir is the id minus its last three digits: a modules
        // URL with id=15421 gives dir 15, and id 815 gives dir 0.
        if (dir == null) {
            dir = "0";
            if (bookId.length() > 3) {
                dir = bookId.substring(0, bookId.length() - 3);
            }
        }

        return "https://www.cuiweiju88.com/files/article/html/" + dir + "/" + bookId + "/index.html";
    }

    @Override
    public String transformUrl(String url, boolean simplifiedChinese) {
        String bookid = getBookId(url);
        // A null id yields null instead of a cover URL; the cover path uses the same dir rule as
        // resolveUrl.
        if (bookid == null) return null;

        String dir = "0";
        if (bookid.length() > 3) {
            dir = bookid.substring(0, bookid.length() - 3);
        }
        return "https://www.cuiweiju88.com/files/article/image/" + dir + "/" + bookid + "/" + bookid + "s.jpg";
    }
}
