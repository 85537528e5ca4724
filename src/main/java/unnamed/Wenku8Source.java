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

/**
 * Source without search. The chapter list is the volume table of the novel's index page.
 */
public class Wenku8Source extends NoSearchBaseSource
{

	public Wenku8Source(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected int getSiteIndex()
	{
		return 11;
	}

	@Override
	protected String getSiteTag()
	{
		return "www.wenku8.net";
	}

	@Override
	protected String getSiteName()
	{
		return "\u8f15\u5c0f\u8aaa\u6587\u5eab [Wenku8]";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		Element ele = doc.select("div#title").first();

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

		Element contentBox = doc.select("div#content").first();
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}

		final Matcher mNewLine = Pattern.compile("\r|\n").matcher("");

		contentBox.select("ul#contentdp").remove();

		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);

		mNewLine.reset(contentBox.html()).find();
		retval.content = mNewLine.replaceAll("");
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		Elements items = doc.select("table.css td");
		if (items.isEmpty())
			return;

		for (Element item : items)
		{
			ChapterLink ch;
			// td.vcss cells are volume headers without a URL; td.ccss cells hold the chapter anchors.
			if (item.hasClass("vcss"))
			{
				ch = new ChapterLink();
				ch.name = item.text();

				retval.add(ch);
			}
			else if (item.hasClass("ccss"))
			{
				Element a = item.select("a").first();
				if (a == null)
					continue;

				ch = new ChapterLink();
				ch.name = a.text();
				ch.url = a.absUrl("href");

				retval.add(ch);
			}
		}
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
		// novel/<n>/<id>/... paths map to the index page; book/<id>.htm to the same index.
		if (ss.size() > 2 && ss.get(0).equalsIgnoreCase("novel"))
			return "https://www.wenku8.net/novel/" + ss.get(1) + "/" + ss.get(2) + "/index.htm";

		if (ss.size() > 1 && ss.get(0).equalsIgnoreCase("book"))
		{
			String id = ss.get(1).replace(".htm", "");
			if (UrlUtils.isDigitsOnly(id))
				return "https://www.wenku8.net/novel/" + (Integer.parseInt(id) / 1000) + "/" + id + "/index.htm";
		}

		return null;
	}

	@Override
	public String getBookId(String url)
	{
		List<String> ss = Uri.parse(url).getPathSegments();
		return ss.size() > 2 ? ss.get(2) : null;
	}

}
