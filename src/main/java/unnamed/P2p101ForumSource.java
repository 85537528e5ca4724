/*
 * Scrapes a forum's thread listings, search results and post pages into the app's Novel,
 * ChapterLink and ChapterContent objects. Thread URLs are normalized to the thread-<id>-1-1.html
 * form by resolveUrl and the list parsers. parseChapterList turns one thread into one chapter per
 * page by appending ?page=N. buildChapterUrl, buildContentUrl and rewriteUrlPage ask for the
 * desktop view by adding a mobile=no query parameter and switching the host, and addHeaders puts a
 * matching header into the header map. Search takes two requests: one fetches the advanced search
 * form for its action URL and formhash, the other posts the filled form and hands the response to
 * parseSearchResults.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Site adapter whose overrides are called through the ForumSource base; it declares no fields of
 * its own.
 */
public class P2p101ForumSource extends ForumSource
{

	/**
	 * Builds the chapter HTML by concatenating each post's cleaned body, and records one Floor per
	 * post that has a number label. When no div.post exists, the page is treated as an error: the
	 * text of the first message paragraph becomes errmsg, and if there is none result.unexpected
	 * is set instead, so callers can tell a server message from an unrecognized layout.
	 */
	private void parsePosts(Document htmldoc, String article_url, boolean image_viewer_mode, boolean thread_mode, boolean filter_resource_links, ChapterContent content, String encoding_in_use, ContentResult result) throws IOException
	{
		Elements nodes = htmldoc.select("div.post");
		if (nodes.isEmpty())
		{
			Element node = htmldoc.select("div#messagetext > p").first();
			if (node != null)
			{
				result.errmsg = node.text();
				result.err = true;
			}
			else
				result.unexpected = true;
		}
		else
		{
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher("");

			int node_count = nodes.size();

            StringBuilder sb = new StringBuilder(4096);

            Floor floor;
            Element node_2;

			for (int i = 0; i < node_count; i ++)
			{
				Element node = nodes.get(i);
				// The floor label is optional; a post without it still contributes its body but
				// gets no Floor entry. Floor.idx is the same index i that is passed to
				// appendChapterNav.
				node_2 = node.select("div.postNum > em").first();
				if (node_2 != null)
				{
					String n = node_2.text();
					appendChapterNav(sb, n, i);

					floor = new Floor();
					floor.idx = i;
					floor.name = n;
					content.floor_count ++;
					content.floors.add(floor);
				}

				// With filter_resource_links set, post bodies are skipped, and content.content
				// ends up holding only what appendChapterNav wrote into sb.
				if (!filter_resource_links)
				{
					node_2 = node.select("div.postContent").first();
					if (node_2 != null)
					{
						// point linked images at the full-size image the link refers to
						Elements nodes_3 = node_2.select("a > img");
						if (nodes_3.size() > 0)
						{
							Element node_3;
							for (Element x: nodes_3)
							{
								// The parent is the wrapping <a>: its href replaces the thumbnail
								// src and is then removed, so the image is no longer a link.
								node_3 = x.parent();
								x.attr("src", node_3.attr("href"));
								node_3.removeAttr("href");
							}
						}

						// Strips status icons, locked notices, img elements whose id matches
						// aimg_<digits>_menu (e.g. aimg_42_menu) and attachment links before the
						// generic cleanup, so none of them reach the chapter text.
						node_2.select("i.pstatus").remove();
						node_2.select("div.locked").remove();
						node_2.select("img[id~=aimg_\\d+_menu]").remove();
						node_2.select("a[href*=attachment]").remove();

						cleanElement(node_2, true);

						fixImages(node_2, article_url, image_viewer_mode, thread_mode, encoding_in_use, content, true);

						sb.append(node_2.html());
					}
				}
			}

			// Set once after the loop; bodies are appended in document order, so post i always
			// precedes post i+1 in the output.
			content.content = sb.toString();
		}
	}

    /**
     * Picks the separator from whether a query already exists: "a.html" becomes
     * "a.html?mobile=no", and "a.html?page=2" becomes "a.html?page=2&mobile=no".
     */
    private String appendMobileParam(String url)
    {
    	if (url.contains("?"))
    		url = url + "&mobile=no";
    	else
    		url = url + "?mobile=no";

    	return(url);
    }

	public P2p101ForumSource(Context context, NovelSiteConfig params)
	{
		super(context, params);
	}

