/*
 * Adapts one novel site to the NovelSite base: it supplies site constants, posts searches, and
 * parses search results, listing pages, chapter lists and chapter text out of the site's GBK pages
 * with jsoup selectors. Book URLs are normalised to a /html/<type>/<id>/ form, built both from
 * search-result links and by resolveUrl from other URL shapes, and getBookId reads the id back out
 * of that form. search hands a successful response to parseSearchResults, which also copes with a
 * single book detail page in place of a result table. transformUrl either derives a cover image
 * URL from the path or fetches it from the page buildSearchUrl points to.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class PiaotianSource extends NovelSite {
    PiaotianSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.piaotian.net";
    }

    @Override
    protected String getSiteName() {
        return "飄天文學";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.piaotian.com/html/6/6756/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean firstPageOnly) {
        // The heading text carries a fixed suffix after the book name, which is removed so only
        // the name remains; null tells the caller no heading was found.
        Element title = doc.select("div.title > h1").first();
        if (title == null)
            return null;
        return title.text().replace("最新章节", "").trim();
    }

    @Override
    protected void search(int searchTarget, String baseUrl, String searchKey,
                          boolean doConvert, NovelPageResult result)
            throws IOException {
        Context context = getContext();

        if (doConvert)
            searchKey = ChineseConverter.getInstance(context).convert(searchKey, false);

        // searchTarget 1 searches by book name and any other value searches by author; a fixed
        // Submit field is posted alongside the key.
        List<FormParam> form = new ArrayList<>();
        if (searchTarget == 1) {
            form.add(new FormParam("searchtype", "articlename"));
        } else {
            form.add(new FormParam("searchtype", "author"));
        }
        form.add(new FormParam("searchkey", searchKey));
        form.add(new FormParam("Submit", " 搜 索 "));
        SiteResponse response = execute(new SiteRequest.RequestBuilder()
                .setUrl("https://www.piaotian.com/modules/article/search.php")
                .addFormParams(form)
                .build());
        // An HTTP failure is reported through result.err with status text and code, e.g. "Not
        // Found (404)"; parsing is attempted only on success.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        } else
            parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // The site reports errors as a block whose title contains a fixed error phrase; that
        // block's content text becomes errmsg and no rows are parsed.
        Element eTableError = doc.select("div.blocktitle:contains(出现错误)").first();
        if (eTableError != null) {
            result.err = true;
            Element eError = doc.select("div.block > div.blockcontent").first();
            if (eError != null)
                result.errmsg = eError.text();
            return;
        }

        // Two page layouts are tried: the grid table under div#centerm first, then the one under
        // div#content.
        Elements eTable = doc.select("div#centerm > table.grid > tbody > tr");
        if (eTable.isEmpty())
            eTable = doc.select("div#content > table.grid > tbody > tr");

        // More than one row is needed because the first row is the header and is removed before
        // the loop.
        if (eTable.size() > 1) {
            eTable.remove(0);
            for (Element e : eTable) {
                Elements ee = e.children();
                // Rows with fewer than six cells are skipped; cells 0, 1, 2 and 4 supply the name
                // link, intro, author and update.
                if (ee.size() < 6)
                    continue;
                Element e2 = e.child(0);
                Element e3 = e2.select("a").first();
                if (e3 == null)
                    continue;

                Novel novel = new Novel(this);

                // The book URL is rebuilt from the link path: /bookinfo/6/6756.html has segments
                // [bookinfo, 6, 6756.html], giving type 6, id 6756 and /html/6/6756/. A link with
                // fewer than three segments leaves url null and the row is dropped.
                Uri uri = Uri.parse(e3.absUrl("href"));
                List<String> segs = uri.getPathSegments();
                if (segs != null && segs.size() > 2) {
                    String bookId = segs.get(2).replace(".html", "");
                    String type = segs.get(1);
                    novel.url = "https://www.piaotian.com/html/" + type + "/" + bookId + "/";
                }
                if (novel.url == null)
                    continue;
                novel.name = e2.text();
                novel.intro = e.child(1).text();
                novel.author = e.child(2).text();
                novel.update = e.child(4).text();

                result.novels.add(novel);
            }

            // Paging is looked for only when at least two novels were parsed. The explicit next
            // link is preferred, else the last paging link; a link back to the current final URL,
            // or one labelled 1, sets no next page.
            if (result.novels.size() > 1) {
                Element eNext = doc.select("div.pagelink > a.next").first();
                if (eNext == null)
                    eNext = doc.select("div.pagelink > a").last();
                if (eNext != null && eNext.absUrl("href").equals(response.getFinalUrl())) eNext = null;
                if (eNext != null && !eNext.text().trim().equals("1")) {
                    result.nextpageurl = eNext.absUrl("href");
                }
            }
        } else {
            // No result table: parse a book detail page.
            Element ePages = doc.select("div#centerm > div#content > table > tbody").first();
            if (ePages == null)
                return;
            // The detail table needs at least four rows: row 0 holds the title and metadata, row 3
            // the intro and cover.
            Elements ee = ePages.children();
            if (ee.size() < 4)
                return;
            // The book URL comes from the link wrapping the image whose src ends in dian.gif;
            // without it no novel is added.
            Element eUrl = ePages.select("a >img[src$=dian.gif]").first();
            if (eUrl == null)
                return;

            Novel novel = new Novel(this);
            novel.url = eUrl.parent().absUrl("href");

            Element e0 = ee.get(0);

            Element e1 = e0.select("h1").first();
            if (e1 == null)
                return;
            novel.name = e1.text();
            // Each pattern runs over row 0's raw HTML and captures text up to the next tag; the .*
            // between the two label characters lets spacing or markup between them still match. A
            // label that is absent leaves its field unset.
            Matcher m = Pattern.compile("类.*别：([^<]+)").matcher(e0.html());
            if (m.find())
                novel.category = m.group(1);
            m = Pattern.compile("作.*者：([^<]+)").matcher(e0.html());
            if (m.find())
                novel.author = m.group(1);
            m = Pattern.compile("最后更新：([^<]+)").matcher(e0.html());
            if (m.find())
                novel.update = m.group(1);
            Element e3 = ee.get(3);
            // The last nested div in row 3 holds the intro, and only its own text is kept, not
            // that of child elements; the last link-wrapped .jpg image there is taken as the
            // cover.
            Element eIntro = e3.select("table > tbody > tr > td > div").last();
            if (eIntro != null)
                novel.intro = eIntro.ownText();
            Element eCover = e3.select("a > img[src$=jpg]").last();
            if (eCover != null)
                novel.cover = eCover.absUrl("src");
            result.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse response,
                                boolean doOutputImage, boolean addImageAnchor, boolean noExtractImage,
                                ChapterContent cc, String bookName, ContentResult cr)
            throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element eBody = doc.select("body").first();
        if (eBody == null) {
            cr.unexpected = true;
            return;
        }
        // Every div with an id, class or align attribute, plus scripts, h1 headings and tables, is
        // stripped before the lookup below, so the first div still left, or the body when none is,
        // is taken as the chapter text.
        eBody.select("div[id]").remove();
        eBody.select("div[class]").remove();
        eBody.select("div[align]").remove();
        eBody.select("script").remove();
        eBody.select("h1").remove();
        eBody.select("table").remove();

        Element eContent = eBody.select("div").first();
        if (eContent == null)
            eContent = eBody;

        cleanElement(eContent, true);

        fixImages(eContent, baseUrl, doOutputImage, addImageAnchor,
                bookName, cc, true);
        // jsoup escapes ampersands when serialising, so they are turned back into bare ampersands
        // here.
        cc.content = eContent.html()
                .replace("&amp;", "&");
    }

    @Override
    protected void parseNovelList(String url, Document doc,
                                  SiteResponse response, NovelListResult result) {
        // Listing pages share the search table's row layout, URL rebuilding and paging rules;
        // unlike search, a page with no table yields no novels.
        Elements eTable = doc.select("div#centerm > table.grid > tbody > tr");
        if (eTable.isEmpty())
            eTable = doc.select("div#content > table.grid > tbody > tr");
        if (eTable.size() > 1) {
            eTable.remove(0);
            for (Element e : eTable) {
                Elements ee = e.children();
                if (ee.size() < 6)
                    continue;
                Element e2 = e.child(0);
                Element e3 = e2.select("a").first();
                if (e3 == null)
                    continue;

                Novel novel = new Novel(this);

                Uri uri = Uri.parse(e3.absUrl("href"));
                List<String> segs = uri.getPathSegments();
                if (segs != null && segs.size() > 2) {
                    String bookId = segs.get(2).replace(".html", "");
                    String type = segs.get(1);
                    novel.url = "https://www.piaotian.com/html/" + type + "/" + bookId + "/";
                }
                if (novel.url == null)
                    continue;
                novel.name = e2.text();
                novel.intro = e.child(1).text();
                novel.author = e.child(2).text();
                novel.update = e.child(4).text();

                result.novels.add(novel);
            }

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
    protected void parseChapterList(Document doc, String tocUrl, SiteResponse response, String bookId,
                                 List<ChapterLink> out, FetchStatus fetchStatus) {
        // The last div.centent holds the table of contents; its first child is skipped, so at
        // least two children are needed.
        Element eList = doc.select("div.centent").last();
        if (eList == null)
            return;
        Elements ee = eList.children();
        if (ee.size() <= 1)
            return;

        ee.remove(0);
        // The scheme and host of tocUrl are passed to replaceHost for every chapter link.
        Uri uri = Uri.parse(tocUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        for (Element e : ee) {
            if (e.hasClass("list")) {
                // Volume heading
                ChapterLink cl = new ChapterLink();
                // A heading entry gets a name and no url.
                cl.name = e.text();
                out.add(cl);
                continue;
            }
            Elements aa = e.select("li > a");
            if (aa.size() == 0)
                continue;
            // One child can hold several links; each with a non-empty href becomes a chapter in
            // page order, and links with a blank href are skipped.
            for (Element a : aa) {
                ChapterLink cl = new ChapterLink();
                cl.name = a.text();
                String href = a.attr("href").trim();
                if (href.length() == 0)
                    continue;
                cl.url = replaceHost(a.absUrl("href"), scheme, host);
                out.add(cl);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String rawurl) {
        // Chapter URLs are set to https on the site's main host, whatever host they were recorded
        // with.
        return replaceHost(rawurl, "https", "www.piaotian.com");
    }

    @Override
    protected String buildContentUrl(String rawurl) {
        // The host is replaced first, then the scheme is set to https.
        rawurl = replaceUrlHost(rawurl, "www.piaotian.com");
        return replaceUrlScheme(rawurl, "https");
    }

    @Override
    protected String buildSearchUrl(String tocUrl) {
        // Builds the book page on the m. host from the TOC's id, e.g. /html/6/6756/ gives
        // /book/6756.html; transformUrl fetches this page to find a cover.
        String bookId = getBookId(tocUrl);
        return "http://m.piaotian.com/book/" + bookId + ".html";
    }

    @Override
    public String getBookId(String tocUrl) {
        Uri uri = Uri.parse(tocUrl);
        List<String> segs = uri.getPathSegments();
        // The id is the third path segment, so callers must pass a URL with at least three
        // segments; List.get throws otherwise.
        String bookId = segs.get(2);
        return bookId;
    }

    @Override
    public String resolveUrl(String anyUrl) {
        Uri uri = Uri.parse(anyUrl);
        List<String> segs = uri.getPathSegments();
        String bookId = null;
        String type = null;
        // Recognised shapes: /html or /bookinfo followed by type and id segments, /book/<id>.html,
        // and /modules/... with a bid or id query parameter. In the first two shapes the id is the
        // first run of digits in its segment.
        if (segs.size() >= 2) {
            String p0 = segs.get(0);
            if ((p0.equalsIgnoreCase("html") || p0.equalsIgnoreCase("bookinfo")) && segs.size() > 2) {
                type = segs.get(1);
                String p2 = segs.get(2);
                Matcher m = Pattern.compile("\\d+").matcher(p2);
                if (m.find())
                    bookId = m.group();
            } else if (p0.equalsIgnoreCase("book")) {
                String p1 = segs.get(1);
                Matcher m = Pattern.compile("\\d+").matcher(p1);
                if (m.find())
                    bookId = m.group();
            } else if (p0.equalsIgnoreCase("modules")) {
                bookId = uri.getQueryParameter("bid");
                if (bookId == null)
                    bookId = uri.getQueryParameter("id");
            }
        }
        if (bookId == null)
            return null;
        // When the URL carried no type, it is the id without its last three digits, e.g. 6756
        // gives 6; ids of three or fewer characters use type 0.
        if (type == null) {
            type = "0";
            if (bookId.length() > 3)
                type = bookId.substring(0, bookId.length() - 3);
        }
        return "https://www.piaotian.com/html/" + type + "/" + bookId + "/";
    }

    @Override
    public String transformUrl(String rawUrl, boolean isImage) {
        String modUrl = null;
        // For images the cover path is built from the type and id segments, e.g. /html/6/6756/
        // gives /files/article/image/6/6756/6756s.jpg; paths with fewer than three segments give
        // null.
        if (isImage) {
            List<String> segs = Uri.parse(rawUrl).getPathSegments();
            if (segs != null && segs.size() > 2) {
                String bookId = segs.get(2);
                String subdir = segs.get(1);
                modUrl = "https://www.piaotian.com/files/article/image/" + subdir + "/"
                        + bookId + "/" + bookId + "s.jpg";
            }
        } else {
            // Other URLs are mapped to the m. host's book page, which is fetched for its cover
            // image src; a failed request, a missing image or an IOException all return null.
            String xUrl = buildSearchUrl(rawUrl);
            try {
                SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(xUrl).build());
                if (response.isSuccessful()) {
                    Document doc = HtmlParser.parse(
                            response.getBodyString(),
                            response.getFinalUrl());
                    Element eImg = doc.select("div.block_img2 > img").first();
                    if (eImg != null)
                        modUrl = eImg.absUrl("src");
                }
            } catch (IOException ignored) { }
        }
        return modUrl;
    }
}
