/*
 * Adapts a second GBK-encoded novel site to the NovelSite base: it submits searches as form
 * parameters, and reads result tables, browse lists, chapter lists and chapter text with jsoup
 * selectors. Book URLs follow a /<bucket>/<id>/ layout, where the bucket is the id minus its last
 * three digits, or "0" when the id has three digits or fewer. The search parser, resolveUrl and
 * transformUrl each apply that rule. When a search returns too few table rows, the page is read
 * instead as a single book's detail page.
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

/**
 * 暖色小説網
 */
public class NsxsSite extends NovelSite {

    public NsxsSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.nsxs.org";
    }

    @Override
    protected String getSiteName() {
        return "\u6696\u8272\u5c0f\u8aaa\u7db2";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.nsxs.org/29/29401/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resolvedUrl, boolean isShort) {
        Element ele = doc.select("div#smallcons > h1").first();
        // Returns null when there is no div#smallcons > h1.
        return ele == null ? null : ele.text().trim();
    }

    @Override
    protected void search(int by, String url, String keyword, boolean translate, NovelPageResult result) throws IOException {
        Context context = getContext();
        if (translate) {
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }

        // A by value of 1 searches by article name; any other value searches by author.
        FormParam p1;
        if (by == 1) {
            p1 = new FormParam("searchtype", "articlename");
        } else {
            p1 = new FormParam("searchtype", "author");
        }

        // The keyword is passed as a form parameter here rather than percent-encoded into the URL,
        // after the optional conversion above.
        FormParam p2 = new FormParam("searchkey", keyword);
        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.nsxs.org/modules/article/search.php")
                .setReferrer("http://www.nsxs.org/")
                .addFormParam(p1, p2).build();

        // A failed response fills err and an errmsg of the form "message (code)" instead of
        // parsing.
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
        Elements eles = doc.select("div#conn > table.grid > tbody > tr");
        // More than one table row is needed to treat the page as a result list; otherwise the else
        // branch reads it as a book detail page.
        if (eles.size() > 1) {
            for (Element ele : eles) {
                // Rows whose first cell has no anchor are skipped. Name, intro, author and update
                // come from cells 0, 1, 2 and 4.
                Element link = ele.child(0).select("a").first();
                if (link != null) {
                    Novel novel = new Novel(this);
                    novel.name = link.text().trim();

                    String lastPathSegment = Uri.parse(link.absUrl("href")).getLastPathSegment().replace(".html", "");

                    // compose the book url
                    String BASE_URL = "http://www.nsxs.org/";
                    String p1 = "0";
                    if (lastPathSegment.length() > 3) {
                        p1 = lastPathSegment.substring(0, lastPathSegment.length() - 3);
                    }

                    novel.url = BASE_URL + p1 + "/" + lastPathSegment + "/";
                    novel.intro = ele.child(1).text().trim();
                    novel.author = ele.child(2).text().trim();
                    novel.update = ele.child(4).text().trim();
                    result.novels.add(novel);
                }
            }

            if (result.novels.size() > 1) {
                // find the link to the next page
                Element a = doc.select("div.pagelink > a.next").first();
                if (a == null) {
                    // maybe the last anchor element is the next page url
                    a = doc.select("div.pagelink > a").last();
                    // A fallback link pointing back to the page just fetched is dropped, so the
                    // same page is not requested again.
                    if (a != null && a.absUrl("href").equals(resolvedUrl.getFinalUrl())) a = null;
                }

                if (a != null) {
                    // A link labelled "1" leads back to the first page and is not used as the next
                    // page.
                    if (!a.text().trim().equals("1"))
                        result.nextpageurl = a.absUrl("href");
                }
            }
        } else {
            // Read as a single book's detail page. The reader link is required for the novel's
            // URL, and the h1 name is also required; without the name the method returns without
            // adding anything.
            Element div = doc.select("div#bookinfo").first();
            if (div != null) {
                Element a = div.select("div.bookleft div#reader > a").first();
                if (a != null) {
                    Novel novel = new Novel(this);
                    novel.url = a.absUrl("href");

                    Element ele = div.select("div#bookimg > img").first();
                    if (ele != null) {
                        novel.cover = ele.absUrl("src");
                    }

                    ele = div.select("div.bookright > h1").first();
                    if (ele != null) {
                        novel.name = ele.text().trim();
                    } else {
                        return;
                    }

                    ele = div.select("div#author > a").first();
                    if (ele != null) {
                        novel.author = ele.text().trim();
                    }

                    ele = div.select("div#bookintro").first();
                    if (ele != null) {
                        novel.intro = ele.text().trim();
                    }

                    ele = div.select("div#pd_r > span.pd_r").first();
                    if (ele != null) {
                        novel.category = ele.text().trim();
                    }

                    result.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse resolvedUrl, boolean isPreferText, boolean isWebp, boolean isSaveData, ChapterContent chapterContent, String cookies, ContentResult result) throws IOException {
        // A missing div#content sets result.unexpected and leaves chapterContent unchanged.
        Element content = HtmlParser.parse(resolvedUrl.getBodyString(), resolvedUrl.getFinalUrl()).select("div#content").first();
        if (content == null) {
            result.unexpected = true;
            return;
        }

        final Matcher m = Pattern.compile("\r|\n").matcher("");

        // Every anchor is removed from the body before cleaning.
        content.select("a").remove();

        cleanElement(content, true);
        fixImages(content, baseUrl, isPreferText, isWebp, cookies, chapterContent, true);
        // The matcher is reset onto the serialized HTML so that replaceAll below removes every
        // carriage return and line feed from it.
        m.reset(content.html()).find();

        chapterContent.content = m.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resolvedUrl, NovelListResult result) {
        Elements list = doc.select("div#sitebox > dl");
        // Each dl is one book. The h3 title link and the dd.book_des link are both required; the
        // update, author, intro and cover are optional.
        if (!list.isEmpty()) {
            Element eleechild;
            for (Element ele : list) {
                eleechild = ele.select("h3 > a").first();
                if (eleechild != null) {// title
                    Novel novel = new Novel(this);
                    novel.name = eleechild.text().trim();

                    eleechild = ele.select("dd.book_des > a").first();
                    if (eleechild != null) {
                        novel.url = eleechild.absUrl("href");
                    } else {
                        continue;
                    }

                    eleechild = ele.select("h3 > span").first();
                    if (eleechild != null) {
                        novel.update = eleechild.text().trim();
                    }

                    eleechild = ele.select("dd.book_other > span").first();
                    if (eleechild != null) {
                        novel.author = eleechild.text().trim();
                    }

                    eleechild = ele.select("dd.book_des").first();
                    if (eleechild != null) {
                        novel.intro = eleechild.text().trim();
                    }

                    eleechild = ele.select("dt > a > img").first();
                    if (eleechild != null) {
                        // cover
                        novel.cover = eleechild.absUrl("src");
                    }

                    result.novels.add(novel);

                }
            }

            // The same next-page rule as the search results, without the check for a "1" label.
            if (result.novels.size() > 1) {
                // find the link to the next page
                Element a = doc.select("div.pagelink > a.next").first();
                if (a == null) {
                    a = doc.select("div.pagelink > a").last();
                    if (a != null && a.absUrl("href").equals(resolvedUrl.getFinalUrl())) a = null;
                }

                if (a != null) {
                    result.nextpageurl = a.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resolvedUrl, String cookies, List<ChapterLink> chapterLinks, FetchStatus status) {
        Elements list = doc.select("div#readerlist > ul > li");
        if (!list.isEmpty()) {
            for (Element ele : list) {
                // An li that holds an h3 becomes a volume heading with a name and no URL.
                // Otherwise its first anchor becomes a chapter, and an li with neither is skipped.
                Element t = ele.select("h3").first();
                if (t == null) {
                    t = ele.select("a").first();
                    if (t == null) {
                        continue;
                    }

                    ChapterLink link = new ChapterLink();
                    link.name = t.text();
                    link.url = t.absUrl("href");
                    chapterLinks.add(link);
                } else {
                    ChapterLink link = new ChapterLink();
                    link.name = t.text();

                    chapterLinks.add(link);
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Builds the book info page from path segment 1, so "/12/12345/" gives "/book/12345.html".
        return "http://www.nsxs.org/book/" + Uri.parse(url).getPathSegments().get(1) + ".html";
    }

    @Override
    public String getBookId(String url) {
        final List<String> segments = Uri.parse(url).getPathSegments();
        // Joins the first two path segments, so "/12/12345/" gives "12_12345".
        return segments.get(0) + "_" + segments.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);

        // mobile pages carry the book id in a query parameter
        String lastPathSegment;
        // On the mobile host the id comes from the "id" query parameter on wapinfo pages and from
        // "aid" on all other mobile pages; on the desktop host it is the last path segment without
        // ".html".
        if (uri.getHost().startsWith("m.nsxs")) {
            if (url.contains("wapinfo")) {
                lastPathSegment = uri.getQueryParameter("id");
            } else {
                lastPathSegment = uri.getQueryParameter("aid");
            }
        } else {
            lastPathSegment = uri.getLastPathSegment() == null ? null : uri.getLastPathSegment().replace(".html", "");
        }
        // Returns null when no id could be found.
        if (lastPathSegment == null) return null;

        String p2 = "0";
        if (lastPathSegment.length() > 3) {
            p2 = lastPathSegment.substring(0, lastPathSegment.length() - 3);
        }

        return "http://www.nsxs.org/" + p2 + "/" + lastPathSegment + "/";
    }

    @Override
    public String transformUrl(String url, boolean isWebp) {
        String na = null;
        // Produces a cover URL only when isWebp is true, and null otherwise.
        if (!isWebp) return null;

        Uri uri = Uri.parse(url);
        // Path segment 1 is the id. "12345" maps to image bucket "12", and an id of three digits
        // or fewer maps to bucket "0".
        String a = uri.getPathSegments().get(1);
        if (a.length() > 3) {
            na = "http://www.nsxs.org/files/article/image/" + a.substring(0, a.length() - 3) + "/" + a + "/" + a + "s.jpg";
        } else {
            na = "http://www.nsxs.org/files/article/image/0/" + a + "/" + a + "s.jpg";
        }

        return na;
    }
}