	@Override
	protected int getSiteIndex()
	{
		return 29;
	}

	@Override
	protected String getSiteTag()
	{
		return "www.sugobbs.com";
	}

	@Override
	protected String getSiteName()
	{
		return "P2P101 - \u5c0f\u8aaa\u5340 [\u901f\u8ca2\u8ad6\u58c7]"; // "P2P101 - 小說區 [速貢論壇]"
	}

	@Override
	protected String getBackupCookieHost()
	{
		return "http://www.p2p101.com/thread-2554855-1-1.html";
	}

	@Override
	protected String getBackupHost()
	{
		return "http://www.p2p101.com/member.php?mod=logging&action=login" + "&mobile=no";
	}

    @Override
    protected boolean isDefaultDisplay()
    {
    	return(true);
    }

    @Override
    protected String rewriteUrlPage(String thread_url, int page_no)
    {
    	// The base class builds the page URL first, and the mobile flag is appended last so that
    	// it follows any page parameter.
    	thread_url = super.rewriteUrlPage(thread_url, page_no);
    	thread_url = appendMobileParam(thread_url);
    	return(thread_url);
    }

	@Override
	protected String parseTitle(Document htmldoc, SiteResponse res, boolean is_second_try)
	{
		// Tries the thread header first, then the h1.title layout; returns null when neither
		// exists and the trimmed text otherwise.
		Element node = htmldoc.select("div.header > h1").first();
		if (node == null)
			node = htmldoc.select("div > h1.title").first();

		String thread_title = (node == null) ? null : node.text().trim();
		return(thread_title);
	}

	@Override
	protected void search(int site_idx, String section, String search_terms, boolean keyword_preprocessed, NovelPageResult result) throws IOException
	{
		Context context = getContext();
		// This first request only loads the advanced search form; its formhash and action are
		// needed for the actual search post further down.
		SiteRequest req = new SiteRequest.RequestBuilder().setUrl("http://www.p2p101.com/search.php?mod=forum&adv=yes" + "&mobile=no").build();
		SiteResponse res = execute(req);

		if (!res.isSuccessful())
		{
			result.err = true;
			result.errmsg = res.message() + " (" + res.code() + ")";

			return;
		}

		String html = res.getBodyString();

		// Checked before parsing, so a verification page is reported as result.verify rather than
		// as an unexpected layout.
		if (isVerifyPage(res))
		{
			result.verify = true;
			return;
		}

		Document htmldoc = HtmlParser.parse(html, res.getFinalUrl());

		// Three failure shapes are told apart in order: a site message, an alert box, and a page
		// without the search form, which sets unexpected.
		String v = parseMessageText(htmldoc);
		if (v != null)
		{
			result.err = true;
			result.errmsg = v;

			return;
		}

		Element node = htmldoc.select("div.alert_info").first();
		if (node != null)
		{
			result.err = true;
			result.errmsg = node.text();

			return;
		}

		node = htmldoc.select("form.searchform").first();
		if (node == null)
		{
			result.unexpected = true;

			return;
		}

		if (keyword_preprocessed)
		{
			ChineseConverter converter = ChineseConverter.getInstance(context);
			search_terms = converter.convert(search_terms, true);
		}


		// The form action may be relative; it is resolved against the final URL of the form page,
		// after redirects, to get an absolute post target.
		String search_url = new URL(new URL(res.getFinalUrl()), node.attr("action")).toString();

		// formhash is read from the form just fetched, so the two requests have to happen in this
		// order.
		Element node_2 = node.select("input[name=formhash]").first();
		String formhash = node_2.attr("value");

		// The fields mirror the advanced search form: the filter is set to all, and results are
		// ordered by dateline, descending.
		ArrayList<FormParam> form = new ArrayList<FormParam>();
		form.add(new FormParam("formhash", formhash));
		form.add(new FormParam("srchtxt", search_terms));
		form.add(new FormParam("seltableid", "0"));
		form.add(new FormParam("srchuname", ""));
		form.add(new FormParam("srchfilter", "all"));
		form.add(new FormParam("srchfrom", "0"));
		form.add(new FormParam("before", ""));
		form.add(new FormParam("orderby", "dateline"));
		form.add(new FormParam("ascdesc", "desc"));
		form.add(new FormParam("searchsubmit", "yes"));

		// Section "12,34" yields two srchfid[] entries, 12 and 34; a null section falls back to
		// three fixed forum ids.
		if (section != null)
		{
			// comma-separated list of forum ids to search in
			String[] array = section.split(",");
			int count = array.length;
			for (int i = 0; i < count; i ++)
				form.add(new FormParam("srchfid[]", array[i]));
		}
		else
		{
			form.add(new FormParam("srchfid[]", "1008"));
			form.add(new FormParam("srchfid[]", "1009"));
			form.add(new FormParam("srchfid[]", "1022"));
		}

		// The referrer is the form page URL, the same page the formhash came from.
		req = new SiteRequest.RequestBuilder().setUrl(search_url)
				.setReferrer("http://www.p2p101.com/search.php?mod=forum&adv=yes" + "&mobile=no")
				.addFormParams(form)
				.build();
		res = execute(req);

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

	    // Each row with an h3 link becomes one Novel; rows without that link are skipped.
	    Elements nodes = htmldoc.select("div#threadlist > table > tbody > tr");
	    if (!nodes.isEmpty())
	    {
	    	for (Element node: nodes)
	    	{
	    		Element node_2 = node.select("h3 > a").first();

	    		if (node_2 != null)
	    		{
					// Result links carry the thread id as the tid query parameter, which is
					// rebuilt into the first-page thread URL: tid=123 gives thread-123-1-1.html.
					String tid = Uri.parse(node_2.attr("href")).getQueryParameter("tid");
					Novel novel = new Novel(this);
					{
						novel.url = "http://www.p2p101.com/thread-" + tid + "-1-1.html";
						novel.name = node_2.text().trim();

						Element node_3 = node.select("td.forumName").first();
						if (node_3 != null)
							novel.category = node_3.text().trim();

						node_3 = node.select("td.prev img").first();
						if (node_3 != null)
							novel.cover = node_3.attr("src");

						result.novels.add(novel);
					}
	    		}
	    	} // end of for (Element node: nodes)

	    	// The next-page link is only read when more than one result was found, so a page with
	    	// a single hit never reports a next page.
	    	if (result.novels.size() > 1)
	    	{
		    	Element node = htmldoc.select("div.pg > a.nxt").first();
		    	if (node != null)
	    			result.nextpageurl = node.attr("href");
	    	}
	    }
	}

