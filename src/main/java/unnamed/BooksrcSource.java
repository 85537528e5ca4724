/*
 * Adapts a UTF-8 novel site fetched with the desktop user agent: search posts one key field and
 * passes a successful reply to parseSearchResults, while list, chapter-index and chapter pages are
 * scraped from jsoup documents. Result and list tables share a row layout of cover link, a name,
 * category and intro cell, and an author cell; list pages also derive the next-page URL by
 * comparing page numbers in URLs. A book is named by its last path segment without ".html";
 * getBookId extracts it, and buildChapterUrl, transformUrl and resolveUrl rebuild URLs from it.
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

class BooksrcSource extends NovelSite {

    BooksrcSource(Context context, NovelSiteConfig siteCfg) {
        super(context, siteCfg);
    }

    @Override
    protected String getSiteTag() {
        return "www.booksrc.net";
    }

    @Override
    protected String getSiteName() {
        return "\u5C0F\u8AAA\u6E90";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.booksrc.net/book/1000527934.html";
    }


    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean retry) {
        Element ele = doc.select("div.booktitle > h1").first();
        return (ele == null) ? null : ele.text().trim();
    }


    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected void search(int mode, String searchKey, String fullMatchString, boolean utf8, NovelPageResult results) throws IOException {
        final Context context = getContext();
        // When utf8 is true the full match string passes through ChineseConverter with its flag
        // set to true before it is posted; searchKey is unused.
        String keyword = utf8 ? ChineseConverter.getInstance(context).convert(fullMatchString, true) : fullMatchString;

        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.booksrc.net/search.ashx")
                .addFormParam(new FormParam("key", keyword))
                .build()
        );

        if (!resp.isSuccessful()) {
            results.err = true;
            results.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, results);
        }
    }


    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult results) {

        // result table columns:
        // <0> cover link, <1> name / category / intro, <2> author, <4> update time

        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        Elements trs = doc.select("table.grid > tbody > tr"); // list items
        if (trs.size() > 1) { // table head plus at least one result
            trs.remove(0); // remove table head
            for (Element tr : trs) {
                Elements tds = tr.children();
                // Rows with fewer than six cells are skipped, so later fixed-position reads cannot
                // fail.
                if (tds.size() < 6) continue;

                Element a = tds.get(0).select("a").first();
                if (a == null) continue;
                Novel novel = new Novel(this);
                // The book URL comes from the first cell's link, and the cover from an img inside
                // it when one is present.
                novel.url = a.attr("href");
                Element imgcover = a.select("img").first();
                if (imgcover != null) {
                    novel.cover = imgcover.attr("src");
                }

                // The name is the first h2 link in the second cell and the category the last, so a
                // single link gives both the same text.
                a = tds.get(1).select("h2 > a").first();
                if (a == null) continue;
                novel.name = a.text(); // name
                novel.category = tds.get(1).select("h2 > a").last().text();
                // The intro is the first span inside the cell's nested table, left unset if there
                // is none.
                Element span = tds.get(1).select("tbody > tr > td > span").first();
                if (span != null) {
                    novel.intro = span.text();
                }

                novel.author = tds.get(2).text(); // author
                // The update time is read from the fifth cell; the fourth is not read.
                novel.update = tds.get(4).text(); // update time
                results.novels.add(novel);
            }
        }
    }


    @Override
    protected void parseContent(String bookId, String url, SiteResponse response, boolean retry, boolean noimg, boolean savehtml, ChapterContent chinfo, String charset, ContentResult results) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        final Element retele = doc.select("div.bookcontent").first();
        if (retele == null) {
            results.unexpected = true;
            return;
        }
        final Matcher lineendMatcher = Pattern.compile("\r|\n").matcher("");

        // Centered blocks, page messages and ad elements are removed before cleanElement runs.
        retele.select("center").remove();
        retele.select("div.page-msg").remove();
        // google ad removal
        retele.select("ins.adsbygoogle").remove();
        cleanElement(retele, false);

        fixImages(retele, url, retry, noimg, charset, chinfo, true);

        // strip line breaks from the content html
        String ctt = retele.html();
        lineendMatcher.reset(ctt).find();
        // Every carriage return and line feed is removed from the html before it is stored.
        ctt = lineendMatcher.replaceAll("");
        chinfo.content = ctt;

    }

    @Override
    protected void parseNovelList(String listType, Document doc, SiteResponse response, NovelListResult results) {

        // list table columns:
        // <0> cover link, <1> name / category / intro, <2> author, <3> update time

        Elements trs = doc.select("table.grid > tbody > tr"); // list items
        if (trs.size() > 1) { // table head plus at least one result
            trs.remove(0); // remove table head
            for (Element tr : trs) { // child td
                Elements tds = tr.children();
                // List rows need only five cells, because here the update time sits in the fourth
                // cell.
                if (tds.size() < 5) continue;

                Element a = tds.get(0).select("a").first();
                if (a == null) continue;
                Novel novel = new Novel(this);
                novel.url = a.attr("href");
                Element imgcover = a.select("img").first();
                if (imgcover != null) {
                    novel.cover = imgcover.attr("src");
                }

                a = tds.get(1).select("h2 > a").first();
                if (a == null) continue;
                novel.name = a.text(); // name
                novel.category = tds.get(1).select("h2 > a").last().text();
                Element span = tds.get(1).select("tbody > tr > td > span").first();
                if (span != null) {
                    novel.intro = span.text().trim();
                }

                novel.author = tds.get(2).text(); // author
                novel.update = tds.get(3).text().trim();
                results.novels.add(novel);

            }

            // Example: listType "a/12_3.html" gives page 3; if the last pager link ends in
            // "_9.html", 9 > 3, so the next URL is listType with "_4.html". Without a page number
            // in listType the current page counts as 1 and the pager link's absolute URL is
            // rewritten to "_2.html".
            if (results.novels.size() > 1) {
                // the last page link holds the highest page number
                Element eNextPage = doc.select("ul.page > li > a").last();
                if (eNextPage != null) {
                    int pageNumber = 1;
                    Matcher p = Pattern.compile("\\d+_(\\d+).html").matcher(listType);
                    final boolean hasPage = p.find();
                    if (hasPage) pageNumber = Integer.parseInt(p.group(1));
                    if (p.reset(eNextPage.attr("href")).find()) {
                        if ((Integer.parseInt(p.group(1))) > pageNumber) {
                            results.nextpageurl = (hasPage ? listType : eNextPage.absUrl("href")).replaceFirst("_\\d+.html", "_" + (pageNumber + 1) + ".html");
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId, List<ChapterLink> chapters, FetchStatus results) {
        // spans without a link are volume titles
        Elements dds = doc.select("div.booklist > span");
        // Nothing is flagged when the page has no spans, so an empty index is returned as success.
        if (!dds.isEmpty()) {
            final String urlhost = Uri.parse(url).getHost();
            for (Element dd : dds) {
                ChapterLink chapter = new ChapterLink();
                Element a = dd.select("a").first();
                if (a == null) {
                    chapter.name = dd.text();
                } else {
                    chapter.name = a.text();
                    // Chapter links are moved onto the host of the requested index URL.
                    chapter.url = replaceUrlHost(a.attr("href"), urlhost);
                }
                chapters.add(chapter);
            }
        }
    }

    @Override
    protected String buildChapterUrl(String bookId) {
        // The chapter index sits under the book id's directory as index.html.
        return "http://www.booksrc.net/book/" + getBookId(bookId) + "/index.html";
    }


    @Override
    protected String buildSearchUrl(String bookId) {
        // The search URL is the given URL with its host switched to the mobile host.
        return replaceUrlHost(bookId, "m.booksrc.net");
    }

    @Override
    public String getBookId(String url) {
        final Uri uri = Uri.parse(url);
        // E.g. "/book/1000527934.html" gives "1000527934"; a URL with no path segments throws
        // here.
        return uri.getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String bookId) {
        final Uri uri = Uri.parse(bookId);
        final List<String> segments = uri.getPathSegments();
        String id2 = null;
        Matcher m;
        // Only "/book/..." paths, with the first segment matched case-insensitively, resolve; the
        // first digit run in the second segment becomes the id, e.g. "/book/1000527934/index.html"
        // gives ".../book/1000527934.html".
        if (segments.size() >= 2 && segments.get(0).equalsIgnoreCase("book")) {
            if ((m = Pattern.compile("\\d+").matcher(segments.get(1))).find()) {
                id2 = m.group();
            }
        }
        if (id2 == null) {
            return null;
        }
        return "http://www.booksrc.net/book/" + id2 + ".html";
    }

    @Override
    public String transformUrl(String novelUrl, boolean needFull) {
        // The cover image is named after the book id taken from the URL's last segment.
        return "http://www.booksrc.net/bookimg/" + getBookId(novelUrl) + ".jpg";
    }



}
