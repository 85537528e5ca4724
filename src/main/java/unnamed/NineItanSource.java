/*
 * Adapts one novel website to the shared NovelSite flow. It posts a search form, turns the site's
 * result tables and listing blocks into Novel entries, reads chapter links and chapter bodies, and
 * maps between catalogue, mobile, cover and id forms of a book URL. Each parse method fills only
 * the result or output object it is given, and reports trouble through the err or unexpected flags
 * instead of throwing. Most URL helpers read the numeric book id from the second path segment.
 * They place it under a bucket directory made of all but its last three digits.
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

public class NineItanSource extends NovelSite {

    public NineItanSource(Context context, NovelSiteConfig site) {
        super(context, site);
    }

    @Override
    protected String getSiteTag() {
        return "www.9itan.com";
    }

    @Override
    protected String getSiteName() {
        return "就愛談小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        // The backup cookie page uses id 279, which has only three digits, so its bucket directory
        // is 0, the same rule resolveUrl applies.
        return "https://www.9itan.com/0/279/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse conn, boolean outer) {
        // Only the first h1 directly under div.introduce counts; a page without it yields null
        // rather than an empty title.
        Element div = doc.select("div.introduce > h1").first();
        return div == null ? null : div.text();
    }

    @Override
    protected void search(int id, String url, String key, boolean convertKey, NovelPageResult result) throws IOException {
        Context context = getContext();
        // Conversion is optional and is applied before the key is posted as the searchkey form
        // field.
        if (convertKey) {
            key = ChineseConverter.getInstance(context).convert(key, false);
        }

        SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder()
                .setUrl("https://www.9itan.com/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", key));

        SiteResponse conn = execute(builder.build());
        // A failed status is reported as message plus code, for example "Not Found (404)", and
        // nothing is parsed.
        if (!conn.isSuccessful()) {
            result.err = true;
            result.errmsg = conn.message() + " (" + conn.code() + ")";
            return;
        }

        parseSearchResults(conn, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse conn, NovelPageResult result) {
        Document doc = HtmlParser.parse(conn.getBodyString(), conn.getFinalUrl());

        Elements tableList = doc.select("table.grid > tbody > tr");
        // At most one row means the table holds only its header, so there are no hits; the header
        // row is dropped before the loop.
        if (tableList.size() <= 1) {
            return;
        }

        // 移除标题栏
        tableList.remove(0);
        for (Element tr: tableList) {
            int index = 0;
            Elements tdList = tr.children();
            // Rows need six cells: cell 0 holds the name link, 1 the intro, 2 the author; index
            // then jumps from 2 to 4, skipping cell 3, so cell 4 gives the update text.
            if (tdList.size() < 6)
                continue;

            Element aName = tdList.get(index).select("a").first();
            if (aName == null)
                continue;

            Novel novel = new Novel(this);
            novel.name = aName.text();
            novel.url = aName.absUrl("href");
            novel.intro = tdList.get(++index).text();
            novel.author = tdList.get(++index).text();
            index += 2;
            novel.update = tdList.get(index).text();

            result.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String title, String url, SiteResponse conn, boolean removeRefs,
                                boolean removeHighlights, boolean convertCssFont, ChapterContent out,
                                String opath, ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(conn.getBodyString(), conn.getFinalUrl());
        Element div = doc.select("div.novelcontent").first();

        // Without div.novelcontent the result is flagged unexpected and out is left untouched.
        if (div == null) {
            result.unexpected = true;
            return;
        }

        Pattern p = Pattern.compile("\r|\n");
        Matcher m = p.matcher("");
        // Nested tables are deleted and p wrappers unwrapped, keeping their text, before the
        // shared cleanup and image rewriting run.
        div.select("table").remove();
        div.select("p").unwrap();
        cleanElement(div, false);
        fixImages(div, url, removeRefs, removeHighlights, opath, out, true);

        String html = div.html();
        // All CR and LF characters are stripped from the final HTML; the find() check skips
        // replaceAll when there are none.
        html = m.reset(html).find() ? m.replaceAll("") : html;

        out.content = html;
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse conn, NovelListResult result) {
        // Two layouts: without div.tt blocks the page is a table read with the same column order
        // as search results; otherwise each block gives its name and link from h3, plus an
        // optional cover, author and intro.
        Elements divTopList = doc.select("div.tt");
        if (divTopList.isEmpty()) {
            //表格形式的列表
            Elements tableList = doc.select("table.grid > tbody > tr");
            if (tableList.size() <= 1) {
                return;
            }
            tableList.remove(0);

            for (Element tr : tableList) {
                int index = 0;
                Elements tdList = tr.children();
                if (tdList.size() < 6)
                    continue;

                Element aName = tdList.get(index).select("a").first();
                if (aName == null)
                    continue;

                Novel novel = new Novel(this);
                novel.name = aName.text();
                novel.url = aName.absUrl("href");
                novel.intro = tdList.get(++index).text();
                novel.author = tdList.get(++index).text();
                index += 2;
                novel.update = tdList.get(index).text();

                result.novels.add(novel);
            }
        } else {
            for (Element divTop : divTopList) {
                Element a = divTop.select("h3 > a").first();
                if (a == null)
                    continue;
                Novel novel = new Novel(this);
                novel.name = a.text();
                novel.url = a.absUrl("href");

                Element img = divTop.select("span.pic img").first();
                if (img != null) {
                    novel.cover = img.absUrl("src");  //封面地址
                }
                Element aAuthor = divTop.select("div.pp > p.p1 > a").first();
                if (aAuthor != null) {
                    novel.author = aAuthor.text().replace("作者：", "");  //作者
                }

                Element p = divTop.select("div.pp > p.p2").first();
                if (p != null) {
                    novel.intro = p.text();  //简介
                }

                result.novels.add(novel);
            }
        }

        //查找下一页
        if (result.novels.size() > 1) {
            // Paging is tried only after more than one novel was read. An a.next link wins;
            // otherwise the last pagelink anchor is used unless it points back at this page. A
            // link whose text is 1 is never taken as the next page.
            Element next = doc.select("div.pagelink > a.next").first();
            if (next == null) {
                next = doc.select("div.pagelink > a").last();
                if (next != null && next.absUrl("href").equals(conn.getFinalUrl())) next = null;
            }
            if (next != null && !next.text().trim().equals("1")) {
                result.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String oUrl, SiteResponse conn,
                                    String requestBookId, List<ChapterLink> out, FetchStatus status) {
        Elements aList = doc.select("div.ml_list > ul > li > a");
        if (aList.isEmpty())
            return;
        // Hrefs are made absolute and then moved onto the scheme and host of the catalogue URL, so
        // chapters follow the host that served the list.
        Uri uri = Uri.parse(oUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String relativePath;
        for (Element a : aList) {
            ChapterLink ch = new ChapterLink();
            ch.name = a.text();
            relativePath = a.absUrl("href");
            ch.url = replaceHost(relativePath, scheme, host);
            out.add(ch);
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        return replaceHost(url, "https", "www.9itan.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "https", "www.9itan.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        // 手机版书籍页
        return "https://m.9itan.com/book/" + Uri.parse(url).getPathSegments().get(1) + "/";
    }

    @Override
    public String getBookId(String url) {
        // For example /12/12345/ gives the id 12_12345.
        List<String> segments = Uri.parse(url).getPathSegments();
        return segments.get(0) + "_" + segments.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> s = Uri.parse(url).getPathSegments();
        String bid = s.size() >= 2 ? s.get(1) : null;
        if (bid != null) {
            String firstbid = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
            if (UrlUtils.isDigitsOnly(bid) && UrlUtils.isDigitsOnly(firstbid)) {
                return "https://www.9itan.com/" + firstbid + "/" + bid + "/";  //目录页
            }
        }
        return null;
    }

    @Override
    public String transformUrl(String url, boolean toCover) {
        String bid = Uri.parse(url).getPathSegments().get(1);
        // Uses the same bucket rule as resolveUrl, so id 12345 gives
        // .../image/12/12345/12345s.jpg; toCover is not consulted.
        String firstbid = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
        return "https://www.9itan.com/files/article/image/" + firstbid + "/" + bid + "/" + bid + "s.jpg";
    }
}
