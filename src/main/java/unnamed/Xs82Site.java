/*
 * Adapts another novel site to NovelSite. fetchChapterList, fetchUrl and fetchVerified all go
 * through fetchPage, which rewrites the page number into the URL and repeats the request once when
 * the body holds a meta refresh. search loads a search front page, reads a hidden value from its
 * form, and sends a GET query. parseSearchResults pulls book URLs out of onclick handlers and
 * builds a next-page URL against the search API. Chapter lists are read in one of two layouts,
 * chosen by the final URL. Both chapter and content URLs are moved to one host, and isVerifyPage
 * recognises 521 script-check pages.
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

public class Xs82Site extends NovelSite {
	public Xs82Site(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	private SiteResponse fetchPage(String url, int originPage)
			throws IOException {
		// originPage is applied to both the first URL and the refresh target; callers without a
		// page pass -1.
		url = rewriteUrlPage(url, originPage);
		SiteResponse resp = execute(new SiteRequest.RequestBuilder()
									.setUrl(url)
									.build());
		// A 521 is accepted alongside success because the script-check page uses that status. If
		// either body holds a meta refresh tag, the response's final URL is requested once more,
		// and the second response is returned without another refresh check.
		if (resp.isSuccessful() || resp.code() == 521) {
			if (resp.getBodyString().contains("http-equiv=\"refresh\"")) {
				url = rewriteUrlPage(resp.getFinalUrl(), originPage);
				resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
			}
		}
		return resp;
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected int getSiteIndex() {
		return 30;
	}

	@Override
	protected String getSiteTag() {
		return "www.45xs.com";
	}

	@Override
	protected String getSiteName() {
		return "小說 82";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.xs82.com/books/42/42091/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean full) {
		Element e = doc.select("div.infot > h1")
					.first();
		return e == null ? null : e.text().trim();
	}

	@Override
	protected void search(int start, String searchUrl, String query, boolean fullMatch,
			NovelPageResult result) throws IOException {
		Context context = getContext();
		// The front page is fetched first because its form supplies the s value needed to build
		// the real query.
		SiteResponse resp = execute(new SiteRequest.RequestBuilder()
									.setUrl("http://so.xs82.com/")
									.build());
		if (isVerifyPage(resp)) {
			result.verify = true;
		} else {
			if (!resp.isSuccessful()) {
				result.err = true;
				result.errmsg = resp.message() + " (" + resp.code() + ")";
				return;
			}

			if (isVerifyPage(resp)) {
				result.verify = true;
				return;
			}

			String url = resp.getFinalUrl();
			Document doc = HtmlParser.parse(resp.getBodyString(), url);
			Element form = doc.select("form#search-form")
							.first();
			if (null == form) {
				result.unexpected = true;
				return;
			}

			if (fullMatch) {
				query = ChineseConverter.getInstance(context).convert(query, false);
			}

			Uri u = Uri.parse(url);
			// The hidden s input is copied into the query. The query text is URL-encoded as GBK
			// while the response is read as UTF-8, and isSearchByDate picks the sort key.
			Element input = form.select("input[name=s]")
							.first();
			searchUrl = "http://" + u.getHost() +
					"/cse/search?s=" + input.attr("value") +
					"&q=" + URLEncoder.encode(query, "gbk");
			if (isSearchByDate()) {
				searchUrl += "&srt=dateModified";
			} else {
				searchUrl += "&srt=def";
			}

			resp = execute(new SiteRequest.RequestBuilder()
							.setUrl(searchUrl)
							.setReferrer("http://so.xs82.com/")
							.setCharset("utf8")
							.build());
			if (isVerifyPage(resp)) {
				result.verify = true;
				return;
			}
			if (resp.isSuccessful()) {
				parseSearchResults(resp, result);
			} else {
				result.err = true;
				result.errmsg = resp.message() + " (" + resp.code() + ")";
			}
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
		final Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		final Elements eles = doc.select("div.result-list > div.result-item");
		if (!eles.isEmpty()) {
			Matcher m = Pattern.compile("window\\.location='([^']+)'").matcher("");
			for (Element ele : eles) {
				// The book URL is the window.location target in the first child's onclick. Items
				// without that handler, or without an h3 title, add nothing.
				String t1 = ele.child(0).attr("onclick");
				if (m.reset(t1).find()) {
					Novel novel = new Novel(this);
					novel.url = m.group(1);
					Element img = ele.select("div > img").first();
					if (null != img) {
						novel.cover = img.absUrl("src");
					}
					Element title = ele.select("div > h3").first();
					if (title != null)
						novel.name = title.text();
					else
						continue;
					Element intro = ele.select("p").first();
					if (intro != null)
						novel.intro = intro.text().trim();
					Element info = ele.select("div.result-game-item-info").first();
					// Info child 0 holds the author and child 2 the update time, each taken from
					// its last span. The size checks keep child() from going out of range.
					if (info != null) {
						if (info.children().size() > 0) {
							Element author = info.child(0).select("span").last();
							if (author != null)
								novel.author = author.text().trim();
						}
						if (info.children().size() > 2) {
							Element update = info.child(2).select("span").last();
							if (update != null)
								novel.update = update.text().trim();
						}
					}
					result.novels.add(novel);
				}
			}

			// A next page is offered only when more than one novel was parsed and the loading
			// indicator is present. q is decoded from the current URL with GBK and re-encoded. An
			// encoding failure leaves nextpageurl unset, because the exception is thrown before
			// the assignment.
			if (result.novels.size() > 1) {
				Element loadmore = doc.select("div.s_bottom > span:contains(加载中)").first();
				if (null != loadmore) {
					String q = resp.findQueryParameter("q", getEncoding());
					String s = resp.getQueryParameter("s");
					try {
						int page = 1;
						result.nextpageurl = "http://" + resp.getHost() + "/api/customsearch/searchwap"
							+ "?q=" + URLEncoder.encode(q, getEncoding())
							+ "&s=" + s
							+ "&p=" + page;
						if (isSearchByDate()) {
							result.nextpageurl += "&srt=dateModified";
						} else {
							result.nextpageurl += "&srt=def";
						}
					} catch (UnsupportedEncodingException e) {}
				}
			}
		}
	}

	@Override
	protected void parseContent(String title, String url, SiteResponse resp
			, boolean nativemode, boolean noimages, boolean noRedirectImages, ChapterContent chapter, String saveDir
			, ContentResult result) throws IOException {
		Document doc = HtmlParser.parse(resp.getBodyString(),resp.getFinalUrl());
		Element c = doc.select("div#content").first();
		if (null == c) {
			result.unexpected = true;
			return;
		}

		// Placeholder divs and divs whose class starts with "ad" are removed before cleanElement
		// and fixImages, so their text and images never reach the stored content.
		c.select("div.kongwei").remove();
		c.select("div[class^=ad]").remove();
		cleanElement(c, true);
		fixImages(c, url, nativemode, noimages, saveDir, chapter, true);

		chapter.content = c.html();
	}

	@Override
	protected void parseNovelList(String listUrl, Document doc, SiteResponse resp
			, NovelListResult result) {
		// Each list box needs a title link to count. The author label is stripped from the span
		// text, and the cover comes from the image's absolute src.
		final Elements eles = doc.select("div#alist > div#alistbox");
		if (!eles.isEmpty()) {
			for (Element ele : eles) {
				Element a = ele.select("div.info > div.title > h2 > a").first();
				if (null != a) {
					Novel novel = new Novel(this);
					novel.url = a.absUrl("href");
					novel.name = a.text();
					Element author = ele.select("div.info > div.title > span").first();
					if (null != author) {
						novel.author = author.text().replace("作者：", "");
					}
					Element intro = ele.select("div.info > div.intro").first();
					if (null != intro)
						novel.intro = intro.text();
					Element img = ele.select("div.pic > a > img").first();
					if (null != img) {
						novel.cover = img.absUrl("src");
					}
					result.novels.add(novel);
				}
			}
			if (result.novels.size() > 1) {
				Element next = doc.select("div.pagelink > a.next").first();
				if (next == null) {
					next = doc.select("div.pagelink > a").last();
				}
				// Falls back to the last pager link. Unlike the other site, any link is accepted
				// as the next page unless it points at this page.
				if (null != next && !next.absUrl("href").equals(next.baseUri())) {
					result.nextpageurl = next.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document saved, String pageUrl, SiteResponse resp, String saveDir,
			List<ChapterLink> chapters, FetchStatus status) {
		final Elements eles;
		// The layout is chosen from the final URL. In the table layout, j_title cells are heading
		// entries with no URL, and blank ones are skipped; other cells need a link inside
		// div.dccss. The list layout takes the first link of each li.
		boolean lwxs = resp.getFinalUrl().contains("www.lwxs");
		if (lwxs) {
			eles = saved.select("div#defaulthtml4 > table > tbody > tr > td");
		} else {
			eles = saved.select("ul.chapterlist > li");
		}
		if (!eles.isEmpty()) {
			// Chapter links are rewritten onto the host of pageUrl, so chapters follow the host
			// the list was requested from.
			String host = Uri.parse(pageUrl).getHost();
			if (lwxs) {
				for (Element ele : eles) {
					ChapterLink chapter = new ChapterLink();
					if (ele.hasClass("j_title")) {
						if (ele.text().trim().length() == 0)
							continue;
						chapter.name = ele.text().trim();
						chapters.add(chapter);
					} else {
						Element a = ele.select("div.dccss > a").first();
						if (null == a)
							continue;
						chapter.name = a.text().trim();
						chapter.url = replaceUrlHost(a.absUrl("href"), host);
						chapters.add(chapter);
					}
				}
			} else {
				for (Element ele : eles) {
					Element a = ele.select("a").first();
					if (null == a)
						continue;
					ChapterLink chapter = new ChapterLink();
					chapter.name = a.text().trim();
					chapter.url = replaceUrlHost(a.absUrl("href"), host);
					chapters.add(chapter);
				}
			}
		}
	}

	@Override
	protected boolean isVerifyPage(SiteResponse resp) {
		// Only a 521 can be a verify page, and it also needs a body that starts with a script tag
		// or holds one of the two no-JavaScript messages.
		if (resp.code() != 521)
			return false;

		String body = resp.getBodyString();
		if (body.startsWith("<script>")
				|| body.contains("您的浏览器需要支持")
				|| body.contains("seem to support Javascript")) {
			return true;
		}

		return false;
	}

	@Override
	protected SiteResponse fetchChapterList(String pageUrl, String saveDir) throws IOException {
		return fetchPage(pageUrl, -1);
	}

	@Override
	protected SiteResponse fetchUrl(String url, int originPage, String saveDir) throws IOException {
		return fetchPage(url, originPage);
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String url) {
		// Chapter and content URLs are both moved onto the main host, whatever host the stored
		// link used.
		return replaceUrlHost(url, "www.xs82.com");
	}

	@Override
	protected String buildContentUrl(String url) {
		return replaceUrlHost(url, "www.xs82.com");
	}

	@Override
	protected String buildSearchUrl(String homeUrl) {
		// When the URL has a book id, the search URL becomes that id's page on the mobile host.
		// Otherwise homeUrl is returned unchanged.
		String id = getBookId(homeUrl);
		if (id != null) {
			return "http://m.xs82.com/xs/" + id + "/";
		}
		return homeUrl;
	}

	@Override
	public String getBookId(String fullUrl) {
		// The id is the third path segment, so /books/12/12345/ gives "12345". Paths with fewer
		// than three segments give null.
		Uri u = Uri.parse(fullUrl);
		List<String> segs = u.getPathSegments();
		if (segs == null || segs.size() <= 2)
			return null;
		return segs.get(2);
	}

	@Override
	public String resolveUrl(String url) {
		String id;
		List<String> segs = Uri.parse(url).getPathSegments();
		// /books/ URLs keep the id in the third segment. /wapbook/ URLs keep it in the second,
		// with .html attached. Any other URL keeps it in the second; without one it gives null.
		if (segs.size() < 2) {
			return null;
		}
		if (url.contains("/books/")) {
			id = segs.get(2);
		} else if (url.contains("/wapbook/")) {
			id = segs.get(1).replace(".html", "");
		} else {
			id = segs.get(1);
		}

		// The directory is the id minus its last three digits. For example, id 12345 gives
		// /books/12/12345/index.html and id 123 gives /books/0/123/index.html.
		String secondDir = "0";
		if (id.length() > 3) {
			secondDir = id.substring(0, id.length() - 3);
		}

		return "http://www.xs82.com/books/" + secondDir + "/" + id + "/index.html";
	}

	@Override
	protected SiteRequest buildRequestFor(String homeUrl) throws IOException {
		// The home page request is read as UTF-8, not the GBK that getEncoding reports.
		return new SiteRequest.RequestBuilder()
				.setUrl(homeUrl)
				.setCharset("utf8")
				.build();
	}

	@Override
	public String transformUrl(String url, boolean batch) {
		// The cover path reuses the second and third path segments directly. For example,
		// /books/12/12345/ gives image/12/12345/12345s.jpg, and shorter paths give null.
		final Uri u = Uri.parse(url);
		String cover = null;

		List<String> segs = u.getPathSegments();
		if (segs == null || segs.size() <= 2)
			return cover;
		String b = segs.get(1);
		String id = segs.get(2);

		return "http://www.xs82.com/files/article/image/" + b + "/" + id + "/" + id + "s.jpg";
	}

	@Override
	protected SiteResponse fetchVerified(String url, String verifyUrl,
			String saveDir) throws IOException {
		// Only verifyUrl is fetched, without a page number.
		return fetchPage(verifyUrl, -1);
	}
}
