/*
 * Adapts a second novel site to the NovelSite framework. Search reads the s value from the home
 * page's search form, queries an external site-search service with a GBK-encoded term, and passes
 * the reply to parseSearchResults, which turns result items into Novel entries. Category listings
 * are scraped from the desktop page, or from the mobile host when the desktop list is empty. Book
 * identity rests on read/<p1>/<p2> paths: resolveUrl rebuilds the index URL from them, getBookId
 * joins them with an underscore, and buildSearchUrl uses the second as the mobile txt page name.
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

public class DaomuxiaoshuoParser extends NovelSite {
	public DaomuxiaoshuoParser(Context context, NovelSiteConfig site) {
		super(context, site);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.daomuxiaoshuo.com";
	}

	@Override
	protected String getSiteName() {
		return "盜墓小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.daomuxiaoshuo.com/read/2/1945/index.html";
	}

	@Override
	protected boolean isOnline() { return false; }

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean novel) {
		Element element = doc.select("div.bookTitle > h1").first();
		// Removes 全文阅读 from the heading text. Returns null when div.bookTitle has no h1.
		return element == null ? null : element.text().trim().replace("全文阅读", "");
	}

	@Override
	protected void search(int page, String genre, String q, boolean wnm, NovelPageResult ret) throws IOException {
		Context context = getContext();
		SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl("http://www.daomuxiaoshuo.com").
			build());
		if (!resp.isSuccessful()) {
			ret.err = true;
			ret.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}
		// If the home page has no search form under div.right_search, search ends with
		// ret.unexpected set and no search request is made.
		Element form = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl()).
			select("div.right_search > form").first();
		if (form == null) {
			ret.unexpected = true;
			return;
		}
		// The query is encoded as GBK even though getEncoding returns utf8, and area=1 is always
		// appended. Date sorting also adds srt=dateModified.
		String content = wnm ? ChineseConverter.getInstance(context).convert(q, false) : q,
			url = "http://zhannei.baidu.com/cse/search?s=" + form.select("input[name=s]").first().attr("value") +
				"&q=" + URLEncoder.encode(content, "gbk") + "&area=1";
		if (isSearchByDate())
			url += "&srt=dateModified";
		resp = execute(new SiteRequest.RequestBuilder().setUrl(url).setReferrer("http://www.daomuxiaoshuo.com").build());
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
			if (!m.reset(r.child(0).attr("onclick")).find())
				continue;
			Novel n = new Novel(this);
			n.url = m.group(1);
			Element e = r.select("div > img").first();
			if (e != null)
				n.cover = e.absUrl("src");
			if ((e = r.select("div > h3").first()) == null)
				continue;
			n.name = e.text();
			if ((e = r.select("p").first()) != null)
				n.intro = e.text().trim();
			if ((e = r.select("div.result-game-item-info").first()) != null) {
				if (e.children().size() > 0) {
					Element x = e.child(0);
					if ((x = x.select("span").last()) != null)
						n.author = x.text().trim();
				}
				// Info children are read by position: the first gives the author, the second the
				// category and the third the update time, each from its last span.
				if (e.children().size() > 1) {
					Element x = e.child(1);
					if ((x = x.select("span").last()) != null)
						n.category = x.text().trim();
				}
				if (e.children().size() > 2) {
					Element x = e.child(2);
					if ((x = x.select("span").last()) != null)
						n.update = x.text().trim();
				}
			}
			ret.novels.add(n);
		}
		if (ret.novels.size() <= 1 || doc.select("div.s_bottom > span:contains(加载中)").first() == null)
			return;
		// The query is read back from the reply URL as GBK, so it can be encoded the same way
		// again for the mobile endpoint.
		String q = resp.findQueryParameter("q", "gbk"),
			s = resp.getQueryParameter("s");
		try {
			ret.nextpageurl = resp.getScheme() + "://" + resp.getHost() + "/api/customsearch/searchwap" +
				"?q=" + URLEncoder.encode(q, "gbk") + "&s=" + s + "&p=1";
			if (isSearchByDate())
				ret.nextpageurl += "&srt=dateModified";
		} catch (UnsupportedEncodingException e) {}
	}

	@Override
	protected void parseContent(String chapter_url,String toc_url,SiteResponse rawp, boolean test_mode, boolean append_text,
		boolean decode_text, ChapterContent cc, String tmp_dir, ContentResult ret)
		throws IOException {
		Document doc = HtmlParser.parse(rawp.getBodyString(), rawp.getFinalUrl());
		Element element = doc.select("div.readBox").first();
		if (element == null) {
			ret.unexpected = true;
			return;
		}
		// Carriage returns and newlines are removed from the cleaned HTML. The find() check only
		// skips replaceAll when there are none.
		Matcher m = Pattern.compile("\r|\n").matcher("");
		cleanElement(element, true);
		fixImages(element, toc_url, test_mode, append_text, tmp_dir, cc, true);
		cc.content = m.reset(element.html()).find() ? m.replaceAll("") : element.html();
	}

	@Override
	protected void parseNovelList(String seed_url, Document doc, SiteResponse resp, NovelListResult ret) {
		Elements rs = doc.select("div.listDiv > div.list-li");
		if (rs.size() == 0) {
			// desktop list is empty: fall back to the mobile list page
			String mob_url = replaceHost(seed_url, "http", "m.daomuxiaoshuo.com");
			SiteRequest req = new SiteRequest.RequestBuilder().setUrl(mob_url).build();
			// A non-successful response or an IOException is reported through ret.err and errmsg,
			// so this method never throws on the mobile fetch.
			try {
				resp = execute(req);
				if (!resp.isSuccessful()) {
					ret.err = true;
					ret.errmsg = resp.message() + " (" + resp.code() + ")";
					return;
				}
				doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
				rs = doc.select("td > li[onclick^=location]");
				if (rs.isEmpty())
					return;
			} catch (IOException err) {
				ret.err = true;
				ret.errmsg = err.toString();
				return;
			}
			Matcher m = Pattern.compile("location\\.href='([^']+)'").matcher("");
			for (Element r: rs) {
				if (!m.reset(r.attr("onclick")).find())
					continue;
				Novel n = new Novel(this);
				// Mobile onclick targets are relative, and they are prefixed with the desktop root
				// rather than the mobile host.
				n.url = "http://www.daomuxiaoshuo.com/" + m.group(1);
				Element e = r.select("span.bookname").first();
				if (e == null)
					continue;
				n.name = e.text();
				e = r.select("span.authorname").first();
				if (e != null)
					n.author = e.text().trim().replaceAll("\\(|\\)", "");
				ret.novels.add(n);
			}
			// A list of one novel or none ends paging. Otherwise the first link whose text
			// contains 下一 becomes the next page.
			if (ret.novels.size() <= 1)
				return;
			Element link = doc.select("a:contains(下一)").first();
			if (link != null)
				ret.nextpageurl = link.absUrl("href");
			return;
		}
		Pattern ptn_navi = Pattern.compile("location\\.href='([^']+)'"),
			ptn_date = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		Matcher mtr_navi = ptn_navi.matcher(""),
			mtr_date = ptn_date.matcher("");
		// Each desktop row needs a read button whose onclick holds the book path, plus a title
		// link. Rows missing either one are skipped.
		for (Element r : rs) {
			Element read_btn = r.select("div.listButtons > input.readBn").first();
			if (read_btn == null)
				continue;
			if (!mtr_navi.reset(read_btn.attr("onclick")).find())
				continue;
			Novel n = new Novel(this);
			n.url = "http://www.daomuxiaoshuo.com/" + mtr_navi.group(1);
			Element e = r.select("div.listPhr > a").first();
			if (e == null)
				continue;
			n.name = e.text().trim();
			e = r.select("div.listImg > a > img").first();
			if (e != null)
				n.cover = e.absUrl("src");
			e = r.select("div.abstract").first();
			if (e != null)
				n.intro = e.ownText().trim();
			e = r.select("div.phrDiv > p").first();
			if (e != null)
				n.author = e.text().trim().replace("作者：", "");
			e = r.select("div.phrDiv > p > span.date").first();
			// Only the first digits-dash-digits-dash-digits run in the date span is kept, so
			// surrounding label text is dropped.
			if (e != null && mtr_date.reset(e.text()).find())
				n.update = mtr_date.group();
			ret.novels.add(n);
		}
		if (ret.novels.size() <= 1)
			return;
		Element link = doc.select("div.pagination a:contains(下一)").first();
		if (link != null)
			ret.nextpageurl = link.absUrl("href");
	}

	@Override
	protected void parseChapterList(Document doc,String toc_url,SiteResponse orig_resp,String xtoc_url,List<ChapterLink> cs,
		FetchStatus status) {
		// Chapter links are taken in document order. Entries without an anchor are not selected at
		// all.
		Elements links = doc.select("div.cate-List > ul > li > a");
		if (links.isEmpty())
			return;
		for (Element release : links) {
			ChapterLink cl = new ChapterLink();
			cl.name = release.text();
			cl.url = release.absUrl("href");
			cs.add(cl);
		}
		return;
	}

	@Override
	public String getEncoding() {
		return "utf8";
	}

	@Override
	protected String buildSearchUrl(String toc_url) {
		// Uses the third path segment, so /read/2/1945/index.html maps to the mobile page
		// txt/1945.html. The URL needs at least three path segments.
		return "http://m.daomuxiaoshuo.com/txt/" + Uri.parse(toc_url).getPathSegments().get(2) + ".html";
	}

	@Override
	public String getBookId(String url) {
		List<String> sg = Uri.parse(url).getPathSegments();
		// For example, /read/2/1945/index.html gives 2_1945.
		return sg.get(1) + "_" + sg.get(2);
	}

	@Override
	public String resolveUrl(String book_url) {
		List<String> sg = Uri.parse(book_url).getPathSegments();
		String bookIdP1 = null, bookIdP2 = null;
		// Only paths whose first segment is read, in any case, followed by at least two more
		// segments are resolved. Anything else returns null.
		if (sg.size() >= 3 && sg.get(0).equalsIgnoreCase("read")) {
			bookIdP1 = sg.get(1);
			bookIdP2 = sg.get(2);
		}
		if (bookIdP1 == null || bookIdP2 == null)
			return null;
		return "http://www.daomuxiaoshuo.com/read/" + bookIdP1 + "/" + bookIdP2 + "/index.html";
	}

}
