/*
 * Adapts one GB2312-encoded novel site to the NovelSite base by posting its search form, scraping
 * result tables, list pages, chapter indexes and chapter bodies from jsoup documents, and mapping
 * between its URL shapes. search posts the form and hands a successful reply to
 * parseSearchResults; the other parse methods work on documents or responses passed in by the base
 * class. Book URLs carry two numeric path segments, a directory and an id. resolveUrl rebuilds
 * them from desktop or mobile links, and getBookId, buildSearchUrl and transformUrl read the
 * segments back.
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

class BlnovelSource extends NovelSite {

    BlnovelSource(Context context, NovelSiteConfig siteCfg) {
        super(context, siteCfg);
    }

    @Override
    protected String getSiteTag() {
        return "www.blnovel.com";
    }

    @Override
    protected String getSiteName() {
        return "\u803D\u7F8E\u4E2D\u6587\u7DB2";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.blnovel.com/33/33632/";
    }


    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean retry) {
        // Returns null when the heading is missing, so a page without the expected layout yields
        // no title rather than an empty one.
        Element ele = doc.select("div.mulus > h1").first();
        return (ele == null) ? null : ele.text().trim();
    }


    @Override
    public String getEncoding() {
        return "gb2312";
    }

    @Override
    protected void search(int mode, String searchKey, String fullMatchString, boolean utf8, NovelPageResult results) throws IOException {
        final Context context = getContext();
        // Mode 1 searches by article name; every other mode searches by author.
        String findtype = mode == 1 ? "articlename" : "author";
        // Only fullMatchString is sent; searchKey is unused. When utf8 is true the text first
        // passes through ChineseConverter with its flag set to false.
        String keyword = utf8 ? ChineseConverter.getInstance(context).convert(fullMatchString, false) : fullMatchString;

        // Posts three form fields: the search type, the keyword and a fixed submit value.
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.blnovel.com/modules/article/search.php")
                .addFormParam(new FormParam("searchtype", findtype), new FormParam("searchkey", keyword),
                new FormParam("submit999", "\u641C\u7d22"))
                .build()
        );

        // On a failed HTTP status nothing is parsed, and errmsg joins the status message and code,
        // for example "Not Found (404)".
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
        // <seq> a(articlename) author <wordcount> <updatetime>

        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        Elements trs = doc.select("div#content > table.grid > tbody > tr"); // list items
        if (trs.size() > 1) { // table head plus at least one result
            trs.remove(0); // remove table head
            for (Element tr : trs) {
                // The name link is the first anchor in the first cell; a row with no anchor there
                // is skipped, so stray rows cannot add empty novels.
                Elements column = tr.child(0).select("a");
                Element a = column.first();
                if (a != null) {
                    Novel novel = new Novel(this);
                    novel.name = a.text(); // name
                    novel.url = a.attr("href"); //url
                    // Cells are read by fixed position: cell 1 to intro, cell 2 to author, cell 4
                    // to update time; cell 3 is not read, so a row with fewer than five cells
                    // would throw here.
                    novel.intro = tr.child(1).text(); // intro
                    novel.author = tr.child(2).text(); //author
                    novel.update = tr.child(4).text(); // updatetime
                    results.novels.add(novel);
                }
            }
        } else { // only 1 result
            // With no data rows the page is read as a single book page instead, and the method
            // returns without adding anything if the heading or the cover link is missing.
            Element divlistmain = doc.select("div.listmain > div.mulus").first();
            if (divlistmain == null) return;
            Element h1 = divlistmain.select("h1").first();
            if (h1 == null) return;
            Novel novel = new Novel(this);
            novel.name = h1.text(); //name
            Element div = divlistmain.select("div.ycimg > a").first();
            if (div == null) return;
            // The book URL comes only from the cover-image link, so a book page with a title but
            // without that link produces no result.
            novel.url = div.attr("href"); // url

            Element span = divlistmain.select("div.art_info > span").first();
            if (span != null) {
                novel.author = span.text();
            }
            Element span2 = divlistmain.select("div.art_intro").first();
            if (span2 != null){
                novel.intro = span2.text();
            }
            results.novels.add(novel);
        }
    }


    @Override
    protected void parseContent(String bookId, String url, SiteResponse response, boolean retry, boolean noimg, boolean savehtml, ChapterContent chinfo, String charset, ContentResult results) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // The content div nested in div.readmain is preferred; any div#content is the fallback.
        Element retele = doc.select("div.readmain > div#content").first();
        if (retele == null) {
            retele = doc.select("div#content").first();
        }

        if (retele == null) {
            // The unexpected flag is set and chinfo.content is left untouched.
            results.unexpected = true;
            return;
        } else {
            // u elements are removed before cleanElement runs, so their text never reaches the
            // stored content.
            retele.select("u").remove();
            cleanElement(retele, true);
            fixImages(retele, url, retry, noimg, charset, chinfo, true);
            chinfo.content = retele.html();
        }

    }

    @Override
    protected void parseNovelList(String listType, Document doc, SiteResponse response, NovelListResult results) {

        // <div.listmain>
        // <h4> a (categ + articlename)
        // <p class="intro1"> author, updatetime
        // <p class="intro2"> intro

        Elements name_cates = doc.select("div.listmain > div.lists > h4"); // a: name + cate
        // Category and rank pages list each book as an h4 followed by p.intro1 and p.intro2; the
        // three selections are matched up by the same index i.
        if (name_cates.size() > 0) {
            Elements authors = doc.select("div.listmain > div.lists > p.intro1"); // a: author; a: updatetime
            Elements introes = doc.select("div.listmain > div.lists > p.intro2");

            int sz = name_cates.size();
            // One matcher is compiled and reset for each row; it captures the date part of a
            // date-time text, e.g. "1-2-3 04:05:06" gives "1-2-3".
            Matcher datematcher = Pattern.compile("(\\d+\\-\\d+\\-\\d+)\\s*\\d+:\\d+:\\d+").matcher("");

            for (int i = 0; i < sz; i++) {
                Element name_cate = name_cates.get(i); // name_cate
                Element aname = name_cate.select("a").first(); // aname
                if (aname == null) continue;
                Novel novel = new Novel(this);

                novel.name = aname.text();
                novel.url = aname.attr("href");

                // Entries whose link has a blank href are dropped.
                if (novel.url.trim().length() == 0) continue;

                // The category is the heading's own text with 《》 and square brackets stripped and
                // a fixed phrase removed; it is kept only when something non-blank remains.
                String category = name_cate.ownText().replaceAll("《|》|\\]|\\[", "").replace("本站原创投稿", "");
                if (category.trim().length() > 0) novel.category = category;

                // Assumes p.intro1 and p.intro2 each have at least as many entries as the
                // headings, since get(i) is not range-checked.
                Element author = authors.get(i);
                if (author.children().size() > 0) {
                    novel.author = author.child(0).text();
                    if (author.children().size() > 1) {
                        // If the second child holds a date with a time, only the date is kept;
                        // otherwise its whole text is used as the update value.
                        if (datematcher.reset(author.child(1).text()).find()) {
                            novel.update = datematcher.group(1);
                        } else {
                            novel.update = author.child(1).text();
                        }
                    }
                }
                novel.intro = introes.get(i).text();

                results.novels.add(novel);
            }
        } else { // search lists etc
            // Table layout used by search-style lists: the header row is dropped and each row's
            // first cell must have a child holding the link.
            Elements trs = doc.select("div#content > table.grid > tbody > tr ");
            if (trs.size() > 1) {
                trs.remove(0);
                for (Element tr : trs) {
                    Novel novel = new Novel(this);
                    Element a = tr.child(0);
                    novel.name = a.text();
                    novel.url = a.child(0).attr("href");
                    novel.intro = tr.child(1).text();
                    novel.author = tr.child(2).text();
                    novel.update = tr.child(4).text();
                    results.novels.add(novel);
                }
            }
        }

        // A next-page link is only looked for when more than one novel was parsed: first the
        // search pager link containing "[>]", then the rank pager link.
        if (results.novels.size() > 1) {
            Element enextpage = doc.select("div.pages a:contains([>])").first(); // search result next page
            if (enextpage == null) enextpage = doc.select("div#page > a:contains(下一)").first(); // rank
            if (enextpage != null) {
                results.nextpageurl = enextpage.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String bookId, List<ChapterLink> chapters, FetchStatus results) {
        // Cells with class vcss become volume headings with no URL; other cells need an anchor
        // with a non-blank href, or they are skipped.
        Elements dds = doc.select("div.listmain table.acss > tbody > tr > td");
        if (dds.size() > 0) {
            for (Element dd : dds) {
                if (dd.hasClass("vcss")) {
                    ChapterLink chapter = new ChapterLink();
                    chapter.name = dd.text();
                    chapters.add(chapter);
                } else {
                    Element a = dd.select("a").first();
                    if (a == null) continue;
                    String href = a.attr("href");
                    if (href == null || href.trim().length() == 0) continue;
                    ChapterLink chapter = new ChapterLink();
                    chapter.name = dd.text();
                    chapter.url = href;
                    chapters.add(chapter);
                }
            }
        } else {
            // list one entry per page, page count taken from the last page link
            Elements chapterpages = doc.select("div.epages > a");
            // No pager links means the page matched neither layout, so the fetch is flagged as
            // unexpected.
            if (chapterpages.isEmpty()) {
                results.unexpected = true;
                return;
            }
            String href = chapterpages.last().attr("href");
            // The page count is the number after the underscore in the last pager link's file
            // name; e.g. "33632_5.htm" gives 5 pages.
            String path = Uri.parse(href).getLastPathSegment();
            Matcher m = Pattern.compile("\\d+_(\\d+)\\.htm").matcher(path);
            if (!m.find()) {
                results.unexpected = true;
                return;
            }
            int pages = Integer.parseInt(m.group(1));

            ChapterLink chapter = new ChapterLink();
            // Page 1 points at the given url itself; page i inserts "_i" before ".html", e.g.
            // "x.html" becomes "x_3.html".
            chapter.name = "\u7B2C 1 \u9801";
            chapter.url = url;
            chapters.add(chapter);
            for (int i = 2; i <= pages; ++i) {
                chapter = new ChapterLink();
                chapter.name = "\u7B2C " + i + " \u9801";
                chapter.url = url.replace(".html", "_" + i + ".html");
                chapters.add(chapter);
            }
        }
    }



    @Override
    protected String buildSearchUrl(String bookId) {
        // Built on the mobile host from the numeric id returned by getBookId.
        return "http://m.blnovel.com/articleinfo-" +  getBookId(bookId) + ".html";
    }

    @Override
    public String getBookId(String url) {
        final Uri uri = Uri.parse(url);
        // Returns the second path segment, e.g. "/33/33632/" gives "33632"; a URL with fewer than
        // two segments throws.
        return uri.getPathSegments().get(1);
    }

    @Override
    public String resolveUrl(String bookId) {
        final Uri uri = Uri.parse(bookId);
        final List<String> segments = uri.getPathSegments();
        String id1 = null, id2 = null;
        Matcher m;
        // Desktop form: the first two segments must both be all digits to be taken as directory
        // and id.
        if (segments.size() >= 2) {
            if (TextUtils.isDigitsOnly(segments.get(0)) && TextUtils.isDigitsOnly(segments.get(1))) {
                id1 = segments.get(0);
                id2 = segments.get(1);
            }
        } else { // try parsing mobile site urls
            if (uri.getHost().equalsIgnoreCase("m.blnovel.com")) {
                final String last = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
                // Mobile pages: "articleinfo-" and "chapters-" names use the first digit run after
                // a dash, "read-" names the digits between two dashes, and anything else falls
                // back to the aid query parameter.
                if (last.startsWith("articleinfo-") || last.startsWith("chapters-")) {
                    if ((m = Pattern.compile("\\-(\\d+)").matcher(last)).find()) {
                        id2 = m.group(1);
                    }
                } else if (last.startsWith("read-")) {
                    if ((m = Pattern.compile("\\-(\\d+)\\-").matcher(last)).find()) {
                        id2 = m.group(1);
                    }
                } else {
                    id2 = uri.getQueryParameter("aid");
                }
            }
        }
        // Without an id no URL can be built, so null signals an unrecognised link.
        if (id2 == null) {
            return null;
        }
        // The directory is derived from the id by dropping its last three digits: "33632" gives
        // "33", while ids of three digits or fewer give "0".
        if (id1 == null) {
            id1 = "0";
            if (id2.length() > 3) {
                // directory is the id without its last three digits
                id1 = id2.substring(0, id2.length() - 3);
            }
        }
        return "http://www.blnovel.com/" + id1 + "/" + id2 + "/";
    }

    @Override
    public String transformUrl(String novelUrl, boolean needFull) {
        final List<String> segments = Uri.parse(novelUrl).getPathSegments();
        // The cover path repeats the id as the file name with an "s.jpg" suffix, e.g. "/33/33632/"
        // gives ".../33/33632/33632s.jpg".
        if (segments == null || segments.size() <= 1) return null;
        return "http://www.blnovel.com/files/article/image/" + segments.get(0)
                + "/" + segments.get(1) + "/" + segments.get(1) + "s.jpg";
    }


}
