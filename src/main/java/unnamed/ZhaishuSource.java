/*
 * Adapts one web novel site to the NovelSite base class by giving its name, encoding and URL
 * rules, and by parsing its HTML into novels, chapter links and chapter text. search posts a form
 * and parseSearchResults reads the result blocks. Later result pages need an ASP.NET postback,
 * which is saved as JSON in nextpageurl and turned back into a form post by buildRequestFor. Book
 * links are rewritten to one Index.shtm form on the mirror host, with the directory taken from the
 * book id. fetchChapterList, buildContentUrl and buildSearchUrl also move requests onto that host,
 * and parseNovelList recognises three list layouts, each with its own next-page rule.
 */
package unnamed;

import com.google.gson.GsonBuilder;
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

public class ZhaishuSource extends NovelSite {
	public ZhaishuSource(Context context, NovelSiteConfig siteConfig) {
		super(context, siteConfig);
	}

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	protected String getSiteTag() {
		return "www.zhaishu.com";
	}

	@Override
	protected String getSiteName() {
		return "摘書網";
	}

	@Override
	protected String getBackupCookieHost() {
		return "http://www.zhaishu8.com/xiaoshuo/22/22762/Index.shtm";
	}

	@Override
	protected String parseTitle(Document content,
			SiteResponse response, boolean cacheEnabled) {
		String text;

		// Prefers the <em> inside the title heading and strips a fixed suffix from its text;
		// otherwise the whole heading is used and cut at the last occurrence of another marker, so
		// any text after that marker is dropped too.
		Element title = content.select("h1.booktitle > em").first();
		if (title == null) {
			title = content.select("h1.booktitle").first();
			if (title == null)
				return null;
			text = title.text().trim();
			// With no marker, the trimmed heading text is kept unchanged.
			int index = text.lastIndexOf("最新章节");
			if (index >= 0)
				text = text.substring(0, index);
		} else
			text = title.text().replace("全文阅读", "").trim();

		// The passed flag is overwritten, so the conversion depends only on isTraditionalChinese().
		cacheEnabled = isTraditionalChinese();
		ChineseConverter converter = ChineseConverter.getInstance(getContext());
		return cacheEnabled ? converter.convert(text, true) : text;
	}

