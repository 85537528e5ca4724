/*
 * Adapts a GBK-encoded novel site that needs cookies and a desktop user agent to NovelSite. search
 * sends the GBK-escaped keyword as a query and reads the results table. Category lists, chapter
 * lists and chapter pages are parsed with jsoup, and chapter links are moved onto the host of the
 * book URL. The build*Url helpers send book and chapter URLs to one fixed host and search URLs to
 * a mobile path. getBookId, resolveUrl and transformUrl derive ids and cover-image paths from URL
 * path segments.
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

class Shubao52Source extends NovelSite {

    Shubao52Source(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected int getSiteIndex() {
        return 51;
    }

    @Override
    protected String getSiteTag() {
        return "www.shubao22.com";
    }

    @Override
    protected String getSiteName() {
        return "書包網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.shubao52.com/xiazai/279/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean cn) {
        // The title comes from the h1 inside div#info, trimmed, and is null when that element is
        // absent.
        Element e = doc.select("div#info > h1").first();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int accessCode, String url, String keyword, boolean cn, NovelPageResult pageResult) throws IOException {
        Context context = getContext();
        if (cn) {
            // convert is called with false here, whereas ShikotoSource passes true.
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }
        // The keyword is percent-encoded as GBK bytes to match the site encoding, so each common
        // Chinese character becomes two %XX escapes.
        keyword = URLEncoder.encode(keyword, "gbk");

        url = "https://www.shubao52.com/modules/article/search.php?searchkey=" + keyword;
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);
        if (!response.isSuccessful()) {
            pageResult.err = true;
            pageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, pageResult);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // The first row of table.grid is a header, so at least two rows are needed and row 0 is
        // removed before the loop. Cells are read by position: 0 holds the title link, 1 the
        // intro, 2 the author and 4 the update, and cell 3 is not read. Rows whose first cell has
        // no link are skipped.
        Elements items = doc.select("table.grid > tbody > tr");
        if (items.size() > 1) {
            items.remove(0);
            for (Element item : items) {
                Element itemTitle = item.child(0).select("a").first();
                if (itemTitle != null) {
                    Novel novel = new Novel(this);
                    novel.name = itemTitle.text();
                    novel.url = itemTitle.absUrl("href");
                    novel.intro = item.child(1).text().trim();
                    novel.author = item.child(2).text().trim();
                    novel.update = item.child(4).text().trim();
                    pageResult.novels.add(novel);
                }
            }

            // As in the other sources, the next-page link is read only when more than one novel
            // was added.
            if (pageResult.novels.size() > 1) {
                Element nextLink = doc.select("div.pagelink > a.next").first();
                if (nextLink != null)
                    pageResult.nextpageurl = nextLink.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String encoding, SiteResponse response, boolean simp, boolean browser,
                                boolean picture, ChapterContent content, String nextUrl, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element article = doc.select("div.content").first();
        if (article == null) {
            result.unexpected = true;
        } else {
            // The pattern matches a single CR or LF. It starts on an empty input and is reset onto
            // the cleaned HTML after image fixing.
            Matcher matcher = Pattern.compile("\r|\n").matcher("");
            // The selectors remove elements whose tag name is ceneter as written, and the
            // like-button div, before the shared cleanup runs.
            article.select("ceneter").remove();
            article.select("div.bdlikebutton").remove();
            cleanElement(article, true);

            fixImages(article, url, simp, browser, nextUrl, content, true);
            // reset binds the final article HTML, and replaceAll then deletes every CR and LF, so
            // "a\nb\r\nc" becomes "abc". replaceAll resets the matcher itself, so the preceding
            // find does not change the output.
            matcher.reset(article.html()).find();
            content.content = matcher.replaceAll("");
        }
    }

    @Override
    protected void parseNovelList(String category, Document doc, SiteResponse response, NovelListResult nlResult) {
        // In each category item, the s2 span holds the title link and children 1 to 3 are read as
        // intro, author and update. Unlike parseSearchResults, the next-page link is read whenever
        // any item exists, even if no novel was added.
        Elements items = doc.select("div#newscontent > div.l > ul > li");
        if (!items.isEmpty()) {
            Element itemTitle;
            for (Element item : items) {
                itemTitle = item.select("span.s2 > a").first();
                if (itemTitle != null) {
                    Novel novel = new Novel(this);
                    novel.name = itemTitle.text();
                    novel.url = itemTitle.absUrl("href");
                    novel.intro = item.child(1).text();
                    novel.author = item.child(2).text();
                    novel.update = item.child(3).text();
                    nlResult.novels.add(novel);
                }
            }

            Element nextLink = doc.select("div.pagelink > a.next").first();
            if (nextLink != null)
                nlResult.nextpageurl = nextLink.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String title, List<ChapterLink> list, FetchStatus result) {
        // Each div#list block is examined; when there is none, the list is left unchanged.
        Elements chapters = doc.select("div#list");
        if (chapters.isEmpty()) return;

        // The scheme and host of the book URL are captured so that every chapter href can be moved
        // onto the same host by replaceHost.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        for (Element e : chapters) {
            // skip the "latest chapters" block
            boolean latest = false;
            // A block is treated as the latest-chapters block only when it has a dl > dt heading
            // and its whole text contains the fixed phrase; such a block is skipped entirely.
            if (e.select("dl > dt").first() != null) {
                String text = e.text();
                latest = text.contains("最新");
            }
            if (!latest) {
                Element dl = e.select("dl").first();
                if (dl != null) {
                    // Every child of the dl becomes a ChapterLink. dt headings are added with a
                    // name but no url, and dd entries without a link are dropped by continue. The
                    // outerHtml prefix check is what tells dd children apart from dt children.
                    for (Element c : dl.children()) {
                        ChapterLink chapterLink = new ChapterLink();
                        chapterLink.name = c.text();
                        if (c.outerHtml().startsWith("<dd")) {
                            Element a = c.select("a").first();
                            if (a == null) continue;
                            chapterLink.url = replaceHost(a.absUrl("href"), scheme, host);
                        }
                        list.add(chapterLink);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse response) {
        String content = response.getBodyString();
        // The verify page is recognised only by a fixed phrase in the body, so any page containing
        // it counts.
        return content.contains("安全环境检测，请稍候");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        // Book and chapter URLs are moved onto a fixed https host, whatever host they were stored
        // with.
        return replaceHost(bookUrl, "https", "www.shubao52.com");
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        return replaceHost(chapterUrl, "https", "www.shubao52.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Only the last path segment is kept and appended to a mobile download path; for
        // /xiazai/279/ that segment is "279".
        String bookId = Uri.parse(url).getLastPathSegment();
        return "https://m.shubao52.com/xiazaiwap/" + bookId;
    }

    @Override
    public String getBookId(String url) {
        // Joins the first two path segments with an underscore, so /xiazai/279/ gives
        // "xiazai_279".
        List<String> paths = Uri.parse(url).getPathSegments();
        return paths.get(0) + "_" + paths.get(1);
    }

    @Override
    public String resolveUrl(String bookUrl) {
        Uri uri = Uri.parse(bookUrl);
        List<String> paths = uri.getPathSegments();

        String bookId;
        // A URL resolves only when its first segment starts with "xiazai" (ignoring case) and it
        // has a second segment. That segment is used as it stands, so /xiazai/279/ maps to the
        // canonical xiazai/279/ URL on the fixed host.
        if (paths.size() >= 2 && paths.get(0).toLowerCase().startsWith("xiazai")) {
            bookId = paths.get(1);
        } else {
            bookId = null;
        }
        if (bookId == null)
            return null;
        return "https://www.shubao52.com/xiazai/" + bookId + "/";
    }

    @Override
    public String transformUrl(String imgUrl, boolean small) {
        String bookUrl = null;
        Uri uri = Uri.parse(imgUrl);
        String filename = uri.getLastPathSegment();
        // A filename of three characters or fewer yields null. The directory is the filename minus
        // its last three characters, followed by the filename twice, an "s" suffix and ".jpg". A
        // last segment "12345" therefore gives image/12/12345/12345s.jpg on the fixed host. The
        // small flag is not read.
        if (filename != null && filename.length() > 3) {
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.shubao52.com/files/article/image/");
            sb.append(filename.substring(0, filename.length() - 3));
            sb.append("/");
            sb.append(filename);
            sb.append("/");
            sb.append(filename);
            sb.append("s");
            sb.append(".jpg");
            bookUrl = sb.toString();
        }
        return bookUrl;
    }
}
