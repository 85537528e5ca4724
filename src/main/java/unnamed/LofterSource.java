/*
 * Treats a single blog post as a one-chapter book. resolveUrl accepts only /post/ paths, and
 * fetchChapterList makes no request. parseChapterList returns one entry pointing at the post URL,
 * so the page itself is fetched and parsed only for content. Titles and ids both join the post's
 * last path segment with the subdomain, but in opposite orders.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LofterSource extends NoSearchBaseSource
{

	public LofterSource(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}
	
	@Override
	protected String getSiteTag()
	{
		return ".lofter.com";
	}

	@Override
	protected String getSiteName()
	{
		return "\u6a02\u4e4e";
	}

	@Override
	protected String getUserAgent()
	{
		return getDesktopUserAgent();
	}
	
	@Override
	protected boolean isDefaultDisplay()
	{
		return true;
	}
	
	@Override
	protected boolean parseDocument()
	{
		return false;
	}
	
	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		// 存在两个可能的版式
		Element ele = doc.select("div.post > div.box").first();
		if (ele == null)
			ele = doc.select("div.main > div.content").first();
		
		if (ele == null)
			return null;
		
		Uri u = Uri.parse(resp.getFinalUrl());
		// The site tag begins with a dot, so removing it from the host leaves only the subdomain.
		// For host abc plus the tag and last segment 1a2b, the title is 1a2b_abc, while getBookId
		// gives abc_1a2b. No title is returned unless one of the two layouts is present.
		String a = u.getHost().replace(getSiteTag(), "");
		String b = u.getLastPathSegment();
		
		return b + "_" + a;
	}
	
	@Override
	protected void parseContent(String bookId, String url, SiteResponse resp, 
			boolean cacheEnabled, boolean saveBandwidth, boolean saveSpace, 
			ChapterContent retval, String refererUrl, ContentResult result) throws IOException
	{
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		// 存在两个可能的版式
		Element contentBox = doc.select("div.post > div.box").first();
		if (contentBox == null)
			contentBox = doc.select("div.main > div.content").first();
		
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}
		
		final Matcher mNewLine = Pattern.compile("\r|\n").matcher("");
		
		// unwrap the divs that lack the box's last class
		Set<String> cs = contentBox.classNames();
		if (cs.size() > 0)
		{
			// Only the last entry of the box's class set is used. If that class is box, the
			// selector is div:not(.box), and every nested div without it is unwrapped while its
			// children are kept. A box with no classes has nothing unwrapped.
			String[] ss = cs.toArray(new String[cs.size()]);
			String regex = "div:not(." + ss[ss.length - 1] + ")";
			
			contentBox.select(regex).unwrap();
		}
		
		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);
		
		mNewLine.reset(contentBox.html()).find();
		retval.content = mNewLine.replaceAll("");
	}
	
	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		// the post itself is the only chapter
		ChapterLink ch = new ChapterLink();
		ch.name = "\u7b2c 1 \u9801";
		ch.url = url;
		
		retval.add(ch);
	}
	
	@Override
	protected SiteResponse fetchChapterList(String url, String bookId) throws IOException
	{
		// No request is made; an empty SiteResponse is returned, and parseChapterList never reads
		// it.
		return new SiteResponse(null);
	}
	
	@Override
	public String getEncoding()
	{
		return "utf8";
	}
	
	@Override
	public String resolveUrl(String url)
	{
		List<String> ss = Uri.parse(url).getPathSegments();
		
		// A path of at least two segments that starts with post is returned unchanged; anything
		// else gives null.
		return (ss.size() < 2 || !ss.get(0).equalsIgnoreCase("post"))
				? null
				: url;
	}
	
	@Override
	public String getBookId(String url)
	{
		Uri u = Uri.parse(url);
		
		String a = u.getLastPathSegment();
		String b = u.getHost().replace(getSiteTag(), "");
		
		return b + "_" + a;
	}

}
