/*
 * Adapts the shared novel-site machinery to one GBK-encoded site by scraping its HTML with jsoup
 * selectors. A search sends the author string to the site's search script. parseSearchResults then
 * reads either a grid of results or, when the response ended on a single book page, builds one
 * entry from that page. Other overrides read list, chapter-list and chapter pages. resolveUrl,
 * getBookId and transformUrl rebuild book and cover addresses from the numeric id in the third
 * path segment.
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

class UuxsSite extends NovelSite {

	UuxsSite(Context context, NovelSiteConfig cfg) {
		super(context, cfg);
	}

	@Override
	protected String getSiteTag() {
		return "www.uuxs.la";
	}

	@Override
	protected String getSiteName() {
		return "UU 小說";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.uuxs.la/book/29/29751/";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean fromDetailPage) {
		Element e = doc.select("div.btitle h1").first();
		return e == null ? null : e.text().trim();
	}

	@Override
	protected void search(int page, String title, String author, boolean simplfied, NovelPageResult result) throws IOException {
		Context context = getContext();
		// Only author forms the query; title is not used here. The text is converted only when
		// simplfied is true, then percent-encoded as GBK to match getEncoding.
		String s = simplfied ? ChineseConverter.getInstance(context).convert(author, false) : author;
		s = "http://www.uuxs.la/modules/article/search.php?searchkey=" + URLEncoder.encode(s, "gbk");
		SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(s).build());
		if (!resp.isSuccessful()) {
			result.err = true;
			result.errmsg = resp.message() + " (" + resp.code() + ")";
		} else {
			parseSearchResults(resp, result);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
		String s = resp.getBodyString();
		String docUrl = resp.getFinalUrl();
		Document doc = HtmlParser.parse(s, docUrl);
		Elements divs = doc.select("div.item-pic");
		if (divs.size() > 0) {
			// Takes the first run of three dash-joined numbers from the update cell, so "abc
			// 12-5-3 xyz" gives "12-5-3".
			Pattern pt = Pattern.compile("\\d+\\-\\d+\\-\\d+");
			for (Element div : divs) {
				// Cells with fewer than five children are skipped because the loop reads children
				// 0 to 3 and the last one by index.
				if (div.children().size() < 5) continue;
				Novel e = new Novel(this);
				Element img = div.child(0).select("img").first();
				if (img != null) e.cover = img.attr("src");
				Element a = div.child(1).select("a").first();
				if (a != null) {
					e.name = a.text();
					e.url = a.attr("href");
					if (e.url != null) {
						e.intro = div.children().last().text();
						Matcher m = pt.matcher(div.child(3).text());
						if (m.find()) e.update = m.group();
						Element i = div.child(2).select("i").first();
						if (i != null) e.author = i.text();
						result.novels.add(e);
					}
				}
			}
			// Paging is looked up only when more than one novel was added. A "next" link is
			// preferred, else the last pager link. The link is kept only when its absolute URL
			// differs from the page's base URI, so a link back to the current page ends paging.
			if (result.novels.size() > 1) {
				Element a = doc.select("div.pagelink > a.next").first();
				if (a == null) {
					a = doc.select("div.pagelink > a").last();
				}
				if (a != null && !a.absUrl("href").equals(a.baseUri())) {
					result.nextpageurl = a.attr("href");
				}
			}
		} else {
			// No result list: the search may have redirected straight to a book page
			String path = resolveUrl(docUrl);
			// resolveUrl gives null for any final URL that is not a /book/ path, so such pages add
			// nothing to the result.
			if (path != null) {
				String s2 = parseTitle(doc, resp, false);
				if (s2 != null) {
					Novel e = new Novel(this);
					e.name = s2;
					e.url = path;
					result.novels.add(e);
					Element p = doc.select("p.intro").first();
					if (p != null) {
						// When the intro paragraph has no text of its own, the first link in the
						// left stats span is used as the intro instead.
						if (p.ownText().trim().length() == 0) {
							p = doc.select("p.stats > span.fl > a").first();
						}
						if (p != null) {
							e.intro = p.ownText();
						}
					}
					Element em = doc.select("div.btitle > div.fl > em").first();
					if (em != null) {
						e.author = em.text().trim().replace("作者：", "");
					}
					Element a = doc.select("p.stats > span.fr > i").last();
					if (a != null) {
						e.update = a.text().trim();
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String bookUrl, String chapterUrl, SiteResponse resp,
			boolean largeImages, boolean fullSize, boolean inMemoryFile,
			ChapterContent c, String basicChapterUrl, ContentResult result) throws IOException {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		// Without the BookText block the result is flagged unexpected and c.content is left as it
		// was.
		Element e = doc.select("div#BookText").first();
		if (e == null) {
			result.unexpected = true;
			return;
		}
		// Cleaning and image fixing both change the element before it is serialized, so
		// stripSeparators sees the final markup.
		cleanElement(e, true);
		fixImages(e, chapterUrl, largeImages, fullSize, basicChapterUrl, c, true);
		c.content = stripSeparators(e.html());
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
		Elements lis = doc.select("ul.item-con > li");
		if (!lis.isEmpty()) {
			for (Element li : lis) {
				if (li.children().size() < 5) continue;
				Novel e = new Novel(this);
				// Square brackets are removed from the category, so "[abc]" becomes "abc".
				e.category = li.child(0).text().replaceAll("\\[|\\]", "");
				Element a = li.child(1).select("a").first();
				if (a != null) {
					e.name = a.text();
					e.url = a.attr("href");
					a = li.child(1).select("i > a").first();
					if (a != null) {
						e.intro = a.text();
					}
					e.author = li.child(2).text().trim();
					e.update = li.child(3).text().trim();
					result.novels.add(e);
				}
			}
			if (result.novels.size() > 1) {
				Element a = doc.select("div.pagelink > a.next").first();
				if (a == null) {
					a = doc.select("div.pagelink > a").last();
				}
				if (a != null && !a.absUrl("href").equals(a.baseUri())) {
					result.nextpageurl = a.attr("href");
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String baseUrl, SiteResponse response,
			String chapterPage, List<ChapterLink> chapters, FetchStatus checkCanceled) {
		Elements as = doc.select("dl.chapterlist > dd > a");
		if (!as.isEmpty()) {
			// The scheme and host of baseUrl are put onto each chapter href, so the links follow
			// the host the list was fetched from.
			Uri uri = Uri.parse(baseUrl);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			for (Element a : as) {
				ChapterLink link = new ChapterLink();
				link.name = a.text();
				link.url = replaceHost(a.attr("href"), scheme, host);
				chapters.add(link);
			}
		}
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String url) {
		return replaceHost(url, "http", "www.uuxs.la");
	}

	@Override
	protected String buildContentUrl(String url) {
		return replaceHost(url, "http", "www.uuxs.la");
	}

	@Override
	protected String buildSearchUrl(String url) {
		// Search addresses go to the https mobile host, while chapter and content addresses use
		// http on the www host.
		return replaceHost(url, "https", "m.uuxs.la");
	}

	@Override
	public String getBookId(String url) {
		// Expects at least three path segments: "/book/29/29751/" gives "29751", and a shorter
		// path makes get(2) throw.
		List<String> l = Uri.parse(url).getPathSegments();
		return l.get(2);
	}

	@Override
	public String resolveUrl(String url) {
		List<String> ls = Uri.parse(url).getPathSegments();
		if (ls.size() >= 3 && ls.get(0).equalsIgnoreCase("book")) {
			String id = ls.get(2);
			if (id == null) return null;
			// Books are grouped in folders named by the id without its last three digits
			String s = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";
			return "http://www.uuxs.la/book/" + s + "/" + id + "/";
		} else {
			return null;
		}
	}

	@Override
	public String transformUrl(String url, boolean isBookUrl) {
		String id = getBookId(url);
		if (id == null) return null;
		// The same folder rule gives the cover path, whatever isBookUrl is: id "29751" becomes
		// ".../cover/29/29751/29751s.jpg".
		String s = id.length() > 3 ? id.substring(0, id.length() - 3) : "0";
		return "http://www.uuxs.la/files/article/cover/" + s + "/" + id + "/" + id + "s.jpg";
	}

}
