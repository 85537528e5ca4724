/*
 * Adapts one traditional-Chinese novel site to NovelSite by overriding its hooks for search,
 * result parsing, chapter content, category lists, chapter lists and URL handling. search posts a
 * form and passes a successful response to parseSearchResults, which handles two page shapes: a
 * single book page reached by redirect, or a results table. Every parser rebuilds book links into
 * the same canonical form, the "html/" path plus the numeric id plus a trailing slash, and
 * resolveUrl maps the site's other link shapes onto that form. Pages are read as big5, and
 * addHeaders sends the matching charset header.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * www.wfxs.org
 */
class WfxsSite extends NovelSite {

	WfxsSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "m.wfxs.org";
	}

	@Override
	protected String getSiteName() {
		return "微風小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.wfxs.org/html/1/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected boolean isDefaultDisplay() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean tidyMode) {
		Element title = doc.select("dl > h1.h10").first();
		return title == null ? null : title.text().trim();
	}

	@Override
	protected void search(int type, String destUrl, String searchWord, boolean simpTrad, NovelPageResult novelPageResult) throws IOException {
		Context context = getContext();
		// When simpTrad is set, the keyword is converted by ChineseConverter with true as the
		// second argument. WutuxsSite passes false there.
		String key = simpTrad ? ChineseConverter.getInstance(context).convert(searchWord, true) : searchWord;
		// A type of 1 searches by book name, and any other value searches by author.
		FormParam searchType = type == 1 ? new FormParam("searchtype", "articlename") : new FormParam("searchtype", "author");
		SiteRequest request = new SiteRequest.RequestBuilder()
				.setUrl("https://www.wfxs.org/modules/article/search.php")
				.addFormParam(new FormParam("searchkey", key), searchType)
				.build();
		SiteResponse response = execute(request);
		// A failed response adds no novels and sets errmsg to the message followed by the code in
		// parentheses, for example "Not Found (404)".
		if (response.isSuccessful() == false) {
			novelPageResult.err = true;
			novelPageResult.errmsg = response.message() + " (" + response.code() + ")";
		}
		else {
			parseSearchResults(response, novelPageResult);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult novelPageResult) {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// The search redirected straight to one book's page. A final path ending in "123.html"
		// gives the id "123" and the canonical URL for that id.
		if (response.getFinalUrl().contains("/book/")) {
			String bookId = Uri.parse(response.getFinalUrl()).getLastPathSegment().replace(".html", "");
			Novel novel = new Novel(this);
			novel.url = "https://www.wfxs.org/html/" + bookId + "/";
			Element tableNovelInfo = doc.select("div.body").first();
			// Without the info block, nothing is added and the result stays empty.
			if (tableNovelInfo == null) {
				return;
			}
			Element img = tableNovelInfo.select("img.picborder").first();
			if (img != null) {
				novel.cover = img.absUrl("src");
			}
			Element title = tableNovelInfo.select("td > h1").first();
			// The novel is added only when its title heading exists. The author, intro, date and
			// category are each optional.
			if (title != null) {
				novel.name = title.text().replaceAll("《|》", "");
				Element author = tableNovelInfo.select("a[href*=authorarticle.php]").first();
				if (author != null) {
					novel.author = author.text().trim();
				}
				Element intro = tableNovelInfo.select("div#CrbsSum").first();
				if (intro != null) {
					novel.intro = intro.text().trim();
				}
				Matcher m;
				// Takes the first run of three digit groups joined by hyphens anywhere in the
				// block text as the update value.
				m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(tableNovelInfo.text());
				if (m.find()) {
					novel.update = m.group();
				}
				// The greedy pattern captures the text between two fixed labels in the block text
				// and keeps it as the category.
				m = Pattern.compile("類.*別(.*)寫作進程").matcher(tableNovelInfo.text());
				if (m.find()) {
					novel.category = m.group(1).trim();
				}
				novelPageResult.novels.add(novel);
			}
		}
		else {
			Elements elements = doc.select("div#content > table.grid > tbody > tr");
			// The first row is the table header, so at least two rows are needed. Each data row
			// must have five or more cells: 0 holds the link, 1 the intro, 2 the author and 4 the
			// update.
			if (elements.size() > 1) {
				elements.remove(0);
				for (Element element : elements) {
					Element linkElement = element.child(0).select("a").first();
					if (linkElement == null) {
						continue;
					}
					Novel novel = new Novel(this);
					novel.name = linkElement.text().trim();
					String bookId = Uri.parse(linkElement.absUrl("href")).getLastPathSegment().replace(".html", "");
					novel.url = "https://www.wfxs.org/html/" + bookId + "/";
					novel.intro = element.child(1).text().trim();
					novel.author = element.child(2).text().trim();
					novel.update = element.child(4).text().trim();
					novelPageResult.novels.add(novel);
				}
				// Paging is looked for only when more than one novel was collected.
				if (novelPageResult.novels.size() > 1) {
					Element nextPageLink = doc.select("div.pagelink > a.next").first();
					if (nextPageLink == null) {
						nextPageLink = doc.select("div.pagelink > a").last();
					}
					// The fallback link is rejected when it resolves to the current page or its
					// text is "1". Either case means there is no further page.
					if (nextPageLink != null && !nextPageLink.absUrl("href").equals(nextPageLink.baseUri()) && nextPageLink.text().trim().equals("1") == false) {
						novelPageResult.nextpageurl = nextPageLink.absUrl("href");
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String chapterTitle, String chapterUrl, SiteResponse response, boolean tidyMode, boolean imgsave, boolean imglink, ChapterContent chapterContent, String savePath, ContentResult contentResult) throws IOException {
		// Works on the whole body. It then strips every div, h1 and ad element, so only text at
		// body level is left.
		Element body = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("body").first();
		if (body == null) {
			contentResult.unexpected = true;
			return;
		}
		Pattern patternRN = Pattern.compile("\r|\n");
		Matcher matcherRN = patternRN.matcher("");

		body.select("div").remove();
		body.select("h1").remove();
		body.select("*[class=content_ad]").remove();
		cleanElement(body, true);
		fixImages(body, chapterUrl, tidyMode, imgsave, savePath, chapterContent, true);

		// 最後に、改行コードを削除してまとめる
		matcherRN.reset(body.html()).find();
		// replaceAll resets the matcher and removes every CR and LF from the cleaned HTML, which
		// leaves the chapter as a single line.
		chapterContent.content = matcherRN.replaceAll("");
	}

	@Override
	protected void parseNovelList(String categoryUrl, Document doc, SiteResponse response, NovelListResult novelListResult) {
		Elements tableNovelList = doc.select("div.cover > p.line");
		if (tableNovelList.isEmpty()) {
			return;
		}
		for (Element td : tableNovelList) {
			Elements links = td.select("a");
			// Rows need at least three links: 0 is the bracketed category, 1 the title and 2 the
			// author.
			if (links.size() >= 3) {
				Novel novel = new Novel(this);
				novel.name = links.get(1).text().trim();
				String bookId = Uri.parse(links.get(1).absUrl("href")).getLastPathSegment().replace(".html", "");
				novel.url = "https://www.wfxs.org/html/" + bookId + "/";
				novel.author = links.get(2).text().trim();
				// Removes the square brackets, so "[abc]" becomes "abc".
				novel.category = links.get(0).text().trim().replaceAll("\\[|\\]", "");
				novelListResult.novels.add(novel);
			}
		}
		if (novelListResult.novels.size() > 1) {
			// The next-page link is found by the text it contains rather than by a class.
			Element nextPageLink = doc.select("div.page > a:contains(下)").first();
			if (nextPageLink != null) {
				novelListResult.nextpageurl = nextPageLink.absUrl("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response,
			String novelTitle, List<ChapterLink> links, FetchStatus fetchStatus) {
		Elements linkTags = doc.select("div.TabCss > dl > dd > a");
		if (linkTags.isEmpty()) {
			return;
		}
		// Chapter links are given the list page's scheme, so they match the page they were found
		// on.
		String scheme = Uri.parse(url).getScheme();
		for (Element linkTag : linkTags) {
			if (linkTag.hasAttr("href") == false || TextUtils.isEmpty(linkTag.attr("href"))) {
				continue;
			}
			String chapterUrl = linkTag.absUrl("href");
			// absUrl returns an empty string when an href cannot be resolved. This check drops
			// those links and any with a non-http scheme.
			if (chapterUrl.startsWith("http") == false) {
				continue;
			}
			ChapterLink link = new ChapterLink();
			link.name = linkTag.text();
			link.url = replaceUrlScheme(chapterUrl, scheme);
			links.add(link);
		}
	}

	@Override
	public String getEncoding() {
		return "big5";
	}

	@Override
	protected String buildChapterUrl(String url) {
		return replaceUrlScheme(url, "https");
	}

	@Override
	protected String buildContentUrl(String url) {
		return replaceUrlScheme(url, "https");
	}

	@Override
	protected String buildSearchUrl(String novelUrl) {
		// Builds the mobile book page from the id, so ".../html/123/" maps to ".../book/123.html".
		return "https://m.wfxs.org/book/" + getBookId(novelUrl) + ".html";
	}

	@Override
	public String getBookId(String novelUrl) {
		Uri uri = Uri.parse(novelUrl);
		// Android's Uri drops empty path segments, so for ".../html/123/" this returns "123".
		return uri.getLastPathSegment();
	}

	@Override
	public String resolveUrl(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		List<String> pathSegments = uri.getPathSegments();
		String id = null;
		if (pathSegments.size() >= 1) {
			String first = pathSegments.get(0);
			if (first.equalsIgnoreCase("wlogin.php")) {
				// For a login redirect, every "?" becomes "&" and any "&&" becomes "?" before the
				// url query parameter is read. That value is then resolved recursively, and a
				// missing parameter yields null.
				url = url.replaceAll("\\?", "&").replace("&&", "?");
				uri = Uri.parse(url);
				String resolveUrl = resolveUrl(uri.getQueryParameter("url"));
				return resolveUrl;
			}
			if (first.equalsIgnoreCase("modules")) {
				// For module links the id comes from bid, then aid, then id, whichever is found
				// first.
				id = uri.getQueryParameter("bid");
				if (id == null) {
					id = uri.getQueryParameter("aid");
				}
				if (id == null) {
					id = uri.getQueryParameter("id");
				}
			}
			else if (pathSegments.size() >= 2 && (first.equalsIgnoreCase("book") || first.equalsIgnoreCase("html"))) {
				// For book or html paths the id is the first digit run in the second segment, so
				// "book/123.html" gives "123".
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(pathSegments.get(1));
				if (m.find()) {
					id = m.group();
				}
			}
		}

		// Any URL shape not recognised above resolves to null.
		if (id == null) {
			return null;
		}
		return "https://www.wfxs.org/html/" + id + "/";
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		headers.put("jieqiUserCharset", "big5");
	}

	@Override
	public String transformUrl(String urlSrc, boolean isSmall) {
		String bid = getBookId(urlSrc);
		// The image folder is the id without its last three characters, or "0" for ids of three
		// characters or fewer. For example, "12345" gives ".../image/12/12345/12345s.jpg".
		String bidSub = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
		return "https://www.wfxs.org/files/article/image/" + bidSub + "/" + bid + "/" + bid + "s.jpg";
	}

}
