/*
 * Adapts another novel website to NovelSite, whose books live under /tianyibook/<prefix>/<id>/
 * paths, with prefix being the id minus its last three digits. Search takes the "s" serial either
 * from the home page's final URL or from its search form, queries /cse/search on that host, and
 * parses the result cards. Both search requests first check for a status-521 challenge page and
 * report it as verify instead of as an error. The class also parses ranking tables and chapter
 * lists that mix name-only entries with links, maps many URL shapes onto one canonical book URL,
 * filters cookies and drops one header.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TianyiSite extends NovelSite {

  public TianyiSite(Context context, NovelSiteConfig config) { super(context, config); }

  @Override protected int getSiteIndex() {
    return 25;
  }

  @Override protected String getSiteTag() {
    return "tianyibook.com"; 
  }

  @Override protected String getSiteName() {
    return "天翼文學";
  }

  @Override protected String getBackupCookieHost() {
    return "http://www.tywxw.la/tianyibook/31/31146/";
  }

  @Override protected boolean needsCookies() {
    return true;
  } 

  @Override protected boolean isOnline() {
    return false; 
  }

  @Override protected String parseTitle(Document doc, SiteResponse res, boolean cacheEnabled) {
    String des = null;
    Element intro = doc.select("div#box > h1").first();
    if (intro != null) {
      // The title is the h1 text with the fixed "无弹窗全文阅读" suffix removed.
      des = intro.text().replace("无弹窗全文阅读", "").trim();
    }
    return des;
  }

  /******************** Search ********************/

  @Override protected void search(int page, String query, String name, boolean cacheEnabled, NovelPageResult result) throws IOException {
    Context context = getContext();

    String url = "http://www.tywxw.la";
    SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();

    SiteResponse res = execute(request);
    // The verify check must run before the success check, because the challenge arrives as a
    // non-success 521 and would otherwise be reported as a plain error.
    if (isVerifyPage(res)) {
      result.verify = true;
      return;
    } if (!res.isSuccessful()) {
      result.err = true;
      result.errmsg = res.message() + " (" + res.code() + ")";
      return;
    }

    String html = res.getBodyString();
    Uri uri = Uri.parse(res.getFinalUrl());
    // A redirect may already carry the serial in the final URL's query. Otherwise it is read from
    // the form, and uri switches to the form action so the host comes from there.
    String serial = uri.getQueryParameter("s");

    if (serial == null || serial.trim().length() == 0) {
      Document doc = HtmlParser.parse(html, res.getFinalUrl());
      Element form = doc.select("div.search > form").first();
      if (form == null) {
        result.unexpected = true;
        return;
      }
      serial = form.select("input[name=s]").first().attr("value");
      uri = Uri.parse(form.attr("action"));
    }

    if (serial == null) {
      result.unexpected = true;
      return;
    }

    if (cacheEnabled) {
      ChineseConverter convert = ChineseConverter.getInstance(context);
      name = convert.convert(name, false);
    }

    // The host is either that of the final URL or that of the form action, depending on where the
    // serial came from.
    String next = "http://" + uri.getHost() + "/cse/search?s=" + serial;
    next += "&q=" + URLEncoder.encode(name, "gbk") + "&nsid=0";
    if (isSearchByDate()) next += "&srt=dateModified";
    request = new SiteRequest.RequestBuilder().setUrl(next).setReferrer("http://www.tywxw.la").setCharset("utf8").build();

    res = execute(request);
    if (isVerifyPage(res)) {
      result.verify = true;
      return;
    } if (!res.isSuccessful()) {
      result.err = true;
      result.errmsg = res.message() + " (" + res.code() + ")";
      return;
    }

    parseSearchResults(res, result);
  }

  @Override protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
    Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
    Elements nodes = doc.select("div.result-list > div.result-item");
    if (nodes.isEmpty()) return;

    Pattern pattern = Pattern.compile("window\\.location='([^']+)'");
    Matcher matcher = pattern.matcher("");
    for (Element node : nodes) {
      String url = node.child(0).attr("onclick");
      if (!matcher.reset(url).find()) continue;

      Novel novel = new Novel(this);
      novel.url = matcher.group(1);

      Element elem = node.select("div > img").first();
      if (elem != null) novel.cover = elem.absUrl("src");

      elem = node.select("div > h3").first();
      if (elem == null) continue;

      novel.name = elem.text().trim();

      elem = node.select("div.result-game-item-detail > p").first();
      if (elem != null) novel.intro = elem.text().trim();

      elem = node.select("div.result-game-item-info").first();
      if (elem == null) {
        result.novels.add(novel);
        continue;
      }

      if (elem.children().size() > 0) {
        Element e2 = elem.child(0).select("span").last();
        if (e2 != null) novel.author = e2.text();
      }
    
      if (elem.children().size() > 1) {
        Element e2 = elem.child(1).select("span").last();
        if (e2 != null) novel.category = e2.text();
      }

      if (elem.children().size() > 2) {
        Element e2 = elem.child(2).select("span").last();
        if (e2 != null) novel.update = e2.text();
      }

      result.novels.add(novel);
    }

    // The next-page URL reuses the response's scheme and host. It decodes q and re-encodes it with
    // getEncoding(), which is gbk, copies s over and starts at p=1.
    if (result.novels.size() > 1 && doc.select("div.s_bottom > span:contains(加载中)").first() != null) {
      String serial = res.getQueryParameter("s");
      String name = res.findQueryParameter("q", getEncoding());
      try {
      result.nextpageurl = res.getScheme() + "://" + res.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(name, getEncoding()) + "&s=" + serial + "&p=1";
      if (isSearchByDate()) result.nextpageurl += "&srt=dateModified";
      } catch (UnsupportedEncodingException e) {
      }
    }
  }

  /******************** Fetch ********************/

  @Override protected void parseContent(String url, String bookId, SiteResponse res, boolean download, boolean cacheEnabled, boolean split, ChapterContent content, String bookPath, ContentResult result) throws IOException {
    Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

    Element elem = doc.select("div#content").first();
    if (elem == null) {
      result.unexpected = true;
      return;
    }

    // All <d> elements inside the content are removed before the generic cleanup runs.
    elem.select("d").remove();

    cleanElement(elem, true);
    fixImages(elem, bookId, download, cacheEnabled, bookPath, content, true);

    content.content = elem.html();
  }

  @Override protected void parseNovelList(String url, Document doc, SiteResponse res, NovelListResult result) {
    Elements nodes = doc.select("div#content table.grid > tbody > tr");
    // Row 0 is the table header and is removed below, so one row or fewer means there are no
    // novels.
    if (nodes.size() <= 1) return;

    nodes.remove(0);
    for (Element node : nodes) {
      Novel novel = new Novel(this);
      // Columns are read by position: 0 category, 1 name, 2 link (its text becomes the intro), 3
      // author and 5 update; column 4 is not read.
      Element link = node.child(2).select("a").first();

      novel.url = link.absUrl("href");
      String aid = Uri.parse(novel.url).getQueryParameter("aid");
      if (aid != null && aid.trim().length() > 0) {
        String prefix = "0";
        // Example: aid "31146" gives prefix "31" and /tianyibook/31/31146/index.html; an aid of
        // three digits or fewer, such as "812", gives prefix "0".
        if (aid.trim().length() > 3) prefix = aid.substring(0, aid.trim().length() - 3);
        novel.url = "http://www.tywxw.la/tianyibook/" + prefix + "/" + aid + "/index.html";
      }

      if (novel.url == null) continue;
      novel.intro = link.text();
      novel.name = node.child(1).text();
      novel.category = node.child(0).text();
      novel.author = node.child(3).text();
      novel.update = node.child(5).text();
      result.novels.add(novel);
    }

    if (result.novels.size() <= 1) return;
    Element link = doc.select("div.pagelink > a.next").first();
    // When there is no a.next link, the last pagelink anchor is used. A next page is set only when
    // its href differs from the page's own base URI.
    if (link == null) { // Try last.
      link = doc.select("div.pagelink > a").last();
    }

    if (link != null && !link.absUrl("href").equals(link.baseUri())) result.nextpageurl = link.absUrl("href");
  }

  @Override protected void parseChapterList(Document doc, String url, SiteResponse res, String logoUrl, List<ChapterLink> chapters, FetchStatus status) {
    // The selector matches cells whose class matches the vcss/ccss regex. A vcss cell becomes a
    // name-only entry with no URL. A ccss cell adds its link, unless it has a colspan or no
    // anchor.
    Elements nodes = doc.select("td[class~=[v|c]css]");
    if (nodes.isEmpty()) return;

    for (Element node : nodes) {
      ChapterLink chapter = new ChapterLink();
      if (node.hasClass("vcss")) {
        chapter.name = node.text();
      } else if (node.hasClass("ccss")) {
        if (node.hasAttr("colspan")) continue;
        Element link = node.select("a").first();
        if (link == null) continue;
        chapter.name = link.text();
        chapter.url = link.absUrl("href");
      } else {
        continue;
      }

      chapters.add(chapter);
    }
  }

  /******************** Utils ********************/

  @Override protected boolean isVerifyPage(SiteResponse res) {
    // A challenge page needs status 521 plus one of the marker strings in the body or a body that
    // starts with <script>; any other status returns false without reading the body.
    if (res.code() != 521) return false;
    String html = res.getBodyString();
    if (html.contains("jdfwkey") || html.contains("Script</p>") || html.contains("支持JavaScript") || html.startsWith("<script>")) return true;
    return false;
  }

  @Override public String getEncoding() {
    return "gbk";
  }

  /**
   * A null or empty cookie becomes "". A cookie holding __jsluid without __jsl_clearance is also
   * dropped, and any other cookie is returned unchanged.
   */
  @Override protected String processCookie(String cookie) {
    if (TextUtils.isEmpty(cookie)) {
      cookie = "";
    } else if (cookie.contains("__jsluid") && !cookie.contains("__jsl_clearance")) {
      cookie = "";
    }
    return cookie;
  }

  @Override protected String buildSearchUrl(String bookId) {
    String id = getBookId(bookId);
    String prefix = "0";
    if (id.length() > 3) prefix = id.substring(0, id.length() - 3);
    return "http://m.tywxw.la/xs/" + prefix + "/" + id + "/";
  }

  /**
   * Takes the third path segment, so /tianyibook/31/31146/ gives "31146"; the URL needs at least
   * three segments.
   */
  @Override public String getBookId(String url) {
    List<String> segments = Uri.parse(url).getPathSegments();
    return segments.get(2);
  }

  @Override public String resolveUrl(String url) {
    if (url == null) return null;

    // The host is normalised first, so mobile and desktop URLs resolve the same way.
    Uri uri = Uri.parse(replaceUrlHost(url, "www.tywxw.la"));
    List<String> segments = uri.getPathSegments();
    String bookId = null;
    String prefix = null;

    if (segments.size() >= 2) {
      String type = segments.get(0).toLowerCase();
      // Module URLs carry the id in a query parameter, tried in the order bid, id, aid.
      if (type.equalsIgnoreCase("modules")) {
        bookId = uri.getQueryParameter("bid");
        if (bookId == null) bookId = uri.getQueryParameter("id");
        if (bookId == null) bookId = uri.getQueryParameter("aid");
      } else if (type.startsWith("down")) {
        bookId = segments.get(1);
      } else if (segments.get(1).equalsIgnoreCase("login.html")) {
        // A login page wraps the real target in its "url" parameter and is resolved recursively; a
        // missing parameter yields null through the first check.
        return resolveUrl(uri.getQueryParameter("url"));
      } else if (segments.size() >= 3 && (type.startsWith("tianyibook") || type.equalsIgnoreCase("xs") || type.equalsIgnoreCase("wapbook"))) {
        // The first run of digits in the third segment is the id, so /wapbook/31/31146.html gives
        // "31146", and the second segment is kept as the prefix.
        Matcher matcher = Pattern.compile("\\d+").matcher(segments.get(2));
        if (matcher.find()) bookId = matcher.group();
        prefix = segments.get(1);
      }
    }

    if (bookId == null) return null;
    // Only the modules and down branches leave the prefix unset. It is then derived as in
    // parseNovelList: "5" gives "0" and "1234" gives "1".
    if (prefix == null) {
      prefix = "0";
      if (bookId.length() > 3) prefix = bookId.substring(0, bookId.length() - 3);
    }
    return "http://www.tywxw.la/tianyibook/" + prefix + "/" + bookId + "/";
  }

  @Override protected SiteRequest buildRequestFor(String url) throws IOException {
    return new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build();
  }

  @Override protected void addHeaders(Map<String, String> headers) {
    // Removes the first entry whose key starts with CKTH.
    if (headers.isEmpty()) return;
    for (String key : headers.keySet()) {
      if (key.startsWith("CKTH")) {
        // Stopping right after the removal keeps the key iterator from advancing over a modified
        // map, which standard maps reject.
        headers.remove(key);
        break;
      }
    }
  }

  @Override public String transformUrl(String src, boolean download) {
    List<String> segments = Uri.parse(src).getPathSegments();
    if (segments == null || segments.size() <= 2) return null;
    return "http://www.tywxw.la/tianyiimage/" + segments.get(1) + "/" + segments.get(2) + "/" + segments.get(2) + "s.jpg";
  }
}
