/*
 * Adapts one novel site to the shared source framework. It fixes the site's host, name, encoding
 * and cookie need, and parses book titles, chapter lists and chapter text out of jsoup documents.
 * It also maps the several URL shapes a user may paste onto one chapter-index URL. resolveUrl
 * builds that index URL from a book id and an area, and getBookId reads the id back from the
 * index's third path segment. buildSearchUrl reuses that id to build a mobile page URL. Chapter
 * and content URLs are pinned to the www host over https before they are fetched.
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

public class MywenxueSource extends NoSearchBaseSource {

    public MywenxueSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected int getSiteIndex() {
        return 40;
    }

    @Override
    protected String getSiteTag() {
        return "www.mywenxue.com";
    }

    @Override
    protected String getSiteName() {
        return "墨緣文學網";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse r, boolean tc) {
        Element e1 = doc.select("div.pc1 > h1").first();
        // Removes every "章节列表" occurrence from the heading text and trims surrounding space first;
        // a missing heading gives null.
        return e1 == null ? null : e1.text().trim().replace("章节列表", "");
    }

    @Override
    protected void parseContent(String tag, String url, SiteResponse resp, boolean reload, boolean skipUpdate, boolean tc, ChapterContent cc, String options, ContentResult ret) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element e1 = doc.select("div.txt").first();
        // Without the text container the page is flagged as unexpected and no content is set.
        if (e1 == null) {
            ret.unexpected = true;
            return;
        }

        // The matcher starts on empty input and is later reset onto the element's HTML, so one
        // compiled pattern serves the whole call.
        Matcher br = Pattern.compile("\r|\n").matcher("");

        cleanElement(e1, true);
        fixImages(e1, url, reload, skipUpdate, options, cc, true);

        br.reset(e1.html()).find();
        // replaceAll resets the matcher and scans its whole input, so every CR and LF is dropped
        // whatever find matched, leaving the chapter as one line of HTML.
        cc.content = br.replaceAll("");
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse r, String options, List<ChapterLink> ch, FetchStatus fs) {
        Element e1 = doc.select("div.chapterList").first();
        if (e1 != null) {
            Elements children = e1.children();
            if (!children.isEmpty()) {
                // The list page's host and scheme are applied to every chapter link, so chapter
                // URLs follow whichever host served the list.
                String host = Uri.parse(url).getHost();
                String scheme = Uri.parse(url).getScheme();
                for (Element el : children) {
                    Element a = el.select("a").first();
                    // A child without a link but with visible text becomes an entry whose url
                    // stays unset; children that are empty or whitespace only are skipped.
                    if (a == null) {
                        if (el.text().trim().length() > 0) {
                            ChapterLink cl = new ChapterLink();
                            cl.name = el.text();
                            ch.add(cl);
                        }
                    } else {
                        ChapterLink cl = new ChapterLink();
                        cl.name = a.text();
                        cl.url = replaceHost(a.absUrl("href"), scheme, host);
                        ch.add(cl);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse resp) {
        // A 503 status marks a verification page rather than an ordinary fetch failure.
        return resp.code() == 503;
    }

    @Override
    public String getEncoding() {
        return "gb2312";
    }

    @Override
    protected String buildChapterUrl(String id) {
        id = replaceUrlHost(id, "www.mywenxue.com");
        id = replaceUrlScheme(id, "https");
        return id;
    }

    @Override
    protected String buildContentUrl(String url) {
        url = replaceUrlHost(url, "www.mywenxue.com");
        url = replaceUrlScheme(url, "https");
        return url;
    }

    @Override
    protected String buildSearchUrl(String keyword) {
        String bookId = getBookId(keyword);
        if (bookId != null) {
            return "https://wap.mywenxue.com/wap_" + bookId + ".html";
        }
        return keyword;
    }

    @Override
    public String getBookId(String url) {
        // Takes the third path segment, as in /xiaoshuo/<area>/<id>/Index.htm. Fewer than three
        // segments gives null.
        List<String> segments = Uri.parse(url).getPathSegments();
        return segments.size() >= 3 ? segments.get(2) : null;
    }

    @Override
    public String resolveUrl(String url) {
        String area = null;
        String bookId = null;

        // There are three path shapes. /xiaoshuo/<area>/<id>/... supplies both values. /user/<x>
        // takes the digits after "bs", matched case-insensitively through lowercasing. Any other
        // first segment takes the digits after its first underscore, e.g. wap_12345.html gives
        // 12345.
        List<String> parts = Uri.parse(url).getPathSegments();
        if (parts.size() >= 1) {
            String part0 = parts.get(0);

            if (part0.equalsIgnoreCase("xiaoshuo") && parts.size() >= 3) {
                area = parts.get(1);
                bookId = parts.get(2);
            } else if (part0.equalsIgnoreCase("user") && parts.size() >= 2) {
                Matcher m = Pattern.compile("bs(\\d+)").matcher(parts.get(1).toLowerCase());
                if (m.find()) bookId = m.group(1);
            } else {
                Matcher m = Pattern.compile("_(\\d+)").matcher(part0);
                if (m.find()) bookId = m.group(1);
            }
        }

        String chapterUrl = null;

        if (bookId != null) {
            // Without an explicit area, it is the book id minus its last three digits
            if (area == null) {
                // For example, id 12345 gives area 12, while an id of three or fewer characters
                // such as 987 gives area "0".
                area = "0";
                if (bookId.length() > 3) {
                    area = bookId.substring(0, bookId.length() - 3);
                }
            }
            chapterUrl = "https://www.mywenxue.com/xiaoshuo/" + area + "/" + bookId + "/Index.htm";
        }

        // Null when no book id could be found in the path.
        return chapterUrl;
    }

}
