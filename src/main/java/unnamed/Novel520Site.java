/*
 * Adapts one novel website to the shared NovelSite flow: it runs searches, parses result and
 * book-list pages, reads chapter lists in two page layouts, and extracts chapter text. Search is a
 * two-step chain: a script request first yields a session id, and that id is then used to query
 * the site's custom search endpoint. When a chapter page lacks the desktop content block, content
 * parsing and fetchVerified both rebuild the chapter URL on the mobile host and request it again.
 * The URL helpers map chapter, content and book links onto fixed hosts. Cookies are required, and
 * addHeaders strips selected entries before requests go out.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Novel520Site extends NovelSite {

	public Novel520Site(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	public int getSiteIndex() {
		return 35;
	}

	@Override
	protected String getSiteTag() {
		return "www.520xs.com";
	}

	@Override
	protected String getSiteName() {
		return "520 小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.520xs.la/17364/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean isChapter) {
		// When several matching headings exist, the last one is used as the title.
		Element title = doc.select("div.title > h1").last();
		if (title == null) {
			return null;
		} else {
			// The title is converted only for traditional Chinese, whichever page type is parsed.
			boolean convertChinese = isTraditionalChinese();
			ChineseConverter conv = ChineseConverter.getInstance(getContext());
			return convertChinese ? conv.convert(title.text().trim(), true) : title.text().trim();
		}
	}

	@Override
	protected void search(int offset, String encoding, String keyword, boolean convertChinese,
			NovelPageResult result) throws IOException {
		// The common script is requested only to find a search session id. The id is taken from
		// the "s" query parameter of the final URL after redirects, or else from a "sid=<digits>"
		// match in the body.
		SiteResponse response = execute(new SiteRequest.RequestBuilder()
			.setUrl("http://www.520xs.la/js/common.js").setReferrer("http://www.520xs.la/")
			.build()
		);
		if (isVerifyPage(response)) {
			result.verify = true;
		} else if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		} else {
			String json = response.getBodyString();
			Uri url = Uri.parse(response.getFinalUrl());
			String sid = url.getQueryParameter("s");
			if (sid == null || sid.trim().length() == 0) {
				Pattern pattern = Pattern.compile("sid=(\\d+)");
				Matcher matcher = pattern.matcher(json);
				// With no regex match, sid keeps its earlier value, and the search host falls back
				// to the fixed search URL set on the next line.
				sid = matcher.find() ? matcher.group(1) : sid;
				url = Uri.parse("http://so.520xs.la/cse/search");
			}
			if (sid == null) {
				result.unexpected = true;
				return;
			}
			if (convertChinese) {
				ChineseConverter conv = ChineseConverter.getInstance(getContext());
				keyword = conv.convert(keyword, false);
			}
			// The keyword is percent-encoded as GBK bytes, and the host comes from the redirect
			// target or the fallback.
			String searchUrl = "http://" + url.getHost() + "/cse/search?s=" + sid +
					"&q=" + URLEncoder.encode(keyword, "gbk") + "&nsid=0";
			if (isSearchByDate())
				searchUrl += "&srt=dateModified";
			// Result pages are decoded as UTF-8, even though the query itself was GBK-encoded.
			response = execute(new SiteRequest.RequestBuilder().setUrl(searchUrl)
					.setReferrer("http://www.520xs.la/").setCharset("utf8").build()
			);
			if (!response.isSuccessful()) {
				result.err = true;
				result.errmsg = response.message() + " (" + response.code() + ")";
			} else {
				parseSearchResults(response, result);
			}
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Elements items = doc.select("div.result-list > div.result-item");
		if (items.isEmpty()) {
			return;
		}
		// The novel link sits in the first child's onclick handler; for window.location='X', group
		// 1 yields X. A single matcher is reset for each item instead of being recompiled.
		Pattern pattern = Pattern.compile("window\\.location='([^']+)'");
		Matcher matcher = pattern.matcher("");
		for (Element item : items) {
			matcher.reset(item.child(0).attr("onclick"));
			if (!matcher.find()) {
				continue;
			}
			Novel novel = new Novel(this);
			novel.url = matcher.group(1);
			Element img = item.select("div > img").first();
			// Placeholder images ending in nocover.jpg or noimg.jpg leave the cover unset.
			if (img != null && !img.absUrl("src").endsWith("nocover.jpg")
					&& !img.absUrl("src").endsWith("noimg.jpg"))
				novel.cover = img.absUrl("src");
			Element title = item.select("div > h3").first();
			// Items without an h3 heading are dropped, even though their URL was already parsed.
			if (title == null)
				continue;
			novel.name = title.text().trim();
			Element p = item.select("p").first();
			if (p != null)
				novel.intro = p.text().trim();
			Element genres = item.select("div.result-game-item-info").first();
			if (genres != null) {
				// Author comes from the last span of the first info child, and category from the
				// last span of the second; either is skipped if that child is absent.
				if (genres.children().size() > 0) {
					Element e = genres.child(0).select("span").last();
					if (e != null)
						novel.author = e.text().trim();
				}
				if (genres.children().size() > 1) {
					Element e = genres.child(1).select("span").last();
					if (e != null)
						novel.category = e.text().trim();
				}
			}
			result.novels.add(novel);
		}
		// A next page is offered only when more than one novel was found and the loading marker
		// span is present. It targets the search API at p=1, re-encoding the q parameter read back
		// from the response; if the encoding is rejected, nextpageurl is left unchanged.
		if (result.novels.size() > 1) {
			Element loadmore = doc.select("div.s_bottom > span:contains(加载中)").first();
			if (loadmore != null) {
				String q = response.findQueryParameter("q", getEncoding());
				String s = response.getQueryParameter("s");
				try {
				result.nextpageurl = "http://" + response.getHost() + "/api/customsearch/searchwap?q=" +
						URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=1&nsid=0";
				if (isSearchByDate())
					result.nextpageurl += "&srt=dateModified";
				} catch (UnsupportedEncodingException e) {}
			}
		}
	}

	@Override
	protected void parseContent(String novelId, String chapterId, SiteResponse response,
			boolean hideImages, boolean allowRestore, boolean allowReuse,
			ChapterContent chapter, String cachePath, ContentResult result) throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// div.con_txt is the desktop layout. When it is missing on a non-mobile page, the mobile
		// page is fetched and div.articlecon is tried instead.
		Element content = doc.select("div.con_txt").first();
		if (content == null) {
			if (!Uri.parse(response.getFinalUrl()).getHost().equals("m.520xs.la")) {
				String mobileUrl = replaceUrlHost(chapterId, "m.520xs.la");
				String lastPathSegment = Uri.parse(mobileUrl).getLastPathSegment();
				// The first replace appends .html to the last segment and the second removes the
				// slash after it. For example, a mobile URL ending /12/345/ becomes /12/345.html.
				mobileUrl = mobileUrl.replace(lastPathSegment, lastPathSegment + ".html")
						.replace("html/", "html");
				response = execute(new SiteRequest.RequestBuilder().setUrl(mobileUrl)
						.setCharset("utf8").build()
				);
				// If the mobile request fails, doc stays the desktop page, so the articlecon
				// lookup below runs on that page.
				if (response.isSuccessful())
					doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
			}
			content = doc.select("div.articlecon").first();
			if (content == null) {
				result.unexpected = true;
				return;
			}
		}
		// Anchors are removed before cleaning, so no link text ends up in the stored chapter HTML.
		content.select("a").remove();
		cleanElement(content, true);
		fixImages(content, chapterId, hideImages, allowRestore, cachePath, chapter, true);
		chapter.content = stripSeparators(content.html());
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse response,
			NovelListResult result) {
		Elements ss = doc.select("div.book_list > ul > li");
		if (ss.isEmpty())
			return;
		for (Element s : ss) {
			Element title = s.select("dl.info > dt > a").first();
			if (title == null)
				continue;
			Novel novel = new Novel(this);
			novel.name = title.text();
			novel.url = title.absUrl("href");
			Element author = s.select("dd > span").first();
			if (author != null)
				novel.author = author.text().trim();
			Element img = s.select("div.imgbox img").first();
			// The cover comes from the _src attribute, not src.
			if (img != null)
				novel.cover = img.attr("_src");
			Element intro = s.select("dd.desc").first();
			if (intro != null)
				novel.intro = intro.text().trim();
			result.novels.add(novel);
		}
		if (result.novels.size() > 1) {
			Element e = doc.select("div.pages > a.next").first();
			if (e != null)
				result.nextpageurl = e.absUrl("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String novelUrl, SiteResponse response,
			String cachePath, List<ChapterLink> chapters, FetchStatus status) {
		// The first layout is a dl list of headings and links. If it is absent, links in td.ccss
		// cells are used: each link gets the novel URL's host, and ".html" is replaced by "/", so
		// /12/345.html becomes /12/345/.
		Element div = doc.select("div.list > dl").first();
		if (div == null) {
			Elements ccss = doc.select("td.ccss > a");
			if (ccss.isEmpty())
				return;
			String host = Uri.parse(novelUrl).getHost();
			for (Element link : ccss) {
				ChapterLink chapter = new ChapterLink();
				chapter.name = link.text();
				chapter.url = replaceUrlHost(link.absUrl("href"), host).replace(".html", "/");
				chapters.add(chapter);
			}
		} else {
			Elements children = div.children();
			int i = 0;
			int count = children.size();
			// Chapter links keep the .com host only when the novel URL contains it; otherwise they
			// use the .la host.
			String replaceHost = novelUrl.contains("www.520xs.com") ? "www.520xs.com" :
					"www.520xs.la";
			while (i < count) {
				Element h2 = children.get(i);
				// Children with an id attribute are volume headings, added with a name but no URL.
				if (h2.hasAttr("id")) {
					ChapterLink chapter = new ChapterLink();
					chapter.name = h2.text();
					chapters.add(chapter);
					i++;
					continue;
				}
				// Links come in rows of up to three and are added in reverse order
				if (i + 2 < count && !children.get(i + 1).hasAttr("id")
						&& !children.get(i + 2).hasAttr("id")) {
					for (int j = i + 2; j >= i; j--) {
						Element dd = children.get(j);
						Element link = dd.select("a").first();
						if (link == null)
							continue;
						ChapterLink chapter = new ChapterLink();
						chapter.name = link.text();
						chapter.url = replaceUrlHost(link.absUrl("href"), replaceHost);
						chapters.add(chapter);
					}
					i += 3;
				} else if (i + 1 < count && !children.get(i + 1).hasAttr("id")) {
					for (int j = i + 1; j >= i; j--) {
						Element dd = children.get(j);
						Element link = dd.select("a").first();
						if (link == null)
							continue;
						ChapterLink chapter = new ChapterLink();
						chapter.name = link.text();
						chapter.url = replaceUrlHost(link.absUrl("href"), replaceHost);
						chapters.add(chapter);
					}
					i += 2;
				} else {
					Element link = h2.select("a").first();
					if (link != null) {
						ChapterLink chapter = new ChapterLink();
						chapter.name = link.text();
						chapter.url = replaceUrlHost(link.absUrl("href"), replaceHost);
						chapters.add(chapter);
					}
					i++;
				}
			}
		}
	}

	@Override
	protected boolean isVerifyPage(SiteResponse response) {
		// A verification page is recognised only by an HTTP 503 status combined with the marker
		// text in the body.
		return response.code() == 503 && response.getBodyString().contains("yjs-browser-verification");
	}

	@Override
	public String getEncoding() {
		return "gb2312";
	}

	@Override
	protected String buildChapterUrl(String chapterId) {
		return replaceUrlHost(chapterId, "www.520xs.la");
	}

	@Override
	protected String buildContentUrl(String chapterUrl) {
		return replaceUrlHost(chapterUrl, "www.520xs.la");
	}

	@Override
	protected String buildSearchUrl(String novelUrl) {
		// The mobile book URL uses the first path segment from getBookId; for example, /12/345/
		// gives the mobile path /12/.
		String novelId = getBookId(novelUrl);
		return "http://m.520xs.la/" + novelId + "/";
	}

	@Override
	public String getBookId(String url) {
		List<String> pathSegments = Uri.parse(url).getPathSegments();
		// Returns null when the URL has no path segments.
		return pathSegments != null && pathSegments.size() > 0 ? pathSegments.get(0) : null;
	}

	@Override
	public String resolveUrl(String url) {
		Uri uri = Uri.parse(url);
		String lastPathSegment = uri.getLastPathSegment();
		if (lastPathSegment == null)
			return null;
		// Only the last segment is kept, without .html; for example, /12/345.html resolves to the
		// .la root plus "345".
		lastPathSegment = lastPathSegment.replace(".html", "");
		return "http://www.520xs.la/" + lastPathSegment;
	}

	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException {
		SiteRequest req;
		req = new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build();
		return req;
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		// Keys are copied into a new set so entries can be removed while iterating. Entries
		// starting with Hm_ or PHPSESSID are dropped.
		for (String header : new HashSet<String>(headers.keySet())) {
			if (header.startsWith("Hm_") || header.startsWith("PHPSESSID"))
				headers.remove(header);
		}
	}

	@Override
	public String transformUrl(String imageUrl, boolean inlineImages) {
		Uri url = Uri.parse(imageUrl);
		String lastPathSegment = url.getLastPathSegment();
		String transformedUrl = null;
		// The image folder is the last segment minus its final three characters. For example,
		// 12345 gives /12/12345/12345s.jpg. Segments of three characters or fewer yield null.
		if (lastPathSegment != null && lastPathSegment.length() > 3) {
			transformedUrl = lastPathSegment.substring(0, lastPathSegment.length() - 3);
			transformedUrl = "http://img.520xs.la/" + transformedUrl + "/" + lastPathSegment +
					"/" + lastPathSegment + "s.jpg";
		}
		return transformedUrl;
	}

	@Override
	protected SiteResponse fetchVerified(String novelUrl, String chapterUrl, String cachePath)
			throws IOException {
		SiteResponse response = super.fetchVerified(novelUrl, chapterUrl, cachePath);
		// On failure, the chapter URL is rewritten to the mobile .html form, as in parseContent.
		// The mobile response is returned whatever its status.
		if (!response.isSuccessful()) {
			String mobileUrl = replaceUrlHost(chapterUrl, "m.520xs.la");
			String lastPathSegment = Uri.parse(mobileUrl).getLastPathSegment();
			mobileUrl = mobileUrl.replace(lastPathSegment, lastPathSegment + ".html")
					.replace("html/", "html");
			response = execute(new SiteRequest.RequestBuilder().setUrl(mobileUrl)
					.setCharset("utf8").build()
			);
		}
		return response;
	}
}
