/*
 * Adapts one GBK-encoded novel site to the shared NovelSite base: it turns a keyword into a search
 * URL, and reads search results, browse lists, chapter lists, chapter bodies and titles from jsoup
 * documents using fixed CSS selectors. Book pages follow a /book/<bucket>/<id>/ path, where the
 * bucket is the numeric id minus its last three digits, or "0" when the id has three digits or
 * fewer. resolveUrl, getBookId, buildSearchUrl, transformUrl and parseChapterList all rebuild URLs
 * from that layout, moving between the desktop, info and content hosts by path segment. The class
 * holds no state of its own beyond what the base class keeps.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 去米花書庫
 */
public class MihuaSite extends NovelSite {

    public MihuaSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "book.mihua.net";
    }

    @Override
    protected String getSiteName() {
        return "\u53bb\u7c73\u82b1\u66f8\u5eab";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.7mihua.com/book/26/26113/index.html";
    }

    @Override
    protected int getTimeoutMs() {
        // Ninety seconds per request.
        return 90000;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resolvedUrl, boolean isShort) {
        // Returns null when the page has no div#title > h1, so callers must allow for a missing
        // title.
        Element ele = doc.select("div#title > h1").first();
        String title = null;
        if (ele != null) {
            // The heading goes through the converter only when isTraditionalChinese() returns true;
            // otherwise it is kept as written.
            boolean convert = isTraditionalChinese();
            ChineseConverter converter = ChineseConverter.getInstance(getContext());
            if (convert) {
                title = converter.convert(ele.text().trim(), true);
            } else {
                title = ele.text().trim();
            }
        }
        return title;
    }

    @Override
    protected void search(int by, String url, String keyword, boolean translate, NovelPageResult result) throws IOException {
        Context context = getContext();
        if (translate) {
            // Conversion runs on the raw keyword, before it is percent-encoded in the site
            // encoding.
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }
        // Encodes with getEncoding(), so the keyword bytes are GBK and not UTF-8.
        String encodedKeyword = URLEncoder.encode(keyword, getEncoding());
        // A by value of 1 selects a title search; any other value falls through to an author
        // search.
        if (by == 1) {
            url = "http://www.7mihua.com/mcms/search.php?by=title&kw=" + encodedKeyword + "&Submit=%CB%D1%CB%F7";
        } else {
            // by author
            url = "http://www.7mihua.com/mcms/search.php?by=author&kw=" + encodedKeyword + "&Submit=%CB%D1%CB%F7";
        }

        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        // On a non-success status no parsing happens; err is set and errmsg takes the form
        // "message (code)".
        SiteResponse response = execute(request);
        if (response.isSuccessful()) {
            parseSearchResults(response, result);
        } else {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resolvedUrl, NovelPageResult result) {
        Document doc = HtmlParser.parse(resolvedUrl.getBodyString(), resolvedUrl.getFinalUrl());
        // Each li is one hit: child 0 holds the cover link and child 1 holds the title, author
        // span, intro and date.
        Elements eles = doc.select("div.search_cont > ul > li");
        if (eles.size() > 0) {
            // Matches the first run of three hyphen-joined digit groups in the entry text, which
            // becomes the update field.
            Pattern p = Pattern.compile("\\d+\\-\\d+\\-\\d+");
            for (Element ele : eles) {
                // Entries with fewer than two children are skipped, since child(1) would not
                // exist.
                if (ele.children().size() >= 2) {
                    Element eleechild = ele.child(1);
                    Element a = eleechild.select("div.search_title a").first();
                    if (a != null) {
                        Novel novel = new Novel(this);
                        novel.url = a.absUrl("href");
                        novel.name = a.text();

                        Element span = eleechild.select("div.search_title > span").first();
                        if (span != null) {
                            // Drops the author label so only the name is kept.
                            novel.author = span.text().replace("作者：", "");
                        }

                        Element intro = eleechild.select("p.search_intro").first();
                        if (intro != null) {
                            novel.intro = intro.text();
                        }

                        Matcher m = p.matcher(eleechild.text());
                        if (m.find()) {
                            novel.update = m.group();
                        }

                        // Reuses the variable a for the cover image; the cover is optional and a
                        // missing one leaves novel.cover unset.
                        a = ele.child(0).select("a > img").first();
                        if (a != null) {
                            novel.cover = a.absUrl("src");
                        }

                        result.novels.add(novel);
                    }
                }
            }

            // Pagination is looked for only when this page produced more than one novel.
            if (result.novels.size() > 1) {
                // Takes the last pager anchor whose text contains ">", and ignores it when its
                // label is exactly "1".
                Element a = doc.select("div.search_page > div.pages > a:contains(>)").last();
                if (a != null && !a.text().trim().equals("1")) {
                    try {
                        Uri uri = Uri.parse(a.absUrl("href"));
                        String by = uri.getQueryParameter("by");
                        // getQueryParameter returns decoded values, so kw and Submit are encoded
                        // again with the site encoding before the next-page URL is rebuilt from
                        // by, kw, Submit and page.
                        String kw = URLEncoder.encode(uri.getQueryParameter("kw"), getEncoding());
                        String page = uri.getQueryParameter("page");
                        String submit = URLEncoder.encode(uri.getQueryParameter("Submit"), getEncoding());
                        result.nextpageurl = "http://www.7mihua.com/mcms/search.php?by=" + by + "&kw=" + kw + "&Submit=" + submit + "&page=" + page;
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse resolvedUrl, boolean isPreferText, boolean isWebp, boolean isSaveData, ChapterContent chapterContent, String cookies, ContentResult result) throws IOException {
        // A page without div#viewbook sets result.unexpected and leaves chapterContent untouched.
        Element ele = HtmlParser.parse(resolvedUrl.getBodyString(), resolvedUrl.getFinalUrl()).select("div#viewbook").first();
        if (ele == null) {
            result.unexpected = true;
            return;
        }

        // The pager, title and footer blocks are removed before cleaning, so their text does not
        // become part of the chapter body.
        ele.select("div.next_page").remove();
        ele.select("div#title").remove();
        ele.select("div#footlink").remove();

        cleanElement(ele, true);
        fixImages(ele, baseUrl, isPreferText, isWebp, cookies, chapterContent, true);

        chapterContent.content = ele.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resolvedUrl, NovelListResult result) {
        // The first matched row is removed before the loop, and more than one row is needed to
        // start; rows with fewer than five cells are skipped.
        Elements eles = doc.select("div#books_list table.grid > tbody > tr");
        if (eles.size() > 1) {
            eles.remove(0);
            for (Element ele : eles) {
                if (ele.children().size() >= 5) {
                    Novel novel = new Novel(this);
                    novel.name = ele.child(0).text();

                    // Rows whose first cell has no anchor are skipped, because a novel needs a
                    // URL.
                    Element a = ele.child(0).select("a").first();

                    if (a != null) {
                        novel.url = a.absUrl("href");
                    } else {
                        continue;
                    }

                    novel.author = ele.child(1).text();
                    // ownText keeps only the cell's direct text, without text from nested
                    // elements.
                    novel.intro = ele.child(2).ownText();
                    novel.update = ele.child(4).text();

                    result.novels.add(novel);
                }
            }

            if (result.novels.size() > 1) {
                // The text of a.last is read as the total page count.
                Element a = doc.select("a.last").first();
                if (a != null) {
                    try {
                        int page = Integer.parseInt(a.text().trim());

                        // The current page number comes from the URL's last segment: for
                        // ".../3.html" it is 3, and an empty segment counts as page 1.
                        String last = Uri.parse(url).getLastPathSegment().replace(".html", "");
                        int currentPage = 1;
                        if (!TextUtils.isEmpty(last)) {
                            currentPage = Integer.parseInt(last);
                        }

                        // i.e. current page is 2, total page is 5
                        // current page + 1 = 3, that is the next page
                        if ((currentPage + 1) <= page) {
                            currentPage++;
                            // With current page 3 and a total of 5, the first "<digits>.html" in
                            // the URL becomes "4.html". A non-numeric label or segment is caught
                            // as NumberFormatException and leaves nextpageurl null.
                            result.nextpageurl = url.replaceFirst("\\d+.html", currentPage + ".html");
                        }
                    } catch (NumberFormatException e) {
                    }
                }

            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resolvedUrl, String cookies, List<ChapterLink> chapterLinks, FetchStatus status) {
        // Uses the last div#area on the page, and reads its direct children in document order.
        Element children = doc.select("div#area").last();
        if (children != null) {
            Elements eles = children.children();

            if (eles.size() > 1) {
                String host = Uri.parse(url).getHost();
                ChapterLink chapter;
                Elements es;
                // A single matcher is created here and reset for each href; group 1 captures the
                // chapter number in a ".html#N" fragment.
                Matcher matcher = Pattern.compile("\\.html#(\\d+)").matcher("");
                String bookId = getBookId(url);
                // Bucket rule: for id "12345" mb is "12", and for an id of three digits or fewer
                // it stays "0".
                String mb = "0";
                if (bookId.length() > 3) {
                    mb = bookId.substring(0, bookId.length() - 3);
                }
                for (Element t : eles) {
                    // Only ul lists and elements with class "volume" are used; all other children
                    // are ignored.
                    if (t.outerHtml().startsWith("<ul") || t.hasClass("volume")) {
                        if (t.hasClass("volume")) {
                            // A volume heading is added as a ChapterLink with a name and no url,
                            // which keeps it in sequence between chapters.
                            chapter = new ChapterLink();
                            chapter.name = t.text();
                            chapterLinks.add(chapter);
                        } else {
                            es = t.select("li > a");
                            if (es.size() != 0) {
                                for (Element e : es) {
                                    chapter = new ChapterLink();
                                    chapter.name = e.text();
                                    final String href = e.absUrl("href");
                                    if (matcher.reset(href).find()) {
                                        chapter.url = "http://" + host + "/book/" + mb + "/" + bookId + "/" + matcher.group(1) + ".html";
                                    } else {
                                        // Links without the fragment form keep their path and only
                                        // take on the list page's host.
                                        chapter.url = replaceUrlHost(href, host);
                                    }

                                    chapterLinks.add(chapter);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        // Used to encode search keywords, both in the first query and when the next-page URL is
        // rebuilt.
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String bookId) {
        // Keeps the path of the given value and moves it to the chapter-list host.
        return replaceUrlHost(bookId, "www.7mihua.com");
    }

    @Override
    protected String buildContentUrl(String bookId) {
        // Keeps the path of the given value and moves it to the content host.
        return replaceUrlHost(bookId, "b.mihua.net");
    }

    @Override
    protected String buildSearchUrl(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        // URLs with three or fewer path segments come back unchanged. For
        // "/book/12/12345/index.html" the result is the info page "/book/info/12/12345.html".
        if (segments != null && segments.size() > 2) {
            url = "http://b.mihua.net/book/info/" + segments.get(1) + "/" + segments.get(2) + ".html";
        }

        return url;
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        // A subid query parameter takes priority. Without one, the third path segment is used, so
        // "/book/12/12345/index.html" gives "12345".
        String bookId = uri.getQueryParameter("subid");
        if (TextUtils.isEmpty(bookId)) {
            bookId = uri.getPathSegments().get(2);
        }

        return bookId;
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> list = uri.getPathSegments();

        String a = "0", f = "";
        // Three URL shapes are accepted. "/book/info/12/12345.html" gives bucket 12 and id 12345.
        // A mobile-theme URL takes the id from subid and derives the bucket from it. Anything else
        // reads the bucket and id from path segments 1 and 2.
        if (url.contains("/book/info/")) {
            a = list.get(2);
            f = list.get(3).replace(".html", "");
        } else if (url.contains("/themes/mobile")) {
            f = uri.getQueryParameter("subid");

            // A subid of three digits or fewer keeps the bucket "0" set above.
            if (f.length() > 3) {
                a = f.substring(0, f.length() - 3);
            }
        } else {
            a = list.get(1);
            f = list.get(2);

        }

        return "http://www.7mihua.com/book/" + a + "/" + f + "/index.html";
    }

    @Override
    public String transformUrl(String url, boolean isWebp) {
        Uri uri = Uri.parse(url);

        String na = null;
        List<String> list = uri.getPathSegments();
        // isWebp is not consulted. A URL with three or fewer path segments yields null. Otherwise
        // ".../12/12345/..." maps to the cover image "files/article/image/12/12345/12345s.jpg".
        if (list != null && list.size() > 2) {
            String id = list.get(2);
            na = "http://www.7mihua.com/files/article/image/" + list.get(1) + "/" + id + "/" + id + "s.jpg";
        }

        return na;
    }
}
