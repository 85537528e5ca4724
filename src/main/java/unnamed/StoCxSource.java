/*
 * Scrapes a book reading site: search results, category listings, page counts and page text become
 * Novel, ChapterLink and ChapterContent values. Book URLs are normalized to
 * mbook-<id>-<page>.html. resolveUrl maps the accepted link forms to page 1, parseChapterList
 * reads the last page number from the pager and emits one chapter per page, and buildContentUrl
 * forces the www host and https before a page is fetched. Content and listing pages may answer
 * with a script redirect page containing a JumpSelf function; parseContent and parseNovelList
 * follow its self.location target with one extra request before parsing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Package-private adapter whose overrides are called through the NovelSite base; it declares no
 * fields.
 */
class StoCxSource extends NovelSite
{

	StoCxSource(Context context, NovelSiteConfig params)
	{
		super(context, params);
	}

	@Override
	protected String getSiteTag()
	{
		return "book.sto.cc";
	}

	@Override
	protected String getSiteName()
	{
		return "\u601d\u5154\u95b1\u8b80"; // "思兔閱讀"
	}

	@Override
	protected String getBackupCookieHost()
	{
		return "https://www.sto.cx/mbook-127620-1.html";
	}

	@Override
	protected String parseTitle(Document htmldoc, SiteResponse res, boolean is_second_try)
	{
		Element node = htmldoc.select("div.bm_h").first();
		String book_title = null;
		if (node != null)
		{
			// The title is the text between 《 and 》 in the header: "《Some Book》 by X" gives "Some
			// Book". Null when there is no header or no brackets.
			Pattern p = Pattern.compile("\u300a([^\u300b]+)\u300b.*");
			Matcher m = p.matcher(node.text());
			if (m.find())
				book_title = m.group(1).trim();
		}

		return(book_title);
	}

	@Override
	protected void search(int site_idx, String section, String search_terms, boolean keyword_preprocessed, NovelPageResult result)
			throws IOException
	{
		Context context = getContext();

		// Preprocessed keywords are converted with the second argument false, the opposite flag
		// from the forum source's search.
		if (keyword_preprocessed)
		{
			ChineseConverter converter = ChineseConverter.getInstance(context);
			search_terms = converter.convert(search_terms, false);
		}

		// A null section is sent as category 0 in the c parameter.
		if (section == null)
			section = "0";

		String url = null;
		// site_idx 1 selects the sbn.aspx endpoint and any other value sba.aspx; the keyword is
		// URL-encoded with getEncoding().
		if (site_idx == 1)
			url = "https://www.sto.cx/sbn.aspx" + "?k=" + URLEncoder.encode(search_terms, getEncoding()) + "&c=" + section;
		else
			url = "https://www.sto.cx/sba.aspx" + "?k=" + URLEncoder.encode(search_terms, getEncoding()) + "&c=" + section;

		SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
		SiteResponse res = execute(req);

		if (res.isSuccessful())
			parseSearchResults(res, result);
		else
		{
			result.err = true;
			result.errmsg = res.message() + " (" + res.code() + ")";
		}

	}

