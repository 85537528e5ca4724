/*
 * Adapts one forum site to the shared ForumSource reader. It builds sort-query suffixes, runs a
 * two-step keyword search, and scrapes the forum's thread lists and search results into Novel
 * entries. It turns a thread's pager into one chapter link per page and collects each page's posts
 * as floors of a chapter. Thread links found in lists, search results or user input are rewritten
 * to a single canonical thread-{tid}-1-1.html form, so the same thread yields the same address
 * whichever URL style it came from.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class DsHkNovelSite
  extends ForumSource
{

  DsHkNovelSite(Context c, NovelSiteConfig cfg)
  {
    super(c, cfg);
  }

  @Override
  public int getSiteIndex()
  {
    return 3;
  }

  @Override
  protected String getSiteTag()
  {
    return "ds-hk.net";
  }

  @Override
  protected String getSiteName()
  {
    return "夜玥 - 小說區";
  }

  @Override
  protected String getBackupCookieHost()
  {
    return "http://ds-hk.net/thread-319252-1-1.html";
  }

  @Override
  public int getTimeoutMs()
  {
    // Ninety seconds, in milliseconds.
    return 90 * 1000;
  }

  @Override
  protected String getBackupHost()
  {
    return "http://ds-hk.net/logging.php?action=login";
  }

  @Override
  protected boolean isDefaultDisplay()
  {
    return true;
  }



  /**
   * Returns only a query suffix to append to the forum URL, or an empty string. A forum URL that
   * already carries a filter parameter gets nothing added. Sorts 0, 2 and 3 match no case and also
   * yield "". For example, sort 5 with no typeid yields "&filter=0&orderby=replies&ascdesc=DESC".
   * With a typeid present it yields only "&orderby=replies&ascdesc=DESC".
   */
  @Override
  protected String buildSortFilter(String forumUrl, int sort) {
    String extra = "";
    Uri forumuri = Uri.parse(forumUrl);
    if (!TextUtils.isEmpty(forumuri.getQueryParameter("filter"))) {
      return extra;
    }
    if (TextUtils.isEmpty(forumuri.getQueryParameter("typeid")) && sort != 0 && sort != 2 && sort != 3) {
      extra += "&filter=0";
    }
    // sorts 1 and 4 replace the filter part instead of appending to it
    switch (sort) {
      case 1:
        extra = "&orderby=lastpost&ascdesc=DESC";
        break;
      case 4:
        extra = "&orderby=dateline&ascdesc=DESC";
        break;
      case 5:
        extra += "&orderby=replies&ascdesc=DESC";
        break;
      case 6:
        extra += "&orderby=views&ascdesc=DESC";
        break;
    }
    return extra;
  }



  @Override
  protected String parseTitle(Document doc, SiteResponse resp, boolean content)
  {
    // The heading's own text only, so text in any child tags of the h1 is left out.
    Element title = doc.select("div.viewthread > h1").first();
    return title == null ? null : title.ownText().trim();
  }



  /**
   * Needs two requests. The first loads the search page, to read the form's target and its
   * formhash token. The second submits the query to that target. A failed first request, or a page
   * without the form, stops before any query is sent.
   */
  @Override
  protected void search(int page, String forumIds, String text, boolean convertTw, NovelPageResult result)
    throws IOException
  {
    Context context = getContext();
    SiteRequest req = new SiteRequest.RequestBuilder()
            .setUrl("http://ds-hk.net/search.php")
            .build();
    SiteResponse resp = execute(req);
    if (!resp.isSuccessful()) {
      result.err = true;
      result.errmsg = resp.message() + " (" + resp.code() + ")";
      return;
    }
    String html = resp.getBodyString();
    Document doc = HtmlParser.parse(html, resp.getFinalUrl());
    Element form = doc.select("form[action=search.php]").first();
    if (form == null) {
      result.unexpected = true;
      return;
    }
    // Conversion runs after the form check, so it is skipped when the search cannot go ahead.
    if (convertTw) {
      text = ChineseConverter.getInstance(context).convert(text, true);
    }
    String url = form.absUrl("action");
    Element formHashEl = form.select("input[name=formhash]").first();
    ArrayList<FormParam> params = new ArrayList<>();
    if (formHashEl != null) {
      String formhash = formHashEl.attr("value");
      params.add(new FormParam("formhash", formhash));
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
    // Each comma-separated id becomes its own repeated srchfid[] field. For example, "55,61" sends
    // two fields. With no ids given, a fixed set of nine forums is searched.
    if (forumIds != null) {
      String[] split = forumIds.split(",");
      for (String id : split) {
        params.add(new FormParam("srchfid[]", id));
      }
    }
    else {
      params.add(new FormParam("srchfid[]", "59"));
      params.add(new FormParam("srchfid[]", "55"));
      params.add(new FormParam("srchfid[]", "61"));
      params.add(new FormParam("srchfid[]", "63"));
      params.add(new FormParam("srchfid[]", "128"));
      params.add(new FormParam("srchfid[]", "177"));
      params.add(new FormParam("srchfid[]", "176"));
      params.add(new FormParam("srchfid[]", "133"));
      params.add(new FormParam("srchfid[]", "110"));
    }
    req = new SiteRequest.RequestBuilder()
            .setUrl(url)
            .setReferrer("http://ds-hk.net/search.php")
            .addFormParams(params)
            .build();
    resp = execute(req);
    if (!resp.isSuccessful()) {
      result.err = true;
      result.errmsg = resp.message() + " (" + resp.code() + ")";
      return;
    }
    // Parsing of this response is shared with paged results through parseSearchResults.
    parseSearchResults(resp, result);
  }

  /**
   * Fills result from one results page. Only table rows with exactly six cells are read, so header
   * or spacer rows are skipped.
   */
  @Override
  protected void parseSearchResults(SiteResponse resp, NovelPageResult result)
  {
    String html = resp.getBodyString();
    Document doc = HtmlParser.parse(html, resp.getFinalUrl());
    Elements eliteList = doc.select("div.threadlist > table > tbody > tr");
    if (eliteList.isEmpty()) {
      return;
    }
    for (Element el : eliteList) {
      Elements cols = el.children();
      if (cols.size() != 6) {
        continue;
      }
      Element epEl = cols.get(1).select("a").first();
      if (epEl != null) {
        Novel novel = new Novel(this);
        novel.name = epEl.text();
        String tmp = epEl.absUrl("href");
        Uri epElUri = Uri.parse(tmp);
        // Links carrying a tid are rebuilt as thread-{tid}-1-1.html, which always points to a
        // thread's first page. Links without one are kept as given.
        String tidStr = epElUri.getQueryParameter("tid");
        if (tidStr == null || tidStr.trim().length() == 0) {
          novel.url = tmp;
        }
        else {
          novel.url = "http://ds-hk.net/thread-" + tidStr + "-1-1.html";
        }
        // The last link in the thread's pager holds the highest page number.
        Element pagelistEl = el.select("span.threadpages > a").last();
        if (pagelistEl != null) {
          novel.intro = "總共頁數: " + pagelistEl.text();
        }
        novel.category = cols.get(2).text();
        Element lastElems = cols.get(5).select("em").first();
        if (lastElems != null) {
          novel.update = lastElems.text();
        }
        result.novels.add(novel);
      }
    }
    // Stops without a next-page URL while result holds one entry or none.
    if (result.novels.size() <= 1) {
      return;
    }
    Element nextEl = doc.select("div.pages > a.next").first();
    if (nextEl != null) {
      result.nextpageurl = nextEl.absUrl("href");
    }
  }

  /**
   * Turns one thread page into a chapter, with one Floor per post. An error box on the page
   * becomes the error message, using its bold text when present. Post names are paired with posts
   * by index; when names run short, the later posts get an empty name.
   */
  @Override
  protected void parseContent(String baseUrl, String url, SiteResponse resp, boolean global, boolean human, boolean textOnly, ChapterContent chapter, String chapterUrl, ContentResult result)
    throws IOException
  {
    String html = resp.getBodyString();
    Document doc = HtmlParser.parse(html, resp.getFinalUrl());
    Element err = doc.select("div.box.message").first();
    if (err != null) {
      Element bEl = err.select("b").first();
      if (bEl != null) {
        err = bEl;
      }
      result.err = true;
      result.errmsg = err.text();
      return;
    }
    Elements contentEls = doc.select("div.postmessage");
    Elements infoEls = doc.select("div.postinfo > strong[onclick]");
    if (contentEls.size() == 0) {
      result.unexpected = true;
      return;
    }
    StringBuilder sb = new StringBuilder(4096);
    int count = contentEls.size();
    for (int i = 0; i < count; i++) {
      Element infoEl = i < infoEls.size() ? infoEls.get(i) : null;
      String name = infoEl != null ? infoEl.text() : "";
      // Navigation and floor entries are added for every post, even in textOnly mode. Post HTML is
      // only appended when textOnly is false.
      appendChapterNav(sb, name, i);
      Floor floor = new Floor();
      floor.idx = i;
      floor.name = name;
      chapter.floor_count += 1;
      chapter.floors.add(floor);
      if (!textOnly) {
        Element postEl = contentEls.get(i);
        Element contentEl = postEl.select("div[id^=postmessage_]").first();
        // Falls back to a notice block. A post with neither block still counts as a floor but adds
        // no HTML.
        if (contentEl == null) {
          contentEl = postEl.select("div.notice").first();
          if (contentEl == null) {
            continue;
          }
        }
        // Tables are dropped before cleaning, so their content never reaches the chapter.
        contentEl.select("table.t_table").remove();
        cleanElement(contentEl, true);
        fixImages(contentEl, url, global, human, chapterUrl, chapter, true);
        sb.append(contentEl.html());
      }
    }
    chapter.content = sb.toString();
    sb.setLength(0);
  }

  /**
   * Reads normal thread rows from a forum listing. Rows with fewer than six cells, and rows where
   * no thread link is found, are skipped.
   */
  @Override
  protected void parseNovelList(String fup, Document doc, SiteResponse resp, NovelListResult result)
  {
    Elements eliteList = doc.select("table[id~=forum_\\d+] > tbody[id^=normalthread_] > tr");
    if (eliteList.isEmpty()) {
      return;
    }
    for (Element el : eliteList) {
      Elements cols = el.children();
      if (cols.size() < 6) {
        continue;
      }
      Novel novel = new Novel(this);
      Element colEl = cols.get(2);
      Element linkEl = colEl.select("em > a").first();
      if (linkEl == null) {
        // Without a link inside em, the em's own text is used as the category.
        linkEl = colEl.select("em").first();
      }
      if (linkEl != null) {
        novel.category = linkEl.text();
      }
      Element epEl = colEl.select("span[id^=thread] > a").first();
      if (epEl != null) {
        novel.name = epEl.text();
        String url = epEl.absUrl("href");
        Uri epElUri = Uri.parse(url);
        String tidStr = epElUri.getQueryParameter("tid");
        if (tidStr != null && tidStr.trim().length() != 0) {
          url = "http://ds-hk.net/thread-" + tidStr + "-1-1.html";
        }
        novel.url = url;
      }
      if (novel.url == null) {
        continue;
      }
      Element spanEl = el.select("span.bold").first();
      if (spanEl != null) {
        // The label is detached from the row first, so later selections on the row no longer see
        // it. Its text can still be read after detaching.
        spanEl.remove();
        novel.author = "閱讀權限 " + spanEl.text().trim();
      }
      spanEl = colEl.select("th > span > a").first();
      if (spanEl != null) {
        novel.name = spanEl.text();
      }
      spanEl = el.select("span.threadpages > a").last();
      if (spanEl != null) {
        novel.intro = "總共頁數: " + spanEl.text();
      }
      spanEl = cols.get(5).select("em > a").first();
      if (spanEl != null) {
        novel.update = spanEl.text();
      }
      result.novels.add(novel);
    }
    if (result.novels.size() <= 1) {
      return;
    }
    Element nextEl = doc.select("div.pages > a.next").first();
    if (nextEl != null) {
      result.nextpageurl = nextEl.absUrl("href");
    }
  }

  /**
   * Builds one ChapterLink per thread page. The page count is read from the last pager link:
   * a.last when present, otherwise the last numbered link.
   */
  @Override
  protected void parseChapterList(Document doc, String url, SiteResponse resp, String filter, List<ChapterLink> chapters, FetchStatus state)
  {
    String host;
    Element e = doc.select("div.box.message > p > b").first();
    if (e != null) {
      state.err = true;
      state.errmsg = e.text();
      return;
    }
    Element lastEl = doc.select("div.pages > a.last").first();
    if (lastEl == null) {
      lastEl = doc.select("div.pages > a:not(.next)").last();
    }
    // A page with neither pager nor post area is not treated as a thread.
    if (lastEl == null && doc.select("div.defaultpost").first() == null) {
      state.unexpected = true;
      return;
    }
    String pageUrl;
    // a single-page thread has no page links, so the thread url itself is parsed
    String url2 = lastEl != null ? lastEl.attr("href") : url;
    // Group 1 is the thread id and group 2 the page number. For example, "thread-319252-12-1.html"
    // gives 12 links, from thread-319252-1-1.html ("第 1 頁") to thread-319252-12-1.html. A
    // viewthread-style URL here does not match, and the page is flagged as unexpected.
    Pattern pattern = Pattern.compile("thread\\-(\\d+)\\-(\\d+)\\-\\d+\\.html");
    Matcher matcher = pattern.matcher(url2);
    if (matcher.find()) {
      host = "http://ds-hk.net/";
      String tid = matcher.group(1);
      String pageCountStr = matcher.group(2);
      int pageSize = Integer.parseInt(pageCountStr);
      for (int i = 0; i < pageSize; i++) {
        pageUrl = host + "thread-" + tid + "-" + (i + 1) + "-1.html";
        ChapterLink link = new ChapterLink();
        link.name = "第 " + (i + 1) + " 頁";
        link.url = pageUrl;
        chapters.add(link);
      }
    }
    else {
      state.unexpected = true;
    }
  }

  @Override
  public String getEncoding()
  {
    // The site's pages are decoded as Big5 Traditional Chinese.
    return "big5";
  }

  /**
   * Drops everything from the last "?" on. For example, "a.html?x=1" becomes "a.html". A URL
   * without "?" is returned unchanged.
   */
  @Override
  protected String buildChapterUrl(String url)
  {
    int pos = url.lastIndexOf("?");
    if (pos < 0) {
      return url;
    }
    return url.substring(0, pos);
  }

  @Override
  public String resolveUrl(String url)
  {
    String host = "http://ds-hk.net/";
    String tid = null;
    Uri uri = Uri.parse(url);
    // The segment is lower-cased, so prefixes such as "Thread-" or "ViewThread" also match.
    String path = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
    if (path.startsWith("thread-")) {
      Pattern pattern = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+");
      Matcher matcher = pattern.matcher(path);
      if (matcher.find()) {
        tid = matcher.group(1);
      }
    }
    else if (path.startsWith("viewthread")) {
      tid = uri.getQueryParameter("tid");
    }
    if (tid != null) {
      return host + "thread-" + tid + "-1-1.html";
    }
    return null;
  }
}
