/*
 * Adapts one novel site, reachable under a primary and a backup host, to the NovelSite framework:
 * search posts a form and reads result rows, list and chapter pages are scraped with jsoup
 * selectors, and chapter text is taken from the article box. Every outgoing URL goes through
 * swapDomain with useBackupHost(), while URLs stored on Novel and ChapterLink objects are moved to
 * the primary host, so stored links stay the same whichever host is active. A book whose text
 * spans several pages is exposed as one ChapterLink per page, built from the highest page number
 * found in the page links.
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

public class EmmacnSource extends NovelSite {
	public EmmacnSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.emmacn.cc";
	}

	@Override
	protected String getSiteName() {
		return "甜夢文庫";
	}

	@Override
	protected String getBackupCookieHost() {
		return null;
	}

	@Override
	protected boolean hasBackupHost() {
		return true;
	}

	@Override
	protected String rewriteUrlPage(String url, int page) {
		// The page number is not used; the URL is only moved to whichever host is currently
		// active.
		return swapDomain(url, useBackupHost());
	}

	@Override
	protected String parseTitle(Document root, SiteResponse extra, boolean comic) {
		Element first = root.select("table.title_info td > h1").first();
		if (first != null) {
			boolean traditional = isTraditionalChinese();
			ChineseConverter converter = ChineseConverter.getInstance(getContext());
			String title = first.text().trim();
			// Everything from the first occurrence of "by" onward is dropped, so "Sky by Lin"
			// yields "Sky"; if there is no "by" the whole heading is kept.
			int start = title.indexOf("by");
			if (start >= 0) {
				title = title.substring(0, start);
			}
			return (traditional) ? converter.convert(title.trim(), true) : title.trim();
		}
		else {
			return null;
		}
	}

	@Override
	protected void search(int page, String section, String keyword, boolean simplified, NovelPageResult result) throws IOException {
		Context context = getContext();
		if (simplified) {
			ChineseConverter converter = ChineseConverter.getInstance(context);
			keyword = converter.convert(keyword, false);
		}
		String url = swapDomain("http://www.emmacn.cc/e/search/index.php", useBackupHost());
		// The search is a form submission with the keyword in the "keyboard" field, sent to the
		// active host.
		SiteRequest requestSearch = new SiteRequest.RequestBuilder()
				.setUrl(url)
				.addFormParam(new FormParam("show", "title"), new FormParam("keyboard", keyword), new FormParam("Submit22", "搜索"))
				.build();
		SiteResponse response = execute(requestSearch);
		if (response.isSuccessful()) {
			parseSearchResults(response, result);
		}
		else {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult pg) {
		Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Element content = document.select("td.list_content > table.box > tbody > tr > td").first();
		if (content != null) {
			// Removing the forms and the first child first keeps any h2 links or tables inside
			// them out of the two lists below, whose entries are paired by index.
			content.select("form").remove();
			content.child(0).remove();
			Elements idxTitle = content.select("h2 > a");
			Elements idxOzDesc = content.select("table");
			// The i-th h2 link is paired with the i-th table, and each table is read as two rows
			// (intro, then category link and date), so the page needs at least as many tables as
			// titles, each with two rows, or the get calls throw.
			if (idxTitle.size() > 0) {
				// For "Sky by Lin (full)" the greedy first group stops at the last "by", giving
				// name "Sky (full)" and author "Lin"; without a bracketed tail group 3 is empty
				// and the name keeps a trailing space.
				Pattern patternQuery = Pattern.compile("(.+)\\s*by\\s*([^\\(]+)(.*)");
				// Captures the hyphenated triple of digit groups that follows "html -" in the
				// second row's text.
				Pattern patternUpdate = Pattern.compile("html\\s*\\-\\s*(\\d+\\-\\d+\\-\\d+)");
				for (int i = 0, size = idxTitle.size(); i < size; i += 1) {
					Element elTitle = idxTitle.get(i);
					Novel novel = new Novel(this);
					// Stored URLs are forced to the primary host so a book keeps one address
					// whichever host served the search.
					novel.url = swapDomain(elTitle.attr("href"), false);
					Matcher matcher = patternQuery.matcher(elTitle.text());
					if (matcher.find()) {
						novel.name = matcher.group(1).trim()+" "+matcher.group(3);
						novel.author = matcher.group(2).trim();
					}
					Elements idxDesc = idxOzDesc.get(i).select("tr");
					novel.intro = idxDesc.get(0).text();
					novel.category = idxDesc.get(1).select("a").last().text();
					matcher = patternUpdate.matcher(idxDesc.get(1).text());
					if (matcher.find()) {
						novel.update = matcher.group(1);
					}
					pg.novels.add(novel);
				}
				// The next-page link, found by its 下一 text, is only looked up when more than one
				// result was read.
				if (pg.novels.size() > 1) {
					Element elNextPg = document.select("table.list_page a:contains(下一)").first();
					if (elNextPg!=null) {
						pg.nextpageurl = elNextPg.attr("href");
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String bookId, String path, SiteResponse response, boolean changeTitle, boolean changeContent, boolean storeImg, ChapterContent chcontent, String publisherOut, ContentResult result) throws IOException {
		Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

		// nearly empty #arctext falls back to #text
		Element elArctext = document.select("div#arctext").first();
		// Text shorter than five characters after trimming counts as empty, the same threshold
		// parseChapterList uses when deciding whether a single page has content.
		if (elArctext!=null && elArctext.text().trim().length()<5) {
			elArctext = null;
		}
		if (elArctext==null) {
			elArctext = document.select("#text").first();
			if (elArctext==null) {
				result.unexpected = true;
				return;
			}
		}

		cleanElement(elArctext, true);
		fixImages(elArctext, path, changeTitle, changeContent, publisherOut, chcontent, true);

		chcontent.content = elArctext.html();
	}

	@Override
	protected void parseNovelList(String bookId, Document document, SiteResponse response, NovelListResult result) {
		Elements idxList = document.select("div#listcont > div#listleft ul > li");
		if (idxList.isEmpty()) { return; }

		// Entries look like "[Romance] Sky": the bracketed part is the category and the rest the
		// name; the greedy group runs to the last "]", and text without brackets becomes the name
		// as is.
		Pattern patternTitle = Pattern.compile("\\[(.*)\\](.*)");
		for (Element chapter : idxList) {
			Element elLink = chapter.select("a").first();
			if (elLink == null) { continue; }
			Novel novel = new Novel(this);
			novel.url = swapDomain(elLink.attr("href"), false);
			Matcher matcher = patternTitle.matcher(elLink.text());
			if (matcher.find()) {
				novel.category = matcher.group(1).trim();
				novel.name = matcher.group(2).trim();
			} else {
				novel.name = elLink.text().trim();
			}
			Element elDate = chapter.select("span").first();
			if (elDate!=null) {
				novel.update = elDate.text();
			}
			result.novels.add(novel);
		}
		if (result.novels.size() > 1) {
			Element elNextPg = document.select("table.list_page a:contains(下一)").first();
			if (elNextPg!=null) {
				result.nextpageurl = elNextPg.attr("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document document, String bookId, SiteResponse response, String bookIdOpt, List<ChapterLink> chapters, FetchStatus status) {
		// Pagination is read from the last p.pageLink block; if the page has none, no chapters are
		// added and status is left unflagged.
		Element pkgPageLink = document.select("p.pageLink").last();
		if (pkgPageLink!=null) {
			Element pageLink = pkgPageLink.select("a").last();
			if (pageLink == null) { // no page links: single page
				Element elTitle = document.select("table.title_info td > h1").first();
				if (elTitle == null) {
					status.unexpected = true;
				} else {
					// A page without further page links counts as one chapter only when it has a
					// title and non-empty text, judged by the same rules as parseContent.
					Element elArctext = document.select("div#arctext").first();
					if (elArctext != null && elArctext.text().trim().length() < 5) {
						elArctext = null;
					}
					if (elArctext==null && document.select("#text").first()==null) {
						status.unexpected = true;
					} else {
						ChapterLink chap = new ChapterLink();
						chap.name = "第 1 頁";
						chap.url = swapDomain(bookId, false);
						chapters.add(chap);
					}
				}
			} else {
				Uri uri = Uri.parse(pageLink.attr("href"));
				// last page link is id_lastPage.html
				Pattern patternId = Pattern.compile("(\\d+)_(\\d+)");
				Matcher matcherId = patternId.matcher(uri.getLastPathSegment());
				if (matcherId.find()) {
					// For a last link ending in "123_7.html" lastPage is 7, giving page 1 as the
					// book URL itself and pages 2 to 7 as the id with "_2.html" through "_7.html";
					// if the name does not match, nothing is added.
					int lastPage = Integer.parseInt(matcherId.group(2));
					ChapterLink chap = new ChapterLink();
					chap.name = "第 1 頁";
					chap.url = swapDomain(bookId, false);
					chapters.add(chap);
					bookId = bookId.replace(".html", "");
					for (int i = 2; i <= lastPage; i++) {
						chap = new ChapterLink();
						chap.name = "第 " + i + " 頁";
						chap.url = swapDomain(bookId+ "_" + i + ".html", false);
						chapters.add(chap);
					}
				}
			}
		}
	}

	@Override
	public String getEncoding() {
		return "utf8";
	}

	/**
	 * With bkd true the site-name token and ".cc" are replaced by the backup host's name and
	 * ".com"; with false the reverse replacement is applied.
	 */
	private String swapDomain(String url, boolean bkd) {
		return (bkd)? url.replace("emmacn", "zoekoo").replace(".cc", ".com") : url.replace("zoekoo", "emmacn").replace(".com", ".cc");
	}

	@Override
	protected String buildChapterUrl(String bookId) {
		return swapDomain(bookId, useBackupHost());
	}

	@Override
	protected String buildContentUrl(String bookId) {
		return swapDomain(bookId, useBackupHost());
	}

	@Override
	public String getBookId(String url) {
		Uri uri = Uri.parse(url);
		String bookId = uri.getLastPathSegment();
		// The id is the file name minus ".html", e.g. "123.html" gives "123"; a URL with no path
		// segments yields null.
		return (bookId != null)? bookId.replace(".html","") : null;
	}

	@Override
	public String resolveUrl(String url) {
		// Rebuilds the canonical book URL on the primary host from the directory segments plus the
		// file name, where a page file "123_4.html" maps back to "123.html", then moves it to the
		// active host.
		Uri uri = Uri.parse(url);
		List<String> pathSeg = uri.getPathSegments();
		StringBuilder bookIdBuilder = new StringBuilder("http://www.emmacn.cc");
		for (int i = 0, size = pathSeg.size(); i < size-1; i++) { // path segments without file name
			bookIdBuilder.append("/").append(pathSeg.get(i));
		}
		url = uri.getLastPathSegment();
		if (url == null) return null;
		Pattern patternId = Pattern.compile("(\\d+)_\\d+\\.html");
		Matcher matcherId = patternId.matcher(url);
		if (matcherId.find()) { // id_page.html maps to id.html
			bookIdBuilder.append("/").append(matcherId.group(1)).append(".html");
		} else {
			bookIdBuilder.append("/").append(url);
		}
		url = bookIdBuilder.toString();
		return swapDomain(url, useBackupHost());
	}

	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException {
		// Every direct request is moved to the active host before it is built.
		url = swapDomain(url, useBackupHost());
		return new SiteRequest.RequestBuilder().setUrl(url).build();
	}
}
