/*
 * Scrapes a novel site that has no search. Chapter text is read from raw HTML in parseContentPage,
 * while parseContent flags every response it receives as unexpected. resolveUrl reduces a book
 * link to its first run of digits and rebuilds an https book URL. getBookId strips the .html
 * suffix from that URL, and transformUrl builds the cover address from the same id. Chapter lists
 * are built from volume blocks visited in reverse document order.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LNovelSource extends NoSearchBaseSource
{

	public LNovelSource(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected String getSiteTag()
	{
		return "lnovel.cc";
	}

	@Override
	protected String getSiteName()
	{
		return "\u8f15\u5c0f\u8aaa\u5728\u7dda\u95b1\u8b80 [LNovel]";
	}
	
	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		Element ele = doc.select("h1 > em").first();
		
		return ele == null ? null : ele.text().trim();
	}
	
	@Override
	protected void parseContent(String bookId, String url, SiteResponse resp, 
			boolean cacheEnabled, boolean saveBandwidth, boolean saveSpace, 
			ChapterContent retval, String refererUrl, ContentResult result) throws IOException
	{
		// No parsing happens here; chapter text is handled only in parseContentPage.
		result.unexpected = true;
	}
	
	@Override
	protected void parseContentPage(
			String bookId, 
			String url, 
			String html, 
			boolean cacheEnabled,
			boolean saveBandwidth, 
			ChapterContent retval, 
			String refererUrl, 
			ContentResult result)
	{
		Document doc = HtmlParser.parse(html, url);

		Element contentBox = doc.select("section.read-section").first();
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}
		
		// content is still an unrendered template
		if (contentBox.select("div[v-html=info.content]").first() != null)
		{
			result.unexpected = true;
			return;
		}
		
		// Used to delete every CR and LF from the serialized HTML.
		final Matcher mNewLine = Pattern.compile("\r|\n").matcher("");
		
		// Section headings are dropped together with their text.
		contentBox.select("h3").remove();
		
		// Divs are unwrapped, so their children stay in place without the wrapper.
		contentBox.select("div").unwrap();
		
		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);
		
		mNewLine.reset(contentBox.html()).find();
		// Once newlines are removed, the HTML passes through stripSeparators before it is stored.
		retval.content = stripSeparators(mNewLine.replaceAll(""));
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		Elements items = doc.select("div.yofiction-volume");
		if (items.isEmpty())
			return;
		
		String host = Uri.parse(url).getHost();
		String scheme = Uri.parse(url).getScheme();
		
		Element item;
		Elements items2;
		
		ChapterLink ch;
		
		final int size = items.size();

		// Volumes are visited from last to first, so the output lists them in reverse page order,
		// while the chapters inside each volume keep their page order. A volume without a header
		// h3 is skipped together with all its links.
		for (int i = size - 1; i >= 0; --i)
		{
			item = items.get(i);
			
			Element h3 = item.select("div.volume-header > h3").first();
			if (h3 == null)
				continue;
			
			ch = new ChapterLink();
			ch.name = h3.text();
			
			retval.add(ch);
			
			items2 = item.select("li > a");
			if (items2.isEmpty())
				continue;
			
			for (Element item2 : items2)
			{
				ch = new ChapterLink();
				ch.name = item2.text();
				// Links are passed through replaceHost with the scheme and host of the list URL.
				ch.url = replaceHost(item2.absUrl("href"), scheme, host);
				
				retval.add(ch);
			}
		}
	}
	
	@Override
	protected String buildChapterUrl(String url)
	{
		// The chapter list URL and the content URL are both forced onto https and the site's host
		// before they are fetched.
		return replaceHost(url, "https", "lnovel.cc");
	}
	
	@Override
	protected String buildContentUrl(String url)
	{
		return replaceHost(url, "https", "lnovel.cc");
	}
	

	@Override
	public String getEncoding()
	{
		return "utf-8";
	}

	@Override
	public String resolveUrl(String url)
	{
		List<String> ss = Uri.parse(url).getPathSegments();
		Matcher m;
		// The first segment must be book. The first run of digits in the second segment becomes
		// the id, so /book/4567.html gives 4567 and a canonical URL ending in /book/4567.html. A
		// path with no digits or fewer than two segments gives null.
		String s = (ss.size() > 1 && ss.get(0).equalsIgnoreCase("book")
				&& (m = Pattern.compile("\\d+").matcher(ss.get(1))).find()) ? m.group() : null;
		
		return s == null ? null : "https://lnovel.cc/book/" + s + ".html";
	}
	
	@Override
	public String getBookId(String url)
	{
		// Removes the .html ending from the last segment, so 4567.html gives 4567.
		return Uri.parse(url).getLastPathSegment().replaceAll(".html", "");
	}
	
	@Override
	public String transformUrl(String url, boolean thumbnail)
	{
		// The cover URL is built from the book id alone, whatever the thumbnail flag.
		return "https://lnovel.cc/cover/" + getBookId(url) + "s.jpg";
	}
	
}
