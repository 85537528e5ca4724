/*
 * Adapts NovelSite to a site whose pages are GBK-encoded and laid out as rows of ul elements.
 * search picks a title or author query, fetches it and passes a successful response to
 * parseSearchResults. That method handles either a result table or a book info page returned
 * directly. parseNovelList reads the same rows from list pages, and both follow the page-link bar
 * to set nextpageurl. parseChapterList reads a dl grid column by column, parseContent strips ad
 * blocks before the shared cleaning, and the URL helpers derive a book id from the path or query.
 */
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

/**
 * 海豚小說網
 */
class HtxswSite extends NovelSite {

    HtxswSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.htxsw.com";
    }

    @Override
    protected String getSiteName() {
        return "海豚小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.htxsw.com/book/1/index.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isBookUrl) {
        Element ele = doc.select("div#title > h1").first();
        return ele == null ? null : ele.text().trim();
    }

    @Override
    protected void search(int searchIndex, String name, String mName, boolean isSearchAll, NovelPageResult result) throws IOException {
        Context context = getContext();
        // mName is the keyword source and is converted by ChineseConverter when searching all.
        // name is not used.
        String kw = isSearchAll ? ChineseConverter.getInstance(context).convert(mName, false) : mName;
        // The keyword is encoded with getEncoding(), so it is sent as GBK percent escapes.
        String searchKey = URLEncoder.encode(kw, getEncoding());
        String url;
        // searchIndex 1 searches by title; every other value searches by author.
        if (searchIndex == 1) {
            // 搜尋書名
            url = "http://www.htxsw.com/modules/article/search.php?searchtype=articlename&searchkey=" + searchKey;
        } else {
            // 搜尋作者
            url = "http://www.htxsw.com/modules/article/search.php?searchtype=author&searchkey=" + searchKey;
        }

        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        String body = response.getBodyString();
        String url = response.getFinalUrl();
        Document doc = HtmlParser.parse(body, url);

        Elements div = doc.select("div#centerm div.blockcontent > ul");
        // More than one ul means a result table. The first ul is its header row and is removed
        // before the loop.
        if (div.size() > 1) {
            div.remove(0);
            for (Element ul : div) {
                Novel novel = new Novel(this);
                // Columns are read by position: child 0 holds the title link, 1 the intro, 2 the
                // author and 4 the update. Child 3 is not read.
                Element e = ul.child(0).select("a").first();
                novel.url = e.absUrl("href");
                novel.name = e.text();
                novel.intro = ul.child(1).text();
                novel.author = ul.child(2).text();
                novel.update = ul.child(4).text();
                result.novels.add(novel);
            }

            // 下一頁
            if (result.novels.size() > 1) {
                // The explicit next link is preferred; otherwise the last anchor in the page bar
                // is used.
                Element a = doc.select("div.pagelink > a.next").first();
                if (a == null) {
                    a = doc.select("div.pagelink > a").last();
                }
                // The candidate is rejected when it points at the page just fetched, or when its
                // text is 1, which marks a last anchor that leads back to the first page.
                if (a != null && !a.absUrl("href").equals(response.getFinalUrl()) && !a.text().trim().equals("1")) {
                    result.nextpageurl = a.absUrl("href");
                }
            }
        } else {
            // With one ul or none, the response may be a book info page, which yields at most one
            // Novel.
            Element div2 = doc.select("div#centerm > div.bookinfo").first();
            if (div2 != null) {
                // 是書籍資訊頁面
                Novel novel = new Novel(this);

                Element e = div2.select("h1").first();
                if (e != null) {
                    novel.name = e.text().trim();
                }

                Elements bookInfo = div2.select("ul > li");
                // Fields are read by index only when there are at least six items: item 0 is the
                // category with its label removed, item 1 the author link, and item 3 the update
                // with its label removed.
                if (bookInfo.size() >= 6) {
                    novel.category = bookInfo.get(0).text().replaceAll("类\\s*别：", "");
                    novel.author = bookInfo.get(1).select("a").first().text();
                    novel.update = bookInfo.get(3).text().replace("最后更新：", "");
                }

                // The cover's parent anchor gives the book URL. That anchor's parent gives the
                // intro from its own text only, leaving out child elements.
                e = doc.select("div#centerm > div > a > img").first();
                if (e != null) {
                    novel.cover = e.absUrl("src");
                    e = e.parent();
                    novel.url = e.absUrl("href");
                    e = e.parent();
                    novel.intro = e.ownText();
                }

                // The novel is added only when the cover link supplied a URL.
                if (novel.url != null) {
                    result.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseContent(String encodedUrl, String url, SiteResponse response, boolean saveimg, boolean saveimgalt, boolean formatcnt, ChapterContent result, String mobileWebtpl, ContentResult mCallback) throws IOException {
        String body = response.getBodyString();
        String siteUrl = response.getFinalUrl();
        Document doc = HtmlParser.parse(body, siteUrl);
        Element content = doc.select("div#content").first();
        if (content == null) {
            mCallback.unexpected = true;
            return;
        }

        // 清除廣告
        Elements ad = content.select("div[class^=chapterad]");
        // Every div whose class starts with chapterad is removed before the shared cleaning runs.
        ad.remove();

        // clean
        cleanElement(content, true);

        // fix link
        fixImages(content, url, saveimg, saveimgalt, mobileWebtpl, result, true);

        // text
        String text = content.html();
        // Line breaks in the HTML are kept as they are.
        result.content = text;
    }

    @Override
    protected void parseNovelList(String encodedUrl, Document doc, SiteResponse response, NovelListResult result) {
        // Mirrors the list branch of parseSearchResults.
        Elements div = doc.select("div#centerm div.blockcontent > ul");
        if (div.size() > 1) {
            div.remove(0);
            for (Element ul : div) {
                Novel novel = new Novel(this);
                Element e = ul.child(0).select("a").first();
                novel.url = e.absUrl("href");
                novel.name = e.text();
                novel.intro = ul.child(1).text();
                novel.author = ul.child(2).text();
                novel.update = ul.child(4).text();
                result.novels.add(novel);
            }

            // 下一頁
            if (result.novels.size() > 1) {
                Element a = doc.select("div.pagelink > a.next").first();
                if (a == null) {
                    a = doc.select("div.pagelink > a").last();
                }
                // Only the same-URL check guards the next link here; a link labelled 1 is not
                // filtered out.
                if (a != null && !a.absUrl("href").equals(response.getFinalUrl())) {
                    result.nextpageurl = a.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String normalUrl, SiteResponse response, String bookId, List<ChapterLink> cptList, FetchStatus result) {
        // The chapter list is the first dl inside div.list. Its children are dt volume headers and
        // link rows.
        Element div = doc.select("div.list > dl").first();
        if (div == null) {
            return;
        }
        Elements eles = div.children();
        if (eles.isEmpty()) {
            return;
        }

        int size = eles.size();
        // The lazy group keeps the header text before the first 5200. A header without that text
        // adds no entry.
        Pattern pattern = Pattern.compile("(.+?)5200");
        // rows come in groups of four; each dd row holds up to two chapter links
        for (int i = 0; i < size; i += 4) {
            Element e = eles.get(i);
            // A block that starts with a dt row is read as a volume header, and the loop then
            // moves on by four rows.
            if (e.outerHtml().startsWith("<dt")) {
                ChapterLink chapter = new ChapterLink();
                Matcher matcher = pattern.matcher(e.text());
                if (matcher.find()) {
                    chapter.name = matcher.group(1);
                    cptList.add(chapter);
                }
            } else {
                // Links are read column by column across the four rows. For rows r0 to r3 with two
                // cells each, the order is r0c0, r1c0, r2c0, r3c0, then r0c1 through r3c1. Rows
                // past the end stop the inner loop, and rows with too few cells or a cell without
                // a link are skipped.
                for (int j = 0; j <= 1; ++j) {
                    for (int k = 0; k < 4; ++k) {
                        if (i + k >= size) {
                            break;
                        }
                        e = eles.get(i + k);
                        Elements links = e.children();
                        if (links.size() <= j) {
                            continue;
                        }

                        Element a = e.child(j).select("a").first();
                        if (a == null) {
                            continue;
                        }

                        ChapterLink chapter = new ChapterLink();
                        chapter.name = a.text();
                        chapter.url = a.absUrl("href");
                        cptList.add(chapter);
                    }
                }
            }
        }
    }

    @Override
    public String getEncoding() {
        // GBK is used both to decode pages and to URL-encode search keywords.
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String url) {
        String id = getBookId(url);
        // Maps a book URL to its info page; for example, id 123 gives /book/123/info.html. A null
        // id returns the URL unchanged.
        return id == null ? url : "http://www.htxsw.com/book/" + id + "/info.html";
    }

    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        // Returns the second path segment, so /book/123/index.html gives 123.
        return paths.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();

        String id = null;
        if (paths.size() >= 2) {
            String p = paths.get(0);
            int index = 1;
            // A leading big5 segment shifts the check one segment to the right, so
            // /big5/book/123/index.html gives id 123.
            if (p.equalsIgnoreCase("big5")) {
                p = paths.get(1);
                index = 2;
            }
            if (p.equalsIgnoreCase("book")) {
                id = paths.get(index);
            } else if (p.equalsIgnoreCase("modules")) {
                // Script URLs under modules take the id from the bid query parameter, falling back
                // to id.
                id = uri.getQueryParameter("bid");
                if (id == null) {
                    id = uri.getQueryParameter("id");
                }
            }
        }
        // Every resolved id maps to the same index page; URLs that do not match return null.
        return id == null ? null : "http://www.htxsw.com/book/" + id + "/index.html";
    }

    @Override
    public String transformUrl(String url, boolean isBookUrl) {
        // The id is read directly as the second path segment, the same as in getBookId.
        String id = Uri.parse(url).getPathSegments().get(1);
        // The folder is the id without its last three characters. Id 12345 gives folder 12 and
        // .../image/12/12345/12345s.jpg, while ids of three characters or fewer use folder 0.
        String prefix = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";
        return "http://www.htxsw.com/files/article/image/" + prefix + '/' + id + '/' + id + "s.jpg";
    }
}
