/*
 * Adapts one novel site to the NovelSite base class. It posts the search form and scrapes result
 * lists, ranking lists, chapter tables and chapter bodies from the site's HTML. It also maps the
 * several URL shapes it accepts onto one canonical book URL. Books are keyed by a numeric id, and
 * the canonical URL puts that id under a directory made from the id minus its last three digits;
 * search parsing, list parsing, resolveUrl and transformUrl each repeat that rule, so a change
 * must be made in every place. Search results and the item-list layout of parseNovelList share the
 * same markup and the same next-page rule.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class HeiheiSource extends NovelSite {

	HeiheiSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected int getSiteIndex() {
		return 26;
	}

	@Override
	protected String getSiteTag() {
		return "www.heihei66.com";
	}

	@Override
	protected String getSiteName() {
		return "有意思書院";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.heihei66.com/101/101271/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String getUserAgent() {
		return getDesktopUserAgent();
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean convert) {
		Element e = doc.select("div.title > h1").first();
		// Strips the latest-chapters suffix and any book-title brackets from the heading's own
		// text; returns null when the page has no such heading.
		return e == null ? null : e.ownText().trim().replace("最新章节", "").replaceAll("《|》", "");
	}

	@Override
	protected void search(int type, String page, String key, boolean convert, NovelPageResult result) throws IOException {
		Context context = getContext();

		// When convert is set, the key goes through ChineseConverter (second argument false)
		// before it is posted.
		if (convert) {
			ChineseConverter converter = ChineseConverter.getInstance(context);
			key = converter.convert(key, false);
		}

		String u = "https://www.heihei66.com/modules/article/search.php";
		// Type 1 searches by book name; every other value searches by author.
		String type1 = type == 1 ? "articlename" : "author";
		// Redirects are not followed, so a 307 reaches the retry logic below as a response instead
		// of being chased.
		SiteRequest request = new SiteRequest.RequestBuilder().setUrl(u).addFormParam(new FormParam("searchtype", type1), new FormParam("searchkey", key), new FormParam("Submit", " 搜 索 ")).setFollowRedirects(false).build();
		SiteResponse resp = execute(request);

		// The site may answer with a temporary redirect or timeout; retry after a short pause
		if (!resp.isSuccessful() && resp.code() == 307) {
			SystemClock.sleep(1000);
			resp = execute(request);

			// Only a 408 on the second attempt earns a third try; any other failure falls through
			// to the error report.
			if (resp.code() == 408) {
				SystemClock.sleep(1000);
				resp = execute(request);
			}
		}

		if (!resp.isSuccessful()) {
			result.err = true;
			// For a response with message X and status 404, errmsg becomes "X (404)".
			result.errmsg = resp.message() + " (" + resp.code() + ")";
		} else {
			parseSearchResults(resp, result);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
		// A page containing the verification marker sets verify and stops, leaving novels
		// untouched.
		if (isVerifyPage(resp)) {
			result.verify = true;
			return;
		}

		String html = resp.getBodyString();
		Document doc = HtmlParser.parse(html, resp.getFinalUrl());
		Elements eArr = doc.select("ul.chart-dashed-list > li");

		// With no result items, the site's message block is reported as the error; if that block
		// is also absent, the result stays empty and err stays unset.
		if (eArr.size() <= 0) {
			Element e = doc.select("div.block > div.blockcontent").first();
			if (e != null) {
				result.err = true;
				result.errmsg = e.text().trim();
			}
		} else {
			// m1 takes the digits after "ba" in a link, so a href containing ba101271 gives bid
			// 101271. m2 is greedy, so text "A/B/C" splits at the last slash into author "A/B" and
			// category "C".
			Pattern p1 = Pattern.compile("ba(\\d+)");
			Pattern p2 = Pattern.compile("(.*)/(.*)");
			Matcher m1 = p1.matcher("");
			Matcher m2 = p2.matcher("");

			for (Element item : eArr) {
				Element e = item.select("div.htitle > h2 > a").first();
				if (e == null) {
					continue;
				}

				Novel novel = new Novel(this);
				novel.name = e.text().trim();

				String h = e.absUrl("href");
				String bid = m1.reset(h).find()? m1.group(1) : null;

				// Items whose link carries no ba-number are skipped, since no canonical URL can be
				// built for them.
				if (bid == null) {
					continue;
				}

				// The directory is the id without its last three digits: 101271 gives 101, so the
				// URL ends /101/101271/. Ids of three digits or fewer, such as 271, use directory
				// 0.
				String idx = "0";
				if (bid.length() > 3) {
					idx = bid.substring(0, bid.length() - 3);
				}
				novel.url = "https://www.heihei66.com/" + idx + "/" + bid + "/";

				e = item.select("p.info").first();
				if (e != null) {
					novel.intro = e.text().trim();
				}

				e = item.select("p.author").first();
				if (e != null) {
					if (m2.reset(e.text()).find()) {
						novel.author = m2.group(1);
						novel.category = m2.group(2);
					}
				}

				e = item.select("p > a > img").first();
				if (e != null) {
					novel.cover = e.absUrl("src");
				}

				result.novels.add(novel);
			}

			// Paging is only looked for when more than one novel was found. The explicit next link
			// is preferred, otherwise the last page link is used. The link is dropped if it points
			// at the current URL or is labelled 1, which would loop back.
			if (result.novels.size() > 1) {
				Element e = doc.select("div.pagelink > a.next").first();
				if (e == null) {
					e = doc.select("div.pagelink > a").last();
				}

				if (e != null && !e.absUrl("href").equals(resp.getFinalUrl()) && !e.text().trim().equals("1")) {
					result.nextpageurl = e.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseContent(String u, String reqHeader, SiteResponse resp, boolean fullimg, boolean inlineimg, boolean save, ChapterContent chapcache, String segfile, ContentResult result)
		throws IOException {
			
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		// Only div#content is read; without it the page is flagged unexpected and chapcache is
		// left unchanged.
		Element e = doc.select("div#content").first();

		if (e == null) {
			result.unexpected = true;
		} else {
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher("");

			// Links and every div except image wrappers (divimage) are removed before cleaning, so
			// image blocks survive for fixImages.
			e.select("a").remove();
			e.select("div:not(.divimage)").remove();

			cleanElement(e, true);
			fixImages(e, reqHeader, fullimg, inlineimg, segfile, chapcache, true);
			// Carriage returns and line feeds are stripped from the final HTML, which joins its
			// lines into one string.
			m.reset(e.html()).find();
			chapcache.content = m.replaceAll("");
		}
	}

	@Override
	protected void parseNovelList(String u, Document doc, SiteResponse resp, NovelListResult result) {
		// Two list layouts are handled, and the ranking table is tried first; the fallback is the
		// same item list that search results use.
		Elements arr = doc.select("div#content div#booklist > table > tbody > tr");

		if (arr.isEmpty()) {
			arr = doc.select("ul.chart-dashed-list > li");
			if (arr.isEmpty()) {
				// With neither layout present, the method returns with no novels and no next page.
				return;
			}

			Pattern p1 = Pattern.compile("ba(\\d+)");
			Pattern p2 = Pattern.compile("(.*)/(.*)");
			Matcher m1 = p1.matcher("");
			Matcher m2 = p2.matcher("");

			for (Element item : arr) {
				Element e = item.select("div.htitle > h2 > a").first();
				if (e == null) {
					continue;
				}

				Novel bk = new Novel(this);
				bk.name = e.text().trim();

				String h = e.absUrl("href");
				String bid = m1.reset(h).find()? m1.group(1) : null;

				if (bid == null) {
					continue;
				}

				String idx = "0";
				if (bid.length() > 3) {
					idx = bid.substring(0, bid.length() - 3);
				}
				bk.url = "https://www.heihei66.com/" + idx + "/" + bid + "/";

				e = item.select("p.info").first();
				if (e != null) {
					bk.intro = e.text().trim();
				}

				e = item.select("p.author").first();
				if (e != null) {
					if (m2.reset(e.text()).find()) {
						bk.author = m2.group(1);
						bk.category = m2.group(2);
					}
				}

				e = item.select("p > a > img").first();
				if (e != null) {
					bk.cover = e.absUrl("src");
				}

				result.novels.add(bk);
			}

		} else {
			if (arr.size() > 1) {
				// First row is the table header
				arr.remove(0);

				Pattern p = Pattern.compile("ba(\\d+)");
				Matcher m = p.matcher("");

				for (Element i : arr) {
					Elements a = i.children();

					// Cell order is 0 category, 1 title link, 2 intro, 3 author, 4 update time;
					// rows with fewer than six cells are ignored.
					if (a.size() >= 6) {
						Element e = a.get(1).select("a").first();
						if (e != null) {
							Novel bk = new Novel(this);
							bk.name = e.text().trim();

							String h = e.absUrl("href");
							String bid = m.reset(h).find()? m.group(1) : null;

							if (bid == null) {
								continue;
							}

							String idx = "0";
							if (bid.length() > 3) {
								idx = bid.substring(0, bid.length() - 3);
							}
							bk.url = "https://www.heihei66.com/" + idx + "/" + bid + "/";

							bk.intro = a.get(2).text().trim();
							bk.author = a.get(3).text().trim();
							bk.update = a.get(4).text().trim();
							bk.category = a.get(0).text().trim();
							result.novels.add(bk);
						}
					}
				}
			}
		}

		// Here arr is either the item list or the table rows left after the header was removed, so
		// a table with a header and only one row gets no paging.
		if (arr.size() > 1) {
			if (result.novels.size() > 1) {
				Element e = doc.select("div.pagelink > a.next").first();
				if (e == null) {
					e = doc.select("div.pagelink > a").last();
				}

				if (e != null && !e.absUrl("href").equals(resp.getFinalUrl()) && !e.text().trim().equals("1")) {
					result.nextpageurl = e.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String reqHeader, SiteResponse resp, String segfile, List<ChapterLink> dest, FetchStatus status) {
		// Every link in the chapter table becomes a chapter, in page order, with its scheme and
		// host rewritten to those of reqHeader.
		Elements arr = doc.select("table#contenttable > tbody > tr > td > a");

		if (!arr.isEmpty()) {
			Uri uri = Uri.parse(reqHeader);
			String host = uri.getHost();
			String scheme = uri.getScheme();

			for (Element e : arr) {
				ChapterLink cap = new ChapterLink();
				cap.name = e.text();
				cap.url = replaceHost(e.absUrl("href"), scheme, host);
				dest.add(cap);
			}
		}
	}

	@Override
	protected boolean isVerifyPage(SiteResponse resp) {
		// Detects the site's verification challenge by a marker string in the body.
		return resp.getBodyString().contains("security_verify_data");
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String u) {
		// Chapter URLs are forced onto the https www host.
		String host = "www.heihei66.com";
		String scheme = "https";
		return replaceHost(u, scheme, host);
	}

	@Override
	protected String buildContentUrl(String u) {
		String host = "www.heihei66.com";
		String scheme = "https";
		return replaceUrlScheme(replaceUrlHost(u, host), scheme);
	}

	@Override
	protected String buildSearchUrl(String u) {
		String scheme = "https";
		// Takes the book id from the last path segment and builds the mobile info page for it,
		// e.g. id 101271 gives info-101271/ on the mobile host.
		String bid = Uri.parse(u).getLastPathSegment();
		return scheme + "://m.heihei66.com/info-" + bid + "/";
	}

	@Override
	public String getBookId(String u) {
		// Joins the first two path segments, so /101/101271/ gives 101_101271; the URL must have
		// at least two segments.
		Uri uri = Uri.parse(u);
		List<String> path = uri.getPathSegments();
		String bid0 = path.get(0);
		String bid1 = path.get(1);
		return bid0 + "_" + bid1;
	}

	@Override
	public String resolveUrl(String u) {
		Uri uri = Uri.parse(u);
		List<String> pathlist = uri.getPathSegments();
		String bid = null;
		String idx = null;

		// The accepted shapes are checked on the lowercased first segment. They are ba101271
		// (digits after ba), info-101271 or wapbook-101271 (digits after the dash), modules with
		// an id query parameter, or two all-digit segments such as /101/101271/. Anything else
		// returns null.
		if (pathlist.size() >= 1) {
			String path = pathlist.get(0).toLowerCase();

			if (path.startsWith("ba")) {
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(path);
				if (m.find()) {
					bid = m.group();
				}
			} else if (path.startsWith("info-") || path.startsWith("wapbook-")) {
				Pattern p = Pattern.compile("\\-(\\d+)");
				Matcher m = p.matcher(path);
				if (m.find()) {
					bid = m.group(1);
				}
			} else if (path.equalsIgnoreCase("modules")) {
				bid = uri.getQueryParameter("id");
			} else if (pathlist.size() >= 2) {
				String n = pathlist.get(0);
				String b = pathlist.get(1);
				boolean t = TextUtils.isDigitsOnly(n) && TextUtils.isDigitsOnly(b);
				if (t) {
					bid = b;
					// For the two-segment shape, the given directory is kept instead of being
					// derived from the id.
					idx = path;
				}
			}
		}

		if (bid == null) {
			return null;
		} else {
			// Otherwise the directory is derived: id 101271 gives /101/101271/, and id 271 gives
			// /0/271/.
			if (idx == null) {
				idx = "0";
				if (bid.length() > 3) {
					idx = bid.substring(0, bid.length() - 3);
				}
			}
			return "https://www.heihei66.com/" + idx + "/" + bid + "/";
		}
	}

	@Override
	public String transformUrl(String u, boolean convert) {
		// Builds the cover image URL from the book id, so /101/101271/ gives
		// image/101/101271/101271s.jpg.
		String bid = Uri.parse(u).getLastPathSegment();
		String idx = "0";
		if (bid.length() > 3) {
			idx = bid.substring(0, bid.length() - 3);
		}
		return "https://www.heihei66.com/files/article/image/" + idx + "/" + bid + "/" + bid + "s.jpg";
	}

}
