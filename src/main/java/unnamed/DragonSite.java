/*
 * Adapts one forum site to the ForumSource framework, turning forum threads into novels and each
 * thread page into a chapter. search loads the advanced search page first, reads the last search
 * form's action and formhash, posts the keyword with a set of forum ids, and hands the reply to
 * parseSearchResults. parseNovelList reads a forum's thread listing the same way. parseChapterList
 * expands a thread into one link per page, and parseContent turns each page's posts into floors
 * and concatenated HTML. Every novel URL is rebuilt from the thread's tid alone, which is the same
 * key resolveUrl keeps.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DragonSite extends ForumSource
{
  public DragonSite(Context context, NovelSiteConfig config)
  {
    super(context, config);
  }




  /**
   * Always reports false; the result depends on neither the config nor the context.
   */
  @Override
  protected boolean isEnabled()
  {
    return false;
  }


  @Override
  protected int getSiteIndex()
  {
    return 13;
  }


  @Override
  protected String getSiteTag()
  {
    return "www.s-dragon.org";
  }




  @Override
  protected String getSiteName()
  {
    return "龍壇書網";
  }




  @Override
  protected String getBackupCookieHost()
  {
    return null;
  }




  @Override
  protected String getBackupHost()
  {
    return "http://www.s-dragon.org/ebook/forum/logging.php?action=login";
  }




  @Override
  protected boolean isDefaultDisplay()
  {
    return true;
  }




  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected String parseTitle(Document document, SiteResponse response, boolean test_encoding)
  {
    // The thread title is the heading inside div.viewthread; a page without it yields a null
    // title.
    Element e = document.select("div.viewthread > h1").first();

    if (e == null)
      return null;

    boolean traditional = isTraditionalChinese();
    ChineseConverter converter = ChineseConverter.getInstance(getContext());

    // Unlike the title rule for the other site, traditional Chinese gets the raw text. Otherwise
    // the text is converted with flag false.
    if (traditional)
      return e.text().trim();
    else
      return converter.convert(e.text().trim(), false);
  }




  @Override
  protected void search(int type, String prop, String keyword, boolean test_encoding, NovelPageResult result) throws IOException
  {
    Context context = getContext();

    // The search page is fetched before posting because the POST target and the formhash token are
    // read from its form rather than fixed in code.
    SiteRequest http_request = new SiteRequest.RequestBuilder().setUrl("http://www.s-dragon.org/ebook/forum/search.php?mod=forum&adv=yes").build();
    SiteResponse http_response = execute(http_request);

    if (http_response.isSuccessful() == false)
    {
      result.err = true;
      result.errmsg = http_response.message() + " (" + http_response.code() + ")";
      return;
    }

    Document document = HtmlParser.parse(http_response.getBodyString(), http_response.getFinalUrl());

    // A forum notice on the search page is returned as the error text before any form lookup is
    // tried.
    String error = parseMessageText(document);
    if (error != null)
    {
      result.err = true;
      result.errmsg = error;
      return;
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    // 用最后一个表单
    Element form = document.select("form[action^=search.php]").last();
    // A page with no search form does not have the expected layout, so the result is flagged
    // unexpected rather than err.
    if (form == null)
    {
      result.unexpected = true;
      return;
    }

    // With test_encoding the keyword goes through the converter with flag true, the opposite flag
    // to the one parseTitle uses.
    if (test_encoding)
      keyword = ChineseConverter.getInstance(context).convert(keyword, true);

    String action = form.absUrl("action");
    // formhash is optional: it is sent only when the form carries that input.
    Element formhash = form.select("input[name=formhash]").first();

    List<FormParam> params = new ArrayList<>();

    if (formhash != null)
      params.add(new FormParam("formhash", formhash.attr("value")));

    // Fixed fields send an empty author, ask for all filters and order results by post time,
    // descending.
    params.add(new FormParam("srchuname", ""));
    params.add(new FormParam("srchtxt", keyword));
    params.add(new FormParam("seltableid", "0"));
    params.add(new FormParam("srchfilter", "all"));
    params.add(new FormParam("srchfrom", "0"));
    params.add(new FormParam("before", ""));
    params.add(new FormParam("orderby", "dateline"));
    params.add(new FormParam("ascdesc", "desc"));
    params.add(new FormParam("searchsubmit", "yes"));

    // prop, when given, is a comma-separated list of forum ids, each sent as its own repeated
    // srchfid[] field; "75,80" adds two fields. Without prop a default set of six ids is sent,
    // extended by ten more unless search is restricted.
    if (prop != null)
    {
      for (String fid : prop.split(","))
        params.add(new FormParam("srchfid[]", fid));
    }
    else
    {
      params.add(new FormParam("srchfid[]", "75"));
      params.add(new FormParam("srchfid[]", "80"));
      params.add(new FormParam("srchfid[]", "77"));
      params.add(new FormParam("srchfid[]", "79"));
      params.add(new FormParam("srchfid[]", "76"));
      params.add(new FormParam("srchfid[]", "81"));

      if (isSearchRestricted() == false)
      {
        params.add(new FormParam("srchfid[]", "186"));
        params.add(new FormParam("srchfid[]", "137"));
        params.add(new FormParam("srchfid[]", "82"));
        params.add(new FormParam("srchfid[]", "121"));
        params.add(new FormParam("srchfid[]", "123"));
        params.add(new FormParam("srchfid[]", "122"));
        params.add(new FormParam("srchfid[]", "124"));
        params.add(new FormParam("srchfid[]", "125"));
        params.add(new FormParam("srchfid[]", "126"));
        params.add(new FormParam("srchfid[]", "120"));
      }
    }

    /////////////////////////////////////////////////////////////////////////

    http_request = new SiteRequest.RequestBuilder().setUrl(action).setReferrer("http://www.s-dragon.org/ebook/forum/search.php?mod=forum&adv=yes").addFormParams(params).build();
    http_response = execute(http_request);

    if (http_response.isSuccessful() == false)
    {
      result.err = true;
      result.errmsg = http_response.message() + " (" + http_response.code() + ")";
      return;
    }

    parseSearchResults(http_response, result);
  }




  @Override
  protected void parseSearchResults(SiteResponse response, NovelPageResult result)
  {
    // Each thread row yields one Novel. Rows lacking a th cell, a title link or a non-blank tid
    // are skipped, and the URL is rebuilt from the tid, so any other query parameters on the link
    // are dropped.
    Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

    Elements list1 = document.select("div.threadlist > table > tbody > tr");
    if (list1.isEmpty()) return;

    // One matcher is reused through reset for every row; it keeps the first
    // digits-dash-digits-dash-digits run, so "1-22-333 x" gives "1-22-333".
    Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

    for (Element e1 : list1)
    {
      Element e2 = e1.select("th").first();
      if (e2 == null) continue;

      Novel novel = new Novel(this);
      // The category is read from the row's third child cell, before the title link is checked.
      novel.category = e1.child(2).text().trim();

      Element e3 = e2.select("a").first();
      if (e3 == null) continue;
      novel.name = e3.text();

      String url = e3.absUrl("href");
      String tid = Uri.parse(url).getQueryParameter("tid");
      if (tid == null || tid.trim().length() == 0) continue;

      novel.url = "http://www.s-dragon.org/ebook/forum/viewthread.php?tid=" + tid;

      // Only the last link in the last-post cell is read, and only its date-like part is kept;
      // without a match update stays unset.
      Elements list2 = e1.select("td.lastpost > em > a");
      if (list2.size() > 0)
      {
        Element e4 = list2.last();
        if (m.reset(e4.text()).find()) novel.update = m.group();
      }

      Element e5 = e1.select("span.threadpages > a").last();
      // The last link in the page strip is taken as the thread's page count and stored, with its
      // label, as the intro.
      if (e5 != null) novel.intro = "總共頁數: " + e5.text();

      result.novels.add(novel);
    }

    // A next-page URL is recorded only when more than one novel was parsed, so a single hit or
    // none leaves nextpageurl unset.
    if (result.novels.size() > 1)
    {
      Element next = document.select("div.pages > a.next").first();
      if (next != null) result.nextpageurl = next.absUrl("href");
    }
  }




  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected void parseContent(String file_name, String url, SiteResponse response, boolean include_image, boolean include_link, boolean plain_text, ChapterContent result, String book_dir, ContentResult contentResult) throws IOException
  {
    // A div.message means the forum served a notice instead of posts; its forms are removed first
    // so that only the notice text becomes errmsg.
    Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

    Element message = document.select("div.message").first();
    if (message != null)
    {
      message.select("form").remove();

      contentResult.err = true;
      contentResult.errmsg = message.text();
      return;
    }

    /////////////////////////////////////////////////////////////////////////

    Elements contents = document.select("div.postmessage");
    if (contents.size() == 0)
    {
      contentResult.unexpected = true;
      return;
    }

    // Post bodies and post numbers are paired by position, so when the counts differ the pairing
    // cannot be made and the page is flagged unexpected.
    Elements index = document.select("div.postinfo > strong[id^=postnum_]");
    if (contents.size() != index.size())
    {
      contentResult.unexpected = true;
      return;
    }

    /////////////////////////////////////////////////////////////////////////

    StringBuilder sb = new StringBuilder(4096);

    int count = contents.size();

    for (int i = 0; i < count; ++i)
    {
      // The post number text names both the nav entry and the floor, and i is their shared index.
      String name = index.get(i).text();

      appendChapterNav(sb, name, i);

      Floor floor = new Floor();
      floor.idx = i;
      floor.name = name;

      // Floors are recorded even in plain_text mode, which skips only the HTML body.
      result.floor_count += 1;
      result.floors.add(floor);

      if (plain_text) continue;

      /////////////////////////////////////////////////////////////////////////

      Element content = contents.get(i);
      Element element;

      // The body lookup tries a div, then a td with a postmessage id, then a locked block; a post
      // with none of them still gets a floor but adds no HTML.
      element = content.select("div[id^=postmessage_]").first(); // div

      if (element == null)
      {
        element = content.select("td[id^=postmessage_]").first(); // table

        if (element == null)
          element = content.select("div.locked").first(); // 隐藏内容区块
      }

      if (element == null)
        continue;

      // em tags are unwrapped with their text kept, while status markers, image menu icons and
      // attachment links are removed before the shared cleaning and image fixing.
      element.select("em").unwrap();

      element.select("i.pstatus").remove();
      element.select("img[id~=aimg_\\d+_menu]").remove();
      element.select("a[href*=attachment]").remove();

      cleanElement(element, true);

      fixImages(element, url, include_image, include_link, book_dir, result, true);

      sb.append(element.html());
    }

    result.content = sb.toString();
  }




  @Override
  protected void parseNovelList(String list_url, Document document, SiteResponse response, NovelListResult result)
  {
    // A forum notice stops the listing and becomes the error message.
    String error = parseMessageText(document);
    if (error != null)
    {
      result.err = true;
      result.errmsg = error;
      return;
    }

    // Only rows inside normal thread bodies are read, so threads in other tbody groups never
    // appear.
    Elements list1 = document.select("tbody[id^=normalthread_] > tr");
    if (list1.isEmpty()) return;

    Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");

    for (Element e1 : list1)
    {
      Element e2 = e1.select("th").first();
      if (e2 == null) continue;

      Novel novel = new Novel(this);

      Element e3 = e2.select("em").first();
      // The category is the em text with square brackets stripped, so "[abc]" becomes "abc".
      if (e3 != null)
        novel.category = e3.text().replaceAll("\\[|\\]", "");

      // The title link must sit in a span whose id starts with "thread"; rows without it are
      // skipped.
      Element e4 = e2.select("span[id^=thread] > a").first();
      if (e4 == null) continue;
      novel.name = e4.text();

      String url = e4.absUrl("href");
      String tid = Uri.parse(url).getQueryParameter("tid");
      if (tid == null || tid.trim().length() == 0) continue;

      novel.url = "http://www.s-dragon.org/ebook/forum/viewthread.php?tid=" + tid;

      Elements list2 = e1.select("td.lastpost > em > a");
      if (list2.size() > 0)
      {
        Element e5 = list2.last();
        if (m.reset(e5.text()).find()) novel.update = m.group();
      }

      Element e6 = e1.select("span.threadpages > a").last();
      if (e6 != null) novel.intro = "總共頁數: " + e6.text();

      result.novels.add(novel);
    }

    // As in parseSearchResults, a next-page link is followed only when more than one novel was
    // found.
    if (result.novels.size() > 1)
    {
      Element next = document.select("div.pages > a.next").first();
      if (next != null) result.nextpageurl = next.absUrl("href");
    }
  }




  @Override
  protected void parseChapterList(Document document, String url, SiteResponse response, String test_encoding, List<ChapterLink> chapter_link_list, FetchStatus status)
  {
    // A forum notice in place of the thread becomes the status error, with its forms removed.
    Element message = document.select("div.message").first();
    if (message != null)
    {
      message.select("form").remove();

      status.err = true;
      status.errmsg = message.text();
      return;
    }

    /////////////////////////////////////////////////////////////////////////

    String tid = Uri.parse(url).getQueryParameter("tid");

    // The page count comes from the a.last link, or else from the last page link that is not
    // "next", or else from the post heading when the thread has only one page.
    Element nav = document.select("div.pages > a.last").first();

    if (nav == null)
    {
      Elements list = document.select("div.pages > a:not(.next)");
      if (list.size() > 0)
        nav = list.last();
    }

    if (nav == null) // 只有一页, 没页码的状况.
      nav = document.select("div.defaultpost > h2").first();

    if (nav == null)
    {
      status.unexpected = true;
      return;
    }

    // The nav element's page query parameter is the page count; when it is missing or blank the
    // count is 1. With page=3 three links are built, for pages 1, 2 and 3. A value that is not a
    // number makes Integer.parseInt throw.
    String temp = Uri.parse(nav.attr("href")).getQueryParameter("page");
    int page = (temp != null && temp.trim().length() > 0) ? Integer.parseInt(temp) : 1;

    for (int i = 0; i < page; ++i)
    {
      ChapterLink chapter_link = new ChapterLink();
      chapter_link.name = ("第 " + (i + 1)) + " 頁";
      // Each link is built from the tid of the requested url and a 1-based page number.
      chapter_link.url = ("http://www.s-dragon.org/ebook/forum/viewthread.php?tid=" + tid + "&extra=page%3D1&page=" + (i + 1));
      chapter_link_list.add(chapter_link);
    }
  }




  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public String getEncoding()
  {
    return "big5";
  }




  @Override
  public String resolveUrl(String url)
  {
    // Only the tid is kept, so ...?tid=42&page=3 becomes viewthread.php?tid=42&extra=page%3D1. A
    // URL without tid puts the text "null" in its place, because of string concatenation.
    Uri uri = Uri.parse(url);
    String tid = uri.getQueryParameter("tid");
    return "http://www.s-dragon.org/ebook/forum/viewthread.php?tid=" + tid + "&extra=page%3D1";
  }
}