	@Override
	protected void parseContent(String site_url, String article_url, SiteResponse res, boolean image_viewer_mode, boolean thread_mode, boolean filter_resource_links, ChapterContent content, String encoding_in_use, ContentResult result) throws IOException
	{
		Document htmldoc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
		parsePosts(htmldoc, article_url, image_viewer_mode, thread_mode, filter_resource_links, content, encoding_in_use, result);
	}

	@Override
	protected void parseNovelList(String section, Document htmldoc, SiteResponse res, NovelListResult result)
	{
		// A site message ends the listing with an error before any rows are read.
		String v = parseMessageText(htmldoc);
		if (v != null)
		{
			result.err = true;
			result.errmsg = v;

			return;
		}

		// Rows come only from tbody elements whose id starts with normalthread_; other tbodies in
		// the table are not read.
		Elements nodes = htmldoc.select("tbody[id^=normalthread_] > tr");
		if (!nodes.isEmpty())
		{
			String href;
			String tid;

			for (Element node: nodes)
			{
	    		Element node_2 = node.select("th a.xst").first();
	    		if (node_2 != null)
	    		{
					Novel novel = new Novel(this);

					novel.name = node_2.text();

					href = node_2.attr("href");

					node_2 = node.select("td.prev img").first();
					if (node_2 != null)
						novel.cover = node_2.attr("src");

					// When the href has no tid parameter the href is kept as it is; otherwise it
					// is normalized the same way as in search results.
					tid = Uri.parse(href).getQueryParameter("tid");
					if ((tid == null) || (tid.trim().length() == 0))
						novel.url = href;
					else
						novel.url = "http://www.p2p101.com/thread-" + tid + "-1-1.html";

					node_2 = node.select("th em").first();
					if (node_2 != null)
						novel.category = node_2.text().replaceAll("\\[|\\]", "");

					// The last link in the page span holds the highest page number: links 2, 3, 15
					// give 15, which is stored in intro after a fixed label.
					node_2 = node.select("th span.tps > a").last();
					if (node_2 != null)
					{
						int page_count = Integer.parseInt(node_2.text());
						novel.intro = "\u7e3d\u5171\u9801\u6578: " + page_count;
					}

					result.novels.add(novel);
	    		}
			}

			if (result.novels.size() > 1)
			{
				Element node = htmldoc.select("div.pg > a.nxt").first();
				if (node != null)
					result.nextpageurl = node.attr("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document htmldoc, String novel_url, SiteResponse res, String encoding_in_use, List<ChapterLink> chapters, FetchStatus result)
	{
		int page_count = 1;

		// The page count comes from the pager label, where text like " / 7 頁" gives 7. Without a
		// pager the thread counts as one page, unless div.header is also missing; then a message
		// paragraph, if present, is reported as an error and no chapters are added.
		Element node = htmldoc.select("div.pg > label > span").first();
		if (node != null)
		{
			Pattern p = Pattern.compile("\\s*/\\s*(\\d+)\\s*\u9801");
			Matcher m = p.matcher(node.text());
			if (m.find())
				page_count = Integer.parseInt(m.group(1));
		}
		else
		{
			node = htmldoc.select("div.header").first();
			if (node == null)
			{
				node = htmldoc.select("div#messagetext > p").first();
				if (node != null)
				{
					result.errmsg = node.text().trim();
					result.err = true;
					return;
				}
			}
		}

		String thread_id = getBookId(novel_url);
		ChapterLink chapter;
		String host = Uri.parse(novel_url).getHost();

		String s1 = "\u7b2c "; // "第"
		String s2 = " \u9801"; // "頁"

		for (int i = 0; i < page_count; i ++)
		{
			// Every chapter is a page of the same thread on novel_url's host: thread 123 with
			// page_count 3 gives ?page=1 to ?page=3, named 第 1 頁 to 第 3 頁.
			String href = "http://" + host + "/thread-" + thread_id + "-1-1.html?page=" + (i + 1);
			chapter = new ChapterLink();
			chapter.name = s1 + (i + 1) + s2;
			chapter.url = href;
			chapters.add(chapter);
		}
	}

	@Override
	public String getEncoding()
	{
		return "utf8";
	}

	@Override
	protected String buildChapterUrl(String url)
	{
		String thread_id = getBookId(url);
		if (thread_id != null)
			url = "http://www.p2p101.com/thread-" + thread_id + "-1-1.html" + "?mobile=no";

		url = appendMobileParam(url);

		url = replaceUrlHost(url, "www.p2p101.com");

		return url;
	}

	@Override
	protected String buildContentUrl(String url)
	{
		// Same mobile and host handling as chapter URLs, but without rebuilding from the thread
		// id, so page parameters are kept.
		url = appendMobileParam(url);
		url = replaceUrlHost(url, "www.p2p101.com");
		return url;
	}

	@Override
	protected void addHeaders(Map<String,String> headers)
	{
		// Sends the mobile=no preference as a header as well, alongside the query parameter that
		// the URL builders add.
		headers.put("Gxh6_ea80_mobile", "no");
	}

	@Override
	public String resolveUrl(String book_url)
	{
		String thread_id = null;
		String directory, filename, s;

		Uri uri = Uri.parse(book_url);

		// Lower-cased so "Thread-" also matches; a URL with no path gives an empty name and falls
		// through to the query check.
		filename = (uri.getLastPathSegment() == null) ? "" : uri.getLastPathSegment().toLowerCase();
		if (filename.startsWith("thread-"))
		{
			Pattern p = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+");
			Matcher m = p.matcher(filename);
			if (m.find())
				thread_id = m.group(1);
		}
		else
		{
			// The second accepted form is mod=viewthread with a tid:
			// forum.php?mod=viewthread&tid=555 and .../thread-555-2-1.html both resolve to
			// thread-555-1-1.html.
			directory = uri.getQueryParameter("mod");
			if ((directory != null) && directory.equalsIgnoreCase("viewthread"))
				thread_id = uri.getQueryParameter("tid");
		}


		if (thread_id != null)
		{
	    	// Ids that are not all digits are rejected, so a tid such as "abc" makes the method
	    	// return null.
	    	if (!UrlUtils.isDigitsOnly(thread_id))
	    		thread_id = null;
		}

		if (thread_id != null)
			s = "http://www.p2p101.com/thread-" + thread_id + "-1-1.html";
		else
			s = null;

		return(s);
	}

}
