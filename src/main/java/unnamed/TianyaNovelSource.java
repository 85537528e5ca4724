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

/**
 * No search
 */
class TianyaNovelSource extends NovelSite {

    TianyaNovelSource(Context context, NovelSiteConfig site) {
        super(context, site);
    }

    @Override
    protected String getSiteTag() {
        return "www.tianyabook.org";
    }

    @Override
    protected String getSiteName() {
        return "天涯書庫";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.tianyabooks.com/horror/DarkTower_6/";
    }

    @Override
    protected boolean isOnline() {
        // Reports the source to the base class as not online.
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean reflux) {
        // Two title layouts are tried: the book index h1 first, then the single-chapter h2; the 《》
        // book-title brackets are removed.
        Element title = doc.select("div.book > h1").first();
        if (title == null) {
            title = doc.select("div.title > h2").first();
            if (title == null) {
                return null;
            }
        }
        return title.text().replaceAll("《|》", "").trim();
    }

    @Override
    protected void search(int querytype, String site, String keys, boolean trans, NovelPageResult result)
            throws IOException {
        // Not implemented
    }

    /**
     * Left empty like search, so searching never yields novels and never sets an error.
     */
    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
    }

    @Override
    protected void parseContent(String bookUrl, String chapterUrl, SiteResponse resp, boolean loadImage,
                                       boolean trans, boolean reflux, ChapterContent chapter, String cachePath,
                                       ContentResult risult) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Three content layouts are tried in order, and the first non-null element wins;
        // unexpected is set only when all three miss.
        Element content = doc.select("div#main > p").last();
        if (content == null) {
            content = doc.select("td[align=left] > p").first();
        }
        if (content == null) {
            content = doc.select("div.content td").last();
        }
        if (content != null) {
            cleanElement(content, true);
            fixImages(content, chapterUrl, loadImage, trans, cachePath, chapter, true);
            chapter.content = content.html();
        } else {
            risult.unexpected = true;
        }
    }

    @Override
    protected void parseNovelList(String tag, Document doc, SiteResponse resp, NovelListResult result) {
        // The list layouts ul.co1 and ul.e2 come first, and only this branch reads a next-page
        // link.
        Elements list = doc.select("ul.co1 > li");
        if (list.size() == 0) {
            list = doc.select("ul.e2 li");
        }
        if (list.size() > 0) {
            // Link text such as "X：Y" splits at the first full-width colon, giving author X and
            // title Y; text with no colon becomes the title alone.
            Pattern re = Pattern.compile("([^：]+)：(.+)");
            for (Element each : list) {
                Element a = each.select("a").first();
                if (a == null) {
                    continue;
                }
                Novel novel = new Novel(this);
                Matcher m = re.matcher(a.text());
                if (m.find()) {
                    novel.name = m.group(2);
                    novel.author = m.group(1);
                } else {
                    novel.name = a.text();
                }
                novel.url = a.attr("href");
                // The update field takes the li's own text, outside the link.
                novel.update = each.ownText();
                // Any href containing "author" marks the entry as author-only, which resolveUrl
                // later rejects.
                if (novel.url.contains("author")) {
                    novel.authoronly = true;
                }
                result.novels.add(novel);
            }
            // Locate next page URL
            if (result.novels.size() > 1) {
                // The next page is the pager link whose text contains 下一, and it is only checked
                // when more than one novel was found.
                Element next = doc.select("ul.pagelist > li > a:contains(下一)").first();
                if (next != null) {
                    result.nextpageurl = next.attr("href");
                }
            }
            return;
        }
        // Try other page layouts
        list = doc.select("div#main > table p > a");
        if (list.size() > 0) {
            for (Element each : list) {
                // jsoup select includes the element itself, so a is the link being iterated.
                Element a = each.select("a").first();
                if (a == null) {
                    continue;
                }
                Novel novel = new Novel(this);
                novel.name = a.text();
                novel.url = a.attr("href");
                novel.authoronly = true; // Regard as author-only novel
                result.novels.add(novel);
            }
            return;
        }
        list = doc.select("div.content div[align=center] a");
        if (list.size() > 0) {
            for (Element each : list) {
                Novel novel = new Novel(this);
                novel.name = each.text();
                novel.url = each.attr("href");
                result.novels.add(novel);
            }
            return;
        }
        list = doc.select("div#left td[align=left]");
        if (list.size() > 0) {
            for (Element each : list) {
                Element a = each.select("a").first();
                if (a == null) {
                    continue;
                }
                Novel novel = new Novel(this);
                novel.name = a.text();
                novel.url = a.attr("href");
                // The intro comes from the last font element in the cell, if there is one.
                Element intro = each.select("font").last();
                if (intro != null) {
                    novel.intro = intro.text();
                }
                result.novels.add(novel);
            }
            return;
        }
        list = doc.select("div#left td > strong a");
        if (list.size() > 0) {
            for (Element each : list) {
                Novel novel = new Novel(this);
                novel.name = each.text();
                novel.url = each.attr("href");
                result.novels.add(novel);
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse resp, String cachePath,
                                     List<ChapterLink> output, FetchStatus status) {
        Element content;
        boolean oneChapter = false;
        // A dl means a full index; otherwise a viewbox marks a one-chapter book whose single
        // chapter is the book page itself.
        if ((content = doc.select("div.book > dl").first()) == null) {
            content = doc.select("div.viewbox").first();
            if (content == null) {
                status.unexpected = true; // Unexpected
                return;
            }
            oneChapter = true;
        }
        // The scheme and host of the book URL are passed to replaceHost so that chapter URLs
        // follow the book's host.
        Uri uri = Uri.parse(bookUrl);
        String protocol = uri.getScheme();
        String host = uri.getHost();
        if (oneChapter) {
            Element title = content.select("div.title > h2").first();
            if (title == null) {
                status.unexpected = true; // Unexpected
                return;
            }
            ChapterLink chap = new ChapterLink();
            chap.name = title.text();
            chap.url = replaceHost(bookUrl, protocol, host);
            output.add(chap);
            return;
        }
        Elements chapters = content.children();
        if (chapters.size() > 0) {
            for (Element each : chapters) {
                ChapterLink chap = new ChapterLink();
                // dt children become volume headings with no URL, and dd children become chapters
                // only when they contain a link.
                if (each.outerHtml().startsWith("<dt")) {
                    chap.name = each.text();
                } else { // <dd>
                    Element a = each.select("a").first();
                    if (a == null) {
                        continue;
                    }
                    chap.name = a.text();
                    chap.url = replaceHost(a.attr("href"), protocol, host);
                }
                output.add(chap);
            }
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String cachePath) throws IOException {
        // "wx" subdomain uses a different encoding
        String enc = getEncoding();
        String host = Uri.parse(url).getHost().toLowerCase();
        // Only hosts starting with "wx" switch to utf8; other hosts use gb2312 from getEncoding.
        if (host.startsWith("wx")) {
            enc = "utf8";
        }
        SiteRequest req = new SiteRequest.RequestBuilder().setUrl(buildChapterUrl(url)).setCharset(enc).build();
        return execute(req);
    }

    @Override
    protected SiteResponse fetchUrl(String url, int redirects, String cachePath) throws IOException {
        SiteRequest.RequestBuilder rb = new SiteRequest.RequestBuilder().setUrl(url);
        // "wx" subdomain uses a different encoding
        if (url.startsWith("https://wx")) {
            rb = rb.setCharset("utf8");
        }
        return execute(rb.build());
    }

    @Override
    public String getEncoding() {
        // fetchChapterList uses this charset for every host that does not start with "wx".
        return "gb2312";
    }

    /*----------------------------------------------------------*
     * URL Helpers
     *----------------------------------------------------------*/

    @Override
    protected String buildChapterUrl(String url) {
        // Use https on the matching subdomain
        Uri uri = Uri.parse(url);
        String host = uri.getHost().toLowerCase();
        if (host.startsWith("wx")) {
            return replaceHost(url, "https", "wx.tianyabooks.com");
        }
        return replaceHost(url, "https", "www.tianyabooks.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        // Use https on the matching subdomain
        Uri uri = Uri.parse(url);
        String host = uri.getHost().toLowerCase();
        if (host.startsWith("wx")) {
            return replaceHost(url, "https", "wx.tianyabooks.com");
        }
        return replaceHost(url, "https", "www.tianyabooks.com");
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        // Needs at least two path segments, which are joined with "_", so /horror/DarkTower_6/
        // gives "horror_DarkTower_6".
        return segs.get(0) + "_" + segs.get(1);
    }

    @Override
    protected SiteResponse fetchRaw(String url) throws IOException {
        SiteRequest.RequestBuilder rb = new SiteRequest.RequestBuilder().setUrl(url);
        // "wx" subdomain is downloaded in utf8
        Uri uri = Uri.parse(url);
        String host = uri.getHost().toLowerCase();
        if (host.startsWith("wx")) {
            rb = rb.setCharset("utf8");
        }
        return execute(rb.build());
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost().toLowerCase();
        List<String> segs = uri.getPathSegments();
        if (segs.size() >= 2) {
            // Exclude author-only novels
            if (segs.get(0).equalsIgnoreCase("author")) {
                return null;
            }
            if (segs.get(0).equalsIgnoreCase("writer")) {
                return null;
            }
            // Use https on the matching subdomain
            StringBuilder sb = new StringBuilder().append("https://");
            if (host.startsWith("wx")) {
                sb.append("wx.tianyabooks.com").append("/");
            } else {
                sb.append("www.tianyabooks.com").append("/");
            }
            // Only the first two segments are kept, so /horror/DarkTower_6/x.html on a wx host
            // becomes the https wx host followed by /horror/DarkTower_6.
            sb.append(segs.get(0)).append("/").append(segs.get(1));
            return sb.toString();
        }
        return null;
    }
}