	@Override
	protected void parseSearchResults(SiteResponse res, NovelPageResult result)
	{
	    Document htmldoc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

	    // A result block is kept only if its title line matches p1 and its href contains a
	    // digits-dash-digits pair.
	    Elements nodes = htmldoc.select("div.searchlist > div.slistbody");
	    if (!nodes.isEmpty())
	    {
	    	// p1 splits the title line at the author label: group 1 is the title, whose 《》 marks
	    	// are removed below, and group 2 the author up to the first '('.
	    	Pattern p1 = Pattern.compile("(.+?)\u4f5c\u8005\uff1a([^(]+)");
	    	// p2 reformats a year, month, day date written with CJK unit characters into dash form
	    	// without zero padding, e.g. groups 12, 5, 3 give "12-5-3".
	    	Pattern p2 = Pattern.compile("(\\d+)\u5e74(\\d+)\u6708(\\d+)\u65e5");
	    	// p3 takes everything after the Class label up to the last 'S' as the category,
	    	// because .+ is greedy.
	    	Pattern p3 = Pattern.compile("Class\uff1a(.+)S");
	    	// p4 takes the first digits-dash-digits pair from the href, e.g. 127620-1, which gives
	    	// mbook-127620-1.html.
	    	Pattern p4 = Pattern.compile("(\\d+\\-\\d+)");
	    	// One Matcher serves every pattern: reset(input) swaps the text and usePattern swaps
	    	// the pattern, before each find.
	    	Matcher m = p1.matcher("");

	    	for (Element node: nodes)
	    	{
	    		Element node_2 = node.select("div.t > a").first();

	    		if (node_2 != null)
	    		{
	    			if (m.reset(node_2.text().trim()).usePattern(p1).find())
	    			{
	    				Novel novel = new Novel(this);

	    				novel.name = m.group(1).replaceAll("\u300a|\u300b", "");
	    				novel.author = m.group(2);

	    				if (m.reset(node_2.attr("href")).usePattern(p4).find())
	    				{
	    					novel.url = "https://www.sto.cx/mbook-" + m.group(1) + ".html";

	    					node_2 = node.select("div.i").first();
	    					if (node_2 != null)
	    						novel.intro = node_2.text();

	    					node_2 = node.select("div.b").first();
	    					if (node_2 != null)
	    					{
	    						if (m.reset(node_2.text()).usePattern(p2).find())
	    							novel.update = m.group(1) + "-" + m.group(2) + "-" + m.group(3);

	    						if (m.reset(node_2.text()).usePattern(p3).find())
	    							novel.category = m.group(1);
	    					}

	    					node_2 = node.select("div.fl img").first();
	    					if (node_2 != null)
	    					{
	    						String cover = node_2.attr("src");
	    						novel.cover = cover;
	    					}

	    					result.novels.add(novel);
	    				}
	    			}
	    		}
	    	}

	    	// Checked only with more than one result. The next link is found by its text; it is
	    	// skipped when that text is just "1", and a blank href becomes null so callers see no
	    	// next page.
	    	if (result.novels.size() > 1)
	    	{
		    	Element node = htmldoc.select("div#webPage > a:contains(\u4e0b\u4e00)").first();
		    	if ((node != null) && !node.text().trim().equals("1"))
		    		if (node.hasAttr("href"))
		    		{
		    			result.nextpageurl = node.attr("href");
		    			if ((result.nextpageurl != null) && (result.nextpageurl.trim().length() == 0))
		    				result.nextpageurl = null;
		    		}
	    	}
	    }
	}

