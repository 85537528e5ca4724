/*
 * Adapts a novel site to the NovelSite base, reading gbk pages with a one-minute timeout. Search
 * sends a GET by title or author and parses either a result table or, when the site goes straight
 * to a single book, that book's info page. A book's index sits under olread/<group>/<bid>/, where
 * the group is the bid without its last three digits. resolveUrl, buildSearchUrl and transformUrl
 * all derive or reuse that pair, and buildChapterUrl and buildContentUrl force https and the main
 * host. parseChapterList emits volume titles as link-less ChapterLinks and interleaves chapter
 * links by group.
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

class Zw23Source extends NovelSite {

    Zw23Source(Context context, NovelSiteConfig site) {
        super(context, site);
    }

    @Override
    protected String getSiteTag() {
        return "www.23zw.com";
    }

    @Override
    protected String getSiteName() {
        return "傲世中文網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.23zw.me/olread/55/55080/index.html";
    }

    @Override
    protected int getTimeoutMs() {
        // 1000 × 60 = 60,000 ms, one minute.
        return 1000 * 60;
    }

    // sample: <div class="chapter_list_novel_title"><h1>賣油炸鬼的小掌櫃</h1></div>
    @Override
    protected String parseTitle(Document doc, SiteResponse res, boolean isForward) {
        final Element elem = doc.select("div.chapter_list_novel_title > h1").first();
        return (elem == null) ? null : elem.text().trim();
    }

    @Override
    protected void search(
            final int searchMode,
            final String sites,
            final String query,
            final boolean tc_query,
            NovelPageResult npr) throws IOException {

        final Context context = getContext();

        // The query is percent-encoded in getEncoding()'s charset, gbk, so the bytes match the
        // site's pages.
        String term = URLEncoder.encode(
                (tc_query) ? ChineseConverter.getInstance(context).convert(query, false) : query, getEncoding());

        // searchMode 1 searches titles; any other value searches authors.
        String url = (searchMode == 1) ?
            "https://www.23zw.me/SearchNovel/?t=articlename&k=" + term : // 作品
            "https://www.23zw.me/SearchNovel/?t=author&k=" + term; // 作者

        final SiteResponse res = execute(
                new SiteRequest.RequestBuilder().setUrl(url).build());

        if (!res.isSuccessful()) {
            npr.err = true;
            npr.errmsg = res.message() + " (" + res.code() + ")";
        } else {
            parseSearchResults(res, npr);
        }
    }

    // 多筆結果 => 表格列表; 只有一筆結果 => 直接是該書的介紹頁
    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult npr) {
        final Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        final Elements elems = doc.select("div.webMain > table.grid > tbody > tr");
        // More than one row means a header row plus at least one result; the header is removed
        // before reading. Otherwise the page is read as a single book's info page, which can also
        // yield nothing.
        if (elems.size() > 1) {
            elems.remove(0);
            for (Element e : elems) {
                // Columns are read by position: 0 category, 1 link, 2 name, 3 intro, 4 author, 6
                // update. Column 5 is not read.
                final Element link = e.child(1).select("a").first();
                if (link == null) continue;
                final Novel novel = new Novel(this);
                novel.url = link.absUrl("href");
                novel.category = e.child(0).text();
                novel.name = e.child(2).text();
                novel.intro = e.child(3).text();
                novel.author = e.child(4).text();
                novel.update = e.child(6).text();
                npr.novels.add(novel);
            }
            if (npr.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null) {
                    next = doc.select("div.pagelink > a").last(); // last link
                }
                // The fallback pager link is accepted only if it leads away from the current page
                // and is not labelled "1". This stops the last page from pointing back to the
                // first.
                if (next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1")) {
                    npr.nextpageurl = next.absUrl("href");
                }
            }
        } else {
            final Element infoElem = doc.select("div#content > div.articleInfo").first();
            if (infoElem == null) return;
            final Novel novel = new Novel(this);
            Element cover = infoElem.select("a > img").first();
            if (cover != null) {
                novel.cover = cover.absUrl("src");
            }
            Element titleElem = infoElem.select("div.articleInfoRight > span#articleTitle > h1").first();
            if (titleElem != null) {
                novel.name = titleElem.text();
                // Later fields are read only when both a title and an author exist. The novel is
                // added only if a reader link gave it a url.
                Element authorElem = infoElem.select("div.articleInfoRight > span#articleTitle > a").first();
                if (authorElem != null) {
                    novel.author = authorElem.text();
                    Element introElem = infoElem.select("span#noveldetail > span").first();
                    if (introElem != null) {
                        novel.intro = introElem.text();
                    }
                    // The update value is the first run of three hyphen-joined digit groups in the
                    // info text.
                    Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(infoElem.text());
                    if (m.find()) {
                        novel.update = m.group();
                    }
                    Element categoryElem = infoElem.select("span#articledata > span > span > a").first();
                    if (categoryElem != null) {
                        novel.category = categoryElem.text();
                    }
                    Element readLink = infoElem.select("span#articledata a.reader").first();
                    if (readLink != null) {
                        novel.url = readLink.absUrl("href");
                    }
                    if (novel.url != null) npr.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseContent(
            String url, String pageUrl, SiteResponse res,
            boolean unlock_mode, boolean show_pic, boolean fetch_pic,
            ChapterContent cc, String spVer, ContentResult cr) throws IOException {
        final Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        final Element elem = doc.select("div#chapter_content").first();
        if (elem == null) {
            cr.unexpected = true;
            return;
        }
        // Unwrapping first lifts div#text_area's children into place, so the removal of classed
        // divs that follows cannot take the chapter text with it.
        elem.select("div#text_area").unwrap();
        elem.select("div[class]").remove();
        cleanElement(elem, true);
        fixImages(elem, pageUrl, unlock_mode, show_pic, spVer, cc, true);
        cc.content = elem.html();
    }

    @Override
    protected void parseNovelList(
            String url, Document doc,
            SiteResponse res, NovelListResult nlr) {

        // Uses the same table layout and header-row rule as parseSearchResults, but has no
        // single-book fallback.
        final Elements elems = doc.select("div.webMain > table.grid > tbody > tr");
        if (elems.size() > 1) {
            elems.remove(0);
            for (Element e : elems) {
                final Element link = e.child(1).select("a").first();
                if (link == null) continue;
                final Novel novel = new Novel(this);
                novel.url = link.absUrl("href");
                novel.category = e.child(0).text();
                novel.name = e.child(2).text();
                novel.intro = e.child(3).text();
                novel.author = e.child(4).text();
                novel.update = e.child(6).text();
                nlr.novels.add(novel);
            }
            if (nlr.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null) {
                    next = doc.select("div.pagelink > a").last(); // last link
                }
                if (next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1")) {
                    nlr.nextpageurl = next.absUrl("href");
                }
            }
        }
    }

    // 卷名 div 之後, 章節每四個 div 為一組: 先取每個 div 的第一個連結, 再取第二個
    @Override
    protected void parseChapterList(
            Document doc, String url, SiteResponse res,
            String pageTitle, List<ChapterLink> cls, FetchStatus fs) {

        final Element listElem = doc.select("div#chapter_list").first();
        if (listElem == null) return;

        final Elements divs = listElem.children();
        if (divs.isEmpty()) return;

        // The index page's own scheme and host are applied to every chapter link through
        // replaceHost.
        final Uri u = Uri.parse(url);
        final String host = u.getHost(), scheme = u.getScheme();

        // Non-title divs are read in groups of four. Chapter links come out as the first link of
        // each of the four divs, then the second link of each. So a group whose divs hold A1 A2,
        // B1 B2, C1 C2, D1 D2 yields A1 B1 C1 D1 A2 B2 C2 D2. The last group may hold fewer.
        for (int i = 0; i < divs.size(); ) {
            Element elem = divs.get(i);
            // A volume title div adds a ChapterLink with a name and no url, then advances by one
            // div.
            if (elem.hasClass("chapter_list_chapter_title")) {
                final Element b = elem.select("b").first();
                if (b != null) {
                    ChapterLink cl = new ChapterLink();
                    cl.name = b.text().trim();
                    cls.add(cl);
                }
                i++;
            } else {
                for (int j = 0; j < 2; j++) {
                    for (int k = 0; k < 4 && i + k < divs.size(); k++) {
                        Elements links = divs.get(i + k).select("a");
                        if (links.size() > j) {
                            final Element b = links.get(j);
                            final ChapterLink cl = new ChapterLink();
                            cl.name = b.text().trim();
                            cl.url = replaceHost(b.absUrl("href"), scheme, host);
                            cls.add(cl);
                        }
                    }
                }
                // Always advances by four, even when fewer divs remain, which ends the loop after
                // a short last group.
                i += 4;
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // The URL is resolved to its index form first, then forced onto https and the main host.
        url = resolveUrl(url);
        return replaceHost(url, "https", "www.23zw.me");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "https", "www.23zw.me");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String bid = getBookId(url);
        // For bid "55080" the group is "55", giving olread/55/55080/ on the mobile host. A bid of
        // three characters or fewer gets group "0".
        return "https://m.23zw.me/olread/" + ((bid.length() > 3) ? bid.substring(0, bid.length() - 3) : "0") + "/" + bid + "/";
    }

    // url => https://www.23zw.me/olread/55/55080/index.html
    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> l = uri.getPathSegments();
        // The third path segment is the bid, for example 55080 in the sample above.
        return l.get(2);
    }

    // 0 => olread, 1 => bid / 1,000
    @Override
    public String resolveUrl(String url) {
        // olread paths are normalised to their index.html form. One-segment summary_<bid>.html
        // paths are mapped with the same group rule, so summary_55080.html becomes
        // olread/55/55080/index.html. Anything else returns null.
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2) {
            if (segments.get(0).equalsIgnoreCase("olread")) {
                // bid => segments.get(2)
                return "https://www.23zw.me/olread/" + segments.get(1) + "/" + segments.get(2) + "/index.html";
            }
        } else {
            String last = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
            if (last.startsWith("summary_")) {
                String bid = last.replace("summary_", "").replace(".html", "");
                return "https://www.23zw.me/olread/" + ((bid.length() > 3) ? bid.substring(0, bid.length() - 3) : "0") + "/" + bid + "/index.html";
            }
        }
        return null;
    }

    // https://www.23zw.me/olread/191/191/ => https://www.23zw.me/cover/191/191/191s.jpg
    @Override
    public String transformUrl(final String url, final boolean title) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments == null || segments.size() <= 2) return null;
        // The cover path reuses the group and bid, so olread/55/55080/ maps to
        // cover/55/55080/55080s.jpg.
        return "https://www.23zw.me/cover/" + segments.get(1) + "/" + segments.get(2) + "/" + segments.get(2) + "s.jpg";
    }
}
