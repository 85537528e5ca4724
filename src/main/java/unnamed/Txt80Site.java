/*
 * Adapts one novel website to the NovelSite hooks, turning its HTML and script pages into Novel,
 * ChapterLink and chapter-content results. A search first reads a shared script to find a numeric
 * search id, then queries the search host and hands the response to parseSearchResults, which may
 * also set a next-page API URL. Listing, chapter-list and content pages are parsed by their own
 * overrides. The URL helpers convert between catalogue pages, download pages, mobile pages and
 * cover images, all keyed on the numeric book id. fetchVerified retries a failed fetch against the
 * https www host.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Txt80Site extends NovelSite {

    Txt80Site(Context context, NovelSiteConfig config) {
        super(context, config);
    }

    @Override
    protected String getSiteTag() {
        return "www.80txt.com";
    }

    @Override
    protected String getSiteName() {
        return "八零電子書";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.80txt.com/txtml_33307.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean chapter) {
        // Takes the first h1 under the title block; a page without it yields null, and a fixed
        // suffix phrase is stripped from the title text.
        Element titele = doc.select("div#titlename > h1").first();
        if (titele == null) {
            return null;
        }
        return titele.text().replace("全文阅读", "").trim();
    }

    @Override
    protected void search(int siteid, String sitetag, String key, boolean is_simp, NovelPageResult out) throws IOException {
        Context context = getContext();
        // the search id is read from the site's common script
        SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl("https://www.80txt.com/skin/common.js")
                .setReferrer("https://www.80txt.com/")
                .build();
        SiteResponse resp = execute(req);
        // A failed script fetch is reported with message and status code, for example "Not Found
        // (404)", and the search stops there.
        if (!resp.isSuccessful()) {
            out.err = true;
            out.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }

        String build = resp.getBodyString();
        // The search id is the digit run after "search?s=" in the script, so "search?s=123" yields
        // "123".
        Pattern p = Pattern.compile("search\\?s=(\\d+)");
        Matcher m = p.matcher(build);
        // Without that id no search URL can be built, so the result is flagged unexpected rather
        // than err.
        if (!m.find()) {
            out.unexpected = true;
            return;
        }
        String cseid = m.group(1);
        String word = key;
        // When is_simp is set, the key goes through ChineseConverter with a false flag before
        // encoding.
        if (is_simp) {
            ChineseConverter cc = ChineseConverter.getInstance(context);
            word = cc.convert(word, false);
        }
        // The query is percent-encoded as GBK for the search host. An unsupported charset would
        // throw, and that exception is an IOException, so it propagates out of search.
        word = URLEncoder.encode(word, "gbk");
        final String url = "https://so.80txt.com/cse/search?s=" + cseid + "&q=" + word + "&nsid=0";
        // Date sorting only adds a parameter, so both variants share the same base URL.
        String site  = isSearchByDate() ? url + "&srt=dateModified" : url;
        req = new SiteRequest.RequestBuilder()
                .setUrl(site)
                .setReferrer("https://www.80txt.com/")
                .setCharset("utf8")
                .build();
        resp = execute(req);
        if (!resp.isSuccessful()) {
            out.err = true;
            out.errmsg = resp.message() + " (" + resp.code() + ")";
            return;
        }

        // Parsing is shared with next-page handling through the overridable parseSearchResults.
        parseSearchResults(resp, out);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        final Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements items = doc.select("div.result-list > div.result-item");
        // The first result-item is dropped before parsing, so a page with only one item adds no
        // novels and sets no next page.
        if (items.size() > 1) {
            items.remove(0);
            final Pattern p = Pattern.compile("window\\.location='([^']+)'");
            // One Matcher is reused for every item by resetting it on each onclick value.
            Matcher m = p.matcher("");
            for (Element it : items) {
                Element src = it.child(0);
                String onclick = src.attr("onclick");
                m.reset(onclick).usePattern(p);
                if (!m.find())
                    continue;

                Novel novel = new Novel(this);
                // The onclick target's last path segment is either already a catalogue file name,
                // used as-is, or a bare id that is wrapped, so "12345" becomes "txtml_12345.html".
                Uri uri = Uri.parse(m.group(1));
                String detailPageId = uri.getLastPathSegment();
                if (detailPageId.startsWith("txtml"))
                    novel.url = "https://www.80txt.com/" + detailPageId;
                else {
                    novel.url = "https://www.80txt.com/txtml_" + uri.getLastPathSegment() + ".html";
                }
                Element img = it.select("div > img").first();
                if (img != null)
                    novel.cover = img.absUrl("src");
                Element textBox = it.select("div > h3").first();
                // An item without an h3 name is skipped entirely, even when a cover was already
                // read.
                if (textBox == null)
                    continue;
                novel.name = textBox.text().trim();

                textBox = it.select("p").first();
                if (textBox != null)
                    novel.intro = textBox.text().trim();
                textBox = it.select("div.result-game-item-info").first();
                // The info block's first three children are read by position as author, category
                // and update time, each from its last span; missing children leave those fields
                // unset.
                if (textBox != null) {
                    if (textBox.children().size() > 0) {
                        Element author = textBox.child(0).select("span").last();
                        if (author != null)
                            novel.author = author.text().trim();
                    }
                    if (textBox.children().size() > 1) {
                        Element category = textBox.child(1).select("span").last();
                        if (category != null)
                            novel.category = category.text().trim();
                    }
                    if (textBox.children().size() > 2) {
                        Element date = textBox.child(2).select("span").last();
                        if (date != null)
                            novel.update = date.text().trim();
                    }
                }
                result.novels.add(novel);
            }

            // A next page is offered only when more than one novel was parsed and a loading marker
            // span is present in the bottom bar.
            if (result.novels.size() > 1) {
                Element u = doc.select("div.s_bottom > span:contains(加载中)").first();
                if (u != null) {
                    // The query is decoded from the current URL as GBK, then re-encoded with
                    // getEncoding (utf-8) for the API endpoint, which always starts at p=1.
                    String query = resp.findQueryParameter("q", "gbk");
                    String cseId = resp.getQueryParameter("s");
                    try {
                        query = URLEncoder.encode(query, getEncoding());
                        result.nextpageurl = resp.getScheme() + "://" + resp.getHost() + "/api/customsearch/searchwap?q=" + query + "&s=" + cseId + "&p=1&nsid=0";
                        if (isSearchByDate())
                            result.nextpageurl += "&srt=dateModified";
                    } catch (UnsupportedEncodingException e) {}
                }
            }
        }
    }

    @Override
    protected void parseContent(String div, String site, SiteResponse br, boolean dropAttrs,
                                boolean allowAnysrc, boolean saveBookmark,
                                ChapterContent chapter,
                                String url,
                                ContentResult result) throws IOException {
        String body = br.getBodyString();
        // The body is first scanned for a utf meta charset declaration.
        Pattern p = Pattern.compile("content=\"text/html;\\s*charset=utf");
        Matcher m = p.matcher(body);
        // pages without a utf charset declaration are gbk encoded
        if (!m.find())
            br.setCharset("gbk");
        // The body is read again after setCharset, so pages lacking the utf declaration are parsed
        // as gbk.
        Document doc = HtmlParser.parse(br.getBodyString(), br.getFinalUrl());
        // Three container selectors are tried in order, and the first match becomes the chapter
        // text node.
        Element node = doc.select("div.yd_text2").first();
        if(node == null){
            node = doc.select("div.book_content").first();
            if(node == null){
                node = doc.select("div#content").first();
            }
        }
        if (node == null) {
            result.unexpected = true;
            return;
        }
        // The six listed sub-blocks are removed before cleanup, so their text never reaches the
        // saved chapter content.
        node.select("div.path").remove();
        node.select("div#titlename").remove();
        node.select("div.yd_ad4").remove();
        node.select("div.book_page").remove();
        node.select("div#adboot").remove();
        node.select("div#shengming").remove();

        // Cleanup and image fixing mutate the node in place before it is serialized to HTML.
        cleanElement(node, true);
        fixImages(node, site, dropAttrs, allowAnysrc, url, chapter, true);
        chapter.content = node.html();
    }

    @Override
    protected void parseNovelList(String cat, Document doc, SiteResponse response, NovelListResult result) {
        // Two listing layouts are handled: blocks whose id starts with list_art_, or, if there are
        // none, li.storelistbt5a entries.
        Elements items = doc.select("div[id^=list_art_]");
        if(items.size() > 0){
            // Matches the first digits-dash-digits-dash-digits run in the date span; if none is
            // found, the whole span text is kept.
            Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
            for (Element it: items) {
                Element src = it.select("div.book_bg > a").first();
                if (src == null)
                    continue;
                Novel novel = new Novel(this);
                String href = src.absUrl("href");
                // Names lose a fixed download suffix and the book-title brackets.
                novel.name = src.text().replace("TXT下载", "")
                        .replaceAll("《|》", "")
                        .trim();
                // Links point to download pages, so the path is rewritten to the catalogue form,
                // for example "txtxz/99.html" to "txtml_99.html".
                novel.url = href.replace("txtxz/", "txtml_");
                src = it.select("div.book_pic > a > img").first();
                if (src != null) {
                    novel.cover = src.absUrl("src");
                }
                src = it.select("div.book_jj").first();
                if (src != null)
                    novel.intro = src.text();

                src = it.select("span.oldDate").first();
                if (src != null) {
                    if(m.reset(src.text()).find()){
                        novel.update = m.group();
                    }else{
                        novel.update = src.text();
                    }
                }

                src = it.select("span[class^=parag] > a").first();
                if (src != null) {
                    novel.author = src.text();
                }

                result.novels.add(novel);
            }
        }else {
            items = doc.select("ul > li.storelistbt5a");
            if (items.size() > 0) {
                // Category is whatever follows the label and colon; the date pattern keeps only
                // the date before a time, so "1-2-3 4:56" gives "1-2-3".
                Pattern cats = Pattern.compile("分类：(.+)");
                Pattern dates = Pattern.compile("(\\d+\\-\\d+\\-\\d+)\\s*\\d+:\\d+");
                for (Element it : items) {
                    Element src = it.select("a.bookname").first();
                    if (src == null)
                        continue;
                    Novel novel = new Novel(this);
                    String href = src.absUrl("href");
                    novel.name = src.text().replace("TXT下载", "")
                            .replaceAll("《|》", "")
                            .trim();
                    novel.url = href.replace("txtxz/", "txtml_");
                    src = it.select("a > img").first();
                    if (src != null) {
                        novel.cover = src.absUrl("src");
                    }

                    // Paragraphs are read by position: the first gives author link and category
                    // text, the second the intro, the third the update time.
                    Elements paras = it.select("p");
                    if (paras.size() > 0) {
                        src = paras.get(0);
                        Element kid = src.select("a").first();
                        if (kid != null)
                            novel.author = kid.text();

                        Matcher m = cats.matcher(src.ownText());
                        if (m.find()) {
                            novel.category = m.group(1);
                        }
                        if (paras.size() > 1) {
                            src = paras.get(1);
                            novel.intro = src.text();

                            if (paras.size() > 2) {
                                src = paras.get(2);
                                Matcher m1 = dates.matcher(src.ownText());
                                if (m1.find()) {
                                    novel.update = m1.group(1);
                                }
                            }
                        }
                    }

                    result.novels.add(novel);
                }
            }
        }

        // Paging is attempted only when more than one novel was found. An a.next link is
        // preferred, otherwise the last pager link is used.
        if (result.novels.size() > 1) {
            Element ul = doc.select("div.pagelink > a.next").first();
            if (ul == null)
                ul = doc.select("div.pagelink > a").last();
            // A link back to the current page or one labelled "1" is rejected, so paging stops
            // instead of looping to the first page.
            if (ul != null && !ul.absUrl("href").equals(ul.baseUri()) && !ul.text().trim().equals("1"))
                result.nextpageurl = ul.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String cat, List<ChapterLink> result, FetchStatus status) {
        // Falls back from the dl catalogue to the preview block; if neither exists, result is left
        // unchanged.
        Element node = doc.select("section.ml_main > dl").first();
        if (node == null) {
            node = doc.select("div#yulan").first();
            if (node == null)
                return;
        }
        final Elements links = node.children();
        if(links.isEmpty())
            return;
        final Uri orig = Uri.parse(url);
        final String schem = orig.getScheme();
        final String host = orig.getHost();
        ChapterLink category, chapterLink;
        for (final Element it : links) {
            // <dt> and <b> entries are volume headings without a link
            if (it.outerHtml().startsWith("<dt") || it.outerHtml().startsWith("<b")) {
                category = new ChapterLink();
                category.name = it.ownText().trim();
                result.add(category);
            } else {
                node = it.select("a").first();
                if (node == null)
                    continue;
                chapterLink = new ChapterLink();
                chapterLink.name = node.ownText();
                chapterLink.url = node.absUrl("href");
                Uri u = Uri.parse(chapterLink.url);
                // Only links on the same host as the list page are rewritten to that page's scheme
                // and host; links to other hosts keep their absolute URL.
                if (u.getHost().equalsIgnoreCase(host)) {
                    chapterLink.url = replaceHost(chapterLink.url, schem, host);
                }

                result.add(chapterLink);
            }
        }
    }

    @Override
    public String getEncoding() {
        // Also used in parseSearchResults to re-encode the next-page query.
        return "utf-8";
    }

    @Override
    protected String buildContentUrl(String url) {
        Uri u = Uri.parse(url);
        String host = u.getHost();
        // Only the www host is forced to https; any other host is returned unchanged.
        if(host.equalsIgnoreCase("www.80txt.com"))
            return replaceHost(url, "https", "www.80txt.com");
        return url;
    }

    @Override
    protected String buildSearchUrl(String url) {
        // Turns a catalogue URL into the matching download page, so "txtml_99.html" gives
        // "txtxz/99.html"; other URLs pass through unchanged.
        String id = getBookId(url);
        if(id != null){
            return "https://www.80txt.com/txtxz/" + id + ".html";
        }
        return url;
    }

    @Override
    public String getBookId(String url) {
        Pattern p = Pattern.compile("txtml_(\\d+).html");
        Matcher m = p.matcher(url);
        // Yields the digits after "txtml_", or null when the URL has no such part.
        String novelid = m.find() ? m.group(1): null;
        return novelid;
    }

    @Override
    public String resolveUrl(String url) {
        Uri u = Uri.parse(url);
        List<String> seg = u.getPathSegments();
        int n = seg.size();
        String host = u.getHost();
        String novelid = null;
        // The first path segment is lowercased, and an id comes from a txtml_ file name, a
        // digits-only segment on the mobile host, a "txtxz/<id>.html" path, or a "t/<id>" path on
        // the second named host.
        if (n >= 1) {
            String s = seg.get(0);
            s = s.toLowerCase();
            if (s.startsWith("txtml_")) {
                novelid = s.replace("txtml_", "").replace(".html", "");
            } else if(host.equals("m.80txt.com")){
                novelid = TextUtils.isDigitsOnly(s) ? s: null;
            } else {
                if (n >= 2) {
                    if (s.equals("txtxz"))
                        novelid = seg.get(1).replace(".html", "");
                    else if(s.equals("t") && host.equals("www.qiushu.cc")){
                        novelid = seg.get(1);
                    }
                }
            }
        }
        // Every recognised form maps to the same canonical catalogue URL, so "/txtxz/42.html"
        // resolves to the txtml_42.html page; anything else gives null.
        if (novelid == null)
            return null;
        return "https://www.80txt.com/txtml_" + novelid + ".html";
    }

    @Override
    protected SiteRequest buildRequestFor(String site) throws IOException {
        // Builds a plain utf8 request with no referrer.
        return new SiteRequest.RequestBuilder()
                .setUrl(site)
                .setCharset("utf8")
                .build();
    }

    @Override
    public String transformUrl(String src, boolean small) {
        String answer = null;
        Pattern p = Pattern.compile("txtml_(\\d+).html");
        Matcher m = p.matcher(src);
        String bookId = null;
        if(m.find()){
            bookId = m.group(1);
        }

        // Cover paths group books by the id without its last three digits, so id 123456 gives
        // "123/123456/123456s.jpg" under the image host, and ids of three or fewer digits use
        // folder "0".
        if(bookId != null){
            // cover images are grouped by the book id without its last three digits
            String part = "https://img.80txt.com/";
            int len = bookId.length();
            if(len > 3){
                part += bookId.substring(0, bookId.length() -3) + "/";
            }else{
                part += "0/";
            }
            part += bookId + "/";
            src = part;

            answer = src + bookId  + "s.jpg";
        }

        // Null is returned when the source has no catalogue id.
        return answer;
    }

    @Override
    protected SiteResponse fetchVerified(String url, String sitetag, String nextpage) throws IOException {
        SiteResponse response;
        try {
            // A successful first response is returned directly; an unsuccessful response or an
            // IOException falls through to the retry.
            response = super.fetchVerified(url, sitetag, nextpage);
            if (response.isSuccessful())
                return response;
        } catch (IOException e) {
            // retry below on the https host
        }
        // Both the URL and the site tag are moved to the https www host before the second attempt,
        // whose response or exception is passed to the caller.
        url = replaceHost(url, "https", "www.80txt.com");
        sitetag = replaceHost(sitetag, "https", "www.80txt.com");
        response = super.fetchVerified(url, sitetag, nextpage);
        return response;
    }


}
