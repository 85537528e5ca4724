/*
 * Turns pages of one forum into the reader's novel model: board listings, search hits,
 * page-by-page chapter lists and post bodies. Threads are normalised to a thread-<tid>-1-1.html
 * address by resolveUrl, buildChapterUrl and the list parsers, and parseChapterList then makes one
 * chapter per thread page by adding a page query. parseContent hands each page to parsePosts,
 * which records every numbered post as a floor and concatenates the cleaned post bodies. Search is
 * two requests: it fetches the advanced-search form for its formhash, then posts the query back to
 * the form's action.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ForumSite extends ForumSource {

  ForumSite(Context context, NovelSiteConfig config) {
    super(context, config);
  }

  /**
   * Fills result.floors and result.content from one thread page, or on failure sets cr.err with
   * the page's message text or cr.unexpected. Each post holding a postnum anchor becomes a floor
   * with its position index and is announced in the output through appendChapterNav. When allimgs
   * is set, only floors are collected and content ends up empty. Otherwise each post body is
   * stripped, has its images handled by fixImages, and its HTML is appended in page order.
   */
  private void parsePosts(Document doc, String chapterUrl, boolean web, boolean preload, boolean allimgs, ChapterContent result, String title, ContentResult cr) throws IOException {
    Elements elems = doc.select("div.post-list > div[id^=post_]");
    // No post containers means the page is a notice page rather than a thread, so its message
    // paragraph is reported as the error if present.
    if (elems.size() == 0) {
      Element em = doc.select("div#messagetext > p").first();
      if (em != null) {
        cr.errmsg = em.text();
        cr.err = true;
      } else {
        cr.unexpected = true;
      }
      return;
    }
    int len = elems.size();
    int idx = 0;
    StringBuilder sb = new StringBuilder(4096);
    Matcher matcher = Pattern.compile("\r|\n").matcher("");
    // A floor is added only for posts with a postnum anchor, so floor_count can be lower than the
    // number of posts while idx still counts every post.
    for (idx = 0;idx < len;idx++) {
      Floor floor;
      Element post = elems.get(idx);
      Element em = post.select("a[id^=postnum]").first();
      if (em != null) {
        String floorName = em.text();
        appendChapterNav(sb, floorName, idx);
        floor = new Floor();
        floor.idx = idx;
        floor.name = floorName;
        result.floor_count++;
        result.floors.add(floor);
      }
      if (allimgs) continue;
      Element body = post.select("td[id^=postmessage]").first();
      if (body == null) continue;
      Elements es = body.select("a > img");
      // The anchor loses its href so the image is no longer wrapped in a clickable link.
      if (es.size() > 0) {
        // use the linked full-size image instead of the thumbnail
        for (Element subem : es) {
          Element parent = subem.parent();
          subem.attr("src", parent.absUrl("href"));
          parent.removeAttr("href");
        }
      }
      // Removes the post status markers, locked-content notices, image popup menus and attachment
      // links before the generic cleanup, so none of them reach the stored content.
      body.select("i.pstatus").remove();
      body.select("div.locked").remove();
      body.select("img[id~=aimg_\\d+_menu]").remove();
      body.select("a[href*=attachment]").remove();
      cleanElement(body, true);
      fixImages(body, chapterUrl, web, preload, title, result, true);
      sb.append(body.html());
    }
    result.content = sb.toString();
  }

  @Override
  protected int getSiteIndex() {
    return 20;
  }

  @Override
  protected String getSiteTag() {
    return "www.jkforum.net";
  }

  @Override
  protected String getSiteName() {
    return "捷克論壇 - 小說版";
  }

  @Override
  protected String getBackupCookieHost() {
    return "https://www.jkforum.net/thread-6934062-1-1.html";
  }

  @Override
  protected boolean isOnline() {
    return false;
  }

  @Override
  protected String getBackupHost() {
    return "https://www.jkforum.net/member.php?mod=logging&action=login&mobile=no";
  }

  @Override
  protected boolean isDefaultDisplay() {
    return true;
  }

  @Override
  protected String parseTitle(Document doc, SiteResponse resp, boolean toclink) {
    Element em = doc.select("div.title-cont h1").first();
    if (em == null) return null;
    return em.text().trim();
  }

  @Override
  protected void search(int type, String k1, String text, boolean online, NovelPageResult result) throws IOException {
    Context context = getContext();
    if (online) return;
    if (TextUtils.isEmpty(k1)) {
      result.errmsg = ChineseConverter.getInstance(context).convert("請點進分類後再搜尋", isTraditionalChinese());
      result.err = true;
      return;
    }
    // The form page is fetched first because the POST needs its formhash and action URL, and any
    // notice or alert on that page is reported instead of submitting.
    SiteResponse homeResp = execute(new SiteRequest.RequestBuilder().setUrl("https://www.jkforum.net/search.php?mod=forum&adv=yes").build());
    if (!homeResp.isSuccessful()) {
      result.err = true;
      result.errmsg = homeResp.message() + " (" + homeResp.code() + ")";
      return;
    }
    Document doc = HtmlParser.parse(homeResp.getBodyString(), homeResp.getFinalUrl());
    String msg = parseMessageText(doc);
    if (msg != null) {
      result.err = true;
      result.errmsg = msg;
      return;
    }
    Element em = doc.select("div.alert_info").first();
    if (em != null) {
      result.err = true;
      result.errmsg = em.text();
      return;
    }
    Element form = doc.select("form.searchform").first();
    if (form == null) {
      result.unexpected = true;
      return;
    }
    if (online) {
      text = ChineseConverter.getInstance(context).convert(text, true);
    }
    String actionUrl = form.absUrl("action");
    Element hiddenFormhash = form.select("input[name=formhash]").first();
    ArrayList<FormParam> params = new ArrayList<>();
    // The formhash is sent only when the form carries one; the remaining fields reproduce a
    // newest-first search across all posts.
    if (hiddenFormhash != null) {
      params.add(new FormParam("formhash", hiddenFormhash.attr("value")));
    }
    params.add(new FormParam("srchtxt", text));
    params.add(new FormParam("seltableid", "0"));
    params.add(new FormParam("srchuname", ""));
    params.add(new FormParam("srchfilter", "all"));
    params.add(new FormParam("srchfrom", "0"));
    params.add(new FormParam("before", ""));
    params.add(new FormParam("orderby", "dateline"));
    params.add(new FormParam("ascdesc", "desc"));
    params.add(new FormParam("searchsubmit", "yes"));
    if (k1 != null) {
      for (String sid : k1.split(",")) {
        params.add(new FormParam("srchfid[]", sid));
      }
    } else {
      params.add(new FormParam("srchfid[]", "228"));
      params.add(new FormParam("srchfid[]", "209"));
      if (!isSearchRestricted()) {
        params.add(new FormParam("srchfid[]", "544"));
      }
    }
    // The referrer is set to the search-form page that the form was read from.
    SiteResponse resp2 = execute(new SiteRequest.RequestBuilder().setUrl(actionUrl).setReferrer("https://www.jkforum.net/search.php?mod=forum&adv=yes").addFormParams(params).build());
    if (!resp2.isSuccessful()) {
      result.err = true;
      result.errmsg = resp2.message() + " (" + resp2.code() + ")";
      return;
    }
    parseSearchResults(resp2, result);
  }

  @Override
  protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
    // An alert box on the result page means no usable results, and its links are removed so only
    // the message text becomes errmsg.
    Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
    Element emMsg = doc.select("div.alert_info").first();
    if (emMsg != null) {
      emMsg.select("a").remove();
      result.err = true;
      result.errmsg = emMsg.text();
      return;
    }
    Elements elems = doc.select("div#threadlist > ul > li");
    if (elems.isEmpty()) return;
    Matcher matcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
    for (Element elem : elems) {
      Element em = elem.select("h3 > a").first();
      if (em == null) continue;
      Novel n = new Novel(this);
      n.name = em.text().trim();
      String href = em.absUrl("href");
      // Links that carry a tid query are rewritten to the thread-<tid>-1-1.html form so they match
      // what resolveUrl produces; links without one are kept as given.
      String tid = Uri.parse(href).getQueryParameter("tid");
      if (tid == null || tid.trim().length() == 0) {
        n.url = href;
      } else {
        n.url = "https://www.jkforum.net/thread-" + tid + "-1-1.html";
      }
      Elements subems = elem.select("p");
      // The second paragraph is used as the intro, and the first digits-dash-digits-dash-digits
      // run in the third is used as the update stamp.
      if (subems.size() > 1) {
        n.intro = subems.get(1).text();
        if (subems.size() > 2) {
          matcher.reset(subems.get(2).text());
          if (matcher.find()) {
            n.update = matcher.group();
          }
        }
      }
      em = elem.select("a[href*=forum-]").first();
      if (em != null) {
        n.category = em.text().trim();
      }
      result.novels.add(n);
    }
    // The next-page link is read only when more than one result was parsed.
    if (result.novels.size() > 1) {
      Element em = doc.select("div.pg > a.nxt").first();
      if (em != null) result.nextpageurl = em.absUrl("href");
    }
  }

  @Override
  protected void parseContent(String reqUrl, String chapterUrl, SiteResponse resp, boolean web, boolean preload, boolean allimgs, ChapterContent result, String title, ContentResult cr) throws IOException {
    String html = resp.getBodyString();
    Document doc = HtmlParser.parse(html, resp.getFinalUrl());
    parsePosts(doc, chapterUrl, web, preload, allimgs, result, title, cr);
  }

  @Override
  protected void parseNovelList(String targetUrl, Document doc, SiteResponse resp, NovelListResult result) {
    // Board pages reuse the same tid rewriting as search results, and each thread row's cover,
    // bracketed category and last page link are also read.
    String msg = parseMessageText(doc);
    if (msg != null) {
      result.err = true;
      result.errmsg = msg;
      return;
    }
    Elements elems = doc.select("tbody[id^=normalthread_] > tr");
    if (elems.isEmpty()) return;
    for (Element elem : elems) {
      Element em = elem.select("th a.xst").first();
      if (em == null) continue;
      Novel n = new Novel(this);
      n.name = em.text();
      String href = em.absUrl("href");
      String tid = Uri.parse(href).getQueryParameter("tid");
      if (TextUtils.isEmpty(tid)) {
        n.url = href;
      } else {
        n.url = "https://www.jkforum.net/thread-" + tid + "-1-1.html";
      }
      Element subem = elem.select("span > a > img").first();
      if (subem != null) n.cover = subem.absUrl("src");
      subem = elem.select("th em").first();
      if (subem != null) n.category = subem.text().replaceAll("\\[|\\]", "");
      subem = elem.select("th span.tps > a").last();
      if (subem != null) {
        // The last page link's text must be a plain integer, since parseInt throws on anything
        // else.
        n.intro = "總共頁數: " + Integer.parseInt(subem.text());
      }
      result.novels.add(n);
    }
    if (result.novels.size() > 1) {
      Element em = doc.select("div.pg > a.nxt").first();
      if (em != null) result.nextpageurl = em.absUrl("href");
    }
  }

  @Override
  protected void parseChapterList(Document doc, String url, SiteResponse resp, String title, List<ChapterLink> result, FetchStatus fs) {
    Element lastPage = doc.select("div.pg > a.last").first();
    if (lastPage == null) {
      lastPage = doc.select("div.pg > a:not(.nxt)").last();
    }
    if (lastPage != null || doc.select("div.title-cont h1").first() != null) {
      String lpUrl = null;
      if (lastPage == null) lpUrl = url;
      else lpUrl = lastPage.absUrl("href");
      String loc = null;
      String pagecount = null;
      // The page count is the middle number of the thread path: for example thread-123-5-1.html
      // gives 5, producing page=1 to page=5. Without that form, the page query parameter is used,
      // and if neither is present the fetch is flagged as unexpected.
      Matcher matcher = Pattern.compile("thread\\-\\d+\\-(\\d+)\\-\\d+\\.html").matcher(lpUrl);
      if (matcher.find()) {
        pagecount = matcher.group(1);
      } else {
        loc = Uri.parse(lpUrl).getQueryParameter("page");
        if (loc != null && loc.trim().length() > 0) {
          pagecount = loc;
        } else {
          fs.err = true;
          fs.unexpected = true;
          return;
        }
      }
      String tid = getBookId(url);
      int plen = Integer.parseInt(pagecount);
      String scheme = Uri.parse(url).getScheme();
      // one entry per thread page
      for (int i = 0;i < plen;i++) {
        // Each link keeps the incoming URL's scheme and appends page=N to the first-page thread
        // path, for example page 3 becomes a link named 第3頁.
        String content = scheme + "://www.jkforum.net/thread-" + tid + "-1-1.html?page=" + (i + 1);
        ChapterLink chapterLink = new ChapterLink();
        chapterLink.name = "第" + (i + 1) + "頁";
        chapterLink.url = content;
        result.add(chapterLink);
      }
    } else {
      // Neither pager nor title means a notice page, whose message becomes fs.errmsg.
      Element em = doc.select("div#messagetext > p").first();
      if (em != null) {
        fs.errmsg = em.text().trim();
        fs.err = true;
      }
    }
  }

  @Override
  public String getEncoding() {
    return "utf-8";
  }

  @Override
  protected String buildChapterUrl(String url) {
    String bookId = getBookId(url);
    if (bookId != null) return "https://www.jkforum.net/thread-" + bookId + "-1-1.html";
    return url;
  }

  @Override
  protected String buildContentUrl(String url) {
    return replaceUrlScheme(url, "https");
  }

  @Override
  public String resolveUrl(String url) {
    Uri uri = Uri.parse(url);
    String what = uri.getLastPathSegment();
    what = (what != null ? what.toLowerCase() : "");
    String bookId = null;
    if (what.startsWith("thread-")) {
      Matcher matcher = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+").matcher(what);
      if (matcher.find()) {
        bookId = matcher.group(1);
      }
    } else {
      String mod = uri.getQueryParameter("mod");
      if (mod != null && mod.equalsIgnoreCase("viewthread")) {
        bookId = uri.getQueryParameter("tid");
      }
    }
    if (bookId != null) {
      if (!TextUtils.isDigitsOnly(bookId)) bookId = null;
    }
    return (bookId != null ? "https://www.jkforum.net/thread-" + bookId + "-1-1.html" : null);
  }

  @Override
  protected void addHeaders(Map<String, String> headers) {
    headers.put("AKb4_2132_mobile", "no");
    headers.put("AKb4_2132_agree18", "1");
  }
}
