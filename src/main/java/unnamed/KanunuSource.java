/*
 * Adapts a GB2312 site whose isOnline returns false. search first loads the home page to read the
 * search form's action and hidden s value, then sends the GBK-encoded query with the home page as
 * referrer. parseSearchResults pulls book links out of onclick handlers and builds a next-page API
 * URL from the response's own query. The novel-list, chapter-list and content parsers each handle
 * two page layouts; the chapter list either reads a table of links or builds numbered page URLs
 * from a page count. The URL helpers force https and the fixed host, map known paths to canonical
 * URLs, and form book ids by joining path segments with underscores.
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

class KanunuSource extends NovelSite {

	KanunuSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "www.kanunu8.com";
	}

	@Override
	protected String getSiteName() {
		return "努努書坊";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.kanunu8.com/book2/10752/index.html";
	}

	@Override
	protected boolean isOnline() {
		return false;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse res, boolean isChapter) {
		// Takes the first h1 anywhere on the page, falling back to bold text inside an h2; the
		// result is trimmed, and null means neither was found.
		Element h1 = doc.select("h1").first();
		if (null == h1) {
			h1 = doc.select("h2 > b").first();
		}
		return null == h1 ? null : h1.text().trim();
	}

	@Override
	protected void search(int page, String cookie, String query, boolean t2s,
						  NovelPageResult result) throws IOException {
		Context context = getContext();
		// The home page is fetched first because the search form's action URL and hidden s value
		// are read from it.
		SiteResponse response = execute(new SiteRequest.RequestBuilder()
				.setUrl("https://www.kanunu8.com").build());
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
			return;
		}

		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// A missing form is flagged as unexpected rather than as a network error.
		Element form = doc.select("td[valign=middle] > form").first();
		if (null == form) {
			result.unexpected = true;
			return;
		}

		String queryStr = t2s ? ChineseConverter.getInstance(context).convert(query, false) : query;

		Element e = form.select("input[name=s]").first();
		String s = e.attr("value");

		// Combines the form action, the hidden s value, the GBK-encoded query and area=1;
		// srt=dateModified is appended when isSearchByDate is set.
		String url = form.absUrl("action") + "?s=" + s + "&q=" + URLEncoder.encode(queryStr, "gbk") + "&area=1";
		boolean searchByDate = isSearchByDate();
		if (searchByDate) {
			url += "&srt=dateModified";
		}

		// The second request sends the home page as referrer.
		response = execute(new SiteRequest.RequestBuilder()
				.setUrl(url).setReferrer("https://www.kanunu8.com").build());
		if (response.isSuccessful()) {
			parseSearchResults(response, result);
		} else {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

		Elements items = doc.select("div.result-list > a.result");
		if (items.isEmpty()) {
			return;
		}

		String bookUrl;
		// Book links are not hrefs; they are quoted inside window.location='...' in the first
		// child's onclick, and group 1 is the URL. Items without a match are skipped. One matcher
		// is reused through reset.
		Pattern pattern = Pattern.compile("window\\.location='([^']+)'");
		Matcher matcher = pattern.matcher("");
		for (Element item : items) {
			String inline = item.child(0).attr("onclick");
			matcher.reset(inline);
			if (!matcher.find()) {
				continue;
			}
			bookUrl = matcher.group(1);

			Novel novel = new Novel(this);
			novel.url = bookUrl;

			Element cover = item.select("div > img").first();
			if (null != cover) {
				novel.cover = cover.absUrl("src");
			}

			Element title = item.select("div > h3").first();
			if (null == title) {
				continue;
			}
			novel.name = title.text();

			Element p = item.select("p").first();
			if (null != p) {
				novel.intro = p.text().trim();
			}

			String author, category, update;

			// The info children are positional: 0 author, 1 category, 2 update, each taken from
			// the last span. Each size check guards its own index, so partial info still fills the
			// fields it has.
			Element info = item.select("div.result-game-item-info").first();
			if (null != info) {
				if (info.children().size() > 0) {
					Element authorRef = info.child(0).select("span").last();
					if (null != authorRef) {
						author = authorRef.text().trim();
						novel.author = author;
					}
				}
				if (info.children().size() > 1) {
					Element categoryRef = info.child(1).select("span").last();
					if (null != categoryRef) {
						category = categoryRef.text().trim();
						novel.category = category;
					}
				}
				if (info.children().size() > 2) {
					Element updateRef = info.child(2).select("span").last();
					if (null != updateRef) {
						update = updateRef.text().trim();
						novel.update = update;
					}
				}
			}

			result.novels.add(novel);
		}

		// A next page is offered only with more than one result and a 加载中 loading span. The API
		// URL reuses the response's scheme and host, takes s and q back from the response URL, and
		// starts at p=1. If encoding fails, the exception is swallowed and nextpageurl stays
		// unset.
		if (result.novels.size() > 1) {
			Element ref = doc.select("div.s_bottom > span:contains(加载中)").first();
			if (null != ref) {
				String s = response.getQueryParameter("s");
				String q = response.findQueryParameter("q", getEncoding());
				try {
					String url = response.getScheme() + "://" + response.getHost()
							+ "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, getEncoding())
							+ "&s=" + s + "&p=1";
					if (isSearchByDate()) {
						url += "&srt=dateModified";
					}
					result.nextpageurl = url;
				} catch (UnsupportedEncodingException ignored) { }
			}
		}
	}

	@Override
	protected void parseContent(String cookie, String charset, SiteResponse response,
								boolean offline, boolean saveImages, boolean t2s,
								ChapterContent content, String url, ContentResult result)
			throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// The chapter text is the first p directly inside the white-background cell.
		Element div = doc.select("td[bgcolor=#FFFFFF] > p").first();
		if (null == div) {
			result.unexpected = true;
			return;
		}

		// After cleanup and image handling, every CR and LF is removed from the HTML, so
		// a\r\n<br>b becomes a<br>b and line breaks survive only as tags.
		Pattern pattern = Pattern.compile("\r|\n");
		Matcher matcher = pattern.matcher("");

		cleanElement(div, false);

		fixImages(div, charset, offline, saveImages, url, content, true);

		String html = div.html();
		matcher.reset(html).find();
		html = matcher.replaceAll("");
		content.content = html;
	}

	@Override
	protected void parseNovelList(String cookie, Document doc, SiteResponse response,
								 NovelListResult result) {
		Element nextRef;
		// Two list layouts: anchors in 98%-wide cells whose text holds author and title, otherwise
		// grid cells in white rows.
		Elements items = doc.select("td[width=98%] > a");
		if (items.isEmpty()) {
			items = doc.select("tr[bgcolor=#ffffff] > td");
			if (items.isEmpty()) {
				return;
			}

			for (Element item : items) {
				String bookUrl, bookName, intro, cover;
				// The book link is the parent of a cover image when one exists, otherwise strong >
				// a.
				Element ref = item.select("a > img").first();
				if (null == ref) {
					ref = item.select("strong > a").first();
				} else {
					ref = ref.parent();
				}
				if (null == ref) {
					continue;
				}

				bookUrl = ref.absUrl("href");

				Novel novel = new Novel(this);

				novel.url = bookUrl;

				bookName = ref.text().trim();
				// The longer suffix is removed before the shorter one, so 《X》全集在线阅读 becomes X
				// rather than leaving 全集 behind.
				bookName = bookName.replaceAll("《|》", "");
				bookName = bookName.replace("全集在线阅读", "");
				bookName = bookName.replace("在线阅读", "");
				novel.name = bookName;

				Element coverRef = item.select("a > img").first();
				if (null != coverRef) {
					cover = coverRef.absUrl("src");
					novel.cover = cover;
				}

				// the intro sits inside the book link
				Element introRef = ref.select("font[color=#333333]").first();
				if (null != introRef) {
					intro = introRef.text();
					intro = intro.trim();
					novel.intro = intro;
				}

				// Flags entries whose URL contains /zt/.
				novel.authoronly = bookUrl.contains("/zt/");

				result.novels.add(novel);
			}
			return;
		}

		String author, bookName;

		// Group 1 matches everything before the first fullwidth colon, so A：B gives author A and
		// name B. Text without a colon becomes the whole name.
		Pattern pattern = Pattern.compile("([^：]*)：(.*)");
		Matcher matcher = pattern.matcher("");

		for (Element item : items) {
			String url = item.absUrl("href");
			Novel novel = new Novel(this);
			novel.url = url;

			bookName = item.text().trim();
			bookName = bookName.replace("全集在线阅读", "");
			bookName = bookName.replace("在线阅读", "");

			if (matcher.reset(bookName).find()) {
				bookName = matcher.group(2);
				author = matcher.group(1);
				novel.name = bookName;
				novel.author = author;
			} else {
				novel.name = bookName;
			}

			novel.authoronly = url.contains("/zt/");

			result.novels.add(novel);
		}

		if (result.novels.size() > 1) {
			// The next page is taken from the first link containing 下一页, and only when more than
			// one novel was parsed.
			nextRef = doc.select("a:contains(下一页)").first();
			if (null != nextRef) {
				result.nextpageurl = nextRef.absUrl("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response, String bookName,
								 List<ChapterLink> chapters, FetchStatus status) {
		String chapterName, chapterUrl;
		// Table layout: linkless cells with colspan 4 become name-only entries without a URL,
		// other linkless cells are skipped, and linked cells are rewritten onto the requested
		// host.
		Element table = doc.select("table[bgcolor=#d4d0c8]").first();
		if (null != table) {
			Elements items = table.select("tr > td");
			if (items.isEmpty()) {
				return;
			}

			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();

			for (Element item : items) {
				Element ref = item.select("a").first();
				if (null == ref) {
					if (item.attr("colspan").equals("4")) {
						ChapterLink chapter = new ChapterLink();
						chapterName = item.text();
						chapter.name = chapterName;
						chapters.add(chapter);
					}
					continue;
				}
				ChapterLink chapter = new ChapterLink();
				chapterName = ref.text();
				chapterUrl = ref.absUrl("href");
				chapterUrl = replaceHost(chapterUrl, scheme, host);
				chapter.name = chapterName;
				chapter.url = chapterUrl;
				chapters.add(chapter);
			}
		} else {
			// Paged layout: page links sit in F5F8F7 cells. With none, the page counts as one
			// chapter at the request URL if it has a title; otherwise it is flagged unexpected.
			Elements items = doc.select("td[bgcolor=#F5F8F7] > a");
			if (items.isEmpty()) {
				String title = parseTitle(doc, response, false);
				status.unexpected = null == title;
				if (status.unexpected) {
					return;
				}
				ChapterLink link = new ChapterLink();
				link.name = "第 1 頁";
				link.url = url;
				chapters.add(link);
				return;
			}

			try {
				Element last = items.get(items.size() - 1);
				// The last link gives the page count unless it is the next link, in which case the
				// one before it is used; a non-numeric count sets unexpected through the catch
				// below.
				if (last.text().contains("下一")) {
					last = items.get(items.size() - 2);
				}
				String urlIndex = response.getFinalUrl();
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				String host = uri.getHost();
				String last0 = uri.getLastPathSegment();
				String last1 = last0.replace(".html", "");
				// Page 1 uses the final URL. Later pages replace the last path segment, so
				// 123.html with a count of 3 gives 123.html, 123_2.html and 123_3.html.
				int pageCount = Integer.parseInt(last.text().trim());
				for (int i = 0; i < pageCount; ++i) {
					ChapterLink chapter = new ChapterLink();
					chapter.name = "第 " + (i + 1) + "頁";
					if (i == 0) {
						chapter.url = replaceHost(urlIndex, scheme, host);
					} else {
						String last2 = last1 + "_" + (i + 1) + ".html";
						chapter.url = replaceHost(urlIndex.replace(last0, last2), scheme, host);
					}
					chapters.add(chapter);
				}
			} catch (NumberFormatException e) {
				status.unexpected = true;
				return;
			}
		}
	}

	@Override
	public String getEncoding() {
		return "gb2312";
	}

	@Override
	protected String buildChapterUrl(String url) {
		return replaceHost(url, "https", "www.kanunu8.com");
	}

	@Override
	protected String buildContentUrl(String chapterUrl) {
		return replaceHost(chapterUrl, "https", "www.kanunu8.com");
	}

	@Override
	public String getBookId(String bookUrl) {
		// With four or more segments, segments 1 to 3 are joined, so /files/a/b/123.html gives
		// a_b_123. Otherwise segments 0 and 1 are joined, so /book3/500/index.html gives
		// book3_500.
		List<String> segments = Uri.parse(bookUrl).getPathSegments();
		if (segments.size() >= 4) {
			return segments.get(1) + "_" + segments.get(2) + "_" + segments.get(3).replace(".html", "");
		} else {
			return segments.get(0) + "_" + segments.get(1).replace(".html", "");
		}
	}

	@Override
	public String resolveUrl(String url) {
		// The first segment is lowercased. A folder starting with book maps to its index.html;
		// short keeps the first digit run of segment 1; files needs four segments and keeps digits
		// from segment 3. Anything else returns null.
		List<String> segments = Uri.parse(url).getPathSegments();
		if (segments.size() >= 2) {
			String category = segments.get(0).toLowerCase();
			if (category.startsWith("book")) {
				return "https://www.kanunu8.com/" + category + "/" + segments.get(1) + "/index.html";
			}
			if (category.equalsIgnoreCase("short")) {
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(segments.get(1));
				if (matcher.find()) {
					return "https://www.kanunu8.com/" + category + "/" + matcher.group() + ".html";
				}
			} else if (category.equalsIgnoreCase("files")) {
				if (segments.size() >= 4) {
					Pattern pattern = Pattern.compile("\\d+");
					Matcher matcher = pattern.matcher(segments.get(3));
					if (matcher.find()) {
						String book1 = segments.get(1);
						String book2 = segments.get(2);
						return "https://www.kanunu8.com/" + category + "/" + book1 + "/" + book2 + "/"
								+ matcher.group() + ".html";
					}
				}
			}
		}
		return null;
	}

}
