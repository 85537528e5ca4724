/*
 * Adapts another novel website to the NovelSite flow. It posts searchkey to the site's search
 * script, scrapes two list layouts that share a five-cell row shape, reads chapter links from
 * div#list and reads chapter text from div#BookText. Book URLs use /book/group/id/ paths, where
 * the group is the id without its last three digits. resolveUrl, buildChapterUrl, getBookId and
 * transformUrl all depend on that shape and on the id being the third path segment.
 * parseSearchResults and parseNovelList read rows the same way, but only parseNovelList follows
 * pagination.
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

class DhzwSite extends NovelSite {
    @Override
    protected String getSiteTag() { return "www.dhzw.com"; }
    
    @Override
    protected String getSiteName() { return "大海中文網"; }

    @Override
    protected String getBackupCookieHost() { return "https://www.dhzw.org/book/9/9608/"; }
    
    DhzwSite(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }
    
    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean contentsDirect) {
        Element elem = doc.select("div.infotitle > h1").first();
        return elem == null ? null : elem.text().trim();
    }
    
    @Override
    protected void search(int action, String siteTag, String search, boolean toTraditional, NovelPageResult novelPageResult) throws IOException {
        Context context = getContext();

        if (toTraditional)
            search = ChineseConverter.getInstance(context).convert(search, false);

        SiteResponse response = execute(new SiteRequest.RequestBuilder()
                .setUrl("https://www.dhzw.org/modules/article/search.php")
                .setReferrer("https://www.dhzw.org/")
                .addFormParam(new FormParam("searchkey", search))
                .build());
        // A non-success status becomes err and errmsg, the message followed by the code in
        // parentheses, and nothing is parsed.
        if (!response.isSuccessful()) {
            novelPageResult.err = true;
            novelPageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, novelPageResult);
        }
    }
    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult novelPageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Search pages may use either list markup; the second selector is tried only when the
        // first matches nothing.
        Elements lis = doc.select("div#newscontent > div.l > ul > li");
        if (lis.size() == 0)
            lis = doc.select("div.novelslistss > li");
        if (lis.size() > 0) {
            for (Element li : lis) {
                // Rows need five children, in the order category, title link, intro, author and
                // update. Shorter rows are skipped, and so is a row without a title link, even
                // though its Novel was already created.
                if (li.children().size() < 5)
                    continue;
                Novel novel = new Novel(this);
                // Square brackets are stripped anywhere in the category text, so [玄幻] becomes 玄幻.
                novel.category = li.child(0).text().replaceAll("\\[|\\]", "");
                Element a = li.child(1).select("a").first();
                if (a == null)
                    continue;
                novel.name = a.text();
                novel.url = a.absUrl("href");
                novel.intro = li.child(2).text();
                novel.author = li.child(3).text();
                novel.update = li.child(4).text();
                novelPageResult.novels.add(novel);
            }
            if (novelPageResult.novels.size() > 1) {
            }
        }
    }

    @Override
    protected void parseContent(String chapterTitle, String chapterUrl, SiteResponse chapterResponse, boolean convToTraditional, boolean resolveImages, boolean rawHtml, ChapterContent chapterContent, String imagesDir, ContentResult contentResult) throws IOException {
        Document doc = HtmlParser.parse(chapterResponse.getBodyString(), chapterResponse.getFinalUrl());
        // A missing div#BookText marks the result unexpected and leaves chapterContent untouched.
        Element container = doc.select("div#BookText").first();
        if (container == null) {
            contentResult.unexpected = true;
            return;
        }
        
        // cleanElement runs with true here. The content is the container's inner HTML after
        // cleaning and image fixing, with line breaks kept.
        cleanElement(container, true);
        fixImages(container, chapterUrl, convToTraditional, resolveImages, imagesDir, chapterContent, true);
        
        chapterContent.content = container.html();
    }

    @Override
    protected void parseNovelList(String siteTag, Document doc, SiteResponse urlResponse, NovelListResult novelListResult) {
        Elements lis = doc.select("div#newscontent > div.l > ul > li");
        if (lis.isEmpty())
            lis = doc.select("div.novelslistss > li");
        for (Element li : lis) {
            if (li.children().size() < 5)
                continue;
            Novel novel = new Novel(this);
            novel.category = li.child(0).text().replaceAll("\\[|\\]", "");
            Element a = li.child(1).select("a").first();
            if (a == null)
                continue;
            novel.name = a.text();
            novel.url = a.absUrl("href");
            novel.intro = li.child(2).text();
            novel.author = li.child(3).text();
            novel.update = li.child(4).text();
            novelListResult.novels.add(novel);
        }
        // Pagination is looked for only when more than one novel was parsed. The a.next link is
        // preferred, falling back to the last pager link. nextpageurl is set only when that link
        // differs from the page actually fetched, so a last page whose final link points to itself
        // ends paging.
        if (novelListResult.novels.size() > 1) {
            Element a = doc.select("div.pagelink > a.next").first();
            if (a == null)
                a = doc.select("div.pagelink > a").last();
            if (a != null && !a.absUrl("href").equals(urlResponse.getFinalUrl()))
                novelListResult.nextpageurl = a.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse urlResponse, String separator, List<ChapterLink> toc, FetchStatus fetchStatus) {
        Elements params = doc.select("div#list > dl > dd > a");
        if (params.isEmpty())
            return;
        
        String srchost = Uri.parse(bookUrl).getHost();
        
        for (Element param : params) {
            ChapterLink link = new ChapterLink();
            link.name = param.text();
            // A non-blank title attribute replaces the link text as the chapter name.
            if (param.hasAttr("title") && param.attr("title").trim().length() > 0)
                link.name = param.attr("title");
            link.url = param.absUrl("href");
            // The chapter URL is rewritten onto the book URL's host, keeping chapters on the host
            // the index came from.
            link.url = replaceUrlHost(link.url, srchost);
            toc.add(link);
        }
    }
    
    @Override
    public String getEncoding() { return "gbk"; }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        List<String> pathSegments = Uri.parse(bookUrl).getPathSegments();
        // A URL with two or fewer path segments is returned unchanged. Otherwise segments 1 and 2
        // are taken as group and id, so /book/9/9608/ gives the www page /book/9/9608/index.html.
        if (pathSegments == null || pathSegments.size() <= 2)
            return bookUrl;
        String first = pathSegments.get(1);
        String second = pathSegments.get(2);
        return "https://www.dhzw.org/book/" + first + "/" + second + "/index.html";
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        return replaceUrlHost(chapterUrl, "www.dhzw.org");
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        return replaceUrlHost(bookUrl, "m.dhzw.org");
    }
    
    @Override
    public String getBookId(String url) {
        final List<String> pathSegments = Uri.parse(url).getPathSegments();
        // The id is the third path segment, for example 9608 for /book/9/9608/; callers must pass
        // a URL of that shape.
        return pathSegments.get(2);
    }
    
    @Override
    public String resolveUrl(String url) {
        String num1 = null, num2 = null;
        final List<String> pathSegments = Uri.parse(url).getPathSegments();
        if (pathSegments.size() >= 2) {
            String sub = pathSegments.get(0);
            // A /book/ path needs three segments and supplies group and id directly. A /txt/ path
            // supplies only the id, taken from the first digits before .htm in its second segment,
            // so /txt/9608.htm gives 9608.
            if (sub.equalsIgnoreCase("book") && pathSegments.size() >= 3) {
                num1 = pathSegments.get(1);
                num2 = pathSegments.get(2);
            }
            else if (sub.equalsIgnoreCase("txt")) {
                final Matcher m = Pattern.compile("(\\d+)\\.htm").matcher(pathSegments.get(1).toLowerCase());
                if (m.find())
                    num2 = m.group(1);
            }
        }
        String realurl = null;
        if (num2 != null) {
            // the group directory is the book id without its last three digits
            if (num1 == null) {
                // For id 9608 the group becomes 9; ids of three digits or fewer, such as 608, use
                // group 0.
                num1 = "0";
                if (num2.length() > 3)
                    num1 = num2.substring(0, num2.length() - 3);
            }
            realurl = "https://www.dhzw.org/book/" + num1 + "/" + num2 + "/";
        }
        return realurl;
    }
    
    @Override
    public String transformUrl(String url, boolean loadResponse) {
        // loadResponse is not used. The cover URL is built from the id in the third path segment
        // with the same group rule as resolveUrl, so 9608 gives image/9/9608/9608s.jpg and 608
        // gives image/0/608/608s.jpg.
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null)
            return null;
        String book2 = pathSegments.get(2);
        String imgurl;
        if (book2.length() > 3)
            imgurl = "https://www.dhzw.org/files/article/image/" + book2.substring(0, book2.length() - 3) + "/" + book2 + "/" + book2 + "s.jpg";
        else
            imgurl = "https://www.dhzw.org/files/article/image/0/" + book2 + "/" + book2 + "s.jpg";
        return imgurl;
    }
}
