/*
 * Adapts a GBK-encoded novel site to the NovelSite framework, scraping pages with fixed CSS
 * selectors. search first fetches a site script to pull a numeric search id, then queries an
 * external site-search service and hands the reply to parseSearchResults. parseSearchResults also
 * builds a follow-up URL when more results are signalled. Title, chapter list, chapter text and
 * category listings each come from one fetched page. resolveUrl, getBookId and transformUrl all
 * depend on the same digits-underscore-digits path segment, while buildSearchUrl maps a
 * table-of-contents URL to a mobile info page.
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

class DaomengrenParser extends NovelSite {
	DaomengrenParser(Context context, NovelSiteConfig site) {
		super(context, site);
	}

	@Override
	protected String getSiteTag() {
		return "www.daomengren.com";
	}

	@Override
	protected String getSiteName() {
		return "盜夢人小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.daomengren.com/10_10730/";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean novel) {
		// Returns null when the page has no info heading, so callers get no title rather than an
		// empty string.
		Element element = doc.select("div#info > h1").first();
		return element == null ? null : element.text().trim();
	}

	@Override
	protected void search(int page, String genre, String q, boolean wnm, NovelPageResult ret) throws IOException {
		Context context = getContext();
		// the site-search id is embedded in dmr.js
		SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl("http://www.daomengren.com/dmr/dmr.js").
			setReferrer("http://www.daomengren.com").build());
		if (!resp.isSuccessful()) {
			ret.err = true;
			ret.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}
		// The pattern matches value=\"digits\" with backslash-escaped quotes, as they appear
		// inside the script's string literals. The first match is used as the search id.
		Matcher m = Pattern.compile("value=\\\\\"(\\d+)\\\\\"").matcher(resp.getBodyString());
		if (!m.find()) {
			ret.unexpected = true;
			return;
		}
		// When wnm is set, the query is first run through ChineseConverter. It is then URL-encoded
		// in the site's GBK encoding and appended after the s parameter.
		String sid = m.group(1), url = "http://zhannei.baidu.com/cse/search?s=" + sid + "&q=" +
			URLEncoder.encode(wnm ? ChineseConverter.getInstance(context).convert(q, false) : q, getEncoding());
		if (isSearchByDate())
			url += "&srt=dateModified";
		// The search reply is decoded as UTF-8, although the query itself was encoded as GBK.
		resp = execute(new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://www.daomengren.com").setCharset("utf8").build());
		if (!resp.isSuccessful()) {
			ret.err = true;
			ret.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}
		parseSearchResults(resp, ret);
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult ret) {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Elements rs = doc.select("div.result-list > div.result-item");
		if (rs.isEmpty())
			return;
		Matcher m = Pattern.compile("window\\.location='([^']+)'").matcher("");
		for (Element r : rs) {
			// Items whose first child has no window.location onclick are skipped, so every kept
			// URL comes from that script snippet.
			if (!m.reset(r.child(0).attr("onclick")).find())
				continue;
			Novel n = new Novel(this);
			n.url = m.group(1);
			Element e = r.select("div > img").first();
			if (e != null)
				n.cover = e.absUrl("src");
			// A result without an h3 is dropped even if url and cover were already set, because
			// the Novel is only added at the end of the loop body.
			if ((e = r.select("div > h3").first()) == null)
				continue;
			n.name = e.text().trim();
			if ((e = r.select("p").first()) != null)
				n.intro = e.text().trim();
			if ((e = r.select("div.result-game-item-info").first()) != null) {
				if (e.children().size() > 0) {
					Element x = e.child(0);
					if ((x = x.select("span").last()) != null)
						n.author = x.text().trim();
				}
				// Info children are read by position: the first gives the author and the fourth
				// gives the update time, each from its last span.
				if (e.children().size() > 3) {
					Element x = e.child(3);
					if ((x = x.select("span").last()) != null)
						n.update = x.text().trim();
				}
			}
			ret.novels.add(n);
		}
		// More results are offered only when at least two novels were parsed and div.s_bottom
		// shows the 加载中 marker. The next URL re-sends q and s to the mobile search endpoint,
		// starting at p=1.
		if (ret.novels.size() <= 1 || doc.select("div.s_bottom > span:contains(加载中)").first() == null)
			return;
		String q = resp.findQueryParameter("q", getEncoding()),
			s = resp.getQueryParameter("s");
		try {
			ret.nextpageurl = resp.getScheme() + "://" + resp.getHost() + "/api/customsearch/searchwap" +
				"?q=" + URLEncoder.encode(q, getEncoding()) + "&s=" + s + "&p=1";
			if (isSearchByDate())
				ret.nextpageurl += "&srt=dateModified";
		} catch (UnsupportedEncodingException e) {}
	}

	@Override
	protected void parseContent(String chapter_url, String toc_url, SiteResponse rawp, boolean test_mode, boolean append_text,
		boolean decode_text, ChapterContent cc, String tmp_dir, ContentResult ret)
		throws IOException {
		Document doc = HtmlParser.parse(rawp.getBodyString(), rawp.getFinalUrl());
		// Only the first paragraph under div#content is used. cleanElement and fixImages change it
		// in place before its inner HTML becomes the chapter content.
		Element element = doc.select("div#content > p").first();
		if (element == null) {
			ret.unexpected = true;
			return;
		}
		cleanElement(element, true);
		fixImages(element, toc_url, test_mode, append_text, tmp_dir, cc, true);
		cc.content = element.html();
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult ret) {
		// Two layouts are handled. One is a table whose first row is a header. The other is a
		// fallback of p.line rows with category, title link and author as the first three
		// children.
		Elements rs = doc.select("div#content > table.grid > tbody > tr");
		if (rs.size() < 1) {
			rs = doc.select("div.cover > p.line");
			if (rs.isEmpty())
				return;
			for (Element r : rs) {
				if (r.children().size() < 3)
					continue;
				Novel n = new Novel(this);
				// Square brackets are stripped from the category, e.g. "[玄幻]" becomes "玄幻".
				n.category = r.child(0).text().trim().replaceAll("\\[|\\]", "");
				n.name = r.child(1).text();
				n.url = r.child(1).absUrl("href");
				n.author = r.child(2).text();
				ret.novels.add(n);
			}
			if (ret.novels.size() > 1) {
				Element next = doc.select("div.page > a:contains(下页)").first();
				if (next != null)
					ret.nextpageurl = next.absUrl("href");
			}
			return;
		}
		// Drops the header row. The loop expects every remaining row to have at least five cells
		// with an anchor in the first.
		rs.remove(0);
		for (Element r : rs) {
			Novel n = new Novel(this);
			Element link = r.child(0).select("a").first();
			n.name = link.text();
			n.url = link.absUrl("href");
			n.intro = r.child(1).text();
			n.author = r.child(2).text();
			n.update = r.child(4).text();
			ret.novels.add(n);
		}
		if (ret.novels.size() > 1) {
			Element next = doc.select("div.pagelink > a.next").first();
			// Without an a.next link, the last pager anchor is taken as the next page unless it points back to this page.
			if (next == null)
				next = doc.select("div.pagelink > a").last();
			if (next != null && !next.absUrl("href").equals(url))
				ret.nextpageurl = next.absUrl("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String toc_url, SiteResponse orig_resp, String xtoc_url, List<ChapterLink> cs,
		FetchStatus status) {
		Element div = doc.select("div#list > dl").first();
		if (div == null)
			return;
		Elements links = div.children();
		if (links.isEmpty())
			return;
		// Each child of the dl becomes a ChapterLink. Entries with an anchor give a name and an
		// absolute URL, text-only entries keep a null url, and blank entries are skipped.
		for (Element link : links) {
			ChapterLink cl = new ChapterLink();
			Element a = link.select("a").first();
			if (a == null) {
				if (link.text().trim().length() == 0)
					continue;
				cl.name = link.text();
			} else {
				cl.name = a.text();
				cl.url = a.absUrl("href");
			}
			cs.add(cl);
		}
		return;
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildSearchUrl(String toc_url) {
		String bookId = getBookId(toc_url);
		// For example, a toc URL ending in 10_10730 yields the mobile info page for id 10730. If
		// the last segment has no digits_digits part, the toc URL is returned unchanged.
		return bookId == null ? toc_url : "http://m.daomengren.com/info-" + bookId + "/";
	}

	@Override
	public String getBookId(String url) {
		// getLastPathSegment skips the trailing slash, so a path ending in 10_10730/ gives
		// 10_10730, and the second number, 10730, is returned.
		String last = Uri.parse(url).getLastPathSegment();
		Matcher m = Pattern.compile("\\d+_(\\d+)").matcher(last);
		return m.find() ? m.group(1) : null;
	}

	@Override
	public String resolveUrl(String book_url) {
		Uri uri = Uri.parse(book_url);
		List<String> segment = uri.getPathSegments();
		String bookIdP1 = null, bookIdP2 = null;
		if (segment.size() >= 1) {
			String seg = segment.get(0).toLowerCase();
			Matcher m ;
			// Mobile-style segments starting with info- or wapbook- carry one number, taken after
			// the first dash. Desktop segments give both numbers.
			if (seg.startsWith("info-") || seg.startsWith("wapbook-")) {
				m = Pattern.compile("\\-(\\d+)").matcher(seg);
				if (m.find())
					bookIdP2 = m.group(1);
			} else {
				m = Pattern.compile("(\\d+)_(\\d+)").matcher(seg);
				if (m.find()) {
					bookIdP1 = m.group(1);
					bookIdP2 = m.group(2);
				}
			}
		}
		if (bookIdP2 == null)
			return null;
		// mobile URLs carry only the book id; the prefix is the id without its last three digits
		if (bookIdP1 == null) {
			// For example, id 10730 gives prefix 10, while an id of three digits or fewer, such as
			// 730, gives prefix 0.
			bookIdP1 = "0";
			if (bookIdP2.length() > 3)
				bookIdP1 = bookIdP2.substring(0, bookIdP2.length() - 3);
		}
		return "http://www.daomengren.com/" + bookIdP1 + "_" + bookIdP2 + "/";
	}

	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException {
		// Every request built through this hook is decoded as UTF-8, while getEncoding's GBK
		// applies to query encoding.
		return new SiteRequest.RequestBuilder().setUrl(url).setCharset("utf8").build();
	}

	@Override
	public String transformUrl(String book_url, boolean thumb) {
		String last = Uri.parse(book_url).getLastPathSegment();
		Matcher m = Pattern.compile("(\\d+)_(\\d+)").matcher(last);
		// The cover path nests both numbers, e.g. segment 10_10730 maps to
		// image/10/10730/10730s.jpg. The thumb flag is not consulted.
		return m.find()
			? "http://www.daomengren.com/files/article/image/" + m.group(1) + "/" + m.group(2) + "/" + m.group(2) + "s.jpg"
			: null;
	}
}
