/*
 * Implements one NovelSite by supplying identity hooks, a UTF-8 charset, cookie use, and selectors
 * that turn search, list, chapter-index and chapter pages into Novel, ChapterLink and content
 * records. Search is a single GET. Its response is checked for a 503 browser-check page first, so
 * the caller can flag verify instead of an error. Book identity rests on the "<sub>_<id>" path
 * segment, which getBookId, resolveUrl and transformUrl all parse or rebuild; sub is the id with
 * its last three digits removed. The build*Url hooks pin chapter and content pages to one https
 * host and searches to a wap host.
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

class XbiqugeSite extends NovelSite {

    XbiqugeSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected int getSiteIndex() {
        return 28;
    }

    @Override
    protected String getSiteTag() {
        return "www.xbiquge.com";
    }

    @Override
    protected String getSiteName() {
        return "新筆趣閣";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.xbiquge6.com/1_1717/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse rsp, boolean loadingImage) {
        // The title comes from div#info > h1, or from span.title when that is absent. null means
        // neither exists.
        Element element = doc.select("div#info > h1").first();
        if (element != null)
            return element.text().trim();
        element = doc.select("span.title").first();
        return element == null ? null : element.text().trim();
    }

    @Override
    protected void search(int page, String bookId, String keyword, boolean convert, NovelPageResult pr) throws IOException {
        Context context = getContext();
        if (convert)
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        String encoded = URLEncoder.encode(keyword, getEncoding());
        String url = "https://www.xbiquge6.com/search.php?keyword=" + encoded;
        SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        // The verify check runs before the success check because a browser-check page arrives as a
        // 503, which would otherwise be reported as a plain HTTP error.
        if (isVerifyPage(rsp))
            pr.verify = true;
        else if (!rsp.isSuccessful()) {
            pr.err = true;
            pr.errmsg = rsp.message() + " (" + rsp.code() + ")";
        } else
            parseSearchResults(rsp, pr);
    }

    @Override
    protected void parseSearchResults(SiteResponse rsp, NovelPageResult pr) {
        Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
        Elements divlist = doc.select("div.result-list > div.result-item");
        if (!divlist.isEmpty()) {
            // Each result item becomes one Novel, and items without an h3 link are skipped.
            for (Element div : divlist) {
                Novel item;
                Element title = div.select("h3 > a").first();
                if (title == null)
                    continue;
                item = new Novel(this);
                item.url = title.attr("href");
                item.name = title.text();
                Element cover = div.select("div.result-game-item-pic img").first();
                if (cover != null)
                    item.cover = cover.attr("src");
                Element intro = div.select("p.result-game-item-desc").first();
                if (intro != null)
                    item.intro = intro.text();
                // Author, category and update come from the last span of the first, second and
                // third info paragraphs. They are read only when at least four paragraphs exist,
                // so a partial block leaves all three unset.
                Elements p = div.select("div.result-game-item-info > p");
                if (p.size() >= 4) {
                    Element author = p.get(0).select("span").last();
                    if (author != null)
                        item.author = author.text();
                    Element category = p.get(1).select("span").last();
                    if (category != null)
                        item.category = category.text();
                    Element update = p.get(2).select("span").last();
                    if (update != null)
                        item.update = update.text();
                }
                pr.novels.add(item);
            }
            // A next-page URL is recorded only when more than one result was parsed. It comes from
            // the pager link whose text contains "下一".
            if (pr.novels.size() > 1) {
                Element next = doc.select("div.search-result-page-main > a:contains(下一)").first();
                if (next != null)
                    pr.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseContent(String bookId, String chapterId, SiteResponse rsp, boolean largeImage, boolean fetchImage, boolean deleteExistingImage, ChapterContent item, String alias, ContentResult result) throws IOException {
        Element article = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl()).select("div#content").first();
        if (article == null) {
            result.unexpected = true;
        } else {
            cleanElement(article, true);
            fixImages(article, chapterId, largeImage, fetchImage, alias, item, true);
            item.content = article.html();
        }
    }

    @Override
    protected void parseNovelList(String bookCategory, Document doc, SiteResponse rsp, NovelListResult nr) {
        // Two list layouts are handled. The rows under div#newscontent are tried first, and the
        // div.novellist blocks are read only when that selector finds no rows.
        Elements results = doc.select("div#newscontent > div.l > ul > li");
        if (results.size() > 0) {
            for (Element element : results) {
                Novel item = new Novel(this);
                // Rows without a span.s2 link are not added. The author comes from span.s4 and the
                // intro from span.s3.
                Element spans = element.select("span.s2 > a").first();
                if (spans != null) {
                    item.name = spans.text();
                    item.url = spans.attr("href");
                    spans = element.select("span.s4").first();
                    if (spans != null)
                        item.author = spans.text();
                    spans = element.select("span.s3").first();
                    if (spans != null)
                        item.intro = spans.text();
                    nr.novels.add(item);
                }
            }
        } else {
            results = doc.select("div#main > div.novellist");
            if (results.size() > 0) {
                // The author is everything after the first slash in the item's own text, which
                // leaves out the link text. An own text of "/Y" gives "Y", and text with no slash
                // sets no author.
                Pattern p = Pattern.compile("[^/]*/(.+)");
                for (Element element : results) {
                    Elements lis = element.select("ul > li");
                    if (lis.size() <= 0)
                        continue;
                    for (Element element1 : lis) {
                        Element a = element1.select("a").first();
                        if (a == null)
                            continue;
                        Novel item = new Novel(this);
                        item.name = a.text();
                        item.url = a.attr("href");
                        Matcher matcher = p.matcher(element1.ownText());
                        if (matcher.find())
                            item.author = matcher.group(1);
                        nr.novels.add(item);
                    }
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bid, List<ChapterLink> chapterlist, FetchStatus fs) {
        Element list = doc.select("div#list > dl").first();
        if (list == null)
            return;
        Elements elements = list.children();
        final int count = elements.size();
        Uri parsed = Uri.parse(url);
        String host = parsed.getHost();
        String scheme = parsed.getScheme();
        for (int i = 0; i < count; i++) {
            Element e = elements.get(i);
            ChapterLink item;
            // dt headings become name-only entries with no url, and the chapter links that follow
            // them are added after them.
            if (e.outerHtml().startsWith("<dt")) {
                Element b = e.select("b").first();
                if (b == null)
                    continue;
                String name = b.text().trim();
                // Headings with blank b text are skipped. For the others, "全文阅读" is removed from
                // the untrimmed text.
                if (name.length() <= 0)
                    continue;
                name = b.text().replace("全文阅读", "");
                item = new ChapterLink();
                item.name = name;
                chapterlist.add(item);
            } else {
                Element a = e.select("a").first();
                if (a == null)
                    continue;
                item = new ChapterLink();
                item.name = a.text();
                // Chapter links are rewritten to the scheme and host of the chapter-list URL.
                item.url = replaceHost(a.attr("href"), scheme, host);
                // If an equal entry, by ChapterLink.equals, is already listed, it is removed and
                // added again at the end. A chapter that appears twice therefore keeps the
                // position of its later occurrence.
                if (chapterlist.contains(item))
                    chapterlist.remove(item);
                chapterlist.add(item);
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse rsp) {
        // Both the 503 status and the browser-security-check text are required, so ordinary 503
        // responses still take the error path in search.
        return rsp.code() == 503 && rsp.getBodyString().contains("浏览器安全检查中");
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        // Chapter and content pages always go to the same https host, whatever host the stored URL
        // had.
        return replaceHost(bookUrl, "https", "www.xbiquge6.com");
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        return replaceHost(chapterUrl, "https", "www.xbiquge6.com");
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        return replaceHost(bookUrl, "https", "wap.xbiquge6.com");
    }

    @Override
    public String getBookId(String url) {
        // The id is the second number of a "<a>_<b>" pattern in the last path segment, so
        // "/1_1717/" gives "1717". A last segment such as "123.html" has no match and yields null.
        List<String> paths = Uri.parse(url).getPathSegments();
        int count;
        if (paths != null && (count = paths.size()) > 0) {
            String last = paths.get(count - 1);
            if (last != null) {
                Pattern p = Pattern.compile("(\\d+)_(\\d+)");
                Matcher m = p.matcher(last);
                if (m.find()) {
                    return m.group(2);
                }
            }
        }
        return null;
    }

    @Override
    public String resolveUrl(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        int count = paths.size();
        String bookId = null, sub = null;
        // Two path shapes resolve. A first segment such as "1_1717" gives sub "1" and id "1717".
        // For "/txt/<digits>", the first digit run is the id and sub drops its last three digits,
        // so "12345" gives "12" and ids of three digits or fewer give "0". A "txt" path with only
        // one segment throws on paths.get(1).
        if (count >= 1) {
            Pattern p = Pattern.compile("(\\d+)_(\\d+)");
            Matcher m = p.matcher(paths.get(0));
            if (m.find()) {
                sub = m.group(1);
                bookId = m.group(2);
            } else if (paths.get(0).equalsIgnoreCase("txt")) {
                p = Pattern.compile("\\d+");
                m = p.matcher(paths.get(1));
                if (m.find()) {
                    bookId = m.group();
                    if (bookId.length() > 3)
                        sub = bookId.substring(0, bookId.length() - 3);
                    else
                        sub = "0";
                }
            }
        }
        // The result is null when neither shape matched; otherwise it is the book root
        // "/<sub>_<id>/" on the https host.
        return sub == null ? null : "https://www.xbiquge6.com/" + sub + "_" + bookId + "/";
    }

    @Override
    public String transformUrl(String chapterUrl, boolean large) {
        // large is ignored here. For id "1717", num is "1" and the cover path is
        // "/cover/1/1717/1717s.jpg". When getBookId finds no id, null is returned.
        String bookId = getBookId(chapterUrl);
        if (bookId == null)
            return null;
        String num = bookId.length() > 3 ? bookId.substring(0, bookId.length() - 3) : "0";
        return "https://www.xbiquge6.com/cover/" + num + "/" + bookId + "/" + bookId + "s.jpg";
    }
}
