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

class SangwuSite extends NovelSite {
	
	SangwuSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "www.sangwu.org";
	}

	@Override
	protected String getSiteName() {
		return "桑舞小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.sangwu.org/book/0/125/";
	}
	
	@Override
	protected String parseTitle(Document document, SiteResponse response, boolean traditionalDisplay) {
		Element e = document.select("div.introcents > h2").first();
		return e == null? null: e.text().trim();
	}

	@Override
	protected void search(int site, String bid, String searchword, boolean traditionalSearch, NovelPageResult result) throws IOException {
		
		Context context = getContext();
		// When traditionalSearch is set, the word is passed through ChineseConverter before it is
		// posted.
		if (traditionalSearch)
			searchword = ChineseConverter.getInstance(context).convert(searchword, false);
		
		// A site value of 1 searches by article name; any other value searches by author.
		FormParam p2 = site == 1? new FormParam("searchtype", "articlename"): new FormParam("searchtype", "author");
		
		SiteResponse response = execute(new SiteRequest.RequestBuilder()
				.setUrl("https://www.sangwu.org/modules/article/search.php")
				.addFormParam(new FormParam("searchkey", searchword), p2)
				.build());
		// On a non-success status, the message joins the response message and code, for example
		// "Not Found (404)", and nothing is parsed.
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
		Elements list = doc.select("div.l > div.l_2");
		// A page with no result rows leaves the result untouched, with no error set.
		if (list.isEmpty())
			return;
		
		// m1 takes the first run of three hyphen-joined digit groups from the update cell. m2
		// captures greedily everything between 作者： and the last 状态 in the info text.
		Pattern p1 = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		Pattern p2 = Pattern.compile("作者：(.+)状态");
		// The matchers are created once on an empty input and reset for each row, so each row
		// reuses them.
		Matcher m1 = p1.matcher("");
		Matcher m2 = p2.matcher("");
		
		for (Element e : list) {
			Element link = e.select("div.l_3 > a").first();
			if (link == null)
				continue;
			
			Novel novel = new Novel(this);
			novel.url = link.attr("href");
			
			Element img = link.select("img").first();
			if (img != null)
				novel.cover = img.attr("src");
			
			// A row without an h2 title is dropped even though its url and cover were already
			// read.
			Element name = e.select("div.l_4 > h2").first();
			if (name == null)
				continue;
			
			novel.name = name.text();
			
			Element intro = e.select("div.l_4 > p:contains(简介)").first();
			if (intro != null)
				novel.intro = intro.text();
			
			Element update = e.select("div.l_5").first();
			if (update != null) {
				String text = update.text().trim();
				m1.reset(text);
				if (m1.find())
					novel.update = m1.group();
			}
			
			Element info = e.select("div.l_4").first();
			if (info != null) {
				String text = info.text().trim();
				m2.reset(text);
				if (m2.find()) {
					novel.author = m2.group(1);
				}
			}
			
			result.novels.add(novel);
		}
		
		// A next page is looked for only when more than one novel was parsed. It prefers a.next
		// and otherwise takes the last pagelink anchor. An anchor whose text is "1" is not taken
		// as a next page.
		if (result.novels.size() > 1) {
			Element next = doc.select("div.pagelink > a.next").first();
			if (next == null) {
				Elements select = doc.select("div.pagelink > a");
				if (!select.isEmpty())
					next = select.last();
			}
			if (next != null && !next.text().trim().equals("1"))
				result.nextpageurl = next.attr("href");
		}
	}

	@Override
	protected void parseContent(String bid, String url, SiteResponse response, boolean includeImages, boolean saveImages, boolean saveNoImage, ChapterContent content, String path, ContentResult result) throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		
		Element content1 = doc.select("div.centent").first();
		if (content1 == null) {
			result.unexpected = true;
			return;
		}
		
		Pattern p = Pattern.compile("\r|\n");
		Matcher m = p.matcher("");
		
		cleanElement(content1, false);
		fixImages(content1, url, includeImages, saveImages, path, content, true);
		// All CR and LF characters are removed from the cleaned, image-fixed HTML, so line breaks
		// survive only as markup.
		m.reset(content1.html()).find();
		content.content = m.replaceAll("");
	}

	/**
	 * Uses the same row selectors, regexes and paging rule as parseSearchResults, on a document
	 * that is already parsed, so a change to the page layout must be made in both.
	 */
	@Override
	protected void parseNovelList(String bid, Document doc, SiteResponse response, NovelListResult result) {
		
		Elements list = doc.select("div.l > div.l_2");
		if (list.isEmpty())
			return;
		
		Pattern p1 = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		Pattern p2 = Pattern.compile("作者：(.+)状态");
		Matcher m1 = p1.matcher("");
		Matcher m2 = p2.matcher("");
		
		for (Element e : list) {
			Element link = e.select("div.l_3 > a").first();
			if (link == null)
				continue;
			
			Novel novel = new Novel(this);
			novel.url = link.attr("href");
			
			Element img = link.select("img").first();
			if (img != null)
				novel.cover = img.attr("src");
			
			Element name = e.select("div.l_4 > h2").first();
			if (name == null)
				continue;
			
			novel.name = name.text();
			
			Element intro = e.select("div.l_4 > p:contains(简介)").first();
			if (intro != null)
				novel.intro = intro.text();
			
			Element update = e.select("div.l_5").first();
			if (update != null) {
				String text = update.text().trim();
				m1.reset(text);
				if (m1.find())
					novel.update = m1.group();
			}
			
			Element info = e.select("div.l_4").first();
			if (info != null) {
				String text = info.text().trim();
				m2.reset(text);
				if (m2.find()) {
					novel.author = m2.group(1);
				}
			}
			
			result.novels.add(novel);
		}
		
		if (result.novels.size() > 1) {
			Element next = doc.select("div.pagelink > a.next").first();
			if (next == null) {
				Elements select = doc.select("div.pagelink > a");
				if (!select.isEmpty())
					next = select.last();
			}
			if (next != null && !next.text().trim().equals("1"))
				result.nextpageurl = next.attr("href");
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse response, String siteEncoding, List<ChapterLink> linkBuffer, FetchStatus status) {
		// The first dl under div.main holds the list.
		Element root = doc.select("div.main > dl").first();
		if (root == null)
			return;
		
		Elements children = root.children();
		if (children.isEmpty())
			return;
		
		String host = Uri.parse(url).getHost();
		// Each dt child becomes a name-only entry that acts as a heading. Any other child becomes
		// a chapter from its first anchor, and a child without an anchor is skipped.
		for (Element e : children) {
			ChapterLink gdLink = new ChapterLink();
			if (e.outerHtml().startsWith("<dt")) {
				gdLink.name = e.text();
			}
			else {
				Element link = e.select("a").first();
				if (link == null)
					continue;
				gdLink.name = link.text();
				String href = link.attr("href");
				// Chapter links are rewritten to the host of the list URL, so they follow
				// whichever host served the list.
				href = replaceUrlHost(href, host);
				gdLink.url = href;
			}
			
			linkBuffer.add(gdLink);
		}
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(String url) {
		return replaceUrlScheme(url, "https");
	}
	
	@Override
	protected String buildContentUrl(String url) {
		return replaceUrlScheme(url, "https");
	}

	@Override
	protected String buildSearchUrl(String url) {
		// Search URLs move to the mobile host while keeping the path.
		return replaceUrlHost(url, "m.sangwu.org");
	}
	
	@Override
	public String getBookId(String url) {
		
		// Needs at least three path segments. For example, /book/0/125/ gives "0_125", and a
		// shorter path throws IndexOutOfBoundsException.
		List<String> paths = Uri.parse(url).getPathSegments();
		
		// book/<bucket>/<id>/ -> <bucket>_<id>
		return paths.get(1) + "_" + paths.get(2);
	}

	@Override
	public String resolveUrl(String url) {
		
		Uri uri = Uri.parse(url);
		
		String id = null;
		String bucket = null;
		
		List<String> paths = uri.getPathSegments();
		// Paths with fewer than two segments cannot hold an id, so they resolve to null.
		if (paths.size() < 2) {
			return null;
		}
		
		String p1 = paths.get(0);
		
		// modules URLs carry the id in the id or bid query parameter, mulu URLs in the second
		// segment, and book URLs carry both bucket and id.
		if (p1.equalsIgnoreCase("modules")) {
			
			// modules/...?id=<id> or ?bid=<id>
			id = uri.getQueryParameter("id");
			if (id == null)
				id = uri.getQueryParameter("bid");
		}
		else if (p1.equalsIgnoreCase("mulu")) {
			
			// mulu/<id>/...
			id = paths.get(1);
		}
		else if (paths.size() >= 3 && p1.equalsIgnoreCase("book")) {
			
			// book/<bucket>/<id>/...
			bucket = paths.get(1);
			id = paths.get(2);
		}
		
		if (id == null) {
			return null;
		}
		
		if (bucket == null) {
			bucket = id.length() > 3? id.substring(0, id.length()-3): "0";
		}
		
		return "https://www.sangwu.org/book/" + bucket + "/" + id + "/";
	}

	@Override
	public String transformUrl(String url, boolean getNovelUrl) {
		List<String> paths = Uri.parse(url).getPathSegments();
		
		// cover image: fengmian/<bucket>/<id>/<id>s.jpg
		return "https://www.sangwu.org/fengmian/" + paths.get(1) + "/" + paths.get(2) + "/" + paths.get(2) + "s.jpg";
	}
	
}
