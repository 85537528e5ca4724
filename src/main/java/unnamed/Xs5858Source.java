/*
 * Scrapes a novel site for the NovelSite base: it posts a search form, reads the search, list,
 * chapter index and chapter pages with jsoup, and maps between book URLs and numeric ids. search
 * builds and sends the form, then passes the response to parseSearchResults. Every parse method
 * fills the result object it is given instead of returning a value. buildChapterUrl, resolveUrl
 * and transformUrl share one id scheme, where the book id without its last three digits, or "0"
 * for short ids, is used as a directory prefix.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Xs5858Source extends NovelSite {

    Xs5858Source(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.5858xs.com";
    }

    @Override
    protected String getSiteName() {
        return "58 小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.5858xs.com/197274.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse hr, boolean chapterPage) {
        // Takes the first h1 directly under div.info_box, so pages without that block give a null
        // title.
        Element e = doc.select("div.info_box > h1").first();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int searchtype, String url, String key, boolean chinese, NovelPageResult result) throws IOException {
        final Context context = getContext();

        // When chinese is set, the key passes through ChineseConverter before it is put into the
        // form.
        if (chinese) {
            key = ChineseConverter.getInstance(context).convert(key, false);
        }

        List<FormParam> params = new ArrayList<>();
        // A searchtype of 1 searches by book name, and any other value searches by author.
        if (searchtype == 1) {
            params.add(new FormParam("searchtype", "articlename"));
        } else {
            params.add(new FormParam("searchtype", "author"));
        }
        params.add(new FormParam("searchkey", key));
        params.add(new FormParam("Submit", " 搜 索 "));

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.5858xs.com/modules/article/search.php")
                .addFormParams(params).build();
        SiteResponse response = execute(request);
        // On a failed response, result gets the status message and code, and no parsing is done.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(
            response.getBodyString(),
            response.getFinalUrl()
        );

        Elements table = doc.select("div#content > table.grid > tbody > tr");
        // A single row is only the table header, so result stays empty and gets no next page.
        if (table.size() <= 1) {
            return;
        }

        table.remove(0); // Remove header first
        int size = table.size();
        // Books take two rows each, a data row followed by an optional detail row. After the
        // header is removed, rows 0, 2 and 4 are data rows and rows 1, 3 and 5 are detail rows.
        for (int i = 0; i < size; i += 2) {
            Element row = table.get(i);
            // Column 4 is read below, so rows with fewer than six cells are skipped rather than
            // indexed out of range.
            if (row.children().size() < 6) {
                continue;
            }

            Element link = row.child(0).select("a").first();
            if (link == null) {
                continue;
            }

            Novel novel = new Novel(this);
            novel.name = link.text();
            novel.url = link.absUrl("href");
            novel.intro = row.child(1).text();
            novel.author = row.child(2).text();
            novel.update = row.child(4).text();

            // This bound check covers a last data row that has no detail row after it.
            if (i + 1 < table.size()) {
                row = table.get(i + 1);
                // The detail row replaces the column-1 intro only when its trimmed text is longer
                // than five characters, so short or blank rows keep the original intro.
                if (row.text().trim().length() > 5) {
                    novel.intro = row.text();
                }
            }

            result.novels.add(novel);
        }

        // The next-page link is only looked up when more than one book was parsed. A single hit
        // leaves nextpageurl unset.
        if (result.novels.size() > 1) {
            Element next = doc.select("div.pages a:contains([>])").first();
            if (next != null) {
                result.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseContent(String url, String key, SiteResponse response, boolean image,
                                boolean forceSmall, boolean simpl, ChapterContent content,
                                String key2, ContentResult result) throws IOException {
        String html = response.getBodyString();
        Document doc = HtmlParser.parse(html, response.getFinalUrl());

        Element container = doc.select("div#content").first();
        if (container == null) {
            result.unexpected = true;
            return;
        }

        // The pattern matches each CR or LF on its own. The matcher starts on an empty string and
        // is pointed at the chapter HTML later.
        Pattern p = Pattern.compile("\r|\n");
        Matcher m = p.matcher("");
        // Fieldsets and tables are removed before cleanElement and fixImages run, so their text
        // never reaches the chapter content.
        container.select("fieldset").remove();
        container.select("table").remove();

        cleanElement(container, false);
        fixImages(container, key, image, forceSmall, key2, content, true);

        // The find call's result is not used. replaceAll resets the matcher and replaces every
        // match from the start.
        m.reset(container.html()).find();
        // Removes CR and LF, drops escaped "</p>" text and turns "&amp;" back into "&".
        content.content = m.replaceAll("").replace("&lt;/p&gt;", "").replaceAll("&amp;", "&");
    }

    @Override
    protected void parseNovelList(String key, Document doc, SiteResponse response, NovelListResult result) {
        // The first row is the header and is dropped before the loop.
        Elements table = doc.select("div#content > table > tbody > tr");
        if (table.size() <= 1) {
            return;
        }

        Element e;
        table.remove(0);

        // List keys containing "xiaoshuotoplastupdate" use an eight-cell layout with category,
        // link, intro, author and update in cells 0, 1, 2, 3 and 7. Other lists use seven cells
        // with link, intro, author and update in cells 0, 1, 2 and 5.
        if (key.contains("xiaoshuotoplastupdate")) {
            for (Element row : table) {
                if (row.children().size() < 8) {
                    continue;
                }

                e = row.child(1).select("a").first();
                if (e == null) {
                    continue;
                }

                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.absUrl("href");
                novel.intro = row.child(2).text();
                novel.author = row.child(3).text();
                novel.update = row.child(7).text().trim();
                novel.category = row.child(0).text();

                result.novels.add(novel);
            }
        } else {
            for (Element row : table) {
                if (row.children().size() < 7) {
                    continue;
                }

                e = row.child(0).select("a").first();
                if (e == null) {
                    continue;
                }

                Novel novel = new Novel(this);
                novel.name = e.text();
                novel.url = e.absUrl("href");
                novel.intro = row.child(1).text();
                novel.author = row.child(2).text();
                novel.update = row.child(5).text();

                result.novels.add(novel);
            }
        }

        if (result.novels.size() > 1) {
            e = doc.select("div.pages a:contains([>])").first();
            if (e != null) {
                result.nextpageurl = e.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String key, SiteResponse response, String key2,
                                    List<ChapterLink> list, FetchStatus status) {
        Elements links = doc.select("table.t > tbody > tr a");
        if (links.isEmpty()) {
            return;
        }

        String host = Uri.parse(key).getHost();
        for (Element e : links) {
            String href = e.absUrl("href");
            String link_host = Uri.parse(href).getHost();
            if (link_host != null && link_host.endsWith("www.5858xs.com")) {
                ChapterLink link = new ChapterLink();
                link.name = e.text();
                link.url = replaceUrlHost(href, host);
                list.add(link);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        String bookId = getBookId(url);
        final String bookId1 = bookId.length() > 3 ? bookId.substring(0, bookId.length() - 3) : "0";
        return "http://www.5858xs.com/html/" + bookId1 + "/" + bookId + "/index.html";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Only the host changes to the mobile host. The path and query are kept.
        return replaceUrlHost(url, "m.5858xs.com");
    }

    @Override
    public String getBookId(String id) {
        // The last path segment with ".html" removed, so "197274.html" becomes "197274".
        return Uri.parse(id).getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        // Two shapes are accepted. The first is /html/<prefix>/<id>/..., where the third segment
        // is the id. The second is a single all-digit segment such as /197274.html. Every other
        // path gives null.
        List<String> part = Uri.parse(url).getPathSegments();
        String bookId;
        if (part.size() >= 3) {
            if (part.get(0).equalsIgnoreCase("html")) {
                bookId = part.get(2);
            } else {
                bookId = null;
            }
        } else if (part.size() == 1) {
            String path = part.get(0).replace(".html", "");
            bookId = TextUtils.isDigitsOnly(path) ? path : null;
        } else {
            bookId = null;
        }

        return bookId == null ? null : "http://www.5858xs.com/" + bookId + ".html";
    }

    @Override
    public String transformUrl(String url, boolean small) {
        final String bookId = getBookId(url);
        // The cover follows the same prefix rule, so id 197274 maps to /tu/197/197274/197274s.jpg.
        final String bookId1 = bookId.length() > 3 ? bookId.substring(0, bookId.length() - 3) : "0";
        return "http://www.5858xs.com/tu/" + bookId1 + "/"+ bookId + "/" + bookId + "s.jpg";
    }
}
