/*
 * Supplies the site-specific hooks of NovelSite for one novel site. search posts a form, then
 * either hands the listing to parseSearchResults or, when the site redirects to a single book
 * page, builds one Novel from that page. parseNovelList tries three listing layouts by selector in
 * turn, and parseChapterList reads chapter links out of a grid of dd cells. parseContent flattens
 * the chapter body after cleanElement and fixImages. The URL helpers share one convention: the
 * book id is a numeric path segment, from which resolveUrl, buildSearchUrl and transformUrl
 * rebuild book, search and cover URLs.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// http://www.fnxsw.com/chs/fnxsw/20665/index.html
// http://www.fnxsw.com/fnxsw/20665/
class FnxswSite extends NovelSite {

	FnxswSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "www.fnxsw.com";
	}

	@Override
	protected String getSiteName() {
		return "蜂鳥小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.fnxsw.com/chs/fnxsw/20665/index.html";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean section) {
		// Takes the page heading and strips a fixed suffix from it; returns null when the heading
		// is missing.
		Element ele = doc.select("div.content > div.title > h1").first();
		return ele == null ? null : ele.text().trim().replace("小说目录", "");
	}

	@Override
	protected void search(int siteid, String catname, String keyword, boolean searchAuthor, NovelPageResult result) throws IOException {
		Context context = getContext();
		if (searchAuthor) {
			// Only author searches pass the keyword through ChineseConverter, with false as its
			// flag; title searches send the text as typed.
			keyword = ChineseConverter.getInstance(context).convert(keyword, false);
		}
		FormParam searchtype = null;
		// siteid alone picks the search column: 1 searches titles and any other value searches
		// authors, so searchAuthor only affects the conversion above.
		if (siteid == 1) {
			searchtype = new FormParam("searchtype", "articlename");
		} else {
			searchtype = new FormParam("searchtype", "author");
		}
		SiteRequest request = new SiteRequest.RequestBuilder().setUrl("http://www.fnxsw.com/modules/article/search.php")
				.addFormParam(searchtype, new FormParam("searchkey", keyword)).build();
		SiteResponse response = execute(request);
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
			return;
		}
		// the site redirects straight to the book page when the search has a single hit
		if (response.getFinalUrl().contains("/fnxsw/")) {
			// Pauses one second, then fetches the page the redirect ended on again, this time with
			// an explicit big5 charset.
			SystemClock.sleep(1000L);
			String url = response.getFinalUrl();
			request = new SiteRequest.RequestBuilder().setUrl(url).setCharset("big5").build();
			response = execute(request);
			if (!response.isSuccessful()) {
				result.err = true;
				result.errmsg = response.message() + " (" + response.code() + ")";
				return;
			}
			Novel novel = new Novel(this);
			novel.url = url;
			Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
			Element ele = doc.select("div.btitle > h1").first();
			// Nothing is added when the book page has no title heading, so the caller gets an
			// empty result without an error flag.
			if (ele != null) {
				boolean traditional = isTraditionalChinese();
				ChineseConverter converter = ChineseConverter.getInstance(context);
				novel.name = converter.convert(ele.text().trim(), traditional);
				ele = doc.select("div.btitle > span > a").first();
				if (ele != null) {
					novel.author = converter.convert(ele.text().trim(), traditional);
				}
				ele = doc.select("div.binfo").first();
				if(ele != null) {
					// ownText keeps only the text directly inside the info block and leaves out
					// the text of nested elements.
					novel.intro = converter.convert(ele.ownText(), traditional);
				}
				result.novels.add(novel);
			}
			return;
		}
		parseSearchResults(response, result);
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// Any div directly under div.blockcontent is taken as the site's notice page, and its text
		// becomes errmsg, so no listing is read from that page.
		Element ele = doc.select("div.blockcontent > div").first();
		if (ele != null) {
			result.err = true;
			result.errmsg = ele.text();
			return;
		}
		Elements eles = doc.select("div.listing > ul");
		// At least two ul rows are required; rows whose first cell has no anchor are skipped, and
		// the columns are read by position: 0 link, 1 intro, 3 author, 5 update.
		if (eles.size() > 1) {
			for (Element eleRoot : eles) {
				Novel novel = new Novel(this);
				Element ele1 = eleRoot.child(0).select("a").first();
				if (ele1 == null) {
					continue;
				}
				novel.name = ele1.text().trim();
				novel.url = ele1.attr("href");
				novel.intro = eleRoot.child(1).text().trim();
				novel.update = eleRoot.child(5).text().trim();
				novel.author = eleRoot.child(3).text().trim();
				result.novels.add(novel);
			}
			// Paging is looked up only when more than one novel was found. The explicit next link
			// wins, else the last pager link; that link is ignored when it resolves to the page
			// just loaded or is labelled 1, so the listing does not loop back. The raw href is
			// stored, not absUrl.
			if (result.novels.size() > 1) {
				Element a = doc.select("div.pagelink > a.next").first();
				if (a == null) {
					a = doc.select("div.pagelink > a").last();
				}
				if (a != null && !a.absUrl("href").equals(response.getFinalUrl()) && !a.text().trim().equals("1")) {
					result.nextpageurl = a.attr("href");
				}
			}
		}
	}

	@Override
	protected void parseContent(String chapterUrl, String volumn, SiteResponse response, boolean ignoreImage, boolean localImage, boolean transImage,
			ChapterContent result, String novelDir, ContentResult burst) throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// Only the first p under div#fontsize is read; a page without it sets burst.unexpected and
		// leaves result untouched.
		Element content = doc.select("div#fontsize > p").first();
		if (content == null) {
			burst.unexpected = true;
			return;
		}
		Matcher matcher = Pattern.compile("\r|\n").matcher("");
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
		// Carriage returns and newlines are removed from the serialized HTML, so result.content is
		// one line of markup.
		matcher.reset(content.html()).find();
		result.content = matcher.replaceAll("");
	}

	@Override
	protected void parseNovelList(String cat, Document doc, SiteResponse response, NovelListResult results) {
		// Three layouts are tried in order: book cards, table cells, then a ul listing. The first
		// selector that matches decides, and only the card layout looks for a next page.
		Elements eles = doc.select("div.book_li");
		if (eles.isEmpty()) {
			eles = doc.select("div.wl tr > td");
			if (eles.size() == 0) {
				eles = doc.select("div.listing > ul");
				if(eles.size() > 1) {
					// Here the first ul is dropped as the header row, and the update time comes
					// from column 4 instead of column 5 as in search results.
					eles.remove(0);
					for(Element eleRoot : eles) {
						Novel novel = new Novel(this);
						Element ele = eleRoot.child(0).select("a").first();
						if (ele == null) {
							continue;
						}
						novel.name = ele.text().trim();
						novel.url = ele.attr("href");
						novel.intro = eleRoot.child(1).text().trim();
						novel.update = eleRoot.child(4).text().trim();
						results.novels.add(novel);
					}
				}
				return;
			}
			for (Element ele : eles) {
				Element a = ele.select("a").first();
				if (a != null) {
					Novel novel = new Novel(this);
					novel.name = a.text();
					// Table cells give only a link, so these entries are marked authoronly, and
					// any font text is appended to the name after a space.
					novel.authoronly = true;
					novel.url = a.attr("href");
					Element font = ele.select("font").first();
					if (font != null) {
						novel.name += " " + font.text().trim();
					}
					results.novels.add(novel);
				}
			}
			return;
		}
		for (Element ele : eles) {
			Novel novel = new Novel(this);
			Element a = ele.select("div.jieshao > a").first();
			if (a != null) {
				novel.name = a.text().trim();
				novel.url = a.attr("href");
				a = ele.select("div.cover_img > a > img").first();
				if (a != null) {
					novel.cover = a.attr("src");
				}
				// Author and intro are told apart by their link targets: a writer link gives the
				// author, a book link gives the intro text.
				a = ele.select("div.jieshao > p > span > a[href*=/writer/]").first();
				if (a != null) {
					novel.author = a.text().trim();
				}
				a = ele.select("div.jieshao > p > span > a[href*=/fnxsw/]").first();
				if (a != null) {
					novel.intro = a.text().trim();
				}
				results.novels.add(novel);
			}
		}
		// Same paging rule as in parseSearchResults: the next link, else the last pager link,
		// unless it points back to this page or reads 1.
		if (results.novels.size() > 1) {
			Element a = doc.select("div.pagelink > a.next").first();
			if (a == null) {
				a = doc.select("div.pagelink > a").last();
			}
			if (a != null && !a.absUrl("href").equals(response.getFinalUrl()) && !a.text().trim().equals("1")) {
				results.nextpageurl = a.attr("href");
			}
		}
	}

	@Override
	public String getEncoding() {
		// Declares gbk as the page charset; the single-hit search fetch sets big5 on its own
		// request.
		return "gbk";
	}

	@Override
	protected void parseChapterList(final Document doc, final String bookUrl, final SiteResponse response, final String html, final List<ChapterLink> results, final FetchStatus status) {
		Elements eles = doc.select("div.chapter dd");
		if(eles.isEmpty()) {
			return;
		}
		// Example: in a block of four cells where dd0 holds links a, b and dd1 holds c, d, the
		// output order is a, c, b, d. A fourth or later link in a cell is never read, and a short
		// final block stops at size.
		final int size = eles.size();
		Element ele;
		// chapters are laid out in rows of 4 dd cells with up to 3 links each; read them column by column
		for(int i = 0; i < size; i += 4) {
			for(int j = 0; j < 3; j++) {
				for(int k = 0; k < 4 && i + k < size; k++) {
					Elements links = eles.get(i + k).select("a");
					if(links.isEmpty() || j >= links.size()) {
						continue;
					}
					ele = links.get(j);
					ChapterLink chapter = new ChapterLink();
					chapter.name = ele.text();
					chapter.url = ele.attr("href");
					results.add(chapter);
				}
			}
		}
	}

	@Override
	protected String buildSearchUrl(String bookId) {
		// Example: a book URL whose third path segment is 20665 gives the path
		// /chs/fnxsw/20665.html.
		return "http://www.fnxsw.com/chs/fnxsw/" + getBookId(bookId) + ".html";
	}

	@Override
	public String getBookId(String novelURL) {
		// The id is the third path segment, as in /chs/fnxsw/20665/index.html, which is the form
		// resolveUrl returns.
		return Uri.parse(novelURL).getPathSegments().get(2);
	}

	@Override
	public String resolveUrl(String url) {
		List<String> parts = Uri.parse(url).getPathSegments();
		String bookId = null;
		// Two link forms are accepted: /chs/x/<id>/... uses segment 2 and /fnxsw/<id>/ uses
		// segment 1. The first digit run there is the id, giving 20665 from either form; anything
		// else yields null.
		if (parts.size() >= 2) {
			String label = parts.get(0);
			String part = null;
			if (label.equalsIgnoreCase("chs") && parts.size() >= 3) {
				part = parts.get(2);
			} else if (label.equalsIgnoreCase("fnxsw")) {
				part = parts.get(1);
			}
			Matcher m = null;
			if (part != null) {
				m = Pattern.compile("\\d+").matcher(part);
				if(m.find()) {
					bookId = m.group();
				}
			}
		}
		return bookId == null ? null : "http://www.fnxsw.com/chs/fnxsw/" + bookId + "/index.html";
	}

	@Override
	public String transformUrl(String url, boolean low) {
		String bookId = getBookId(url);
		// Covers are bucketed by the id without its last three digits: 20665 gives
		// image/20/20665/20665s.jpg, while ids of three digits or fewer use bucket 0.
		return "http://www.fnxsw.com/files/article/image/"
				+ (bookId.length() > 3 ? bookId.substring(0, bookId.length() - 3) : "0") + "/" + bookId + "/" + bookId + "s.jpg";
	}
}
