/*
 * Scrapes a novel site that has no search. Book pages are normalized to a mobile host, while the
 * chapter index is requested from a www host with a desktop user agent, using the id that
 * getBookId takes from the URL. parseChapterList flattens volume headers and chapter links into
 * one ordered list. parseContent reduces a chapter page to cleaned HTML on a single line.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EightWenkuSource extends NoSearchBaseSource
{

	public EightWenkuSource(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected String getSiteTag()
	{
		return "m.8wenku.com";
	}

	@Override
	protected String getSiteName()
	{
		return "\u8f15\u5c0f\u8aaa\u6587\u5eab [8Wenku]";
	}
	
	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		Element ele = doc.select("dl.info > dt").first();
		
		return ele == null ? null : ele.text().trim();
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

		Element contentBox = doc.select("div.content").first();
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}
		
		// Matches single CR or LF characters so the serialized HTML can be collapsed onto one
		// line.
		final Matcher mNewLine = Pattern.compile("\r|\n").matcher("");
		
		// Headings, nested divs and style blocks inside the content box are removed along with
		// their children before cleaning.
		Elements ele = contentBox.select("h1");
		ele.remove();
		
		ele = contentBox.select("div");
		ele.remove();
		
		ele = contentBox.select("style");
		ele.remove();
		
		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);
		
		// Each replaceFirst call drops one <br> tag, so only the first three are removed and any
		// later breaks stay. A fixed literal string is also stripped wherever it occurs.
		mNewLine.reset(contentBox.html()).find();
		retval.content = mNewLine.replaceAll("")
				.replace("\u6700\u65b0\u6700\u5168\u7684\u65e5\u672c\u52a8\u6f2b\u8f7b\u5c0f\u8bf4 \u8f7b\u5c0f\u8bf4\u6587\u5e93(http://www.8wenku.com) \u4e3a\u4f60\u4e00\u7f51\u6253\u5c3d\uff01", "")
				.replaceFirst("<br>", "")
				.replaceFirst("<br>", "")
				.replaceFirst("<br>", "");
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		// Children of the section list have two roles. An hd div becomes a header entry with a
		// name and no url, and a bd div adds one entry per list link, so each header comes before
		// the chapters that follow it on the page. Divs with neither class are ignored.
		Elements items = doc.select("div.section_list > div");
		if (items.isEmpty())
			return;

		String host = Uri.parse(url).getHost();
		String scheme = Uri.parse(url).getScheme();
		
		for (Element item : items)
		{
			ChapterLink ch;
			if (item.hasClass("hd"))
			{
				ch = new ChapterLink();
				ch.name = item.text();
				
				retval.add(ch);
			}
			else if (item.hasClass("bd"))
			{
				Elements items2 = item.select("ul > li > a");
				if (items2.isEmpty())
					continue;
				
				for (Element item2 : items2)
				{
					ch = new ChapterLink();
					ch.name = item2.text();
					// Each link's absolute href is passed through replaceHost with the scheme and
					// host of the list URL.
					ch.url = replaceHost(item2.absUrl("href"), scheme, host);
					
					retval.add(ch);
				}
			}
		}
	}
	
	@Override
	protected SiteResponse fetchChapterList(String url, String bookId) throws IOException
	{
		// The request goes to the URL built by buildChapterUrl rather than to the given URL.
		return execute(new SiteRequest.RequestBuilder()
				.setUrl(buildChapterUrl(url))
				.userAgent(getDesktopUserAgent())
				.build());
	}

	@Override
	protected String buildChapterUrl(String url)
	{
		// Only the book id is kept, so a URL ending in /book/123 yields the fixed desktop prefix
		// followed by 123.
		return "https://www.8wenku.com/book/" + getBookId(url);
	}

	@Override
	public String getEncoding()
	{
		return "utf-8";
	}

	@Override
	public String resolveUrl(String url)
	{
		Uri u = Uri.parse(url);
		
		// At least two path segments are needed. A /book/<digits> path keeps its path but is
		// forced onto the mobile host over https. A /chapter path with an id query parameter
		// becomes the mobile book URL for that id. An empty or missing id, a non-numeric book
		// segment or any other path gives null.
		List<String> ss = u.getPathSegments();
		if (ss.size() > 1)
		{
			String cat = ss.get(0);
			if (cat.equalsIgnoreCase("book") && UrlUtils.isDigitsOnly(ss.get(1)))
				return replaceUrlScheme(replaceUrlHost(url, "m.8wenku.com"), "https");
			
			if (cat.equalsIgnoreCase("chapter"))
			{
				String id = u.getQueryParameter("id");
				return TextUtils.isEmpty(id) ? null : "https://m.8wenku.com/book/" + id;
			}
		}
		
		return null;
	}

	@Override
	public String getBookId(String url)
	{
		// The id is the last path segment, which for the book URLs produced by resolveUrl is the
		// numeric part.
		return Uri.parse(url).getLastPathSegment();
	}

}
