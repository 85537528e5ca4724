/*
 * Adapts one forum to the shared ForumSource flow. It posts a search form and turns search-result
 * and thread-list rows into Novel entries. It expands a thread into one ChapterLink per page, and
 * splits each fetched page into one Floor per post plus their joined HTML. When a fetched page
 * holds an agreement form instead of the expected markup, acceptAgreement submits it and parsing
 * goes on with the page that comes back. Error pages are caught through parseMessageText before
 * any table parsing, and resolveUrl maps both thread URL styles to page one of the thread.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class EynySite extends ForumSource {
	EynySite(Context context, NovelSiteConfig cfg) {
		super(context, cfg);
	}

	/**
	 * Posts agree=yes to the action of the form that holds the agree input, with refer as
	 * referrer. On a successful reply the cookies for that form URL are synced first, so later
	 * requests carry them, and then the reply body is parsed as the new document. On an
	 * unsuccessful reply or an IOException the original doc is returned unchanged.
	 */
	private Document acceptAgreement(Document doc, Element agree, String refer) {
		String agreeform = agree.parent().absUrl("action");
		SiteRequest req = new SiteRequest.RequestBuilder().setUrl(agreeform).setReferrer(refer)
				.addFormParam(new FormParam("agree", "yes"), new FormParam("submit", "是，我已年滿18歲。Yes, I am.")).build();

		try {
			SiteResponse acceptres = execute(req);
			if (acceptres.isSuccessful()) {
				syncCookies(agreeform);
				return HtmlParser.parse(acceptres.getBodyString(), acceptres.getFinalUrl());
			}
		} catch (IOException e) {}

		return doc;
	}

	@Override
	protected int getSiteIndex() {
		return 5;
	}

	@Override
	protected String getSiteTag() {
		return "www.eyny.com";
	}

	@Override
	protected String getSiteName() {
		return "伊莉 - 小說";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.eyny.com/thread-10733638-1-BX4TQDHP.html";
	}

	@Override
	protected String getBackupHost() {
		return "http://www.eyny.com/member.php?mod=logging&action=login";
	}

	@Override
	protected boolean isDefaultDisplay() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean getActualName) {
		// The subject anchor is missing when the agreement form is served instead of the thread.
		// In that case the form is accepted once and the anchor is looked up again in the returned
		// page. The method returns null if there is no form or the anchor is still absent.
		Element select = doc.select("a#thread_subject").first();
		if (select == null) {
			Element agree = doc.select("form > input[name=agree]").first();
			if (agree == null) return null;
			doc = acceptAgreement(doc, agree, resp.getFinalUrl());
			if (doc == null) return null;
			select = doc.select("a#thread_subject").first();
			if (select == null) return null;
		}

		return select.text().trim();
	}

	@Override
	protected void search(int site_index, String extra, String query, boolean convert, NovelPageResult nlr) throws IOException {
		Context ctx = getContext();
		// The advanced search page is fetched first because the post below needs its form's action
		// URL and, when present, its formhash value.
		SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl("http://www.eyny.com/search.php?mod=forum&adv=yes").build());
		if (!resp.isSuccessful()) {
			nlr.err = true;
			nlr.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}

		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		String errmsg = parseMessageText(doc);
		if (errmsg != null) {
			nlr.err = true;
			nlr.errmsg = errmsg;
			return;
		}

		// last() takes the final matching form when several forms post to search.php.
		Element form = doc.select("form[action^=search.php]").last();
		if (form == null) {
			nlr.unexpected = true;
			return;
		}

		// With convert set, the query goes through ChineseConverter before it is put into the
		// form.
		if (convert) query = ChineseConverter.getInstance(ctx).convert(query, true);
		String search_action = form.absUrl("action");

		Element secfid = form.select("input[name=formhash]").first();
		ArrayList<FormParam> searchform = new ArrayList<FormParam>();
		if (secfid != null) searchform.add(new FormParam("formhash", secfid.attr("value")));
		searchform.add(new FormParam("srchuname", ""));
		searchform.add(new FormParam("srchtxt", query));
		searchform.add(new FormParam("seltableid", "0"));
		searchform.add(new FormParam("srchfilter", "all"));
		searchform.add(new FormParam("srchfrom", "0"));
		searchform.add(new FormParam("before", ""));
		searchform.add(new FormParam("orderby", "dateline"));
		searchform.add(new FormParam("ascdesc", "desc"));
		searchform.add(new FormParam("searchsubmit", "yes"));

		// extra is a comma-separated list of forum ids, each sent as a repeated srchfid[] field,
		// so "12,34" adds two fields. Without extra, the fixed ids below are sent, and five more
		// are added only when isSearchRestricted() is false.
		if (extra != null) for (String type : extra.split(",")) {
			searchform.add(new FormParam("srchfid[]", type));
		} else {
			// default forum ids to search in
			searchform.add(new FormParam("srchfid[]", "1677"));
			searchform.add(new FormParam("srchfid[]", "1775"));
			searchform.add(new FormParam("srchfid[]", "1776"));
			searchform.add(new FormParam("srchfid[]", "1774"));
			searchform.add(new FormParam("srchfid[]", "1773"));
			searchform.add(new FormParam("srchfid[]", "1983"));
			searchform.add(new FormParam("srchfid[]", "1777"));
			searchform.add(new FormParam("srchfid[]", "430"));
			searchform.add(new FormParam("srchfid[]", "1676"));

			if (!isSearchRestricted()) {
				searchform.add(new FormParam("srchfid[]", "344"));
				searchform.add(new FormParam("srchfid[]", "341"));
				searchform.add(new FormParam("srchfid[]", "342"));
				searchform.add(new FormParam("srchfid[]", "343"));
				searchform.add(new FormParam("srchfid[]", "475"));
			}
		}

		// The referrer is the advanced search page the form was read from.
		resp = execute(new SiteRequest.RequestBuilder().setUrl(search_action).setReferrer("http://www.eyny.com/search.php?mod=forum&adv=yes").addFormParams(searchform).build());
		if (!resp.isSuccessful()) {
			nlr.err = true;
			nlr.errmsg = resp.message() + " (" + resp.code() + ")";
		} else parseSearchResults(resp, nlr);
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult nlr) {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		// Each row of a result tbody whose id contains digits describes one thread.
		Elements nl = doc.select("div#threadlist > div.slst tbody[id~=\\d+] > tr");
		if (nl.isEmpty()) return;

		for (Element e : nl) {
			Elements tds = e.children();
			// Rows need at least six cells. The category cell is at index 3 in wider rows and at
			// index 2 in rows of exactly six cells, which delta accounts for.
			if (tds.size() < 6) continue;

			int delta = 0;
			if (tds.size() == 6) delta = 1;

			Element title = e.select("th").first();
			if (title == null) continue;
			Element a = title.select("a.xst").first();
			if (a == null) continue;

			Novel n = new Novel(this);
			n.name = a.text(); n.url = a.absUrl("href");

			Element sec = e.child(3 - delta);
			if (sec != null) n.category = sec.text();

			// The update time prefers the title attribute of the span in the last td.by. It falls
			// back to the span's text when that attribute is blank, and to the link text when
			// there is no span.
			Element time = e.select("td.by").last();
			if (time != null) {
				Element e4 = time.select("em > a > span").first();
				if (e4 == null) {
					e4 = time.select("em > a").first();
					if (e4 != null) n.update = e4.text();
				} else {
					String timestr = e4.attr("title");
					if (timestr == null || timestr.trim().length() <= 0) n.update = e4.text();
					else n.update = timestr;
				}
			}

			// The last link in span.tps carries the thread's highest page number. For example,
			// text "12" yields an intro of the page-count label followed by 12.
			Element pages = e.select("span.tps > a").last();
			if (pages != null) {
				int pcount = Integer.parseInt(pages.text());
				n.intro = "總共頁數: " + pcount;
			}

			nlr.novels.add(n);
		}

		// A next-page URL is recorded only when more than one result was parsed.
		if (nlr.novels.size() > 1) {
			Element next = doc.select("div.pg > a.nxt").first();
			if (next != null) nlr.nextpageurl = next.absUrl("href");
		}
	}

	@Override
	protected void parseContent(String path, String spath, SiteResponse resp, boolean optimized, boolean noimg, boolean preface_only, ChapterContent cc, String path_base, ContentResult rt) throws IOException {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

		// The agreement is accepted with spath as referrer before any post is read.
		Element agree = doc.select("form > input[name=agree]").first();
		if (agree != null) {
			doc = acceptAgreement(doc, agree, spath);
			if (doc == null) {
				rt.err = true;
				rt.unexpected = true;
				return;
			}
		}

		String errmsg = parseMessageText(doc);
		if (errmsg != null) {
			rt.err = true;
			rt.errmsg = errmsg;
			return;
		}

		Elements divs = doc.select("div.pcb");
		if (divs.size() == 0) {
			rt.unexpected = true;
			return;
		}

		// Posts are paired by index: the i-th div.pcb with the i-th postnum anchor. A count
		// mismatch would pair wrong names with wrong bodies, so it is flagged as unexpected.
		Elements nums = doc.select("a[id^=postnum]");
		int size = divs.size();
		if (size != nums.size()) {
			rt.unexpected = true;
			return;
		}

		StringBuilder buffer = new StringBuilder(4096);
		// A nav entry and a Floor are recorded for every post even when preface_only is set, so
		// floor_count always equals the number of posts; only body extraction is skipped.
		for (int i = 0; i < size; i++) {
			final String min = nums.get(i).text();
			appendChapterNav(buffer, min, i);

			Floor f = new Floor();
			f.idx = i; f.name = min;
			cc.floor_count++;
			cc.floors.add(f);
			if (preface_only) continue;

			Element div = divs.get(i);
			// The body is looked for in a postmessage_ div, then a postmessage_ td, then
			// div.locked. If none is found the floor stays recorded but adds no HTML.
			Element content = div.select("div[id^=postmessage_]").first();

			if (content == null) {
				content = div.select("td[id^=postmessage_]").first();
				if (content == null) content = div.select("div.locked").first();
			}

			if (content == null) {
				continue;
			}

			// em tags are unwrapped, keeping their text, and status markers, image menus and
			// attachment links are dropped before cleanElement and fixImages run.
			content.select("em").unwrap();
			content.select("i.pstatus").remove();
			content.select("img[id~=aimg_\\d+_menu]").remove();
			content.select("a[href*=attachment]").remove();

			cleanElement(content, true);
			fixImages(content, spath, optimized, noimg, path_base, cc, true);
			buffer.append(content.html());
		}

		// stripSeparators runs once over the joined HTML of all posts.
		cc.content = stripSeparators(buffer.toString());
	}

	@Override
	protected void parseNovelList(String path, Document doc, SiteResponse resp, NovelListResult result) {
		Element agree = doc.select("form > input[name=agree]").first();
		if (agree != null) {
			doc = acceptAgreement(doc, agree, path);
			if (doc == null) {
				result.err = true;
				return;
			}
		}

		String errmsg = parseMessageText(doc);
		if (errmsg != null) {
			result.err = true;
			result.errmsg = errmsg;
			return;
		}

		// Only rows of normalthread_ bodies are read, and rows with fewer than five cells are
		// skipped.
		Elements tbodies = doc.select("tbody[id^=normalthread_] > tr");
		if (tbodies.isEmpty()) return;

		for (Element e : tbodies) {
			if (e.children().size() < 5) continue;

			Element title = e.select("th").first();
			if (title == null) continue;

			Novel n = new Novel(this);
			Element cover = e.select("td.p_pre_td > img").first();
			if (cover != null) n.cover = cover.absUrl("src");

			Element sec = title.select("em").first();
			// Square brackets are stripped from the category, so "[abc]" becomes "abc".
			if (sec != null) n.category = sec.text().replaceAll("\\[|\\]", "");

			// A row is added only if it has an a.xst title link. Unlike search results, the update
			// time here is read only from the span, with no link-text fallback.
			Element a = title.select("a.xst").first();
			if (a != null) {
				n.name = a.text(); n.url = a.absUrl("href");

				Element time = e.select("td.by").last();
				if (time != null) {
					Element e4 = time.select("em > a > span").first();
					if (e4 != null) {
						String timestr = e4.attr("title");
						if (timestr == null || timestr.trim().length() <= 0) n.update = e4.text();
						else n.update = timestr;
					}
				}

				Element pages = e.select("span.tps > a").last();
				if (pages != null) n.intro = "總共頁數: " + pages.text();

				result.novels.add(n);
			}
		}

		if (result.novels.size() > 1) {
			Element next = doc.select("div.pg > a.nxt").first();
			if (next != null) result.nextpageurl = next.absUrl("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String refer, SiteResponse resp, String path, List<ChapterLink> links, FetchStatus status) {
		Element agree = doc.select("form > input[name=agree]").first();
		if (agree != null) {
			doc = acceptAgreement(doc, agree, refer);
			if (doc == null) {
				status.err = true;
				status.unexpected = true;
				return;
			}
		}

		String errmsg = parseMessageText(doc);
		if (errmsg != null) {
			status.err = true;
			status.errmsg = errmsg;
			return;
		}

		// If refer has a tid query parameter, page URLs are built from the thread id. Otherwise
		// the query string is cut off and the page number inside the thread-id-page path is
		// rewritten.
		boolean tid_path = false;
		String prefix = refer;
		if (Uri.parse(refer).getQueryParameter("tid") == null) {
			int idx = refer.lastIndexOf("?");
			if (idx >= 0) {
				prefix = refer.substring(0, idx);
			}
		} else tid_path = true;

		// The page count comes from a.last, else the last pagination link other than next, else
		// the subject link when the thread has a single page. Its href must match
		// thread-id-page...html.
		Element end = doc.select("div.pg > a.last").first();
		if (end == null) end = doc.select("div.pg > a:not(.nxt)").last();
		if (end == null) end = doc.select("a#thread_subject").first();
		if (end == null) {
			status.unexpected = true;
			return;
		}

		String endurl = end.attr("href");
		Pattern pat = Pattern.compile("thread\\-(\\d+)\\-(\\d+).*?.html");
		Matcher matcher = pat.matcher(endurl);
		if (!matcher.find()) {
			status.unexpected = true;
			return;
		}

		// For href "thread-123-7-X.html", group 1 is 123 and count is 7, so seven links are built.
		int count = Integer.parseInt(matcher.group(2));
		String url;

		for (int i = 0; i < count; i++) {
			// For i = 2, the tid style gives ".../thread-123-3-1.html". The path style rewrites
			// the prefix "thread-123-1-X.html" into "thread-123-3-X.html", keeping the suffix
			// captured as $2.
			if (tid_path) url = "http://" + getSiteTag() + "/thread-" + matcher.group(1) + "-" + (i + 1) + "-1.html";
			else url = prefix.replaceAll("thread\\-(\\d+)\\-\\d+(.*?).html", "thread-$1-" + (i + 1) + "$2.html");

			ChapterLink l = new ChapterLink();
			l.name = "第 " + (i + 1) + " 頁";
			l.url = url;
			links.add(l);
		}
	}

	@Override
	public String getEncoding() {
		return "utf8";
	}

	@Override
	public String resolveUrl(String orig) {
		Uri path = Uri.parse(orig);
		// The last path segment is lowercased before matching. "thread-123-4-ab.html" yields tid
		// 123 because the pattern needs digits, a dash, digits and a trailing dash.
		String host = path.getLastPathSegment() == null ? "" : path.getLastPathSegment().toLowerCase();

		String tid = null;
		if (host.startsWith("thread-")) {
			Pattern pat = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-");
			Matcher matcher = pat.matcher(host);
			if (matcher.find()) {
				tid = matcher.group(1);
			}
		} else {
			String mod = path.getQueryParameter("mod");
			if ("viewthread".equalsIgnoreCase(mod)) {
				tid = path.getQueryParameter("tid");
			}
		}

		// Either URL style resolves to page one, "thread-tid-1-1.html". The method returns null
		// when no thread id was found.
		if (tid != null) return "http://" + getSiteTag() + "/thread-" + tid + "-1-1.html";
		return null;
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		// Adds this fixed header with value "all" to the header map passed in.
		headers.put("587e55XbD_e8d7_indexview", "all");
	}
}
