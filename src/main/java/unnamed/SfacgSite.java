package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SfacgSite extends NovelSite {
	
	public SfacgSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}
	
	@Override
	protected int getSiteIndex() {
		return 21;
	}

	@Override
	protected String getSiteTag() {
		return "book.sfacg.com";
	}

	@Override
	protected String getSiteName() {
		return "SF - 輕小說";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://book.sfacg.com/Novel/31470/MainIndex/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String getUserAgent() {
		return getDesktopUserAgent();
	}

	@Override
	protected int getTimeoutMs() {
		return 60000;
	}
	
	@Override
	protected String getBackupHost() {
		return "http://m.sfacg.com/login";
	}
	
	@Override
	protected boolean hasLoginCookie() {
		return true;
	}
	
	@Override
	protected boolean hasSavedCookie() {
		return getCookieMap().containsKey(".SFCommunity");
	}
	
	@Override
	protected String parseTitle(Document document, SiteResponse response, boolean traditionalDisplay) {
		// When several titles match, the last one is used.
		Element title = document.select("div.story-head > h1.story-title").last();
		return title == null? null: title.text().trim();
	}

	@Override
	protected void search(int site, String bid, String searchword, boolean traditionalSearch, NovelPageResult result) throws IOException {
		
		Context context = getContext();
		
		if (traditionalSearch)
			searchword = ChineseConverter.getInstance(context).convert(searchword, false);
		
		// The word is URL-encoded after any conversion, so converted characters are encoded too.
		String url = "http://s.sfacg.com/?S=1&SS=0&Key=" + UrlEncoder.encode(searchword);
		
		SiteResponse response = execute(new SiteRequest.RequestBuilder()
				.setUrl(url)
				.build());
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
			return;
		}
		
		parseSearchResults(response, result);
	}
	
	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Elements ul_list = doc.select("td > ul[style=width:100%]");
		if (ul_list.isEmpty())
			return;
		
		// p1 runs over the second li's outer HTML and lazily captures the text after a digit
		// followed by <br/> up to the first </li>. p2 runs over that li's own text: for
		// 综合信息：<author>/<d-d-d> <h:m:s> it yields the author and the d-d-d part.
		Pattern p1 = Pattern.compile("\\d+<br\\s*/>\\s*(.*?)</li>");
		Pattern p2 = Pattern.compile("综合信息：(.+?)/(\\d+\\-\\d+\\-\\d+)\\s*\\d+:\\d+:\\d+");
		
		for (Element ul : ul_list) {
			
			Element link = ul.select("li > strong > a").first();
			if (link == null)
				continue;
			
			Novel novel = new Novel(this);
			novel.name = link.text();
			novel.url = link.attr("href");
			
			// Each result ul is expected to have at least two children, because child(0) and
			// child(1) are read directly.
			Matcher m1 = p1.matcher(ul.child(1).outerHtml());
			if (m1.find())
				novel.intro = m1.group(1);
			
			Matcher m2 = p2.matcher(ul.child(1).ownText());
			if (m2.find()) {
				novel.update = m2.group(2);
				novel.author = m2.group(1);
			}
			
			Element img = ul.child(0).select("li.Conjunction > img").first();
			if (img != null)
				novel.cover = img.attr("src");
			
			result.novels.add(novel);
		}
	}

	@Override
	protected void parseContent(String bid, String url, SiteResponse response, boolean includeImages, boolean saveImages, boolean saveNoImage, ChapterContent content, String path, ContentResult result) throws IOException {
		
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		
		// A frame containing the VIP notice marks the chapter as VIP and returns with no content.
		Element vip_note = doc.select("div.Content_Frame:contains(VIP章节必须)").first();
		if (vip_note != null) {
			result.vip = true;
			return;
		}
		
		// Without a Content_Frame, the same URL is requested again and parsed with other
		// selectors. saveImages and path fill fetchChapter's use_cache and site parameters by
		// position.
		Element content1 = doc.select("div.Content_Frame").first();
		if (content1 == null) {
			fetchChapter(bid, url, includeImages, saveImages, content, path, result);
			return;
		}
		
		// The reading menu is removed before cleaning so its links do not end up in the chapter
		// text.
		content1.select("ul.yuedu_menu").remove();
		
		boolean traditionalDisplay = true;
		cleanElement(content1, traditionalDisplay);
		fixImages(content1, url, includeImages, saveImages, path, content, true);
		
		content.content = stripSeparators(content1.html());
	}

	/**
	 * Performs its own request, so a failure here sets err and errmsg just as search does. It
	 * first checks a VIP marker, then tries span#ChapterBody inside div#ReadBg, then
	 * div#ChapterBody. If neither exists, the page is flagged unexpected.
	 */
	private void fetchChapter(String bid, String u, boolean include_image, boolean use_cache, ChapterContent content, String site, ContentResult result) throws IOException {
		
		SiteResponse response = execute(new SiteRequest.RequestBuilder()
				.setUrl(u)
				.build());
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
			return;
		}
		
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		
		Element vip_note = doc.select("div.box_bk li.Height_px22 > strong").first();
		if (vip_note != null) {
			result.vip = true;
			return;
		}
		
		Element content1 = doc.select("div#ReadBg > span#ChapterBody").first();
		if (content1 == null) {
			content1 = doc.select("div#ChapterBody").first();
			if (content1 == null) {
				result.unexpected = true;
				return;
			}
		}
		
		
		boolean traditionalDisplay = true;
		ChineseConverter.getInstance(getContext());
		
		cleanElement(content1, traditionalDisplay);
		fixImages(content1, u, include_image, use_cache, site, content, true);
		
		// When the body has a pre block, every CR and LF becomes <br/>. The HTML is parsed again
		// and its first pre becomes the content, so preformatted breaks survive as markup.
		if (content1.select("pre").first() != null) {
			Matcher m = Pattern.compile("\r|\n").matcher(content1.html());
			m.find();
			Document doc2 = HtmlParser.parse(m.replaceAll("<br/>"), response.getFinalUrl());
			content1 = doc2.select("pre").first();
		}
		
		content.content = stripSeparators(content1.html());
	}

	@Override
	protected void parseNovelList(String bid, Document doc, SiteResponse response, NovelListResult result) {
		
		Elements ul_list = doc.select("ul.Comic_Pic_List");
		if (ul_list.isEmpty())
			return;
		
		// p1 captures the intro that follows the character 字 and a <br/>, up to the closing </li>.
		// p2 takes the first d-d-d run from the second li's own text as the update value.
		Pattern p1 = Pattern.compile("字\\s*<br\\s*/>\\s*(.*?)</li>");
		Pattern p2 = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		Matcher m1;
		Matcher m2;
		
		for (Element ul : ul_list) {
			
			Element a1 = ul.child(1).select("strong > a").first();
			if (a1 == null)
				continue;
			
			Novel novel = new Novel(this);
			novel.name = a1.text();
			novel.url = a1.attr("href");
			
			Element img = ul.child(0).select("a > img").first();
			if (img != null)
				novel.cover = img.attr("src");
			
			// The author comes from an anchor whose id starts with ContentMain, and the category
			// from one whose href starts with /List.
			a1 = ul.child(1).select("a[id^=ContentMain]").first();
			if (a1 != null)
				novel.author = a1.text();
			
			a1 = ul.child(1).select("a[href^=/List]").first();
			if (a1 != null)
				novel.category = a1.text();
			
			m2 = p2.matcher(ul.child(1).ownText());
			if (m2.find())
				novel.update = m2.group();
			
			m1 = p1.matcher(ul.child(1).outerHtml());
			if (m1.find())
				novel.intro = m1.group(1);
			
			result.novels.add(novel);
		}
		
		// Unlike the search parser, the list parser sets the next-page link whenever pagebarNext
		// holds an anchor.
		Element next = doc.select("li.pagebarNext > a").first();
		if (next != null)
			result.nextpageurl = next.attr("href");
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response, String siteEncoding, List<ChapterLink> linkBuffer, FetchStatus status) {
		Elements stories = doc.select("div.story-catalog");
		if (stories.isEmpty())
			return;
		
		for (Element e : stories) {
			// Each catalog's heading is added as a name-only entry ahead of its chapters, so
			// headings and chapters stay in page order.
			Element heading = e.select("h3.catalog-title").first();
			if (heading != null) {
				ChapterLink link = new ChapterLink();
				link.name = heading.text();
				linkBuffer.add(link);
			}
			
			Elements catalogs = e.select("div.catalog-list > ul > li > a");
			if (catalogs.isEmpty())
				continue;
			
			for (Element e2 : catalogs) {
				ChapterLink link = new ChapterLink();
				link.name = e2.text();
				link.url = e2.attr("href");
				// A chapter is flagged VIP when its URL contains /vip/, which is the same test
				// buildContentUrl uses to send it to the mobile page.
				link.vip = link.url.contains("/vip/");
				linkBuffer.add(link);
			}
		}
		
	}
	
	@Override
	public String getEncoding() {
		return "utf8";
	}

	@Override
	protected String buildChapterUrl(String url) {
		String u = url;
		// Any URL already containing MainIndex is returned unchanged. Otherwise MainIndex/ is
		// appended: .../Novel/31470 becomes .../Novel/31470/MainIndex/.
		if (!u.contains("MainIndex")) {
			if (u.endsWith("/"))
				u += "MainIndex/";
			else
				u += "/MainIndex/";
		}
		return u;
	}
	
	@Override
	protected String buildContentUrl(String url) {
		// VIP chapters are read from the mobile page
		if (url.contains("/vip/")) {
			url = Uri.parse(url).getLastPathSegment();
			url = "http://m.sfacg.com/c/" + url + "/";
		}
		
		return url;
	}

	@Override
	protected String buildSearchUrl(String url) {
		
		String bid = getBookId(url);
		
		if (bid != null) {
			url = "http://m.sfacg.com/b/" + bid + "/";
		}
		
		return url;
	}

	@Override
	public String getBookId(String url) {
		
		List<String> paths = Uri.parse(url).getPathSegments();
		
		// Novel/<id>/MainIndex/
		return paths.get(1);
	}

	@Override
	public String resolveUrl(String url) {
		
		Uri uri = Uri.parse(url);
		List<String> paths = uri.getPathSegments();
		
		String id = null;
		
		if (paths.size() < 2) {
			return null;
		}
		
		String p1 = paths.get(0);
		
		if (p1.equalsIgnoreCase("novel")
				|| p1.equalsIgnoreCase("b")
				|| p1.equalsIgnoreCase("i")) {
			
			// Novel/<id>/..., b/<id>/, i/<id>
			id = paths.get(1);
		}
		else if (paths.size() >= 3 && p1.equalsIgnoreCase("lcmt")) {
			
			id = paths.get(2);
		}
		
		if (id != null) {
			return "http://book.sfacg.com/Novel/" + id + "/MainIndex/";
		}
		
		return null;
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		
		// "UsePCVersion": "1" - 使用 PC 版
		headers.put("UsePCVersion", "1");
	}
	
	@Override
	public String transformUrl(String url, boolean getNovelUrl) {
		// Only cover lookups are served, and a novel-URL request returns null. The cover comes
		// from li.cover on the mobile book page. An IOException or a missing image leaves the
		// result null.
		if (getNovelUrl)
			return null;
		
		String result = null;
		
		try {
			String url2 = buildSearchUrl(url);
			
			SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(url2).build());
			
			if (response.isSuccessful()) {
				Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
				Element cover = doc.select("li.cover > img").first();
				if (cover != null) {
					result = cover.attr("src");
				}
			}
		} catch (IOException ignored) {
			
		}
		
		return result;
	}

}
