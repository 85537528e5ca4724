/*
 * Scrapes a forum's thread pages as novels. search fetches the advanced search page to read its
 * form and formhash token, then posts the keyword and forum ids to that form. The list and search
 * parsers turn thread rows into Novel entries keyed by one canonical thread-{tid}-1-1.html URL.
 * parseChapterList turns a thread's page count into one ChapterLink per page, and parseContent
 * joins the posts of one page into a single chapter with one floor per post. rewriteUrlPage,
 * buildChapterUrl and buildContentUrl pass their results through normalizeUrl.
 */
package unnamed;

import okhttp3.ConnectionSpec;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class Ck101ForumSource extends ForumSource {
	Ck101ForumSource(Context context, NovelSiteConfig conf) {
		super(context, conf);
	}

	@Override
	protected int getSiteIndex() {
		return 1;
	}

	@Override
	protected String getSiteTag() {
		return "www.ck101.com";
	}

	@Override
	protected String getSiteName() {
		return "卡提諾 - 小說";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://ck101.com/thread-2702280-1-1.html";
	}

	@Override
	protected boolean isDefaultDisplay() {
		return true;
	}

	@Override
	protected String getUserAgent() {
		return getDesktopUserAgent();
	}

	@Override
	protected String getBackupHost() {
		return "https://ck101.com/member.php?mod=logging&action=login";
	}

	@Override
	protected List<ConnectionSpec> getConnectionSpecs() {
		// The preference defaults to true when unset; only when it is turned off are connections
		// limited to modern TLS and cleartext instead of the base class's specs.
		return getPrefs().getBoolean("pref_general_use_proxy", true) ? super.getConnectionSpecs() :
				Collections.unmodifiableList(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
	}

	@Override
	protected String rewriteUrlPage(String url, int page) {
		return normalizeUrl(super.rewriteUrlPage(url, page));
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse res, boolean flag) {
		// h1.viewTitle is tried as a second page layout; with neither heading present the title is
		// null.
		Element el = doc.select("h1#thread_subject").first();
		if (el == null) {
			el = doc.select("h1.viewTitle").first();
			if (el == null)
				return null;
		}
		return el.text().trim();
	}

	@Override
	protected void search(int page, String scope, String keyword, boolean trans, NovelPageResult result) throws IOException {
		Context context = getContext();
		// This first request only loads the search form; the keyword is sent in the second request
		// below.
		SiteResponse res = execute(new SiteRequest.RequestBuilder()
						.setUrl("https://ck101.com/search.php?mod=forum&adv=yes")
						.build());

		// Checked before isSuccessful because the challenge page arrives as a 503, which would
		// otherwise be reported as an ordinary HTTP error.
		if (isVerifyPage(res)) {
			result.verify = true;
			return;
		}

		if (!res.isSuccessful()) {
			result.err = true;
			result.errmsg = res.message() + " (" + res.code() + ")";
			return;
		}

		Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

		String msg = parseMessageText(doc);
		if (msg != null) {
			result.err = true;
			result.errmsg = msg;
			return;
		}

		Element el;
		// An alert_info box on the search page means the site refused the search, and its text is
		// shown as the error.
		el = doc.select("div.alert_info").first();
		if (el != null) {
			result.err = true;
			result.errmsg = el.text();
			return;
		}

		el = doc.select("form.searchform").first();
		if (el == null) {
			result.unexpected = true;
			return;
		}

		String query;
		if (trans)
			query = ChineseConverter.getInstance(context).convert(keyword, true);
		else
			query = keyword;
		String url = el.absUrl("action");
		Element token = el.select("input[name=formhash]").first();
		ArrayList<FormParam> form = new ArrayList<>();
		form.add(new FormParam("formhash", token.attr("value")));
		form.add(new FormParam("srchtxt", query));
		form.add(new FormParam("seltableid", "0"));
		form.add(new FormParam("srchuname", ""));
		form.add(new FormParam("srchfilter", "all"));
		form.add(new FormParam("srchfrom", "0"));
		form.add(new FormParam("before", ""));
		form.add(new FormParam("orderby", "dateline"));
		form.add(new FormParam("ascdesc", "desc"));
		form.add(new FormParam("searchsubmit", "yes"));
		// scope is a comma-separated list of forum ids, each sent as its own srchfid[] entry, e.g.
		// "237,855" adds two entries; without a scope the fixed list is used, and one more id is
		// added only when search is not restricted.
		if (scope != null) {
			String[] scopes = scope.split(",");
			for (String s : scopes)
				form.add(new FormParam("srchfid[]", s));
		} else {
			form.add(new FormParam("srchfid[]", "237"));
			form.add(new FormParam("srchfid[]", "3419"));
			form.add(new FormParam("srchfid[]", "3451"));
			form.add(new FormParam("srchfid[]", "3474"));
			form.add(new FormParam("srchfid[]", "1308"));
			form.add(new FormParam("srchfid[]", "3446"));
			form.add(new FormParam("srchfid[]", "1288"));
			form.add(new FormParam("srchfid[]", "855"));
			if (!isSearchRestricted())
				form.add(new FormParam("srchfid[]", "70"));
		}
		// The form goes to the form's own action URL with the search page as referrer, and the
		// reply is parsed by parseSearchResults.
		res = execute(new SiteRequest.RequestBuilder()
						.setUrl(url)
						.setReferrer("https://ck101.com/search.php?mod=forum&adv=yes")
						.addFormParams(form)
						.build());

		if (!res.isSuccessful()) {
			result.err = true;
			result.errmsg = res.message() + " (" + res.code() + ")";
			return;
		}
		parseSearchResults(res, result);
	}

	@Override
	protected void parseSearchResults(SiteResponse res, NovelPageResult result) {
		Document doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());

		Elements elements = doc.select("div#threadlist > ul > li");
		if (elements.isEmpty())
			return;

		for (Element item : elements) {
			Element el;

			el = item.select("h3 > a").first();
			if (el == null)
				continue;

			Novel novel = new Novel(this);

			novel.name = el.text();
			String url = el.absUrl("href");
			String qs = Uri.parse(url).getQueryParameter("tid");
			if (qs == null || qs.trim().length() == 0)
				novel.url = url;
			else
				novel.url = "https://ck101.com/thread-" + qs + "-1-1.html";

			el = item.select("p > span").first();
			if (el != null)
				novel.update = el.text().trim();

			el = item.select("span > a[href*=forumdisplay]").first();
			if (el != null)
				novel.category = el.text();

			el = item.select("p.search-result-thread-message").first();
			if (el != null)
				novel.intro = el.text();

			result.novels.add(novel);
		}

		// The next-page link is read only when more than one result was found, so a single hit
		// never yields paging.
		if (result.novels.size() > 1) {
			Element el = doc.select("div.pg > a.nxt").first();
			if (el != null)
				result.nextpageurl = el.absUrl("href");
		}
	}

	@Override
	protected void parseContent(String url, String chapterId, SiteResponse response, boolean tradSimp, boolean trim, boolean imgInTxt,
	                            ChapterContent chapterContent, String encodedUrl, ContentResult contentResult) throws IOException {
		String content = response.getBodyString();

		Document doc = HtmlParser.parse(content, response.getFinalUrl());

		parsePosts(doc, chapterId, tradSimp, trim, imgInTxt, chapterContent, encodedUrl, contentResult);
	}

	private void parsePosts(Document doc, String chapterId, boolean tradSimp, boolean trim, boolean imgInTxt,
	                        ChapterContent chapterContent, String encodedUrl, ContentResult contentResult) {
		Elements elements;
		int i;

		// decode CF email
		elements = doc.select("a.__cf_email__");
		// Each protected address link gets its decoded text in place; links whose data attribute
		// is empty or fails to decode keep their text.
		if (!elements.isEmpty()) {
			for (Element element : elements) {
				String s = element.attr("data-cfemail");
				if (!TextUtils.isEmpty(s)) {
					s = decodeCfEmail(s);
					if (s != null)
						element.text(s);
				}
			}
		}

		// Each .article_plc_user block is one post and each a[id^=postnum] holds its floor label;
		// they are paired by index, so differing counts mean the layout is not understood.
		elements = doc.select(".article_plc_user");
		if (elements.size() == 0) {
			contentResult.unexpected = true;
			return;
		}

		Elements floorElements = doc.select("a[id^=postnum]");
		if (elements.size() != floorElements.size()) {
			contentResult.unexpected = true;
			return;
		}

		final int size = elements.size();
		final StringBuilder buffer = new StringBuilder(4096);
		for (i = 0; i < size; i++) {
			String floorName = floorElements.get(i).text();
			// Each floor's navigation entry goes into the buffer ahead of that floor's post body.
			appendChapterNav(buffer, floorName, i);

			// register the floor
			Floor floor = new Floor();
			floor.idx = i;
			floor.name = floorName;
			chapterContent.floor_count++;
			chapterContent.floors.add(floor);
			// With imgInTxt the floors are still registered, but no post body is added to the
			// buffer.
			if (imgInTxt)
				continue;
			Element el = elements.get(i).select("[id^=postmessage_]").first();
			if (el == null)
				continue;

			// Status markers, locked notices, image menus and attachment links are removed before
			// cleaning so they do not reach the chapter text.
			el.select("i.pstatus").remove();
			el.select("div.locked").remove();
			el.select("img[id~=aimg_\\d+_menu]").remove();
			el.select("a[href*=attachment]").remove();

			cleanElement(el, true);

			fixImages(el, chapterId, tradSimp, trim, encodedUrl, chapterContent, true);

			String text = el.html();

			buffer.append(text);
		}

		// The joined HTML is passed through stripSeparators; an empty buffer is flagged as
		// unexpected.
		if (buffer.toString().length() > 0) {
			chapterContent.content = stripSeparators(buffer.toString());
		} else {
			contentResult.unexpected = true;
		}
	}

	// decodes an e-mail address obfuscated by Cloudflare: the first byte is the XOR key
	private String decodeCfEmail(String s) {
		StringBuilder sb = new StringBuilder();
		int k, r;
		// Every following hex pair is XORed with r and written as a %xx escape so URLDecoder can
		// rebuild multi-byte UTF-8 characters; e.g. with r = 0x0a the pair 6b gives 0x61, written
		// "%61" and decoded as "a".
		r = Integer.parseInt(s.substring(0, 2), 16);
		for (k = 2; s.length() - k > 0; k += 2)
			sb.append("%").append(Integer.toString(
					Integer.parseInt(s.substring(k, k + 2), 16) ^ r, 16));
		String s1;
		try {
			s1 = URLDecoder.decode(sb.toString(), "utf8");
		} catch (UnsupportedEncodingException e) {
			s1 = null;
		}
		return s1;
	}

	// forces https and drops the "www." prefix
	private String normalizeUrl(String url) {
		return url.replace("http://", "https://").replace("www.", "");
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
		String msg = parseMessageText(doc);
		if (msg != null) {
			result.err = true;
			result.errmsg = msg;
			return;
		}

		// Only rows inside normalthread_ tbody groups are read, so rows in other groups are not
		// listed.
		Elements elements = doc.select("tbody[id^=normalthread_] > tr");
		if (elements.isEmpty())
			return;

		for (Element item : elements) {
			Element el;

			el = item.select("th a.xst").first();
			if (el == null)
				continue;

			Novel novel = new Novel(this);

			novel.name = el.text();
			String s = el.absUrl("href");

			el = item.select("td.thumb_preview img").first();
			if (el != null)
				novel.cover = el.absUrl("src");

			String qs = Uri.parse(s).getQueryParameter("tid");
			if (qs == null || qs.trim().length() == 0)
				novel.url = s;
			else
				novel.url = "https://ck101.com/thread-" + qs + "-1-1.html";

			el = item.select("th em").first();
			if (el != null)
				novel.category = el.text().replaceAll("\\[|\\]", "");

			// The last page link in the title cell holds the thread's page count, e.g. "12" gives
			// the intro 總共頁數: 12.
			el = item.select("th span.tps > a").last();
			if (el != null)
				novel.intro = "總共頁數: " + Integer.parseInt(el.text());

			result.novels.add(novel);
		}

		if (result.novels.size() > 1) {
			Element el = doc.select("div.pg > a.nxt").first();
			if (el != null)
				result.nextpageurl = el.absUrl("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response, String opt, List<ChapterLink> chapters, FetchStatus status) {
		getContext();

		// The pager's a.last link, or else its last link that is not the next link, points at the
		// final page, whose number is the page count.
		Element el = doc.select("div.pg > a.last").first();
		if (el == null)
			el = doc.select("div.pg > a:not(.nxt)").last();
		// With no pager and no thread subject the page is an error page; its message text is
		// reported when there is one.
		if (el == null && doc.select("*[id=thread_subject]").first() == null) {
			el = doc.select("div#messagetext > p").first();
			if (el != null) {
				status.errmsg = el.text().trim();
				status.err = true;
			} else {
				status.unexpected = true;
			}
			return;
		}

		String pager;
		// A one-page thread has no pager, so the requested URL itself is parsed, e.g.
		// thread-42-1-1.html gives page 1.
		if (el == null)
			pager = url;
		else
			pager = el.absUrl("href");
		String page;
		// The page is the middle number of thread-{tid}-{page}-{n}.html, e.g. thread-42-5-1.html
		// gives 5; otherwise it comes from a page query parameter.
		Matcher m = Pattern.compile("thread\\-\\d+\\-(\\d+)\\-\\d+\\.html").matcher(pager);
		if (m.find()) {
			page = m.group(1);
		} else {
			String qs = Uri.parse(pager).getQueryParameter("page");
			if (qs == null || qs.trim().length() == 0) {
				status.err = true;
				status.unexpected = true;
				return;
			}
			page = qs;
		}

		String bid = getBookId(url);
		int count = Integer.parseInt(page);
		String scheme = Uri.parse(url).getScheme();
		// Builds one link per page on the canonical thread URL with ?page=i+1, keeping the scheme
		// of the requested URL, e.g. count 3 gives 第1頁, 第2頁 and 第3頁.
		for (int i = 0; i < count; i++) {
			String s = "https://ck101.com/thread-" + bid + "-1-1.html" + "?page=" + (i + 1);
			ChapterLink link = new ChapterLink();
			link.name = "第" + (i + 1) + "頁";
			link.url = replaceUrlScheme(s, scheme);
			chapters.add(link);
		}
	}

	// detects the Cloudflare JavaScript challenge page
	@Override
	protected boolean isVerifyPage(SiteResponse response) {
		// Both challenge markers must appear in a 503 body; any other 503 is treated as a normal
		// failed response.
		if (response.code() == 503) {
			String text = response.getBodyString();
			if (text.contains("challenge-form") && text.contains("jschl-answer"))
				return true;
		}
		return false;
	}

	@Override
	public String getEncoding() {
		return "utf8";
	}

	@Override
	protected String buildChapterUrl(String url) {
		String bookId = getBookId(url);
		// When an id is found, the chapter list always starts from page 1 of the canonical thread
		// URL.
		if (bookId != null)
			url = "https://ck101.com/thread-" + bookId + "-1-1.html";
		return normalizeUrl(url);
	}

	@Override
	protected String buildContentUrl(String url) {
		return normalizeUrl(url);
	}

	@Override
	public String resolveUrl(String url) {
		String id = null;

		Uri uri = Uri.parse(url);
		String lastSeg = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
		if (lastSeg.startsWith("thread-")) {
			Pattern p = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+");
			Matcher matcher = p.matcher(lastSeg);
			if (matcher.find())
				id = matcher.group(1);
		} else {
			String qs = uri.getQueryParameter("mod");
			if (qs != null && qs.equalsIgnoreCase("viewthread")) {
				qs = uri.getQueryParameter("tid");
				id = qs;
			}
		}
		// An id that is not all digits is dropped, so the method returns null.
		if (id != null && !TextUtils.isDigitsOnly(id))
			id = null;

		if (id != null)
			id = "https://ck101.com/thread-" + id + "-1-1.html";

		return id;
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		// Every request gets Lre7_9bf0_mobile set to no, and cf_use_ob and cf_use_info are dropped
		// from the map if they are present.
		headers.put("Lre7_9bf0_mobile", "no");
		headers.remove("cf_use_ob");
		headers.remove("cf_use_info");
	}
}
