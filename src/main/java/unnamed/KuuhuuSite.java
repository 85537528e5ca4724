/*
 * Adapts one novel website to the NovelSite framework by supplying its identity and GBK encoding,
 * and by scraping its pages with jsoup selectors into Novel and ChapterLink objects. A search
 * posts the keyword as a form field and hands the response to parseSearchResults. That method
 * reads either a single book page or a table of results. Listing pages, table-of-contents pages
 * and chapter bodies each have their own parser. The URL helpers reduce a link to a numeric book
 * id, taken from an id or aid query parameter or from a path segment, and rebuild canonical book,
 * table-of-contents or cover-image addresses around it.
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

class KuuhuuSite extends NovelSite {

    KuuhuuSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.kuuhuu.cc";
    }

    @Override
    protected String getSiteName() {
        return "酷虎文學";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.kuuhuu.com/yuedu/139/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean isTC) {
        // Book pages carry the title in the h2 of the info block. Returning null when it is
        // missing lets parseSearchResults treat the page as holding no book.
        Element inputEle = doc.select("div.info > h2").first();
        return inputEle == null ? null : inputEle.text().trim();
    }

    @Override
    protected void search(int start, String sort, String keyword, boolean isTC, NovelPageResult result) throws IOException {
        Context context = getContext();
        // When isTC is set, the keyword goes through ChineseConverter before it is posted, so the
        // site receives the converted text rather than the user's input.
        if (isTC) {
            ChineseConverter converter = ChineseConverter.getInstance(context);
            keyword = converter.convert(keyword, false);
        }
        SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl("http://www.kuuhuu.com/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", keyword))
                .build();
        SiteResponse resp = execute(req);
        // On a failed response the error text is the status message followed by the code, e.g.
        // "Not Found (404)", and no parsing is attempted.
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        parseSearchResults(resp, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Results are the rows of the search table. The first row is the header, which is why it
        // is removed before the loop below.
        Elements eles = doc.select("div.searchxx > table > tbody > tr");
        if (eles.size() < 1) {   //单一结果
            // With no rows the site has answered with a book page itself. Its fields are read one
            // by one, and the final URL after redirects becomes the book link.
            String name = parseTitle(doc, resp, false);
            if (TextUtils.isEmpty(name)) {
                return;
            }
            Novel novel = new Novel(this);
            novel.name = name;
            novel.url = resp.getFinalUrl();
            Element imgEle = doc.select("div.bookk-info > a.img > img").first();
            if (imgEle != null) {
                novel.cover = imgEle.absUrl("src");
            }
            Element cateEle = doc.select("div.info > p.intr > a").first();
            if (cateEle != null) {
                novel.category = cateEle.text();
            }
            Element authorEle = doc.select("div.info > p.intr").first();
            if (authorEle != null) {
                // The intro line holds author and category together. The greedy group takes
                // everything between the two labels without trimming, so the text "作者：ABC 分类：XYZ"
                // yields "ABC " with a trailing space.
                Pattern ptn = Pattern.compile("作者：(.+)分类");
                Matcher mc = ptn.matcher(authorEle.text().trim());
                if (mc.find()) {
                    novel.author = mc.group(1);
                }
            }
            Element introEle = doc.select("div.info > p.con").first();
            if (introEle != null) {
                novel.intro = introEle.text();
            }
            result.novels.add(novel);
            return;
        }
        eles.remove(0);
        for (Element rEle : eles) {
            Elements clds = rEle.children();
            // Rows with fewer than six cells are skipped so the fixed child indexes stay in range.
            // Cell 0 holds the title link, cell 1 the text stored as intro, cell 2 the author and
            // cell 4 the update time.
            if (clds.size() < 6) {
                continue;
            }
            Element tEle = rEle.child(0).select("a").first();
            if (tEle != null) {
                Novel novel = new Novel(this);
                novel.name = tEle.text();
                novel.url = tEle.absUrl("href");
                novel.intro = rEle.child(1).text();
                novel.author = rEle.child(2).text();
                novel.update = rEle.child(4).text();
                result.novels.add(novel);
            }
        }
        // A next page is looked for only when more than one novel was collected. The a.next link
        // is preferred, else the last pager link. If that link resolves to the page just fetched,
        // this is the last page and nextpageurl stays unset.
        if (result.novels.size() > 1) {
            Element nextEle = doc.select("div.pagelink > a.next").first();
            if (nextEle == null) {
                nextEle = doc.select("div.pagelink > a").last();
            }
            if (nextEle != null) {
                if (!nextEle.absUrl("href").equals(resp.getFinalUrl())) {
                    result.nextpageurl = nextEle.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseContent(String chapterName, String chapterUrl, SiteResponse resp, boolean unescape, boolean isTC, boolean saveAs, ChapterContent chapter, String saveDir, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // Chapter text lives in div#booktext. Without it the page is flagged unexpected rather
        // than stored as empty content.
        Element contEle = doc.select("div#booktext").first();
        if (contEle == null) {
            result.unexpected = true;
            return;
        }
        Matcher lineEnd = Pattern.compile("\r|\n").matcher("");
        // The div#wcr block inside the text is removed before cleaning, so it never reaches
        // chapter.content.
        contEle.select("div#wcr").remove();
        cleanElement(contEle, true);

        fixImages(contEle, chapterUrl, unescape, isTC, saveDir, chapter, true);
        String content = contEle.html();
        lineEnd.reset(content).find();
        // All CR and LF characters are stripped from the serialized HTML, so line structure comes
        // only from tags such as br or p.
        content = lineEnd.replaceAll("");
        chapter.content = content;
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        // Each li of the update list is one book: span.up2 holds the title link, span.up3 the link
        // text kept as intro, and span.up4 the update time. Items without a title link are
        // skipped.
        Elements eles = doc.select("ul.update > li");
        if (eles.isEmpty()) {
            return;
        }
        for (Element rEle : eles) {
            Element tEle = rEle.select("span.up2 > a").first();
            if (tEle != null) {
                Novel novel = new Novel(this);
                novel.name = tEle.text();
                novel.url = tEle.absUrl("href");
                Element descEle = rEle.select("span.up3 > a").first();
                if (descEle != null) {
                    novel.intro = descEle.text();
                }
                Element updEle = rEle.select("span.up4").first();
                if (updEle != null) {
                    novel.update = updEle.text().trim();
                }
                result.novels.add(novel);
            }
        }
        if (result.novels.size() > 1) {
            Element nextEle = doc.select("div.pagelink > a.next").first();
            if (nextEle == null) {
                nextEle = doc.select("div.pagelink > a").last();
            }
            if (nextEle != null) {
                // The pager link is compared with the requested url, not the final URL. So after a
                // redirect, a link equal to the page actually shown can still become nextpageurl.
                if (!nextEle.absUrl("href").equals(url)) {
                    result.nextpageurl = nextEle.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse resp, String site, List<ChapterLink> chapters, FetchStatus status) {
        // Every anchor under the list block becomes a ChapterLink. Its host is replaced with the
        // host of bookUrl, so chapters are fetched from whichever host the book page came from.
        Elements eles = doc.select("div.list > ul > li > a");
        if (eles.isEmpty()) {
            return;
        }
        Uri bUri = Uri.parse(bookUrl);
        String protocol = bUri.getScheme();
        String host = bUri.getHost();

        for (Element tEle : eles) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = tEle.text();
            chapter.url = tEle.absUrl("href");
            chapter.url = replaceUrlHost(chapter.url, host);
            chapters.add(chapter);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // A /yuedu/<id>/ link takes its last path segment as the id; other links fall back to the
        // id and then the aid query parameter. With an id the result is the /shu/<id>/ page on the
        // www host, so /yuedu/139/ becomes /shu/139/. Without one, only the host is replaced.
        Uri uri = Uri.parse(url);
        String id = null;
        if (url.contains("/yuedu/")) {
            id = uri.getLastPathSegment();
        } else {
            id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                id = uri.getQueryParameter("aid");
            }
        }
        return id == null ? replaceUrlHost(url, "www.kuuhuu.com") :
                "http://www.kuuhuu.com/shu/" + id + "/";
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, "www.kuuhuu.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Any URL with an id maps to the mobile host's /book/<id>/ page. Because getBookId ends
        // with the last path segment, the original URL is returned only when even that is missing,
        // e.g. for a bare host.
        String id = getBookId(url);
        if (id != null) {
            return "http://m.kuuhuu.com/book/" + id + "/";
        } else {
            return url;
        }
    }

    @Override
    public String getBookId(String url) {
        // Tries the id query parameter, then aid, then the last path segment; an empty parameter
        // counts as missing. For /yuedu/139/ this gives 139, but a path ending in a file name
        // gives that file name.
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(id)) {
            id = uri.getQueryParameter("aid");
            if (TextUtils.isEmpty(id)) {
                id = uri.getLastPathSegment();
            }
        }
        return id;
    }

    @Override
    public String resolveUrl(String url) {
        // Normalises known link shapes to the /yuedu/<id>/ book page and returns null for anything
        // else. Script paths (modules, ajax.php) take aid, bid or id in that order. The /yuedu/,
        // /shu/ and /book/ paths take the second segment. On the mobile host, a path of two
        // numbers takes the second, so /0/139/ gives 139.
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        String id = null;
        if (paths.size() >= 1) {
            String rootPath = paths.get(0);
            if (rootPath.equalsIgnoreCase("modules") || rootPath.equalsIgnoreCase("ajax.php")) {
                id = uri.getQueryParameter("aid");
                if (id == null) {
                    id = uri.getQueryParameter("bid");
                }
                if (id == null) {
                    id = uri.getQueryParameter("id");
                }
            } else {
                if (paths.size() >= 2) {
                    if (rootPath.equalsIgnoreCase("yuedu") ||
                            rootPath.equalsIgnoreCase("shu")) {
                        id = paths.get(1);
                    } else if (rootPath.equalsIgnoreCase("book")) {
                        id = paths.get(1);
                    } else {
                        String host = uri.getHost();
                        if (host.equalsIgnoreCase("m.kuuhuu.com") &&
                                TextUtils.isDigitsOnly(rootPath)) {
                            if (TextUtils.isDigitsOnly(paths.get(1))) {
                                id = paths.get(1);
                            }
                        }
                    }
                }
            }
        }
        return id == null ? null :
                "http://www.kuuhuu.com/yuedu/" + id + "/";
    }

    @Override
    public String transformUrl(String url, boolean forChapter) {
        // Builds the cover-image address from two numbers. A pair such as 0_139 anywhere in the
        // URL supplies both directly. Otherwise the book number comes from the path or query, and
        // the directory number drops its last three digits: 12345 gives 12, and 139 gives 0.
        // Returns null when no book number is found, and forChapter does not change the result.
        Matcher mc = Pattern.compile("(\\d+)_(\\d+)").matcher(url);
        String bid, aid;
        if (mc.find()) {
            bid = mc.group(1);
            aid = mc.group(2);
        } else {
            Uri uri = Uri.parse(url);
            if (url.contains("/yuedu/")) {
                aid = uri.getLastPathSegment();
            } else {
                aid = uri.getQueryParameter("id");
                if (TextUtils.isEmpty(aid)) {
                    aid = uri.getQueryParameter("aid");
                }
            }
            if (aid == null) {
                return null;
            }
            bid = "0";
            if (aid.length() > 3) {
                bid = aid.substring(0, aid.length() - 3);
            }
        }
        return "http://www.kuuhuu.com/files/article/image/" +
                bid + "/" + aid + "/" + aid + "s.jpg";
    }
}
