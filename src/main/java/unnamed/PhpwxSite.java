/*
 * Adapts a UTF-8 novel site with numeric book ids to the NovelSite base class. Search requests a
 * /phplist/ path holding the keyword, and the response may be either a result list or a single
 * book page. Book ids taken from /phpbook/, /phpchapter/ or /phpread/ paths let resolveUrl,
 * buildSearchUrl and transformUrl rebuild the chapter-list page, the book page and an image URL.
 * buildChapterUrl and buildContentUrl route URLs through replaceHost with https and the site's www
 * host. Chapter text has its links and a templated sentence removed.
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

public class PhpwxSite extends NovelSite {
    public PhpwxSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "www.phpwx.com";
    }

    @Override
    protected String getSiteName() {
        return "PHP 文學";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.phpwx.com/phpchapter/40488.html";
    }

    @Override
    protected String parseTitle(Document doc,
                                SiteResponse httpRes,
                                boolean firstPage) {
        // The title is the h1 inside div.ksq_1; a page without one gives null.
        Element titleItem = doc.select("div.ksq_1 > h1").first();
        if (titleItem == null)
            return null;
        return titleItem.text().trim();
    }

    @Override
    protected void search(int searchKey,
                          String category,
                          String keyword,
                          boolean conv,
                          NovelPageResult result) throws IOException {
        SiteRequest httpReq;
        SiteResponse httpRes;
        Context context = getContext();

        if (conv) {
            ChineseConverter conv2 = ChineseConverter.getInstance(context);
            keyword = conv2.convert(keyword, true);
        }

        // URLEncoder encodes a space as "+", which would be a literal plus in a path segment, so
        // it is swapped for %20. For example, "a b" becomes /phplist/a%20b.
        final String url = "https://www.phpwx.com/phplist/" +
                URLEncoder.encode(keyword, getEncoding()).replace("+", "%20");

        httpReq= new SiteRequest.RequestBuilder().setUrl(url).build();
        httpRes = execute(httpReq);
        if (!httpRes.isSuccessful()) {
            result.err = true;
            result.errmsg = httpRes.message() + " (" + httpRes.code() + ")";
            return;
        }

        parseSearchResults(httpRes, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse httpRes,
                                      NovelPageResult result) {
        final Document doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());
        // Result lists are ul blocks inside a div whose style mentions padding-left. When there
        // are none, the page is treated as a single book page reached directly from the search.
        final Elements itemsTemp =
                doc.select("div[style*=padding-left] > ul");
        if (itemsTemp.size() > 0) {
            for (Element itemTemp : itemsTemp) {
                // Within each block, the li.ro2 links give, in order, the name from the first
                // link's text, the URL from the second link's href, and an optional intro from a
                // third. A block with fewer than two links is skipped. li.ro3 and li.ro4 supply
                // the author and update text when present.
                final Elements itemTemp2 = itemTemp.select("li.ro2 > a");
                if (itemTemp2.size() < 2)
                    continue;  // invalid

                Novel novel = new Novel(this);
                novel.name = itemTemp2.get(0).text().trim();
                novel.url = itemTemp2.get(1).absUrl("href");
                if (itemTemp2.size() > 2)
                    novel.intro = itemTemp2.get(2).text();
                Element authorItem = itemTemp.select("li.ro3").first();
                if (authorItem != null)
                    novel.author = authorItem.text();
                Element updateItem = itemTemp.select("li.ro4").first();
                if (updateItem != null)
                    novel.update = updateItem.text();
                result.novels.add(novel);
            }

            // The next-page link, an anchor containing 下一 inside div.bor2, is read only when more
            // than one novel was parsed.
            if (result.novels.size() <= 1)
                return;

            final Element nextPageItem = doc.select(
                    "div.bor2 > a:contains(下一)").first();
            if (nextPageItem == null)
                return;
            result.nextpageurl = nextPageItem.absUrl("href");
        } else {
            // Directly lead to a novel page.
            final Elements infoItems = doc.select("div.nbs_1");
            // A book page needs at least three div.nbs_1 blocks, read by position as author,
            // category, and the link whose href is the book URL. Without that link, no novel is
            // added.
            if (infoItems.size() <= 2)
                return;

            final Novel novel = new Novel(this);

            Element authorItem = infoItems.get(0).select("a").first();
            if (authorItem != null)
                novel.author = authorItem.text().trim();

            Element categoryItem = infoItems.get(1).select("a").first();
            if (categoryItem != null)
                novel.category = categoryItem.text().trim();

            Element urlItem = infoItems.get(2).select("a").first();
            if (urlItem == null)
                return;
            novel.url = urlItem.absUrl("href");

            Element titleItem = doc.select("div > h1").first();
            if (titleItem != null)
                novel.name = titleItem.text().trim();

            // The intro is the div that directly contains the 【內容簡介】 marker, with the marker
            // removed.
            Element introItem = doc.select(
                    "div:containsOwn(【內容簡介】)").first();
            if (introItem != null)
                novel.intro = introItem.text().replace("【內容簡介】", "").trim();

            result.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String url,
                                String encoding,
                                SiteResponse httpRes,
                                boolean isMobile,
                                boolean useZhConv,
                                boolean hasZhConv,
                                ChapterContent chap,
                                String rawaddr,
                                ContentResult result) throws IOException {
        final Document doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());
        final Element contentItem = doc.select("div.ReadContents").first();
        if (contentItem == null) {
            result.unexpected = true;
            return;
        }

        // All anchors in the chapter body are removed before cleaning, so link text never reaches
        // the stored content.
        contentItem.select("a").remove();

        final boolean usePagination = true;
        cleanElement(contentItem, usePagination);
        fixImages(contentItem, encoding, isMobile, useZhConv, rawaddr, chap, true);

        // Matches the fixed sentence around two double-quoted strings of any non-quote text, with
        // optional whitespace between its parts, anywhere in the HTML. Every occurrence is
        // deleted, and the HTML is kept unchanged when there is none.
        Pattern toRemovePattern = Pattern.compile(
                "在搜索引擎輸入\\s*\"[^\"]+\"\\s*或者\\s*\"[^\"]+\"\\s*就可以找到本書");
        Matcher toRemoveMatcher = toRemovePattern.matcher("");

        String content = toRemoveMatcher.reset(contentItem.html()).find() ?
                toRemoveMatcher.replaceAll("") : contentItem.html();
        chap.content = content;
    }

    @Override
    protected void parseNovelList(String url,
                                  Document doc,
                                  SiteResponse httpRes,
                                  NovelListResult result) {
        // Listing pages share the search list's markup and field mapping. An empty match simply
        // yields no novels here, with no fallback to the book-page layout.
        final Elements itemsTemp = doc.select("div[style*=padding-left] > ul");
        if (itemsTemp.isEmpty())
            return;

        for (Element itemTemp : itemsTemp) {
            final Elements itemTemp2 = itemTemp.select("li.ro2 > a");
            if (itemTemp2.size() < 2)
                continue;  // invalid

            Novel novel = new Novel(this);
            novel.name = itemTemp2.get(0).text().trim();
            novel.url = itemTemp2.get(1).absUrl("href");
            if (itemTemp2.size() > 2)
                novel.intro = itemTemp2.get(2).text();
            Element authorItem = itemTemp.select("li.ro3").first();
            if (authorItem != null)
                novel.author = authorItem.text();
            Element updateItem = itemTemp.select("li.ro4").first();
            if (updateItem != null)
                novel.update = updateItem.text();
            result.novels.add(novel);
        }

        if (result.novels.size() <= 1)
            return;

        final Element nextPageItem = doc.select(
                "div.bor2 > a:contains(下一)").first();
        if (nextPageItem == null)
            return;
        result.nextpageurl = nextPageItem.absUrl("href");
    }

    @Override
    protected void parseChapterList(Document doc,
                                String url,
                                SiteResponse firstHttpRes,
                                String rawaddr,
                                List<ChapterLink> chapterList,
                                FetchStatus status) {
        // Each link in a td.chapterlist cell becomes one chapter in document order, with its text
        // as the name and its absolute href as the URL.
        final Elements itemsTemp = doc.select("td.chapterlist > a");
        if (itemsTemp.isEmpty())
            return;
        for (Element itemTemp: itemsTemp) {
            ChapterLink chapInfo = new ChapterLink();
            chapInfo.name = itemTemp.text();
            chapInfo.url = itemTemp.absUrl("href");
            chapterList.add(chapInfo);
        }
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter-list URLs are passed to replaceHost with scheme https and the site's www host.
        return replaceHost(url, "https", "www.phpwx.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        // Content URLs get the same https and www host treatment as chapter-list URLs.
        return replaceHost(url, "https", "www.phpwx.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Maps a URL to the book page /phpbook/<id>.html using getBookId, and falls back to the
        // URL unchanged.
        String bookId = getBookId(url);

        if (bookId != null)
            return "https://www.phpwx.com/phpbook/" + bookId + ".html";

        return url;
    }

    @Override
    public String getBookId(String url) {
        // The book id is the last path segment without ".html", so /phpchapter/40488.html gives
        // "40488".
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }

    /**
     * Only URLs whose first path segment is phpbook, phpchapter or phpread, in any case, resolve.
     * The id is the first run of digits in the second segment, so /phpread/40488/123.html and
     * /phpbook/40488.html both map to /phpchapter/40488.html. Any other URL gives null.
     */
    @Override
    public String resolveUrl(String url) {
        String bookId = null;
        final List<String> paths = Uri.parse(url).getPathSegments();

        do {
            if (paths.size() < 2)
                break;

            final String category = paths.get(0);
            if (!category.equalsIgnoreCase("phpbook") &&
                    !category.equalsIgnoreCase("phpchapter") &&
                    !category.equalsIgnoreCase("phpread"))
                break;

            final Matcher m = Pattern.compile("\\d+").matcher(paths.get(1));
            if (!m.find())
                break;

            bookId = m.group();
        } while (false);

        if (bookId == null)
            return null;

        return "https://www.phpwx.com/phpchapter/" + bookId + ".html";
    }

    @Override
    public String transformUrl(String url, boolean forStoringFile) {
        // Maps a book URL to an image under /images/phpid/ named after its last segment, so
        // /phpbook/40488.html gives /images/phpid/40488.jpg. It returns null when the URL has no
        // path segment.
        final String bookId = Uri.parse(url).getLastPathSegment();
        if (bookId == null)
            return null;
        return "https://www.phpwx.com/images/phpid/" +
                bookId.replace(".html", "") + ".jpg";
    }
}
