/*
 * Adapts one novel site, which has no search, to NoSearchBaseSource. The class supplies the site's
 * index, tag, name and encoding, and parses the book title, the chapter text and the chapter list
 * from the site's HTML. resolveUrl maps book and chapter-list paths to the book page, and
 * buildChapterUrl uses getBookId to find the chapter-list page for that book.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Source without search. Book details and the chapter list come from the book page, with the
 * volumes as headers.
 */
public class CiweimaoSite extends NoSearchBaseSource
{

	public CiweimaoSite(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected int getSiteIndex()
	{
		return 38;
	}

	@Override
	protected String getSiteTag()
	{
		return "www.ciweimao.com";
	}

	@Override
	protected String getSiteName()
	{
		return "\u523a\u732c\u8c93";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean cacheEnabled)
	{
		// ownText takes only the heading's own text and leaves out the text of any child elements.
		Element ele = doc.select("div.book-info h1.title").first();

		return ele == null ? null : ele.ownText().trim();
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

		// When the content box is missing, the result is flagged as unexpected and no exception is
		// thrown.
		Element contentBox = doc.select("div.read-bd").first();
		if (contentBox == null)
		{
			result.unexpected = true;
			return;
		}

		// The span elements are removed before cleanElement runs, so their text never reaches the
		// chapter.
		contentBox.select("span").remove();

		cleanElement(contentBox, true);
		fixImages(contentBox, url, cacheEnabled, saveBandwidth, refererUrl, retval, true);

		retval.content = contentBox.html();
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String bookId, List<ChapterLink> retval, FetchStatus status)
	{
		Elements boxes = doc.select("div.book-chapter-box");
		if (boxes.isEmpty())
			return;

		for (Element box : boxes)
		{
			ChapterLink ch;
			// A volume heading is added as a chapter entry with a name but no url, placed before
			// that volume's chapters.
			Element volume = box.select("h4.sub-tit").first();
			if (volume != null)
			{
				ch = new ChapterLink();
				ch.name = volume.text();

				retval.add(ch);
			}

			for (Element a : box.select("ul.book-chapter-list > li > a"))
			{
				ch = new ChapterLink();
				ch.name = a.text();
				// absUrl resolves a relative href against the document's base URL, and gives an
				// empty string when there is no href.
				ch.url = a.absUrl("href");

				retval.add(ch);
			}
		}
	}

	@Override
	protected String buildChapterUrl(String url)
	{
		// For a book path book/123 the chapter list is fetched from the
		// chapter-list/123/book_detail page.
		return "https://www.ciweimao.com/chapter-list/" + getBookId(url) + "/book_detail";
	}

	@Override
	public String getEncoding()
	{
		return "utf-8";
	}

	@Override
	public String resolveUrl(String url)
	{
		// For example, chapter-list/123/book_detail maps to book/123, while book/abc gives null
		// because the id is not all digits.
		List<String> ss = Uri.parse(url).getPathSegments();
		// book/<id> and chapter-list/<id>/... paths map to the book page; anything else yields null.
		if (ss.size() > 1 && (ss.get(0).equalsIgnoreCase("book") || ss.get(0).equalsIgnoreCase("chapter-list"))
				&& UrlUtils.isDigitsOnly(ss.get(1)))
			return "https://www.ciweimao.com/book/" + ss.get(1);

		return null;
	}

	@Override
	public String getBookId(String url)
	{
		List<String> ss = Uri.parse(url).getPathSegments();
		// Takes the second path segment without checking the first one, so any path with at least
		// two segments yields an id.
		return ss.size() > 1 ? ss.get(1) : null;
	}

}
