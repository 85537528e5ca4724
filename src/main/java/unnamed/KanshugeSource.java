/*
 * Adapts a GBK-encoded novel site to the shared NovelSite flow. search builds a GBK-encoded query
 * URL, runs it, and passes a successful response to parseSearchResults, which reads either a
 * multi-result listing or a single book's detail page. The parse methods turn jsoup documents into
 * Novel, ChapterLink and content entries, writing into the result objects the caller supplies. The
 * URL helpers move chapter and content links onto one fixed http host and map several known path
 * shapes to a canonical index-page URL. The book id and the cover image URL are then read from
 * that canonical URL by path segment position.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class KanshugeSource extends NovelSite {

	KanshugeSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected int getSiteIndex() {
		return 31;
	}

	@Override
	protected String getSiteTag() {
		return "www.kanshuge.com";
	}

	@Override
	protected String getSiteName() {
		return "看書閣";
	}

	@Override
	protected String getBackupCookieHost() {
		// A full book index page on the same host that search and the URL rewriting use, rather
		// than a bare host.
		return "http://www.kanshuge.co/files/article/html/98/98844/index.html";
	}

	@Override
	protected int getTimeoutMs() {
		// Ninety seconds, in milliseconds.
		return 90000;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse res, boolean isChapter) {
		// Tries two heading layouts in turn, removes the 最新章节 text wherever it appears in the
		// heading, then trims the result; null means neither layout matched.
		Element h1 = doc.select("div.btitle > h1").first();
		if (null == h1) {
			h1 = doc.select("div#title > h1").first();
			if (null == h1) {
				return null;
			}
		}
		return h1.text().replace("最新章节", "").trim();
	}

	@Override
	protected void search(int page, String cookie, String query, boolean t2s,
						  NovelPageResult result) throws IOException {
		Context context = getContext();
		// The query is optionally converted by ChineseConverter first, then URL-encoded as GBK to
		// match getEncoding.
		String url = "http://www.kanshuge.co/modules/article/searche.php?searchkey="
				+ URLEncoder.encode(t2s ? ChineseConverter.getInstance(context).convert(query, false) : query, "gbk");
		SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder().setUrl(url);
		SiteResponse response = execute(builder.build());
		// The verify check comes before isSuccessful because a challenge page arrives as a 503;
		// checked later, it would be reported as a plain error instead of setting result.verify.
		if (isVerifyPage(response)) {
			result.verify = true;
		} else if (response.isSuccessful()) {
			parseSearchResults(response, result);
		} else {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		String html = response.getBodyString();
		String url = response.getFinalUrl();

		Document doc = HtmlParser.parse(html, url);
		// When the response has no div.item-pic entries, it is parsed as a single book detail page
		// in the else branch.
		Elements items = doc.select("div.item-pic");
		if (items.size() > 0) {
			// Compiled once for the whole loop; find takes the first
			// digits-dash-digits-dash-digits run, so update text holding 10-2-7 followed by a time
			// yields just 10-2-7.
			Pattern pattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
			for (Element item : items) {
				Elements children = item.children();
				// The positional reads below need index 0 (cover), 1 (title link), 2 (author), 3
				// (update) and the last child (intro); items with fewer than five children are
				// skipped, so get(3) cannot go out of range.
				if (children.size() < 5) {
					continue;
				}
				String coverUrl, title, desc, bookUrl, bookUpdate, authorName;

				Novel novel = new Novel(this);

				Element cover = children.get(0).select("img").first();
				if (null != cover) {
					coverUrl = cover.absUrl("src");
					novel.cover = coverUrl;
				}

				Element nameRef = children.get(1).select("a").first();
				if (null == nameRef) {
					continue;
				}
				title = nameRef.text();
				bookUrl = nameRef.absUrl("href");
				if (null == bookUrl) {
					continue;
				}
				novel.name = title;
				novel.url = bookUrl;

				// The intro always comes from the last child, so any children between index 3 and
				// the last are ignored.
				desc = children.last().text();
				novel.intro = desc;

				String update = children.get(3).text();
				Matcher matcher = pattern.matcher(update);
				if (matcher.find()) {
					bookUpdate = matcher.group();
					novel.update = bookUpdate;
				}

				Element authorElement = children.get(2).select("i").first();
				if (null != authorElement) {
					authorName = authorElement.text();
					novel.author = authorName;
				}

				result.novels.add(novel);
			}

			// Pagination is looked for only when more than one novel was parsed. It prefers an
			// a.next link and otherwise takes the last pagelink anchor. The URL is kept only if it
			// differs from the current page, so a last page that links to itself does not loop.
			if (result.novels.size() > 1) {
				Element pageRef = doc.select("div.pagelink > a.next").first();
				if (null == pageRef) {
					pageRef = doc.select("div.pagelink > a").last();
				}
				if (null != pageRef && !pageRef.absUrl("href").equals(response.getFinalUrl())) {
					result.nextpageurl = pageRef.absUrl("href");
				}
			}
		} else {
			// Detail-page branch: it adds at most one novel and returns without adding anything if
			// the title or the read link is missing.
			Element div = doc.select("div#content div.details").first();
			if (null == div) {
				return;
			}

			Novel novel = new Novel(this);

			Element cover = div.select("div.book-img > img").first();
			if (null != cover) {
				novel.cover = cover.absUrl("src");
			}

			Element nameRef = div.select("div.book-info > div.book-title > h1").first();
			if (null == nameRef) {
				return;
			}
			novel.name = nameRef.text();

			// The book URL comes from the a.b-orange read link, not from the detail page's own
			// URL.
			nameRef = div.select("div.book-link > a.b-orange").first();
			if (null == nameRef) {
				return;
			}
			novel.url = nameRef.absUrl("href");

			Element authorRef = div.select("div.book-info > div.book-title > em").first();
			if (null != authorRef) {
				String author = authorRef.text();
				// Drops the 作者： label so only the name remains.
				author = author.replace("作者：", "");
				novel.author = author;
			}

			Element updateRef = div.select("p.book-stats").first();
			if (null != updateRef) {
				String update = updateRef.text();
				Pattern datePattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
				Matcher matcher = datePattern.matcher(update);
				if (matcher.find()) {
					novel.update = matcher.group();
				}
			}

			Element descRef = div.select("p.book-intro").first();
			if (null != descRef) {
				String desc = descRef.text();
				novel.intro = desc;
			}

			result.novels.add(novel);
		}
	}

	@Override
	protected void parseContent(String cookie, String charset, SiteResponse response, boolean offline,
								boolean saveImages, boolean t2s, ChapterContent content, String url,
								ContentResult result) throws IOException {
		String html = response.getBodyString();
		String responseUrl = response.getFinalUrl();

		Document doc = HtmlParser.parse(html, responseUrl);
		// Two chapter-page layouts are tried; if neither matches, the result is flagged unexpected
		// and content is left untouched.
		Element div = doc.select("table#content div#ok").first();
		if (null == div) {
			div = doc.select("div#BookText").first();
		}
		if (null == div) {
			result.unexpected = true;
			return;
		}

		// The chapter HTML is stored only after cleanElement and fixImages have both run on the
		// same element.
		cleanElement(div, true);

		fixImages(div, charset, offline, saveImages, url, content, true);

		content.content = div.html();
	}

	@Override
	protected void parseNovelList(String cookie, Document doc, SiteResponse response,
								 NovelListResult result) {
		// Each li is read by position: 0 category, 1 title link with an optional i > a intro, 2
		// author, 3 update. Rows with fewer than five children are skipped.
		Elements items = doc.select("ul.item-con > li");
		if (items.isEmpty()) {
			return;
		}

		for (Element item : items) {
			String bookName, bookUrl, desc, update, category, authorName;

			Elements children = item.children();
			if (children.size() < 5) {
				continue;
			}

			Novel novel = new Novel(this);

			category = children.get(0).text();
			// Removes square brackets, so [ABC] becomes ABC.
			category = category.replaceAll("\\[|\\]", "");
			novel.category = category;

			Element bookNameRef = children.get(1).select("a").first();
			if (null == bookNameRef) {
				continue;
			}
			bookName = bookNameRef.text();
			novel.name = bookName;

			bookUrl = bookNameRef.absUrl("href");
			novel.url = bookUrl;

			bookNameRef = children.get(1).select("i > a").first();
			if (null != bookNameRef) {
				desc = bookNameRef.text();
				novel.intro = desc;
			}

			authorName = children.get(2).text();
			novel.author = authorName;

			update = children.get(3).text();
			novel.update = update;

			result.novels.add(novel);
		}

		// Uses the same next-page rule as parseSearchResults: only with more than one novel, and
		// only when the link differs from the current URL.
		if (result.novels.size() > 1) {
			Element pageRef = doc.select("div.pagelink > a.next").first();
			if (null == pageRef) {
				pageRef = doc.select("div.pagelink > a").last();
			}
			if (null != pageRef && !pageRef.absUrl("href").equals(response.getFinalUrl())) {
				result.nextpageurl = pageRef.absUrl("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response, String bookName,
								 List<ChapterLink> chapters, FetchStatus status) {
		String chapterName, chapterUrl;
		// Two dd-based list layouts are tried first, then a table layout further down.
		Elements items = doc.select("div.chapterlist > dd > a");
		if (items.isEmpty()) {
			items = doc.select("dl.chapterlist > dd > a");
		}

		// The scheme and host of the requested index URL are applied to every chapter link, so the
		// chapters stay on the host the list was fetched from.
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();

		if (items.isEmpty()) {
			items = doc.select("table.acss > tbody > tr > td");
			if (items.isEmpty()) {
				return;
			}
			// In the table layout, linkless cells with class vcss are skipped. Any other linkless
			// cell ends the scan, so cells after it are never read.
			for (Element item : items) {
				Element ref = item.select("a").first();
				if (null == ref) {
					if (!item.hasClass("vcss")) {
						break;
					} else {
						continue;
					}
				}
				ChapterLink chapter = new ChapterLink();
				chapterName = ref.text();
				chapterUrl = ref.absUrl("href");
				chapterUrl = replaceHost(chapterUrl, scheme, host);
				chapter.name = chapterName;
				chapter.url = chapterUrl;
				chapters.add(chapter);
			}
			return;
		}

		for (Element item : items) {
			ChapterLink chapter = new ChapterLink();
			chapterName = item.text();
			chapterUrl = item.absUrl("href");
			chapterUrl = replaceHost(chapterUrl, scheme, host);
			chapter.name = chapterName;
			chapter.url = chapterUrl;
			chapters.add(chapter);
		}
	}

	@Override
	protected boolean isVerifyPage(SiteResponse response) {
		// Both conditions must hold: a 503 without the JavaScript prompt text is treated as an
		// ordinary failure.
		return response.code() == 503
				&& response.getBodyString().contains("请打开浏览器的javascript");
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String url) {
		// Forces http and the fixed www host whatever the incoming URL used.
		return replaceHost(url, "http", "www.kanshuge.co");
	}

	@Override
	protected String buildContentUrl(String chapterUrl) {
		return replaceHost(chapterUrl, "http", "www.kanshuge.co");
	}

	@Override
	protected String buildSearchUrl(String bookUrl) {
		// Points at the mobile info page for the book, using the id read by getBookId.
		String bookId = getBookId(bookUrl);
		String url = "http://m.kanshuge.co/info/" + bookId + ".htm";
		return url;
	}

	@Override
	public String getBookId(String bookUrl) {
		// Expects the canonical shape built by resolveUrl: in
		// /files/article/html/98/98844/index.html, segment 4 is 98844.
		Uri uri = Uri.parse(bookUrl);
		List<String> segments = uri.getPathSegments();
		return segments.get(4);
	}

	@Override
	public String resolveUrl(String url) {
		// Path shapes handled: info or html takes the first digit run of segment 1
		// (/info/98844.htm gives 98844); modules reads the id query parameter; files takes segment
		// 3 as the folder and digits from segment 4; wap recurses on its url query parameter.
		// Anything else returns null.
		String bookPath = null, bookId = null;
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 2) {
			String category = segments.get(0);
			if (category.equalsIgnoreCase("info") || category.equalsIgnoreCase("html")) {
				Pattern datePattern = Pattern.compile("\\d+");
				Matcher matcher = datePattern.matcher(segments.get(1));
				if (matcher.find()){
					bookId = matcher.group();
				}
			} else if (category.equalsIgnoreCase("modules")) {
				bookId = uri.getQueryParameter("id");
			} else if (category.equalsIgnoreCase("files")) {
				if (segments.size() >= 5) {
					bookPath = segments.get(3);
					Pattern datePattern = Pattern.compile("\\d+");
					Matcher matcher = datePattern.matcher(segments.get(4));
					if (matcher.find()) {
						bookId = matcher.group();
					}
				}
			} else if (category.equalsIgnoreCase("wap")) {
				String url1 = uri.getQueryParameter("url");
				return resolveUrl(url1);
			}
		}
		if (null == bookId) {
			return null;
		}
		// Without an explicit folder, it is the id minus its last three digits: 98844 gives 98,
		// while an id of three digits or fewer, such as 512, gives 0.
		if (bookPath == null) {
			bookPath = "0";
			if (bookId.length() > 3) {
				bookPath = bookId.substring(0, bookId.length() - 3);
			}
		}
		url = "http://www.kanshuge.co/files/article/html/" + bookPath + "/" + bookId + "/index.html";
		return url;
	}

	@Override
	public String transformUrl(String url, boolean validate) {
		// Needs more than five path segments; the canonical URL has six, so
		// /files/article/html/98/98844/index.html maps to image/98/98844/98844s.jpg. Shorter paths
		// return null.
		String imageUrl = null;
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		if (segments != null && segments.size() > 5) {
			String category = segments.get(3);
			String id = segments.get(4);
			imageUrl = "http://www.kanshuge.co/files/article/image/" + category + "/" + id + "/" + id + "s.jpg";
		}
		return imageUrl;
	}

}
