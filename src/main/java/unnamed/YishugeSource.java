/*
 * Scrapes a second novel site with jsoup. search posts the key to the site's search script and
 * parses the result boxes, and parseNovelList reads listing pages with the same selectors.
 * parseChapterList turns the index list into ChapterLink entries, and parseContent extracts the
 * chapter HTML. resolveUrl maps several URL shapes to a book index URL built from a group number
 * and the book id, while getBookId and buildSearchUrl derive the info page from the second path
 * segment.
 */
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

public class YishugeSource extends NovelSite {

	public YishugeSource(Context context, NovelSiteConfig siteConfig) {
		super(context, siteConfig);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.yishuge.cc";
	}

	@Override
	protected String getSiteName() {
		return "一書閣";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.yishuge.cc/42/42936/";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean gbk) {
		// The title comes only from div.infot > h1 and gets no Chinese conversion; the result is
		// null when the element is missing.
		Element title = doc.select("div.infot > h1").first();
		return title == null ? null : title.text().trim();
	}
	
	@Override
	protected void search(int searchType, String encoding, String key, boolean ts, NovelPageResult result) throws IOException {
		Context ctx = getContext();
		// The key is converted only when ts is set; the search sends just this one form field.
		key = ts ? ChineseConverter.getInstance(ctx).convert(key, false) : key;
		SiteRequest req = new SiteRequest.RequestBuilder().setUrl("http://www.yishuge.cc/modules/article/search.php").addFormParam(new FormParam("searchkey", key)).build();
		SiteResponse resp = execute(req);
		if(!resp.isSuccessful()) {
			result.err = true;
			result.errmsg = resp.message() + " (" + resp.code() + ")";
		} else {
			parseSearchResults(resp, result);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Elements elements = doc.select("div#alist > div#alistbox");
		if(!elements.isEmpty())  {
			for(Element node : elements) {
				Element link = node.select("div.info > div.title > h2 > a").first();
				if(link == null)
					continue;
				Novel novel = new Novel(this);
				novel.url = link.absUrl("href");
				// Every 《 and 》 is stripped from the link text, so "《Name》" gives "Name".
				novel.name = link.text().replaceAll("《|》", "");
				
				Element node2 = node.select("div.info > div.title > span").first();
				if(node2 != null)
					novel.author = node2.text().replace("作者：", "");

				node2 = node.select("div.info > div.intro").first();
				if(node2 != null)
					novel.intro = node2.text();
				
				node2 = node.select("div.pic > a > img").first();
				if(node2 != null) {
					novel.cover = node2.absUrl("src");
				}
				
				result.novels.add(novel);
			}
			
			if(result.novels.size() > 1) {
				Element n = doc.select("div.pagelink > a.next").first();
				if(n == null)
					n = doc.select("div.pagelink > a").last();
				// The fallback last pager link is used whatever its text, unless it points at this page.
				if(n != null && !n.absUrl("href").equals(n.baseUri()))
					result.nextpageurl = n.absUrl("href");
			}
		}
	}
	
	@Override
	protected void parseContent(String baseUrl, String realUrl, SiteResponse resp, boolean isParaMode, boolean noimages, boolean nossl, ChapterContent cnt, String savepath, ContentResult content) throws IOException {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Element node = doc.select("div#content").first();
		if(node == null)
			content.unexpected = true;
		else {
			// meta elements are removed before cleaning. After serialization, the literal text
			// "&amp;amp;amp;nbsp" is deleted from the HTML.
			node.select("meta").remove();
			cleanElement(node, true);
			fixImages(node, realUrl, isParaMode, noimages, savepath, cnt, true);
			cnt.content = node.html().replace("&amp;amp;amp;nbsp", "");
		}
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) {
		// Uses the same selectors and paging rule as parseSearchResults, on a document the caller
		// has already parsed.
		Elements elements = doc.select("div#alist > div#alistbox");
		if(!elements.isEmpty())  {
			for(Element node : elements) {
				Element link = node.select("div.info > div.title > h2 > a").first();
				if(link == null)
					continue;
				Novel novel = new Novel(this);
				novel.url = link.absUrl("href");
				novel.name = link.text().replaceAll("《|》", "");
				
				Element node2 = node.select("div.info > div.title > span").first();
				if(node2 != null)
					novel.author = node2.text().replace("作者：", "");

				node2 = node.select("div.info > div.intro").first();
				if(node2 != null)
					novel.intro = node2.text();
				
				node2 = node.select("div.pic > a > img").first();
				if(node2 != null) {
					novel.cover = node2.absUrl("src");
				}
				
				result.novels.add(novel);
			}
			
			if(result.novels.size() > 1) {
				Element n = doc.select("div.pagelink > a.next").first();
				if(n == null)
					n = doc.select("div.pagelink > a").last();
				if(n != null && !n.absUrl("href").equals(n.baseUri()))
					result.nextpageurl = n.absUrl("href");
			}
		}
	}
	
	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp, String realUrl, List<ChapterLink> result, FetchStatus status) {
		// Items with class fenjuan become entries with the item text and no URL. Other items need
		// a link, and items without one are skipped.
		Elements elements = doc.select("div.liebiao > ul > li");
		ChapterLink chapter = null;
		if(!elements.isEmpty())  {
			for(Element node : elements) {
				chapter = new ChapterLink();
				chapter.name = node.text();
				
				// volume headers carry no link
				if(!node.hasClass("fenjuan")) {
					Element link = node.select("a").first();
					if(link == null)
						continue;
					chapter.url = link.absUrl("href");
				}
				result.add(chapter);
			}
		}
	}
	
