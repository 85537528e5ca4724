/*
 * Complete source for a GBK-encoded novel site with search and novel listings, though isEnabled
 * reports it as disabled. search first loads the home page to confirm the search box exists, then
 * queries an external site search and passes the response to parseSearchResults. That method
 * builds Novel entries and the next-page URL. parseNovelList and parseChapterList read listing and
 * index pages, and parseContent cleans chapter text. resolveUrl, getBookId, buildSearchUrl and
 * transformUrl convert between read, book and cover URLs that share one book id.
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

public class ZhuiSuuSource extends NovelSite
{

	public ZhuiSuuSource(Context context, NovelSiteConfig config)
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
		return "www.zhuisuu.com";
	}

	@Override
	protected String getSiteName()
	{
		return "\u8ffd\u66f8\u7db2";
	}

	@Override
	protected String getBackupCookieHost()
	{
		return null;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		Element ele = doc.select("div#smallcons > h1").first();
		if (ele == null)
			return null;
		
		// The title goes through ChineseConverter only when isTraditionalChinese is true;
		// otherwise the trimmed text is returned as it is.
		boolean convert = isTraditionalChinese();
		ChineseConverter converter = ChineseConverter.getInstance(getContext());
		return convert ? converter.convert(ele.text().trim(), true) : ele.text().trim();
	}

	@Override
	protected void search(int page, String url, String key, boolean cacheEnabled, NovelPageResult result) throws IOException
	{
		Context ctx = getContext();
		
		// The home page request acts as a check before any search is sent. An HTTP failure sets
		// err with the status message and code, and a page without div.search sets unexpected.
		SiteResponse resp = execute(new SiteRequest.RequestBuilder()
				.setUrl("http://www.zhuisuu.com/")
				.build());
		
		if (!resp.isSuccessful())
		{
			result.err = true;
			result.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}
		
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		
		Element ele = doc.select("div.search").first();
		if (ele == null)
		{
			result.unexpected = true;
			return;
		}
		
		// The key is URL-encoded as GBK, and it is converted with ChineseConverter first when
		// cacheEnabled is true. Sorting by date appends srt=dateModified.
		url = "http://zhannei.baidu.com/cse/search?s=3970117647975297942&q=" + URLEncoder.encode(cacheEnabled ? ChineseConverter.getInstance(ctx).convert(key, false) : key, "gbk") + "&entry=1";
		if (isSearchByDate())
			url += "&srt=dateModified";

		// The results page is requested with the home page as referrer and is decoded as UTF-8.
		resp = execute(new SiteRequest.RequestBuilder()
				.setUrl(url)
				.setReferrer("http://www.zhuisuu.com/")
				.setCharset("utf8")
				.build());
		
		if (!resp.isSuccessful())
		{
			result.err = true;
			result.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}

		parseSearchResults(resp, result);
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result)
	{
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		
		Elements items = doc.select("div.result-list > div.result-item");
		if (items.isEmpty())
			return;
		
		// Each result's first child holds its target in an onclick of the form
		// window.location='...'. Items without that pattern are skipped.
		final Matcher mJumpUrl = Pattern.compile("window\\.location='([^']+)'").matcher("");
		
		for (Element item : items)
		{
			Element a = item.child(0);
			mJumpUrl.reset(a.attr("onclick"));
			if (!mJumpUrl.find())
				continue;
			
			String url = mJumpUrl.group(1);
			List<String> ss = Uri.parse(url).getPathSegments();
			// A target ending in index.html is rewritten to a read URL from its third path
			// segment, so /a/b/123/index.html becomes a URL ending in /read/123. An item without
			// an h3 is dropped, even after its url and cover have been set.
			if (url.endsWith("index.html"))
				url = "http://www.zhuisuu.com/read/" + ss.get(2);
			
			Novel nv = new Novel(this);
			nv.url = url;
			
			Element img = item.select("div > img").first();
			if (img != null)
				nv.cover = img.absUrl("src");
			
			Element h3 = item.select("div > h3").first();
			if (h3 == null)
				continue;
			
			nv.name = h3.text().trim();
			
			Element desc = item.select("p.result-game-item-desc").first();
			if (desc != null)
				nv.intro = desc.text().trim();
			
			Element info = item.select("div.result-game-item-info").first();
			if (info != null)
			{
				// The author comes from the last span of the first info child, and the update text
				// from the last span of the third. A missing child leaves that field unset.
				if (info.children().size() > 0)
				{
					a = info.child(0).select("span").last();
					if (a != null)
						nv.author = a.text().trim();
				}
				
				if (info.children().size() > 2)
				{
					a = info.child(2).select("span").last();
					if (a != null)
						nv.update = a.text().trim();
				}
			}

			result.novels.add(nv);
		}

		// A next page is offered only when more than one novel was found and the bottom bar has a
		// span containing a fixed literal text.
		if (result.novels.size() <= 1)
			return;
		
		Element ele = doc.select("div.s_bottom > span:contains(\u52a0\u8f7d\u4e2d)").first();
		if (ele == null)
			return;

		// The next-page URL reuses s and q from the current response URL. q is decoded and
		// re-encoded with getEncoding, and p is one past the current page (p=1 after the first).
		String s = resp.getQueryParameter("s");
		String p = resp.getQueryParameter("p");
		// A non-numeric p makes Integer.parseInt throw NumberFormatException.
		int nextPage = p == null ? 1 : Integer.parseInt(p) + 1;
		String q = resp.findQueryParameter("q", getEncoding());
		try
		{
			// If URLEncoder rejects the encoding, the exception is swallowed and nextpageurl keeps
			// its earlier value.
			result.nextpageurl = "http://" + resp.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=" + nextPage;
			if (isSearchByDate())
				result.nextpageurl += "&srt=dateModified";
		}
		catch (UnsupportedEncodingException e) { }
	}

	@Override
	protected void parseContent(
			String bookId, 
			String url, 
			SiteResponse resp, 
			boolean cacheEnabled, 
			boolean saveBandwidth, 
			boolean saveSpace, 
			ChapterContent retval, 
			String refererUrl, 
			ContentResult result) throws IOException
	{
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		Element contentBox = doc.select("div#content").first();
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}

		final Matcher mNewLine = Pattern.compile("\r|\n").matcher("");
		
		// All links in the content box are removed together with their text before cleaning.
		Elements links = contentBox.select("a");
		links.remove();
		
		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);
		
		mNewLine.reset(contentBox.html()).find();
		retval.content = mNewLine.replaceAll("");
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result)
	{
		// An entry is kept only if it has both a title link and a read link. The read link's
		// absolute href becomes the novel url, while update, author, intro and cover are optional.
		Elements items = doc.select("div#sitebox > dl");
		if (items.isEmpty())
			return;
		
		for (Element item : items)
		{
			Element a = item.select("h3 > a").first();
			if (a == null)
				continue;
			
			Novel nv = new Novel(this);
			nv.name = a.text().trim();
			
			a = item.select("dd.book_yuedu > a").first();
			if (a == null)
				continue;
			
			nv.url = a.absUrl("href");
			
			a = item.select("h3 > span").first();
			if (a != null)
				nv.update = a.text().trim();
			
			a = item.select("dd.book_other > span").first();
			if (a != null)
				nv.author = a.text().trim();
			
			a = item.select("dd.book_des").first();
			if (a != null)
				nv.intro = a.text().trim();
			
			a = item.select("dt > a > img").first();
			if (a != null)
				nv.cover = a.absUrl("src");
			
			result.novels.add(nv);
		}

		if (result.novels.size() <= 1)
			return;
		
		// The next link is preferred, with the last pager link as fallback. A link whose absolute
		// href equals the page's base URI sets no nextpageurl.
		Element ele = doc.select("div.pagelink > a.next").first();
		if (ele == null)
			ele = doc.select("div.pagelink > a").last();
		
		if (ele != null && !ele.absUrl("href").equals(ele.baseUri()))
			result.nextpageurl = ele.absUrl("href");
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		// A list item with an h3 becomes a header entry without a url. Other items use their first
		// link, and items with neither are skipped.
		Elements items = doc.select("div#readerlist > ul > li");
		if (items.isEmpty())
			return;

		for (Element item : items)
		{
			ChapterLink ch;
			Element h3 = item.select("h3").first();
			if (h3 == null)
			{
				Element a = item.select("a").first();
				if (a == null)
					continue;

				ch = new ChapterLink();
				ch.name = a.text();
				ch.url = a.absUrl("href");
			}
			else
			{
				ch = new ChapterLink();
				ch.name = h3.text();
			}
			
			retval.add(ch);
		}
	}
	
	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException
	{
		// Page requests are decoded as UTF-8, while getEncoding reports GBK, which
		// parseSearchResults uses to decode and re-encode the query.
		return new SiteRequest.RequestBuilder()
				.setUrl(url)
				.setCharset("utf8")
				.build();
	}

	@Override
	public String getEncoding()
	{
		return "gbk";
	}

	@Override
	public String resolveUrl(String url)
	{
		List<String> ss = Uri.parse(url).getPathSegments();
		// The second path segment is taken as the id, so /book/123 gives a read URL ending in
		// /read/123/. Fewer than two segments gives null.
		return ss.size() < 2 ? null : "http://www.zhuisuu.com/read/" + ss.get(1) + "/";
	}
	
	@Override
	public String getBookId(String url)
	{
		return Uri.parse(url).getLastPathSegment();
	}
	
	@Override
	protected String buildSearchUrl(String url)
	{
		// Maps a read URL to the matching book URL by swapping the path prefix.
		return url.replace("/read/", "/book/");
	}
	
	@Override
	public String transformUrl(String url, boolean thumbnail)
	{
		if (!thumbnail)
			return null;
		
		String bookId = getBookId(url);
		// Only thumbnails are mapped. The image directory is the id without its last three
		// characters, so 12345 gives 12/12345/12345s.jpg, and ids of three or fewer characters go
		// under directory 0.
		return bookId.length() > 3
				? "http://www.zhuisuu.com/files/article/image/" + bookId.substring(0, bookId.length() - 3) + "/" + bookId + "/" + bookId + "s.jpg"
				: "http://www.zhuisuu.com/files/article/image/0/" + bookId + "/" + bookId + "s.jpg";
	}

}
