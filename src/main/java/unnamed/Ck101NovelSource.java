/*
 * Scrapes a novel site that has a desktop host and a w. mobile host. searchBook encodes the
 * keyword in GBK and tries the desktop search first, and parseSearchResults tells three replies
 * apart by their final URL: a mobile result list, a /book/ page, or a desktop result table. Book
 * ids come from the last path segment, and buildChapterUrl, buildSearchUrl and transformUrl
 * rebuild their URLs from that id. Requests from buildRequestFor use the gbk charset, while
 * getEncoding reports big5.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Ck101NovelSource extends NovelSite {
	public Ck101NovelSource(Context context, NovelSiteConfig conf) {
		super(context, conf);
	}

	@Override
	protected String getSiteTag() {
		return "www.ck101.org";
	}

	@Override
	protected String getSiteName() {
		return "卡提諾小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.ck101.org/book/28438.html";
	}

	@Override
	protected boolean isDefaultDisplay() {
		return true;
	}

	@Override
	protected String getUserAgent() {
		return getDesktopUserAgent();
	}

	@Override
	protected int getTimeoutMs() {
		// Requests to this site get 90 seconds before timing out.
		return 90 * 1000;
	}

	@Override
	public String getEncoding() {
		return "big5";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse res, boolean tradSimp) {
		Element el = doc.select("div.info > h1").first();
		if (el == null)
			return null;
		return el.text().trim();
	}

	@Override
	protected void search(int page, String scope, String keyword, boolean tradSimp, NovelPageResult result) throws IOException {
		SiteResponse res = searchBook(keyword, tradSimp);

		parseSearchResults(res, result);
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Novel novel;
		Element el;
		// A final host of w.ck101.org means the mobile form answered; each p.line needs at least
		// three links, read as category, title and author.
		if (Uri.parse(response.getFinalUrl()).getHost().equalsIgnoreCase("w.ck101.org")) {
			Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
			Elements elements = doc.select("div.cover > p.line");
			if (elements.isEmpty())
				return;
			for (Element item : elements) {
				Elements els = item.select("a");
				if (els.size() < 3)
					continue;
				novel = new Novel(this);
				novel.name = els.get(1).text().trim();
				novel.url = els.get(1).absUrl("href");
				novel.author = els.get(2).text().trim();
				novel.category = els.get(0).text().trim().replaceAll("\\[|\\]", "");
				result.novels.add(novel);
			}
			return;
		}

		// When the search ended on a /book/ page, that page becomes the only result, and its
		// charset is set to big5 before the body is read.
		List<String> segments = Uri.parse(response.getFinalUrl()).getPathSegments();
		if (segments.size() >= 1 && segments.get(0).equalsIgnoreCase("book")) {
			response.setCharset("big5");
			Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
			novel = new Novel(this);
			novel.url = response.getFinalUrl();
			novel.name = parseTitle(doc, response, false);
			el = doc.select("div.con_limg > img").first();
			if (el != null)
				novel.cover = el.absUrl("src");
			el = doc.select("div.info > div.r_cons").first();
			if (el != null)
				novel.intro = el.text();
			el = doc.select("div.info > p.author > a[href*=authorarticle]").first();
			if (el != null)
				novel.author = el.text();
			result.novels.add(novel);
			return;
		}

		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

		// The first row is a header, so a table with one row or none has no results; rows need six
		// cells, and cells 0, 1, 2 and 4 give link, intro, author and update.
		Elements elements = doc.select("table.grid > tbody > tr");
		if (elements.size() <= 1)
			return;
		elements.remove(0);

		for (Element item : elements) {
			List<Element> children = item.children();
			if (children.size() >= 6) {
				el = item.child(0).select("a").first();
				if (el == null)
					continue;

				novel = new Novel(this);
				novel.name = el.text();
				novel.url = el.absUrl("href");
				novel.intro = item.child(1).text();
				novel.author = item.child(2).text();
				novel.update = item.child(4).text();
				result.novels.add(novel);
			}
		}

		// The a.next link is preferred over the last pager link; a link back to the current page
		// or one reading "1" ends paging, since following it would restart the list.
		if (result.novels.size() > 1) {
			el = doc.select("div.pagelink > a.next").first();
			if (el == null)
				el = doc.select("div.pagelink > a").last();
			if (el == null || el.absUrl("href").equals(response.getFinalUrl()) || el.text().trim().equals("1"))
				return;
			result.nextpageurl = el.absUrl("href");
		}
	}

	@Override
	protected void parseContent(String url, String chapterId, SiteResponse response, boolean tradSimp, boolean trim, boolean imgInTxt,
	                            ChapterContent chapterContent, String encodedUrl, ContentResult contentResult) throws IOException {
		String content = response.getBodyString();

		Document doc = HtmlParser.parse(content, response.getFinalUrl());

		Element el = doc.select("div#content").first();
		if (el == null) {
			contentResult.unexpected = true;
			return;
		}

		// The matcher starts on an empty string and is reset on the final HTML, where it removes
		// every CR and LF.
		Matcher m = Pattern.compile("\r|\n").matcher("");
		cleanElement(el, false);

		fixImages(el, chapterId, tradSimp, trim, encodedUrl, chapterContent, true);
		String text = el.html();
		text = m.reset(text).replaceAll("");

		chapterContent.content = text;
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
		Novel novel;
		Elements elements;
		Element el;

		// Two layouts are handled: one box per novel under div#alistbox, or a ul row list whose
		// first li is a header; the row list returns before any next-page link is read.
		elements = doc.select("div#alist > div#alistbox");
		if (elements.isEmpty()) {
			elements = doc.select("div#articlelist > ul > li");
			if (elements.size() <= 1)
				return;
			elements.remove(0);
			for (Element item : elements) {
				List<Element> children = item.children();
				// Rows need seven cells: 0 category, 1 link, 2 author, 3 intro and 6 update.
				if (children.size() >= 7) {
					el = item.child(1).select("a").first();
					if (el == null)
						continue;

					novel = new Novel(this);
					novel.name = el.text();
					novel.url = el.absUrl("href");
					novel.category = item.child(0).text();
					novel.author = item.child(2).text();
					novel.intro = item.child(3).text().trim();
					novel.update = item.child(6).text().trim();
					result.novels.add(novel);
				}
			}
			return;
		}

		for (Element item : elements) {
			el = item.select("div.info > div.title > h2 > a").first();
			if (el == null)
				continue;

			novel = new Novel(this);
			// Book-title brackets are removed, e.g. 《書名》 becomes 書名.
			novel.name = el.text().trim().replaceAll("《|》", "");
			novel.url = el.absUrl("href");
			el = item.select("div.info > div.title > span > a").first();
			if (el != null)
				novel.author = el.text().trim();
			el = item.select("div.info > div.intro").first();
			if (el != null)
				novel.intro = el.text().trim();
			el = item.select("div.pic > a > img").first();
			if (el != null)
				novel.cover = el.absUrl("src");
			result.novels.add(novel);
		}

		if (result.novels.size() > 1) {
			el = doc.select("div.pagelink > a.next").first();
			if (el == null)
				el = doc.select("div.pagelink > a").last();
			if (el == null || el.absUrl("href").equals(response.getFinalUrl()) || el.text().trim().equals("1"))
				return;
			result.nextpageurl = el.absUrl("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response, String opt, List<ChapterLink> chapters, FetchStatus status) {
		Elements elements = doc.select("dl.book_article_listtext > dd > a");
		if (elements.isEmpty())
			return;

		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String scheme = uri.getScheme();

		for (Element item : elements) {
			ChapterLink link = new ChapterLink();
			link.name = item.text();
			String s = item.absUrl("href");
			// Each chapter link is given the scheme and host of the requested URL, so chapters are
			// fetched from the host the list came from.
			link.url = replaceHost(s, scheme, host);
			chapters.add(link);
		}
	}

	// searches the desktop site first and falls back to the mobile form on 404
	private SiteResponse searchBook(String keyword, boolean trans) throws IOException {
		Context context = getContext();
		if (trans)
			keyword = ChineseConverter.getInstance(context).convert(keyword, false);

		// The keyword is encoded in GBK to match ie=gbk; an UnsupportedEncodingException is an
		// IOException and propagates to the caller.
		String query = URLEncoder.encode(keyword, "gbk");
		String url = "https://www.ck101.org/modules/article/search.php?ie=gbk&searchkey=" + query;

		SiteResponse httpResponse = execute(new SiteRequest.RequestBuilder()
				.setCharset("gbk")
				.setUrl(url)
				.build());
		// Waits one second before the mobile fallback; the mobile form posts the keyword as the
		// searchkey parameter with a gbk request charset.
		if (httpResponse.code() == 404) {
			SystemClock.sleep(1000);
			url = "https://w.ck101.org/modules/article/waps.php";
			httpResponse = execute(new SiteRequest.RequestBuilder()
					.setUrl(url)
					.setCharset("gbk")
					.addFormParam(new FormParam("searchtype", "articlename"),
							new FormParam("searchkey", keyword),
							new FormParam("submit", ""))
					.build());
		}

		return httpResponse;
	}

	@Override
	protected String buildChapterUrl(String body) {
		return "https://www.ck101.org/0/" + getBookId(body) + "/";
	}

	@Override
	protected String buildContentUrl(String body) {
		return replaceUrlScheme(body, "https");
	}

	@Override
	protected String buildSearchUrl(String body) {
		String id = getBookId(body);
		// A known id is sent to the mobile info page; otherwise the input is returned unchanged.
		if (id != null)
			body = "https://w.ck101.org/info-" + id + "/";
		return body;
	}

	@Override
	public String transformUrl(String url, boolean cover) {
		String id = getBookId(url);
		// The cover directory is the id without its last three digits, or 0 for ids of three
		// digits or fewer, e.g. id 28438 gives .../files/article/image//28/28438/28438s.jpg.
		int m = id.length();
		String dir;
		if (m > 3)
			dir = id.substring(0, m - 3);
		else
			dir = "0";
		url = "https://www.ck101.org/files/article/image//" + dir + "/" + id + "/" + id + "s.jpg";
		return url;
	}

	@Override
	public String getBookId(String url) {
		// e.g. /book/28438.html gives 28438; any other last segment is returned with ".html"
		// removed.
		return Uri.parse(url).getLastPathSegment().replace(".html", "");
	}

	@Override
	public String resolveUrl(String url) {
		String id = null;
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 1) {
			String s1 = segments.get(0).toLowerCase();
			// info-{id} and wapbook-{id} paths give the first number after a dash, e.g.
			// /info-28438/ gives 28438.
			if (s1.startsWith("info-") || s1.startsWith("wapbook-")) {
				Pattern p = Pattern.compile("\\-(\\d+)");
				Matcher matcher = p.matcher(s1);
				if (matcher.find())
					id = matcher.group(1);
			} else if (s1.equalsIgnoreCase("wlogin.php")) {
				// wlogin.php carries the real target in its url query parameter, which is resolved
				// by this same method.
				url = resolveUrl(uri.getQueryParameter("url"));
				return url;
			} else if (s1.equalsIgnoreCase("book")) {
				// A /book/ URL is already in canonical form and is returned unchanged.
				return url;
			} else if (s1.equalsIgnoreCase("modules")) {
				// Module URLs carry the id as bid, or as id when bid is absent.
				id = uri.getQueryParameter("bid");
				if (id == null)
					id = uri.getQueryParameter("id");
			} else if (segments.size() >= 2) {
				if (s1.equalsIgnoreCase("down")) {
					Pattern p = Pattern.compile("\\d+");
					Matcher matcher = p.matcher(segments.get(1));
					if (matcher.find())
						id = matcher.group();
				} else if (UrlUtils.isDigitsOnly(s1) && UrlUtils.isDigitsOnly(segments.get(1))) {
					id = segments.get(1);
				}
			}
		}

		if (id == null)
			url = null;
		else
			url = "https://www.ck101.org/book/" + id + ".html";

		return url;
	}

	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException {
		// Requests built here are always decoded as gbk.
		return new SiteRequest.RequestBuilder()
				.setUrl(url)
				.setCharset("gbk")
				.build();
	}
}
