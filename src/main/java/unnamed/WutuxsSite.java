/*
 * Adapts one GBK-encoded novel site to NovelSite and sends it a desktop user agent. search posts a
 * form and passes a successful response to parseSearchResults. That method treats a page with at
 * most one table row as a single redirected book page, and any other page as a results table. Book
 * URLs have a sort folder and an id. getBookId, buildSearchUrl and transformUrl all read these
 * path segments, and resolveUrl rebuilds the canonical form, deriving the sort folder from the id
 * when a link lacks it.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * www.wutuxs.com/html/5/5159/
 * m.wutuxs.com/books/5159
 */
public class WutuxsSite extends NovelSite {

	public WutuxsSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "www.wutuxs.com";
	}

	@Override
	protected String getSiteName() {
		return "無圖小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.wutuxs.com/html/5/5159/";
	}

	@Override
	protected String getUserAgent() {
		return getDesktopUserAgent();
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean tidyMode) {
		Element title = doc.select("div.btitle > h1").first();
		return title == null ? null : title.text().trim();
	}

	@Override
	protected void search(int type, String destUrl, String searchWord, boolean simpTrad, NovelPageResult novelPageResult) throws IOException {
		Context context = getContext();
		// A type of 2 searches by author and any other value by book name, which is the reverse
		// test from WfxsSite.
		String searchType = type == 2 ? "author" : "articlename";
		String key = simpTrad ? ChineseConverter.getInstance(context).convert(searchWord, false) : searchWord;
		SiteRequest request = new SiteRequest.RequestBuilder()
				.setUrl("http://www.wutuxs.com/modules/article/search.php")
				.addFormParam(new FormParam("searchtype", searchType), new FormParam("searchkey", key))
				.build();
		SiteResponse response = execute(request);
		// A failure adds no novels and reports the message with the code, for example "Not Found
		// (404)".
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
		Elements elements = doc.select("dl#content > table > tbody > tr");
		// With at most one row there is no results table, so the page is read as one book's detail
		// page.
		if (elements.size() <= 1) {
			Element tableNovelInfo = doc.select("dl#content").first();
			if (tableNovelInfo != null) {
				Element title = tableNovelInfo.select("dd > h1").first();
				if (title != null) {
					Novel novel = new Novel(this);
					// Removes a fixed suffix from the heading text.
					novel.name = title.text().replace("全文阅读", "").trim();
					Element coverLink = tableNovelInfo.select("div > a > img").first();
					if (coverLink != null) {
						novel.cover = coverLink.absUrl("src");
						// The book URL is taken from the link wrapping the cover image. A novel is
						// added only when that image exists.
						novel.url = coverLink.parent().absUrl("href");
						Element tdNovelInfo = tableNovelInfo.select("table#at > tbody").first();
						if (tdNovelInfo != null) {
							// Cell 0 of the first info row holds the category and cell 1 the
							// author. The last cell of the second row holds the update value.
							Elements cells = tdNovelInfo.child(0).select("td");
							novel.category = cells.get(0).text().trim();
							novel.author = cells.get(1).text().trim();
							novel.update = tdNovelInfo.child(1).select("td").last().text().trim();
						}
						novelPageResult.novels.add(novel);
					}
				}
			}
		}
		else {
			// Unlike parseNovelList, no row is removed here. Any row without an anchor in its
			// first cell is skipped, and the other rows need five or more cells.
			for (Element element : elements) {
				Element linkElement = element.child(0).select("a").first();
				if (linkElement == null) {
					continue;
				}
				Novel novel = new Novel(this);
				novel.name = linkElement.text().trim();
				novel.url = linkElement.absUrl("href");
				novel.intro = element.child(1).text().trim();
				novel.author = element.child(2).text().trim();
				novel.update = element.child(4).text().trim();
				novelPageResult.novels.add(novel);
			}
			if (novelPageResult.novels.size() > 1) {
				Element nextPageLink = doc.select("div.pagelink > a.next").first();
				if (nextPageLink == null) {
					nextPageLink = doc.select("div.pagelink > a").last();
				}
				// Unlike WfxsSite, a last link with the text "1" is still accepted as the next
				// page.
				if (nextPageLink != null && !nextPageLink.absUrl("href").equals(nextPageLink.baseUri())) {
					novelPageResult.nextpageurl = nextPageLink.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseContent(String chapterTitle, String chapterUrl, SiteResponse response, boolean tidyMode, boolean imgsave, boolean imglink, ChapterContent chapterContent, String savePath, ContentResult contentResult) throws IOException {
		// Only the dd#contents block is kept, so no element stripping is needed before cleaning.
		Element body = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("dd#contents").first();
		if (body == null) {
			contentResult.unexpected = true;
			return;
		}
		Pattern patternRN = Pattern.compile("\r|\n");
		Matcher matcherRN = patternRN.matcher("");

		cleanElement(body, true);
		fixImages(body, chapterUrl, tidyMode, imgsave, savePath, chapterContent, true);

		// 最後に、改行コードを削除してまとめる
		matcherRN.reset(body.html()).find();
		// replaceAll resets the matcher and strips every CR and LF from the cleaned HTML.
		chapterContent.content = matcherRN.replaceAll("");
	}

	@Override
	protected void parseNovelList(String categoryUrl, Document doc, SiteResponse response, NovelListResult novelListResult) {
		Elements elements = doc.select("dl#content > dd > table > tbody > tr");
		if (elements.size() > 1) {
			// Drops the header row. Data rows use the same cell layout as the search results
			// table.
			elements.remove(0);
			for (Element element : elements) {
				Element linkElement = element.child(0).select("a").first();
				if (linkElement == null) {
					continue;
				}
				Novel novel = new Novel(this);
				novel.name = linkElement.text().trim();
				novel.url = linkElement.absUrl("href");
				novel.intro = element.child(1).text().trim();
				novel.author = element.child(2).text().trim();
				novel.update = element.child(4).text().trim();
				novelListResult.novels.add(novel);
			}
			if (novelListResult.novels.size() > 1) {
				Element nextPageLink = doc.select("div.pagelink > a.next").first();
				if (nextPageLink == null) {
					nextPageLink = doc.select("div.pagelink > a").last();
				}
				if (nextPageLink != null && !nextPageLink.absUrl("href").equals(nextPageLink.baseUri())) {
					novelListResult.nextpageurl = nextPageLink.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response,
			String novelTitle, List<ChapterLink> links, FetchStatus fetchStatus) {
		// Every anchor in the chapter table is taken without filtering. An href that cannot be
		// resolved gives an empty url.
		Elements linkTags = doc.select("dd > table#at > tbody > tr > td > a");
		if (linkTags.isEmpty()) {
			return;
		}
		for (Element linkTag : linkTags) {
			ChapterLink link = new ChapterLink();
			link.name = linkTag.text();
			link.url = linkTag.absUrl("href");
			links.add(link);
		}
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildSearchUrl(String novelUrl) {
		Uri uri = Uri.parse(novelUrl);
		List<String> pathSegments = uri.getPathSegments();
		// The third path segment is the id, so "/html/5/5159/" maps to ".../books/5159".
		return "http://m.wutuxs.com/books/" + pathSegments.get(2);
	}

	@Override
	public String getBookId(String novelUrl) {
		Uri uri = Uri.parse(novelUrl);
		List<String> pathSegments = uri.getPathSegments();
		// Joins the sort folder and the id, so "/html/5/5159/" gives "5_5159". The path must have
		// at least three segments.
		return pathSegments.get(1) + "_" + pathSegments.get(2);
	}

	@Override
	public String resolveUrl(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		List<String> pathSegments = uri.getPathSegments();
		String sort = null;
		String id = null;
		if (pathSegments.size() >= 2) {
			String first = pathSegments.get(0);
			// A login page wraps the target in its url query parameter, which is resolved
			// recursively. A missing parameter yields null.
			if (first.equalsIgnoreCase("wap") && pathSegments.get(1).equalsIgnoreCase("login.html")) {
				String resolveUrl = resolveUrl(uri.getQueryParameter("url"));
				return resolveUrl;
			}
			if (first.equalsIgnoreCase("modules")) {
				// For module links the id comes from bid, then from id.
				id = uri.getQueryParameter("bid");
				if (id == null) {
					id = uri.getQueryParameter("id");
				}
			}
			else if (first.equalsIgnoreCase("books")) {
				id = pathSegments.get(1);
			}
			else if (pathSegments.size() >= 3 && first.equalsIgnoreCase("html")) {
				sort = pathSegments.get(1);
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(pathSegments.get(2));
				if (m.find()) {
					id = m.group();
				}
			}
		}

		if (id == null) {
			return null;
		}
		// Without a sort folder, it is the id minus its last three characters, or "0" if the id is
		// three characters or fewer. For example, 5159 gives "5", which matches
		// ".../html/5/5159/".
		if (sort == null) {
			sort = "0";
			if (id.length() > 3) {
				sort = id.substring(0, id.length() - 3);
			}
		}
		return "http://www.wutuxs.com/html/" + sort + "/" + id + "/";
	}

	@Override
	public String transformUrl(String urlSrc, boolean isSmall) {
		// Reads the id straight from the last path segment, so a canonical book URL gives "5159"
		// and the image folder "5".
		String bid = Uri.parse(urlSrc).getLastPathSegment();
		String bidSub = bid.length() > 3 ? bid.substring(0, bid.length() - 3) : "0";
		return "http://www.wutuxs.com/files/article/image/" + bidSub + "/" + bid + "/" + bid + "s.jpg";
	}

}
