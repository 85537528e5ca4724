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

public class LkwxwSource extends NovelSite {
    public LkwxwSource(Context context, NovelSiteConfig siteConfig2) {
        super(context, siteConfig2);
    }

    @Override
    protected boolean isEnabled() {
        // Always reports this source as disabled.
        return false;
    }

    @Override
    protected int getSiteIndex() {
        return 23;
    }

    @Override
    protected String getSiteTag() {
        return "www.yjxs.net";
    }

    @Override
    protected String getSiteName() {
        return "異界小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return null;
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse hr, boolean parseOrigin) {
        // Only the first h1 directly inside a dd is used; when none exists the method returns
        // null.
        Element e = doc.select("dd > h1").first();
        String title = null;
        if (e != null) {
            boolean traditional = isTraditionalChinese();
            ChineseConverter converter = ChineseConverter.getInstance(getContext());
            // The "无弹窗广告" suffix is stripped before conversion, and conversion only happens when
            // traditional Chinese is set.
            title = traditional ? converter.convert(e.text().replace("无弹窗广告", "").trim(), true)
                    : e.text().replace("无弹窗广告", "").trim();
        }
        return title;
    }

    @Override
    protected void search(int engine, String cid, String text, boolean trad, NovelPageResult npr) throws IOException {
        Context c = getContext();
        // In traditional mode the query is converted with flag false, while parseTitle converts
        // page text with flag true.
        String key = trad ? ChineseConverter.getInstance(c).convert(text, false) : text;

        ArrayList<FormParam> fds = new ArrayList<>();
        // Engine 1 searches by book name; any other engine value searches by author.
        if (engine == 1)
            fds.add(new FormParam("searchtype", "articlename"));
        else
            fds.add(new FormParam("searchtype", "author"));
        fds.add(new FormParam("searchkey", key));
        fds.add(new FormParam("submit", "搜索"));

        SiteResponse hr = execute(new SiteRequest.RequestBuilder().setUrl("http://www.lkwxw.com/modules/article/search.php").addFormParams(fds).build());
        // The verification check runs before isSuccessful, so a 503 verification page yields
        // verify rather than falling into the error branch.
        if (isVerifyPage(hr))
            npr.verify = true;
        else if (!hr.isSuccessful()) {
            npr.err = true;
            // For example, message "Not Found" with code 404 gives "Not Found (404)".
            npr.errmsg = hr.message() + " (" + hr.code() + ")";
        }
        else {
            parseSearchResults(hr, npr);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse hr, NovelPageResult npr) {
        Document doc = HtmlParser.parse(hr.getBodyString(), hr.getFinalUrl());
        // 大多数情况下搜索结果会返回一个table列表, 包含书名链接、作者、更新时间等.
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        // Columns read per row: cell 0 holds the name link, cell 1 a link whose href becomes the
        // book URL and whose text becomes the intro, cell 2 the author and cell 4 the update text.
        // Rows whose first cell has no link are skipped.
        if (trs.size() > 0) {
            for (Element tr : trs) {
                Element first = tr.child(0);
                Element a = first.select("a").first();
                if (a == null)
                    continue;
                Novel novel = new Novel(this);
                novel.name = a.text();
                Element second = tr.child(1);
                a = second.select("a").first();
                // A blank href skips the row; otherwise the absolute form of the href is stored.
                String url = a.attr("href").trim();
                if (url.length() == 0)
                    continue;
                else
                    novel.url = a.absUrl("href");

                novel.intro = a.text();
                Element sub = tr.child(2);
                novel.author = sub.text();
                sub = tr.child(4);
                novel.update = sub.text();
                npr.novels.add(novel);

                // This runs inside the loop once more than one novel is collected, recomputing the
                // same value for each later row. It prefers an a.next link, else the last pagelink
                // anchor, and drops it if it points at the current page or reads "1".
                if (npr.novels.size() > 1) {
                    Element next = doc.select("div.pagelink > a.next").first();
                    if (next == null)
                        next = doc.select("div.pagelink > a").last();
                    if (next != null && next.absUrl("href").equals(hr.getFinalUrl())) next = null;
                    if (next != null && !next.text().trim().equals("1"))
                        npr.nextpageurl = next.absUrl("href");
                }
            }
        }
        else {
            // 否则按小说详细信息页的表格解析.
            Elements trs2 = doc.select("div#content > table > tbody > tr");
            // Fewer than five rows means the page is not a recognisable detail table. Row 0
            // supplies the name, update, author and category, and row 3 supplies the read link and
            // intro.
            if (trs2.size() < 5)
                return;

            Element last = trs2.get(3);
            Element a = last.select("li > a.btnlink").first();
            if (a == null)
                return;

            Novel novel = new Novel(this);

            String url = a.absUrl("href");
            novel.url = url;

            Element tr = trs2.get(0);
            Element td = tr.select("td > span").first();
            if (td == null)
                return;
            String text = td.text();
            novel.name = text;

            tr = trs2.get(0);
            td = tr.select("td:contains(最后更新)").last();
            if (td != null) {
                // Captures everything after the full-width colon to the end of the cell text.
                Pattern pattern = Pattern.compile("最后更新：(.+)");
                Matcher matcher = pattern.matcher(td.text());
                if (matcher.find())
                    novel.update = matcher.group(1);
            }

            tr = trs2.get(0);
            td = tr.select("td:contains(者：)").last();
            if (td != null) {
                // The \s* allows spacing between the two characters, so "作 者：某人" yields "某人".
                Pattern pattern = Pattern.compile("作\\s*者：(.+)");
                Matcher matcher = pattern.matcher(td.text());
                if (matcher.find())
                    novel.author = matcher.group(1);
            }

            tr = trs2.get(0);
            td = tr.select("td:contains(别：)").first();
            if (td != null) {
                // The greedy .+ backtracks to the last 作, so "类 别：玄幻 作 者：某" yields "玄幻 ",
                // including the trailing space.
                Pattern pattern = Pattern.compile("类\\s*别：(.+)作");
                Matcher matcher = pattern.matcher(td.text());
                if (matcher.find())
                    novel.category = matcher.group(1);
            }

            tr = trs2.get(3);
            td = tr.select("td[width=80%]").first();
            // ownText keeps only the cell's direct text and leaves out the text of child elements.
            if (td != null)
                novel.intro = td.ownText();

            npr.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String novelTitle, String url, SiteResponse hr, boolean trad,
                                boolean keepad, boolean fixImg, ChapterContent cc,
                                String encoding, ContentResult cr) throws IOException {
        Document doc = HtmlParser.parse(hr.getBodyString(), hr.getFinalUrl());
        // Falls back to dd#contents when the page has no div#content.
        Element savetext = doc.select("div#content").first();
        if (savetext == null)
            savetext = doc.select("dd#contents").first();
        if (savetext == null) {
            // When neither container exists, cc is left unchanged and only the unexpected flag is
            // set.
            cr.unexpected = true;
            return;
        }

        // 移除正文内的center元素.
        Elements divs = savetext.select("center");
        divs.remove();
        // The center elements are removed first, so cleaning and image fixing never see them and
        // their markup never reaches cc.content.
        cleanElement(savetext, true);
        fixImages(savetext, url, trad, keepad, encoding, cc, true);
        cc.content = savetext.html();
    }

    @Override
    protected void parseNovelList(String type, Document doc, SiteResponse hr, NovelListResult nlr) {
        // Uses the same grid layout as the search results, but rebuilds each book URL and derives
        // a cover.
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        if (!trs.isEmpty()) {
            for (Element tr : trs) {
                Element first = tr.child(0);
                Element a = first.select("a").first();
                if (a == null)
                    continue;
                Novel novel = new Novel(this);
                novel.name = a.text();
                Element second = tr.child(1);
                a = second.select("a").first();
                String url = a.absUrl("href");
                novel.url = url;
                // 构造小说的url和cover.
                List<String> paths = Uri.parse(novel.url).getPathSegments();
                if (paths != null && paths.size() > 4) {
                    String id = paths.get(4);
                    String id2 = paths.get(3);
                    novel.cover = "http://www.lkwxw.com/files/article/image/" + id2 + "/" + id + "/" + id + "s.jpg";
                    novel.url = "http://www.lkwxw.com/files/article/html/" + id2 + "/" + id + "/";
                }

                if (novel.url == null)
                    continue;
                novel.intro = a.text();
                Element sub = tr.child(2);
                novel.author = sub.text();
                sub = tr.child(4);
                novel.update = sub.text();
                nlr.novels.add(novel);
            }

            // Pagination is evaluated once after the loop, using the same rules as
            // parseSearchResults, and only when more than one novel was added.
            if (nlr.novels.size() > 1) {
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null)
                    next = doc.select("div.pagelink > a").last();
                if (next != null && next.absUrl("href").equals(hr.getFinalUrl())) next = null;
                if (next != null && !next.text().trim().equals("1"))
                    nlr.nextpageurl = next.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse hr, String novelTitle, List<ChapterLink> chapters, FetchStatus fs) {
        Elements tds = doc.select("div.bdsub table#at > tbody > tr");
        if (!tds.isEmpty()) {
            String domain = "www.yjxs.net";
            String host = Uri.parse(url).getHost();
            if (!host.endsWith("www.yjxs.net"))
                domain = "www.lkwxw.com";

            for (Element td : tds) {
                Elements ts = td.children();
                if (ts.size() == 0)
                    continue;

                Element t = ts.get(0);
                // A first cell with colspan is a section heading: it becomes a ChapterLink with a
                // name and no URL, and blank headings are dropped.
                if (t.hasAttr("colspan")) {
                    if (t.text().trim().length() == 0)
                        continue;
                    ChapterLink cl = new ChapterLink();
                    cl.name = t.text();
                    chapters.add(cl);
                }
                else {
                    // 同一栏目下可能有几个章节链接.
                    for (Element m : ts) {
                        Element a = m.select("a").first();
                        if (a == null)
                            continue;
                        ChapterLink cl = new ChapterLink();
                        cl.name = a.text();
                        cl.url = replaceUrlHost(a.absUrl("href"), domain);
                        chapters.add(cl);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isVerifyPage(SiteResponse hr) {
        // Both conditions are required; a 503 without the marker is treated as an ordinary
        // response.
        return hr.code() == 503 && hr.getBodyString().contains("yjs-browser-verification");
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String cid) {
        return replaceUrlHost(cid, "www.lkwxw.com");
    }

    @Override
    protected String buildContentUrl(String cid) {
        return replaceUrlHost(cid, "www.lkwxw.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths != null && paths.size() > 4) {
            return "http://www.lkwxw.com/files/article/info/" + paths.get(3) + "/" + paths.get(4) + ".htm";
        }
        else
            return replaceUrlHost(url, "www.lkwxw.com");
    }

    @Override
    public String getBookId(String url) {
        List<String> paths = Uri.parse(url).getPathSegments();
        // Expects at least five path segments; a shorter path makes get(4) throw
        // IndexOutOfBoundsException.
        return paths.get(4);
    }

    @Override
    public String resolveUrl(String url) {
        // With an aid query, the group is aid minus its last three characters: aid=45678 gives
        // group 45. An aid of three or fewer characters keeps group "0", so aid=123 gives /0/123/.
        String aid = Uri.parse(url).getQueryParameter("aid");
        String a = "0";
        String id;
        if (aid == null || aid.trim().length() == 0) {
            List<String> pathSegments = Uri.parse(url).getPathSegments();
            if (url.contains("yjxsinfo")) {
                // 首页的格式为http://www.yjxs.net/yjxsinfo/xx/xxxxx.htm.
                a = pathSegments.get(1);
                // For /yjxsinfo/45/45678.htm the segments are [yjxsinfo, 45, 45678.htm], giving
                // group 45 and id 45678.
                id = pathSegments.get(2).replace(".htm", "");
            }
            else {
                id = pathSegments.get(4).replace(".htm", "");
                a = pathSegments.get(3);
            }
        }
        else {
            if (aid.length() > 3) {
                a = aid.substring(0, aid.length() - 3);
            }
            id = aid;
        }
        return "http://www.lkwxw.com/files/article/html/" + a + "/" + id + "/";
    }

    @Override
    public String transformUrl(String url, boolean cover) {
        // The cover flag is not consulted; for example, .../html/45/45678/ becomes
        // .../image/45/45678/45678s.jpg, and paths with five or fewer segments return null.
        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths != null && paths.size() > 4) {
            return "http://www.lkwxw.com/files/article/image/" + paths.get(3) + "/" +
                    paths.get(4) + "/" + paths.get(4) + "s.jpg";
        }
        else
            return null;
    }
}
