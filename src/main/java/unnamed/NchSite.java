/*
 * Adapts a Big5-encoded novel site to the NovelSite base class. It scrapes the site's HTML with
 * jsoup selectors that depend on table attributes and positions. Search posts one form field to a
 * search endpoint and hands the response to parseSearchResults, category listings go through
 * parseNovelList, and chapter text is cut out of a fixed-width table in parseContent. Chapter
 * lists are paged: the public parseChapterList parses the already-loaded first page, then follows
 * the last pager link page by page, merging every page's volumes and chapters into the caller's
 * list through the private helper.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class NchSite extends NovelSite {

    NchSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getBackupCookieHost() {
        // Fixed book-page URL returned for this base-class hook.
        return "http://www.nch.com.tw/data.php?id=25851&ch=16";
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "www.nch.com.tw";
    }

    @Override
    protected String getSiteName() {
        return "小說頻道";
    }

    @Override
    protected String parseTitle(Document doc,
                                SiteResponse httpRes,
                                boolean firstPage) {
        // The title is the bold text inside a red font tag in a table cell, with the marker 資料大全
        // removed, so "X資料大全" yields "X". Returns null when the page has no such element.
        Element titleItem = doc.select("td > font[color=red] > b").first();
        if (titleItem == null)
            return null;
        return titleItem.text().replace("資料大全", "").trim();
    }

    @Override
    protected void search(int searchKey,
                          String category,
                          String keyword,
                          boolean conv,
                          NovelPageResult result) throws IOException {
        String url;
        String encoding;

        Context context = getContext();

        // Key 2 posts the keyword under the form field "keyword" with key=2 in the URL; every
        // other key, including 0 and 1, posts it under the field "various" with key=1. The
        // variable named encoding holds the form field name, not a charset.
        if (searchKey == 2) {
            url = "http://www.nch.com.tw/search.php?exec=search&key=2";
            encoding = "keyword";
        } else {
            url = "http://www.nch.com.tw/search.php?exec=search&key=1";
            encoding = "various";
        }

        // When conv is set, the keyword goes through the shared ChineseConverter before it is
        // posted, so the site receives the converted text.
        if (conv) {
            ChineseConverter conv2 = ChineseConverter.getInstance(context);
            keyword = conv2.convert(keyword, true);
        }

        SiteRequest httpReq = new SiteRequest.RequestBuilder()
                .setUrl(url)
                .addFormParam(new FormParam(encoding, keyword))
                .build();

        SiteResponse httpRes = execute(httpReq);

        // An unsuccessful response is reported as its message followed by its code in parentheses,
        // for example "Not Found (404)", and nothing is parsed.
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
        Document doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());
        // Results live in the sixth table with cellpadding=3 (index 5). A page with five or fewer
        // such tables is treated as having no results, not as an error.
        Elements tableItems = doc.select("table[cellpadding=3]");
        if (tableItems.size() <= 5)
            return;

        Element tableItem = tableItems.get(5);
        Elements itemsTemp = tableItem.select("tbody > tr");
        if (itemsTemp.size() <= 1)
            return;

        itemsTemp.remove(0);  // remove table header

        // Each remaining row is read by cell position: cell 1 holds the title link whose href
        // becomes the URL, cell 2 the author, cell 3 is appended to the name in parentheses as in
        // "Name (X)", and cell 4 is the update text.
        for (Element itemTemp : itemsTemp) {
            Novel novel = new Novel(this);
            Element titleItem = itemTemp.child(1).select("a").first();
            novel.name = titleItem.text() + " (" +
                    itemTemp.child(3).text() + ")";
            novel.author = itemTemp.child(2).text();
            novel.url = titleItem.absUrl("href");
            novel.update = itemTemp.child(4).text();
            result.novels.add(novel);
        }

        // Pagination is only looked for when more than one novel was found, so a single hit leaves
        // nextpageurl unset.
        if (result.novels.size() <= 1)
            return;

        Element nextPageItem = doc.select("a:contains(下一)").first();
        if (nextPageItem == null)
            return;

        String nextPageUrl = nextPageItem.absUrl("href");
        // A next link whose page query parameter is "1" is not recorded, which keeps paging from
        // restarting at the first page. A missing or blank parameter still records the link.
        String pageString = Uri.parse(nextPageUrl).getQueryParameter("page");
        if (!TextUtils.isEmpty(pageString)) {
            if ("1".equals(pageString.trim()))
                return;
        }

        result.nextpageurl = nextPageUrl;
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
        Document doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());

        // The chapter body is the first table with width=98%, and it is accepted only if its
        // cellspacing is exactly "1". Anything else marks the result unexpected, so a different
        // layout is not stored as chapter text.
        Element contentItem = doc.select("table[width=98%]").first();
        if (contentItem == null) {
            result.unexpected = true;
            return;
        }

        String cellspacing = contentItem.attr("cellspacing");
        if (cellspacing == null || !cellspacing.equals("1")) {
            result.unexpected = true;
            return;
        }

        Element cleanRoot;

        // A td with class b inside that table narrows the content to that cell. Without one, the
        // whole table is cleaned and kept.
        Element _contentItem = contentItem.select("td.b").first();
        if (_contentItem == null) {
            cleanRoot = contentItem;
        } else {
            cleanRoot = _contentItem;
        }

        // cleanElement and fixImages change the element in place before html() is read, so the
        // stored text reflects both.
        final boolean usePagination = true;
        cleanElement(cleanRoot, usePagination);
        fixImages(cleanRoot, encoding, isMobile, useZhConv, rawaddr, chap, true);

        // Removes NUL characters and numeric references left escaped as text. For example,
        // "&amp;#8203;" is dropped entirely rather than shown literally.
        String content = cleanRoot.html().replace("\0", "")
                .replaceAll("&amp;#\\d+;", "");
        chap.content = content;
    }

    @Override
    protected void parseNovelList(String url,
                                  Document doc,
                                  SiteResponse httpRes,
                                  NovelListResult result) {
        // Listings are the rows of the table with bordercolor #412D64. The first row is a header,
        // so a table with one row or none yields nothing.
        Elements itemsTemp = doc.select(
                "table[bordercolor=#412D64] > tbody > tr");
        if (itemsTemp.size() <= 1)
            return;

        itemsTemp.remove(0);  // remove table header

        // The column layout differs from search results: cell 0 holds the linked title and its
        // full text becomes the name, cell 1 is the author, cell 2 goes in parentheses, and cell 3
        // is the update text.
        for (Element itemTemp : itemsTemp) {
            Novel novel = new Novel(this);
            Element titleItem = itemTemp.child(0).select("a").first();
            novel.name = itemTemp.child(0).text() + " (" +
                    itemTemp.child(2).text() + ")";
            novel.url = titleItem.absUrl("href");
            novel.update = itemTemp.child(3).text();
            novel.author = itemTemp.child(1).text();
            result.novels.add(novel);
        }

        // As in search, a next link is looked up only when more than one novel was parsed. Here it
        // is taken without checking its page number.
        if (result.novels.size() <= 1)
            return;

        Element nextPageItem = doc.select("a:contains(下一)").first();
        if (nextPageItem == null)
            return;

        result.nextpageurl = nextPageItem.absUrl("href");
    }

    /**
     * Extracts volumes and chapters from one chapter-list page. It returns null when the expected
     * table structure is absent, which the caller uses to stop paging. A non-null list can still
     * be empty when no row has both a volume cell and a chapter table. Each volume is a
     * ChapterLink with only a name, followed by its chapters in page order.
     */
    private List<ChapterLink> parseChapterList(Context context, Document doc) {
        List<ChapterLink> chapterList = null;

        // The do/while(false) lets each failed structural check break straight to the single
        // return, leaving chapterList null.
        do {  // begin of fake loop

            Element bodyTableItem = doc.select("table[bgcolor=#EAEAEA]").first();
            if (bodyTableItem == null)
                break;

            // Rows are the children of the grey table's first child, the body section jsoup's
            // parser puts around table rows. At least four rows must exist, because the chapter
            // list sits at index 3.
            Element bodyTableContainer = bodyTableItem.child(0);
            Elements bodySubTableItems = bodyTableContainer.children();

            final int minBodyTableItemNum = 4;
            if (bodySubTableItems.size() < minBodyTableItemNum)
                break;

            int chapterListIndex = 3;

            // When row 1 holds a nested table, the chapter list is taken from index 4 instead of
            // 3.
            Element maybeAdTableItem = bodySubTableItems.get(1)
                    .select("td > table").first();

            if (maybeAdTableItem != null)
                ++chapterListIndex;

            Element chapterListItem = bodySubTableItems.get(chapterListIndex);
            Element chapterListTableItem = chapterListItem.select("tbody").first();
            Elements chapterListItems = chapterListTableItem.children();
            if (chapterListItems.size() <= 0)
                break;

            chapterList = new ArrayList<>();

            for (Element item : chapterListItems) {
                Elements subItems = item.children();
                // Rows with fewer than two cells carry no volume and chapter table, so they are
                // skipped.
                if (subItems.size() <= 1)
                    continue;

                // The first item is volume name.
                Element volumeItem = subItems.get(0);

                ChapterLink volumeInfo = new ChapterLink();
                // ownText takes only the cell's direct text and leaves out text inside child
                // elements.
                volumeInfo.name = volumeItem.ownText();
                chapterList.add(volumeInfo);

                // The second item contains a subTable of chapter items.
                Element subTableItem = subItems.get(1);
                Elements chapterItems = subTableItem.select("tr > td");

                for (Element chapterItem : chapterItems) {
                    // Cells with no child element are skipped. Otherwise the cell's first child
                    // supplies the chapter name and absolute link.
                    if (chapterItem.children().size() <= 0)
                        continue;
                    Element titleItem = chapterItem.child(0);

                    ChapterLink chapterInfo = new ChapterLink();
                    chapterInfo.name = titleItem.text();
                    chapterInfo.url = titleItem.absUrl("href");
                    chapterList.add(chapterInfo);
                }
            }
        } while (false);  // end of fake loop

        return chapterList;
    }

    @Override
    protected void parseChapterList(Document doc,
                                String baseUrl,
                                SiteResponse firstHttpRes,
                                String rawaddr,
                                List<ChapterLink> chapterList,
                                FetchStatus status) {
        Context context = getContext();

        List<String> urls = new ArrayList<>();
        // The base URL gets &pages=1 and is recorded as visited, so a pager that links back to
        // page 1 ends the walk instead of fetching it again. doc is parsed as that first page.
        String url = baseUrl + "&pages=1";  // always start from page 1
        urls.add(url);

        do {  // begin of fake loop

            List<ChapterLink> _chapterList = parseChapterList(context, doc);

            if (_chapterList == null)
                break;

            if (_chapterList.size() > 0)
                chapterList.addAll(_chapterList);

            // The last link whose href matches data.php?id=N&ch=N&pages= drives paging. If its
            // text contains 上 the walk stops; otherwise its pages parameter names the next page to
            // fetch.
            Element lastPageItem = doc.select("a[href~=data.php\\?id=\\d+&ch=\\d+&pages=]").last();
            if (lastPageItem == null)
                break;

            String lastPageTitle = lastPageItem.text();
            if (lastPageTitle.contains("上"))
                break;

            Uri lastPageUri = Uri.parse(lastPageItem.absUrl("href"));
            String lastPageString = lastPageUri.getQueryParameter("pages");
            int lastPage = Integer.parseInt(lastPageString);

            // Each pass fetches the page named by the previous page's last pager link, adds its
            // chapters, and reads the next page number. The walk ends on a URL already visited, a
            // failed response, a page without the chapter table or pager link, a last link
            // containing 上, or any exception, which is stored in status so the loop condition
            // stops. Example: page 1's last link has pages=2, so baseUrl&pages=2 is fetched; if
            // that page's last link also says pages=2, the URL is already in urls and the method
            // returns.
            do {
                url = baseUrl + "&pages=" + lastPage;

                if (urls.contains(url))
                    return;

                urls.add(url);

                try {
                    SiteRequest httpReq;

                    httpReq = new SiteRequest.RequestBuilder()
                            .setUrl(url)
                            .build();

                    SiteResponse httpRes = execute(httpReq);
                    // A failed page response is reported in status as message plus code, and the
                    // chapters already gathered stay in the list.
                    if (!httpRes.isSuccessful()) {
                        status.err = true;
                        status.errmsg = httpRes.message() + " (" + httpRes.code() + ")";
                        return;
                    }

                    Document doc2 = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());
                    List<ChapterLink> _chapterList2 = parseChapterList(context, doc2);
                    if (_chapterList2 == null)
                        return;

                    if (_chapterList2.size() > 0)
                        chapterList.addAll(_chapterList2);

                    Element lastPageItem2 = doc2.select("a[href~=data.php\\?id=\\d+&ch=\\d+&pages=]").last();
                    if (lastPageItem2 == null)
                        return;

                    String lastPageTitle2 = lastPageItem2.text();
                    if (lastPageTitle2.contains("上"))
                        return;

                    Uri lastPageUri2 = Uri.parse(lastPageItem2.absUrl("href"));
                    String lastPageString2 = lastPageUri2.getQueryParameter("pages");
                    lastPage = Integer.parseInt(lastPageString2);
                } catch (IOException e) {
                    status.err = true;
                    status.errmsg = e.toString();
                } catch (Exception e) {
                    LOG.error("", e);
                    status.err = true;
                    status.errmsg = e.toString();
                }
            } while (!status.hasError());
        } while (false);  // end of fake loop
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Appends &pages=1 so that a chapter-list request opens the first page of the paged list.
        return url + "&pages=1";  // always start from page 1
    }

    @Override
    public String getBookId(String url) {
        // The book id joins the id and ch query parameters, so data.php?id=25851&ch=16 gives
        // "25851_16". A missing parameter appears as "null" in the string.
        final Uri uri = Uri.parse(url);
        return uri.getQueryParameter("id") + "_" + uri.getQueryParameter("ch");
    }

    /**
     * Accepts any URL with at least one path segment that carries an id query parameter or,
     * failing that, an nid parameter. It rebuilds the book page with ch fixed at 16, so a URL
     * ending ?nid=77 gives data.php?id=77&ch=16. It returns null when neither parameter exists or
     * the path is empty.
     */
    @Override
    public String resolveUrl(String url) {
        String bookId = null;

        do {
            final Uri uri = Uri.parse(url);
            final List<String> paths = uri.getPathSegments();
            if (paths.size() < 1)
                break;

            bookId = uri.getQueryParameter("id");
            if (bookId != null)
                break;

            bookId = uri.getQueryParameter("nid");
        } while (false);

        if (bookId == null)
            return null;

        return "http://www.nch.com.tw/data.php?id=" + bookId + "&ch=16";
    }
}
