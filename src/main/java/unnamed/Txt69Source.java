/*
 * Reads a novel site whose tag differs from the host actually requested: search, chapter lists and
 * chapter pages are fetched from a mirror host, and buildChapterUrl and buildContentUrl rewrite
 * URLs to http on that host. Search sends a query and parses result blocks paired by index, while
 * listing pages are read either as an update table or as home-page recommendation blocks.
 * parseChapterList keeps only chapters after a heading containing 全本章节. parseContent takes chapter
 * text from an external script that writes it with document.write, or else from an inline div.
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
 * 愛小說書城书源，页面和搜索使用 www.69txt.me
 */
public class Txt69Source extends NovelSite {
    Txt69Source(Context context, NovelSiteConfig siteConfig2) {
        super(context, siteConfig2);
    }

    @Override
    protected String getSiteTag() {
        return "www.asxstxt.com";
    }

    @Override
    protected String getSiteName() {
        return "愛小說書城";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.69txt.me/Novel/378/Chapter.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean canFallbackToUrl) {
        final Element novelname = doc.select("div.NovelName > strong").first();
        return novelname == null ? null : novelname.text().trim();
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected void search(int criteria, String pageurl, String query, boolean needConvert, NovelPageResult out) throws IOException {
        if (needConvert) {
            query = ChineseConverter.getInstance(getContext()).convert(query, false);
        }
        // 注意域名要更换为 me
        final String searchUrl = "http://www.69txt.me/NovelSearch.aspx?NovelKey=" + URLEncoder.encode(query, getEncoding())
            + "&NovelSelect=" + (criteria == 2 ? 2 : 1) + "&NovelSub=+";
        final SiteResponse response = execute(new SiteRequest.RequestBuilder()
            .setUrl(searchUrl).build());
        // A failed response is reported as "message (code)" and nothing is parsed.
        if (!response.isSuccessful()) {
            out.err = true;
            out.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }
        // 解析结果
        parseSearchResults(response, out);
    }

    @Override
    protected void parseSearchResults(SiteResponse res, NovelPageResult out) {
        Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Elements left = doc.select("div.SearchInfo > div.SeaNav");
        Elements right = doc.select("div.SearchInfo > div.Note");
        if (left.isEmpty() || right.isEmpty()) {
            return;
        }
        // Unequal counts would pair a book with another book's note, so the whole page is skipped.
        if (left.size() != right.size()) {
            return;
        }
        // 日期正则
        final Matcher d = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        int size = left.size();
        for (int i = 0; i < size; i++) {
            Elements a = left.get(i).select("a");
            // At least four links are required; the first three give name and URL, author and
            // category.
            if (a.isEmpty() || a.size() < 4) {
                continue;
            }
            // 首个链接为书名
            Novel novel = new Novel(this);
            novel.name = a.get(0).text().trim();
            novel.url = a.get(0).absUrl("href");
            novel.author = a.get(1).text().trim();
            novel.category = a.get(2).text().trim();
            // 更新日期
            if (d.reset(left.get(i).ownText()).find()) {
                novel.update = d.group();
            }
            novel.intro = right.get(i).text().trim();
            out.novels.add(novel);
        }
        // 无分页
        if (!out.novels.isEmpty() && out.novels.size() > 1) {

        }
    }

    @Override
    protected void parseContent(String url, String ref, SiteResponse res, boolean alwaysOnNewTab, boolean clickToExpand,
                                boolean forceDataSrc, ChapterContent context, String bookId, ContentResult out) throws IOException {
        Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
        Elements content_container_candidates = doc.select("div.ChapterContent script");
        // The inline div#Content fallback is reached when no script in ChapterContent loads
        // ChapterReadJs.aspx. A page with neither a script nor div#Content is reported as
        // unexpected.
        if (content_container_candidates.isEmpty() && doc.select("div.ChapterContent > div#Content").isEmpty()) {
            out.unexpected = true;
            return;
        }
        // 正文由 ChapterReadJs.aspx 脚本输出
        Element container = null; boolean isInline = false;
        // Takes the first script in the chapter area whose markup mentions ChapterReadJs.aspx.
        for (Element element : content_container_candidates) {
            if (element.outerHtml().contains("ChapterReadJs.aspx")) {
                container = element;
                break;
            }
        }
        if (container == null) {
            // 正文直接在页面内
            container = doc.select("div.ChapterContent > div#Content").first();
            if (container == null) {
                out.unexpected = true;
                return;
            }
            isInline = true;
        }
        if (!isInline) {
            // The script src is resolved to an absolute URL and requested with the chapter's
            // referrer.
            String js = container.absUrl("src");
            SiteResponse js_res = execute(new SiteRequest.RequestBuilder()
                .setUrl(js).setReferrer(ref)
                .build()
            );
            if (!js_res.isSuccessful()) {
                out.err = true;
                out.errmsg = js_res.message() + " (" + js_res.code() + ")";
                return;
            }
            // 脚本以 document.write 输出正文
            final String script = js_res.getBodyString();
            // The greedy DOTALL group runs to the last quote-parenthesis in the script, e.g.
            // document.write("<p>a</p>"); gives <p>a</p>; without a match the whole script body is
            // parsed as HTML.
            Matcher m = Pattern.compile("document.write\\(\"(.+)\"\\).*", Pattern.DOTALL).matcher(script);
            String html = m.find() ? m.group(1) : script;
            // Parsing against the chapter page's final URL makes relative links in the written
            // HTML resolve as they would on the chapter page.
            container = HtmlParser.parse(html, res.getFinalUrl()).select("body").first();
        }
        final Matcher matcher = Pattern.compile("\r|\n").matcher("");
        Element content = container;
        // 删除不必要的标签
        content.select("span").unwrap();
        cleanElement(content, true);
        // 正文图片
        fixImages(content, ref, alwaysOnNewTab, clickToExpand, bookId, context, true);
        // 去除换行
        matcher.reset(content.html()).find();
        // replaceAll removes every carriage return and line feed from the serialized HTML.
        context.content = matcher.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse res, NovelListResult out) {
        Elements novels = doc.select("div.NovelUpDate > ul");
        // More than one ul marks the update table; its first ul is removed and the remaining rows
        // give name link, intro, author and update from children 1 to 4.
        if (novels.size() > 1) {
            // 去掉第一行
            novels.remove(0);
            for (Element a : novels) {
                Element name = a.child(1).select("a").first();
                if (name != null) {
                    Novel novel = new Novel(this);
                    novel.name = name.text().trim();
                    novel.url = name.absUrl("href");
                    novel.intro = a.child(2).text().trim();
                    novel.author = a.child(3).text().trim();
                    novel.update = a.child(4).text().trim();
                    out.novels.add(novel);
                }
            }
            return;
        }
        // 首页推荐
        Elements classification_uls = doc.select("div.NovelClass > div > ul");
        // Otherwise each recommendation ul on the home page gives one entry when it has a bold
        // title link.
        if (classification_uls.isEmpty()) {
            return;
        }
        for (Element ul : classification_uls) {
            Element name = ul.select("li.NovelInfo > a > strong").first();
            if (name != null) {
                Novel novel = new Novel(this);
                novel.name = name.text().trim();
                novel.url = name.parent().absUrl("href");
                // The link whose text contains BookTag, when present, is stored as the author.
                Element author = ul.select("li.NovelInfo > a:contains(BookTag)").first();
                if (author != null) {
                    // 标签覆盖作者
                    novel.author = author.text().trim();
                }
                Element intro = ul.select("li.NovelInfo > a.Novel_Chapter").first();
                if (intro != null) {
                    novel.intro = intro.text().trim();
                }
                out.novels.add(novel);
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookid, SiteResponse res, String bookName,
                                    List<ChapterLink> urls, FetchStatus context) {
        Elements divs = doc.select("div.NovelChapter > div.Chapter");
        if (divs.size() == 0) {
            return;
        }
        // 只收录“全本章节”标题之后的章节
        boolean contains_vip_chapters = false;
        // Chapter links go through replaceHost with the scheme and host of the book URL.
        Uri uri = Uri.parse(bookid);
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        for (Element div : divs) {
            Elements elements = div.children();
            if (elements.isEmpty()) {
                continue;
            }
            for (Element element : elements) {
                // Headings are detected by the element's serialized markup starting with "<h2".
                if (element.outerHtml().startsWith("<h2")) {
                    contains_vip_chapters = element.text().contains("全本章节");
                    if (contains_vip_chapters) {
                        ChapterLink oblink = new ChapterLink();
                        oblink.name = element.text();
                        urls.add(oblink);
                    }
                    continue;
                }
                if (!contains_vip_chapters) {
                    continue;
                }
                Element a = element.select("a").first();
                if (a == null) {
                    continue;
                }
                ChapterLink oblink = new ChapterLink();
                oblink.name = a.text();
                oblink.url = replaceHost(a.absUrl("href"), scheme, host);
                urls.add(oblink);
            }
        }
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Rewrites the URL to http on the mirror host, as does buildContentUrl.
        return replaceHost(url, "http", "www.69txt.me");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceHost(url, "http", "www.69txt.me");
    }

    @Override
    public String getBookId(String s) {
        // The id is the second path segment, e.g. /Novel/12/Chapter.html gives "12"; with fewer
        // than two segments get(1) throws IndexOutOfBoundsException.
        return Uri.parse(s).getPathSegments().get(1);
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        // A path starting with novel in any case, such as /novel/12/x, resolves to the chapter
        // list URL for 12; other paths or fewer than two segments give null.
        return paths.size() < 2 ? null : paths.get(0).equalsIgnoreCase("novel")
            ? "http://www.69txt.me/Novel/" + paths.get(1) + "/Chapter.html" : null;
    }
}
