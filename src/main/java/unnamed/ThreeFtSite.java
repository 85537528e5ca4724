/*
 * Adapts one novel site to the NovelSite base class. It posts a search form and turns either a
 * result table or a direct book page into Novel entries. It reads chapter lists and chapter text
 * from fixed CSS paths, and it maps book URLs to catalog and cover URLs. The base class drives the
 * calls: search hands a successful response to parseSearchResults, and resolveUrl and transformUrl
 * both build a directory from the numeric id that getBookId extracts. isVerifyPage marks a 503
 * browser-check page so callers get result.verify instead of a parse. Pages are decoded as GBK.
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

public class ThreeFtSite extends NovelSite {
	public ThreeFtSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected int getSiteIndex() {
		return 43;
	}

	@Override
	protected String getSiteTag() {
		return "www.3ft.cn";
	}

	@Override
	protected String getSiteName() {
		return "名書網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.3ft.cn/0_1/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp,
			boolean full) {
		Element e = doc
				.select("div#maininfo > div#info > h1")
				.first();
		return e == null ? null : e.text();
	}

	@Override
	protected void search(int start, String searchUrl, String query,
			boolean fullMatch, NovelPageResult result) throws IOException {
		Context context = getContext();
		// Only full-match searches pass the query through ChineseConverter before it is posted;
		// other searches send the query as typed.
		if (fullMatch) {
			query = ChineseConverter.getInstance(context).convert(query, false);
		}
		SiteResponse resp = execute(new SiteRequest.RequestBuilder()
						.setUrl("http://www.3ft.cn/modules/article/search.php")
						.addFormParam(new FormParam("searchkey", query))
						.build());

		// The verification check runs before the status check because a verify page arrives as a
		// 503, which would otherwise be reported as an ordinary error.
		if (isVerifyPage(resp)) {
			result.verify = true;
		} else {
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
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		// Any div inside the block content area is taken as the site's error message, and parsing
		// stops before results are read.
		Element err = doc.select("div.blockcontent > div").first();
		if (err != null) {
			result.errmsg = err.text();
			result.err = true;
			return;
		}

		final Elements as = doc.select("div#content > table.grid > tbody > tr");
		if (as.size() < 1) { // check if we are being redirected to the book
								// page
			Element title = doc
					.select("div#maininfo > div#info > h1")
					.first();
			if (title != null) {
				Novel novel = new Novel(this);
				novel.name = title.text().trim();
				novel.url = resp.getFinalUrl();

				Elements elems = doc.select("div#maininfo > div#info > p");
				// The info paragraphs are read only when more than three exist. The author comes
				// from the first, with its label removed by the regex, and the update value is the
				// first digits-dash-digits-dash-digits run in the third.
				if (elems.size() > 3) {
					novel.author = elems.get(0).text().trim()
							.replaceAll("作.+者：", "");
					Matcher m = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(
							elems.get(2).text().trim());
					if (m.find())
						novel.update = m.group();
				}
				Element intro = doc
						.select("div#maininfo > div#intro")
						.first();
				if (null != intro) {
					novel.intro = intro.text().trim();
				}
				result.novels.add(novel);
			}
		} else {
			// The first row is the table header and is dropped before the loop. Each later row
			// gives the link and name from cell 0, the intro from cell 1, the author from cell 2
			// and the update from cell 4. Rows whose first cell has no link are skipped.
			as.remove(0);
			for (Element a : as) {
				Element b = a.child(0).select("a")
						.first();
				if (null == b)
					continue;
				Novel novel = new Novel(this);
				novel.name = b.text().trim();
				novel.url = b.absUrl("href");
				novel.intro = a.child(1).text().trim();
				novel.author = a.child(2).text()
						.trim();
				novel.update = a.child(4).text()
						.trim();
				result.novels.add(novel);
			}

			// Paging is checked only when more than one novel was parsed. Without an a.next link,
			// the last pager link is used, and a link whose text is "1" is treated as having no
			// further page.
			if (result.novels.size() > 1) {
				Element next = doc
						.select("div.pagelink > a.next").first();
				if (next == null) {
					next = doc.select("div.pagelink > a")
							.last();
				}
				if (null != next && !next.text().trim().equals("1"))
					result.nextpageurl = next.absUrl("href");
			}
		}
	}

	@Override
	protected void parseContent(String title, String url, SiteResponse resp
			, boolean nativemode, boolean noimages, boolean noRedirectImages, ChapterContent chapter, String saveDir
			, ContentResult result) throws IOException {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Element c = doc
				.select("div.box_con > div#content")
				.first();
		if (null == c) {
			result.unexpected = true;
			return;
		}

		// The matcher is created on an empty string and reset with the cleaned HTML, so replaceAll
		// strips every CR and LF from the stored content.
		Matcher m = Pattern.compile("\r|\n").matcher("");
		cleanElement(c, true);
		fixImages(c, url, nativemode, noimages, saveDir, chapter, true);
		m.reset(c.html()).find();
		chapter.content = m.replaceAll("");
	}

	@Override
	protected void parseNovelList(String listUrl, Document doc, SiteResponse resp,
			NovelListResult result) {
		// Each li gives one novel: the name without its 《》 marks, the intro from the s3 link, the
		// update from s3's own text with parentheses removed, and the author from s5. Items
		// without an s2 link are skipped.
		Elements eles = doc.select("div#newscontent > div.l > ul > li");
		if (!eles.isEmpty()) {
			for (Element li : eles) {
				Element a = li.select("span.s2 > a")
						.first();
				if (a == null)
					continue;
				Novel novel = new Novel(this);
				novel.name = a.text().trim().replaceAll("《|》", "");
				novel.url = a.absUrl("href");
				Element intro = li.select("span.s3 > a")
						.first();
				if (intro != null)
					novel.intro = intro.text();
				Element update = li.select("span.s3").first();
				if (update != null)
					novel.update = update
							.ownText().trim().replaceAll("\\(|\\)", "");
				Element author = li
						.select("span.s5").first();
				if (author != null)
					novel.author = author.text().trim();
				result.novels.add(novel);
			}

			if (result.novels.size() > 1) {
				// no next page
			}
		}
	}

	@Override
	protected void parseChapterList(Document saved, String pageUrl,
			SiteResponse resp, String saveDir, List<ChapterLink> chapters,
			FetchStatus status) {
		Element table = saved.select("div#list > dl").first();
		if (null != table) {
			final Elements trs = table.children();
			if (!trs.isEmpty()) {
				// proceed is reset at every dt header. After a header whose text contains the
				// latest-chapters label, entries are skipped until the next dt header that lacks
				// it. A dt that is not skipped becomes a heading entry with a name and no URL. A
				// dd is dropped if it has no link.
				boolean proceed = false;
				for (Element tr : trs) {
					if (tr.outerHtml().startsWith("<dt")) {
						proceed = tr.text().contains("最新章节"); // bypass 
					}
					if (proceed)
						continue;
					ChapterLink chapter = new ChapterLink();
					chapter.name = tr.text().trim();
					if (tr.outerHtml().startsWith("<dd")) {
						Element a = tr.select("a").first();
						if (null == a)
							continue;
						chapter.url = a.absUrl("href");
					}
					chapters.add(chapter);
				}
			}
		}
	}

	@Override
	protected boolean isVerifyPage(SiteResponse resp) {
		// A 503 status and the verification marker in the body are both required; a plain 503
		// stays a normal error.
		return resp.code() == 503
				&& resp.getBodyString().contains("yjs-browser-verification");
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	public String getBookId(String fullUrl) {
		// Takes the number after the first digits-underscore run. For example, path /12_12345/
		// gives "12345", and a URL with no such run gives null.
		Matcher m = Pattern.compile("\\d+_(\\d+)").matcher(fullUrl);
		return m.find() ? m.group(1).trim() : null;
	}

	@Override
	public String resolveUrl(String url) {
		String id = null;
		// For wapbook URLs, a last segment with an underscore gives the number before the first
		// underscore match in the URL. Otherwise the segment minus ".html" is used. Other URLs go
		// through getBookId.
		if (url.contains("wapbook")) {
			Uri u = Uri.parse(url);
			String seg = u.getLastPathSegment();
			if (seg.contains("_")) {
				Matcher m = Pattern.compile("(\\d+)_\\d+").matcher(url);
				if (m.find()) {
					id = m.group(1);
				}
			} else {
				id = seg.replace(".html", "");
			}
		} else {
			id = getBookId(url);
		}
		if (id == null)
			return null;

		// The directory is the id minus its last three digits, or "0" for ids of three or fewer
		// digits. For example, id 12345 gives 12_12345 and id 123 gives 0_123.
		String secondDir = "0";
		if (id.length() > 3) {
			secondDir = id.substring(0, id.length() - 3);
		}

		return "http://www.3ft.cn/" + secondDir + "_" + id + "/";
	}

	@Override
	public String transformUrl(String url, boolean batch) {
		String id = getBookId(url);
		if (id == null)
			return null;

		String secondDir = "0";
		if (id.length() > 3) {
			secondDir = id.substring(0, id.length() - 3);
		}
		// The cover path uses the same directory rule as resolveUrl. For example, id 12345 gives
		// image/12/12345/12345s.jpg.
		return "http://www.3ft.cn/files/article/image/" + secondDir + "/" + id
				+ "/" + id + "s.jpg";
	}
}
