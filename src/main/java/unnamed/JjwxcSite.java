/*
 * Reads a literature site: search results, ranking tables, a book's chapter table and chapter
 * text, all decoded and query-encoded as gb18030. Book URLs are normalised by resolveUrl to the
 * onebook.php?novelid form, and getBookId reads that novelid back for buildSearchUrl. The book is
 * treated as logged in once the cookie map holds a token. Chapter links flagged vip in
 * parseChapterList, and VIP chapter pages detected in parseContent, are marked through the vip
 * fields rather than parsed.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class JjwxcSite extends NovelSite {

  JjwxcSite(Context context, NovelSiteConfig config) {
    super(context, config);
  }

  @Override
  protected int getSiteIndex() {
    return 47;
  }

  @Override
  protected String getSiteTag() {
    return "www.jjwxc.net";
  }

  @Override
  protected String getSiteName() {
    return "晉江文學城";
  }

  @Override
  protected String getBackupCookieHost() {
    return "http://www.jjwxc.net/onebook.php?novelid=2327123";
  }

  @Override
  protected boolean needsCookies() {
    return true;
  }

  @Override
  protected String getBackupHost() {
    return "http://my.jjwxc.net/login.php";
  }

  @Override
  protected boolean hasLoginCookie() {
    return true;
  }

  /**
   * Saved login state is judged only by the presence of a token cookie, not by its value.
   */
  @Override
  protected boolean hasSavedCookie() {
    return (getCookieMap().containsKey("token"));
  }

  @Override
  protected String parseTitle(Document doc, SiteResponse resp, boolean toclink) {
    // Prefers the h1 inside the title span and falls back to the span's own text.
    Element em = doc.select("span.bigtext > h1").first();
    if (em == null) {
      em = doc.select("span.bigtext").first();
      if (em == null) return null;
    }
    return em.text().trim();
  }

  @Override
  protected void search(int type, String k1, String text, boolean online, NovelPageResult result) throws IOException {
    Context context = getContext();
    String enc = getEncoding();
    // With online set, the query text is converted with the false flag before encoding, and type 1
    // selects search mode t=1 while every other type uses t=2.
    if (online) text = ChineseConverter.getInstance(context).convert(text, false);
    final String targetUrl;
    if (type == 1) {
      targetUrl = "http://www.jjwxc.net/search.php?kw=" + URLEncoder.encode(text, enc) + "&t=1&submit=%B2%E9%D1%AF";
    } else {
      targetUrl = "http://www.jjwxc.net/search.php?kw=" + URLEncoder.encode(text, enc) + "&t=2&submit=%B2%E9%D1%AF";
    }
    SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(targetUrl).build());
    if (!resp.isSuccessful()) {
      result.err = true;
      result.errmsg = resp.message() + " (" + resp.code() + ")";
      return;
    }
    parseSearchResults(resp, result);
  }

  @Override
  protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
    Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
    Elements elems = doc.select("div#search_result > div");
    if (elems.size() > 0) {
      int len = elems.size();
      // Starts at index 1, so the first div under the result container is never taken as a result.
      for (int i = 1;i < len;i++) {
        Element elem = elems.get(i);
        Element em = elem.select("h3 > a").first();
        if (em != null) {
          Novel n = new Novel(this);
          n.url = em.absUrl("href");
          n.name = em.text();
          Element subem = elem.select("div.intro").first();
          if (subem != null) n.intro = subem.text();
          subem = elem.select("div.info > a").first();
          if (subem != null) n.author = subem.text();
          result.novels.add(n);
        }
      }
      if (result.novels.size() > 1) {
        Element em = doc.select("div.page > a:contains(下一)").first();
        if (em != null) result.nextpageurl = em.absUrl("href");
      }
    }
  }

  @Override
  protected void parseContent(String reqUrl, String chapterUrl, SiteResponse resp, boolean web, boolean preload, boolean allimgs, ChapterContent result, String title, ContentResult cr) throws IOException {
    // A VIP chapter path whose response ended at the same URL that was requested is flagged as VIP
    // and left unparsed.
    if (resp.getFinalUrl().equals(reqUrl) && Uri.parse(chapterUrl).getPath().startsWith("/onebook_vip")) {
      cr.vip = true;
      return;
    }
    String html = resp.getBodyString();
    Document doc = HtmlParser.parse(html, resp.getFinalUrl());
    Element body = doc.select("div.noveltext").first();
    if (body == null) {
      // Without the text container, a page holding that lock notice uses its last top-level
      // paragraph as the body; any other page is unexpected.
      if (!html.contains("网站管理员锁定")) {
        cr.unexpected = true;
        return;
      }
      body = doc.select("body > p").last();
    }
    // The body's first child element is dropped before the listed decorations are removed.
    if (body.children().size() > 0) body.child(0).remove();
    body.select("div[style*=text-align]").remove();
    body.select("font[color]").remove();
    body.select("hr").remove();
    body.select("div[id^=aliyun_cnzz_tui]").remove();
    body.select("div[id^=favoriteshow]").remove();
    body.select("div[align=right]").remove();
    body.select("div.float_favorite").remove();
    cleanElement(body, true);
    fixImages(body, chapterUrl, web, preload, title, result, true);
    result.content = body.html();
  }

  @Override
  protected void parseNovelList(String targetUrl, Document doc, SiteResponse resp, NovelListResult result) {
    // Uses the ranking table's rows, or else the rows of the second of at least three
    // green-background tables. The first row is a header and is removed, so at least two rows are
    // needed.
    Elements elems = doc.select("div.tc > table.cytable > tbody > tr");
    if (elems.size() == 0) {
      Elements es = doc.select("body > table[bgcolor=#009900]");
      if (es.size() > 2) {
        elems = es.get(1).select("tbody > tr");
      }
    }
    if (elems.size() > 1) {
      elems.remove(0);
      boolean previous = false;
      Pattern pattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
      for (Element elem : elems) {
        // rows with nine cells carry an extra leading column
        if (elem.children().size() == 9) previous = true;
        else previous = false;
        int idx = 0;
        if (previous) idx = 1;
        // Rows whose category cell contains 未知 are skipped. The author, title link and category
        // are read from cells 0 to 2, shifted by one when the row has nine cells.
        if (elem.child(2 + idx).text().trim().contains("未知")) continue;
        Novel n = new Novel(this);
        n.author = elem.child(idx).text();
        Element subem = elem.child(1 + idx).child(0);
        n.name = subem.text();
        n.url = subem.absUrl("href");
        n.category = elem.child(2 + idx).text();
        subem = elem.children().last();
        // The update field is the first digits-dash-digits-dash-digits run in the last cell, or
        // that cell's whole text when none matches.
        Matcher matcher = pattern.matcher(subem.text());
        if (matcher.find()) {
          n.update = matcher.group();
        } else {
          n.update = subem.text();
        }
        result.novels.add(n);
      }
      if (result.novels.size() > 1) {
        Element em = doc.select("div.controlbar a:contains(下一)").first();
        if (em != null) result.nextpageurl = em.absUrl("href");
      }
    }
  }

  @Override
  protected void parseChapterList(Document doc, String url, SiteResponse resp, String title, List<ChapterLink> result, FetchStatus fs) {
    // For example a table of 10 rows yields rows 3 to 8, six entries. Rows with a single cell
    // become title-only entries with a null url, and the VIP flag is set from an id beginning with
    // vip. When the page has no table but has chapter text, the book is treated as one chapter
    // named by the title at the given URL.
    Elements elems = doc.select("table#oneboolt.cytable > tbody > tr");
    if (elems.size() > 0) {
      int len = elems.size();
      // the first three rows and the last row are not chapters
      for (int i = 3;i < len - 1;i++) {
        ChapterLink link = new ChapterLink();
        String chapterUrl = null;
        String chapterTitle = null;
        Element chapterElem = elems.get(i);
        if (chapterElem.children().size() > 1) {
          Element em = chapterElem.select("span[itemprop=headline] > div > a").first();
          if (em != null) {
            chapterUrl = em.absUrl("href");
            // When the anchor has no resolvable href, its rel attribute is used as the chapter
            // URL.
            if (chapterUrl == null || chapterUrl.trim().length() == 0) {
              chapterUrl = em.attr("rel");
            }
            if (em.hasAttr("id") && em.attr("id").startsWith("vip")) {
              link.vip = true;
            }
          }
          chapterTitle = chapterElem.child(1).text();
        } else {
          chapterTitle = chapterElem.text();
        }
        link.name = chapterTitle;
        link.url = chapterUrl;
        result.add(link);
      }
    } else {
      Element em = doc.select("td.novelbody > div.noveltext").first();
      if (em != null) {
        ChapterLink link = new ChapterLink();
        link.name = title;
        link.url = url;
        result.add(link);
      }
    }
  }

  @Override
  public String getEncoding() {
    return "gb18030";
  }

  @Override
  protected String buildSearchUrl(String url) {
    String bookId = getBookId(url);
    if (bookId != null) return "https://m.jjwxc.net/book2/" + bookId;
    return url;
  }

  @Override
  public String getBookId(String url) {
    return Uri.parse(url).getQueryParameter("novelid");
  }

  @Override
  public String resolveUrl(String url) {
    Uri uri = Uri.parse(url);
    String bid = null;
    do {
      List<String> segs = uri.getPathSegments();
      if (segs.size() < 1) {
        break;
      }
      String first = segs.get(0).toLowerCase();
      if (first.equalsIgnoreCase("onebook.php")) {
        bid = uri.getQueryParameter("novelid");
        break;
      }
      if (first.startsWith("book") || first.equalsIgnoreCase("vip")) {
        if (segs.size() < 2) break;
        bid = segs.get(1);
        if (!TextUtils.isDigitsOnly(bid)) bid = null;
      }
    } while (false);
    return (bid != null ? "http://www.jjwxc.net/onebook.php?novelid=" + bid : null);
  }

  @Override
  public String transformUrl(String url, boolean online) {
    String transformed = null;
    if (!online) {
      try {
        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (resp.isSuccessful()) {
          Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
          Element em = doc.select("div.smallreadbody > img").first();
          if (em != null) {
            transformed = em.absUrl("src");
          }
        }
      } catch (IOException e) {
        // do nothing
      }
    }
    return transformed;
  }
}
