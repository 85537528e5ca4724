/*
 * Scrapes a Big5-encoded site that has no search. resolveUrl turns either a modules link carrying
 * an id or aid query parameter, or a files path, into the book's index page URL. getBookId reads
 * the id back as the fifth path segment of that URL. parseChapterList flattens a table of volume
 * cells and chapter links, and parseContent collapses the content div onto one line.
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

public class ParadiseSource extends NoSearchBaseSource
{

	public ParadiseSource(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}
	
	@Override
	protected String getSiteTag()
	{
		return "paradise.ezla.com.tw";
	}

	@Override
	protected String getSiteName()
	{
		return "\u5192\u96aa\u8005\u5929\u5802";
	}

	@Override
	protected boolean isDefaultDisplay()
	{
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		Element ele = doc.select("div#title").first();
		
		return ele == null ? null : ele.text().trim();
	}

	@Override
	protected void parseContent(String bookId, String url, SiteResponse resp, 
			boolean cacheEnabled, boolean saveBandwidth, boolean saveSpace, 
			ChapterContent retval, String refererUrl, ContentResult result) throws IOException
	{
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		Element contentBox = doc.select("div#content").first();
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}
		
		final Matcher mNewLine = Pattern.compile("\r|\n").matcher("");
		
		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);
		
		mNewLine.reset(contentBox.html()).find();
		retval.content = mNewLine.replaceAll("");
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		// A cell with class vcss becomes a header entry with a name and no url. Any other cell
		// uses its first link, and cells without a link are dropped.
		Elements items = doc.select("div#index > table.acss > tbody > tr > td");
		if (items.isEmpty())
			return;

		for (Element item : items)
		{
			ChapterLink ch = new ChapterLink();

			if (item.hasClass("vcss"))
			{
				ch.name = item.text();
			}
			else
			{
				Element a = item.select("a").first();
				if (a == null)
					continue;

				ch.name = a.text();
				ch.url = a.absUrl("href");
			}
			
			retval.add(ch);
		}
	}

	@Override
	public String getEncoding()
	{
		return "big5";
	}

	@Override
	public String getBookId(String url)
	{
		// This depends on the shape of URL that resolveUrl produces.
		// /files/article/html/12/12345/index.html splits into files, article, html, 12, 12345 and
		// index.html, so index 4 yields 12345. A shorter path makes get throw
		// IndexOutOfBoundsException.
		return Uri.parse(url).getPathSegments().get(4);
	}

	@Override
	public String resolveUrl(String url)
	{
		String aid = null;
		String sub = null;
		
		List<String> ss;
		Uri u = Uri.parse(url);
		
		// Both forms need at least three path segments. The files form also needs five, and takes
		// the directory from the fourth and the id from the fifth. In the modules form, id is used
		// before aid.
		if ((ss = u.getPathSegments()).size() >= 3)
		{
			String k = ss.get(0);
			if (k.equalsIgnoreCase("modules"))
			{
				aid = u.getQueryParameter("id");
				if (aid == null)
					aid = u.getQueryParameter("aid");
			}
			else if (k.equalsIgnoreCase("files") && ss.size() >= 5)
			{
				sub = ss.get(3);
				aid = ss.get(4);
			}
		}
		
		if (aid == null)
			return null;
		
		// the sub directory is the id without its last three digits
		if (sub == null)
		{
			// For example, aid 12345 gives sub 12, while an aid of three or fewer characters, such
			// as 123, keeps sub 0.
			sub = "0";
			
			if (aid.length() > 3)
				sub = aid.substring(0, aid.length() - 3);
		}
		
		return "http://paradise.ezla.com.tw/files/article/html/" + sub + "/" + aid + "/index.html";
	}

}
