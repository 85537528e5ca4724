/*
 * Adapts another novel site to NovelSite: site constants, a form search, and jsoup parsing of
 * search results, listing pages, chapter lists and chapter text from GBK pages. Book URLs take the
 * form /xiaoshuo/<type>/<id>/Index.html; resolveUrl builds it from other URL shapes and getBookId
 * reads the id back from its third segment. search passes successful responses to
 * parseSearchResults. transformUrl either derives a cover URL from the path or fetches it from the
 * reader page that buildSearchUrl points to.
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

public class Qbxs5Source extends NovelSite {

    public Qbxs5Source(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.qbxs5.com";
    }

    @Override
    protected String getSiteName() {
        return "全本小說屋";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.qbxs5.com/xiaoshuo/2/2207/Index.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response,
                                boolean firstPageOnly) {
        Element title = doc.select("div#smallcons > h1").first();
        if (title == null)
            return null;
        return title.text().trim();
    }

    @Override
    protected void search(int searchTarget, String baseUrl, String searchKey,
                          boolean doConvert, NovelPageResult result)
            throws IOException {
        Context context = getContext();

        if (doConvert)
            searchKey = ChineseConverter.getInstance(context).convert(searchKey, false);

        // The form posts only the key and a searchtype: articlename when searchTarget is 1, author
        // for any other value.
        SiteResponse response = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.qbxs5.com/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", searchKey),
                        searchTarget == 1
                                ? new FormParam("searchtype", "articlename")
                                : new FormParam("searchtype", "author"))
                .build());
        // HTTP failures set err with the status message and code; only successful responses are
        // parsed.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else
            parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Only the grid table under div#conn is read; its first row is the header, so at least two
        // rows are needed and the header is removed.
        Elements eTable = doc.select("div#conn > table.grid > tbody > tr");
        if (eTable.size() > 1) {
            eTable.remove(0);
            for (Element e : eTable) {
                Elements ee = e.children();
                // Rows with fewer than six cells or without a link in the first cell are skipped;
                // the link's text and absolute href give name and url as they stand, and cells 1,
                // 2 and 4 give intro, author and update.
                if (ee.size() < 6)
                    continue;
                Element e2 = e.child(0);
                Element e3 = e2.select("a").first();
                if (e3 == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = e3.text();
                novel.url = e3.absUrl("href");
                novel.intro = e.child(1).text();
                novel.author = e.child(2).text();
                novel.update = e.child(4).text();

                result.novels.add(novel);
            }

            // With at least two novels, the explicit next link or else the last paging link
            // becomes nextpageurl, unless it points at the current final URL or is labelled 1.
            if (result.novels.size() > 1) {
                Element eNext = doc.select("div.pagelink > a.next").first();
                if (eNext == null)
                    eNext = doc.select("div.pagelink > a").last();
                if (eNext != null && eNext.absUrl("href").equals(response.getFinalUrl())) eNext = null;
                if (eNext != null && !eNext.text().trim().equals("1")) {
                    result.nextpageurl = eNext.absUrl("href");
                }
            }
        }

    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse response,
                                boolean doOutputImage, boolean addImageAnchor, boolean noExtractImage,
                                ChapterContent cc, String bookName, ContentResult cr)
            throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Chapter text sits in div#content, or in div.yd_text2 on the other page layout; with
        // neither, the result is marked unexpected and cc is left untouched.
        Element eTarget = doc.select("div#content").first();

        if (eTarget == null)
           eTarget = doc.select("div.yd_text2").first();

        if (eTarget == null) {
            cr.unexpected = true;
            return;
        }
        cleanElement(eTarget, true);

        fixImages(eTarget, baseUrl, doOutputImage, addImageAnchor,
                bookName, cc, true);

        // The cleaned HTML is stored as serialised, with jsoup's entity escaping kept.
        cc.content = eTarget.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc,
                                  SiteResponse response, NovelListResult result) {
        // Listing pages are a series of dl entries; entries with fewer than five children or with
        // no h3 > a name link in child 1 are skipped.
        Elements ee = doc.select("div.list_center > div#sitebox > dl");
        if (!ee.isEmpty()) {
            for (Element e : ee) {
                if (e.children().size() < 5)
                    continue;
                Element eName = e.child(1).select("h3 > a").first();
                if (eName == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = eName.text();
                novel.url = eName.absUrl("href");

                // Child 1's h3 span text is stored as update, child 0's image as cover, the child
                // 2 link whose href contains authorarticle as author, and child 3's own text as
                // intro; a missing optional part leaves its field unset.
                Element eYear = e.child(1).select("h3 > span").first();
                if (eYear != null)
                    novel.update = eYear.text();

                Element eImage = e.child(0).select("img").first();
                if (eImage != null)
                    novel.cover = eImage.absUrl("src");

                Element eAuthor = e.child(2).select("a[href*=authorarticle]").first();
                if (eAuthor != null)
                    novel.author = eAuthor.text();

                Element eIntro = e.child(3);
                novel.intro = eIntro.ownText();

                result.novels.add(novel);
            }
            // With at least one novel, the paging link whose text contains the "next" label sets
            // nextpageurl; otherwise none is set.
            if (result.novels.size() > 0) {
                Element eNext = doc.select("div.pagelink > a:contains(下一)").first();
                if (eNext != null)
                    result.nextpageurl = eNext.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String tocUrl, SiteResponse response, String bookId,
                                 List<ChapterLink> out, FetchStatus fetchStatus) {
        // Each li under div#readerlist is a chapter link or, when it has no link, an h3 volume
        // heading without url; li elements with neither are skipped.
        Elements ee = doc.select("div#readerlist > ul > li");
        if (ee.isEmpty())
            return;

        Uri uri = Uri.parse(tocUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        for (Element e : ee) {
            Element eLink = e.select("a").first();

            ChapterLink cl;
            if (eLink == null) {
                Element eTitle = e.select("h3").first();
                if (eTitle == null)
                    continue;
                cl = new ChapterLink();
                cl.name = eTitle.text();
            } else {
                cl = new ChapterLink();
                cl.name = eLink.text();
                String href = eLink.absUrl("href");
                // Chapter hrefs are passed to replaceHost with the scheme and host of tocUrl.
                cl.url = replaceHost(href, scheme, host);
            }
            out.add(cl);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String rawurl) {
        // Chapter and content URLs keep their scheme and only get the site's main host.
        return replaceUrlHost(rawurl, "www.qbxs5.com");
    }

    @Override
    protected String buildContentUrl(String rawurl) {
        return replaceUrlHost(rawurl, "www.qbxs5.com");
    }

    @Override
    protected String buildSearchUrl(String tocUrl) {
        String bookId = getBookId(tocUrl);
        if (bookId == null)
            return replaceUrlHost(tocUrl, "www.qbxs5.com");
        else
            return "http://m.qbxs5.com/Reader/" + bookId + ".html";
    }

    /**
     * The book id is the third path segment, e.g. /xiaoshuo/2/2207/Index.html gives "2207". Fewer
     * than three segments give null.
     */
    @Override
    public String getBookId(String tocUrl) {
        Uri uri = Uri.parse(tocUrl);
        List<String> segs = uri.getPathSegments();
        if (segs.size() < 3)
            return null;
        String bookId = segs.get(2);
        return bookId;
    }

    @Override
    public String resolveUrl(String anyUrl) {
        Uri uri = Uri.parse(anyUrl);
        List<String> segs = uri.getPathSegments();
        String bookId = null;
        String type = null;
        // A single segment yields its first digit run, e.g. /12345.html gives 12345. A first
        // segment starting with read, or equal to user, takes the digits of the second segment;
        // /xiaoshuo/<type>/<id> takes both as given.
        if (segs.size() == 1) {
            Matcher m = Pattern.compile("\\d+").matcher(segs.get(0));
            if (m.find())
                bookId = m.group();
        } else if (segs.size() >= 2) {
            String p0 = segs.get(0).toLowerCase();
            if (p0.startsWith("read") || p0.equalsIgnoreCase("user")) {
                String p1 = segs.get(1);
                Matcher m = Pattern.compile("\\d+").matcher(p1);
                if (m.find())
                    bookId = m.group();
            } else if (p0.equalsIgnoreCase("xiaoshuo") && segs.size() >= 3) {
                type = segs.get(1);
                bookId = segs.get(2);
            }
        }
        if (bookId == null)
            return null;
        // A missing type is the id without its last three digits: 12345 gives 12, 2207 gives 2,
        // and ids of three or fewer characters give 0.
        if (type == null) {
            type = "0";
            if (bookId.length() > 3)
                type = bookId.substring(0, bookId.length() - 3);
        }
        return "http://www.qbxs5.com/xiaoshuo/" + type + "/" + bookId + "/Index.html";
    }

    @Override
    public String transformUrl(String rawUrl, boolean isImage) {
        String modUrl = null;
        if (isImage) {
            List<String> segs = Uri.parse(rawUrl).getPathSegments();
            // Image covers need more than three path segments; /xiaoshuo/2/2207/Index.html has
            // four and gives /uploadphoto/cover/2/2207.gif, and shorter paths return null.
            if (segs != null && segs.size() > 3) {
                String bookId = segs.get(2);
                String subdir = segs.get(1);
                modUrl = "http://www.qbxs5.com/uploadphoto/cover/" + subdir + "/"
                        + bookId + ".gif";
            }
        } else {
            // Other URLs are mapped to the reader page, which is fetched for its cover image src;
            // a failed request, a missing image or an IOException returns null.
            String xUrl = buildSearchUrl(rawUrl);
            try {
                SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(xUrl).build());
                if (response.isSuccessful()) {
                    Document doc = HtmlParser.parse(
                            response.getBodyString(),
                            response.getFinalUrl());
                    Element eImg = doc.select("div.fengmian > a > img").first();
                    if (eImg != null)
                        modUrl = eImg.absUrl("src");
                }
            } catch (IOException ignored) { }
        }
        return modUrl;
    }
}
