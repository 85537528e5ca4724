/*
 * Adapts the shared NovelSite pipeline to one novel site that serves its pages as UTF-8 HTML. Each
 * override turns a jsoup Document or a raw SiteResponse into Novel, ChapterLink or chapter-content
 * records, or rewrites URLs between the site's page kinds. Search fetches a list page built from
 * the encoded query and hands it to parseSearchResults, which reads the same card layout that
 * parseNovelList uses for non-update lists. Book links found in listings are rewritten from the
 * book-info path to the chapter-list path. resolveUrl maps many path shapes onto that same
 * chapter-list form, so getBookId and transformUrl can read the numeric id from its last segment.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class MingzwSite extends NovelSite {

    MingzwSite(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected String getSiteTag() {
        return "www.mingzw.com";
    }

    @Override
    protected String getSiteName() {
        return "明智屋小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.mingzw.net/mzwchapter/34311.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean changeEncoding) {
        // Uses only the div's own text, so text inside nested elements such as links or spans is
        // left out of the title.
        Element e = doc.select("div.novel-top8").first();
        return e == null ? null : e.ownText().trim();
    }

    @Override
    protected void search(int searchType, String query_name, String query, boolean enableTranslation, NovelPageResult result) throws IOException {
        Context context = getContext();
        // URLEncoder does form encoding and turns spaces into '+'. Each '+' is swapped for '%20'
        // because the query lands in a path segment, not a query string. With translation on, the
        // query first goes through ChineseConverter with false as its second argument.
        String url = "http://www.mingzw.net/mzwlist/" + URLEncoder.encode(enableTranslation ? ChineseConverter.getInstance(context).convert(query, false) : query, "utf-8").replace("+", "%20") + ".html";
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (!rsp.isSuccessful()) {
            result.err = true;
            // The error text combines the HTTP message and code, e.g. 'Not Found (404)';
            // result.novels is left untouched.
            result.errmsg = rsp.message() + " (" + rsp.code() + ")";
            return;
        }
        parseSearchResults(rsp, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult result) {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Elements items = doc.select("div.bd > div");
        if (items.size() > 0) {
            for (Element item: items) {
                // Each card needs a cover column and a details column, so shorter entries are
                // skipped. A card whose details column has no h3 link is dropped below.
                if (item.children().size() < 2) continue;
                Novel novel = new Novel(this);
                Element img = item.child(0).select("img").first();
                if (img != null) {
                    novel.cover = img.absUrl("src");
                }
                Element title = item.child(1).select("h3 > a").first();
                if (title == null) continue;
                if (title.hasAttr("title") && title.attr("title").trim().length() > 0) {
                    novel.name = title.attr("title");
                } else {
                    novel.name = title.text();
                }
                // Listing links point at the book-info page. Swapping mzwbook for mzwchapter
                // stores the chapter-list URL instead, which is the same form resolveUrl produces.
                novel.url = title.absUrl("href").replace("mzwbook", "mzwchapter");
                // The intro is the last paragraph in the details column, taken without the text of
                // its child elements.
                Element intro = item.child(1).select("p").last();
                if (intro != null) {
                    novel.intro = intro.ownText();
                }
                Element author = item.child(1).select("dl > dd").first();
                if (author != null) {
                    novel.author = author.text();
                }
                result.novels.add(novel);
            }
            // A next-page link is followed only when more than one novel was parsed, so a single
            // hit or an empty page ends paging.
            if (result.novels.size() > 1) {
                Element next = doc.select("p.pages > a.next").first();
                if (next != null) {
                    Uri uri = Uri.parse(next.absUrl("href"));
                    String seg = uri.getLastPathSegment();
                    try {
                        // Uri.getLastPathSegment returns the decoded segment, so it is re-encoded
                        // in UTF-8 before being appended to the list base. The catch cannot fire,
                        // because every Java platform must support UTF-8.
                        result.nextpageurl = "http://www.mingzw.net/mzwlist/" + URLEncoder.encode(seg, "utf-8");
                    } catch (UnsupportedEncodingException ignore) {}
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String bookName, SiteResponse rsp, boolean cacheImages, boolean tociOrphanImages,
                                boolean considerTextAsImage, ChapterContent result, String baseUri, ContentResult out) throws IOException {
        String html = rsp.getBodyString();
        Document doc = HtmlParser.parse(html, rsp.getFinalUrl());
        Element content = doc.select("div.content").first();
        if (content == null) {
            // Flags the page as not matching the expected layout, and leaves result.content unset.
            out.unexpected = true;
            return;
        }
        // Every nested div inside the content block is removed before cleanElement and fixImages
        // run, so those blocks and everything in them never reach result.content.
        content.select("div").remove();
        cleanElement(content, true);
        fixImages(content, bookName, cacheImages, tociOrphanImages, baseUri, result,true);
        result.content = content.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse rsp, NovelListResult result) {
        if (url.contains("mzwgengxin")) {
            // update list
            Elements items = doc.select("ul.info-list li");
            if (items.size() > 1) {
                // The first li is a header row and is dropped. The size check above guarantees at
                // least one data row remains.
                items.remove(0);
                for (Element item : items) {
                    // Data rows need five children in this order: category, book link, intro,
                    // author and update time.
                    if (item.children().size() < 5) continue;
                    Novel novel = new Novel(this);
                    // The category loses its square brackets, e.g. '[X]' becomes 'X'. The update
                    // text below likewise loses its full-width parentheses.
                    novel.category = item.child(0).text().replaceAll("\\[|\\]", "");
                    Element e = item.child(1);
                    novel.name = e.text();
                    novel.url = e.absUrl("href").replace("mzwbook", "mzwchapter");
                    novel.intro = item.child(2).text();
                    novel.author = item.child(3).text();
                    novel.update = item.child(4).text().replace("（", "").replace("）", "");
                    result.novels.add(novel);
                }
            }
        } else {
            // other lists
            Elements items = doc.select("div.bd > div");
            if (items.size() > 0) {
                for (Element item: items) {
                    if (item.children().size() < 2) continue;
                    Novel novel = new Novel(this);
                    Element img = item.child(0).select("img").first();
                    if (img != null) {
                        novel.cover = img.absUrl("src");
                    }
                    Element title = item.child(1).select("h3 > a").first();
                    if (title == null) continue;
                    if (title.hasAttr("title") && title.attr("title").trim().length() > 0) {
                        novel.name = title.attr("title");
                    } else {
                        novel.name = title.text();
                    }
                    novel.url = title.absUrl("href").replace("mzwbook", "mzwchapter");
                    Element intro = item.child(1).select("p").last();
                    if (intro != null) {
                        novel.intro = intro.ownText();
                    }
                    Element author = item.child(1).select("dl > dd").first();
                    if (author != null) {
                        novel.author = author.text();
                    }
                    result.novels.add(novel);
                }
            }
        }
        // Paging is shared by both branches and follows the same rule as parseSearchResults.
        if (result.novels.size() > 1) {
            Element next = doc.select("p.pages > a.next").first();
            if (next != null) {
                Uri uri = Uri.parse(next.absUrl("href"));
                String seg = uri.getLastPathSegment();
                try {
                    result.nextpageurl = "http://www.mingzw.net/mzwlist/" + URLEncoder.encode(seg, "utf-8");
                } catch (UnsupportedEncodingException ignore) {}
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bookName, List<ChapterLink> chapters, FetchStatus fetchStatus) {
        Elements links = doc.select("div.content > ul.gclearfix > li > a");
        // With one or no link the list is treated as empty, and chapters is left unchanged.
        if (links.size() > 1) {
            for (Element link : links) {
                // The filters below test the enclosing li, not the link itself.
                Element e = link.parent();
                // skip bookshelf and script switch links
                if ((e.hasAttr("id") && e.attr("id").startsWith("addbookshelf"))
                        || e.text().contains("繁体中文阅读")
                        || e.text().contains("简体中文阅读")) {
                    continue;
                }
                ChapterLink chapter = new ChapterLink();
                chapter.name = link.text();
                chapter.url = link.absUrl("href");
                chapters.add(chapter);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // getBookId strips '.html' from the last path segment, e.g. '.../mzwchapter/34311.html'
        // gives '34311', which goes into the site's mibook path. The mzwchapter-to-mzwbook swap
        // applies only when no id comes back.
        String id = getBookId(url);
        return id == null
            ? url.replace("mzwchapter", "mzwbook")
            : "http://www.mingzw.net/mibook/" + id + ".html";
    }

    @Override
    public String getBookId(String url) {
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        // Reads the book id from the first two path segments. A first segment ending in 'read' or
        // 'list' (any case) takes the digits before an underscore, so 'xlist/123_2.html' gives
        // 123. Otherwise, one starting with 'm' takes the digits after an underscore, falling back
        // to the first digit run, so 'mzwbook/34311.html' gives 34311. Shorter paths and other
        // prefixes give null.
        List<String> segs = Uri.parse(url).getPathSegments();
        String book_id = null;
        if (segs.size() >= 2) {
            String current = segs.get(0).toLowerCase();
            if (current.endsWith("read") || current.endsWith("list")) {
                Matcher matcher = Pattern.compile("(\\d+)_").matcher(segs.get(1));
                if (matcher.find()) {
                    book_id = matcher.group(1);
                }
            } else if (current.startsWith("m")) {
                Matcher matcher = Pattern.compile("_(\\d+)").matcher(segs.get(1));
                if (matcher.find()) {
                    book_id = matcher.group(1);
                } else {
                    matcher = Pattern.compile("\\d+").matcher(segs.get(1));
                    if (matcher.find()) {
                        book_id = matcher.group();
                    }
                }
            }
        }
        return book_id == null ? null : "http://www.mingzw.net/mzwchapter/" + book_id + ".html";
    }

    @Override
    public String transformUrl(String url, boolean isCover) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            // Captures the digits before 'html' in the last segment, e.g. '34311.html' gives a
            // cover at images/mzwid/34311.jpg. A missing segment or no match returns null.
            Matcher matcher = Pattern.compile("(\\d+).html").matcher(name);
            if (matcher.find()) {
                return "http://www.mingzw.net/images/mzwid/" + matcher.group(1) + ".jpg";
            }
        }
        return null;
    }
}
