/*
 * Adapts a UTF-8 novel site to NovelSite, which reports it disabled. search puts the URL-encoded
 * keyword in the query string and hands a successful response to parseSearchResults; both result
 * parsers rewrite book links into chapter-index URLs ending in -l.html, the same form resolveUrl
 * produces from reader or plain book URLs. parseChapterList groups chapters under section headings
 * that carry a VIP flag. fetchVerified posts to a reader endpoint built from the two numbers in a
 * -r- URL, parseContent reads a JSON body whose Content field holds chapter HTML, and
 * buildRequestFor sets a paged request's referrer to the previous page.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChuangshiSite extends NovelSite
{
    public ChuangshiSite(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "chuangshi.qq.com";
    }

    @Override
    protected String getSiteName() {
        return "創世中文網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://chuangshi.qq.com/bk/wx/11695008.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean simplifiedChinese) {
        Element e = doc.select("div.title > a > b").first();
        if (e == null) return null;

        boolean traditional = isTraditionalChinese();
        ChineseConverter converter = ChineseConverter.getInstance(getContext());
        // Converted only when isTraditionalChinese() holds; the simplifiedChinese argument is not
        // consulted.
        return traditional ? converter.convert(e.text().trim(), true) : e.text().trim();
    }

    @Override
    protected void search(int page, String cursor, String kw, boolean convertToSimplifiedChinese, NovelPageResult result) throws IOException {
        Context context = getContext();
        String skey = convertToSimplifiedChinese ? ChineseConverter.getInstance(context).convert(kw, false) : kw;
        // The keyword is encoded with getEncoding(), UTF-8 here; page and cursor are not used, so
        // every call requests the same result page.
        String url = "http://chuangshi.qq.com/search/searchindex?type=chuangshi&wd=" + URLEncoder.encode(skey, getEncoding());

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer("http://chuangshi.qq.com")
                .build();
        SiteResponse response = execute(request);

        if (response.isSuccessful()) {
            parseSearchResults(response, result);
        } else {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        Elements els = doc.select("ul#searchResultList > li");
        if (els.size() <= 0) return;

        // One matcher is reused for every row via reset; it finds the first
        // digits-dash-digits-dash-digits run, e.g. 1-22-333 inside longer text.
        Matcher m_date = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        for (Element e : els) {
            Novel novel = new Novel(this);
            Element tmp = e.select("div.search_r_img > a > img").first();
            if (tmp != null) {
                novel.cover = tmp.attr("src");
            }

            // A row without the info block is skipped, as is one whose info block lacks a title
            // link; the cover read above is discarded with it.
            tmp = e.select("div.search_r_info").first();
            if (tmp != null) {
                Element a = tmp.select("h1 > a").first();
                if (a == null) continue;
                novel.name = a.text().trim();
                // \.html followed by at least one more character becomes -l.html, so
                // 123.html?from=s becomes 123-l.html, while a bare 123.html is left unchanged.
                novel.url = a.attr("href").replaceAll("\\.html.+", "-l.html");

                a = tmp.select("p.search_i > em").first();
                if (a != null) {
                    novel.intro = a.text().trim();
                }

                // Paragraphs are read by position: the first holds the author in b, the second the
                // category link, the fourth the update date; missing later paragraphs leave those
                // fields unset.
                Elements tmps = tmp.select("p");
                if (tmps.size() > 0) {
                    a = tmps.get(0).select("b").first();
                    if (a != null) {
                        novel.author = a.text().trim();
                    }
                    if (tmps.size() > 1) {
                        a = tmps.get(1).select("a").first();
                        if (a != null) {
                            novel.category = a.text().trim().replaceAll("\\[|\\]", "");
                        }
                        if (tmps.size() > 3 && m_date.reset(tmps.get(3).text()).find()) {
                            novel.update = m_date.group();
                        }
                    }
                }
                result.novels.add(novel);
            }
        }

        if (result.novels.size() > 1) {
            // The next page is the pager anchor whose text contains the fixed marker, looked for
            // only when more than one novel was found.
            Element next = doc.select("div.pagectrl > a:contains(下一)").first();
            if (next != null) {
                result.nextpageurl = next.attr("href");
            }
        }
    }

    @Override
    protected void parseContent(String md5, String url, SiteResponse resp, boolean preload, boolean dumping, boolean simplifiedChinese, ChapterContent chapter, String title, ContentResult result) throws IOException {
        try {
            // A missing Content key marks the result unexpected; malformed JSON is reported
            // through the catch below as err with the exception text.
            JSONObject obj = new JSONObject(resp.getBodyString());
            if (!obj.has("Content")) {
                result.unexpected = true;
                return;
            }

            Document doc = HtmlParser.parse(obj.getString("Content"), resp.getFinalUrl());
            // A VIP order block sets result.vip and stores no content.
            if (doc.select("div.VIP_order").first() != null) {
                result.vip = true;
                return;
            }

            Element content = doc.select("div.bookreadercontent").first();
            if (content == null) {
                result.unexpected = true;
                return;
            }

            Element tmp = content.select("p").last();
            // The last paragraph is dropped only when it carries a style attribute, so a plain
            // final paragraph of text is kept.
            if (tmp != null && tmp.hasAttr("style")) tmp.remove();

            cleanElement(content, true);
            fixImages(content, url, preload, dumping, title, chapter, true);

            chapter.content = content.html();
        } catch (JSONException e) {
            result.err = true;
            result.errmsg = e.toString();
        }
    }

    @Override
    protected void parseNovelList(String codeTag, Document doc, SiteResponse resp, NovelListResult result) {
        Elements els = doc.select("div.leftlist > table > tbody > tr");
        // Row 0 is the header; cells 1, 2, 4 and 5 are read by index, so each data row needs at
        // least six cells.
        if (els.size() <= 1) return;

        els.remove(0);
        Matcher m_date = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        for (Element e : els) {
            Novel novel = new Novel(this);
            novel.category = e.child(1).text().replaceAll("\\[|\\]", "");

            Element title = e.child(2).select("a").first();
            if (title == null) continue;
            novel.name = title.text().trim();
            // Every .html in the href becomes -l.html; unlike the search rewrite, a trailing query
            // is kept.
            novel.url = title.attr("href").replace(".html", "-l.html");

            title = e.child(2).select("a").last();
            if (title != null) {
                novel.intro = title.text().trim();
            }

            novel.author = e.child(4).text().trim();
            if (m_date.reset(e.child(5).text()).find()) {
                novel.update = m_date.group();
            }

            // An em inside the title cell marks the book as VIP.
            if (e.child(2).select("em").first() != null) {
                novel.vip = true;
            }

            result.novels.add(novel);
        }

        if (result.novels.size() > 1) {
            //Do nothing
        }
    }

    @Override
    protected void parseChapterList(Document doc, String codeTag, SiteResponse resp, String title, List<ChapterLink> chapters, FetchStatus status) {
        Elements divs = doc.select("div.index_area > div.list");
        if (divs.isEmpty()) return;

        Element h1;
        boolean vip;
        for (Element div : divs) {
            // h1 is assigned inside the condition, so it holds this div's heading even when the
            // text lacks VIP and vip ends up false.
            vip = (h1 = div.select("div.topfill > h1").first()) != null && h1.text().contains("VIP");
            if (h1 != null) {
                // The heading becomes a link with no URL, acting as a section header ahead of its
                // chapters; ownText leaves out text of nested elements.
                ChapterLink chapter = new ChapterLink();
                chapter.name = h1.ownText();
                chapters.add(chapter);
            }

            Elements links = div.select("ul > li > a");
            if (links.size() == 0) continue;
            for (Element link : links) {
                ChapterLink chapter = new ChapterLink();
                chapter.name = link.text();
                chapter.url = link.attr("href");
                // Each chapter in a section inherits the section's VIP flag.
                chapter.vip = vip;
                chapters.add(chapter);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    public String getBookId(String url) {
        // Example: a path ending in 11695008.html gives 11695008.
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }

    @Override
    public String resolveUrl(String url) {
        // Already-canonical index URLs are returned unchanged.
        if (url.endsWith("-l.html")) {
            return url;
        }

        Pattern p1 = Pattern.compile("\\d+\\.html");
        Matcher m = Pattern.compile("\\d+\\-r\\-\\d+\\.html").matcher(url);

        // Reader URLs lose everything from -r onward, e.g. 11695008-r-5.html becomes
        // 11695008-l.html; other digit .html URLs get -l inserted before .html, e.g. 11695008.html
        // becomes 11695008-l.html, and anything else yields null.
        if (m.find()) {
            url = url.replaceAll("\\-r.+", "-l.html");
        } else if (m.usePattern(p1).find()) {
            url = url.replace(".html", "-l.html");
        } else {
            url = null;
        }

        return url;
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // The referrer is the previous page: p=5 gets a referrer with p=4, and p=2 gets the URL
        // with ?p=2 removed. Without p the URL is its own referrer; a non-numeric p makes
        // Integer.parseInt throw NumberFormatException.
        String pagenum = Uri.parse(url).getQueryParameter("p");
        String referer = url;

        if (pagenum != null && pagenum.trim().length() > 0) {
            int page = Integer.parseInt(pagenum);
            if (page == 2) {
                referer = url.replaceAll("\\?p=\\d+", "");
            } else {
                referer = url.replaceAll("p=\\d+", "p=" + (page - 1));
            }
        }

        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer(referer)
                .build();
    }

    @Override
    protected SiteResponse fetchVerified(String codeTag, String url, String themeSecret) throws IOException {
        // Groups 1 and 2 are the two numbers of a reader URL, e.g. 11695008-r-5.html gives
        // 11695008 and 5; a URL without this form yields null instead of a response.
        Matcher m = Pattern.compile("(\\d+)\\-r\\-(\\d+).html").matcher(url);
        if (!m.find()) return null;

        String verfyUrl = "http://chuangshi.qq.com/index.php/Bookreader/" + m.group(1) + "/" + m.group(2);
        List<FormParam> params = new ArrayList<>();
        params.add(new FormParam("lang", "zhs"));
        params.add(new FormParam("w", "830"));
        params.add(new FormParam("fontsize", "14"));

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl(verfyUrl)
                .addFormParams(params)
                .build();
        return execute(request);
    }
}