	@Override
	protected void parseContent(String site_url, String article_url, SiteResponse res, boolean image_viewer_mode, boolean thread_mode, boolean filter_resource_links, ChapterContent content, String encoding_in_use, ContentResult result) throws IOException
	{
		String html = res.getBodyString();

		// The site may answer with a small script page that redirects via self.location. The
		// target path is appended to the site root and fetched with the article as referrer, and
		// its body replaces html. A failed response or an IOException sets result.err and ends the
		// method.
		if (html.contains("function JumpSelf"))
		{
			Pattern p = Pattern.compile("self.location=\"([^\"]+)\"");
			Matcher m = p.matcher(html);
			if (m.find())
			{
				String link = "https://www.sto.cx" + m.group(1);
				SiteRequest req = new SiteRequest.RequestBuilder().setUrl(link).setReferrer(article_url).build();
				try
				{
					res = execute(req);
					if (res.isSuccessful())
					{
						html = res.getBodyString();
					}
					else
					{
						result.err = true;
						result.errmsg = res.message() + " (" + res.code() + ")";

						return;
					}
				}
				catch (IOException e)
				{
					result.err = true;
					result.errmsg = e.toString();

					return;
				}
			}
		}

		// After a redirect, res is the second response, so relative links resolve against its
		// final URL.
		Document htmldoc = HtmlParser.parse(html, res.getFinalUrl());
		Element node = htmldoc.select("div.bookContent").first();

		if (node != null)
		{
		    // All links are removed from the body before cleanup.
		    node.select("a").remove();

		    cleanElement(node, true);

            // Images are fixed before the HTML is serialized below. In that step a marker string
            // is removed and, for decoding, "50%" becomes "50%25" and "a+b" becomes "a%2Bb", so
            // both come back unchanged.
            fixImages(node, article_url, image_viewer_mode, thread_mode, encoding_in_use, content, true);

			// escape stray '%' and '+' so that URL decoding keeps them as they are
			content.content = URLDecoder.decode(node.html().replaceAll("●思●兔●網●文●檔●下●載●與●在●線●閱●讀●", "")
					.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B"), getEncoding());
		}
		else
			result.unexpected = true;
	}

	@Override
	protected void parseNovelList(String referer, Document htmldoc, SiteResponse res, NovelListResult result)
	{
		// The passed htmldoc is not read; the body is reparsed below so that a redirected page can
		// take its place, and referer also serves as the redirect's referrer.
		String html = res.getBodyString();
		if (html.contains("function JumpSelf"))
		{
			Pattern p = Pattern.compile("self.location=\"([^\"]+)\"");
			Matcher m = p.matcher(html);
			if (m.find())
			{
				String link = "https://www.sto.cx" + m.group(1);
				SiteRequest req = new SiteRequest.RequestBuilder().setUrl(link).setReferrer(referer).build();
				try
				{
					res = execute(req);
					if (res.isSuccessful())
					{
						html = res.getBodyString();
					}
					else
					{
						result.err = true;
						result.errmsg = res.message() + " (" + res.code() + ")";

						return;
					}
				}
				catch (IOException e)
				{
					result.err = true;
					result.errmsg = e.toString();

					return;
				}
			}
		}

		htmldoc = HtmlParser.parse(html, res.getFinalUrl());
		Elements nodes = htmldoc.select("div.listap");
		if (!nodes.isEmpty())
		{
			// p1 reads author and category from the intro HTML: group 1 runs up to the category
			// label, group 2 stops at the next tag or entity. p3 takes the id from
			// mbookintro-<id>.html links.
			Pattern p1 = Pattern.compile("\u4f5c\u8005:(.+)\\s*\u7c7b\u522b:([^<&]+)");
	    	Pattern p2 = Pattern.compile("\\d+/\\d+/\\d+");
	    	Pattern p3 = Pattern.compile("mbookintro\\-(\\d+).html");
	    	Matcher m = p1.matcher("");
	    	Uri uri;

			for (Element node: nodes)
			{
				Element node_2 = node.select("div.t > a").first();

				if (node_2 != null)
				{
					Novel novel = new Novel(this);
					novel.name = node_2.text();
					novel.url = null;

					uri = Uri.parse(node_2.attr("href"));
					// A bid query parameter wins; otherwise the id comes from an mbookintro-<id>
					// href. Both give page 1, e.g. bid=42 gives mbook-42-1.html, and rows yielding
					// neither are dropped.
					if (TextUtils.isEmpty(uri.getQueryParameter("bid")))
					{
						if (m.reset(node_2.attr("href")).usePattern(p3).find())
							novel.url = "https://www.sto.cx/mbook-" + m.group(1) + "-1.html";
					}
					else
						novel.url = "https://www.sto.cx/mbook-" + uri.getQueryParameter("bid") + "-1.html";

					if (novel.url != null)
					{
						Element node_3 = node.select("td.bcp > a > img").first();
						if (node_3 != null)
						{
							String cover = node_3.attr("src");
							novel.cover = cover;
						}

						node_2 = node.select("div.i").first();
						if (node_2 != null)
						{
							// Matched against HTML, not text, so "&nbsp;" entities are stripped
							// from the author. The category stops at the first '<' or '&'.
							if (m.reset(node_2.html()).usePattern(p1).find())
							{
								String s = m.group(1).trim().replace("&nbsp;", "");
								novel.author = s;

								s = m.group(2).trim();
								novel.category = s;
							}

							// The first n/n/n date in the intro HTML becomes the update value.
							if (m.reset(node_2.html()).usePattern(p2).find())
							{
								String s = m.group().trim().replace("&nbsp;", "");
								novel.update = s;
							}

							// The intro is the text after the two-character label. Because the
							// test is > 0, a label at position 0 is not cut and the whole trimmed
							// text is used.
							if (node_2.text().indexOf("\u6536\u85cf") > 0) // "收藏" (collect)
								novel.intro = node_2.text().substring(node_2.text().indexOf("\u6536\u85cf") + 2);
							else
								novel.intro = node_2.text().trim();
						}

						result.novels.add(novel);
					}
				}
			}

	    	if (result.novels.size() > 1)
	    	{
		    	Element node = htmldoc.select("div#webPage > a:contains(\u4e0b\u4e00)").first();
		    	if ((node != null) && !node.text().trim().equals("1"))
		    		if (node.hasAttr("href"))
		    		{
		    			// "-." is replaced with "-0.", so "x-3-.html" becomes "x-3-0.html".
		    			result.nextpageurl = node.attr("href").replace("-.", "-0.");
		    			if (result.nextpageurl.trim().length() == 0)
		    				result.nextpageurl = null;
		    		}
	    	}
		}
	}

	@Override
	protected void parseChapterList(Document htmldoc, String book_url, SiteResponse res, String encoding_in_use, List<ChapterLink> chapters, FetchStatus result)
	{
		Uri uri = Uri.parse(book_url);
		String scheme = uri.getScheme();
		String host = uri.getHost();

		// The last-page link's href holds the page count as the second number of
		// mbook-<id>-<n>.html, e.g. mbook-127620-8.html gives pages 1 to 8. When that link has
		// class nolink, book_url is parsed instead.
		Element node = htmldoc.select("div.bpages > a:contains(\u5c3e\u9875)").first();
		if (node != null)
		{
			String url = node.attr("href");
			if (node.hasClass("nolink"))
				url = book_url;

			Pattern p = Pattern.compile("mbook\\-(\\d+)\\-(\\d+)\\.html");
			Matcher m = p.matcher(url);
			if (m.find())
			{
				int page_count = Integer.parseInt(m.group(2));
				String novel_id = m.group(1);
				ChapterLink chapter;

				for (int i = 1; i <= page_count; i ++)
				{
					chapter = new ChapterLink();
					chapter.name = "\u7b2c " + i + " \u9801";
					chapter.url = replaceUrlHost(scheme + "://www.sto.cx/mbook-" + novel_id + "-" + i + ".html", host);
					chapters.add(chapter);
				}
			}
		}
		else
		{
			// Without a last-page link, a span showing n/m still yields one chapter for page 1,
			// pointing at book_url with its own scheme and host.
			node = htmldoc.select("div.bpages > span").last();
			if (node != null)
			{
				Pattern p = Pattern.compile("\\d+/(\\d+)");
				Matcher m = p.matcher(node.text());
				if (m.find())
				{
					ChapterLink chapter = new ChapterLink();
					chapter.name = "\u7b2c 1 \u9801";
					chapter.url = replaceHost(book_url, scheme, host);
					chapters.add(chapter);
				}
			}
		}
	}

	@Override
	public String getEncoding()
	{
		return "utf8";
	}

	@Override
	protected String buildChapterUrl(String book_url)
	{
		return replaceHost(book_url, "https", "www.sto.cx");
	}

	@Override
	protected String buildContentUrl(String chapter_url)
	{
		chapter_url = replaceUrlHost(chapter_url, "www.sto.cx");
		chapter_url = replaceUrlScheme(chapter_url, "https");
		return chapter_url;
	}

	@Override
	protected String buildSearchUrl(String url)
	{
		// Maps a page URL to the book's intro page: mbook-127620-3.html gives
		// mbookintro-127620.html. URLs without an id pair pass through unchanged.
		String book_id = getBookId(url);
		if (book_id != null)
			url = "https://www.sto.cx/mbookintro-" + book_id + ".html";

		return url;
	}

	@Override
	public String getBookId(String url)
	{
	    // Takes the first run of digits followed by dash-digits, so mbook-127620-1.html gives
	    // 127620; null when there is no such pair.
	    Pattern p = Pattern.compile("(\\d+)\\-\\d+");
	    Matcher m = p.matcher(url);

	    return m.find() ? m.group(1) : null;
	}

	@Override
	public String resolveUrl(String book_url)
	{
		String book_id = null;
		String filename, s;

		Uri uri = Uri.parse(book_url);

		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 1)
		{
			filename = segments.get(0).toLowerCase();

			if (filename.endsWith("user"))
			{
				book_id = uri.getQueryParameter("bid");
				if (book_id == null)
					book_id = uri.getQueryParameter("id");
			}
			else if (filename.startsWith("book") || filename.startsWith("mbook"))
			{
				book_id = uri.getQueryParameter("id");
				if (book_id == null)
				{
					Pattern p = Pattern.compile("\\-(\\d+)");
					Matcher m = p.matcher(filename);
					if (m.find())
					{
						book_id = m.group(1);
					}
				}
			}
		}

		if (book_id != null)
			s = "https://www.sto.cx/mbook-" + book_id + "-1.html";
		else
			s = null;

		return(s);
	}

}
