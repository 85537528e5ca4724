/*
 * Adapts the shared novel-site base to a UTF-8 site that needs cookies and may answer with a
 * script challenge page. search posts the keyword form and hands the response to
 * parseSearchResults. parseNovelList handles category pages and, for URLs ending in /writer/,
 * delegates to parseAuthorList, which yields author-only entries. Reaching a chapter list takes
 * two requests: fetchChapterList loads the book page, follows its chapter-index link and returns
 * that response for parseChapterList. Book URLs take the form /<category>/<id>.html, which
 * resolveUrl rebuilds and getBookId joins with an underscore.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class DanmeilaSite extends NovelSite {
	DanmeilaSite(Context context, NovelSiteConfig cfg) {
		super(context, cfg);
	}

	@Override
	protected int getSiteIndex() {
		return 27;
	}

	@Override
	protected String getSiteTag() {
		return "www.danmeila.com";
	}

	@Override
	protected String getSiteName() {
		return "耽美啦小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.danmeila.com/xiandaidushi/17121.html";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse rsp, boolean cache) {
		Element element = doc.select("div.cont > h3").first();
		// ownText keeps only the heading's direct text, dropping text inside its child elements.
		return element == null ? null : element.ownText().trim();
	}

	@Override
	protected void search(int type, String urlParam, String key, boolean enableDebug, NovelPageResult pageResult) throws IOException {
		// With enableDebug set, the key is passed through ChineseConverter with false before it is
		// posted as keyboard.
		if (enableDebug) {
			key = ChineseConverter.getInstance(getContext()).convert(key, false);
		}

		// tbname, tempid and keyboard go with every search; show picks the field to search, title
		// for type 1 and softwriter for any other type.
		List<FormParam> formParams = new ArrayList<FormParam>();
		formParams.add(new FormParam("tbname", "download"));
		formParams.add(new FormParam("tempid", "1'"));
		formParams.add(new FormParam("keyboard", key));

		if (type == 1) {
			formParams.add(new FormParam("show", "title"));
		} else {
			// Search by author
			formParams.add(new FormParam("show", "softwriter"));
		}

		SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl("http://www.danmeila.com/e/search/index.php").addFormParams(formParams).build());

		// A failed response sets err and a message such as "Not Found (404)" instead of parsing.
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
			// Each result is its own table body: row 0 holds the name link, date and author and
			// category links, and row 1 holds the intro. Bodies with fewer than two rows are
			// skipped.
			Elements tables = doc.select("table.xsinfo > tbody");

			if (!tables.isEmpty()) {
				// The matcher is built once and reset for each row; it takes the first
				// digit-dash-digit-dash-digit run in the row's own text.
				Pattern pattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
				Matcher matcher = pattern.matcher("");

				for (Element table : tables) {
					Elements rows = table.children();

					if (rows.size() < 2) {
						continue;
					}

					Element row = table.child(0);
					Element link = row.select("span.xsname > a").first();

					if (link != null) {
						Novel novel = new Novel(this);
						novel.name = link.text().trim();
						novel.url = link.absUrl("href");

						if (matcher.reset(row.ownText()).find()) {
							novel.update = matcher.group();
						}

						// The author is the link whose href starts with /writer/.
						link = row.select("a[href^=/writer/]").first();

						if (link != null) {
							novel.author = link.text().trim();
						}

						// The category is the last link in the row, unless that link is itself a
						// writer link.
						link = row.select("a").last();

						if (link != null && !link.absUrl("href").contains("/writer/")) {
							novel.category = link.text().trim();
						}

						row = table.child(1);
						novel.intro = row.text().trim();
						pageResult.novels.add(novel);
					}
				}

				// A next page is only looked for when more than one result was found.
				if (pageResult.novels.size() > 1) {
					Element element = doc.select("div#splitpage > ul > li.next > a").first();

					if (element != null) {
						pageResult.nextpageurl = element.absUrl("href");
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String oldUrl, String currUrl, SiteResponse rsp, boolean translate, boolean disableDebugImage, boolean compress, ChapterContent content, String m, ContentResult chapterResult) throws IOException {
		Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());

		Element element = doc.select("div#J_article_con").first();

		if (element == null) {
			chapterResult.unexpected = true;
		} else {
			// Carriage returns and line feeds are stripped from the final HTML, after cleanElement
			// and fixImages have run.
			Pattern pattern = Pattern.compile("\r|\n");
			Matcher matcher = pattern.matcher("");

			cleanElement(element, true);

			fixImages(element, currUrl, translate, disableDebugImage, m, content, true);

			// replaceAll resets the matcher itself, so the find before it does not change which
			// line breaks are removed.
			matcher.reset(element.html()).find();
			content.content = matcher.replaceAll("");
		}
	}

	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse rsp, NovelListResult pageResult) {
		// A URL ending in /writer/ is the author index; every other URL is parsed as a novel
		// listing.
		if (url.endsWith("/writer/")) {
			parseAuthorList(doc, pageResult);
		} else {
			Elements elements = doc.select("div.list_l_box > div.slist");

			if (!elements.isEmpty()) {
				for (Element element : elements) {
					Novel novel = new Novel(this);
					Element link = element.select("div.info > h4 > a").first();

					if (link != null) {
						// Book title marks and the trailing download phrase are stripped from the
						// link text.
						novel.name = link.text().trim().replaceAll("《|》", "").replace("全本TXT小说下载", "");
						novel.url = link.absUrl("href");

						link = element.select("div.pic img").first();

						if (link != null) {
							novel.cover = link.absUrl("src");
						}

						// The category is the first p.xm link unless it is a writer link, and the
						// author is the last p.xm link only if it is one. A lone writer link
						// therefore sets the author but not the category.
						link = element.select("div.info > p.xm > a").first();

						if (link != null && !link.absUrl("href").contains("/writer/")) {
							novel.category = link.text().trim();
						}

						link = element.select("div.info > p.xm > a").last();

						if (link != null && link.absUrl("href").contains("/writer/")) {
							novel.author = link.text().trim();
						}

						Elements paras = element.select("div.info > p");

						// With more than one paragraph, the first p without a class attribute
						// becomes the intro.
						if (paras.size() > 1) {
							for (Element para : paras) {
								if (!para.hasAttr("class")) {
									novel.intro = para.ownText().trim();
									break;
								}
							}
						}

						link = element.select("div.info > p.l > font").first();

						if (link != null) {
							novel.update = link.text().trim().replace("发布时间：", "");
						}

						pageResult.novels.add(novel);
					}
				}

				if (pageResult.novels.size() > 1) {
					Element element = doc.select("div#splitpage > ul > li.next > a").first();

					if (element != null) {
						String href = element.absUrl("href");
						Uri uri = Uri.parse(href);
						String query = uri.getQuery();

						// A next link without a query is used as is.
						if (TextUtils.isEmpty(query)) {
							pageResult.nextpageurl = href;
						} else {
							try {
								// rebuild the query, encoding the author parameter
								Set<String> params = uri.getQueryParameterNames();
								StringBuilder url2 = new StringBuilder();
								// The rebuilt URL always uses http and carries no port or
								// fragment.
								url2.append("http://").append(uri.getHost()).append(uri.getPath()).append("?");

								int k = 0;

								for (String param : params) {
									// k counts the pairs already appended, so & goes only between
									// pairs.
									if (k > 0) {
										url2.append("&");
									}

									if (param.equalsIgnoreCase("softwriter")) {
										url2.append(param).append("=").append(URLEncoder.encode(uri.getQueryParameter(param), getEncoding()));
									} else {
										url2.append(param).append("=").append(uri.getQueryParameter(param));
									}

									k++;
								}

								// If encoding throws, the empty catch leaves nextpageurl unset and
								// pagination stops.
								pageResult.nextpageurl = url2.toString();
							} catch (UnsupportedEncodingException e) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse rsp, String bookUrl, List<ChapterLink> data, FetchStatus status) {
		// Every catalog link becomes a chapter in page order; nothing is added when the selector
		// matches none.
		Elements links = doc.select("ul.catalog_list > li > a");

		if (!links.isEmpty()) {
			for (Element link : links) {
				ChapterLink chap = new ChapterLink();
				chap.name = link.text();
				chap.url = link.absUrl("href");
				data.add(chap);
			}
		}
	}

	@Override
	protected boolean isVerifyPage(SiteResponse rsp) {
		String content = rsp.getBodyString();
		// Either marker identifies the script challenge page served in place of content; search
		// reports it through pageResult.verify.
		return content.contains("onload=\"challenge();\"") || content.contains("<html><body><script language=\"javascript\">var");
	}

	@Override
	protected SiteResponse fetchChapterList(String url, String oldUrl) throws IOException {
		SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());

		if (rsp.isSuccessful()) {
			Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
			Element link = doc.select("div.btn-group > div.alink > a:contains(\u7ae0\u8282\u76ee\u5f55)").first();

			if (link != null) {
				rsp = execute(new SiteRequest.RequestBuilder().setUrl(link.absUrl("href")).setReferrer(url).build());
			}
		}

		return rsp;
	}

	@Override
	public String getEncoding() {
		return "utf8";
	}

	/**
	 * Joins the first two path segments, so /xiandaidushi/17121.html gives
	 * xiandaidushi_17121.html; at least two segments are required.
	 */
	@Override
	public String getBookId(String url) {
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		return segments.get(0) + "_" + segments.get(1);
	}

	/**
	 * Only two-segment paths are accepted. Segment 0 must be letters or digits only, and segment 1
	 * must contain digits followed by .htm, matched after lowercasing, so /XianDai/17121.HTM gives
	 * .../XianDai/17121.html with the directory's case kept.
	 */
	@Override
	public String resolveUrl(String url) {
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		String dir = null; // novel type
		String base = null; // novel id

		if (segments.size() == 2) {
			if (UrlUtils.isLetterOrDigitOnly(segments.get(0))) {
				dir = segments.get(0);
			}

			Pattern pattern = Pattern.compile("(\\d+)\\.htm");
			Matcher matcher = pattern.matcher(segments.get(1).toLowerCase());

			if (matcher.find()) {
				base = matcher.group(1);
			}
		}

		if (dir != null && base != null) {
			return "http://www.danmeila.com/" + dir + "/" + base + ".html";
		}

		return null;
	}

	@Override
	public String transformUrl(String url, boolean enableDebug) {
		String cover = null;

		if (!enableDebug) {
			try {
				SiteResponse rsp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());

				if (rsp.isSuccessful()) {
					Document doc = HtmlParser.parse(rsp.getBodyString(), rsp.getFinalUrl());
					Element element = doc.select("div.titlepic > a > img").first();

					if (element != null) {
						cover = element.absUrl("src");
					}
				}
			} catch (IOException e) {
			}
		}

		return cover;
	}

	/**
	 * Builds author-only entries from the member list, using the item text as the name. Items
	 * without a link, or whose name fails to encode, are not added.
	 */
	private void parseAuthorList(Document doc, NovelListResult pageResult) {
		Elements elements = doc.select("div.list_l_box > ul.memberl > li");

		if (!elements.isEmpty()) {
			for (Element element : elements) {
				Novel novel = new Novel(this);
				novel.authoronly = true;
				novel.name = element.text().trim();

				Element link = element.select("a").first();

				if (link != null) {
					try {
						Uri uri = Uri.parse(link.absUrl("href"));
						// getLastPathSegment returns the decoded segment, which is re-encoded with
						// the site encoding to form the writer URL.
						String name = uri.getLastPathSegment();
						novel.url = "http://www.danmeila.com/writer/" + URLEncoder.encode(name, getEncoding()) + "/";
						pageResult.novels.add(novel);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		}
	}
}
