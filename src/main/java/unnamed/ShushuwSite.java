/*
 * Adapts one novel website to the NovelSite base class by turning its HTML into novels, chapter
 * links and chapter text. Search loads the home page first to read the hidden "s" value from its
 * search form. It then queries an external custom-search host with the name encoded as GBK and
 * parses the result cards. Book URLs are rewritten from the /shu/ form to the /booklist/ form, and
 * cover image URLs are built from the numeric book id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShushuwSite extends NovelSite {

  public ShushuwSite(Context context, NovelSiteConfig config) { super(context, config); }

  @Override protected boolean isEnabled() {
    return false;
  }

  @Override protected String getSiteTag() {
    return "www.shushuw.cn"; 
  }

  @Override protected String getSiteName() {
    return "書書網";
  }

  @Override protected String getBackupCookieHost() {
    return null;
  }

  /**
   * Takes the intro block's text and cuts it at the last "最新章节" marker, so everything from that
   * marker onward is dropped. It converts the result only when the site is set to traditional
   * Chinese, and returns null when the block is missing.
   */
  @Override protected String parseTitle(Document doc, SiteResponse res, boolean cacheEnabled) {
    String des = null;
    Element intro = doc.select("div.hdbody > div.tdiv").first();
    if (intro != null) {
      des = intro.text().trim();
      int p = des.lastIndexOf("最新章节");
      if (p >= 0) des = des.substring(0, p);
      boolean convertText = isTraditionalChinese();
      ChineseConverter convert = ChineseConverter.getInstance(getContext());
      if (convertText) {
        des = convert.convert(des, true);
      }
    }
    return des;
  }

  /******************** Search ********************/

  @Override protected void search(int page, String query, String name, boolean cacheEnabled, NovelPageResult result) throws IOException {
    Context context = getContext();

    // The home page is fetched only to read the search form's "s" value, which the second request
    // needs.
    String url = "http://www.shushuw.cn/";
    SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();

    SiteResponse res = execute(request);
    if (!res.isSuccessful()) {
      result.err = true;
      result.errmsg = res.message() + " (" + res.code() + ")";
      return;
    }

    Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

    Element form = doc.select("form.serform").first();
    if (form == null) {
      result.unexpected = true;
      return;
    }

    // When cacheEnabled is set, the query is converted with flag false before encoding; parseTitle
    // uses flag true.
    if (cacheEnabled) {
      ChineseConverter convert = ChineseConverter.getInstance(context);
      name = convert.convert(name, false);
    }

    String next = "http://zhannei.baidu.com/cse/search?s=" + form.select("input[name=s]").first().attr("value");
    // The query is percent-encoded as GBK bytes, not UTF-8, and area=1 is sent with it.
    next += "&q=" + URLEncoder.encode(name, "gbk") + "&area=1";
    if (isSearchByDate()) next += "&srt=dateModified";
    // The home page is sent as referrer, and the response is read as utf8 even though the query
    // was GBK-encoded.
    request = new SiteRequest.RequestBuilder().setUrl(next).setReferrer(url).setCharset("utf8").build();

    res = execute(request);
    if (!res.isSuccessful()) {
      result.err = true;
      result.errmsg = res.message() + " (" + res.code() + ")";
      return;
    }

    parseSearchResults(res, result);
  }

  /**
   * Each result card's first child carries an onclick of the form window.location='...', and the
   * regex captures the quoted URL. A card is skipped when the pattern does not match or when it
   * has no h3 title. The cover, intro and info fields are optional.
   */
  @Override protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
    Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
    Elements nodes = doc.select("div.result-list > div.result-item");
    if (nodes.isEmpty()) return;

    Pattern pattern = Pattern.compile("window\\.location='([^']+)'");
    // One Matcher is created on an empty string and reset for each card, so the pattern is not
    // recompiled per node.
    Matcher matcher = pattern.matcher("");
    for (Element node : nodes) {
      String url = node.child(0).attr("onclick");
      if (!matcher.reset(url).find()) continue;

      Novel novel = new Novel(this);
      novel.url = matcher.group(1).replace("/shu/", "/booklist/");

      Element elem = node.select("div > img").first();
      if (elem != null) novel.cover = elem.absUrl("src");

      elem = node.select("div > h3").first();
      if (elem == null) continue;

      novel.name = elem.text().trim();

      elem = node.select("p.result-game-item-desc").first();
      if (elem != null) novel.intro = elem.text().trim();

      elem = node.select("div.result-game-item-info").first();
      if (elem == null) {
        result.novels.add(novel);
        continue;
      }

      // The info rows are read by position: row 0 gives the author, row 1 the category and row 2
      // the update, each from its last span. The size checks let a card with fewer rows keep only
      // the fields it has.
      if (elem.children().size() > 0) {
        Element e2 = elem.child(0).select("span").last();
        if (e2 != null) novel.author = e2.text().trim();
      }
    
      if (elem.children().size() > 1) {
        Element e2 = elem.child(1).select("span").last();
        if (e2 != null) novel.category = e2.text().trim();
      }

      if (elem.children().size() > 2) {
        Element e2 = elem.child(2).select("span").last();
        if (e2 != null) novel.update = e2.text().trim();
      }

      result.novels.add(novel);
    }

    // A next page is offered only when more than one novel was found and the bottom bar shows the
    // loading text. The URL then points at the searchwap API on the response host, with q decoded
    // and re-encoded as GBK, s copied over and p=1.
    if (result.novels.size() > 1 && doc.select("div.s_bottom > span:contains(加载中)").first() != null) {
      String name = res.findQueryParameter("q", "gbk");
      String query = res.getQueryParameter("s");
      try {
      result.nextpageurl = "http://" + res.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(name, "gbk") + "&s=" + query + "&p=1";
      if (isSearchByDate()) result.nextpageurl += "&srt=dateModified";
      } catch (UnsupportedEncodingException e) {
      }
    }
  }

  /******************** Fetch ********************/

  @Override protected void parseContent(String url, String bookId, SiteResponse res, boolean download, boolean cacheEnabled, boolean split, ChapterContent content, String bookPath, ContentResult result) throws IOException {
    // The chapter body must sit in div.bookpartinfo; without it the result is flagged as
    // unexpected and the content is left unset.
    Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
    Element elem = doc.select("div.bookpartinfo").first();
    if (elem == null) {
      result.unexpected = true;
      return;
    }

    cleanElement(elem, true);
    fixImages(elem, bookId, download, cacheEnabled, bookPath, content, true);
    content.content = elem.html();
  }

  @Override protected void parseNovelList(String url, Document doc, SiteResponse res, NovelListResult result) {
    Elements nodes = doc.select("div.hdbody > ul > li");
    if (nodes.isEmpty()) return;

    for (Element node : nodes) {
      Element link = node.select("a").first();
      if (link == null) continue;

      Novel novel = new Novel(this);
      // Strips the 《 and 》 title brackets, so 《Name》 becomes Name.
      novel.name = link.text().replaceAll("《|》", "").trim();
      novel.url = link.absUrl("href").replace("/shu/", "/booklist/");

      Element e2 = node.select("span.rig").first();
      if (e2 != null) novel.author = e2.text();

      result.novels.add(novel);
    }

    // The next link is used only when a tail link also exists and does not point at the current
    // URL, so paging stops on the last page.
    if (result.novels.size() > 1) {
      Element last = doc.select("div > a:contains(尾页)").first();
      Element next = doc.select("div > a:contains(下)").first();
      if (next != null && last != null && !last.absUrl("href").equals(url)) result.nextpageurl = next.absUrl("href");
    }
  }

  @Override protected void parseChapterList(Document doc, String url, SiteResponse res, String logoUrl, List<ChapterLink> chapters, FetchStatus status) {
    Elements nodes = doc.select("div.hdbody > ul > li > a");
    if (nodes.isEmpty()) return;

    for (Element node : nodes) {
      ChapterLink chapter = new ChapterLink();
      chapter.name = node.text();
      chapter.url = node.absUrl("href");
      chapters.add(chapter);
    }
  }

  /******************** Utils ********************/

  @Override public String getEncoding() {
    return "utf8";
  }

  @Override protected String buildSearchUrl(String bookId) {
    String id = getBookId(bookId);
    if (id != null) bookId = "http://www.shushuw.cn/shu/" + id + ".html";
    return bookId;
  }

  @Override public String getBookId(String url) {
    // Returns the last path segment without ".html", so /booklist/123.html gives "123"; a URL with
    // no path gives null.
    String id = Uri.parse(url).getLastPathSegment();
    if (id == null) return null;
    return id.replace(".html", "");
  }

  @Override public String resolveUrl(String url) {
    List<String> segments = Uri.parse(url).getPathSegments();
    // Fewer than two path segments means no id can be found, so null is returned.
    if (segments.size() < 2) return null;
    String id = null;
    if (url.contains("/shu/")) {
      // For a deeper /shu/ path such as /shu/123/45.html, the second segment "123" is taken as it
      // is. For /shu/123.html its ".html" is stripped.
      id = segments.size() > 2 ? segments.get(1) : segments.get(1).replace(".html", "");
    } else {
      id = segments.get(1).replace(".html", "");
    }
    return "http://www.shushuw.cn/booklist/" + id + ".html";
  }

  @Override protected SiteRequest buildRequestFor(String url) throws IOException {
    return new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build();
  }

  @Override public String transformUrl(String src, boolean download) {
    String bookId = getBookId(src);
    if (bookId == null) return null;
    return "http://www.shushuw.cn/bookimages/" + bookId + ".jpg";
  }
}
