/*
 * Adapts a second novel site to the NovelSite base class. Search fetches a list page named by the
 * URL-encoded key, and results, ranking lists, chapter tables and chapter bodies are scraped from
 * the site's table-based HTML. Search parsing and parseNovelList read result blocks the same way:
 * each book link becomes its chapter-list URL, and the link after the red current-page marker
 * becomes the next page. The canonical book URL is the chapter-list page keyed by the numeric id,
 * which getBookId, resolveUrl and transformUrl read back from path segments.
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

class HjwzwSource extends NovelSite {

	HjwzwSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "www.hjwzw.com";
	}

	@Override
	protected String getSiteName() {
		return "黃金屋中文";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.hjwzw.com/Book/Chapter/25954";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean convert) {
		// Returns null when no table cell holds an h1.
		Element e = doc.select("td > h1").first();
		return e == null ? null : e.text().trim();
	}

	@Override
	protected void search(int type, String page, String key, boolean convert, NovelPageResult result) throws IOException {
		Context context = getContext();
		String encoding = getEncoding();

		if (convert) {
			ChineseConverter converter = ChineseConverter.getInstance(context);
			key = converter.convert(key, false);
		}

		// URLEncoder turns spaces into "+", which are rewritten as %20 because the key is used as
		// a path segment, so "a b" becomes a%20b.
		String name = URLEncoder.encode(key, encoding);
		String url = "https://www.hjwzw.com/List/" + name.replace("+", "%20");
		SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).build();
		SiteResponse resp = execute(request);

		if (!resp.isSuccessful()) {
			result.err = true;
			result.errmsg = resp.message() + " (" + resp.code() + ")";
		} else {
			parseSearchResults(resp, result);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
		String html = resp.getBodyString();
		Document doc = HtmlParser.parse(html, resp.getFinalUrl());
		// Each book in a result list sits in its own table with height 128px.
		Elements eArr = doc.select("table[height=128px]");

		if (eArr.size() <= 0) {
			// No result list: the search may have redirected straight to a single book page
			Element e = null;

			for (Element div : doc.select("table[align=center]")) {
				// The book table is the centred 100%-wide table with no border, cellpadding or
				// cellspacing attributes; the first match wins.
				if (div.hasAttr("width") && !div.hasAttr("border") && !div.hasAttr("cellpadding") && !div.hasAttr("cellspacing") && div.attr("width").equals("100%")) {
					e = div;
					break;
				}
			}

			if (e == null) {
				return;
			}

			Elements children = e.select("tr > td");

			// Cell 1 holds the cover and the chapter link, cell 0 holds the author and intro, and
			// the page h1 gives the name. A missing chapter link or h1 drops the book.
			if (children.size() > 1) {
				Novel novel = new Novel(this);

				e = children.get(1).select("div > img").first();
				if (e != null) {
					novel.cover = e.absUrl("src");
				}

				e = children.get(1).select("a[href*=Chapter]").first();
				if (e != null) {
					novel.url = e.absUrl("href");
				} else {
					return;
				}

				e = doc.select("td > h1").first();
				if (e != null) {
					novel.name = e.text().trim();
				} else {
					return;
				}

				e = children.get(0).select("div > a[href*=List]").first();
				if (e != null) {
					novel.author = e.text().trim();
				}

				// The intro is the text after the content-summary marker in cell 0.
				Pattern p = Pattern.compile("【内容简介】(.*)");
				Matcher m = p.matcher(children.get(0).text());
				if (m.find()) {
					novel.intro = m.group(1);
				}

				result.novels.add(novel);
			}

		} else {
			for (Element div : eArr) {
				Elements children = div.select("tbody > tr");

				if (children.size() == 0) {
					continue;
				}

				// The title link sits in the first row; blocks without it are skipped.
				Element e = children.get(0).select("span.wd10 > a").first();

				if (e == null) {
					continue;
				}

				Novel novel = new Novel(this);
				novel.name = e.text();
				// The book link is turned into its chapter list, so /Book/25954 becomes
				// /Book/Chapter/25954; every "Book" in the URL is replaced.
				novel.url = e.absUrl("href").replace("Book", "Book/Chapter");

				e = children.get(1).select("div > a > img").first();
				if (e != null) {
					novel.cover = e.absUrl("src");
				}

				e = children.get(1).select("span.wd7 > a").first();
				if (e != null) {
					novel.author = e.text();
				}

				e = children.get(1).select("span.wd9").first();
				if (e != null) {
					novel.intro = e.text();
				}

				result.novels.add(novel);
			}

			if (result.novels.size() > 1) {
				// The current page number is shown as a red font element among the page links, and
				// the sibling after it is taken as the next page.
				Element e = doc.select("div > font[color=Red]").first();

				if (e == null) {
					return;
				}

				Elements arr = e.parent().children();

				int size = arr.size();

				if (size <= 1) {
					return;
				}

				int index = -1;

				for (int i = 0; i < size; i++) {
					Element item = arr.get(i);
					String html0 = item.outerHtml();
					// The marker is found by checking whether each sibling's HTML starts with a
					// font tag.
					if (html0.startsWith("<font")) {
						index = i;
						break;
					}
				}

				if (index < 0) {
					return;
				}

				// The link after the highlighted current page is the next page
				index++;
				if (index >= size) {
					return;
				}

				e = arr.get(index);

				try {
					// Only the last path segment of the next link is kept, re-encoded as UTF-8 and
					// appended to the list URL; an encoding failure leaves nextpageurl unset.
					result.nextpageurl = "https://www.hjwzw.com/List/" + URLEncoder.encode(Uri.parse(e.absUrl("href")).getLastPathSegment(), "utf-8");
				} catch (UnsupportedEncodingException e1) {}
			}
		}
	}

	@Override
	protected void parseContent(String u, String reqHeader, SiteResponse resp, boolean fullimg, boolean inlineimg, boolean save, ChapterContent chapcache, String segfile, ContentResult result)
		throws IOException {
		
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		// Chapter text lives in a div inside a table cell whose style mentions 750px; without it
		// the page is flagged unexpected.
		Element e = doc.select("td > div[style*=750px]").first();

		if (e == null) {
			result.unexpected = true;
		} else {
			// Ad blocks (class starting with readad) are deleted, and links to one external host
			// are unwrapped so their text stays in the chapter.
			e.select("div[class^=readad]").remove();
			e.select("a[href*=www.zizaidu.com]").unwrap();

			cleanElement(e, true);
			fixImages(e, reqHeader, fullimg, inlineimg, segfile, chapcache, true);
			chapcache.content = e.html();
		}
	}

	@Override
	protected void parseNovelList(String u, Document doc, SiteResponse resp, NovelListResult result) {
		// Uses the same block markup and paging rule as search results; a page without blocks
		// yields nothing.
		Elements eArr = doc.select("table[height=128px]");

		if (eArr.isEmpty()) {
			return;
		}

		for (Element div : eArr) {
			Elements children = div.select("tbody > tr");

			if (children.size() == 0) {
				continue;
			}

			Element e = children.get(0).select("span.wd10 > a").first();

			if (e == null) {
				continue;
			}

			Novel novel = new Novel(this);
			novel.name = e.text();
			novel.url = e.absUrl("href").replace("Book", "Book/Chapter");

			e = children.get(1).select("div > a > img").first();
			if (e != null) {
				novel.cover = e.absUrl("src");
			}

			e = children.get(1).select("span.wd7 > a").first();
			if (e != null) {
				novel.author = e.text();
			}

			e = children.get(1).select("span.wd9").first();
			if (e != null) {
				novel.intro = e.text();
			}

			result.novels.add(novel);
		}

		if (result.novels.size() > 1) {
			Element e = doc.select("div > font[color=Red]").first();

			if (e == null) {
				return;
			}

			Elements arr = e.parent().children();

			int size = arr.size();

			if (size <= 1) {
				return;
			}

			int index = -1;

			for (int i = 0; i < size; i++) {
				Element item = arr.get(i);
				String html0 = item.outerHtml();
				if (html0.startsWith("<font")) {
					index = i;
					break;
				}
			}

			if (index < 0) {
				return;
			}

			index++;
			if (index >= size) {
				return;
			}

			e = arr.get(index);

			try {
				result.nextpageurl = "https://www.hjwzw.com/List/" + URLEncoder.encode(Uri.parse(e.absUrl("href")).getLastPathSegment(), "utf-8");
			} catch (UnsupportedEncodingException e1) {}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String reqHeader, SiteResponse resp, String segfile, List<ChapterLink> dest, FetchStatus status) {
		// Chapters are the links in table cells under div#tbchapterlist, in page order; each keeps
		// its own host but takes the scheme of reqHeader.
		Element e1 = doc.select("div#tbchapterlist").first();

		if (e1 == null) {
			return;
		}

		Elements arr = e1.select("td > a");

		if (!arr.isEmpty()) {
			Uri uri = Uri.parse(reqHeader);
			String scheme = uri.getScheme();
			String host = uri.getHost();

			for (Element e : arr) {
				ChapterLink chap = new ChapterLink();
				chap.name = e.text();
				chap.url = replaceUrlScheme(e.absUrl("href"), scheme);
				dest.add(chap);
			}
		}
	}

	@Override
	public String getEncoding() {
		// Search also uses this name to URL-encode the key.
		return "utf8";
	}

	@Override
	protected String buildChapterUrl(String u) {
		String scheme = "https";
		return replaceUrlScheme(u, scheme);
	}

	@Override
	protected String buildContentUrl(String u) {
		String scheme = "https";
		return replaceUrlScheme(u, scheme);
	}

	@Override
	protected String buildSearchUrl(String u) {
		// A book id gives the mobile book page; when no id can be read, the URL keeps its own form
		// and is only switched to https.
		String bid = getBookId(u);
		if (bid == null) {
			return replaceUrlScheme(u, "https");
		} else {
			return "https://m.hjwzw.com/Book/" + bid;
		}
	}

	@Override
	public String getBookId(String u) {
		// Returns the last path segment, e.g. 25954 for /Book/Chapter/25954.
		return Uri.parse(u).getLastPathSegment();
	}

	@Override
	public String resolveUrl(String u) {
		Uri uri = Uri.parse(u);
		List<String> path = uri.getPathSegments();
		String bid = null;

		// The URL needs at least two segments, and the first must be book, download, chapter or
		// read in any case. The first digit run of the last segment is the id, so /Book/25954
		// gives the chapter-list URL ending /Book/Chapter/25954. Other shapes give null.
		if (path.size() >= 2) {
			if (path.get(0).equalsIgnoreCase("book") || path.get(0).equalsIgnoreCase("download") || path.get(0).equalsIgnoreCase("chapter") || path.get(0).equalsIgnoreCase("read")) {
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(uri.getLastPathSegment());
				if (m.find()) {
					bid = m.group();
				}
			}
		}

		return bid == null ? null : "https://www.hjwzw.com/Book/Chapter/" + bid;
	}

	@Override
	public String transformUrl(String u, boolean convert) {
		List<String> path = Uri.parse(u).getPathSegments();
		if (path == null) {
			return null;
		}

		// The id is the third segment, so /Book/Chapter/25954 gives images/id/25954.jpg; shorter
		// paths give null.
		int size = path.size();
		if (size <= 2) {
			return null;
		}

		return "https://www.hjwzw.com/images/id/" + path.get(2) + ".jpg";
	}

}
