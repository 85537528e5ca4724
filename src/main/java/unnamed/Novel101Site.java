/*
 * Adapts a UTF-8 novel site, whose books live under /novels/<id>, to the NovelSite base class
 * using jsoup selectors on list-group markup. Search takes two requests: the home page is loaded
 * to read the search form's action, then the keyword is sent as a GET query and the result page
 * goes to parseSearchResults. Chapter links are numbered in page order as they are collected.
 * Chapter text has ad blocks and line breaks removed before it is stored.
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

class Novel101Site extends NovelSite {

    Novel101Site(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getBackupCookieHost() {
        // Fixed book-page URL returned for this base-class hook.
        return "https://novel101.com/novels/a59a6075-0bc1-49de-9331-63d36c9e895a";
    }

    @Override
    protected boolean isOnline() {
        return false;
    }

    @Override
    protected boolean isDefaultDisplay() {
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "novel101.com";
    }

    @Override
    protected String getSiteName() {
        return "101 小說典藏網";
    }

    @Override
    protected String parseTitle(Document doc,
                                SiteResponse httpRes,
                                boolean firstPage) {
        Element titleItem = doc.select("div.col-md-12 > h1").first();
        if (titleItem == null)
            return null;
        // Strips every 《 and 》 from the heading, so "《Name》" becomes "Name".
        return titleItem.text().trim().replaceAll("《|》", "");
    }

    @Override
    protected void search(int searchKey,
                          String category,
                          String keyword,
                          boolean conv,
                          NovelPageResult result) throws IOException {
        String url;
        Document doc;
        SiteRequest httpReq;
        SiteResponse httpRes;

        url = "https://novel101.com/";

        httpReq = new SiteRequest.RequestBuilder().setUrl(url).build();
        httpRes = execute(httpReq);

        if (!httpRes.isSuccessful()) {
            result.err = true;
            result.errmsg = httpRes.message() + " (" + httpRes.code() + ")";
            return;
        }

        doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());

        // The search endpoint is not fixed: it is the absolute action of form.novel_search on the
        // home page, and if that form is missing the result is marked unexpected.
        Element formItem = doc.select("form.novel_search").first();
        if (formItem == null) {
            result.unexpected = true;
            return;
        }

        String searchKey2;

        searchKey2 = "q[title_or_author_cont]";

        if (conv) {
            ChineseConverter conv2 = ChineseConverter.getInstance(getContext());
            keyword = conv2.convert(keyword, true);
        }

        // Builds action?utf8=✓&q%5Btitle_or_author_cont%5D=<keyword>. The field name and the
        // keyword are both URL-encoded as UTF-8, so the brackets in the name are escaped, while
        // the check mark is appended as a literal character.
        url = formItem.absUrl("action") + "?utf8=✓&" + URLEncoder.encode(searchKey2, getEncoding())
                + "=" + URLEncoder.encode(keyword, getEncoding());

        httpReq = new SiteRequest.RequestBuilder().setUrl(url).build();
        httpRes = execute(httpReq);

        if (!httpRes.isSuccessful()) {
            result.err = true;
            result.errmsg = httpRes.message() + " (" + httpRes.code() + ")";
            return;
        }

        parseSearchResults(httpRes, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse httpRes,
                                      NovelPageResult result) {
        final Document doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());
        final Elements itemsTemp = doc.select("div.list-group > li.list-group-item > a");
        // No matching links means no results. This parser never sets a next-page URL.
        if (itemsTemp.isEmpty())
            return;

        for (Element itemTemp: itemsTemp) {
            final Novel novel = new Novel(this);
            novel.name = itemTemp.text().trim();
            novel.url = itemTemp.absUrl("href");
            // Link text may carry a short intro after the closing 》, so the name is cut there, but
            // only when 》 is not the last character. "《AB》xyz" has 》 at index 3 of 7, which gives
            // "《AB" and then "AB"; "《AB》" is kept whole and then stripped to "AB".
            int metaPos = novel.name.indexOf("》");
            if (metaPos >= 0 && metaPos != (novel.name.length() - 1)) {
                // still contains short intro
                novel.name = novel.name.substring(0, metaPos);
            }
            novel.name = novel.name.replaceAll("《|》", "");
            result.novels.add(novel);
        }

        if (result.novels.size() <= 1)
            return;
    }

    @Override
    protected void parseContent(String url,
                                String encoding,
                                SiteResponse httpRes,
                                boolean isMobile,
                                boolean useZhConv,
                                boolean hasZhConv,
                                ChapterContent chap,
                                String rawaddr,
                                ContentResult result) throws IOException {
        final Document doc = HtmlParser.parse(httpRes.getBodyString(), httpRes.getFinalUrl());
        final Element contentItem = doc.select("div.body").first();
        if (contentItem == null) {
            result.unexpected = true;
            return;
        }

        // The matcher is built once and reset on the serialised HTML. find() runs first so
        // replaceAll is skipped when the HTML has no CR or LF.
        Pattern newLinePattern = Pattern.compile("\r|\n");
        Matcher newLineMatcher = newLinePattern.matcher("");

        // Remove advertisement items.
        contentItem.select("div.inline-ads").remove();

        // The ad divs are already removed at this point, so cleanElement and fixImages never
        // process their content.
        final boolean usePagination = true;
        cleanElement(contentItem, usePagination);
        fixImages(contentItem, encoding, isMobile, useZhConv, rawaddr, chap, true);

        // Every CR and LF is deleted from the HTML, so "<p>a</p>\n<p>b</p>" becomes
        // "<p>a</p><p>b</p>" and line breaks come only from markup.
        String content = newLineMatcher.reset(contentItem.html()).find() ?
                newLineMatcher.replaceAll("") : contentItem.html();
        chap.content = content;
    }

    @Override
    protected void parseNovelList(String url,
                                  Document doc,
                                  SiteResponse httpRes,
                                  NovelListResult result) {
        final Elements itemsTemp =
                doc.select("div.list-group > div.novel");
        if (itemsTemp.isEmpty())
            return;

        for (Element itemTemp : itemsTemp) {
            // Entries without any link are skipped. The author is the link inside p.author, and
            // the intro is the entry's last p, which is the author paragraph itself when that is
            // the only one.
            final Element titleItem = itemTemp.select("a").first();
            if (titleItem == null)
                continue;

            final Novel novel = new Novel(this);
            novel.name = titleItem.text().trim().replaceAll("《|》", "");
            novel.url = titleItem.absUrl("href");
            final Element authorItem = itemTemp.select("p.author > a").first();
            if (authorItem != null)
                novel.author = authorItem.text().trim();
            final Element introItem = itemTemp.select("p").last();
            if (introItem != null)
                novel.intro = introItem.text().trim();
            result.novels.add(novel);
        }

        // The li.next_page link is read only when more than one novel was parsed.
        if (result.novels.size() <= 1)
            return;

        final Element nextPageItem = doc.select(
                "ul.pagination  > li.next_page > a").first();
        if (nextPageItem == null)
            return;
        result.nextpageurl = nextPageItem.absUrl("href");
    }

    @Override
    protected void parseChapterList(Document doc,
                                String url,
                                SiteResponse firstHttpRes,
                                String rawaddr,
                                List<ChapterLink> chapterList,
                                FetchStatus status) {
        final Elements itemsTemp =
                doc.select("ol.list-group > li.list-group-item > a");

        if (itemsTemp.isEmpty())
            return;

        // Chapters are numbered from 1 in document order, and the number is prefixed to the link
        // text, so a third link "X" becomes "第 3 章 X".
        int num = 1;
        for (Element itemTemp : itemsTemp) {
            ChapterLink chapInfo = new ChapterLink();
            chapInfo.name = "第 " + num + " 章 " + itemTemp.text();
            ++num;
            chapInfo.url = itemTemp.absUrl("href");
            chapterList.add(chapInfo);
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    public String getBookId(String url) {
        // The book id is the last path segment, so /novels/abc gives "abc".
        return Uri.parse(url).getLastPathSegment();
    }

    @Override
    public String resolveUrl(String url) {
        // Only /novels/<id> paths resolve, with "novels" compared case-insensitively and anything
        // after the id ignored. They map to the https book URL; any other URL gives null.
        final List<String> paths = Uri.parse(url).getPathSegments();
        String bookId = null;

        if (paths.size() >= 2 &&
                paths.get(0).equalsIgnoreCase("novels")) {
            bookId = paths.get(1);
        }

        if (bookId == null)
            return null;

        return "https://novel101.com/novels/" + bookId;
    }
}
