/*
 * Adapts the shared novel-site base class to an ASP.NET book site whose search results and
 * finished-book lists page by form postback rather than by plain links. Parsing a page that has a
 * next page saves the page's `__VIEWSTATE` (and, for search, the keyword field) in shared
 * preferences. It also sets a synthetic `nextpageurl` carrying a `weakapp_page` number.
 * `fetchByUrl` and `fetchUrl` later read that number and the saved state and post them back to the
 * form, so the parse step must run before the matching fetch. Catalogue and chapter parsing work
 * on plain pages, and book URLs use the /article/<dir>/<id>/ layout.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Site999Wx extends NovelSite {

	Site999Wx(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		// This tag is also the prefix of the preference keys that hold the saved search form
		// state.
		return "www.78xs.com";
	}

	@Override
	protected String getSiteName() {
		return "999 文學";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.999wx.com/article/19/483/Default.shtml";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse res, boolean mobile) {
		String title = null;
		final Element title_elem = doc.select("div#title > h1").first();
		if (title_elem != null) {
			// The fixed suffix text is removed from the heading before trimming.
			title = title_elem.text().replace("最新章节更新列表", "").trim();
		}
		return title;
	}


	@Override
	protected void search(int type, String backupFetchCookieUrl, String query, boolean originalSite,
						  NovelPageResult result) throws IOException {
		final Context context = getContext();
		if (originalSite) {
			query = ChineseConverter.getInstance(context).convert(query, false);
		}

		// Type 2 posts search class "0", and any other type posts "1".
		final String searchClass = type == 2 ? "0" : "1";
		SiteResponse res = this.execute(new SiteRequest.RequestBuilder()
				.setUrl("http://www.999wx.com/Book/Search.aspx")
				.setReferrer("http://www.999wx.com/Book/Index.aspx")
				.addFormParam(new FormParam("SearchClass", searchClass), new FormParam("SearchKey", query))
				.build()
		);
		// This site has no verification-page check, so only the status code decides between an
		// error and parsing.
		if (!res.isSuccessful()) {
			result.err = true;
			result.errmsg = res.message() + " (" + res.code() +")";
		} else {
			parseSearchResults(res, result);
		}
	}


	@Override
	protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
		final Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

		// The title and intro blocks are parallel lists, and they are paired by index.
		final Elements titles = doc.select("div#Content > div#CListTitle");
		final Elements intros = doc.select("div#Content > div#CListText");
		if (!titles.isEmpty()) {
			final int size = titles.size();
			final Matcher m = Pattern.compile("(\\d+)月(\\d+)日").matcher("");
			Element link, link2;
			for (int i = 0; i < size; i++) {
				// Rows without an /article/ link are skipped, and so are rows whose /article/ link
				// points at a category listing.
				link = titles.get(i).select("a[href^=/article/]").first();
				if (link == null)
					continue;
				Novel n = new Novel(this);
				n.url = link.absUrl("href");
				if (n.url.contains("ShowBookLis"))
					continue;
				// A row must also have a /Book/ link, because that link supplies the name.
				link2 = titles.get(i).select("a[href^=/Book/]").first();
				if (link2 == null)
					continue;
				n.name = link2.text();
				link2 = titles.get(i).select("a[href^=/Author/]").first();
				if (link2 != null) {
					n.author = link2.text();
				}
				link2 = titles.get(i).select("a[href*=ShowBookLis]").first();
				if (link2 != null) {
					n.category = link2.text();
				}
				// The intro is only read when the intros list is long enough for this index.
				if (i < intros.size()) {
					n.intro = intros.get(i).text();
				}
				// The title block's own text is scanned for the number-marker pattern, and its two
				// groups are joined with a slash, e.g. "12" and "5" give "12/5".
				if (m.reset(titles.get(i).ownText()).find()) {
					n.update = m.group(1) + "/" + m.group(2);
				}
				result.novels.add(n);
			}
			// the next page is requested by posting the saved form state back to the search page
			if (result.novels.size() > 1 && doc.select("td.mypager > a:contains(下一)").first() != null) {
				String cur_page = null;
				// The current page comes from the request tag that `fetchByUrl` sets. When there
				// is no tag, the page defaults to 1.
				if (res.getRequest().getTag() != null) {
					cur_page = Uri.parse(res.getRequest().getTag()).getQueryParameter("weakapp_page");
				}
				int page;
				if (cur_page != null && cur_page.trim().length() > 0) {
					page = Integer.parseInt(cur_page);
				} else {
					page = 1;
				}
				// The URL carries the current page, and `fetchByUrl` adds one. After the first
				// search it holds page 1, which `fetchByUrl` posts as argument 2 and tags as page
				// 2. Parsing that response then yields page=2, and the next post asks for 3.
				result.nextpageurl = "http://www.999wx.com/Book/Search.aspx?weakapp_page=" + page;
				SharedPreferences.Editor editor = getContext().getSharedPreferences("tw.example.easyreader.SITES", Context.MODE_PRIVATE)
						.edit();
				// The view state and keyword inputs are saved under site-tag keys. `fetchByUrl`
				// reads them back and posts them with the next request.
				Element viewstate = doc.select("input[name=__VIEWSTATE]").first();
				if (viewstate != null) {
					editor.putString(getSiteTag() + "_VIEWSTATE", viewstate.attr("value"));
				}
				Element keyword = doc.select("input[name=_ctl0:WsKeyWord]").first();
				if (keyword != null) {
					editor.putString(getSiteTag() + "_CTL0", keyword.attr("value"));
				}
				editor.apply();
			}
		}
	}

	@Override
	protected void parseContent(String bookId, String chapUrl,
									   SiteResponse res, boolean fetchImages, boolean cacheImages,
									   boolean justImgs, ChapterContent holder, String agent,
									   ContentResult holder2) throws IOException {

		final Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
		// All text lives in `div#box`, and breadcrumb, view, skin, tip and `id^=ad` blocks are
		// removed before the shared cleanup.
		final Element content_elem = doc.select("div#box").first();
		if (content_elem != null) {
			final Matcher m = Pattern.compile("\r|\n").matcher("");
			content_elem.select("div.Crumb").remove();
			content_elem.select("div.view").remove();
			content_elem.select("div.skin").remove();
			content_elem.select("div.Adsgg1").remove();
			content_elem.select("div#tipinfo").remove();
			content_elem.select("div[id^=ad]").remove();
			cleanElement(content_elem, true);
			fixImages(content_elem, chapUrl, fetchImages, cacheImages, agent, holder, true);
			m.reset(content_elem.html()).find();
			// Carriage returns and newlines are removed from the cleaned HTML, and then
			// `stripSeparators` runs.
			holder.content = stripSeparators(m.replaceAll(""));
		} else {
			holder2.unexpected = true;
		}
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse res, NovelListResult holder) {
		// The first `ul` is a header and is removed, so at least two are needed.
		final Elements elems = doc.select("div.con > ul");
		if (elems.size() > 1) {
			elems.remove(0);
			for (Element e : elems) {
				Novel n = new Novel(this);
				// The anchors in the second child give the URL (index 0), the name (index 1) and
				// an optional intro (index 2). Items with no anchors, a blank URL or fewer than
				// two anchors are skipped.
				Elements tds = e.child(1).select("a");
				if (tds.size() == 0)
					continue;
				n.url = tds.get(0).absUrl("href");
				if (n.url.trim().length() == 0 || tds.size() < 2)
					continue;
				n.name = tds.get(1).text().trim();
				if (tds.size() > 2)
					n.intro = tds.get(2).text().trim();
				// Children 0, 3 and 4 hold category, author and update.
				n.category = e.child(0).text().trim();
				n.author = e.child(3).text().trim();
				n.update = e.child(4).text().trim();
				holder.novels.add(n);
			}
			if (holder.novels.size() > 1) {
				Element next = doc.select("td.mypager > a:contains(下一)").first();
				if (next != null) {
					// a javascript link means the next page is an ASP.NET postback
					if (next.attr("href").startsWith("javascript")) {
						Element form = doc.select("form#__aspnetForm").first();
						if (form != null) {
							// A missing or blank page number counts as page 1, so the first
							// postback link asks for page 2.
							String cur_page = Uri.parse(url).getQueryParameter("weakapp_page");
							if (cur_page == null || cur_page.trim().length() == 0)
								cur_page = "1";
							int page = Integer.parseInt(cur_page);
							Element viewstate = form.select(
									"input[name=__VIEWSTATE]").first();
							if (viewstate != null) {
								// This key is a literal, not the site tag, and `fetchUrl` reads
								// the same literal key.
								getContext().getSharedPreferences("tw.example.easyreader.SITES", Context.MODE_PRIVATE).edit()
										.putString("www.999wx.com___VIEWSTATE", viewstate.attr("value"))
										.apply();
								String nexturl = res.getScheme()
										+ "://www.999wx.com/Book/ShowBookOver.aspx?weakapp_page="
										+ (page + 1);
								holder.nextpageurl = nexturl;
							}
						}
					} else {
						// An ordinary pager link is followed as-is.
						holder.nextpageurl = next.absUrl("href");
					}
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse res, String bookId,
								List<ChapterLink> chapters, FetchStatus status) {
		// The first `div.list` is dropped, so a catalogue needs at least two of them.
		final Elements div_chaps = doc.select("div#content > div.list");
		if (div_chaps.size() > 1) {
			div_chaps.remove(0);
			final String host = Uri.parse(url).getHost();
			ChapterLink chap;
			for (Element div : div_chaps) {
				// A `div.title` becomes a heading entry with a name and no URL.
				Element e2 = div.select("div.title").first();
				if (e2 != null) {
					chap = new ChapterLink();
					chap.name = e2.text().trim();
					chapters.add(chap);
				}
				Elements lis = div.select("ul > li > a");
				if (lis.size() == 0)
					continue;
				for (Element link : lis) {
					chap = new ChapterLink();
					chap.name = link.text().trim();
					// Each chapter link is moved onto the host of the catalogue URL.
					chap.url = replaceUrlHost(link.absUrl("href"), host);
					chapters.add(chap);
				}
			}
		}
	}

	@Override
	protected SiteResponse fetchUrl(String url, int catalog, String agent) throws IOException {
		SiteResponse res;
		// Only the finished-book list needs special handling, and every other URL goes through the
		// base fetch.
		if (!url.contains("/ShowBookOver.aspx")) {
			res = super.fetchUrl(url, catalog, agent);
		} else {
			String cur_page = Uri.parse(url)
					.getQueryParameter("weakapp_page");
			int cur_page0;
			if (cur_page == null || cur_page.trim().length() == 0) {
				cur_page0 = 1;
			} else {
				cur_page0 = Integer.parseInt(cur_page);
			}
			// Page 1 is an ordinary GET.
			if (cur_page0 == 1) {
				res = super.fetchUrl(url, catalog, agent);
			} else {
				// later pages are fetched by posting the saved view state back to the form
				SharedPreferences prefs = getContext().getSharedPreferences("tw.example.easyreader.SITES", Context.MODE_PRIVATE);
				String viewstate = prefs.getString("www.999wx.com___VIEWSTATE", "");
				// Page N posts N-1 as the pager input and N as the event argument. Requesting page
				// 3, for example, posts "2" and "3" together with the view state saved while
				// parsing page 2.
				res = this.execute(new SiteRequest.RequestBuilder()
						.setUrl("http://www.999wx.com/Book/ShowBookOver.aspx")
						.setReferrer(url)
						.addFormParam(new FormParam("__VIEWSTATE", viewstate),
								new FormParam("_ctl0:pager_input", Integer.toString(cur_page0 - 1)),
								new FormParam("__EVENTTARGET", "_ctl0:pager"),
								new FormParam("__EVENTARGUMENT", Integer.toString(cur_page0)))
						.build()
				);
			}
		}
		return res;
	}

	@Override
	public String getEncoding() {
		// Pages from this site are declared as GB2312.
		return "gb2312";
	}

	@Override
	protected String buildChapterUrl(String chapUrl) {
		// Chapter URLs are always moved to plain http on the site's main host.
		chapUrl = replaceHost(chapUrl, "http", "www.999wx.com");
		return chapUrl;
	}

	@Override
	protected String buildContentUrl(String contentUrl) {
		contentUrl = replaceUrlHost(contentUrl, "www.999wx.com");
		return contentUrl;
	}

	@Override
	protected String buildSearchUrl(String bookUrl) {
		List<String> segs = Uri.parse(bookUrl).getPathSegments();
		// The third path segment is the book id, so /article/0/123/Default.shtml gives
		// /Book/123.aspx.
		String url = "http://www.999wx.com/Book/" + segs.get(2) + ".aspx";
		return url;
	}

	@Override
	public String getBookId(String url) {
		List<String> segs = Uri.parse(url).getPathSegments();
		// Four or more segments are required. /article/0/123/Default.shtml gives "0_123", and
		// shorter paths give null.
		return segs.size() <= 3 ? null : segs.get(1) + "_" + segs.get(2);
	}

	@Override
	public String resolveUrl(String url) {
		String bookdir = null, bookid = null;
		List<String> segs = Uri.parse(url).getPathSegments();
		// Only paths that start with "article" and have at least three segments resolve. The
		// directory and id are taken from segments two and three.
		if (segs.size() >= 3) {
			String p = segs.get(0);
			if (p.equalsIgnoreCase("article")) {
				bookid = segs.get(2);
				bookdir = segs.get(1);
			}
		}
		String result = null;
		if (bookid != null) {
			if (bookdir == null) {
				bookdir = "0";
				if (bookid.length() > 3) {
					bookdir = bookid.substring(0, bookid.length() - 3);
				}
			}
			result = "http://www.999wx.com/article/" + bookdir + "/" + bookid + "/Default.shtml";
		}
		return result;
	}

	@Override
	protected SiteResponse fetchByUrl(String url) throws IOException {
		final SharedPreferences prefs = getContext().getSharedPreferences("tw.example.easyreader.SITES", Context.MODE_PRIVATE);
		String cur_page = Uri.parse(url).getQueryParameter("weakapp_page");
		// A missing or blank page number counts as page 1.
		if (cur_page == null || cur_page.trim().length() == 0)
			cur_page = "1";
		final String viewstate = prefs
				.getString(getSiteTag() + "_VIEWSTATE", null);
		final String ctl0 = prefs.getString(getSiteTag()+"_CTL0", null);
		// The request asks for the page after the one in the URL and tags itself with that number,
		// so `parseSearchResults` can compute the following page from the tag.
		final int next_page = Integer.parseInt(cur_page) + 1;
		// search result pages are fetched by posting the saved form state back to the search page
		final SiteResponse res = this.execute(new SiteRequest.RequestBuilder()
				.setUrl("http://www.999wx.com/Book/Search.aspx")
				.setReferrer("http://www.999wx.com/Book/Search.aspx")
				.setTag("http://www.999wx.com/Book/Search.aspx?weakapp_page=" + next_page)
				.addFormParam(new FormParam("__VIEWSTATE", viewstate), new FormParam("_ctl0:WsKeyWord", ctl0),
						new FormParam("_ctl0:pager_input", cur_page), new FormParam("__EVENTTARGET", "_ctl0:pager"),
						new FormParam("__EVENTARGUMENT", Integer.toString(next_page)))
				.build()
		);
		return res;
	}

}
