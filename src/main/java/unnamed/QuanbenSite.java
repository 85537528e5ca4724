package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class QuanbenSite extends NovelSite {
	public QuanbenSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.ybdu.com";
	}

	@Override
	protected String getSiteName() {
		return "全本小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.quanben.com/xiaoshuo/13/13772/";
	}

	/**
	 * Takes the first h1 under div.mu_h1 and strips the 全文阅读 text; returns null when that heading
	 * is absent.
	 */
	@Override
	protected String parseTitle(Document root, SiteResponse resp, boolean book) {
		String title = null;
		Element eTitle = root.select("div.mu_h1 > h1").first();
		if (eTitle != null) {
			title = eTitle.text().replace("全文阅读", "").trim();
		}

		return title;
	}

	/**
	 * When force is set the keyword first goes through ChineseConverter; either way it is
	 * percent-encoded in the charset from getEncoding. An HTTP failure is reported through
	 * result.err and a "message (code)" errmsg rather than an exception.
	 */
	@Override
	protected void search(int site, String sc, String raw, boolean force, NovelPageResult result)
			throws IOException {
		Context ctx = getContext();
		String searchUrl = null;
		String encodedKey;
		if (force) {
			String tkey = ChineseConverter.getInstance(ctx).convert(raw, false);
			encodedKey = URLEncoder.encode(tkey, getEncoding());
		} else {
			encodedKey = URLEncoder.encode(raw, getEncoding());
		}
		searchUrl = "https://www.quanben.com/modules/article/search.php?searchtype=keywords&entry=1&searchkey=" + encodedKey;

		SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(searchUrl).setReferrer("https://www.quanben.com").build());
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		} else {
			parseSearchResults(response, result);
		}
	}

	/**
	 * Each ul.info block becomes one Novel; blocks without an h2 > b > a title link are skipped.
	 */
	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Document root = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

		Elements eList = root.select("div.listIndexUpdata ul.info");
		if (!eList.isEmpty()) {
			for (Element ul : eList) {
				Element eA = ul.select("h2 > b > a").first();
				if (eA == null)
					continue;

				Novel novel = new Novel(this);
				novel.name = eA.text();
				novel.url = eA.absUrl("href");
				Element eImg = ul.select("a > img").first();
				if (eImg != null) {
					novel.cover = eImg.absUrl("src");
				}

				Element eIntro = ul.select("li:contains(内容简介)").first();
				if (eIntro != null) {
					novel.intro = eIntro.text();
				}

				Elements eFonts = ul.select("li > font");
				// Font tags are read by position: 0 is author, 1 category, 3 update time. With
				// fewer than four, all three stay unset.
				if (eFonts.size() >= 4) {
					novel.author = eFonts.get(0).text();
					novel.category = eFonts.get(1).text();
					novel.update = eFonts.get(3).text();
				}

				result.novels.add(novel);
			}

			// Paging is only looked for when more than one novel was parsed. An a.next link wins;
			// otherwise the last pager link is used unless it points back at the current page. A
			// link whose text is "1" is never taken.
			if (result.novels.size() > 1) {
				Element enext = root.select("div.pagelink > a.next").first();
				if (enext == null) {
					enext = root.select("div.pagelink > a").last();
					if (enext != null && enext.absUrl("href").equals(response.getFinalUrl())) enext = null;
				}
				if (enext != null && !enext.text().trim().equals("1")) {
					result.nextpageurl = enext.absUrl("href");
				}
			}
		}
	}

	/**
	 * The body comes from div#htmlContent or else div.txt; with neither, the page is flagged
	 * unexpected and result is left untouched.
	 */
	@Override
	protected void parseContent(String webUrl, String contentUrl, SiteResponse resp, boolean parseImage,
			boolean hasAnimation, boolean cleanImgAttrs, ChapterContent result, String cacheFile,
			ContentResult ccresult) throws IOException {
		Document root = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Element ec = root.select("div#htmlContent").first();
		if (ec == null) {
			ec = root.select("div.txt").first();
			if (ec == null) {
				ccresult.unexpected = true;
				return;
			}
		}

		// Divs whose class attribute starts with "ad" and the turn-page bar are dropped before
		// cleaning, so they never reach result.content.
		ec.select("div[class^=ad]").remove();
		ec.select("div.chapter_Turnpage").remove();

		cleanElement(ec, true);

		fixImages(ec, contentUrl, parseImage, hasAnimation, cacheFile, result, true);

		result.content = ec.html();
	}

	/**
	 * Rows are read by child index: 1 holds the title link, 3 the author, 5 the update time and 6
	 * the category. Each row must therefore have at least seven children, since child(n) throws on
	 * a shorter row.
	 */
	@Override
	protected void parseNovelList(String url, Document root, SiteResponse resp, NovelListResult result) {
		Elements list = root.select("div.rec_rullist > ul");
		if (!list.isEmpty()) {
			for (Element ul : list) {
				Element c2 = ul.child(1);
				Element eA = c2.select("a").first();
				if (eA == null)
					continue;

				Novel novel = new Novel(this);

				novel.name = eA.text().replace("全文阅读", "");
				novel.url = eA.absUrl("href");
				novel.author = ul.child(3).text();
				novel.update = ul.child(5).text();
				novel.category = ul.child(6).text().replace("全本", "").replace("小说", "");

				result.novels.add(novel);
			}

			if (result.novels.size() > 1) {
				Element enext = root.select("div.pagelink > a.next").first();
				if (enext == null) {
					enext = root.select("div.pagelink > a").last();
					if (enext != null && enext.absUrl("href").equals(resp.getFinalUrl())) enext = null;
				}
				if (enext != null && !enext.text().trim().equals("1")) {
					result.nextpageurl = enext.absUrl("href");
				}
			}
		}
	}

	/**
	 * Chapters keep page order. Each absolute href is moved onto the scheme and host of the index
	 * URL, so chapter fetches go where the index came from.
	 */
	@Override
	protected void parseChapterList(Document root, String url, SiteResponse resp, String firstPageUrlTag,
			List<ChapterLink> chapters, FetchStatus fstatus) {
		Elements eList = root.select("ul.mulu_list > li > a");
		if (!eList.isEmpty()) {
			String host = Uri.parse(url).getHost();
			String scheme = Uri.parse(url).getScheme();
			for (Element eA : eList) {
				ChapterLink chapter = new ChapterLink();
				chapter.name = eA.text();
				chapter.url = replaceHost(eA.absUrl("href"), scheme, host);
				chapters.add(chapter);
			}
		}
	}

	/**
	 * Also used by search to encode keywords.
	 */
	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String webUrl) {
		String url = replaceHost(resolveUrl(webUrl), "https", "www.quanben.com");
		return url;
	}

	@Override
	protected String buildContentUrl(String contentUrl) {
		String url = replaceHost(contentUrl, "https", "www.quanben.com");
		return url;
	}

	@Override
	protected String buildSearchUrl(String chapterUrl) {
		String url = chapterUrl.replace("xiaoshuo", "xiazai");
		url = replaceUrlHost(url, "m.quanben.com");
		url = replaceUrlScheme(url, "https");
		return url;
	}

	/**
	 * Returns the third path segment, the id in /xiaoshuo/<sort>/<id>/. A path with fewer than
	 * three segments makes List.get throw IndexOutOfBoundsException.
	 */
	@Override
	public String getBookId(String url) {
		List<String> seg = Uri.parse(url).getPathSegments();
		return seg.get(2);
	}

	/**
	 * Handles three URL shapes: login.php recurses on its jumpurl query value; modules links read
	 * bid, then id; xiazai or xiaoshuo paths take sort and id from segments two and three, and
	 * both must be all digits. A null or unrecognized URL yields null.
	 */
	@Override
	public String resolveUrl(String url) {
		if (url != null) {
			String sort = null, id = null;
			Uri uri = Uri.parse(url);
			List<String> seg = uri.getPathSegments();
			if (seg.size() >= 1) {
				String s1 = seg.get(0);
				if (s1.equalsIgnoreCase("login.php")) {
					url = uri.getQueryParameter("jumpurl");
					return resolveUrl(url);
				} else if (s1.equalsIgnoreCase("modules")) {
					id = uri.getQueryParameter("bid");
					if (id == null) {
						id = uri.getQueryParameter("id");
					}
				} else if (seg.size() >= 3
						&& (s1.equalsIgnoreCase("xiazai") || s1.equalsIgnoreCase("xiaoshuo"))) {
					sort = seg.get(1);
					id = seg.get(2);
					if (!UrlUtils.isDigitsOnly(sort) || !UrlUtils.isDigitsOnly(id)) {
						sort = id = null;
					}
				}
			}

			if (id != null) {
				if (sort == null) {
					// derive the sort folder from the id by dropping its last three digits
					sort = "0";
					// For example, id 13772 gives sort 13, while a short id such as 772 keeps sort
					// 0.
					if (id.length() > 3)
						sort = id.substring(0, id.length() - 3);
				}
				return "https://www.quanben.com/xiaoshuo/" + sort + "/" + id + "/";
			}
		}

		return null;
	}

	/**
	 * Builds a cover URL from path segments two and three. For example, /xiaoshuo/13/13772/ gives
	 * .../image/13/13772/13772s.jpg. Fewer than three segments returns null.
	 */
	@Override
	public String transformUrl(String src, boolean cache) {
		Uri uri = Uri.parse(src);
		List<String> seg = uri.getPathSegments();
		if (seg != null && seg.size() > 2) {
			String u = "https://www.quanben.com/files/article/image/" + seg.get(1) + "/"
					+ seg.get(2) + "/" + seg.get(2) + "s.jpg";
			return u;
		}
		return null;
	}

	@Override
	protected SiteResponse fetchVerified(String webUrl, String contentUrl, String nextUrlTag) throws IOException {
		SiteResponse resp = super.fetchVerified(webUrl, contentUrl, nextUrlTag);
		// Only a 404 triggers the retry; other failures are returned as they are. The mobile
		// response replaces the first one even if it also fails.
		if (!resp.isSuccessful() && resp.code() == 404) {
			// fall back to the mobile site
			String url = replaceHost(contentUrl, "https", "m.quanben.com");
			resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
		}

		return resp;
	}
}
