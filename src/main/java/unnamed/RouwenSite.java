/*
 * Adapts one novel site to NovelSite. search posts a title or author query and passes the reply to
 * parseSearchResults, which handles both a result table and a single-book page. parseNovelList
 * reads listing pages, parseChapterList the table of contents, and parseContent one chapter body.
 * URLs are normalized around the numeric book id: resolveUrl maps book and read pages to one read
 * URL, getBookId takes the id back out, and transformUrl builds a cover image URL from it.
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

public class RouwenSite extends NovelSite
{
  public RouwenSite(Context context, NovelSiteConfig config)
  {
    super(context, config);
  }




  @Override
  protected boolean isEnabled()
  {
    return false;
  }


  @Override
  protected String getSiteTag()
  {
    return "www.rouwen.cc";
  }




  @Override
  protected String getSiteName()
  {
    return "肉文小說網";
  }




  @Override
  protected String getBackupCookieHost()
  {
    return null;
  }




  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected String parseTitle(Document document, SiteResponse response, boolean test_encoding)
  {
    Element e = document.select("div.book > h1").first();

    if (e == null)
      return null;

    boolean traditional = isTraditionalChinese();
    ChineseConverter converter = ChineseConverter.getInstance(getContext());

    // The converter runs only for traditional Chinese; otherwise the cleaned text is returned as is.
    if (traditional)
      return converter.convert(e.text().replace("全文阅读", "").trim(), true);
    else
      return e.text().replace("全文阅读", "").trim();
  }




  @Override
  protected void search(int type, String prop, String keyword, boolean test_encoding, NovelPageResult result) throws IOException
  {
    Context context = getContext();

    if (test_encoding)
      keyword = ChineseConverter.getInstance(context).convert(keyword, false);

    //////////////////////////////////////////////////////////////////////////////////////////

    List<FormParam> params = new ArrayList<>();

    // type 1 searches by title; any other value searches by author.
    if (type == 1)
      params.add(new FormParam("searchtype", "articlename"));
    else
      params.add(new FormParam("searchtype", "author"));

    params.add(new FormParam("searchkey", keyword));

    SiteRequest http_request = new SiteRequest.RequestBuilder().setUrl("http://www.rouwen.cc/modules/article/search.php").addFormParams(params).build();
    SiteResponse http_response = execute(http_request);

    if (http_response.isSuccessful() == false)
    {
      result.err = true;
      result.errmsg = http_response.message() + " (" + http_response.code() + ")";
    }
    else
    {
      parseSearchResults(http_response, result);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
  }




  @Override
  protected void parseSearchResults(SiteResponse response, NovelPageResult result)
  {
    Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

    // An error block containing the error-reason label takes precedence over any results.
    Element error = document.select("div.blockcontent > div:contains(错误原因)").first();

    if (error != null)
    {
      result.err = true;
      result.errmsg = error.text();
    }
    // 搜尋結果列表
    else
    {
      Elements list1 = document.select("div#centerm > div#content > table.grid > tbody > tr");

      // More than one row means a result table with a header row; zero or one row is read as the
      // single-book page instead.
      if (list1.size() > 1)
      {
        list1.remove(0); // 移除標頭

        for (Element e1 : list1)
        {
          Element e2 = e1.child(0).select("a").first();
          if (e2 == null) continue;

          String url = e2.absUrl("href");
          // The link's second path segment is the book id, so /book/123/ gives "123" and a read
          // URL is built from it. The cells give title, intro, author and update at indexes 0, 1,
          // 2 and 4.
          String path = Uri.parse(url).getPathSegments().get(1);

          Novel novel = new Novel(this);
          novel.name = e2.text().replace("全文阅读", "");
          novel.url = "http://www.rouwen.cc/read/" + path + ".html";
          novel.intro = e1.child(1).text().trim();
          novel.author = e1.child(2).text().trim();
          novel.update = e1.child(4).text();

          result.novels.add(novel);
        }

        if (result.novels.size() > 1)
        {
          Element next = document.select("div.pagelink > a.next").first();

          if (next == null)
          {
            Elements temp = document.select("div.pagelink > a");
            if (temp.size() > 0)
              next = temp.last();
          }

          // Without an a.next link the last pagination link is used instead, but a link reading
          // "1" sets no next page.
          if (next != null && next.text().trim().equals("1") == false)
            result.nextpageurl = next.absUrl("href");
        }
      }
      // 單本書籍頁面
      else
      {
        Element container = document.select("div#centerm > div#content > table > tbody").first();
        if (container == null) return;

        Elements list2 = container.children();
        // The single-book table must have at least seven rows: row 3 holds the read button, cover
        // and intro, and row 0 the title and the labelled fields.
        if (list2.size() < 7) return;

        Element e = list2.get(3).select("ul.ulrow > li > a.btnlink").first();
        if (e == null) return;

        Novel novel = new Novel(this);
        novel.url = e.absUrl("href");
        e = list2.get(3).select("td > img").first();
        if (e != null) novel.cover = e.absUrl("src");
        e = list2.get(3).select("td").last();
        if (e != null) novel.intro = e.ownText().trim();
        e = list2.get(0).select("td > span").first();
        if (e == null) return;
        novel.name = e.text().trim().replace("全文阅读", "");
        e = list2.get(0);

        // Category, author and last update are each captured by a label pattern from row 0's raw
        // HTML, up to the next tag; a missing label leaves that field unset.
        Matcher m = Pattern.compile("\u7c7b.*\u522b\uff1a([^<]+)").matcher(e.html());
        if (m.find()) novel.category = m.group(1);
        m = Pattern.compile("\u4f5c.*\u8005\uff1a([^<]+)").matcher(e.html());
        if (m.find()) novel.author = m.group(1);
        m = Pattern.compile("\u6700\u540e\u66f4\u65b0\uff1a([^<]+)").matcher(e.html());
        if (m.find()) novel.update = m.group(1);
        result.novels.add(novel);
      }
    }
  }




  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  protected void parseContent(String file_name, String url, SiteResponse response, boolean include_image, boolean include_link, boolean plain_text, ChapterContent result, String book_dir, ContentResult contentResult) throws IOException
  {
    Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

    Element content = document.select("div.content").first();

    if (content == null)
    {
      contentResult.unexpected = true;
      return;
    }

    ////////////////////////////////////////////////////////////////////////////

    Matcher m = Pattern.compile("\r|\n").matcher("");

    // Blocks whose id starts with "ad" are removed before cleaning, so they never reach the
    // chapter text.
    content.select("div[id^=ad]").remove();

    cleanElement(content, true);

    fixImages(content, url, include_image, include_link, book_dir, result, true);

    // Entities arrive double-escaped, as "&amp;mdash;", so they are turned into literal characters
    // here. Then all CR and LF characters are stripped; replaceAll resets the matcher, so the
    // whole string is covered.
    m.reset(content.html().replace("&amp;mdash;", "—").replace("&amp;hellip;", "…").replace("&amp;middot;", "·")).find();

    result.content = m.replaceAll("");

    ////////////////////////////////////////////////////////////////////////////
  }




  @Override
  protected void parseNovelList(String list_url, Document document, SiteResponse response, NovelListResult result)
  {
    Elements list = document.select("div.list > ul > li");

    if (list.isEmpty() == false)
    {
      // The author is the text captured between a leading label and the slash-separated label
      // sequence that follows it in the author div's own text.
      Matcher m = Pattern.compile("\u4f5c\u8005\uff1a([^/]+)/\u8fde\u8f7d/\u66f4\u65b0\uff1a").matcher("");

      for (Element e1 : list)
      {
        Element e2 = e1.select("div.articlename > a").first();
        if (e2 == null) continue;

        Novel novel = new Novel(this);
        novel.name = e2.text().trim();
        novel.url = e2.absUrl("href");

        Element image = e1.select("a > img").first();
        if (image != null)
          novel.cover = image.absUrl("src");

        ////////////////////////////////////////////////////////////////////////////

        Element e3 = e1.select("div.author").first();
        if (e3 != null && m.reset(e3.ownText()).find())
          novel.author = m.group(1).trim();

        // The span inside the author div supplies the update text.
        Element e4 = e1.select("div.author > span").first();
        if (e4 != null)
          novel.update = e4.text().trim();

        ////////////////////////////////////////////////////////////////////////////

        Element e5 = e1.select("p > a").first();
        if (e5 != null)
          novel.intro = e5.text().trim();

        ////////////////////////////////////////////////////////////////////////////

        result.novels.add(novel);
      }

      if (result.novels.size() > 1)
      {
        // Same paging rule as the search results: more than one novel is needed, and a fallback
        // link reading "1" is ignored.
        Element next = document.select("div.pagelink > a.next").first();

        if (next == null)
        {
          Elements temp = document.select("div.pagelink > a");
          if (temp.size() > 0)
            next = temp.last();
        }

        if (next != null && next.text().trim().equals("1") == false)
          result.nextpageurl = next.absUrl("href");
      }
    }
  }




  @Override
  protected void parseChapterList(Document document, String url, SiteResponse response, String test_encoding, List<ChapterLink> chapter_link_list, FetchStatus status)
  {
    // Links come from div.book_list, with a fallback to li links placed directly under body. When
    // both are empty no chapters are added and no status flag is set.
    Elements list = document.select("div.book_list > ul > li > a");

    if (list.size() == 0)
      list = document.select("body > li > a");

    if (list.isEmpty() == false)
    {
      for (Element e : list)
      {
        ChapterLink chapter_link = new ChapterLink();
        chapter_link.name = e.text();
        chapter_link.url = e.absUrl("href");
        chapter_link_list.add(chapter_link);
      }
    }
  }




  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public String getEncoding()
  {
    return "gbk";
  }




  @Override
  protected String buildSearchUrl(String url)
  {
    // Maps a read URL to its book page, so /read/123.html becomes /book/123.html.
    return url.replace("/read/", "/book/");
  }




  @Override
  public String getBookId(String url)
  {
    // The last path segment without ".html" is the id, so /read/12345.html gives "12345".
    return Uri.parse(url).getLastPathSegment().replace(".html", "");
  }




  @Override
  public String resolveUrl(String url)
  {
    Uri uri = Uri.parse(url);
    // Both "/book/12345/" and "/read/12345.html" give the second segment "12345" once ".html" is
    // dropped. They map to the same /read/12345.html URL; fewer than two segments give null.
    if (uri.getPathSegments().size() < 2) return null;
    String segment = uri.getPathSegments().get(1);
    return "http://www.rouwen.cc/read/" + segment.replace(".html", "") + ".html";
  }

  
  
  
  @Override
  public String transformUrl(String url, boolean large)
  {
    // All but the id's last three characters form the folder, and ids of three characters or fewer
    // use "0". For 12345 the path ends in 12/12345/12345s.jpg. The large flag does not change the
    // result.
    String id = getBookId(url);

    String url2 =
    (
      "http://www.doudoutxt.com/files/article/image/" +
      (id.length() > 3 ? id.substring(0, id.length() - 3) : "0") + "/" +
      id + "/" +
      id + "s.jpg"
    );

    return url2;
  }
}