	@Override
	protected void search(int searchIndex, String newTag, String keyword,
			boolean forceTraditional, NovelPageResult result) throws IOException {
		// When forceTraditional is set, the keyword is converted with the false flag before
		// posting, the opposite flag from the one parseTitle uses.
		if (forceTraditional)
			keyword = ChineseConverter.getInstance(getContext()).convert(keyword, false);

		List<FormParam> params = new ArrayList<FormParam>();
		params.add(new FormParam("SearchKey", keyword));
		// Search index 1 posts SearchClass 1; any other index, including 0, posts SearchClass 0.
		if (searchIndex == 1)
			params.add(new FormParam("SearchClass", "1"));
		else
			params.add(new FormParam("SearchClass", "0"));
		params.add(new FormParam("SeaButton", "提交"));

		SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl("http://www.zhaishu8.com/Book/Search.aspx")
				.addFormParams(params).build());
		// A failed response fills err and errmsg with the message followed by the code in brackets
		// and leaves result.novels untouched; a success is handed to parseSearchResults.
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
		} else
			parseSearchResults(response, result);
	}

	@Override
	protected void parseSearchResults(SiteResponse response,
			NovelPageResult result) {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Elements elements = doc.select("div#content > div.s");
		if (elements.size() > 0) {
			// Matches a month-day date such as 3月15日 in the last paragraph of each result block.
			Pattern p = Pattern.compile("(\\d+月\\d+日)");

			for (Element e : elements) {
				Element title = e.select("div.link > a").first();
				if (title == null)
					continue;
				Novel novel = new Novel(this);

				// The link's second path segment is the book id, and the directory is the id
				// without its last three characters: id 22762 gives dir 22, and any id of three or
				// fewer characters gives dir 0. Links with fewer than two segments are skipped.
				Uri uri = Uri.parse(title.absUrl("href"));
				List<String> segs = uri.getPathSegments();
				if (segs != null && segs.size() >= 2) {
					String dir, tid = segs.get(1);
					if (tid.length() > 3)
						dir = tid.substring(0, tid.length() - 3);
					else
						dir = "0";
					novel.url = "http://www.zhaishu8.com/xiaoshuo/" + dir + "/" + tid + "/Index.shtm";

					// A block that has a link but no h2 is dropped, even though its URL was
					// already built.
					title = e.select("h2").first();
					if (title == null)
						continue;
					novel.name = title.text();

					Element intro = e.select("p").first();
					if (intro != null)
						novel.intro = intro.text();

					// When a block has only one <p>, first() and last() return the same element,
					// so the intro text is also searched for the date.
					Element date = e.select("p").last();
					if (date != null) {
						Matcher m = p.matcher(date.ownText());
						if (m.find())
							novel.update = m.group(1).trim();
					}

					result.novels.add(novel);
				}
			}
			// Paging is set up only when more than one novel was parsed, and every nested lookup
			// below must succeed or nextpageurl stays unset.
			if (result.novels.size() > 1) {
				// the next result page is requested by an ASP.NET postback of the search form
				Element form = doc.select("form#__aspnetForm").first();
				if (form != null) {
					RequestForm requestForm = new RequestForm();
					requestForm.url = "http://www.zhaishu8.com/Book/Search.aspx";

					// The view state and the keyword field are copied from the page into the
					// posted form, and the keyword is sent under its colon-separated control name.
					Element field = form.select("input[name=__VIEWSTATE]").first();
					if (field != null) {
						NameValuePair pair = new NameValuePair();
						pair.name = "__VIEWSTATE";
						pair.value = field.attr("value");
						requestForm.pairs.add(pair);

						field = form.select("input#_ctl0_WsKeyWord").first();
						if (field != null) {
							pair = new NameValuePair();
							pair.name = "_ctl0:WsKeyWord";
							pair.value = field.attr("value");
							requestForm.pairs.add(pair);

							field = form.select("td.mypager").first();
							if (field != null) {
								// Pager text such as "3 / 7" gives currentPage 3 and totalPage 7;
								// on the last page, e.g. "7 / 7", no next page is set.
								Matcher m = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)").matcher(field.text());
								if (m.find()) {
									int currentPage = Integer.parseInt(m.group(1));
									int totalPage = Integer.parseInt(m.group(2));
									if (currentPage != totalPage) {
										field = form.select("td.mypager > a.mypager").first();
										if (field != null) {
											// The first pager link's __doPostBack target becomes
											// __EVENTTARGET with $ turned into :, e.g. _ctl0$pager
											// becomes _ctl0:pager. Its numeric argument is
											// ignored, and currentPage + 1 is posted instead.
											m = Pattern.compile("__doPostBack\\('([^']+)','(\\d+)'\\)")
													.matcher(field.attr("href"));
											if (m.find()) {
												pair = new NameValuePair();
												pair.name = "__EVENTTARGET";
												pair.value = m.group(1).replace("$", ":");
												requestForm.pairs.add(pair);

												pair = new NameValuePair();
												pair.name = "__EVENTARGUMENT";
												pair.value = Integer.toString(currentPage + 1);
												requestForm.pairs.add(pair);

												pair = new NameValuePair();
												pair.name = "_ctl0:pager_input";
												// With "3 / 7" this posts event argument 4 and
												// pager_input 3.
												pair.value = Integer.toString(currentPage);
												requestForm.pairs.add(pair);

												// The form is stored as JSON rather than as a URL;
												// buildRequestFor turns it back into a form request.
												result.nextpageurl = JsonUtils.toRequestJson(requestForm);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String title, String location,
			SiteResponse response, boolean isSaveMode,
			boolean offlineMode, boolean optimize,
			ChapterContent chapterContent, String extraCss,
			ContentResult contentResult) throws IOException {
		Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		// A page without the expected text container is flagged as unexpected, and chapterContent
		// is left unchanged.
		Element content = doc.select("div#BookText div#texts").first();
		if (content == null) {
			contentResult.unexpected = true;
			return;
		}

		// Headings that mention the site name are removed, as are all links. Each of the five
		// passes selects the <em> tags again and unwraps them, keeping their text.
		content.select("h2:contains(zhaishu)").remove();
		content.select("a").remove();
		for (int i = 0; i < 5; i++)
			content.select("em").unwrap();
		cleanElement(content, true);
		fixImages(content, location, isSaveMode, offlineMode, extraCss, chapterContent, true);

		// Only the inner HTML of the container is kept, without the container tag itself.
		chapterContent.content = content.html();
	}

	@Override
	protected void parseNovelList(String currentTag, Document doc,
			SiteResponse response, NovelListResult listResult) {
		// First layout: div.s blocks with a cover and info links. When there are none, the two
		// other layouts below are tried in turn.
		Elements elements = doc.select("div#content div.s");
		if (elements.size() > 0) {
			for (Element e : elements) {
				Element title = e.select("h2 > a").first();
				if (title == null)
					continue;
				Novel novel = new Novel(this);
				novel.name = title.text();

				// The URL is derived from the book id in the same way as in parseSearchResults.
				Uri uri = Uri.parse(title.absUrl("href"));
				List<String> segs = uri.getPathSegments();
				if (segs != null && segs.size() >= 2) {
					String dir, tid = segs.get(1);
					if (tid.length() > 3)
						dir = tid.substring(0, tid.length() - 3);
					else
						dir = "0";
					novel.url = "http://www.zhaishu8.com/xiaoshuo/" + dir + "/" + tid + "/Index.shtm";

					Element img = e.select("div.img > a > img").first();
					if (img != null)
						novel.cover = img.absUrl("src");

					// The second info link holds the author, with a trailing collection suffix
					// removed, and a third link, if present, holds the intro.
					Elements content = e.select("div.info > a");
					if (content.size() > 1) {
						novel.author = content.get(1).text().replace("作品集", "");
						if (content.size() > 2)
							novel.intro = content.get(2).text();
					}
					listResult.novels.add(novel);
				}
			}
			if (listResult.novels.size() > 1) {
				Element pager = doc.select("div.pages > b").first();
				if (pager != null) {
					// The current page is the child that is a <font>. For children [a, a, font,
					// a], i is 2 and the href of child 3 is used. If the <font> is the last child
					// and is the tenth or later, the next-ten-pages link is used instead; with no
					// <font>, nothing is set.
					Elements content = pager.children();
					if (content.size() > 0) {
						// the current page is marked by a <font> element
						int i, size = content.size();
						for (i = 0; i < size; ++i) {
							if (content.get(i).outerHtml().startsWith("<font"))
								break;
						}
						if (i < size) {
							if (i + 1 < size)
								listResult.nextpageurl = content.get(i + 1).absUrl("href");
							else if (++i >= 10) {
								Element last = doc.select("div.pages > a[title=下十页]").first();
								if (last != null)
									listResult.nextpageurl = last.absUrl("href");
							}
						}
					}
				}
			}
		} else {
			// Second layout: ul rows read by child position, where rows with fewer than eight
			// children are skipped.
			elements = doc.select("div#ltext > ul");
			if (elements.size() > 0) {
				Pattern p = Pattern.compile("\\d+\\-\\d+\\-\\d+");
				// One matcher is reset for each row to find a digits-dash-digits-dash-digits date
				// in the fifth child; if none is found, the child's whole text is used.
				Matcher m = p.matcher("");

				for (Element element : elements) {
					Elements children = element.children();
					if (children.size() < 8)
						continue;
					Novel novel = new Novel(this);
					novel.category = children.get(1).text();

					Element title = children.get(2).select("a").first();
					if (title == null)
						continue;
					novel.name = title.text();
					novel.url = children.get(3).select("a").first().absUrl("href");

					Element date = children.get(4);
					m.reset(date.text());
					if (m.find())
						novel.update = m.group();
					else
						novel.update = date.text();

					novel.author = children.get(5).text();
					listResult.novels.add(novel);
				}
				if (listResult.novels.size() > 1) {
					// The last pager link's page parameter is taken as the final page, or 1 if
					// absent or blank, and the current tag's page parameter is the current page.
					// If the last link has page 12 and the tag has page 3, page=3 in the tag
					// becomes page=4.
					Element last = doc.select("div.pages a").last();
					if (last != null) {
						Uri uri = Uri.parse(last.absUrl("href"));
						String page = uri.getQueryParameter("page");
						int t1 = page == null || page.trim().length() <= 0 ? 1 : Integer.parseInt(page);
						uri = Uri.parse(currentTag);
						page = uri.getQueryParameter("page");
						int t2 = page == null || page.trim().length() <= 0 ? 1 : Integer.parseInt(page);
						if (t2 + 1 <= t1)
							listResult.nextpageurl = currentTag.replaceFirst("page=\\d+", "page=" + (t2 + 1));
					}
				}
			} else {
				// Third layout: div.book entries whose own text is the intro and whose first link
				// gives the name, URL and cover. The same id-based URL rule applies.
				elements = doc.select("div.mian > div.book");
				if (elements.size() > 0) {
					for (Element element : elements) {
						Novel novel = new Novel(this);
						novel.intro = element.ownText();

						Element title = element.select("a").first();
						if (title != null) {
							novel.name = title.ownText();

							Uri uri = Uri.parse(title.absUrl("href"));
							List<String> segs = uri.getPathSegments();
							if (segs != null && segs.size() >= 2) {
								String dir, tid = segs.get(1);
								if (tid.length() > 3)
									dir = tid.substring(0, tid.length() - 3);
								else
									dir = "0";
								novel.url = "http://www.zhaishu8.com/xiaoshuo/" + dir + "/" + tid
										+ "/Index.shtm";

								Element img = element.select("a > img").first();
								if (img != null)
									novel.cover = img.absUrl("src");

								listResult.novels.add(novel);
							}
						}
					}
					if (listResult.novels.size() > 1) {
						// Uses the same next-page rule as the second layout, but with the div.fy
						// pager and the pageid parameter.
						Element last = doc.select("div.fy a").last();
						if (last != null) {
							Uri uri = Uri.parse(last.absUrl("href"));
							String page = uri.getQueryParameter("pageid");
							int t1 = page == null || page.trim().length() <= 0 ? 1 : Integer.parseInt(page);
							uri = Uri.parse(currentTag);
							page = uri.getQueryParameter("pageid");
							int t2 = page == null || page.trim().length() <= 0 ? 1 : Integer.parseInt(page);
							if (t2 + 1 <= t1)
								listResult.nextpageurl = currentTag.replaceFirst("pageid=\\d+", "pageid=" + (t2 + 1));
						}
					}
				}
			}
		}
	}

	@Override
	protected void parseChapterList(Document doc, String tag, SiteResponse response,
			String tid, List<ChapterLink> chapterList, FetchStatus fetchStatus) {
		// Chapter links keep the book tag's host when the tag used the other listed host;
		// otherwise they are moved to the mirror host.
		Elements elements = doc.select("div#BookText > ul > li > a");
		if (!elements.isEmpty()) {
			String host;
			if (Uri.parse(tag).getHost().equals("www.zhaishu.com"))
				host = "www.zhaishu.com";
			else
				host = "www.zhaishu8.com";
			for (Element element : elements) {
				ChapterLink chapterLink = new ChapterLink();
				chapterLink.name = element.text();
				chapterLink.url = replaceUrlHost(element.absUrl("href"), host);
				chapterList.add(chapterLink);
			}
		}
	}

	@Override
	protected SiteResponse fetchChapterList(String tag, String tid) throws IOException {
		// Requests always go to the mirror host. Only a 404 for a tag containing xiaoshuo is
		// retried with Html/Book in its place; any other failure is returned unchanged.
		String url = replaceUrlHost(tag, "www.zhaishu8.com");
		SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
		// older books live under a different path
		if (!response.isSuccessful() && response.code() == 404
				&& tag.contains("xiaoshuo"))
			response = execute(new SiteRequest.RequestBuilder().setUrl(
					url.replace("xiaoshuo", "Html/Book")).build());
		return response;
	}

	@Override
	public String getEncoding() {
		return "gb2312";
	}

	@Override
	protected String buildContentUrl(String tag) {
		return replaceUrlHost(tag, "www.zhaishu8.com");
	}

	@Override
	protected String buildSearchUrl(String tag) {
		// With three or more segments, the third is taken as the book id, so
		// /xiaoshuo/22/22762/Index.shtm becomes /book/22762/index.aspx; shorter paths only change
		// host.
		List<String> segs = Uri.parse(tag).getPathSegments();
		if (segs != null && segs.size() > 2)
			tag = "http://www.zhaishu8.com/book/" + segs.get(2) + "/index.aspx";
		else
			tag = replaceUrlHost(tag, "www.zhaishu8.com");
		return tag;
	}

	@Override
	public String getBookId(String tag) {
		String tid = null;
		// The four-segment /xiaoshuo/22/22762/Index.shtm gives segment 2, and the five-segment
		// Html/Book form gives segment 3, so both yield 22762. Fewer than three segments give
		// null.
		List<String> segs = Uri.parse(tag).getPathSegments();
		if (segs != null) {
			if (segs.size() > 4)
				tid = segs.get(3);
			else if (segs.size() > 2)
				tid = segs.get(2);
		}
		return tid;
	}

	@Override
	public String resolveUrl(String url) {
		List<String> segs = Uri.parse(url).getPathSegments();
		String dir, tid;
		// /book/ links, matched ignoring case, carry only the id, so the directory is derived as
		// in the search results. Other links already hold directory and id in segments 1 and 2.
		// Paths too short for either form give null.
		if (segs.size() < 2)
			return null;
		if (url.toLowerCase().contains("/book/")) {
			// For /book/22762/index.aspx, segment 1 is 22762 and the directory becomes 22.
			tid = segs.get(1);
			if (tid.length() > 3)
				dir = tid.substring(0, tid.length() - 3);
			else
				dir = "0";
		} else {
			if (segs.size() < 3)
				return null;
			tid = segs.get(2);
			dir = segs.get(1);
		}
		return "http://www.zhaishu8.com/xiaoshuo/" + dir + "/" + tid + "/Index.shtm";
	}

	@Override
	protected SiteRequest buildRequestFor(String url) throws IOException {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(RequestForm.class, new RequestFormAdapter());
		// Expects url to hold the JSON of a RequestForm, such as the one parseSearchResults stores
		// in nextpageurl, rather than a plain address.
		RequestForm requestForm = builder.create().fromJson(url, RequestForm.class);
		url = requestForm.url;

		List<FormParam> params = new ArrayList<FormParam>();
		// Each stored pair becomes a form field, in the order it was added.
		for (NameValuePair p : requestForm.pairs)
			params.add(new FormParam(p.name, p.value));

		return new SiteRequest.RequestBuilder().setUrl(url).addFormParams(params).build();
	}

	@Override
	public String transformUrl(String imageUrl, boolean entranceMode) {
		// Cover URLs are derived only in entrance mode; otherwise null is returned.
		// /xiaoshuo/22/22762/Index.shtm maps to BookImg/22/22762.jpg, the five-segment Html/Book
		// form uses segments 2 and 3, and shorter paths give null.
		if (entranceMode) {
			List<String> segs = Uri.parse(imageUrl).getPathSegments();
			if (segs != null) {
				if (segs.size() > 4)
					imageUrl = "http://www.zhaishu8.com/DownFiles/Book/BookImg/" + segs.get(2) + "/"
							+ segs.get(3) + ".jpg";
				else if (segs.size() > 2)
					imageUrl = "http://www.zhaishu8.com/DownFiles/Book/BookImg/" + segs.get(1) + "/"
							+ segs.get(2) + ".jpg";
				else
					imageUrl = null;
			} else
				imageUrl = null;
		} else
			imageUrl = null;
		return imageUrl;
	}
}
