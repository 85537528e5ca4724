/*
 * Adapts a second novel site to NovelSite. Requests are sent with gbk encoding and a
 * jieqiUserCharset cookie, while getEncoding reports big5 for pages. search builds a title or
 * author query and passes the response to parseSearchResults, which handles an error block, a
 * result grid or a single book detail page. parseNovelList reads the same grid or falls back to an
 * author's book links, and parseChapterList walks a column layout. resolveUrl normalizes book URLs
 * to /chapter/<id>/index.html, and getBookId, buildSearchUrl and transformUrl read the id from
 * that form's second path segment.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class QnyqwSite extends NovelSite
{

	QnyqwSite(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected String getSiteTag()
	{
		return "www.qnyqw.com";
	}

	@Override
	protected String getSiteName()
	{
		return "青檸言情網";
	}

	@Override
	protected String getBackupCookieHost()
	{
		return "http://www.qnyqw.com/chapter/31739/index.html";
	}

	@Override
	public String getEncoding()
	{
		return "big5";
	}

	@Override
	protected boolean isDefaultDisplay()
	{
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean raw)
	{
		Element title = doc.select("div.title > span > h1").first();
		// A fixed suffix is removed from the heading text before trimming.
		return title == null ? null : title.text().replace("小說目錄", "").trim();
	}

	@Override
	protected void search(int searchtype, String paras, String keyword, boolean convertToTc, NovelPageResult npr) throws IOException
	{
		String url;
		Context context = getContext();
		if(convertToTc)
		{
			keyword = ChineseConverter.getInstance(context).convert(keyword, false);
		}
		// Type 1 searches by article name; any other value searches by author.
		if(searchtype == 1)
			url = "http://www.qnyqw.com/modules/article/search.php?searchtype=articlename&searchkey=" + URLEncoder.encode(keyword, "gbk");
		else
			url = "http://www.qnyqw.com/modules/article/search.php?searchtype=author&searchkey=" + URLEncoder.encode(keyword, "gbk");
		// The referrer, gbk charset and cookie match buildRequestFor, so search and page fetches
		// send the same encoding.
		SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://www.qnyqw.com").setCharset("gbk").addCookie("jieqiUserCharset", "gbk").build();
		SiteResponse resp = execute(req);
		if(!resp.isSuccessful())
		{
			npr.err = true;
			npr.errmsg = resp.message() + " (" + resp.code() + ")";
		}
		else
		{
			parseSearchResults(resp, npr);
		}

	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult npr)
	{
		String html = resp.getBodyString();
		String baseUrl = resp.getFinalUrl();
		Document doc = HtmlParser.parse(html, baseUrl);
		Element blockcontent = doc.select("div.blockcontent").first();
		if(blockcontent != null)
		{
			// An error block on the page is reported with its text as the error message, and no
			// results are parsed.
			npr.err = true;
			npr.errmsg = blockcontent.text();
		}
		else
		{
			Elements uls = doc.select("div.book_storage > div > ul");
			// More than one ul means a result grid; otherwise the page is read as a single book's
			// detail page.
			if(uls.size() > 1)
			{
				for(Element ul : uls)
				{
					// Rows with fewer than seven cells are skipped, since cells up to child(6) are
					// read below.
					if(ul.children().size() < 7)
					{
						continue;
					}
					Element a1 = ul.child(0).select("a").first();
					if(a1 != null)
					{
						Novel novel = new Novel(this);
						novel.name = a1.text();
						// e.g. /chs/book/123.html becomes /chapter/123/index.html, the form
						// resolveUrl produces.
						novel.url = a1.absUrl("href").replace("/chs/", "/").replace("book", "chapter").replace(".html", "/index.html");
						novel.intro = ul.child(1).text().trim();
						novel.update = ul.child(6).text().trim();
						novel.author = ul.child(2).text().trim();
						novel.category = ul.child(3).text().trim();
						npr.novels.add(novel);
					}
				}
				if(npr.novels.size() > 1)
				{
					Element next = doc.select("div.pagelink > a.next").first();
					if(next == null)
					{
						next = doc.select("div.pagelink > a").last();
					}
					// A link is accepted only if it points away from the current page and is not
					// labelled 1, so the last page does not loop back to the first.
					if(next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1"))
					{
						npr.nextpageurl = next.absUrl("href");
					}
				}
			}
			else
			{
				Element book_info = doc.select("div.book_info").first();
				if(book_info != null)
				{
					Element a1 = book_info.select("div.btn > div.txtopt > a").first();
					if(a1 != null)
					{
						Novel novel = new Novel(this);
						// Only chs/ is removed here, unlike the grid path, which also rewrites
						// book to chapter.
						novel.url = a1.absUrl("href").replace("chs/", "");
						novel.name = book_info.select("div.title > h1").first().text();
						Element author = book_info.select("div.title > p > a").first();
						if(author != null)
						{
							novel.author = author.text();
						}
						Element title = book_info.select("div.title").first();
						// The first digits-hyphen-digits-hyphen-digits run in the title block
						// becomes the update value.
						Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(title.text());
						if(m.find())
						{
							novel.update = m.group();
						}
						// The category is the text between a fixed label and the following marker
						// in the title block.
						Matcher m2 = Pattern.compile("作品类别：(.+)更新").matcher(title.text());
						if(m2.find())
						{
							novel.category = m2.group(1);
						}
						Element img = book_info.select("div.book_detail > img").first();
						if(img != null)
						{
							novel.cover = img.absUrl("src");
						}
						Element intro = book_info.select("div.zpjj > p#detail_wz").first();
						if(intro != null)
						{
							novel.intro = intro.text();
						}
						npr.novels.add(novel);
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String chapterId, String url, SiteResponse resp, boolean parseImages, boolean keepHyperlink, boolean trimEmptyLine, ChapterContent chapterContent, String cacheDir, ContentResult result) throws IOException
	{
		String html = resp.getBodyString();
		String uri = resp.getFinalUrl();
		Document doc = HtmlParser.parse(html, uri);
		Element contentEl = doc.select("div#readcontent").first();
		if(contentEl == null)
		{
			result.unexpected = true;
		}
		else
		{
			// The content element's HTML is kept as is after cleanup and image fixing, with no
			// line stripping.
			cleanElement(contentEl, true);
			fixImages(contentEl, url, parseImages, keepHyperlink, cacheDir, chapterContent, true);
			String content = contentEl.html();
			chapterContent.content = content;
		}
	}

	private void parseBookList(NovelListResult nll, Document doc, Elements uls)
	{
		for(Element ul : uls)
		{
			if(ul.children().size() < 7)
			{
				continue;
			}
			Element a = ul.child(0).select("a").first();
			if(a != null)
			{
				Novel nl = new Novel(this);
				nl.name = a.text();
				// Unlike the search grid, no /chs/ removal is done before rewriting book to
				// chapter.
				nl.url = a.absUrl("href").replace("book", "chapter").replace(".html", "/index.html");
				nl.author = ul.child(2).text();
				nl.update = ul.child(6).text();
				nl.category = ul.child(3).text();
				nl.intro = ul.child(1).text().trim();

				nll.novels.add(nl);
			}
		}
		// One novel is enough here, while search needs more than one before it looks for a next
		// page.
		if(nll.novels.size() > 0)
		{
			Element last = doc.select("div.pagelink > a.next").first();
			if(last == null)
			{
				last = doc.select("div.pagelink > a").last();
			}
			if(last != null && !last.absUrl("href").equals(last.baseUri()) && !last.text().trim().equals("1"))
			{
				nll.nextpageurl = last.absUrl("href");
			}
		}
	}

	private void parseAuthorBooks(List<Novel> novels, Elements as)
	{
		for(Element a : as)
		{
			Novel nl = new Novel(this);
			nl.name = a.text();
			Uri uri = Uri.parse(a.absUrl("href"));
			String path = uri.getPath();
			// Only the path is kept, re-rooted on the fixed host, which drops the query;
			// authoronly marks entries that carry just a name and URL.
			String url = "http://www.qnyqw.com" + path;
			nl.url = url;
			nl.authoronly = true;
			novels.add(nl);
		}
	}

	@Override
	protected void parseNovelList(String author, Document doc, SiteResponse resp, NovelListResult nll)
	{
		Elements uls = doc.select("div.book_storage > div > ul");
		// A grid is parsed as a book list; otherwise the page is read as an author page of book
		// links.
		if(uls.size() > 1)
		{
			parseBookList(nll, doc, uls);
		}
		else
		{
			Elements as = doc.select("div.author_list > div.con > span > a");
			if(as.size() > 0)
			{
				parseAuthorBooks(nll.novels, as);
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String id, List<ChapterLink> cls, FetchStatus status)
	{
		Elements cul = doc.select("div.chapter_list > div > ul > li");
		if(!cul.isEmpty())
		{
			for(Element li : cul)
			{
				// Each li holds column children, and anchor number col of every column is emitted
				// before col advances, e.g. columns [a,b],[c,d] give a,c,b,d. The first column
				// lacking an anchor at index col ends this li, even if later columns hold more.
				boolean end = false;
				int col = 0;
				Elements childs = li.children();
				// chapters are laid out in columns; read column by column until one runs out
				label: while(!end && !childs.isEmpty())
				{
					for(Element c : childs)
					{
						Elements as = c.select("a");
						if(as.size() <= col)
						{
							end = true;
							break label;
						}
						Element a = as.get(col);
						ChapterLink cl = new ChapterLink();
						cl.name = a.text();
						Uri uri = Uri.parse(a.absUrl("href"));
						String path = uri.getPath();
						// The path is re-rooted on the fixed host, dropping the query and the
						// original host.
						String u = "http://www.qnyqw.com" + path;
						cl.url = u;

						cls.add(cl);
					}
					col++;
				}
			}
		}
	}

	@Override
	protected String buildSearchUrl(String bookId)
	{
		String id = getBookId(bookId);
		// The id comes from the second path segment, e.g. /chapter/123/index.html gives
		// /book/123.html.
		return id == null ? bookId : "http://www.qnyqw.com/book/" + id + ".html";
	}

	@Override
	public String getBookId(String bookUrl)
	{
		Uri uri = Uri.parse(bookUrl);
		List<String> segs = uri.getPathSegments();
		// Expects the normalized /chapter/<id>/... form, where index 1 is the id.
		String id = segs.get(1);
		return id;
	}

	@Override
	public String resolveUrl(String bookUrl)
	{
		Uri uri = Uri.parse(bookUrl);
		List<String> segs = uri.getPathSegments();
		String id = null;
		if(segs.size() >= 2)
		{
			String seg1 = segs.get(0);
			int off = 0;
			// A leading chs segment shifts the type and id segments by one, e.g.
			// /chs/book/123.html gives 123.
			if(seg1.equalsIgnoreCase("chs"))
			{
				seg1 = segs.get(1);
				off = 1;
			}
			if(seg1.equalsIgnoreCase("book") || seg1.equalsIgnoreCase("chapter"))
			{
				Matcher m = Pattern.compile("\\d+").matcher(segs.get(1 + off));
				if(m.find())
				{
					id = m.group();
				}
			}
			else if(seg1.equalsIgnoreCase("modules"))
			{
				// Module URLs carry the id as bid, or as id when bid is absent.
				String uid = uri.getQueryParameter("bid");
				if(uid == null)
				{
					uid = uri.getQueryParameter("id");
				}
				id = uid;
			}
		}
		return id == null ? null : "http://www.qnyqw.com/chapter/" + id + "/index.html";
	}

	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException
	{
		// Every page fetch sends the same referrer, gbk charset and charset cookie as search.
		return new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://www.qnyqw.com").setCharset("gbk").addCookie("jieqiUserCharset", "gbk").build();
	}

	@Override
	public String transformUrl(String bookId, boolean full)
	{
		Uri uri = Uri.parse(bookId);
		List<String> segs = uri.getPathSegments();
		String url = null;
		if(segs != null && segs.size() > 1)
		{
			String id = segs.get(1);
			// e.g. id 31739 gives mid 31 and /files/article/image/31/31739/31739s.jpg; ids of up
			// to three digits use 0.
			int len = id.length();
			String mid = "0";
			if(len > 3)
			{
				mid = id.substring(0, len - 3);
			}
			url = "http://www.qnyqw.com/files/article/image/" + mid + "/" + id + "/" + id + "s.jpg";
		}
		return url;
	}
}
