/*
 * Adapts the shared novel-site base to a GBK-encoded site by supplying the CSS selectors and URL
 * rules for each step the base drives: search, novel listings, the chapter index and chapter text.
 * search posts a form and hands the response to parseSearchResults. That parser handles two page
 * shapes: a multi-row result table, or a single book's detail layout. resolveUrl, getBookId,
 * transformUrl and parseNovelList share one canonical layout,
 * /files/article/html/<dir>/<id>/index.html, where path segment 3 is a directory and segment 4 the
 * book id. Covers follow the matching /files/article/image/ layout.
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

class DajiaduSite extends NovelSite {
	DajiaduSite(Context context, NovelSiteConfig cfg) {
		super(context, cfg);
	}

	@Override
	protected String getSiteTag() {
		return "www.dajiadu.net";
	}

	@Override
	protected String getSiteName() {
		return "大家讀書院";
	}

	@Override
	protected String getBackupCookieHost() {
		return "https://www.dajiadu.net/files/article/html/24/24067/index.html";
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse rsp, boolean cache) {
		Element element = doc.select("div#content > div > h1").first();
		return element == null ? null : element.text();
	}

	@Override
	protected void search(int type, String urlParam, String key, boolean enableDebug, NovelPageResult pageResult) throws IOException {
		Context context = getContext();

		// With enableDebug set, the key is passed through ChineseConverter with false before it is
		// posted as searchkey.
		if (enableDebug) {
			key = ChineseConverter.getInstance(context).convert(key, false);
		}

		List<FormParam> formParams = new ArrayList<FormParam>();

		// Type 1 searches by book name; any other type value searches by author.
		if (type == 1) {
			formParams.add(new FormParam("searchtype", "articlename"));
		} else {
			formParams.add(new FormParam("searchtype", "author"));
		}

		formParams.add(new FormParam("searchkey", key));
		formParams.add(new FormParam("Submit", " 搜 索 "));

		SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl("https://www.dajiadu.net/modules/article/searchab.php").addFormParams(formParams).build());

		// A failed response sets err and a message such as "Not Found (404)", and no results are
		// parsed.
		if (!rsp.isSuccessful()) {
			pageResult.err = true;
			pageResult.errmsg = rsp.message() + " (" + rsp.code() + ")";
		} else {
			parseSearchResults(rsp, pageResult);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse rsp, NovelPageResult pageResult) {
		String content = rsp.getBodyString();

		if (isVerifyPage(rsp)) {
			pageResult.verify = true;
		} else {
			Document doc = HtmlParser.parse(content, rsp.getFinalUrl());
			// First page shape: a grid table whose first row is a header, so at least two rows are
			// needed before any result exists.
			Elements touple = doc.select("div#content > table.grid > tbody > tr");

			if (touple.size() > 1) {
				touple.remove(0);

				for (Element element : touple) {
					// Per-row column layout: 0 is the name, 1 the link whose text becomes intro, 2
					// the author and 4 the update text; a row with no link in column 1 is skipped.
					Element link = element.child(1).select("a").first();

					if (link != null) {
						Novel novel = new Novel(this);
						novel.url = link.absUrl("href");
						novel.intro = link.text();
						novel.name = element.child(0).text().trim();
						novel.author = element.child(2).text();
						novel.update = element.child(4).text();
						pageResult.novels.add(novel);
					}
				}

				// A next page is only looked for when more than one novel was found, so a single
				// hit never paginates.
				if (pageResult.novels.size() > 1) {
					Element element = doc.select("div.pagelink > a.next").first();

					// Without an a.next link, the last pager link is used instead.
					if (element == null) {
						element = doc.select("div.pagelink > a").last();
					}

					// The candidate is dropped when it points back to the current page or its text
					// is "1", so a pager whose last link returns to page one does not loop.
					if (element != null && !element.absUrl("href").equals(rsp.getFinalUrl())) {
						String text = element.text().trim();

						if (!text.equals("1")) {
							pageResult.nextpageurl = element.absUrl("href");
						}
					}
				}
			} else {
				// Second page shape: a detail layout where row 0 holds the title block and row 1
				// holds the cover, link and intro.
				touple = doc.select("div#centerm > div#content > table > tbody > tr");

				if (touple.size() > 1) {
					// get search result element
					Element element = touple.get(1);
					// Only a link whose href contains digits followed by /index.html counts as the
					// book link; without one nothing is added.
					Element link = element.select("a[href~=\\d+/index.html]").first();

					if (link != null) {
						Novel novel = new Novel(this);
						novel.url = link.absUrl("href");

						Element img = element.select("td > img").first();

						if (img != null) {
							novel.cover = img.absUrl("src");
						}

						// The intro is the own text of the last nested cell, so text inside its
						// child elements is left out.
						Element intro = element.select("table > tbody > tr > td").last();

						if (intro != null) {
							novel.intro = intro.ownText();
						}

						// get title element
						element = touple.get(0);
						Element name = element.select("h1").first();

						if (name != null) {
							novel.name = name.text();
						}

						// get author, category, update date
						Elements details = element.select("td > table[cellspacing=1] > tbody > tr");

						if (details.size() > 2) {
							element = details.get(1);
							novel.category = element.child(0).text().replaceAll("类.*?别：", "");
							novel.author = element.child(1).text().replaceAll("作.*?者：", "");

							element = details.get(2);
							novel.update = element.child(0).text().replace("最后更新：", "");
						}

						pageResult.novels.add(novel);
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String oldUrl, String currUrl, SiteResponse rsp, boolean translate, boolean disableDebugImage, boolean compress, ChapterContent content, String m, ContentResult chapterResult) throws IOException {
		Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());

		// Any div whose id starts with content is accepted; if none exists, the result is marked
		// unexpected instead of throwing.
		Element element = doc.select("div[id^=content]").first();

		if (element == null) {
			chapterResult.unexpected = true;
		} else {
			// remove some elements
			element.select("span.copy").remove();

			// span.copy is removed before cleanElement and fixImages run, so those steps never see
			// it.
			cleanElement(element, true);

			fixImages(element, currUrl, translate, disableDebugImage, m, content, true);

			// The inner HTML, not plain text, becomes the chapter body, so paragraph markup and
			// rewritten images survive.
			content.content = element.html();
		}
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse rsp, NovelListResult pageResult) {
		// Listing pages use one of two containers; the content one is tried only when the centerm
		// grid yields no rows.
		Elements elements = doc.select("div#centerm > table.grid > tbody > tr");

		if (elements.size() == 0) {
			elements = doc.select("div#content > table.grid > tbody > tr");
		}

		if (elements.size() > 1) {
			elements.remove(0);

			for (Element element : elements) {
				Elements tds = element.children();

				// Rows with fewer than six cells are skipped before any child index is read.
				if (tds.size() < 6) {
					continue;
				}

				Element cell = element.child(0);
				Element link = cell.select("a").first();

				if (link != null) {
					Novel novel = new Novel(this);
					String href = link.absUrl("href");
					// Only path segments 3 and 4 of the link are used: if segment 3 is 24 and
					// segment 4 is 24067.htm, the novel gets .../image/24/24067/24067s.jpg and
					// .../html/24/24067/index.html.
					List<String> paths = Uri.parse(href).getPathSegments();

					if (paths != null && paths.size() > 4) {
						href = paths.get(4).replace(".htm", "");
						String dir = paths.get(3);
						novel.cover = "https://www.dajiadu.net/files/article/image/" + dir + "/" + href + "/" + href + "s.jpg";
						novel.url = "https://www.dajiadu.net/files/article/html/" + dir + "/" + href + "/index.html";
					}

					// Without five path segments url stays null and the row is dropped.
					if (novel.url != null) {
						novel.name = cell.text();
						novel.intro = element.child(1).text();
						novel.author = element.child(2).text();
						novel.update = element.child(4).text();
						pageResult.novels.add(novel);
					}
				}
			}

			// The next-page rule matches parseSearchResults: self-links and links labelled 1 are
			// skipped.
			if (pageResult.novels.size() > 1) {
				Element element = doc.select("div.pagelink > a.next").first();

				if (element == null) {
					element = doc.select("div.pagelink > a").last();
				}

				if (element != null && !element.absUrl("href").equals(rsp.getFinalUrl())) {
					String text = element.text().trim();

					if (!text.equals("1")) {
						pageResult.nextpageurl = element.absUrl("href");
					}
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bookUrl, List<ChapterLink> data, FetchStatus status) {
		// The last div#booktext holds the index; its children are either headings or blocks of
		// chapter links.
		Element booktext = doc.select("div#booktext").last();

		if (booktext == null) {
			return;
		}

		Elements children = booktext.children();

		if (children.isEmpty()) {
			return;
		}

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();

		for (Element elem : children) {
			if (elem.hasAttr("id")) {
				// A child with id NclassTitle becomes a ChapterLink with only a name, acting as a
				// section header; children with any other id are ignored.
				if (elem.attr("id").equals("NclassTitle")) {
					ChapterLink chap = new ChapterLink();
					chap.name = elem.text();
					data.add(chap);
				}
			} else {
				// find all chapter links
				Elements elements = elem.select("li > a");

				if (elements.size() == 0) {
					continue;
				}

				for (Element element : elements) {
					ChapterLink chap = new ChapterLink();
					chap.name = element.text();
					// Chapter links are moved to the scheme and host of the index page URL, so an
					// index reached on another host keeps its chapters there.
					chap.url = replaceHost(element.absUrl("href"), scheme, host);
					data.add(chap);
				}
			}
		}
	}

	/**
	 * Detects the busy-site notice page; parseSearchResults reports it through pageResult.verify
	 * instead of parsing.
	 */
	@Override
	protected boolean isVerifyPage(SiteResponse rsp) {
		// "网站当前访问量较大"
		return rsp.getBodyString().contains("\u7f51\u7ad9\u5f53\u524d\u8bbf\u95ee\u91cf\u8f83\u5927");
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

	/**
	 * Chapter and content URLs are forced onto https and the www host, whatever host they arrive
	 * with.
	 */
	@Override
	protected String buildChapterUrl(String url) {
		return replaceHost(url, "https", "www.dajiadu.net");
	}

	@Override
	protected String buildContentUrl(String url) {
		return replaceHost(url, "https", "www.dajiadu.net");
	}

	/**
	 * Points at the mobile info page for the id taken from getBookId.
	 */
	@Override
	protected String buildSearchUrl(String url) {
		String id = getBookId(url);
		return "https://m.dajiadu.net/info/" + id + ".html";
	}

	/**
	 * Expects the canonical path shown below, where segment 4 is the id; a path with fewer than
	 * five segments makes get(4) throw IndexOutOfBoundsException.
	 */
	@Override
	public String getBookId(String url) {
		Uri uri = Uri.parse(url);
		// "/files/article/html/24/24418/index.html"
		return uri.getPathSegments().get(4);
	}

	/**
	 * Normalises several URL forms to the canonical index URL, or returns null when no numeric id
	 * is found.
	 */
	@Override
	public String resolveUrl(String url) {
		Uri uri = Uri.parse(url);
		List<String> segs = uri.getPathSegments();
		String dir = null;
		String id = null;

		if (segs.size() >= 2) {
			String host = segs.get(0);

			// For /files/... paths, dir is segment 3 and the id is the first digit run in segment
			// 4.
			if (host.equalsIgnoreCase("files") && segs.size() > 4) {
				dir = segs.get(3);
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(segs.get(4));

				if (matcher.find()) {
					id = matcher.group();
				}
			} else if (host.equalsIgnoreCase("modules")) {
				id = uri.getQueryParameter("id");

				if (id == null) {
					id = uri.getQueryParameter("aid");
				}
			} else if (host.equalsIgnoreCase("info") || host.equalsIgnoreCase("html")) {
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(segs.get(1));

				if (matcher.find()) {
					id = matcher.group();
				}
			}
		}

		if (id != null) {
			// When only the id is known, dir is the id without its last three digits, or 0 for ids
			// of three digits or fewer: id 24067 gives dir 24, id 512 gives dir 0.
			if (dir == null) {
				dir = "0";

				if (id.length() > 3) {
					dir = id.substring(0, id.length() - 3);
				}
			}

			return "https://www.dajiadu.net/files/article/html/" + dir + "/" + id + "/index.html";
		}

		return null;
	}

	/**
	 * Maps a canonical book URL to its small cover, e.g. .../html/24/24067/index.html to
	 * .../image/24/24067/24067s.jpg. enableDebug is ignored, and paths with fewer than five
	 * segments give null.
	 */
	@Override
	public String transformUrl(String url, boolean enableDebug) {
		String cover = null;
		Uri uri = Uri.parse(url);
		List<String> ss = uri.getPathSegments();

		if (ss != null && ss.size() > 4) {
			String id = ss.get(4);
			cover = "https://www.dajiadu.net/files/article/image/" + ss.get(3) + "/" + id + "/" + id + "s.jpg";
		}

		return cover;
	}
}
