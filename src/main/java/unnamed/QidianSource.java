/*
 * Adapts one novel website to the shared NovelSite scraping framework by building search, info,
 * chapter-list and content URLs, fetching them through the inherited execute call, and turning the
 * returned HTML or JSON into Novel, ChapterLink and chapter content objects. A boolean fixed at
 * construction switches host names, display name, book-id prefix and some URL shapes between two
 * channels of the site. Search results and category listings share the same list-item parsing and
 * the same next-page rule, built from a data-pagemax attribute and the page query parameter. The
 * chapter list is read from the first page layout that matches; when none holds chapters, it falls
 * back once to a JSON category endpoint that uses a CSRF cookie and is decoded through the nested
 * Gson types near the end.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class QidianSource extends NovelSite {

    /**
     * Set once in the constructor; it selects the tag, display name, cookie page, search path,
     * content host and the "mm_" book-id prefix, and it forces the read-link hop in fetchInfoPage.
     */
    private boolean female;

    QidianSource(Context context, NovelSiteConfig config, boolean female) {
        super(context, config);
        this.female = female;
    }

    @Override
    protected int getSiteIndex() {
        return 24;
    }

    @Override
    protected String getSiteTag() {
        return female ? "www.qdmm.com" : "www.qidian.com";
    }

    @Override
    protected String getSiteName() {
        return female ? "起點女生網" : "起點中文網";
    }

    @Override
    protected String getBackupCookieHost() {
        // Each channel points at its own fixed book info page; which one is used depends only on
        // the flag.
        return female ? "https://book.qidian.com/info/1003494003" : "https://book.qidian.com/info/1003492607";
    }

    @Override
    protected boolean needsCookies() {
        // Cookies matter here because parseChapters reads _csrfToken from the cookie map for its
        // JSON fallback.
        return true;
    }

    @Override
    protected int getTimeoutMs() {
        return 90 * 1000;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean simplifiedChinese) {

        // Three title layouts are tried in order; ownText leaves out text of child elements, so
        // nested tags do not leak into the title, and null is returned when none match.
        Element metaTag = doc.select("div.book_info > div.title > strong").first();
        if (metaTag == null) {
            metaTag = doc.select("div.book_info > div.title > h1").first();
            if (metaTag == null) {
                metaTag = doc.select("div.book-info > h1 > em").first();
            }
        }
        return metaTag == null ? null : metaTag.ownText().trim();
    }

    @Override
    protected void search(int page, String name, String author, boolean simplifiedChinese,
                          NovelPageResult result) throws IOException {
        // The keyword comes as the third argument; the second is the site url.
        name = author;

        Context context = getContext();

        if (simplifiedChinese) {
            ChineseConverter conv = ChineseConverter.getInstance(context);

            name = conv.convert(name, false);
        }

        // Encoded with getEncoding, which is "utf8"; URLEncoder turns a space into '+' and
        // multibyte characters into %XX sequences.
        String encodedName = URLEncoder.encode(name, getEncoding());
        StringBuilder urlBuilder;

        // The request always starts at page=1; later pages are reached through the nextpageurl
        // that parseSearchResults derives from this URL's page parameter.
        if (female) {
            urlBuilder = new StringBuilder("https://se.qidian.com/mm?sort=&page=1");
        } else {
            urlBuilder = new StringBuilder("https://se.qidian.com/?sort=&page=1");
        }

        urlBuilder.append("&kw=").append(encodedName);

        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(urlBuilder.toString()).build();
        SiteResponse response = execute(request);

        // A failed response sets err with a message such as "Not Found (404)", and nothing is
        // parsed.
        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {

        // The final URL after redirects is the base URL, so absUrl resolves relative hrefs and
        // image sources against the page that was actually served.
        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        Elements resultList = document.select("div#result-list ul > li");
        // With no result list the result is left untouched, including nextpageurl.
        if (resultList.isEmpty()) return;

        for (Element li : resultList) {

            Element a = li.select("div.book-img-box > a").first();
            // Items with no cover link are skipped; an item whose h4 title is missing is skipped
            // too, even after its url and cover are set, because it is never added.
            if (a == null) continue;

            Novel novel = new Novel(this);
            novel.url = a.absUrl("href");

            Element img = li.select("div.book-img-box > a > img").first();
            if (img != null) novel.cover = img.absUrl("src");

            Element h4 = li.select("div.book-mid-info > h4").first();
            if (h4 == null) continue;

            novel.name = h4.text().trim();
            h4 = li.select("p.author > a.name").first();
            if (h4 != null) novel.author = h4.text().trim();

            h4 = li.select("p.intro").first();
            if (h4 != null) novel.intro = h4.text().trim();

            Elements links = li.select("p.author > a");
            // The category is taken from the second link in the author row, and only when at least
            // two links exist.
            if (links.size() > 1) novel.category = links.get(1).text().trim();

            h4 = li.select("p.update > b.red").first();
            if (h4 != null) novel.update = h4.text();

            result.novels.add(novel);
        }

        Element pageBox = document.select("div.page-box > div").first();

        if (pageBox != null) {

            try {
                // A missing or non-numeric data-pagemax makes parseInt throw, and the catch below
                // then leaves no next page.
                int maxPage = Integer.parseInt(pageBox.attr("data-pagemax").trim());

                int currentPage;
                String pageStr = Uri.parse(response.getFinalUrl()).getQueryParameter("page");

                if (pageStr != null) {
                    currentPage = Integer.parseInt(pageStr);
                } else {
                    currentPage = 1;
                }

                // Example: final URL with page=2 and data-pagemax 5 gives page=3; on page 5 no
                // nextpageurl is set. replaceAll rewrites every page=<digits> match in the URL.
                if (currentPage + 1 <= maxPage) {
                    result.nextpageurl = response.getFinalUrl().replaceAll("page=\\d+", "page=" + (currentPage + 1));
                }

            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    protected void parseContent(String url, String host, SiteResponse response, boolean parseTag, boolean parseImageDescription,
                                boolean keepImageDescription, ChapterContent chapter, String defOfflineImgElement,
                                ContentResult result) throws IOException {

        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

        // Four content layouts are tried in this order; the first match wins.
        Element contentElem = document.select("div#maincontent div.bookcontent").first();
        if (contentElem == null) {
            contentElem = document.select("div#content").first();
            if (contentElem == null) {
                contentElem = document.select("div.text > div.bookreadercontent").first();
                if (contentElem == null) {
                    contentElem = document.select("div.read-content").first();
                }
            }
        }

        if (contentElem != null) {

            // A script whose src ends in .txt means the chapter text lives in a separate file, not
            // inline.
            Element fileJs = contentElem.select("script[src$=.txt]").first();

            if (fileJs == null) {
                // Links and div_ blocks are stripped before cleaning so they never reach
                // chapter.content.
                contentElem.select("a").remove();
                contentElem.select("div[id^=div_]").remove();

                cleanElement(contentElem, true);
                fixImages(contentElem, host, parseTag, parseImageDescription, defOfflineImgElement, chapter, true);

                chapter.content = contentElem.html();
            } else {
                String src = fileJs.absUrl("src");
                // Only script sources containing "files" are fetched; any other .txt script marks
                // the result unexpected.
                if (src.contains("files")) {

                    // The referrer is the host, the charset comes from the script tag's own
                    // attribute, and content type is ignored because the file is not HTML.
                    SiteRequest getNovelFile = new SiteRequest.RequestBuilder().setUrl(src)
                            .setReferrer(host).setCharset(fileJs.attr("charset")).setIgnoreContentType(true).build();
                    SiteResponse fileResponse = execute(getNovelFile);

                    if (!fileResponse.isSuccessful()) {
                        result.err = true;
                        result.errmsg = fileResponse.message() + " (" + fileResponse.code() + ")";
                    } else {
                        String content = fileResponse.getBodyString(), regex = "document.write\\('(.+)'\\);";

                        // DOTALL lets the captured text span line breaks; the greedy group runs to
                        // the last "');" in the file.
                        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
                        Matcher matcher = pattern.matcher(content);

                        if (matcher.find()) {
                            String realContent = matcher.group(1);
                            // Image placeholders become img tags, e.g. "[[[x U:pic.jpg]]]" becomes
                            // "<img src='pic.jpg'/><br/>", before the text is parsed as HTML.
                            realContent = realContent.replaceAll("\\[\\[\\[.+U:(.+)\\]\\]\\]", "<img src='$1'/><br/>");
                            Document fakeDoc = HtmlParser.parse(realContent, fileResponse.getFinalUrl());

                            cleanElement(fakeDoc, true);
                            fixImages(fakeDoc, host, parseTag, parseImageDescription, defOfflineImgElement, chapter, true);

                            chapter.content = fakeDoc.html();
                        } else {
                            // When no document.write call is found, the raw file body is stored as
                            // the chapter unchanged.
                            chapter.content = content;
                        }
                    }
                } else {
                    result.unexpected = true;
                }
            }
        } else {

            // Final layout: the last nested div inside div#hand is dropped before cleaning; if
            // this layout is absent too, the result is marked unexpected.
            contentElem = document.select("div#hand").first();
            if (contentElem != null) {
                Element ad = contentElem.select("div").last();
                if (ad != null) ad.remove();
                cleanElement(contentElem, true);
                fixImages(contentElem, host, parseTag, parseImageDescription, defOfflineImgElement, chapter, true);

                chapter.content = contentElem.html();
            } else result.unexpected = true;
        }
    }

    @Override
    protected void parseNovelList(String sortUrl, Document document, SiteResponse response, NovelListResult result) {
        parseBookList(sortUrl, document, response, result);
    }

    private void parseBookList(String sortUrl, Document document, SiteResponse response,
                               NovelListResult result) {

        // Two listing layouts are supported; with neither present the result stays empty.
        Elements lis = document.select("ul.all-img-list > li");
        if (lis.isEmpty()) {
            lis = document.select("div.book-img-text > ul > li");
            if (lis.isEmpty()) return;
        }

        for (Element li : lis) {
            Element a = li.select("div.book-img-box > a").first();
            if (a == null) continue;

            Novel novel = new Novel(this);
            novel.url = a.absUrl("href");

            Element img = li.select("div.book-img-box > a > img").first();
            if (img != null) novel.cover = img.absUrl("src");

            Element h4 = li.select("div.book-mid-info > h4").first();
            if (h4 == null) continue;

            novel.name = h4.text().trim();
            h4 = li.select("p.author > a.name").first();
            if (h4 != null) novel.author = h4.text().trim();

            h4 = li.select("p.intro").first();
            if (h4 != null) novel.intro = h4.text().trim();

            Elements links = li.select("p.author > a");
            // With more than three author-row links the category joins the second and fourth, e.g.
            // links [author, A, B, C] give "A/C"; with two or three links only the second is used.
            if (links.size() > 1) {
                if (links.size() > 3) {
                    novel.category = links.get(1).text().trim()
                            + "/" + links.get(3).text().trim();
                } else {
                    novel.category = links.get(1).text().trim();
                }
            }

            h4 = li.select("p.update > b.red").first();
            if (h4 != null) novel.update = h4.text().trim();

            result.novels.add(novel);
        }

        Element pageBox = document.select("div.page-box > div").first();

        if (pageBox != null) {

            try {
                int maxPage = Integer.parseInt(pageBox.attr("data-pagemax").trim());

                int currentPage;
                // Unlike the search path, the page number and the next-page rewrite come from
                // sortUrl, not from the final URL.
                String pageStr = Uri.parse(sortUrl).getQueryParameter("page");

                if (pageStr != null) {
                    currentPage = Integer.parseInt(pageStr);
                } else {
                    currentPage = 1;
                }

                if (currentPage + 1 <= maxPage) {
                    result.nextpageurl = sortUrl.replaceAll("page=\\d+", "page=" + (currentPage + 1));
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    protected void parseChapterList(Document d, String cid, SiteResponse response, String bid,
                                    List<ChapterLink> result, FetchStatus fetchStatus) {

        // forward is false here, so the JSON fallback in parseChapters may run.
        parseChapters(d, cid, response, bid, result, false, fetchStatus);
    }

    /**
     * Layouts are tried in a fixed order and the first that matches returns; forward set to true
     * disables the JSON fallback, so an empty page is only flagged unexpected.
     */
    private void parseChapters(Document d, String cid, SiteResponse response, String bid,
                               List<ChapterLink> result, boolean forward, FetchStatus fetchStatus) {

        Element div = d.select("div.bigcontbox > div.zj_list > div#content").first();
        if (div != null) {
            Elements volumes = div.select("div.box_title > div.title > b");
            Elements chapters = div.select("div.box_cont");

            if (!volumes.isEmpty()) {
                // The scheme of cid is reapplied to each chapter URL in this layout.
                String scheme = Uri.parse(cid).getScheme();

                // Volume i is paired with chapter box i by position; each volume adds a header
                // ChapterLink with no url, followed by its chapters, and a volume with no matching
                // box adds only its header.
                for (int i = 0, size = volumes.size(); i < size; i++) {
                    Element volume = volumes.get(i);

                    ChapterLink cl = new ChapterLink();

                    cl.name = volume.text();
                    result.add(cl);

                    if (i < chapters.size()) {
                        Elements as = chapters.get(i).select("div.list li > a");
                        if (!as.isEmpty()) {
                            for (Element a : as) {
                                cl = new ChapterLink();
                                cl.name = a.text();
                                cl.url = replaceUrlScheme(a.absUrl("href"), scheme);

                                result.add(cl);
                            }
                        }
                    }
                }
            }

            // This layout returns even when no volume titles are found, leaving the result empty
            // with no flag set.
            return;
        }

        Elements volumes = d.select("div.volume");
        if (!volumes.isEmpty()) {
            for (Element volume : volumes) {
                Element h3 = volume.select("h3").first();
                if (h3 != null) {
                    ChapterLink cl = new ChapterLink();
                    // ownText takes the volume title without text from child elements such as
                    // counters.
                    cl.name = h3.ownText();
                    result.add(cl);
                }

                Elements chapters = volume.select("ul > li > a");
                if (chapters.isEmpty()) continue;

                for (Element chapter : chapters) {
                    ChapterLink cl = new ChapterLink();

                    cl.name = chapter.ownText();
                    cl.url = chapter.absUrl("href");
                    result.add(cl);
                }
            }

            return;
        }

        Elements contentRootList = d.select("div#book_box > div");
        if (contentRootList.isEmpty()) {
            if (!forward) {
                // 目录页没有章节时，改用 ajax 接口取分卷和章节
                String token = getCookieMap().get("_csrfToken");
                String csrfToken = token == null ? "" : token;
                // getBookId adds "mm_" on the female channel, so it is stripped here: a cid ending
                // in /123.aspx gives "mm_123", then "123".
                String bookId = getBookId(cid).replace("mm_", "");
                // Scheme and host come from the response, so the endpoint follows whatever host
                // the list page ended on.
                String url = response.getScheme() + "://" + Uri.parse(response.getFinalUrl()).getHost()
                        + "/ajax/book/category?bookId=" + bookId + "&_csrfToken=" + csrfToken;

                try {
                    SiteResponse categoryResponse = execute(new SiteRequest.RequestBuilder().setUrl(url).setReferrer(cid).build());

                    if (categoryResponse.isSuccessful()) {
                        // getJSONObject and getJSONArray throw when "data" or "vs" is absent, and
                        // the catch below turns that into an error status.
                        JSONArray volumeArray = new JSONObject(categoryResponse.getBodyString())
                                .getJSONObject("data").getJSONArray("vs");
                        if (volumeArray != null) {
                            int length = volumeArray.length();
                            // An empty volume array ends with no entries and no error or
                            // unexpected flag.
                            if (length == 0) {
                                return;
                            }

                            // The adapter is needed so each volume's chapters are read from its
                            // "cs" field.
                            GsonBuilder builder = new GsonBuilder();
                            builder.registerTypeAdapter(VolumeInfo.class, new VolumeDeserializer());
                            Gson gson = builder.create();

                            for (int i = 0; i < length; i++) {
                                VolumeInfo volume = gson.fromJson(volumeArray.get(i).toString(), VolumeInfo.class);

                                ChapterLink cl = new ChapterLink();
                                cl.name = volume.name;
                                result.add(cl);

                                // With chapterCount 0 the deserializer leaves chapters null, so
                                // this check keeps the loop from touching a null list.
                                if (volume.chapterCount != 0) {
                                    for (ChapterInfo info : volume.chapters) {
                                        cl = new ChapterLink();
                                        cl.name = info.title;
                                        cl.url = "https://read.qidian.com/chapter/" + info.chapterId;
                                        // Any non-zero vipFlag marks the chapter as VIP.
                                        cl.vip = info.vipFlag != 0;
                                        result.add(cl);
                                    }
                                }
                            }

                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the request or the JSON parsing is reported as an error
                    // carrying the exception's text.
                    fetchStatus.err = true;
                    fetchStatus.errmsg = e.toString();
                    return;
                }
            }

            // Reached when forward is true or when the category request does not succeed.
            fetchStatus.unexpected = true;
            return;
        }

        for (Element contentRoot : contentRootList) {
            Element tab = contentRoot.select("div.tabs").first();

            if (tab != null) {
                ChapterLink cl = new ChapterLink();
                cl.name = tab.text();
                result.add(cl);
            }

            Elements chapters = contentRoot.select("div.section > ul > li > a");
            if (chapters.size() > 0) {
                for (Element chapter : chapters) {
                    ChapterLink cl = new ChapterLink();

                    cl.name = chapter.text();
                    cl.url = chapter.absUrl("href");
                    // VIP status is inferred only from "vipreader" appearing in the chapter URL.
                    cl.vip = cl.url.contains("vipreader");

                    result.add(cl);
                }
            }
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String cid, String bid) throws IOException {
        // Passing true makes fetchInfoPage follow the page's read link before returning.
        return fetchInfoPage(buildChapterUrl(cid), true);
    }

    /**
     * Returns the first unsuccessful response as it is; otherwise it may reissue the request for a
     * chapter-list URL and then, when manga or female holds, recurse on the read link with manga
     * false.
     */
    private SiteResponse fetchInfoPage(String url, boolean manga) throws IOException {
        SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
        SiteResponse response = execute(request);

        if (!response.isSuccessful()) {
            return response;
        }

        url = response.getFinalUrl();
        // Free-edition pages are switched to their chapter-list page by replacing "ShowBook" with
        // "ChapterList" in the path.
        if (url.startsWith("https://free.qidian.com")) {
            // 免费版书页换成章节列表页
            url = url.replace("ShowBook", "ChapterList");

            request = new SiteRequest.RequestBuilder().setUrl(url).build();
            response = execute(request);

            if (!response.isSuccessful()) {
                return response;
            }
        }

        if (manga || female) {

            Document bidDoc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

            // Looks for a link inside div.opt whose text contains the fixed read label; without it
            // the current response is returned.
            Element element = bidDoc.select("div.opt li > a:contains(点击阅读)").first();
            if (element != null) {
                url = element.absUrl("href");
                response = fetchInfoPage(url, false);
            }
        }

        return response;
    }

    @Override
    public String getEncoding() {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String bid) {
        // Only the last path segment is kept, minus ".aspx", so a bid ending in /123.aspx yields
        // an info URL ending in /info/123.
        return "https://book.qidian.com/info/" + Uri.parse(bid)
                .getLastPathSegment().replace(".aspx", "");
    }

    @Override
    protected String buildContentUrl(String cid) {
        Uri uri = Uri.parse(cid);

        // Hosts starting with "wwwploy" are moved to the channel's own host; every result is
        // forced to https.
        if (uri.getHost().toLowerCase().startsWith("wwwploy")) {
            if (female) {
                return replaceUrlScheme(replaceUrlHost(cid, "www.qdmm.com"), "https");
            } else {
                return replaceUrlScheme(replaceUrlHost(cid, "book.qidian.com"), "https");
            }
        } else {
            return replaceUrlScheme(cid, "https");
        }
    }

    @Override
    protected String buildSearchUrl(String bid) {
        String nid = getBookId(bid);
        // The mobile book page uses the bare numeric id, so the "mm_" prefix is removed on the
        // female channel.
        return "https://m.qidian.com/book/" + (female ? nid.replace("mm_", "") : nid);
    }

    /**
     * Filled by Gson reflection from each entry of a volume's "cs" array, so the field names must
     * match the JSON keys.
     */
    static class ChapterInfo {
        String title, chapterId;
        int vipFlag;

        private ChapterInfo() {
        }
    }

    /**
     * name and chapterCount come straight from the volume JSON; chapters is set by
     * VolumeDeserializer from "cs".
     */
    static class VolumeInfo {
        String name;
        int chapterCount;

        List<ChapterInfo> chapters;

        private VolumeInfo() {
        }
    }

    static class VolumeDeserializer implements JsonDeserializer {
        /**
         * The anonymous TypeToken subclass keeps the generic element type, so context.deserialize
         * builds ChapterInfo objects, not maps.
         */
        private static final Type LIST_TYPE = new TypeToken<List<ChapterInfo>>() {
        }.getType();

        private VolumeDeserializer() {
        }

        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return parseVolume(json, type, context);
        }

        public VolumeInfo parseVolume(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

            JsonObject object = json.getAsJsonObject();
            Gson gson = new Gson();
            // A plain Gson with no adapter registered is used so this call does not recurse back
            // into the deserializer.
            VolumeInfo volume = gson.fromJson(json, VolumeInfo.class);

            // 章节列表单独从 "cs" 字段解析
            if (volume.chapterCount > 0) {
                // Only a positive count reads "cs"; otherwise chapters stays null, which
                // parseChapters checks for through chapterCount.
                volume.chapters = context.deserialize(object.get("cs"), LIST_TYPE);
            }

            return volume;
        }
    }

    @Override
    public String getBookId(String cid) {
        // Example: a cid ending in /info/123 gives "123", or "mm_123" on the female channel.
        String url = Uri.parse(cid).getLastPathSegment().replace(".aspx", "");

        if (female) {
            return "mm_" + url;
        } else {
            return url;
        }
    }

    @Override
    public String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        // Accepts any host whose path starts with info or book followed by a numeric segment, e.g.
        // /book/123 resolves to the info URL for 123, while /book/abc returns null.
        List<String> segments = uri.getPathSegments();

        String bid = null;

        if (segments.size() >= 2) {
            String firstSegment = segments.get(0);

            if (firstSegment.equalsIgnoreCase("info") || firstSegment.equalsIgnoreCase("book")) {
                String lastSegment = segments.get(1);
                if (TextUtils.isDigitsOnly(lastSegment)) {
                    bid = lastSegment;
                }
            }
        }

        return bid == null ? null : "https://book.qidian.com/info/" + bid;
    }

    @Override
    public String transformUrl(String url, boolean target) {
        String cover = null;

        // Only when target is false is the mobile book page fetched for its cover image; any
        // IOException or missing image returns null.
        if (!target) {
            String bid = buildSearchUrl(url);

            try {
                SiteRequest request = new SiteRequest.RequestBuilder().setUrl(bid).setIgnoreContentType(true).build();
                SiteResponse response = execute(request);

                if (response.isSuccessful()) {
                    Element div = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("div.book-layout > img").first();
                    if (div != null) {
                        cover = div.absUrl("src");
                    }
                }
            } catch (IOException ignore) {
            }
        }

        return cover;
    }

    @Override
    protected SiteResponse fetchVerified(String cid, String cookie, String bid) throws IOException {
        // The cookie argument is used as the request URL; cid and bid take no part in the request.
        return execute(new SiteRequest.RequestBuilder().setUrl(cookie).setIgnoreContentType(true).build());
    }
}
