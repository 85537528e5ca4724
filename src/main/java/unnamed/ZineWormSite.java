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

class ZineWormSite extends NovelSite {

    ZineWormSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.zineworm.com";
    }

    @Override
    protected String getSiteName() {
        return "雜誌蟲";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.ab74.com/book/96013.shtml";
    }

    /**
     * <blockquote><pre>
     * {@code <div class="title"><h1>标题</h1></div>}
     * </pre></blockquote>
     */
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean mobile) {
        // Only the first matching h1 counts; when the page has none, null is returned rather than
        // an empty title.
        Element h1 = doc.select("div.title > h1").first();
        return h1 == null ? null : h1.text().trim();
    }

    @Override
    protected void search(int pageno, String url, final String key, boolean convertKey,
            NovelPageResult result) throws IOException {
        Context context = getContext();

        // The keyword is run through the shared ChineseConverter only when the caller asks for it;
        // otherwise it is posted exactly as given.
        final String realKey = convertKey
            ? ChineseConverter.getInstance(context).convert(key, false)
            : key;

        SiteResponse r = execute(new SiteRequest.RequestBuilder()
                .setUrl("https://www.ab74.com/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", realKey))
                .build());

        // A verification page is checked first, since it can come back as a successful response
        // and would otherwise be parsed as an empty result.
        if (isVerifyPage(r))
            result.verify = true;
        else if (r.isSuccessful())
            parseSearchResults(r, result);
        else {
            result.err = true;
            result.errmsg = r.message() + " (" + r.code() + ")";
        }
    }

    /**
     * Parses the search result table; its first row is the header.
     */
    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements rows = doc.select("div#content > table.grid > tbody > tr");

        // More than one row means the header row plus at least one data row. A table with only the
        // header, or no table at all, falls through to the book-page branch below.
        if (rows.size() > 1) {
            rows.remove(0);

            for (Element row : rows) {
                // Rows with fewer than six cells are skipped so that the fixed child indexes 0, 1,
                // 2 and 4 below cannot go out of range.
                if (row.children().size() < 6) continue;

                Element a = row.child(0).select("a").first();
                if (a == null) continue;

                Novel book = new Novel(this);
                book.name = a.text();
                book.url = a.attr("href");
                book.intro = row.child(1).text();
                book.author = row.child(2).text();
                book.update = row.child(4).text();
                result.novels.add(book);
            }

            // Paging is tried only when more than one novel was read, so a single hit never yields
            // a next page URL.
            if (result.novels.size() > 1) {
                // Prefer the "next" link, else the last page link
                Element a = doc.select("div.pagelink > a.next").first();
                if (a == null) a = doc.select("div.pagelink > a").last();
                // The link is dropped when it resolves to the current page itself or is labelled
                // "1", either of which would just fetch page one again.
                if (a != null && !a.absUrl("href").equals(a.baseUri()) && !a.text().trim().equals("1")) {
                    result.nextpageurl = a.attr("href");
                }
            }
        }
        else {
            // No result table: parse as a book page
            Element h1 = doc.select("div.title > h1").first();
            // Neither a result table nor a book title was found, so the result is left with no
            // novels and no error flag.
            if (h1 == null) return;

            Novel book = new Novel(this);
            book.name = h1.text();
            // The final URL after redirects becomes the book URL, because this page has no link of
            // its own to the book.
            book.url = resp.getFinalUrl();

            Element intro = doc.select("div.playlist > div.mlist").first();
            if (intro != null) book.intro = intro.text();

            Element img = doc.select("div.tab1 > a > img").first();
            if (img != null) book.cover = img.attr("src");

            // Fields are read by position in the detail list: item 0 gives the author, item 1 the
            // category and item 4 the update text. The size checks keep a short list from
            // throwing.
            Elements labels = doc.select("div.detail > ul > li");
            if (!labels.isEmpty()) {
                Element label0 = labels.get(0).select("p").first();
                if (label0 != null) book.author = label0.text();

                if (labels.size() > 1) {
                    Element label1 = labels.get(1).select("p").first();
                    if (label1 != null) book.category = label1.text();
                }

                if (labels.size() > 4) {
                    Element label4 = labels.get(4).select("p").first();
                    if (label4 != null) book.update = label4.text().trim();
                }
            }

            result.novels.add(book);
        }
    }

    @Override
    protected void parseContent(String url, String baseurl, SiteResponse resp, boolean overwriteImages,
            boolean keepLink, boolean keepComment, ChapterContent content, String tempdir,
            ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // A page without div#inner is not a chapter page; it is either a site message page,
        // reported as an error with its text, or something unknown, flagged as unexpected.
        Element body = doc.select("div#inner").first();

        if (body == null) {
            // Error message page
            Element div = doc.select("div.blockcontent > div").first();
            if (div != null) {
                result.err = true;
                result.errmsg = div.text();
            }
            else {
                result.unexpected = true;
            }

            return;
        }

        Pattern p = Pattern.compile("\r|\n");
        Matcher m = p.matcher("");

        // unwrap removes the div.divimage wrappers but keeps their children, so the images stay in
        // the body for fixImages.
        body.select("div.divimage").unwrap();

        cleanElement(body, false);
        fixImages(body, baseurl, overwriteImages, keepLink, tempdir, content, true);

        // reset points the matcher at the cleaned body HTML, and replaceAll then removes every
        // carriage return and line feed from it, giving the stored content as a single line.
        m.reset(body.html()).find();
        content.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
        Elements lis = doc.select("ul.bd > li");
        if (lis.isEmpty()) return;

        for (Element li : lis) {
            Element a = li.select("p.name > a").first();
            if (a == null) continue;

            Novel book = new Novel(this);
            book.name = a.text();
            book.url = a.attr("href");

            Element img = li.select("a > img").first();
            if (img != null) book.cover = img.attr("src");

            // The list item's children are read by position: child 2 holds the author span and, as
            // its second child, the category link, while child 3 holds the update span.
            if (li.children().size() > 2) {
                a = li.child(2).select("span").first();
                // ownText keeps only the span's direct text, leaving out the text of any nested
                // tags.
                if (a != null) book.author = a.ownText();

                if (li.child(2).children().size() > 1) {
                    a = li.child(2).child(1).select("a").first();
                    if (a != null) book.category = a.text();
                }

                if (li.children().size() > 3) {
                    a = li.child(3).select("span").first();
                    if (a != null) book.update = a.ownText().trim();
                }
            }

            Element p = li.select("div.note > p.fr").first();
            if (p != null) book.intro = p.text();

            result.novels.add(book);
        }

        if (result.novels.size() > 1) {
            // Prefer the "next" link, else the last page link
            Element a = doc.select("div.pagelink > a.next").first();
            if (a == null) a = doc.select("div.pagelink > a").last();
            if (a != null && !a.absUrl("href").equals(a.baseUri()) && !a.text().trim().equals("1")) {
                result.nextpageurl = a.attr("href");
            }
        }
    }

    /**
     * <blockquote><pre>
     * {@code
     * <div class="dir_main_section">
     *    <ol>
     *        <li><a href="..." title="...">chapter1_name</a></li>
     *        <li><a href="..." title="...">chapter2_name</a></li>
     *        <li><a href="..." title="...">chapter3_name</a></li>
     *    </ol>
     * </div>}
     * </pre></blockquote>
     */
    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String html,
            List<ChapterLink> list, FetchStatus status) {
        Elements as = doc.select("div.dir_main_section > ol > li > a");
        if (as.isEmpty()) {
            // Error message page
            Element div = doc.select("div.blockcontent > div").first();
            // When there are no chapter links and no message block, the method returns with the
            // list empty and no error set.
            if (div != null) {
                status.err = true;
                status.errmsg = div.text();
            }
            return;
        }

        // Chapter links are rewritten to the scheme and host of the list URL, so chapters are
        // fetched from the same host as the chapter list.
        Uri u = Uri.parse(url);
        String scheme = u.getScheme();
        String host = u.getHost();

        for (Element a : as) {
            ChapterLink chapter = new ChapterLink();
            chapter.name = a.text();
            chapter.url = replaceHost(a.attr("href"), scheme, host);
            list.add(chapter);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        String bid = getBookId(url);
        String prefix = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
        return "https://www.ab74.com/" + prefix + "/" + bid + "/";
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "https", "www.ab74.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String bid = getBookId(url);
        return "https://m.ab74.com/info-" + bid + "/";
    }

    @Override
    public String getBookId(String url) {
        Uri u = Uri.parse(url);
        // Expects a URL whose last path segment is the id, optionally with .shtml; for example,
        // /book/96013.shtml gives 96013.
        return u.getLastPathSegment().replace(".shtml", "");
    }

    @Override
    public String resolveUrl(String url) {
        Uri u = Uri.parse(url);
        String bookIdStr = null;

        List<String> paths = u.getPathSegments();
        if (paths.size() >= 1) {
            String firstSegment = paths.get(0).toLowerCase();
            // info-123 or wapbook-123 as the first segment yields 123, the first run of digits
            // that follows a hyphen.
            if (firstSegment.startsWith("info-") || firstSegment.startsWith("wapbook-")) {
                Matcher m = Pattern.compile("\\-(\\d+)").matcher(firstSegment);
                if (m.find()) bookIdStr = m.group(1);
            }
            else if (firstSegment.equalsIgnoreCase("modules")) {
                bookIdStr = u.getQueryParameter("bid");
                if (bookIdStr == null) bookIdStr = u.getQueryParameter("id");
            }
            else if (paths.size() >= 2) {
                if (firstSegment.equalsIgnoreCase("book")) {
                    Matcher m = Pattern.compile("\\d+").matcher(paths.get(1));
                    if (m.find()) bookIdStr = m.group();
                }
                else if (UrlUtils.isDigitsOnly(firstSegment) && UrlUtils.isDigitsOnly(paths.get(1))) {
                    bookIdStr = paths.get(1);
                }
            }
        }

        // URLs that match none of these shapes are not books on this site, so null is returned.
        if (bookIdStr == null) return null;

        return "https://www.ab74.com/book/" + bookIdStr + ".shtml";
    }

    @Override
    public String transformUrl(String str, boolean mobile) {
        String bid = getBookId(str);
        String prefix = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
        // Uses the same three-digit folder rule as buildChapterUrl; for example, id 96013 maps to
        // .../image/96/96013/96013s.jpg.
        return "https://www.ab74.com/files/article/image/" + prefix + "/" + bid + "/" + bid + "s.jpg";
    }

}
