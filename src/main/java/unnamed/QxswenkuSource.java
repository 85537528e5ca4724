/*
 * Adapts a site with UTF-8 pages to the NovelSite contract, using a 90-second request timeout.
 * parseChapterList walks each catalogue box and adds a name-only entry for its header, followed by
 * its chapter links. parseContent takes the HTML of div#nr1 with line breaks removed. resolveUrl
 * swaps the www host for the m host, getBookId takes the second path segment, and transformUrl
 * downloads a book page to read its cover image URL.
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

public class QxswenkuSource extends NovelSite {

    public QxswenkuSource(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSiteTag() {
        return "www.qxswenku.com";
    }

    @Override
    protected String getSiteName() {
        return "輕小說文庫輕之國度";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.qxswenku.com/book/1";
    }

    @Override
    protected int getTimeoutMs() {
        // 90000 milliseconds is 90 seconds.
        return 90000;
    }

    @Override
    protected String parseTitle(Document document, SiteResponse http, boolean changeTitle) {

        Element div = document.select("div.title").first();
        // Null when the page has no div.title; otherwise the trimmed text, with no Chinese
        // conversion.
        return div == null ? null : div.text().trim();
    }

    @Override
    protected void search(int type, String category, String keyword, boolean changeTitle, NovelPageResult result) throws IOException {
        
    }

    @Override
    protected void parseSearchResults(SiteResponse http, NovelPageResult result) {

    }

    @Override
    protected void parseContent(String url, String baseUrl, SiteResponse http, boolean saveImage, boolean saveAudio, boolean changeTitle, ChapterContent chapterContent, String tmpFilePath, ContentResult contentResult) throws IOException {
        
        Document document = HtmlParser.parse(http.getBodyString(), http.getFinalUrl());
        // Without the nr1 element, the page is marked unexpected and no content is set.
        Element content = document.select("div#nr1").first();
        if (content == null) {
            contentResult.unexpected = true;
            return;
        }

        // The matcher strips every carriage return and line feed from the cleaned HTML, so the
        // stored content has no line breaks.
        Matcher mat = Pattern.compile("\r|\n").matcher("");

        cleanElement(content, true);
        fixImages(content, baseUrl, saveImage, saveAudio, tmpFilePath, chapterContent, true);
        mat.reset(content.html()).find();
        chapterContent.content = mat.replaceAll("");
    }

    @Override
    protected void parseNovelList(String baseUrl, Document document, SiteResponse http, NovelListResult result) {

        Elements items = document.select("div.rec_rullist > ul");
        if (items.isEmpty()) {
            return;
        }

        for (Element item : items) {
            
            Novel novel = new Novel(this);
            result.novels.add(novel);
        }

        if (result.novels.size() <= 1) {
            return;
        }

    }

    @Override
    protected void parseChapterList(Document document, String baseUrl, SiteResponse http, String secondPageUrl, List<ChapterLink> chapters, FetchStatus status) {

        Elements boxes = document.select("div.lb_mulu");
        if (boxes.isEmpty()) {
            return;
        }

        for (Element box : boxes) {

            // A header becomes a ChapterLink with a name but no url, placed ahead of its box's
            // chapters, so section headers and chapters keep the page's order.
            Element header = box.select("div.top_t").first();
            if (header != null) {
                ChapterLink title = new ChapterLink();
                title.name = header.text();
                chapters.add(title);
            }

            Elements links = box.select("div#chapter_outsite > div.all_chapter > div > a");
            // A box with no chapter links still contributes its header entry.
            if (links.isEmpty()) {
                continue;
            }

            for (Element link : links) {

                ChapterLink bookLink = new ChapterLink();
                bookLink.name = link.text();
                bookLink.url = link.absUrl("href");

                chapters.add(bookLink);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    @Override
    public String getBookId(String url) {
        // For /book/1 the segments are "book" and "1", so the id is "1".
        return Uri.parse(url).getPathSegments().get(1);
    }

    @Override
    public String resolveUrl(String url) { //http://www.qxswenku.com/book/1
        //http://m.qxswenku.com/book/1
        return url.replace("http://www", "http://m");
    }

    @Override
    public String transformUrl(String webUrl, boolean sameHost) {

        // With sameHost, nothing is fetched and null is returned; otherwise the given page is
        // downloaded to find the cover.
        if (sameHost) {
            return null;
        }

        String cover = null;
        
        // An IOException during the fetch is caught, so a thrown error, an unsuccessful status and
        // a page without the image all return null.
        try {

            SiteRequest request = new SiteRequest.RequestBuilder()
                    .setUrl(webUrl)
                    .build();

            SiteResponse http = execute(request);
            if (http.isSuccessful()) {
                // The cover is the first img inside a cell of the div.lb_fm table, resolved to an
                // absolute URL.
                Element img = HtmlParser.parse(http.getBodyString(), http.getFinalUrl()).select("div.lb_fm > table > tr > td> img").first();
                if (img != null) {
                    cover = img.absUrl("src");
                }
            }

        } catch (IOException e) {

        }

        return cover;
    }
}
