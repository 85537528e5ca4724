/*
 * Adapts another novel site to the NovelSite framework, with GB2312 as its page encoding: search
 * sends the keyword in a GET query and scrapes result items, listings and the chapter index are
 * read with jsoup selectors, and chapter text comes from the main content box with all line breaks
 * removed. Chapter-list and content fetches skip the default request building and request the
 * given URL directly with the desktop user agent, which getUserAgent also returns for other
 * requests.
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

public class GuzSource extends NovelSite {
	public GuzSource(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.guz520.com";
	}

	@Override
	protected String getSiteName() {
		return "孤舟小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return null;
	}

	@Override
	protected String getUserAgent() {
		return getDesktopUserAgent();
	}

	@Override
	protected String parseTitle(Document root, SiteResponse extra, boolean comic) {
		Element first = root.select("div.title > h2").first();
		if (first != null) {
			boolean traditional = isTraditionalChinese();
			ChineseConverter converter = ChineseConverter.getInstance(getContext());
			return (traditional) ? converter.convert(first.text().trim(), true) : first.text().trim();
		}
		else {
			return null;
		}
	}

	@Override
	protected void search(int page, String section, String keyword, boolean simplified, NovelPageResult result) throws IOException {
		if (simplified) {
			ChineseConverter converter = ChineseConverter.getInstance(getContext());
			keyword = converter.convert(keyword, false);
		}
		// The keyword is percent-encoded in GB2312, the same charset getEncoding reports for the
		// pages.
		String url = "http://www.guz520.com/plus/search.php?kwtype=0&searchtype=&q="+ URLEncoder.encode(keyword, getEncoding());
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
		Elements idxList = document.select("ul.ul_b_list > li");
		if (!idxList.isEmpty()) {
			Pattern patternUpdate = Pattern.compile("\\d+\\-\\d+\\-\\d+");
			// One matcher is created up front and reset onto each item's text, so no new Matcher
			// is built per item.
			Matcher matcher = patternUpdate.matcher("");
			for (Element chapter : idxList) {
				Element elTitle = chapter.select("h2 > a").first();
				if (elTitle == null) { continue; }
				Novel novel = new Novel(this);
				novel.name = elTitle.text().trim();
				novel.url = elTitle.attr("href");
				Element elGenre = chapter.select("h2 > span").first();
				if (elGenre!=null) {
					novel.category = elGenre.text().trim();
				}
				Element elDesc = chapter.select("div.words").first();
				if (elDesc!=null) {
					Element elArcUrl = elDesc.select("p.arcurl").first();
					if (elArcUrl!=null) {
						// The date is read from the p.arcurl paragraph's own text, and that
						// paragraph is then removed so the later select("p").last() picks the
						// summary paragraph rather than it.
						if (matcher.reset(elArcUrl.ownText()).find()) {
							novel.update = matcher.group();
						}
						elArcUrl.remove();
					}
					Element summary = elDesc.select("p").last();
					if (summary!=null) {
						novel.intro = summary.text().trim();
					}
					summary = elDesc.select("p.state").first();
					if (summary!=null) {
						summary = summary.select("a").first();
						if (summary!=null) {
							novel.author = summary.text().trim();
						}
					}
				}
				pg.novels.add(novel);
			}
			// The next link is checked whenever the list had entries, even if every item was
			// skipped; an href ending in "#" means there is no further page.
			Element elNextPg = document.select("div#page > a:contains(下一)").first();
			if (elNextPg!=null && !elNextPg.attr("href").endsWith("#")) {
				pg.nextpageurl = elNextPg.attr("href");
			}
		}
	}

	@Override
	protected void parseContent(String bookId, String path, SiteResponse response, boolean changeTitle, boolean changeContent, boolean storeImg, ChapterContent chcontent, String publisherOut, ContentResult result) throws IOException {
		Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());

		Element elContent = document.select("div.box_box").first();
		if (elContent==null) {
			result.unexpected = true;
			return;
		}

		Pattern patternNL = Pattern.compile("\r|\n");
		Matcher matcherNL = patternNL.matcher("");
		// Links are unwrapped so their text stays in the content while the anchors are dropped.
		elContent.select("a").unwrap();
		cleanElement(elContent, true);
		fixImages(elContent, path, changeTitle, changeContent, publisherOut, chcontent, true);


		// Every CR and LF is removed from the serialized HTML; the find check only skips
		// replaceAll when there is nothing to strip, with the same result either way.
		String content = matcherNL.reset(elContent.html()).find()? matcherNL.replaceAll("") : elContent.html();
		chcontent.content = content;
	}

	@Override
	protected void parseNovelList(String bookId, Document document, SiteResponse response, NovelListResult result) {
		Elements idxList = document.select("ul.ul_m_list > li");
		if (idxList.isEmpty()) { return; }
		for (Element chapter : idxList) {
			Element elTitle = chapter.select("div.title > div.t > a").first();
			if (elTitle == null) { continue; }
			Novel novel = new Novel(this);
			novel.name = elTitle.text().trim();
			novel.url = elTitle.attr("href");
			// The intro is the last link under div.n, the category the first link in div.c and the
			// author the text of div.author.
			Element elDesc = chapter.select("div.title > div.n > a").last();
			if (elDesc != null) {
				novel.intro = elDesc.text();
			}
			elDesc = chapter.select("div.c > a").first();
			if (elDesc != null) {
				novel.category = elDesc.text().trim();
			}
			elDesc = chapter.select("div.author").first();
			if (elDesc != null) {
				novel.author = elDesc.text().trim();
			}
			result.novels.add(novel);
		}
		// Paging only continues when more than one book was read.
		if (result.novels.size() > 1) {
			Element elNextPg = document.select("div.page_num > div > a:contains(下一)").first();
			if (elNextPg!=null) {
				result.nextpageurl = elNextPg.attr("href");
			}
		}
	}

	@Override
	protected void parseChapterList(Document document, String bookId, SiteResponse response, String bookIdOpt, List<ChapterLink> chapters, FetchStatus status) {
		Elements idxList = document.select("div.list_box > ul > li > a");
		if (!idxList.isEmpty()) {
			// Each chapter link becomes one ChapterLink with its text and href unchanged.
			for (Element chapter : idxList) {
				ChapterLink chap = new ChapterLink();
				chap.name = chapter.text();
				chap.url = chapter.attr("href");
				chapters.add(chap);
			}
		}
	}

	@Override
	protected SiteResponse fetchChapterList(String bookId, String bookIdOpt) throws IOException {
		// bookId is used as the full request URL, fetched with the desktop user agent.
		SiteRequest request = new SiteRequest.RequestBuilder()
				.setUrl(bookId)
				.userAgent(getDesktopUserAgent())
				.build();
		return execute(request);
	}

	@Override
	protected SiteResponse fetchVerified(String path, String sub, String fubOpt) throws IOException {
		// Only sub is requested; path and fubOpt do not affect the request.
		SiteRequest request = new SiteRequest.RequestBuilder()
				.setUrl(sub)
				.userAgent(getDesktopUserAgent())
				.build();
		return execute(request);
	}

	@Override
	public String getEncoding() {
		return "gb2312";
	}

	@Override
	public String getBookId(String url) {
		Uri uri = Uri.parse(url);
		// The book id is the last path segment as given, including any file extension.
		return uri.getLastPathSegment();
	}
}
