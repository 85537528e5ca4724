package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Xs8Site extends NovelSite {

    Xs8Site(Context context, NovelSiteConfig cfg) {
        super(context, cfg);
    }

    @Override protected String getSiteTag() {
        return "www.xs8.cn";
    }

    @Override protected String getSiteName() {
        return "言情小說吧";
    }

    @Override protected String getBackupCookieHost() {
        return "https://www.xs8.cn/book/6973853703330401";
    }

    @Override
    public String getBookId(String url) {
        // The book id is the second path segment, for example 6973853703330401 for
        // /book/6973853703330401.
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override protected String parseTitle(Document doc, SiteResponse resp, boolean withErrors) {
        Element h1 = doc.select("div.book-info > h1 > em").first();
        if (h1 == null) return null;
        return h1.text().trim();
    }

    /**
     * Points the search at the mobile book page for the same id, and falls back to the given URL
     * when there is no id.
     */
    @Override protected String buildSearchUrl(String book) {
        String id = getBookId(book);
        return id != null ? "https://m.xs8.cn/book/" + id : book;
    }

    @Override
    public String resolveUrl(String url) {
        // For all four accepted prefixes the second segment is taken as the book id. Shorter
        // paths, or paths with other prefixes, resolve to null.
        List<String> segs = Uri.parse(url).getPathSegments();
        if (segs.size() >= 2) {
            String s0 = segs.get(0);
            if (s0.equalsIgnoreCase("book") ||
                s0.equalsIgnoreCase("chapter") ||
                s0.equalsIgnoreCase("fans") ||
                s0.equalsIgnoreCase("bookhonor")) {
                return "https://www.xs8.cn/book/" + segs.get(1);
            }
        }
        return null;
    }

    private void searchByKeyword(int page,
                                 String keyword,
                                 boolean traditional,
                                 NovelPageResult result) throws IOException {
        Context context = getContext();
        // The keyword is converted when traditional and then encoded with getEncoding. The request
        // always starts at pageNum=1 with 30 hits per page; later pages come from the nextpageurl
        // that parseSearchResults derives.
        String search = traditional
                      ? ChineseConverter.getInstance(context).convert(keyword, false)
                      : keyword;
        search = URLEncoder.encode(search, getEncoding());
        search = "https://www.xs8.cn/search?orderBy=3&pageSize=30&pageNum=1&kw=" + search;
        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(search).build());
        if (!resp.isSuccessful()) {
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }
        parseSearchResults(resp, result);
    }

    @Override protected void search(int page,
                                         String key,
                                         String text,
                                         boolean traditional,
                                         NovelPageResult result) throws IOException {
        searchByKeyword(page, text, traditional, result);
    }

    private void parseSearchResults(String url, Document doc, NovelPageResult result) {
        // Items without a title link are skipped. Other fields stay unset when their element is
        // missing, and the category is the author line's link whose href contains catId.
        Elements items = doc.select("div#result-list ul > li");
        if (items.isEmpty()) return;
        Pattern time = Pattern.compile("\\d+\\-\\d+\\-\\d+");
        Matcher m = time.matcher("");
        for (Element item: items) {
            Element e = item.select("div.book-mid-info > h4 > a").first();
            if (e == null) continue;
            Novel novel = new Novel(this);
            novel.name = e.text().trim();
            novel.url = e.absUrl("href");
            e = item.select("p.author > a.name").first();
            if (e != null) novel.author = e.text().trim();
            e = item.select("p.author > a[href*=catId]").first();
            if (e != null) novel.category = e.text().trim();
            e = item.select("p.intro").first();
            if (e != null) novel.intro = e.text().trim();
            e = item.select("p.update > span").last();
            // The update value is the first digit-dash-digit-dash-digit run in the last span, or,
            // when there is none, the span text with "更新" removed.
            if (e != null) {
                if (m.usePattern(time).reset(e.text()).find()) {
                    novel.update = m.group();
                } else {
                    novel.update = e.text().trim().replace("更新", "");
                }
            }
            e = item.select("div.book-img-box img").first();
            if (e != null) novel.cover = e.absUrl("src");
            result.novels.add(novel);
        }
        // With at most one hit there is no next page. Otherwise data-page and data-pageMax decide:
        // data-page 2 with data-pageMax 5 puts pageNum=3 into the URL. On the last page, or when
        // an attribute is empty or non-numeric and parsing throws, nextpageurl stays unset.
        if (result.novels.size() <= 1) return;
        Element e = doc.select("div.pagination").first();
        if (e != null) {
            String curPage = e.attr("data-page");
            String maxPage = e.attr("data-pageMax");
            int cp = -1;
            int mp = -1;
            try {
                cp = Integer.parseInt(curPage);
                mp = Integer.parseInt(maxPage);
                if (cp + 1 > mp) return;
                result.nextpageurl = url.replaceFirst("pageNum=\\d+", "pageNum=" + (cp + 1));
            } catch (NumberFormatException ignore) {}
        }
    }

    @Override protected void parseSearchResults(SiteResponse response,
                                               NovelPageResult result) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // The final URL after redirects serves both as the base for absolute links and as the
        // template for the next-page URL.
        parseSearchResults(response.getFinalUrl(), doc, result);
    }

    @Override protected void parseContent(String book,
                                                 String url,
                                                 SiteResponse resp,
                                                 boolean useMobileUrl,
                                                 boolean traditional,
                                                 boolean saveFile,
                                                 ChapterContent cc,
                                                 String css,
                                                 ContentResult result) throws IOException {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element div = doc.select("div.read-content").first();
        if (div == null) {
            result.unexpected = true;
            return;
        }
        Matcher m = Pattern.compile("\r|\n").matcher("");
        // The VIP-limit notice is looked up in the whole document, not the content div. When
        // present it is appended after a <br/> following the cleaned text.
        Element h3 = doc.select("div.vip-limit-wrap > h3").first();
        cleanElement(div, true);
        fixImages(div, url, useMobileUrl, traditional, css, cc, true);
        // Carriage returns and line feeds are stripped from the content HTML.
        String html = m.reset(div.html()).find()
                    ? m.replaceAll("")
                    : div.html();
        String note = h3 != null ? h3.text() : null;
        if (note != null) {
            note = "<br/>" + note;
        } else {
            note = "";
        }
        html += note;
        cc.content = html;
    }

    @Override protected void parseNovelList(String url,
                                           Document doc,
                                           SiteResponse response,
                                           NovelListResult result) {
        Elements items = doc.select("div.all-book-list ul > li");
        if (items.isEmpty()) return;
        // List entries without a title link are skipped. Cover, author, category and intro are
        // optional per entry.
        for (Element li: items) {
            Element a = li.select("div.book-info > h3 > a").first();
            if (a == null) continue;
            Novel novel = new Novel(this);
            novel.name = a.text().trim();
            novel.url = a.absUrl("href");
            a = li.select("div.book-img img").first();
            if (a != null) novel.cover = a.absUrl("src");
            a = li.select("div.book-info > h4").first();
            if (a != null) novel.author = a.text().trim();
            a = li.select("p.tag > span.org").first();
            if (a != null) novel.category = a.text().trim();
            a = li.select("p.intro").first();
            if (a != null) novel.intro = a.text().trim();
            result.novels.add(novel);
        }
        // Paging works as in search, except that the last page comes from data-total. The page
        // number is substituted into the list URL's pageNum parameter.
        if (result.novels.size() <= 1) return;
        Element div = doc.select("div.pagination").first();
        if (div != null) {
            String curPage = div.attr("data-page");
            String maxPage = div.attr("data-total");
            int cp = -1;
            int mp = -1;
            try {
                cp = Integer.parseInt(curPage);
                mp = Integer.parseInt(maxPage);
                if (cp + 1 > mp) return;
                result.nextpageurl = url.replaceFirst("pageNum=\\d+", "pageNum=" + (cp + 1));
            } catch (NumberFormatException ignore) {}
        }
    }

    @Override protected void parseChapterList(Document doc,
                                              String book,
                                              SiteResponse resp,
                                              String css,
                                              List<ChapterLink> chapters,
                                              FetchStatus fs) {
        Elements items = doc.select("div.volume");
        if (items.isEmpty()) return;
        // Each volume's h3 becomes a heading entry with no URL, after its span and em children are
        // removed from the document. The volume's chapter links follow it in page order.
        for (Element div: items) {
            Element h3 = div.select("h3").first();
            if (h3 != null) {
                h3.select("span").remove();
                h3.select("em").remove();
                ChapterLink cl = new ChapterLink();
                cl.name = h3.text();
                chapters.add(cl);
            }
            // Reassigning items doesn't disturb the outer loop, whose iterator was taken from the
            // original list.
            items = div.select("ul > li");
            if (items.isEmpty()) continue;
            for (Element li: items) {
                h3 = li.select("a").first();
                if (h3 == null) continue;
                ChapterLink cl = new ChapterLink();
                cl.name = h3.text();
                cl.url = h3.absUrl("href");
                Element em = li.select("em").first();
                // A chapter is marked VIP when its list item contains an em element.
                cl.vip = em != null;
                chapters.add(cl);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }
}
