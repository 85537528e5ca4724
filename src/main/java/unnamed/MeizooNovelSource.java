/*
 * Adapts a Big5-encoded novel site to the NovelSite framework. search posts a form to the site's
 * search script and passes the response to parseSearchResults, which reads either a result grid
 * or, for a single match, the book page itself. Listing pages share the same grid parsing, while
 * chapter lists and bodies are scraped with jsoup. The Big5 charset is also sent as a request
 * header. resolveUrl, getBookId, buildSearchUrl and transformUrl convert between URL forms using
 * the numeric book id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MeizooNovelSource extends NovelSite {

    public MeizooNovelSource(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.meizoo.com";
    }

    @Override
    protected String getSiteName() {
        return "魅族小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        // Returns a book page on the site as the backup cookie address, used together with
        // needsCookies returning true.
        return "http://www.meizoo.com/book/20797/";
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean keepText) {
        // The title is the trimmed text of div#title, or null when that element is missing.
        Element elem = doc.select("div#title").first();
        return elem == null ? null : elem.text().trim();
    }

    @Override
    protected void search(int type, String category, String q, boolean convert, NovelPageResult result)
            throws IOException {
        Context context = getContext();

        // Search type 2 searches by author; every other type searches by article name.
        String searchType = type == 2 ? "author" : "articlename";
        // Conversion runs before posting, so the form carries the converted key.
        if (convert) q = ChineseConverter.getInstance(context).convert(q, true);

        // The key is sent in POST form fields, with the index page as referrer.
        SiteResponse response = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.meizoo.com/modules/article/search.php")
                .setReferrer("http://www.meizoo.com/index.php")
                .addFormParam(
                        new FormParam("searchtype", searchType),
                        new FormParam("searchkey", q)
                ).build());

        // A non-success response records message and code, and parsing is skipped.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        Element elem = doc.select("div.block > div.blockcontent").first();
        // A notice block containing 修正 is the site's error reply; its text becomes the error
        // message and no results are read.
        if (elem != null && elem.text().contains("修正")) {
            result.errmsg = elem.text();
            result.err = true;
            return;
        }

        Elements items = doc.select("div#content > table.grid > tbody > tr");
        // The first grid row is the header, so at least two rows are needed, and row 0 is removed
        // before the loop.
        if (items.size() > 1) {
            items.remove(0);
            for (Element item : items) {
                Novel novel = new Novel(this);

                // Column 1's first child is the book link. When its aid query value exists, the
                // URL becomes /book/<aid>/ and a cover path is built: aid 20797 gives
                // image/20/20797/20797s.jpg, while aid 797 uses directory 0.
                elem = item.child(1).child(0);
                String url = elem.absUrl("href");
                String aid = Uri.parse(url).getQueryParameter("aid");
                if (aid != null) {
                    url = "http://www.meizoo.com/book/" + aid + "/";
                    novel.cover = "http://www.meizoo.com/files/article/image/"
                            + (aid.length() > 3 ? aid.substring(0, aid.length() - 3) : "0")
                            + "/" + aid + "/" + aid + "s.jpg";
                }

                // Column 0 is the name with column 5 appended in parentheses; column 2 is the
                // author, column 4 the update text, and column 1's text serves as the intro.
                novel.name = item.child(0).text() + " (" + item.child(5).text() + ")";
                novel.url = url;
                novel.intro = item.child(1).text();
                novel.update = item.child(4).text();
                novel.author = item.child(2).text();

                result.novels.add(novel);
            }

            if (result.novels.size() > 1) {
                elem = doc.select("div.pagelink > a.next").first();
                if (elem != null) {
                    // rebuild the next page link with the search key encoded in the site's charset
                    try {
                        StringBuilder url = new StringBuilder();
                        String q = null;
                        // The key comes from the POST form of the request that produced this page
                        // or, for a GET page, from its query decoded with the site encoding;
                        // without a key nextpageurl stays unset.
                        if (response.getRequest().hasFormParams()) {
                            for (FormParam p : response.getRequest().getFormParams()) {
                                if (p.getKey().equals("searchkey")) {
                                    q = p.getValue();
                                    break;
                                }
                            }
                        } else {
                            q = response.findQueryParameter("searchkey", getEncoding());
                        }

                        if (q != null) {
                            // The href's scheme, host and path are kept. searchkey is re-encoded
                            // from the raw key in Big5, while other parameters are copied as the
                            // decoded values Uri returns, joined with & in the order
                            // getQueryParameterNames gives.
                            Uri uri = Uri.parse(elem.absUrl("href"));
                            url.append(uri.getScheme()).append("://");
                            url.append(uri.getHost()).append(uri.getPath()).append("?");

                            int paraidx = 0;
                            Set<String> names = uri.getQueryParameterNames();
                            for (String name : names) {
                                if (paraidx > 0) url.append("&");
                                if (name.equalsIgnoreCase("searchkey")) {
                                    url.append(name).append("=").append(URLEncoder.encode(q, getEncoding()));
                                } else {
                                    url.append(name).append("=").append(uri.getQueryParameter(name));
                                }
                                paraidx ++;
                            }

                            result.nextpageurl = url.toString();
                        }
                    } catch (UnsupportedEncodingException ignore) {}
                }
            }
        } else {
            // a single match shows the book page directly
            elem = doc.select("div.mainDiv").first();
            // Both div.mainDiv and its div.leftDiv must exist, or nothing is added.
            if (elem == null) return;
            elem = elem.select("div.leftDiv").first();
            if (elem == null) return;

            Novel novel = new Novel(this);

            // The first link whose href starts with /book/ gives the book URL; without it no novel
            // is added.
            elem = doc.select("div.mainDiv").first().select("a[href^=/book/]").first();
            if (elem != null) {
                novel.url = elem.absUrl("href");
                novel.name = doc.select("div.mainDiv").first().select("h1.articlename").first().text();

                elem = doc.select("div.mainDiv").first().select("a[href*=userinfo]").first();
                if (elem != null) novel.author = elem.text();
                elem = doc.select("div.mainDiv").first().select("div.rightDiv").first();
                // The intro is the fifth child of div.rightDiv.
                if (elem != null) novel.intro = elem.child(4).text();

                elem = doc.select("div.bodyDiv > div#col1").first();
                if (elem != null) {
                    // The update value is the first run of digits-dash-digits-dash-digits in
                    // div#col1's text, if there is one.
                    Pattern pattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
                    Matcher matcher = pattern.matcher(elem.text());
                    if (matcher.find()) {
                        novel.update = matcher.group();
                    }
                }

                result.novels.add(novel);
            }
        }
    }

    @Override
    protected void parseContent(String bookUrl, String chapterUrl, SiteResponse response, boolean nimg,
                                boolean clean, boolean keepText, ChapterContent content, String cacheDir,
                                ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        Element elem = doc.select("div#content").first();
        if (elem == null) {
            result.unexpected = true;
            return;
        }

        cleanElement(elem, true);

        fixImages(elem, chapterUrl, nimg, clean, cacheDir, content, true);

        // NUL characters are stripped from the HTML after cleaning and image handling.
        content.content = elem.html().replace("\0", "");
    }

    @Override
    protected void parseNovelList(String firstPageUrl, Document doc, SiteResponse response, NovelListResult result) {
        // Listing pages use the search grid: the header row is removed and columns mean the same,
        // but the link is kept as is, with no aid rewriting and no cover.
        Elements items = doc.select("div#content > table.grid > tbody > tr");
        if (items.size() > 1) {
            items.remove(0);
            for (Element item : items) {
                Novel novel = new Novel(this);

                Element elem = item.child(1).child(0);
                String url = elem.absUrl("href");

                novel.name = item.child(0).text() + " (" + item.child(5).text() + ")";
                novel.url = url;
                novel.intro = item.child(1).text();
                novel.update = item.child(4).text();
                novel.author = item.child(2).text();

                result.novels.add(novel);
            }

            if (result.novels.size() > 1) {
                // 尝试找下一页按钮
                Element elem = doc.select("div.pagelink > a.next").first();
                if (elem != null) {
                    // A next link is set only when more than one novel was parsed and an a.next
                    // anchor exists.
                    result.nextpageurl = elem.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String cacheDir,
                                 List<ChapterLink> links, FetchStatus status) {
        // Chapters sit in ul.zlt_box, with div#title directly under body as the fallback; with
        // neither, links is left unchanged.
        Element box = doc.select("ul.zlt_box").first();
        if (box == null) {
            box = doc.select("body > div#title").first();
            if (box == null) {
                return;
            }
        }

        Elements items = box.children();
        if (items.isEmpty()) return;

        for (Element item : items) {
            // Children with class qc and blank children are skipped. zp_list_title children become
            // headings with a name and no url; the others need an anchor for name and absolute
            // URL.
            if (item.hasClass("qc")) continue;
            String text = item.text().trim();
            if (text.length() == 0) continue;

            ChapterLink link = new ChapterLink();
            if (item.hasClass("zp_list_title")) {
                link.name = text;
            } else {
                Element elem = item.select("a").first();
                if (elem == null) continue;

                link.name = elem.text();
                link.url = elem.absUrl("href");
            }

            links.add(link);
        }
    }

    @Override
    public String getEncoding() {
        return "big5";
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        String id = getBookId(bookUrl);
        // Maps the id to book_<id>.html, or returns bookUrl when getBookId yields null.
        return id == null ? bookUrl : "http://www.meizoo.com/book_" + id + ".html";
    }

    @Override
    public String getBookId(String url) {
        // Takes the second path segment, so /book/20797/ gives 20797; the URL needs at least two
        // path segments.
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String id = null;
        // Only the lowercased first path segment decides the form. modules paths read bid, then
        // id, then aid from the query.
        if (segs.size() >= 1) {
            String seg = segs.get(0).toLowerCase();
            if (seg.equalsIgnoreCase("modules")) {
                id = uri.getQueryParameter("bid");
                if (id == null) id = uri.getQueryParameter("id");
                if (id == null) id = uri.getQueryParameter("aid");
            } else if (seg.startsWith("book")) {
                // When the first segment starts with book, the id query parameter is used, else
                // the first digit run in that segment (book_20797.html gives 20797), else the
                // first digit run in the second segment (/book/20797/ gives 20797).
                id = uri.getQueryParameter("id");
                if (id == null) {
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(seg);
                    if (matcher.find()) {
                        id = matcher.group();
                    } else if (segs.size() >= 2) {
                        matcher = pattern.matcher(segs.get(1));
                        if (matcher.find()) {
                            id = matcher.group();
                        }
                    }
                }
            }
        }

        // Unrecognised URLs give null instead of a canonical /book/<id>/ address.
        return id == null ? null : "http://www.meizoo.com/book/" + id + "/";
    }

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // Every request carries a header naming big5 as the user charset, matching getEncoding.
        headers.put("jieqiUserCharset", "big5");
    }

    @Override
    public String transformUrl(String imgsrc, boolean text) {
        Uri uri = Uri.parse(imgsrc);
        List<String> segs = uri.getPathSegments();
        // The last path segment is the id, and that id minus its last three characters is the
        // directory, so /book/20797/ gives image/20/20797/20797s.jpg. An id of three or fewer
        // characters uses directory 0, and a single segment or none gives null.
        return segs == null || segs.size() <= 1 ? null
                : "http://www.meizoo.com/files/article/image/"
                + (segs.get(segs.size() - 1).length() > 3
                ? segs.get(segs.size() - 1).substring(0, segs.get(segs.size() - 1).length() - 3)
                : "0")
                + "/" + segs.get(segs.size() - 1) + "/" + segs.get(segs.size() - 1) + "s.jpg";
    }
}
