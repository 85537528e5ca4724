/*
 * Scrapes a forum-based novel download site for the NovelSite base class. Keyword search drives
 * the forum's advanced search form, and search and list pages are parsed into Novel entries that
 * point at new.xvna.org book pages. Chapter lists come from visiting each attachment's reader page
 * and expanding its page count into per-page links. The thread id (tid) links the URL shapes
 * handled by getBookId, resolveUrl and buildChapterUrl. A saved cookie containing _auth= gates
 * chapter listing, which fetchChapterList and parseChapterList both check before doing any work.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XvnaSite extends NovelSite {
	public XvnaSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected int getSiteIndex() {
		return 8;
	}

	@Override
	protected String getSiteTag() {
		return "ncs.xvna.com";
	}

	@Override
	protected String getSiteName() {
		return "炫浪網絡社區";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://new.xvna.org/bookf.aspx?tid=464720";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String getBackupHost() {
		return "http://www.xvna.org/member.php?mod=logging&action=login";
	}

	@Override
	protected boolean hasLoginCookie() {
		return true;
	}

	/**
	 * Login is judged only by the cookie stored under this site's index containing an _auth= pair;
	 * a null cookie counts as logged out.
	 */
	@Override
	protected boolean hasSavedCookie() {
		String cookie = getSiteCookie(getSiteIndex());
		return cookie != null && cookie.contains("_auth=");
	}

	/**
	 * Prefers the file name beside the first /yd attachment link, searched in the post message and
	 * then in the attachment list. The span's own text is used when present, else the parent's
	 * whole text, with .txt removed. Without such a link it falls back to div.subject, and returns
	 * null if that is missing too.
	 */
	@Override
	protected String parseTitle(Document root, SiteResponse resp, boolean book) {
		String title = null;
		Elements ele = root.select("div.message div > a[href^=/yd]");
		if (ele.size() == 0) {
			ele = root.select("div.attachmentlist > div > a[href^=/yd]");
		}
		if (ele.size() == 0) {
			Element e2 = root.select("div.subject").first();
			if (e2 != null) {
				title = e2.text().trim();
			}
		} else {
			Element e2 = ele.get(0).parent().select("span").first();
			if (e2 == null) {
				title = ele.get(0).parent().text().trim().replace(".txt", "");
			} else {
				title = e2.ownText().trim().replace(".txt", "");
			}
		}
		return title;
	}

	/**
	 * Makes two requests in order: it loads the advanced search page to reuse its form action and
	 * formhash, then submits the form with the keyword. Each step stops at the first problem,
	 * setting verify for the challenge page, err with "message (code)" for an HTTP failure, err
	 * with the alert text for div.alert_info, or unexpected when the form is missing.
	 */
	private void searchByKeyword(int site, String searchType, String keyword, boolean force, NovelPageResult result)
			throws IOException {
		Context ctx = getContext();
		String initUrl = "http://www.xvna.org/search.php?mod=forum&adv=yes";
		SiteResponse initResp = execute(new SiteRequest.RequestBuilder().setUrl(initUrl)
				.userAgent(getDesktopUserAgent()).build());
		if (isVerifyPage(initResp)) {
			result.verify = true;
		} else if (!initResp.isSuccessful()) {
			result.err = true;
			result.errmsg = initResp.message() + " (" + initResp.code() + ")";
		} else {
			Document root = HtmlParser.parse(initResp.getBodyString(), initResp.getFinalUrl());
			Element eInfoAlert = root.select("div.alert_info").first();
			if (eInfoAlert != null) {
				result.err = true;
				// The alert text goes through ChineseConverter with isTraditionalChinese() before
				// becoming the error message.
				result.errmsg = ChineseConverter.getInstance(ctx)
						.convert(eInfoAlert.text().trim(), isTraditionalChinese());
			} else {
				Element eForm = root.select("div.bm_c > form").first();
				if (eForm == null) {
					result.unexpected = true;
				} else {
					if (force)
						keyword = ChineseConverter.getInstance(ctx).convert(keyword, false);
					Element eFormhash = eForm.select("input[name=formhash]").first();
					String formAction = eForm.absUrl("action");

					ArrayList<FormParam> fparams = new ArrayList<FormParam>();
					// formhash is sent only when the page carries one; without it the search is
					// still submitted.
					if (eFormhash != null)
						fparams.add(new FormParam("formhash", eFormhash.attr("value")));
					fparams.add(new FormParam("srchtxt", keyword));
					fparams.add(new FormParam("seltableid", "0"));
					fparams.add(new FormParam("srchuname", ""));
					fparams.add(new FormParam("searchsubmit", "yes"));
					if (TextUtils.isEmpty(searchType)) {
						// no forum chosen: search all the default novel forums
						fparams.add(new FormParam("srchfid[]", "115"));
						fparams.add(new FormParam("srchfid[]", "116"));
						fparams.add(new FormParam("srchfid[]", "118"));
						fparams.add(new FormParam("srchfid[]", "117"));
						fparams.add(new FormParam("srchfid[]", "122"));
						fparams.add(new FormParam("srchfid[]", "121"));
						fparams.add(new FormParam("srchfid[]", "169"));
						fparams.add(new FormParam("srchfid[]", "120"));
						fparams.add(new FormParam("srchfid[]", "119"));
					} else {
						// A non-empty searchType is sent as the single forum id instead of the
						// default set.
						fparams.add(new FormParam("srchfid[]", searchType));
					}

					SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(formAction)
							.setReferrer("http://www.xvna.org/search.php?mod=forum&adv=yes")
							.userAgent(getDesktopUserAgent()).addFormParams(fparams).build());
					if (isVerifyPage(response)) {
						result.verify = true;
					} else if (!response.isSuccessful()) {
						result.err = true;
						result.errmsg = response.message() + " (" + response.code() + ")";
					} else {
						Document rootDoc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
						parseNovelList(rootDoc, result);
					}
				}
			}
		}
	}

	/**
	 * Both conditions are required: status 503 and the notice text in the body. Any other 503 is
	 * handled as an ordinary HTTP failure.
	 */
	@Override
	protected boolean isVerifyPage(SiteResponse response) {
		return response.code() == 503
				&& response.getBodyString().contains("正在遭受攻击，请稍等片刻");
	}

	/**
	 * sc is passed on as the forum id and raw as the keyword.
	 */
	@Override
	protected void search(int sortid, String sc, String raw, boolean force, NovelPageResult result)
			throws IOException {
		searchByKeyword(sortid, sc, raw, force, result);
	}

	/**
	 * Reads thread rows from div#threadlist by child position. Child 0's first child is the title
	 * link, child 2 holds the intro, and child 3's first and last p > span give the date text and
	 * category. Rows whose link has no non-blank tid are skipped.
	 */
	private void parseNovelList(Document root, NovelPageResult result) {
		Elements eList = root.select("div#threadlist > ul > li");
		if (!eList.isEmpty()) {
			// For the title 《Foo》BY Bar（x）, group 1 is 《Foo》, group 2 is " Bar", stopping at （, 【
			// or (, and group 3 is the rest. Without a match, the author stays unset.
			Pattern p1 = Pattern.compile("(.+?)BY([^（【\\(]+)(.*)");
			// Keeps only the first run of three dash-separated numbers from the span text; with no
			// such run, the whole text becomes the update value.
			Pattern p2 = Pattern.compile("\\d+\\-\\d+\\-\\d+");
			Matcher m1 = p1.matcher("");
			Matcher m2 = p2.matcher("");

			for (Element li : eList) {
				Element eH3A = li.child(0).child(0);
				Element eFont = li.child(2);
				Element ePs1 = li.child(3).select("p > span").first();
				Element ePs2 = li.child(3).select("p > span").last();
				Novel novel = new Novel(this);

				String tid = Uri.parse(eH3A.absUrl("href")).getQueryParameter("tid");
				if (tid == null || tid.trim().length() == 0)
					continue;
				novel.url = "https://new.xvna.org/bookf.aspx?tid=" + tid;

				if (m1.reset(eH3A.text()).find()) {
					novel.name = m1.group(1).replaceAll("《|》", "");
					novel.author = m1.group(2).replaceAll("TXT下载|介绍与点评|VIP完结", "");
				} else {
					novel.name = eH3A.text().replaceAll("TXT下载", "").replaceAll("《|》", "");
				}

				novel.category = ePs2.text().trim().replaceAll("小说下载", "");

				String strdate = ePs1.text();
				if (m2.reset(strdate).find()) {
					novel.update = m2.group();
				} else {
					novel.update = strdate;
				}

				novel.intro = eFont.text();
				result.novels.add(novel);
			}

			// The next link is only looked for when more than one novel was parsed.
			if (result.novels.size() > 1) {
				Element enext = root.select("div.pg > a.nxt").first();
				if (enext != null) {
					result.nextpageurl = enext.absUrl("href");
				}
			}
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Document rootDoc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		parseNovelList(rootDoc, result);
	}

	@Override
	protected void parseContent(String webUrl, String contentUrl, SiteResponse resp, boolean parseImage,
			boolean hasAnimation, boolean cleanImgAttrs, ChapterContent result, String cacheFile,
			ContentResult ccresult) throws IOException {
		Document root = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Element ec = root.select("div.bookContent").first();
		if (ec == null) {
			ec = root.select("div.Contents").first();
			if (ec == null) {
				ccresult.unexpected = true;
				return;
			}
		}

		ec.select("div").remove();

		cleanElement(ec, true);

		fixImages(ec, contentUrl, parseImage, hasAnimation, cacheFile, result, true);

		result.content = ec.html();
	}

	/**
	 * Each div.t yields a Novel only when its first link's href contains tid=digits. One Matcher
	 * is reused, with reset supplying the new input and usePattern switching the pattern. For the
	 * text [Cat]《Foo》BY Bar（intro）, the category is Cat, the name Foo, the author " Bar" and the
	 * intro "intro".
	 */
	@Override
	protected void parseNovelList(String url, Document root, SiteResponse resp, NovelListResult result) {
		Elements list = root.select("div.booklist02 > div.t");
		if (!list.isEmpty()) {
			Pattern p1 = Pattern.compile("《([^》]+)》BY([^（【\\(]+)(.*)");
			Pattern p2 = Pattern.compile("tid=(\\d+)");
			Pattern p3 = Pattern.compile("\\[([^]]+)\\]");
			Matcher m = p1.matcher("");

			for (Element div : list) {
				Element eA = div.select("a").first();
				if (eA == null)
					continue;

				Novel novel = new Novel(this);
				if (m.reset(eA.text()).usePattern(p3).find()) {
					novel.category = m.group(1);
				}
				if (m.reset(eA.absUrl("href")).usePattern(p2).find()) {
					novel.url = "https://new.xvna.org/bookf.aspx?tid=" + m.group(1);
					if (m.reset(eA.text()).usePattern(p1).find()) {
						novel.name = m.group(1).replaceAll("《|》", "");
						novel.author = m.group(2).replaceAll("TXT下载|介绍与点评|VIP完结", "");
						novel.intro = m.group(3).replaceAll("（|）", "");
					} else {
						novel.name = eA.text().replace("TXT下载", "").replaceAll("《|》", "");
					}
					result.novels.add(novel);
				}
			}

			if (result.novels.size() > 1) {
				// The next page is the first pager link whose text contains 下一 and that carries an
				// href.
				Element ele = root.select("div#webPage > a:contains(下一)").first();
				if (ele != null && ele.hasAttr("href")) {
					result.nextpageurl = ele.absUrl("href");
				}
			}
		}
	}

	/**
	 * Pairs an attachment's display name with the reader URL built for it; toString gives the
	 * trimmed name.
	 */
	class NovelLink {
		String name;
		String href;

		@Override
		public String toString() {
			return name.trim();
		}
	}

	/**
	 * Orders NovelLink values by String.compareTo on the untrimmed name. Names must be non-null,
	 * and any other object type makes the cast throw ClassCastException.
	 */
	class NameComparator implements Comparator {
		private NameComparator() {
		}

		public int compareNames(NovelLink name1, NovelLink name2) {
			return name1.name.compareTo(name2.name);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareNames((NovelLink) o1, (NovelLink) o2);
		}
	}

	/**
	 * Without a saved login cookie, listing fails with a login prompt before the page is read.
	 * Attachment links are sorted by name. Each one adds a header ChapterLink with no URL,
	 * followed by one entry per page. Reader pages are fetched one at a time, and the first
	 * failure stops the loop, keeping the chapters added so far.
	 */
	@Override
	protected void parseChapterList(Document root, String url, SiteResponse resp, String firstPageUrlTag,
			List<ChapterLink> chapters, FetchStatus fstatus) {
		if (!hasSavedCookie()) {
			fstatus.err = true;
			fstatus.errmsg = "請先登入. 如果已經登入, 請先登出再登入看看.";
			return;
		}

		Elements eList = root.select("p.attnm");
		// A lone attachment whose text contains 只做介绍 ends listing with that text as the error.
		if (eList.size() == 1) {
			Element e1 = eList.get(0);
			if (e1.text().contains("只做介绍")) {
				if (hasSavedCookie())
					fstatus.errmsg = e1.text();
				else
					fstatus.errmsg = "請先登入. 如果已經登入, 請先登出再登入看看.";
				fstatus.err = true;
				return;
			}
		}

		// Two last-page link shapes are recognized, yd-<tid>-<pages>.html and
		// /y<tid>-<pages>.html, and the second number is taken as the page count.
		Pattern p1 = Pattern.compile("yd\\-(\\d+)\\-(\\d+)\\.html");
		Pattern p2 = Pattern.compile("/y(\\d+)\\-(\\d+)\\.html");

		List<NovelLink> novels = new ArrayList<NovelLink>();
		String host = Uri.parse(url).getHost();
		for (Element p : eList) {
			Element eA = p.select("span.yd > a").first();
			if (eA != null) {
				String tid = Uri.parse(eA.absUrl("href")).getQueryParameter("bid");
				NovelLink novel = new NovelLink();
				novel.name = p.ownText();
				novel.href = "https://new.xvna.org/y" + tid + "-1.html";
				novels.add(novel);

				// The list holds this same object, so the host swap made after add still applies
				// to the listed link.
				novel.href = replaceUrlHost(novel.href, host);
			}
		}

		NovelLink[] notsorted = novels.toArray(new NovelLink[novels.size()]);
		Arrays.sort(notsorted, new NameComparator());

		// One builder is reused; setUrl replaces the URL before each build.
		SiteRequest.RequestBuilder hRequest = new SiteRequest.RequestBuilder();
		for (NovelLink link : notsorted) {
			// Links with an empty name are skipped entirely: no request is made and no chapter is
			// added.
			if (!TextUtils.isEmpty(link.name)) {
				Uri urlI = Uri.parse(link.href);
				String scheme = urlI.getScheme();
				String host1 = urlI.getHost();
				try {
					SiteResponse resp1 = execute(hRequest.setUrl(link.href).build());
					if (!resp1.isSuccessful()) {
						fstatus.err = true;
						fstatus.errmsg = resp1.message() + " (" + resp1.code() + ")";
						return;
					}

					Document doc1 = HtmlParser.parse(resp1.getBodyString(), resp1.getFinalUrl());
					ChapterLink chapter = new ChapterLink();
					// The header entry has only a name, with .txt and square brackets removed.
					chapter.name = link.name.replace(".txt", "").replaceAll("\\[|\\]", "");
					chapters.add(chapter);

					Element eBpages = doc1.select("div.bpages > a").last();
					// Without a pager, the reader page itself is the only page, kept on its own
					// scheme and host.
					if (eBpages == null) {
						ChapterLink chapter2 = new ChapterLink();
						chapter2.name = "第 1 頁";
						chapter2.url = replaceHost(link.href, scheme, host1);
						chapters.add(chapter2);
					} else {
						Matcher m = p1.matcher(eBpages.absUrl("href"));
						if (m.find()) {
							String tid = m.group(1);
							// A page count too large for int throws NumberFormatException, which
							// the generic catch below turns into an error.
							int pages = Integer.parseInt(m.group(2));
							for (int i = 1; i <= pages; i++) {
								ChapterLink chapter2 = new ChapterLink();
								chapter2.name = "第 " + i + " 頁";
								chapter2.url = "http://" + host1 + "/yd-" + tid + "-" + i + ".html";
								chapters.add(chapter2);
							}
						} else if (m.usePattern(p2).find()) {
							String tid = m.group(1);
							int pages = Integer.parseInt(m.group(2));
							for (int i = 1; i <= pages; i++) {
								ChapterLink chapter2 = new ChapterLink();
								chapter2.name = "第 " + i + " 頁";
								chapter2.url = "http://" + host1 + "/y" + tid + "-" + i + ".html";
								chapters.add(chapter2);
							}
						}
					}
				} catch (IOException e) {
					fstatus.err = true;
					fstatus.errmsg = e.toString();
				} catch (Exception e) {
					LOG.error("", e);
					fstatus.err = true;
					fstatus.errmsg = e.toString();
				}

				if (fstatus.hasError())
					break;
			}
		}
	}

	/**
	 * Without a saved cookie no request is made. parseChapterList then repeats the cookie check
	 * and reports the login message.
	 */
	@Override
	protected SiteResponse fetchChapterList(String url, String firstPageUrlTag) throws IOException {
		if (!hasSavedCookie())
			return new SiteResponse(null);

		return super.fetchChapterList(url, firstPageUrlTag);
	}

	@Override
	public String getEncoding() {
		return "utf8";
	}

	/**
	 * Points at the forum's mobile thread view for the tid. When getBookId returns null, the
	 * string concatenation yields tid=null.
	 */
	@Override
	protected String buildChapterUrl(String webUrl) {
		return "http://www.xvna.org/forum.php?mod=viewthread&tid=" + getBookId(webUrl) + "&mobile=yes";
	}

	@Override
	public String getBookId(String url) {
		return Uri.parse(url).getQueryParameter("tid");
	}

	@Override
	public String resolveUrl(String url) {
		Uri uri = Uri.parse(url);
		String tid = null;
		String last = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();

		tid = uri.getQueryParameter("tid");
		if (tid == null && last.startsWith("thread-")) {
			Pattern p1 = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+");
			Matcher m = p1.matcher(last);
			if (m.find()) {
				tid = m.group(1);
			}
		}

		if (tid != null && !TextUtils.isDigitsOnly(tid))
			tid = null;

		if (tid != null)
			return "https://new.xvna.org/bookf.aspx?tid=" + tid;
		else
			return null;
	}

	/**
	 * Uses the desktop user agent, as the search requests do.
	 */
	@Override
	protected SiteResponse fetchByUrl(String url) throws IOException {
		return execute(new SiteRequest.RequestBuilder().setUrl(url).userAgent(getDesktopUserAgent()).build());
	}
}