	@Override
	public String getEncoding() {
		return "gbk";
	}
	
	@Override
	protected String buildSearchUrl(String input) {
		// Maps an index URL to the info page: /42/42936/ gives info-42936/. When no id is found,
		// the input is returned unchanged.
		String set = getBookId(input);
	    if(set != null)
	        return "http://www.yishuge.cc/info-" + set + "/";
		return input;
	}

	@Override
	public String getBookId(String input) {
		String result = null;
		// For /42/42936/ this gives 42936. A single-segment path such as info-42936/ has no second
		// segment, so the result is null.
		List<String> array = Uri.parse(input).getPathSegments();
		// Takes the second path segment. A path with fewer than two segments gives null.
		if(array.size() > 1)
			result = array.get(1);
		return result;
	}

	@Override
	public String resolveUrl(String input) {
		// Maps the site's reader, info, book and numeric URLs to the book's index URL
		String result = null, bid = null, group1 = null;
		// A null check here also stops the recursion from login pages that have no url parameter.
		if(input == null)
			return null;
		
		Uri u = Uri.parse(input);
		List<String> paths = u.getPathSegments();
		if(paths.size() >= 1) {
			String p1 = paths.get(0).toLowerCase();
			// Reader module URLs carry the id in the bid query parameter, with id as the fallback.
			if(p1.equalsIgnoreCase("modules")) {
				bid = u.getQueryParameter("bid");
				if(bid == null) {
					bid = u.getQueryParameter("id");
				}
			}
			else if(p1.startsWith("info-") || p1.startsWith("wapbook-")) {
				// Works on the lower-cased segment and takes the digits after the first hyphen:
				// "info-42936" gives 42936.
				Matcher m = Pattern.compile("\\-(\\d+)").matcher(p1);
				if(m.find())
					bid = m.group(1);
			}
			
			else if(paths.size() >= 2) {
				// login pages carry the target address in the url parameter
				if(paths.get(1).equalsIgnoreCase("login.html"))
					return resolveUrl(u.getQueryParameter("url"));
				
				// Takes the first digit run of the second segment: book/42936.html gives 42936.
				if(p1.equalsIgnoreCase("book")) {
					Matcher m = Pattern.compile("\\d+").matcher(paths.get(1));
					if(m.find())
						bid = m.group();
				}
				
				else if(UrlUtils.isDigitsOnly(p1) && UrlUtils.isDigitsOnly(paths.get(1))) {
					group1 = paths.get(0);
					bid = paths.get(1);
				}
			}
		}
		
		if(bid == null)
			return null;
		
		// The group is the id without its last three digits: 42936 gives 42. An id of three digits
		// or fewer, such as 936, gives "0".
		if(group1 == null) {
			group1 = "0";
			if(bid.length() > 3)
				group1 = bid.substring(0, bid.length() - 3);
		}
		
		result = "http://www.yishuge.cc/" + group1 + "/" + bid + "/";
	    return result;
	}

	@Override
	public String transformUrl(String input, boolean optimize) {

		String result = null;
		Uri uri = Uri.parse(input);
		List<String> paths = uri.getPathSegments();
		// Needs more than three segments and builds the cover address from the second and third,
		// repeating the id: segments x, 42, 42936 give /42/42936/42936s.jpg.
		if(paths != null && paths.size() > 2) {
			String thumb = paths.get(2);
			result = "http://image.s4444.cc/" + paths.get(1) + "/" + thumb + "/" + thumb + "s.jpg";
			
		}
		return result;
	}
}
