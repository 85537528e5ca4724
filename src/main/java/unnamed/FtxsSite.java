/*
 * Supplies the NovelSite hooks for a second novel site that needs cookies and serves big5 pages.
 * search posts a form, and parseSearchResults handles both a redirect to one book page and a
 * result table. Every book link found is rewritten to the canonical /0/<id>/ form on the www host,
 * which resolveUrl also produces from the site's other link shapes. Chapter and content URLs are
 * moved onto a fixed scheme and host through replaceHost, and fetchUrl sends /full URLs straight
 * to execute with gbk. getBookId takes the last path segment, which buildSearchUrl and
 * transformUrl both depend on.
 */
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

class FtxsSite extends NovelSite {
	
	FtxsSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "m.ftxs.org";
	}

	@Override
	protected String getSiteName() {
		return "繁體小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.ftxs.org/0/18330/";
	}
	
	@Override
	protected boolean needsCookies() {
		return true;
	}
	
	@Override
	protected boolean isDefaultDisplay() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean section) {
		Element ele = doc.select("div.xiaoshuo > h1").first();
		return ele == null ? null : ele.text().trim();
	}

	@Override
	protected void search(int siteid, String cat, String keyword, boolean searchAuthor, NovelPageResult result) throws IOException {
		Context context = getContext();
		if (searchAuthor) {
			// Author keywords go through ChineseConverter with true as its flag; title keywords
			// are sent unchanged.
			keyword = ChineseConverter.getInstance(context).convert(keyword, true);
		}
		FormParam searchtype = null;
		if (siteid == 1) {
			searchtype = new FormParam("searchtype", "articlename");
		} else {
			searchtype = new FormParam("searchtype", "author");
		}
		// The form carries the keyword, a fixed submit label, an action field and the search
		// column; siteid 1 searches titles and any other value searches authors.
		SiteRequest request = new SiteRequest.RequestBuilder().setUrl("https://www.ftxs.org/modules/article/search.php")
			.addFormParam(new FormParam("searchkey", keyword),
				new FormParam("submit", " 搜  索 "),
				new FormParam("action", "login"),
				searchtype
			).build();
		SiteResponse response = execute(request);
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
		Elements eles = null;
		Element ele = null;
		// a single hit redirects straight to the book page
		if (response.getFinalUrl().contains("/book/")) {
			// The id is the last path segment without .html, so /book/18330.html becomes the
			// canonical /0/18330/ book URL.
			String bookId = Uri.parse(response.getFinalUrl()).getLastPathSegment().replace(".html", "");
			Novel novel = new Novel(this);
			novel.url = "https://www.ftxs.org/0/" + bookId + "/";
			ele = doc.select("div.novel_info_txt > div.con_txt").first();
			// The novel is added only once its title link is found; cover, author and intro are
			// optional.
			if(ele == null) {
				return;
			}
			eles = ele.select("div.con_limg > img");
			if(!eles.isEmpty()) {
				novel.cover = eles.get(0).attr("src");
			}
			eles = ele.select("div.info > h1 > a");
			if(eles.isEmpty()) {
				return;
			}
			novel.name = eles.get(0).text().trim();
			eles = ele.select("p.author > a");
			if(!eles.isEmpty()) {
				novel.author = eles.get(0).text().trim();
			}
			eles = ele.select("div.r_cons");
			if(!eles.isEmpty()) {
				novel.intro = eles.get(0).text().trim();
			}
			result.novels.add(novel);
		} else {
			// The first row is removed as the header. Columns are 0 link, 1 intro, 2 author, 4
			// update, and each link is rewritten to /0/<id>/ the same way as a single hit.
			eles = doc.select("div.main > table.grid > tbody > tr");
			if (eles.size() > 1) {
				eles.remove(0);
				for (Element eleRoot : eles) {
					ele = eleRoot.child(0).select("a").first();
					if (ele == null) {
						continue;
					}
					Novel novel = new Novel(this);
					novel.name = ele.text().trim();
					novel.url = "https://www.ftxs.org/0/" + Uri.parse(ele.attr("href")).getLastPathSegment().replace(".html", "") + "/";
					novel.intro = eleRoot.child(1).text().trim();
					novel.author = eleRoot.child(2).text().trim();
					novel.update = eleRoot.child(4).text().trim();
					result.novels.add(novel);
				}
				// Paging follows the explicit next link, else the last pager link, unless that
				// link resolves to this page or is labelled 1.
				if (result.novels.size() > 1) {
					ele = doc.select("div.pagelink > a.next").first();
					if (ele == null) {
						ele = doc.select("div.pagelink > a").last();
					}
					if (ele != null && !ele.absUrl("href").equals(response.getFinalUrl()) && !ele.text().trim().equals("1")) {
						result.nextpageurl = ele.attr("href");
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String chapterUrl, String volumn, SiteResponse response, boolean ignoreImage, boolean localImage, boolean transImage,
			ChapterContent result, String novelDir, ContentResult burst) throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Element content = doc.select("div#content").first();
		if (content == null) {
			burst.unexpected = true;
			return;
		}
		Matcher matcher = Pattern.compile("\r|\n").matcher("");
		// Anchors in the chapter body are removed before cleanElement, so link text never reaches
		// the stored content; line breaks are then stripped from the HTML.
		content.select("a").remove();
		cleanElement(content, true);
		fixImages(
				content,
				volumn,
				ignoreImage,
				localImage,
				novelDir,
				result,
				true
		);
		matcher.reset(content.html()).find();
		result.content = matcher.replaceAll("");
	}

	@Override
	protected void parseNovelList(String cat, Document doc, SiteResponse response, NovelListResult results) {
		Elements eles = doc.select("div.cover > p.line");
		if (eles.isEmpty()) {
			return;
		}
		for (Element ele : eles) {
			// Reassigning eles here does not disturb the loop, because the for-each iterator was
			// taken from the original list. Each line needs three anchors: 0 category, 1 title and
			// link, 2 author.
			eles = ele.select("a");
			if (eles.size() >= 3) {
				Novel novel = new Novel(this);
				novel.name = eles.get(1).text().trim();
				novel.url = eles.get(1).attr("href");
				novel.author = eles.get(2).text().trim();
				// Square brackets around the category name are stripped.
				novel.category = eles.get(0).text().trim().replaceAll("\\[|\\]", "");
				results.novels.add(novel);
			}
		}
		if (results.novels.size() > 1) {
			// The next page is the first pager anchor whose text contains the given character,
			// looked up only when more than one novel was parsed.
			Element a = doc.select("div.page > a:contains(下)").first();
			if (a != null) {
				results.nextpageurl = a.attr("href");
			}
		}
	}

	@Override
	protected void parseChapterList(final Document doc, final String bookUrl, final SiteResponse response, final String html, final List<ChapterLink> results, final FetchStatus status) {
		Elements eles = doc.select("div.novel_list > dl.book_article_listtext > dd > a");
		if(eles.isEmpty()) {
			return;
		}
		// Each chapter href is passed to replaceHost with the scheme and host taken from bookUrl.
		final Uri uri = Uri.parse(bookUrl);
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		Element ele = null;
		for (int i = 0; i < eles.size(); i++) {
			ele = eles.get(i);
			ChapterLink chapter = new ChapterLink();
			chapter.name = ele.text();
			String url = ele.attr("href");
			url = replaceHost(url, scheme, host);
			chapter.url = url;
			results.add(chapter);
		}
	}
	
	@Override
	protected SiteResponse fetchUrl(String url, int retry, String name) throws IOException {
		// URLs containing /full are executed once with an explicit gbk charset, bypassing
		// super.fetchUrl and the retry argument; all other URLs go through super.
		if(url.contains("/full")) {
			SiteRequest request = new SiteRequest.RequestBuilder().setUrl(url).setCharset("gbk").build();
			return execute(request);
		}
		return super.fetchUrl(url, retry, name);
	}

	@Override
	public String getEncoding() {
		return "big5";
	}

	@Override
	protected String buildChapterUrl(String contentURL) {
		// Chapter and content URLs are both passed to replaceHost with https and the www host.
		return replaceHost(contentURL, "https", "www.ftxs.org");
	}

	@Override
	protected String buildContentUrl(String chapterURL) {
		return replaceHost(chapterURL, "https", "www.ftxs.org");
	}

	@Override
	protected String buildSearchUrl(String bookId) {
		// getBookId returns the last path segment, so /0/18330/ yields 18330 and the mobile path
		// info-18330/.
		return "https://m.ftxs.org/info-" + getBookId(bookId) + "/";
	}

	@Override
	public String getBookId(String url) {
		return Uri.parse(url).getLastPathSegment();
	}

	@Override
	public String resolveUrl(String url) {
		String bookId = null;
		Uri uri = Uri.parse(url);
		List<String> parts = uri.getPathSegments();
		if(parts.size() >= 1) {
			// The first path segment decides: info- and wapbook- take the digits after the hyphen,
			// modules reads bid and then id, wlogin.php recurses on its url parameter, and book,
			// down or 0 read the second segment.
			String label = parts.get(0).toLowerCase();
			if(label.startsWith("info-") || label.startsWith("wapbook-")) {
				Matcher m = Pattern.compile("\\-(\\d+)").matcher(label);
				if(m.find()) {
					bookId = m.group(1);
				}
			} else if(label.equalsIgnoreCase("modules")) {
				bookId = uri.getQueryParameter("bid");
				if(bookId == null) {
					bookId = uri.getQueryParameter("id");
				}
			} else if(label.equalsIgnoreCase("wlogin.php")) {
				// the target url is passed unescaped, so its own query has to be split off first
				url = url.replaceAll("\\?", "&");
				// After every ? has become &, a doubled & is turned back into ?, and only then is
				// the url parameter read and resolved recursively.
				url = url.replace("&&", "?");
				uri = Uri.parse(url);
				String redirectUrl = uri.getQueryParameter("url");
				if(redirectUrl != null) {
					return resolveUrl(redirectUrl);
				}
			} else if(parts.size() >= 2) {
				if(label.equalsIgnoreCase("book") || label.equalsIgnoreCase("down")) {
					// book and down take the first digit run of the second segment, so 18330.html
					// gives 18330; 0 takes that segment unchanged.
					Matcher m = Pattern.compile("\\d+").matcher(parts.get(1));
					if(m.find()) {
						bookId = m.group();
					}
				} else if(label.equalsIgnoreCase("0")) {
					bookId = parts.get(1);
				}
			}
		}
		
		return bookId == null ? null : "https://www.ftxs.org/0/" + bookId + "/";
	}

	@Override
	protected void addHeaders(Map<String, String> headers) {
		// Adds a charset entry naming big5 to the given headers map.
		headers.put("jieqiUserCharset", "big5");
	}

	@Override
	public String transformUrl(String url, boolean low) {
		// Same bucketing as the other site: id 18330 gives image/18/18330/18330s.jpg, and ids of
		// three digits or fewer use bucket 0.
		String bookId = getBookId(url);
		return "https://www.ftxs.org/files/article/image/"
				+ (bookId.length() > 3 ? bookId.substring(0, bookId.length() - 3) : "0") + "/" + bookId + "/" + bookId + "s.jpg";
	}

}
