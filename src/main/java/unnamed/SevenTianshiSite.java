/*
 * Scrapes a GBK-encoded light-novel site: it posts searches, parses result lists, category lists,
 * the book info page, volume-grouped tables of contents and chapter bodies. search passes the
 * response to parseSearchResults, which reports a site error block, parses a result list, or falls
 * back to a single book page. Search and category entries take their book URL and, if needed,
 * cover from an "id" query parameter, mapped to "files/article/html/<dir>/<id>/index.html". Here
 * <dir> is the id without its last three digits, or "0". Entries without such an id are dropped.
 * The URL helpers read the folder and id from path segments 3 and 4.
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

public class SevenTianshiSite extends NovelSite {

    public SevenTianshiSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.7tianshi.com";
    }

    @Override
    protected String getSiteName() {
        return "天使輕小說";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.7tianshi.com/files/article/html/1/1907/index.html";
    }

    @Override
    protected String parseTitle(Document body, SiteResponse res, boolean changeTextSource) {
        Element titleElement = body.select("div.teinfotxt > div > h1").first();
        return titleElement == null ? null : titleElement.text().trim();
    }

    @Override
    protected void search(
            int searchType,
            String charset,
            String keyword,
            boolean lightNovelOnly,
            NovelPageResult npr) throws IOException {
        final Context context = getContext();
        if (lightNovelOnly) {
            keyword = ChineseConverter.getInstance(context).convert(keyword, false);
        }
        List<FormParam> params = new ArrayList<FormParam>();
        // Only type 1 searches by title; every other value searches by author.
        if (searchType == 1) {
            params.add(new FormParam("searchtype", "articlename"));
        } else {
            params.add(new FormParam("searchtype", "author"));
        }
        params.add(new FormParam("Submit", "搜 索"));
        params.add(new FormParam("searchkey", keyword));
        SiteResponse res = execute(
                new SiteRequest.RequestBuilder()
                        .setUrl("http://www.7tianshi.com/modules/article/search.php")
                        .addFormParams(params)
                        .build());
        if (!res.isSuccessful()) {
            npr.err = true;
            npr.errmsg = res.message() + " (" + res.code() + ")";
            return;
        }
        parseSearchResults(res, npr);
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult npr) {
        Document body = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Element errorInfo = body.select("div.blockcontent > div").first();
        if (errorInfo != null) {
            npr.err = true;
            npr.errmsg = errorInfo.text();
        } else {
            Elements lis = body.select("ul.listsc > li");
            if (lis.size() > 0) {
                for (Element li : lis) {
                    Elements dds = li.select("dd");
                    // Each list item needs at least two dd cells: the first holds the title link
                    // and the second the author.
                    if (dds.size() < 2) {
                        continue;
                    }
                    Element itemNameElement = dds.get(0).select("a").first();
                    if (itemNameElement == null) {
                        continue;
                    }
                    Novel novel = new Novel(this);
                    novel.name = itemNameElement.text();
                    String url = itemNameElement.attr("href");
                    novel.author = dds.get(1).text();
                    Element coverElement = li.child(0).select("img").first();
                    if (coverElement != null) {
                        novel.cover = coverElement.attr("src");
                    }
                    // The book URL is rebuilt from the link's "id" query parameter, e.g. id 2236
                    // gives folder "2" and 775 gives "0"; a link without an id leaves novel.url
                    // null and the entry is dropped below.
                    Uri uri = Uri.parse(url);
                    String id = uri.getQueryParameter("id");
                    if (id != null) {
                        String dir;
                        if (id.length() > 3) {
                            dir = id.substring(0, id.length() - 3);
                        } else {
                            dir = "0";
                        }
                        if (novel.cover == null) {
                            // http://www.7tianshi.com/files/article/image/1/1775/1775s.jpg
                            novel.cover = "http://www.7tianshi.com/files/article/image/" + dir + "/" + id + "/" + id + "s.jpg";
                        }
                        // http://www.7tianshi.com/files/article/html/2/2236/index.html
                        novel.url = "http://www.7tianshi.com/files/article/html/" + dir + "/" + id + "/index.html";
                    }
                    if (novel.url != null) {
                        npr.novels.add(novel);
                    }
                }
                if (npr.novels.size() > 1) {
                    Element nextPageA = body.select("div.pagelink > a.next").first();
                    if (nextPageA == null) {
                        nextPageA = body.select("div.pagelink > a").last();
                    }
                    // Unlike the other paging checks, the link is compared with its own base URI,
                    // and a link reading "1" is also rejected.
                    if (nextPageA != null && !nextPageA.absUrl("href").equals(nextPageA.baseUri()) && !nextPageA.text().trim().equals("1")) {
                        npr.nextpageurl = nextPageA.attr("href");
                    }
                }
            } else {
                // Single-book page: the entry is abandoned without adding anything when the button
                // link or the h1 name is missing.
                Element div_info = body.select("div#content div.info").first();
                if (div_info != null) {
                    Novel novel = new Novel(this);
                    Element novelInfoElement = body.select("div.infoto > div.btn2 > a").first();
                    if (novelInfoElement == null) {
                        return;
                    }
                    novel.url = novelInfoElement.attr("href");
                    Element coverElement = div_info.select("div.infoimg > img").first();
                    if (coverElement != null) {
                        novel.cover = coverElement.attr("src");
                    }
                    Element nameElement = div_info.select("div.infotxt > h1").first();
                    if (nameElement == null) {
                        return;
                    }
                    novel.name = nameElement.text();
                    // infotxt exists because the h1 was found inside it; it needs at least three
                    // children, or child(2) throws.
                    Element infotxt = div_info.select("div.infotxt").first();
                    Element p1 = infotxt.child(1);//分类
                    // Category is the text between "作品分类：" and "作者", and the author is everything
                    // after "作者："; for "作品分类：奇幻 作者：某人" these give "奇幻" and "某人".
                    Matcher m1 = Pattern.compile("作品分类：(.+)作者").matcher(p1.text());
                    if (m1.find()) {
                        novel.category = m1.group(1).trim();
                    }
                    Matcher m2 = Pattern.compile("作者：(.+)").matcher(p1.text());
                    if (m2.find()) {
                        novel.author = m2.group(1).trim();
                    }
                    //更新时间
                    Element p2 = infotxt.child(2);
                    Matcher m3 = Pattern.compile("更新时间：(\\d+\\-\\d+\\-\\d+)").matcher(p2.text());
                    if (m3.find()) {
                        novel.update = m3.group(1).trim();
                    }
                    // The last child of the info text block is used as the intro.
                    novel.intro = infotxt.child(infotxt.children().size() - 1).text().trim();
                    npr.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseContent(
            String chapterCharset,
            String url,
            SiteResponse res,
            boolean isOnlyImage,
            boolean isLightNovelMode,
            boolean isKeepImg,
            ChapterContent cc,
            String chapterName,
            ContentResult crc) throws IOException {
        Document body = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Element contentElement = body.select("div#contenttxt").first();
        if (contentElement == null) {
            crc.unexpected = true;
            return;
        }
        // Unwrapping keeps the images inside div.divimage but removes the wrapper divs before
        // cleanElement and fixImages run.
        contentElement.select("div.divimage").unwrap();
        cleanElement(contentElement, true);
        fixImages(
                contentElement,
                url,
                isOnlyImage,
                isLightNovelMode,
                chapterName,
                cc,
                true);
        cc.content = contentElement.html();
    }

    @Override
    protected void parseNovelList(
            String charset,
            Document doc,
            SiteResponse response,
            NovelListResult nlr) {
        Elements lis = doc.select("ul.list > li");
        if (lis.isEmpty()) {
            return;
        }
        for (Element li : lis) {
            Elements divs = li.select("dd");
            if (divs.size() < 4) {
                continue;
            }
            Element itemNameElement = divs.get(0).select("a").first();
            if (itemNameElement == null) {
                continue;
            }
            Novel novel = new Novel(this);
            novel.name = itemNameElement.text();
            String url = itemNameElement.attr("href");
            novel.author = divs.get(1).text().replace("作者:", "");

            Element introElement = divs.get(3);
            // Links inside the intro cell are removed before its text is taken, so their text does
            // not end up in the intro.
            introElement.select("a").remove();
            novel.intro = introElement.text().replace("简介:", "");

            Element coverElement = li.child(0).select("img").first();
            if (coverElement != null) {
                novel.cover = coverElement.attr("src");
            }

            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            if (id != null) {
                String dir;
                if (id.length() > 3) {
                    dir = id.substring(0, id.length() - 3);
                } else {
                    dir = "0";
                }
                if (novel.cover == null) {
                    // http://www.7tianshi.com/files/article/image/1/1775/1775s.jpg
                    novel.cover = "http://www.7tianshi.com/files/article/image/" + dir + "/" + id + "/" + id + "s.jpg";
                }
                // http://www.7tianshi.com/files/article/html/2/2236/index.html
                novel.url = "http://www.7tianshi.com/files/article/html/" + dir + "/" + id + "/index.html";
            }
            if (novel.url != null) {
                nlr.novels.add(novel);
            }
        }
        // Paging runs only after two or more novels, with the same next-link rules as the search
        // results.
        if (nlr.novels.size() > 1) {
            Element nextPageA = doc.select("div.pagelink > a.next").first();
            if (nextPageA == null) {
                nextPageA = doc.select("div.pagelink > a").last();
            }
            if (nextPageA != null && !nextPageA.absUrl("href").equals(nextPageA.baseUri()) && !nextPageA.text().trim().equals("1")) {
                nlr.nextpageurl = nextPageA.attr("href");
            }
        }
    }

    @Override
    protected void parseChapterList(
            Document doc,
            String charset,
            SiteResponse response,
            String bookUrl,
            List<ChapterLink> rawUrls,
            FetchStatus status) {
        Elements divs = doc.select("div.telist > div");
        if (divs.isEmpty()) {
            return;
        }
        // div.tetitle: name
        // div.telieb: toc
        for (Element div : divs) {
            if (div.hasClass("tetitle")) {
                Element itemNameElement = div.select("div.l").first();
                if (itemNameElement == null) {
                    continue;
                }
                // The heading is the first li without class "ico1", or the whole div.l text if
                // every li has it; a div.l with no li adds no heading.
                Elements icos = itemNameElement.select("li");
                if (icos.size() > 0) {
                    // Get item name
                    Element targetIcoElement = null;
                    for (Element ico : icos) {
                        if (!ico.hasClass("ico1")) {
                            targetIcoElement = ico;
                            break;
                        }
                    }
                    if (targetIcoElement == null) {
                        targetIcoElement = itemNameElement;
                    }
                    // Heading entries have a null url.
                    ChapterLink cl = new ChapterLink();
                    cl.name = targetIcoElement.text().trim();
                    // Add item
                    rawUrls.add(cl);
                }
            } else if (div.hasClass("telieb")) {
                Elements urlas = div.select("ul > li > a");
                if (urlas.size() == 0) {
                    continue;
                }
                for (Element urla : urlas) {
                    ChapterLink cl = new ChapterLink();
                    cl.name = urla.text();
                    cl.url = urla.attr("href");
                    rawUrls.add(cl);
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String keyword) {
        String id = getBookId(keyword);
        if (id != null) {
            return "http://www.7tianshi.com/modules/article/articleinfo.php?id=" + id;
        }
        return keyword;
    }

    @Override
    public String getBookId(String url) {
        // http://www.7tianshi.com/files/article/html/1/1901/index.html
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments != null && segments.size() > 4) {
            return segments.get(4);
        }
        return null;
    }

    @Override
    public String resolveUrl(String bookUrl) {
        Uri uri = Uri.parse(bookUrl);
        String bid = uri.getQueryParameter("id");
        if (bid != null && bid.trim().length() > 0) {
            String book_dir;
            if (bid.length() > 3) {
                book_dir = bid.substring(0, bid.length() - 3);
            } else {
                book_dir = "0";
            }
            return "http://www.7tianshi.com/files/article/html/" + book_dir + "/" + bid + "/index.html";
        }
        // Needs at least five path segments, or gives null. Segment 3 is reused as the folder.
        List<String> segs = uri.getPathSegments();
        if (segs.size() < 5) {
            return null;
        }
        bid = segs.get(4).replace(".html", "");
        // For "html/1/1907.html" under "files/article", segment 3 "1" and segment 4 "1907" give
        // the index page under "1/1907/".
        return "http://www.7tianshi.com/files/article/html/" + segs.get(3) + "/" + bid + "/index.html";
    }

    @Override
    public String transformUrl(String chapterUrl, boolean sourceChanged) {
        Uri uri = Uri.parse(chapterUrl);
        List<String> segs = uri.getPathSegments();
        if (segs != null && segs.size() > 4) {
            return "http://www.7tianshi.com/files/article/image/" + segs.get(3) + "/" + segs.get(4) + "/" + segs.get(4) + "s.jpg";
        }
        return null;
    }

}
