/*
 * Adapts a second novel website to the NovelSite flow. Search posts a form to the mobile search
 * script, and the offset selects a title or author search. Results, grid book lists, volume and
 * chapter cells, and the div#content chapter body are each parsed into the shared result types.
 * Book URLs are normalised to a desktop path of the form xiaoshuo/<folder>/<id>/, where the folder
 * is the id without its last three characters.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Novel5cccSite extends NovelSite {

	public Novel5cccSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.5ccc.net";
	}

	@Override
	protected String getSiteName() {
		return "我看書齋";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.5ccc.net/xiaoshuo/36/36443/";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean isChapter) {
		Element title = doc.select("div#title > h1").first();
		if (title == null) {
			return null;
		} else {
			return title.text().trim();
		}
	}

	@Override
	protected void search(int offset, String encoding, String keyword, boolean convertChinese,
			NovelPageResult result) throws IOException {
		Context context = getContext();
		if (convertChinese) {
			ChineseConverter conv = ChineseConverter.getInstance(context);
			keyword = conv.convert(keyword, false);
		}
		List<FormParam> formParams = new ArrayList<>();
		// An offset of 1 searches by book name; any other offset searches by author.
		if (offset == 1) {
			formParams.add(new FormParam("searchtype", "articlename"));
		} else {
			formParams.add(new FormParam("searchtype", "author"));
		}
		formParams.add(new FormParam("searchkey", keyword));
		formParams.add(new FormParam("Submit", ""));
		SiteResponse response = execute(new SiteRequest.RequestBuilder()
			.setUrl("http://m.5ccc.net/modules/article/waps.php").addFormParams(formParams)
			.build()
		);
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		} else {
			parseSearchResults(response, result);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Elements divs;
		divs = doc.select("div.block");
		// A page with exactly one div.block holding a blockcontent is treated as a site message.
		// Its text becomes errmsg and parsing stops.
		if (divs.size() == 1) {
			Element errorMessage = divs.get(0).select("div.blockcontent").first();
			if (errorMessage != null) {
				result.err = true;
				result.errmsg = errorMessage.text();
				return;
			}
		}
		divs = doc.select("div.cover > p.line");
		if (divs.isEmpty())
			return;
		for (Element c : divs) {
			Element title = c.select("a[href*=/xs/]").first();
			if (title == null)
				continue;
			Novel novel = new Novel(this);
			novel.name = title.text().trim();
			// Obtain book url:
			// http://www.5ccc.net/xiaoshuo/<BOOK_ID[:-3]>/<BOOK_ID>/
			List<String> pathSegments = Uri.parse(title.absUrl("href")).getPathSegments();
			// Segments 1 and 2 of the link are kept; for example, /xs/36/36443/ becomes
			// xiaoshuo/36/36443/ on the desktop host.
			novel.url = "http://www.5ccc.net/xiaoshuo/" + pathSegments.get(1) +
					"/" + pathSegments.get(2) + "/";
			Element category = c.select("a[href*=sort]").first();
			if (category != null)
				novel.category = category.text().trim().replaceAll("\\[|\\]", "");
			Element author = c.select("a[href*=author]").first();
			if (author != null)
				novel.author = author.text().trim();
			result.novels.add(novel);
		}
	}

	@Override
	protected void parseContent(String novelId, String chapterId, SiteResponse response,
			boolean hideImages, boolean allowRestore, boolean allowReuse,
			ChapterContent chapter, String cachePath, ContentResult result) throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Element content = doc.select("div#content").first();
		if (content == null) {
			result.unexpected = true;
			return;
		}
		// Navigation blocks and d elements are removed before cleaning, so they do not appear in
		// the chapter HTML.
		content.select("div#toplink").remove();
		content.select("div#titlebottom").remove();
		content.select("d").remove();
		cleanElement(content, true);
		fixImages(content, chapterId, hideImages, allowRestore, cachePath, chapter, true);
		chapter.content = content.html();
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse response,
			NovelListResult result) {
		Elements trs = doc.select("div#content > table.grid > tbody > tr");
		// One row or fewer means there is only the header row or nothing, so there are no books to
		// read.
		if (trs.size() <= 1)
			return;
		// Remove title row
		trs.remove(0);
		for (Element tr : trs) {
			// Rows with fewer than eight cells are skipped. Cell 0 holds the link, 1 the intro, 2
			// the author and 6 the update.
			if (tr.children().size() < 8)
				continue;
			Element title = tr.child(0).select("a").first();
			if (title == null)
				continue;
			Novel novel = new Novel(this);
			novel.name = title.text();
			// Obtain book url:
			// http://www.5ccc.net/xiaoshuo/<BOOK_ID[:-3]>/<BOOK_ID>/
			List<String> pathSegments = Uri.parse(title.absUrl("href")).getPathSegments();
			if (pathSegments == null || pathSegments.size() < 3)
				continue;
			novel.url = "http://www.5ccc.net/xiaoshuo/" + pathSegments.get(1) +
					"/" + pathSegments.get(2).replace(".html", "") + "/";
			novel.author = tr.child(2).text();
			novel.update = tr.child(6).text();
			novel.intro = tr.child(1).text();
			result.novels.add(novel);
		}
		if (result.novels.size() > 0) {
			// If there is no a.next link, the last pagination link is used, unless it points back
			// to the current page. A link whose text is "1" is never taken as the next page.
			Element e = doc.select("div.pagelink > a.next").first();
			if (e == null) {
				e = doc.select("div.pagelink > a").last();
				if (e != null && e.absUrl("href").equals(response.getFinalUrl())) e = null;
			}
			if (e != null && !e.text().trim().equals("1"))
				result.nextpageurl = e.absUrl("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String novelUrl, SiteResponse response,
			String cachePath, List<ChapterLink> chapters, FetchStatus status) {
		Context context = getContext();
		// The regex class matches vcss or ccss cells. Volumes get only a name, chapters get a name
		// and an absolute URL, and any other match is skipped.
		Elements tds = doc.select("td[class~=[v|c]css]");
		if (tds.isEmpty())
			return;
		for (Element td : tds) {
			ChapterLink chapter = new ChapterLink();
			if (td.hasClass("vcss")) { // Volume
				chapter.name = td.text().trim();
			} else if (td.hasClass("ccss")) { // Chapter
				Element link = td.select("a").first();
				if (link == null)
					continue;
				chapter.name = link.text().trim();
				// Chapter URL
				chapter.url = link.absUrl("href");
			} else {
				continue;
			}
			chapters.add(chapter);
		}
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildSearchUrl(String novelUrl) {
		List<String> segements = Uri.parse(novelUrl).getPathSegments();
		// Fewer than three path segments leave novelUrl unchanged.
		if (segements != null && segements.size() >= 3) {
			return "http://m.5ccc.net/xs/" + segements.get(1) + "/" + segements.get(2) + "/";
		}
		return novelUrl;
	}

	@Override
	public String getBookId(String url) {
		// URL: http://www.5ccc.net/xiaoshuo/<BOOK_ID[:-3]>/<BOOK_ID>/
		return Uri.parse(url).getPathSegments().get(2);
	}

	@Override
	public String resolveUrl(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String bookId = null;
		String folder = null;
		List<String> pathSegments = uri.getPathSegments();
		// URL: http://www.5ccc.net/xiaoshuo/<BOOK_ID[:-3]>/<BOOK_ID>/
		if (host.startsWith("m.")) {
			// Mobile version
			folder = pathSegments.get(1);
			bookId = pathSegments.get(2);
		} else {
			// PC Desktop version
			bookId = uri.getQueryParameter("id");
			if (TextUtils.isEmpty(bookId)) {
				// Volume list URL
				folder = pathSegments.get(1);
				// http://www.5ccc.net/xiaoshuo/36/36443/
				bookId = pathSegments.get(2).replace(".html", "");
			}
		}
		if (bookId == null)
			return null;
		// The folder is derived when only the id is known: 36443 gives 36, and an id of three or
		// fewer characters gives "0".
		if (folder == null) {
			// Folder = [BOOK_ID[:-3]]
			folder = "0";
			if (bookId.length() > 3)
				folder = bookId.substring(0, bookId.length() - 3);
		}
		return "http://www.5ccc.net/xiaoshuo/" + folder + "/" + bookId + "/";
	}

	@Override
	public String transformUrl(String imageUrl, boolean inlineImages) {
		String transformedUrl = null;
		List<String> pathSegments = Uri.parse(imageUrl).getPathSegments();
		// Image URL:
		// http://admin.5ccc.net/image/<BOOK_ID[:-3]>/<BOOK_ID>/<BOOK_ID>s.jpg
		if (pathSegments != null && pathSegments.size() > 2) {
			transformedUrl = "http://admin.5ccc.net/image/" + pathSegments.get(1) +
					"/" + pathSegments.get(2) + "/" + pathSegments.get(2) + "s.jpg";
		}
		return transformedUrl;
	}
}
