/*
 * Scrapes a novel site's pages with jsoup. search posts a form to the site's search script and
 * hands a successful response to parseSearchResults, while parseNovelList reads listing pages with
 * the same selectors; both fill Novel entries and a next-page URL. parseChapterList turns a book's
 * index page into a flat list of ChapterLink entries, where volume headers are entries without a
 * URL, and parseContent extracts a chapter's body HTML. The URL helpers convert between info page,
 * html index and cover image addresses, using the third and fourth path segments of a book URL.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YidmSource extends NovelSite {

	public YidmSource(Context context, NovelSiteConfig siteConfig) {
		super(context, siteConfig);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.yidm.com";
	}

	@Override
	protected String getSiteName() {
		return "迷糊動漫 - 輕小說";
	}

	@Override
	protected String getBackupCookieHost() {
		return null;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean gbk) {
		
		String title = null;
		// The Chinese conversion of the title depends on isTraditionalChinese(), not on the gbk
		// argument.
		final boolean ts = isTraditionalChinese();
		ChineseConverter zhc = ChineseConverter.getInstance(getContext());
		// The div#title element is preferred. The page title is the fallback, where the regex
		// takes the text after "小说目录 -" up to the next hyphen: "小说目录 - Name -Site" gives "Name".
		// The result is null when neither source matches.
		Element node = doc.select("div#title").first();
		if (node != null) {
			title = ts ? zhc.convert(node.text().trim(), true) : node.text().trim();	
		}
		else {
			node = doc.select("title").first();
			if (node != null) {
				Matcher m = Pattern.compile("小说目录\\s*\\-([^-]+)\\-").matcher(node.text().trim());
				if(m.find())
					title = ts ? zhc.convert(m.group(1).trim(), true) : m.group(1).trim();
			}
		}

		return title;
	}

	@Override
	protected void search(int searchType, String encoding, String key, boolean ts, NovelPageResult result) throws IOException {
		// When ts is set, the key is converted with the flag false before it is sent, the opposite
		// flag from the one parseTitle uses.
		key = ts ? ChineseConverter.getInstance(getContext()).convert(key, false) : key;
		List<FormParam> params = new ArrayList<FormParam>();
		// Search type 1 searches by book name; every other value searches by author.
		if(searchType == 1)
			params.add(new FormParam("searchtype", "articlename"));
		else
			params.add(new FormParam("searchtype", "author"));
		params.add(new FormParam("searchkey", key));
		params.add(new FormParam("sbtn", "搜索"));
		
		SiteRequest req = new SiteRequest.RequestBuilder().setUrl("http://www.yidm.com/modules/article/search.php").addFormParams(params).build();
		SiteResponse resp = execute(req);
		// On an HTTP failure, result carries the response message followed by the code in
		// parentheses, and no parsing happens.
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
		Elements elements = doc.select("div.mod_toplist > div.bd > ul > li");
		if(!elements.isEmpty())  {
			// One matcher is reused for every item through reset. It takes the first run of three
			// hyphen-separated digit groups from the item's last paragraph as the update value.
			final Matcher dmatcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
			for(Element e : elements) {
				Element link = e.select("h5 > a").first();
				if(link != null) {
					Novel novel = new Novel(this);
					novel.name = link.text().trim();
					// The listing link is rewritten to the chapter index: path
					// /article/info/1/1234.html becomes /article/html/1/1234/index.html. Every
					// "info" in the URL is replaced, not only the path segment.
					novel.url = link.absUrl("href").replace(".html", "/index.html").replace("info", "html");
					
					Element node = e.select("a > img").first();
					if(node != null)
						novel.cover = node.absUrl("src");

					node = e.select("div.desc").first();
					if(node != null)
						novel.intro = node.text().trim();
					
					node = e.select("p > a.avatar").first();
					if(node != null)
						novel.author = node.text().trim();
					
					node = e.select("p").last();
					if(node != null && dmatcher.reset(node.text()).find())
						novel.update = dmatcher.group();
					
					result.novels.add(novel);
				}
			}
			
			// A next page is looked for only when more than one novel was parsed. The a.next link
			// wins; otherwise the last pager link is used, unless it points back at the current
			// page or its text is "1".
			if(result.novels.size() > 1) {	
				Element n = doc.select("div.pagelink > a.next").first();
				if(n == null)
					n = doc.select("div.pagelink > a").last();
				if(n != null && !n.absUrl("href").equals(n.baseUri()) && !n.text().trim().equals("1"))
					result.nextpageurl = n.absUrl("href");
				
			}
		}
	}
	
	@Override
	protected void parseContent(String baseUrl, String realUrl, SiteResponse resp, boolean isParaMode, boolean noimages, boolean nossl, ChapterContent cnt, String savepath, ContentResult content) throws IOException {
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
		Element node = doc.select("div.mod_txt > div.bd").first();
		if(node == null)
			content.unexpected = true;
		else {
			// div.wrapfix wrappers are dissolved so their children stay in place. Images are fixed
			// after cleaning, and the HTML is read last so that it includes both steps.
			node.select("div.wrapfix").unwrap();
			cleanElement(node, true);
			fixImages(node, realUrl, isParaMode, noimages, savepath, cnt, true);
			cnt.content = node.html();
		}
	}

	@Override
	protected void parseNovelList(String html, Document doc, SiteResponse resp, NovelListResult result) {
		
		// Uses the same selectors, URL rewrite and paging rule as parseSearchResults, but works on
		// a document the caller has already parsed.
		Elements elements = doc.select("div.mod_toplist > div.bd > ul > li");
		if(!elements.isEmpty())  {
			final Matcher dmatcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
			for(Element e : elements) {
				Element link = e.select("h5 > a").first();
				if(link != null) {
					Novel novel = new Novel(this);
					novel.name = link.text().trim();
					novel.url = link.absUrl("href").replace(".html", "/index.html").replace("info", "html");
					
					Element node = e.select("a > img").first();
					if(node != null)
						novel.cover = node.absUrl("src");

					node = e.select("div.desc").first();
					if(node != null)
						novel.intro = node.text().trim();
					
					node = e.select("p > a.avatar").first();
					if(node != null)
						novel.author = node.text().trim();
					
					node = e.select("p").last();
					if(node != null && dmatcher.reset(node.text()).find())
						novel.update = dmatcher.group();
					
					result.novels.add(novel);
				}
			}
			
			if(result.novels.size() > 1) {
				Element n = doc.select("div.pagelink > a.next").first();
				if(n == null)
					n = doc.select("div.pagelink > a").last();
				if(n != null && !n.absUrl("href").equals(n.baseUri()) && !n.text().trim().equals("1"))
					result.nextpageurl = n.absUrl("href");
			}
		}
	}
	
	@Override
	protected void parseChapterList(Document doc, String id, SiteResponse resp, String used, List<ChapterLink> result, FetchStatus status) {
		// Two page layouts are handled: div.volume blocks go to parseVolumeBlocks; otherwise the
		// ul.acss list inside div#content is read. If div#content is also missing,
		// status.unexpected is set.
		Elements elements = doc.select("div.volumes_list > div.volume");
        if(elements.size() == 0) {
            Element node = doc.select("div#content").first();
            if(node == null)
                status.unexpected = true;
            else
            	parseVolumeItems(node.select("ul.acss > li"), result);
        }
        
        else
            parseVolumeBlocks(elements, result); 
    }
	
    /**
     * Items with class vcss become volume headers with no URL. Other items with no child elements
     * are skipped. The rest take the whole item text as the name and the first link as the URL,
     * which stays null if the item has no link.
     */
    private void parseVolumeItems(Elements node, List<ChapterLink> result) {
        if(node.isEmpty())
            return;
        ChapterLink link = null;
        
        for(Element item : node) {
            link = new ChapterLink();
            if(item.hasClass("vcss")) {
            	String title = item.text();
            	int pos;
            	// The name is cut before the full-width bracket only when the bracket is past
            	// index 0: "Vol 1［x］" gives "Vol 1", while a title that starts with the bracket is
            	// kept whole.
            	if((pos = title.indexOf("［")) > 0)
            		link.name = title.substring(0, pos).trim();
            	else
            		link.name = title;
            }
                
            else {
                String title = item.text();
                
                if(item.children().size() == 0)
                    continue;
                
                Element doc = item.select("a").first();
                if(doc != null) 
                	link.url = doc.absUrl("href");
                link.name = title;
            }
            
            result.add(link);
        }
        
    }
    
    /**
     * Each block adds its div.vname header as a URL-less entry, if the header exists, followed by
     * its div.chapters links in page order.
     */
    private void parseVolumeBlocks(Elements node, List<ChapterLink> result) {
        if(node.isEmpty())
            return;
        
        ChapterLink ch;
        for(Element e : node)  {
            ch = new ChapterLink();
            Element n = e.select("div.vname").first();
            if(n != null) {
            	ch.name = n.text();
            	result.add(ch);
            }
            
            Elements n2 = e.select("div.chapters > a");
            if(n2.size() != 0) {
	            for(Element e2 : n2) {
	            	ch = new ChapterLink();
	            	ch.name = e2.text();
	            	ch.url = e2.absUrl("href");
	            	result.add(ch);
	            }
            }
        }
    }
	
	@Override
	public String getEncoding() {
		return "gbk";
	}
	
	/**
	 * Needs more than three path segments and builds the info page URL from the third and fourth:
	 * /article/html/1/1234/index.html gives /article/info/1/1234.html. Any other input is returned
	 * unchanged.
	 */
	@Override
	protected String buildSearchUrl(String input) {
		String result = input;
		List<String> paths = Uri.parse(result).getPathSegments();
		if(paths != null && paths.size() > 3)
			result = "http://www.yidm.com/article/info/" + paths.get(2) + "/" + paths.get(3) + ".html";
		return result;
	}

	@Override
	public String getBookId(String input) {
		String bid = null;
		List<String> paths = Uri.parse(input).getPathSegments();
		if(paths != null && paths.size() > 3)
			bid = paths.get(3);
		return bid;
	}


	@Override
	public String resolveUrl(String input) {
		// Builds the chapter index URL from either an info or an html book URL
		
		String result = null;
		
		// The path must have at least four segments, or the result is null.
		Uri u = Uri.parse(input);
		List<String> paths = u.getPathSegments();
		if(paths.size() < 4)
			return null;
		String group1, group2;
		// For an info URL the ".html" suffix is stripped: /article/info/1/1234.html gives groups 1
		// and 1234. An html URL such as /article/html/1/1234/index.html already has them as plain
		// segments.
		if(input.contains("/info/")) {
			group1 = paths.get(2);
			group2 = paths.get(3).replace(".html", "");
		}
		else {
			group1 = paths.get(2);
			group2 = paths.get(3);
		}
		
		result = "http://www.yidm.com/article/html/"+ group1 +"/" + group2 + "/index.html"; 
	    return result;
	}

	@Override
	public String transformUrl(String input, boolean optimize) {

		String result = null;
		List<String> paths = Uri.parse(input).getPathSegments();
		// Builds the cover image address from the third and fourth segments, repeating the id with
		// an "s.jpg" suffix: segments 1 and 1234 give /1/1234/1234s.jpg. The result is null below
		// four segments.
		if(paths != null && paths.size() > 3)
			result = "http://yidmcover.qiniudn.com/" + paths.get(2) + "/" + paths.get(3) + "/" + paths.get(3) + "s.jpg";
		return result;
	}
}
