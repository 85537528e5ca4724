/*
 * Adapts one novel site to the NovelSite framework: it builds search, chapter-list, content and
 * cover URLs, and parses the returned pages into Novel, ChapterLink and ChapterContent results.
 * useBackupHost() is the shared switch: getSiteHost, buildImageHtml, buildSearchUrl and
 * transformUrl all move from the .com domain to the .org one when it is true. resolveUrl always
 * normalizes to the .com read URL, and the later host rewrite picks the active domain. search
 * fetches the query page and hands it to parseSearchResults, which rebuilds the next-page URL from
 * the final URL's query parameters.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Site adapter for qiuxiaoshuo. Every URL it builds or rewrites goes through getSiteHost, so
 * switching to the backup host moves all traffic from the .com domain to .org.
 */
class QiuxiaoshuoSite extends NovelSite
{

	QiuxiaoshuoSite(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected boolean hasBackupHost()
	{
		return true;
	}

	@Override
	protected String getSiteTag()
	{
		return "www.qiuxiaoshuo.com";
	}

	@Override
	protected String getSiteName()
	{
		return "求小說";
	}

	@Override
	protected String getBackupCookieHost()
	{
		// Points at a fixed book page on whichever host is active, so the cookie fetch follows the
		// same host switch as every other request.
		return "http://" + getSiteHost() + "/read/46294.html";
	}

	private String getSiteHost()
	{
		return useBackupHost() ? "www.qiuxiaoshuo.org" : "www.qiuxiaoshuo.com";
	}

	@Override
	protected String rewriteUrlPage(String url, int page)
	{
		// The page number is ignored and only the host is swapped, so a stored URL from either
		// domain goes to the current one.
		return replaceUrlHost(url, getSiteHost());
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean raw)
	{
		// Tries the chapter-list heading first, then the list-group heading of the other layout;
		// ownText keeps only the heading's own text, not that of nested elements.
		Element title = doc.select("section.ml_title > h1").first();
		if(title == null)
		{
			title = doc.select("ul.list-group > li > h1").first();
		}
		return title == null ? null : title.ownText().trim();
	}

	@Override
	protected void search(int searchType, String paras, String keyword, boolean convertToTc, NovelPageResult npr) throws IOException
	{
		String kw = keyword;
		Context context = getContext();
		if(convertToTc)
		{
			// The converted keyword replaces the original in the request URL, and through the
			// final URL's query it also ends up in the next-page link.
			kw = ChineseConverter.getInstance(context).convert(keyword, false);
		}
		// The keyword is percent-encoded as UTF-8, regardless of the gbk body encoding reported by
		// getEncoding.
		String url = "http://" + getSiteHost() + "/search.htm?keyword=" + URLEncoder.encode(kw, "utf8");
		SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).userAgent(getDesktopUserAgent()).build();
		SiteResponse resp = execute(req);
		if(!resp.isSuccessful())
		{
			// On an HTTP failure the result carries the status text and code, e.g. "Not Found
			// (404)", and nothing is parsed.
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
		Elements lis = doc.select("div#novel-list > ul > li");
		// The first li is a header row, so a list of zero or one rows yields nothing; index 0 is
		// removed before the loop to skip it.
		if(lis.size() > 1)
		{
			lis.remove(0);
			for(Element li : lis)
			{
				Element a = li.select("div.col-xs-3 > a").first();
				if(a != null)
				{
					Novel nl = new Novel(this);
					// Search hits link to /book/ pages; swapping the segment gives the /read/ form
					// that resolveUrl also produces.
					nl.url = a.absUrl("href").replace("/book/", "/read/");
					nl.name = a.text().trim();
					Element category = li.select("i.tag-blue").first();
					if(category != null)
					{
						nl.category = category.text().trim();
					}
					Element summary = li.select("div.col-xs-4").first();
					if(summary != null)
					{
						nl.intro = summary.text().trim();
					}
					Element author = li.select("div.col-xs-2").first();
					if(author != null)
					{
						nl.author = author.text().trim();
					}
					Element last = li.select("span.time").first();
					if(last != null)
					{
						nl.update = last.text().trim();
					}
					npr.novels.add(nl);
				}
			}
			// A next page is looked for only when more than one novel was parsed, so a single hit
			// never pages.
			if(npr.novels.size() > 1)
			{
				Element last = doc.select("div.listMore > ul > li > a:contains(»)").first();
				if(last != null)
				{
					// The next URL is rebuilt from the final URL and not taken from the » link.
					// For example, a final URL with pn=2 and keyword X gives
					// /search.htm?keyword=X&pn=3 on the response's scheme and host. With no pn the
					// current page counts as 1, so the next one is pn=2.
					Uri u = Uri.parse(baseUrl);
					int page = 1;
					String pg = u.getQueryParameter("pn");
					if(!TextUtils.isEmpty(pg))
					{
						page = Integer.parseInt(pg);
					}
					String keyword = u.getQueryParameter("keyword");
					// utf8 is a standard charset, so the catch is not expected to run; if it does,
					// nextpageurl stays unset.
					try
					{
						String s = resp.getScheme() + "://" + resp.getHost();
						npr.nextpageurl = s + "/search.htm?keyword=" + URLEncoder.encode(keyword, "utf8") + "&pn=" + (page + 1);
					}
					catch(UnsupportedEncodingException e)
					{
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
		Element contentEl = doc.select("div#txtContent").first();
		if(contentEl == null)
		{
			result.unexpected = true;
		}
		else
		{
			// Created on an empty string and reset later with the final chapter HTML.
			Matcher line = Pattern.compile("\r|\n").matcher("");
			// Captures the two numeric arguments and the quoted comma-separated image list of an
			// inline output(...) call; they feed buildImageHtml as book id, chapter id and images.
			Matcher imgMat = Pattern.compile("output\\((\\d+),\\s*(\\d+),\\s*\"(.+)\"\\);").matcher("");
			Elements outputElements = contentEl.select("script");
			boolean scriptPresents = !outputElements.isEmpty();
			if(scriptPresents)
			{
				String content = contentEl.html();
				boolean eleRemoved = false;
				// replace output(...) scripts with the images they would render
				for(Element script : outputElements)
				{
					String innerHtml = script.html();
					// startsWith is a cheap filter, but the regex must also find the full call;
					// otherwise the script is left in place.
					if(innerHtml.startsWith("output") && imgMat.reset(script.html()).find())
					{
						String imgs = buildImageHtml(imgMat.group(1), imgMat.group(2), imgMat.group(3));
						// The replacement is textual on the serialized content, so it relies on
						// outerHtml matching the text inside contentEl.html() exactly.
						content = content.replace(script.outerHtml(), imgs);
						eleRemoved = true;
					}
				}
				if(eleRemoved)
				{
					// Re-parsing is needed only when something was replaced, because the string
					// edits are not reflected in the element tree.
					contentEl = HtmlParser.parse(content, uri);
				}
			}
			// em elements are dropped before cleanup and image fixing, so their text never reaches
			// the chapter.
			contentEl.select("em").remove();
			cleanElement(contentEl, true);
			fixImages(contentEl, url, parseImages, keepHyperlink, cacheDir, chapterContent, true);
			// replaceAll resets the matcher itself and strips every CR and LF, joining the HTML
			// into one line; the earlier find does not change the result.
			line.reset(contentEl.html()).find();
			String content = line.replaceAll("");
			chapterContent.content = content;
		}
	}

	private String buildImageHtml(String bookId, String chapterId, String images)
	{
		StringBuilder sb = new StringBuilder();
		String[] pics = images.split(",");
		// Index 0 or 1 into these pairs picks an image server; the .org pair is used in backup
		// mode.
		final String[] servers = { "img.qiuxiaoshuo.com", "img2.qiuxiaoshuo.com" };
		final String[] servers2 = { "img.qiuxiaoshuo.org", "img2.qiuxiaoshuo.org" };
		int server = -1;
		Random rand = new Random();
		String scheme = null;
		for(String p : pics)
		{
			// The server is drawn only on the first image, so all images from one call come from
			// the same server.
			if(server == -1)
			{
				server = rand.nextInt(2);
			}
			if(useBackupHost())
			{
				scheme = "http://" + servers2[server];
			}
			else
			{
				scheme = "http://" + servers[server];
			}
			// Integer division by 1000 gives the directory bucket, e.g. bookId 46294 gives 46. The
			// division is already integral, so floor changes nothing.
			int mid = (int) Math.floor(Long.parseLong(bookId) / 1000);
			// Each image is followed by a paragraph and line break, so images stack vertically.
			sb.append("<img src='" + scheme + "/files/article/attachment/" + mid + "/" + bookId + "/" + chapterId + "/" + p + "'><p><br/>");
		}
		return sb.toString();
	}

	@Override
	protected void parseNovelList(String author, Document doc, SiteResponse resp, NovelListResult nll)
	{
		Elements lis = doc.select("div#novel-list > ul > li");
		if(lis.size() > 1)
		{
			// Same layout as search results: the header row is dropped and each row is mapped the
			// same way. The author argument is not read.
			lis.remove(0);
			for(Element li : lis)
			{
				Element a = li.select("div.col-xs-3 > a").first();
				if(a != null)
				{
					Novel nl = new Novel(this);
					nl.url = a.absUrl("href").replace("/book/", "/read/");
					nl.name = a.text().trim();
					Element category = li.select("i.tag-blue").first();
					if(category != null)
					{
						nl.category = category.text().trim();
					}
					Element summary = li.select("div.col-xs-4").first();
					if(summary != null)
					{
						nl.intro = summary.text().trim();
					}
					Element author2 = li.select("div.col-xs-2").first();
					if(author2 != null)
					{
						nl.author = author2.text().trim();
					}
					Element last = li.select("span.time").first();
					if(last != null)
					{
						nl.update = last.text().trim();
					}
					nll.novels.add(nl);
				}
			}
			if(nll.novels.size() > 1)
			{
				Element last = doc.select("div.listMore > ul > li > a:contains(»)").first();
				if(last != null)
				{
					// Unlike search, the list page's » link is followed directly as an absolute
					// URL.
					nll.nextpageurl = last.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String id, List<ChapterLink> cls, FetchStatus status)
	{
		Elements uls = doc.select("ul#chapters-list");
		if(!uls.isEmpty())
		{
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			for(Element ul : uls)
			{
				Elements lis = ul.children();
				if(!lis.isEmpty())
				{
					for(Element li : lis)
					{
						ChapterLink cl = new ChapterLink();
						// Volume headings become links with a name and no URL; other rows without
						// an anchor are skipped.
						if(li.hasClass("volumn"))
						{
							cl.name = li.text();
						}
						else
						{
							Element a = li.select("a").first();
							if(a == null)
							{
								continue;
							}
							cl.name = a.text();
							// Each chapter URL takes the scheme and host of the list URL, so
							// chapters follow the host the list was fetched from.
							cl.url = replaceHost(a.absUrl("href"), scheme, host);
						}
						cls.add(cl);
					}
				}
			}
		}
	}

	@Override
	public String getEncoding()
	{
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String bookId)
	{
		// Chapter and content URLs are both the stored book URL with its host swapped to the
		// active one.
		return replaceUrlHost(bookId, getSiteHost());
	}

	@Override
	protected String buildContentUrl(String bookId)
	{
		return replaceUrlHost(bookId, getSiteHost());
	}

	@Override
	protected String buildSearchUrl(String bookId)
	{
		// The id is the last path segment without .html, e.g. /read/46294.html gives book-46294 on
		// the i. subdomain.
		String id = getBookId(bookId);
		String fmt = "http://i.qiuxiaoshuo.com/book-%s/";
		if(useBackupHost())
		{
			fmt = "http://i.qiuxiaoshuo.org/book-%s/";
		}
		return String.format(fmt, id);
	}

	@Override
	public String getBookId(String bookUrl)
	{
		Uri uri = Uri.parse(bookUrl);
		return uri.getLastPathSegment().replace(".html", "");
	}

	@Override
	public String resolveUrl(String bookUrl)
	{
		Uri uri = Uri.parse(bookUrl);
		List<String> segs = uri.getPathSegments();
		String id = null;
		// A single lowercased segment like book-123.html or read-123 yields the digits after the
		// first hyphen. With two or more segments, the first digit run of the second segment is
		// used, e.g. /book/123.html gives 123.
		if(segs.size() == 1)
		{
			String url = segs.get(0).toLowerCase();
			if(url.startsWith("book-") || url.startsWith("read-"))
			{
				Matcher m = Pattern.compile("\\-(\\d+)").matcher(url);
				if(m.find())
				{
					id = m.group(1);
				}
			}
		}
		else if(segs.size() >= 2)
		{
			Matcher m = Pattern.compile("(\\d+)").matcher(segs.get(1));
			if(m.find())
			{
				id = m.group();
			}
		}
		// The result always uses the .com host; replaceUrlHost in the build methods later moves it
		// to the active host.
		return id == null ? null : "http://www.qiuxiaoshuo.com/read/" + id + ".html";
	}

	@Override
	public String transformUrl(String bookId, boolean full)
	{
		String id = getBookId(bookId);
		String mid = "0";
		// Covers are bucketed by the id without its last three digits, e.g. 46294 gives 46, and
		// ids of three digits or fewer give 0.
		if(id.length() > 3)
		{
			mid = id.substring(0, id.length() - 3);
		}
		String fmt = "http://r.qiuxiaoshuo.com/files/article/image/%s/%s/%ss.jpg";
		if(useBackupHost())
		{
			fmt = "http://r.qiuxiaoshuo.org/files/article/image/%s/%s/%ss.jpg";
		}
		return String.format(fmt, mid, id, id);
	}

}
