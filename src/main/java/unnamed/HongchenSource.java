/*
 * Adapts a GBK-encoded novel site to the NovelSite framework. Search results and category listings
 * share one item layout, and both turn a book's info-page link into its chapter-list directory URL
 * using the same numeric rule that resolveUrl applies to info-page URLs; getBookId, buildSearchUrl
 * and transformUrl then read the id and group back out of that directory path by segment position.
 * When a search leads straight to a single book's detail page, that page is parsed into one result
 * instead.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HongchenSource extends NovelSite {
	public HongchenSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.hongchenshuyuan.com";
	}

	@Override
	protected String getSiteName() {
		return "紅塵書院";
	}

	@Override
	protected String getBackupCookieHost() {
		return null;
	}

	@Override
	protected String parseTitle(Document root, SiteResponse extra, boolean comic) {
		Element first = root.select("div.infot > h1").first();
		if (first != null) {
			boolean traditional = isTraditionalChinese();
			ChineseConverter converter = ChineseConverter.getInstance(getContext());
			// The heading's "最新章节列表" text is removed before trimming and optional conversion.
			String str = first.text().replace("最新章节列表", "").trim();
			return (traditional) ? converter.convert(str, true) : str;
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
		// The keyword is percent-encoded in GBK, matching getEncoding.
		String url = "http://www.hongchenshuyuan.com/search.html?searchkey="+ URLEncoder.encode(keyword, getEncoding());
		SiteRequest requestSearch = new SiteRequest.RequestBuilder()
				.setUrl(url)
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
		Elements idxItem = document.select("div#list_div > ul > li");
		if (idxItem.size() > 0) {
			Pattern patternQuery = Pattern.compile("作者:([^<]+)");
			Pattern patternUpdate = Pattern.compile("\\d+\\-\\d+\\-\\d+");
			Matcher matcher = patternQuery.matcher("");
			for (Element book : idxItem) {
				Novel novel = new Novel(this);
				Element elCover = book.select("div.cmimg > img").first();
				if (elCover!=null) {
					novel.cover = elCover.attr("src");
				}
				Element elTitle = book.select("div.title1 > h3 > a").first();
				if (elTitle!=null) {
					novel.name = elTitle.text().trim();
					String baseIdx = "0";
					// The group directory is the id without its last three characters, or "0" for
					// ids of three characters or fewer: id 12345 gives html/12/12345/, id 812
					// gives html/0/812/.
					String bookId = Uri.parse(elTitle.attr("href")).getLastPathSegment().replace(".html","");
					if (bookId.length() > 3) {
						baseIdx = bookId.substring(0,bookId.length()-3);
					}
					novel.url = "http://www.hongchenshuyuan.com/files/article/html/" + baseIdx + "/" + bookId + "/";
					// The first paragraph is the intro and the first cite link the category.
					elTitle = book.select("p").first();
					if (elTitle!=null) {
						novel.intro = elTitle.text().trim();
					}
					elTitle = book.select("cite > a").first();
					if (elTitle!=null) {
						novel.category = elTitle.text().trim();
					}
					elTitle = book.select("cite").first();
					if (elTitle!=null) {
						// The matcher is reset onto the cite HTML and tried with the author
						// pattern first; usePattern keeps the position, so after a successful
						// author match the date search starts where that match ended, and after a
						// failed one it starts from the beginning.
						if (matcher.reset(elTitle.html()).usePattern(patternQuery).find()) {
							novel.author = matcher.group(1);
						}
						if (matcher.usePattern(patternUpdate).find()) {
							novel.update = matcher.group();
						}
					}
					pg.novels.add(novel);
				}
			}
			if (pg.novels.size() > 1) {
				// The a.next link is preferred, falling back to the last pager link; a candidate
				// pointing back to the current URL or labelled "1" is ignored so paging does not
				// loop back to the start.
				Element elNextPg = document.select("div.pagelink > a.next").first();
				if (elNextPg==null) {
					elNextPg = document.select("div.pagelink > a").last();
				}
				if (elNextPg!=null && !elNextPg.absUrl("href").equals(response.getFinalUrl()) && !elNextPg.text().trim().equals("1")) {
					pg.nextpageurl = elNextPg.attr("href");
				}
			}
		} else {
			// With no list items the response may be a single book's detail page; it yields at
			// most one novel, and none when the info box lacks the chapter-list link or an h1.
			Element boxDetail = document.select("div#detail-box").first();
			if (boxDetail!=null) {
				// direct page
				Element boxIntro = boxDetail.select("div.box_intro").first();
				if (boxIntro!=null) {
					Novel novel = new Novel(this);
					Element elCover = boxIntro.select("div.xpic > img").first();
					if (elCover!=null) {
						novel.cover = elCover.attr("src");
					}
					Element boxInfo = boxIntro.select("div.box_info").first();
					if (boxInfo!=null) {
						Element elURL = boxInfo.select("span.btopt > a").first();
						if (elURL!=null) {
							novel.url = elURL.attr("href");
							elURL = boxInfo.select("h1").first();
							if (elURL!=null) {
								// Name and author drop the "最新章节" and "作者:" labels; the update
								// date is the first hyphenated digit triple in the box text, and
								// the category is read from the raw HTML after the "小说分类:" label.
								novel.name = elURL.text().trim().replace("最新章节","");
							} else {
								return;
							}
							elURL = boxInfo.select("em.autho").first();
							if (elURL!=null) {
								novel.author = elURL.text().trim().replace("作者:","");
							}
							elURL = boxInfo.select("div.intro").first();
							if (elURL!=null) {
								novel.intro = elURL.text().trim();
							}
							Matcher matcher = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(boxInfo.text());
							if (matcher.find()) {
								novel.update = matcher.group();
							}
							matcher = Pattern.compile("小说分类:</b>([^<]+)").matcher(boxInfo.html());
							if (matcher.find()) {
								novel.category = matcher.group(1);
							}
							pg.novels.add(novel);
						}
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String bookId, String path, SiteResponse response, boolean changeTitle, boolean changeContent, boolean storeImg, ChapterContent chcontent, String publisherOut, ContentResult result) throws IOException {
		Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

		Element elContent = document.select("div#zwcontent").first();
		if (elContent==null) {
			result.unexpected = true;
			return;
		}

		cleanElement(elContent, true);
		fixImages(elContent, path, changeTitle, changeContent, publisherOut, chcontent, true);

		String content = elContent.html();
		chcontent.content = content;
	}

	@Override
	protected void parseNovelList(String bookId, Document document, SiteResponse response, NovelListResult result) {
		// Same item parsing as the search list, writing into the listing result.
		Elements idxItem = document.select("div#list_div > ul > li");
		if (idxItem.isEmpty()) { return; }
		Pattern patternQuery = Pattern.compile("作者:([^<]+)");
		Pattern patternUpdate = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		Matcher matcher = patternQuery.matcher("");
		for (Element book : idxItem) {
			Novel novel = new Novel(this);
			Element elCover = book.select("div.cmimg > img").first();
			if (elCover!=null) {
				novel.cover = elCover.attr("src");
			}
			Element elTitle = book.select("div.title1 > h3 > a").first();
			if (elTitle!=null) {
				novel.name = elTitle.text().trim();
				String baseIdx = "0";
				String bookUrlId = Uri.parse(elTitle.attr("href")).getLastPathSegment().replace(".html","");
				if (bookUrlId.length() > 3) {
					baseIdx = bookUrlId.substring(0,bookUrlId.length()-3);
				}
				novel.url = "http://www.hongchenshuyuan.com/files/article/html/" + baseIdx + "/" + bookUrlId + "/";
				elTitle = book.select("p").first();
				if (elTitle!=null) {
					novel.intro = elTitle.text().trim();
				}
				elTitle = book.select("cite > a").first();
				if (elTitle!=null) {
					novel.category = elTitle.text().trim();
				}
				elTitle = book.select("cite").first();
				if (elTitle!=null) {
					if (matcher.reset(elTitle.html()).usePattern(patternQuery).find()) {
						novel.author = matcher.group(1);
					}
					if (matcher.usePattern(patternUpdate).find()) {
						novel.update = matcher.group();
					}
				}
				result.novels.add(novel);
			}
		}
		if (result.novels.size() > 1) {
			Element elNextPg = document.select("div.pagelink > a.next").first();
			if (elNextPg==null) {
				elNextPg = document.select("div.pagelink > a").last();
			}
			if (elNextPg!=null && !elNextPg.absUrl("href").equals(response.getFinalUrl()) && !elNextPg.text().trim().equals("1")) {
				result.nextpageurl = elNextPg.attr("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document document, String bookId, SiteResponse response, String bookIdOpt, List<ChapterLink> chapters, FetchStatus status) {
		// Every link under the chapter list items is one chapter, kept with its own text and href.
		Elements idxChapters = document.select("div#chapter > dl > dd > ul > li a");
		if (!idxChapters.isEmpty()) {
			for (Element chapter : idxChapters) {
				ChapterLink chap = new ChapterLink();
				chap.name = chapter.text();
				chap.url = chapter.attr("href");
				chapters.add(chap);
			}
		}
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	@Override
	protected String buildSearchUrl(String url) {
		// Rebuilds the info-page path from the id read out of the directory URL.
		return "http://www.hongchenshuyuan.com/info/" + getBookId(url) + ".html";
	}

	@Override
	public String getBookId(String url) {
		Uri uri = Uri.parse(url);
		List<String> pathSeg = uri.getPathSegments();
		// Segment 4 is the id in a directory path files/article/html/<group>/<id>/; shorter paths
		// yield null.
		return (pathSeg != null && pathSeg.size() > 4) ? pathSeg.get(4) : null;
	}

	@Override
	public String resolveUrl(String url) {
		if (url.contains("/info/")) {
			// info page /info/bookId.html maps to the chapter list directory
			String bookId = Uri.parse(url).getLastPathSegment().replace(".html", "");
			// The group uses the same three-character rule as the search parser; URLs without
			// /info/ are returned unchanged.
			String baseIdx = "0";
			if (bookId.length() > 3) {
				baseIdx = bookId.substring(0,bookId.length()-3);
			}
			url = "http://www.hongchenshuyuan.com/files/article/html/" + baseIdx + "/" + bookId + "/";
		}
		return url;
	}

	@Override
	public String transformUrl(String url, boolean mode) {
		List<String> pathSeg = Uri.parse(url).getPathSegments();
		// The cover path reuses segments 3 and 4: group 12 and id 12345 give
		// image/12/12345/12345s.jpg; mode is not used, and paths with fewer than five segments
		// give null.
		return (pathSeg != null && pathSeg.size() > 4) ? "http://www.hongchenshuyuan.com/files/article/image/" + pathSeg.get(3) + "/" + pathSeg.get(4) + "/" + pathSeg.get(4) + "s.jpg": null;
	}
}
