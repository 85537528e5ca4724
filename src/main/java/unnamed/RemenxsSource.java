/*
 * Scrapes a novel site whose search runs through a separate search host. search first loads that
 * host to read the hidden s value from its form. It then queries with the keyword encoded in gbk,
 * and parseSearchResults maps mobile book links to the desktop du_ form. Book URLs are normalised
 * to du_ID/ by resolveUrl and switched to txt_ by buildSearchUrl, and transformUrl derives a cover
 * image URL from the numeric id. Chapter lists keep dt headings as entries without URLs.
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

public class RemenxsSource extends NovelSite
{
	public RemenxsSource(Context context, NovelSiteConfig siteconfig)
	{
		super(context, siteconfig);
	}
	@Override
	protected boolean isEnabled()
	{
		return false;
	}
	@Override
	protected String getSiteTag()
	{
		return "www.remenxs.com";
	}
	@Override
	protected String getSiteName()
	{
		return "熱門小說網";
	}
	@Override
	protected String getBackupCookieHost()
	{
		return null;
	}
	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean subpage)
	{
		Element e = doc.select("div.xiaoshuo > h1").first();
		// The title is converted only for traditional Chinese.
		return e == null ? null : (isTraditionalChinese() ? ChineseConverter.getInstance(getContext()).convert(e.text().trim(), true) : e.text().trim());
	}
	@Override
	protected void search(int page, String initialKeyword, String searchText, boolean filterAdult, NovelPageResult output) throws IOException
	{
		final Context context = getContext();
		SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl("http://so.remenxs.com").build());
		if (!response.isSuccessful())
		{
			output.err = true;
			output.errmsg = response.message() + " (" + response.code() + ")";
		}
		else
		{
			Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

			final Element form = doc.select("form.search-form").first();
			if (form == null)
			{
				output.unexpected = true;
				return;
			}
			// With filterAdult the keyword goes through ChineseConverter with flag false, the
			// opposite direction to parseTitle's traditional-Chinese conversion.
			String q = filterAdult ? ChineseConverter.getInstance(context).convert(searchText, false) : searchText;
			// The s token taken from the landing page's form must accompany the query. A page
			// without an input named s inside the form fails here on first().
			final String s = "http://so.remenxs.com/cse/search?s=" + form.select("input[name=s]").first().attr("value") + "&q=" + URLEncoder.encode(q, "gbk") + "&area=1";
			String url = isSearchByDate() ? s + "&srt=dateModified" : s;
			// Result pages are decoded as utf8 even though the site encoding is gbk.
			response = execute(new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://so.remenxs.com").setCharset("utf8").build());
			if (!response.isSuccessful())
			{
				output.err = true;
				output.errmsg = response.message() + " (" + response.code() + ")";
			}
			else
				parseSearchResults(response, output);
		}
	}
	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult output)
	{
		final Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		final Elements elements = doc.select("div.result-list > div.result-item");
		if (elements.isEmpty())
			return;
		// The book link is taken from the onclick handler of each item's first child; items
		// without one are skipped.
		final Matcher m = Pattern.compile("window\\.location='([^']+)'").matcher("");
		for (final Element e : elements)
		{
			if (!m.reset(e.child(0).attr("onclick")).find())
				continue;
			final Novel novel = new Novel(this);
			novel.url = m.group(1).replace("http://m", "http://www").replace("/book/", "/du_");
			final Element e_img = e.select("div > img").first();
			if (e_img != null)
				novel.cover = e_img.absUrl("src");
			final Element e_title = e.select("div > h3").first();
			// Items without a heading are dropped even though the novel object was already
			// created.
			if (e_title == null)
				continue;
			novel.name = e_title.text();
			final Element e_intro = e.select("p").first();
			if (e_intro != null)
				novel.intro = e_intro.text().trim();
			// The info children are read by position: the last span of child 0 is the author, of
			// child 1 the category, and of child 2 the update time.
			final Element i = e.select("div.result-game-item-info").first();
			if (i != null)
			{
				if (i.children().size() > 0)
				{
					Element t = i.child(0).select("span").last();
					if (t != null)
						novel.author = t.text().trim();
				}
				if (i.children().size() > 1)
				{
					Element t = i.child(1).select("span").last();
					if (t != null)
						novel.category = t.text().trim();
				}
				if (i.children().size() > 2)
				{
					Element t = i.child(2).select("span").last();
					if (t != null)
						novel.update = t.text().trim();
				}
			}
			output.novels.add(novel);
		}
		// Further pages come from the searchwap API. The query is decoded from the current
		// response in gbk and re-encoded, and the same s token is passed with p=1.
		if (output.novels.size() > 1 && doc.select("div.s_bottom > span:contains(加载中)").first() != null)
		{// next page
			String q = response.findQueryParameter("q", getEncoding());
			String s = response.getQueryParameter("s");
			try
			{
				output.nextpageurl = "http://" + response.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=1";
				if (isSearchByDate())
					output.nextpageurl += "&srt=dateModified";
			} catch (UnsupportedEncodingException e)
			{
			}
		}
	}
	@Override
	protected void parseContent(String baseUrl, String chapterUrl, SiteResponse response, boolean keepImg, boolean keepLink, boolean keepTable, ChapterContent output, String md5_tag, ContentResult result) throws IOException
	{
		final Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		final Element content = doc.select("div.content").first();
		if (content == null)
		{
			result.unexpected = true;
			return;
		}

		content.select("div.con_r").remove();
		content.select("a").remove();
		content.select("div.yd_ad4").remove();
		cleanElement(content, true);
		fixImages(content, chapterUrl, keepImg, keepLink, md5_tag, output, true);

		output.content = content.html();
	}
	@Override
	protected void parseNovelList(String initialKeyword, Document doc, SiteResponse response, NovelListResult output)
	{
		// Handles two listing layouts: store cards with paragraphs, or article-list rows whose
		// cells are read by index (0 category, 1 link, 2 author, 3 intro, 6 update).
		Elements info = doc.select("ul > li.storelistbt5a");
		if (info.size() > 0)
		{
			final Pattern pattern_category = Pattern.compile("分类：(.+)");
			// From text like "2-3-4 12:30" only the date part "2-3-4" is kept.
			final Pattern pattern_update = Pattern.compile("(\\d+\\-\\d+\\-\\d+)\\s*\\d+:\\d+");
			for (Element e : info)
			{
				Element h3 = e.select("a.bookname").first();
				if (h3 == null)
					continue;
				final Novel novel = new Novel(this);
				// Card links point at txt_ pages and are rewritten to du_ so they match the form
				// resolveUrl produces.
				novel.name = h3.text().replaceAll("《|》", "");
				novel.url = h3.absUrl("href").replace("txt_", "du_");
				Element img = e.select("a > img").first();
				if (img != null)
					novel.cover = img.absUrl("src");
				Elements p = e.select("p");
				if (p.size() > 2)
				{
					h3 = p.get(0);// 0:category & author
					Element e_a = h3.select("a").first();
					if (e_a != null)
						novel.author = e_a.text();
					Matcher m = pattern_category.matcher(h3.ownText());
					if (m.find())
						novel.category = m.group(1);
					novel.intro = p.get(1).text();// intro
					m = pattern_update.matcher(p.get(2).text());
					if (m.find())
						novel.update = m.group(1);
				}
				output.novels.add(novel);
			}
		}
		else
		{
			Elements e = doc.select("div#articlelist > ul > li");
			// At least two rows are required. A row whose second cell has no link, such as a
			// heading row, adds nothing.
			if (e.size() > 1)
			{
				for (Element e2 : e)
				{
					final Novel novel = new Novel(this);
					Element e_a = e2.child(1).select("a").first();
					if (e_a != null)
					{
						novel.name = e_a.text().trim().replace("全文阅读", "");
						novel.url = e_a.absUrl("href");
						novel.category = e2.child(0).text().trim();
						novel.author = e2.child(2).text().trim();
						novel.update = e2.child(6).text().trim();
						novel.intro = e2.child(3).text().trim();
						output.novels.add(novel);
					}
				}
			}
		}
		if (output.novels.size() > 1)
		{
			Element next = doc.select("div.pagelink > a.next").first();
			if (next == null)
				next = doc.select("div.pagelink > a").last();
			// A pager link pointing back at the current page, or labelled "1", is not taken as the
			// next page.
			if (next != null && !next.absUrl("href").equals(next.baseUri()) && !next.text().trim().equals("1"))
				output.nextpageurl = next.absUrl("href");
		}
	}
	@Override
	protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String md5_tag, List<ChapterLink> output, FetchStatus result)
	{
		Element div = doc.select("div.novel_list").first();
		if (div == null)
			return;
		div = div.select("dl").first();
		if (div == null)
			return;
		Elements children = div.children();
		ChapterLink chapterLink;
		if (!children.isEmpty())
			for (final Element child : children)
			{
				// The tag is identified from its serialized HTML: dt elements become volume
				// headings with no URL, and every other child adds an entry only if it holds a
				// link.
				if (child.outerHtml().startsWith("<dt"))
				{
					chapterLink = new ChapterLink();
					chapterLink.name = child.ownText();
					output.add(chapterLink);
				}
				else
				{
					Element link = child.select("a").first();
					if (link != null)
					{
						chapterLink = new ChapterLink();
						chapterLink.name = link.ownText();
						chapterLink.url = link.absUrl("href");
						output.add(chapterLink);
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
	protected String buildSearchUrl(String url)
	{
		// Maps a du_ book URL back to the txt_ page used in the site's own listings.
		return url.replace("du_", "txt_");
	}
	@Override
	public String getBookId(String originalUrl)
	{
		return Uri.parse(originalUrl).getLastPathSegment();
	}
	@Override
	public String resolveUrl(String url)
	{
		if (url.contains("http://m"))// http://m.remenxs.com/book/71620.html
		{
			// The second path segment holds the numeric id plus ".html".
			String bookId = Uri.parse(url).getPathSegments().get(1).replace(".html", "");
			return "http://www.remenxs.com/du_" + bookId + "/";
		}
		else// http://www.remenxs.com/du_71620/
		{
			// Any prefix ending in an underscore followed by digits is accepted, so txt_71620 also
			// normalises to du_71620/.
			Matcher m = Pattern.compile("[^_]*_(\\d+)").matcher(url);
			if (!m.find())
				return null;
			return "http://www.remenxs.com/du_" + m.group(1) + "/";
		}
	}
	@Override
	protected SiteRequest buildRequestFor(String chapterUrl) throws IOException
	{
		// Chapter pages are fetched as utf8 instead of the site's gbk encoding.
		return new SiteRequest.RequestBuilder().setUrl(chapterUrl).setCharset("utf8").build();
	}
	/**
	 * The id's leading digits (all but the last three) form the folder: 71620 gives
	 * img.remenxs.com/71/71620/71620s.jpg, while ids of three digits or fewer use folder 0, e.g.
	 * 0/123/123s.jpg.
	 */
	@Override
	public String transformUrl(String originalUrl, boolean thumbnail)
	{
		Matcher m_id = Pattern.compile("du_(\\d+).html").matcher(originalUrl);
		if (m_id.find())
		{
			String id = m_id.group(1);
			if (id != null)
			{
				int len = id.length();
				return len > 3 ? "http://img.remenxs.com/" + id.substring(0, len - 3) + "/" + id + "/" + id + "s.jpg" : "http://img.remenxs.com/0/" + id + "/" + id + "s.jpg";
			}
		}
		return null;
	}
}
