/*
 * Adapts the generic NovelSite to one novel site: it builds search URLs, fetches pages and parses
 * search results, novel lists, titles, chapter lists and chapter text with jsoup selectors. Every
 * fetch path here (chapter list, paged URL, raw, verified chapter) goes through
 * fetchFollowingRedirect, so a script-based interstitial page is followed before any parsing
 * happens. Book links found in search and list pages are rewritten from /book/ to /list/ paths,
 * and resolveUrl maps book, list or chapter URLs to the list page. Cookies are required, and a
 * pf=pc entry is added to the map passed to addHeaders.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * 17k小说网
 *
 * http://www.17k.com/book/2910405.html
 * ("book", "2910405.htm")
 */
class Novel17kSite extends NovelSite {

	Novel17kSite(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "www.17k.com";
	}

	@Override
	protected String getSiteName() {
		return "17K 小說網";
	}

	@Override
	protected String getBackupCookieHost() {
		// Returns a fixed chapter-list page rather than a bare host.
		return "http://www.17k.com/list/605997.html";
	}

	@Override
	protected SiteResponse fetchChapterList(final String bookUrl, final String bookId) throws IOException {
		// The book URL is first turned into a chapter-list URL by the inherited buildChapterUrl,
		// then fetched with the interstitial followed.
		String url = buildChapterUrl(bookUrl);
		return fetchFollowingRedirect(url);
	}

	@Override
	protected SiteResponse fetchUrl(String url, int pageindex, String lastpageFormat) throws IOException {
		// The page index is applied to the URL by the inherited rewriteUrlPage before fetching.
		url = rewriteUrlPage(url, pageindex);
		return fetchFollowingRedirect(url);
	}

	@Override
	public String getEncoding() {
		// Also used as the charset name for URLEncoder in search and next-page building; Java
		// resolves "utf8" as an alias of UTF-8.
		return "utf8";
	}

	@Override
	protected String buildSearchUrl(String oldSearchUrl) {
		// Any URL whose id is found maps to the h5 host's book page, e.g. /book/2910405.html gives
		// id 2910405 and the h5 path /book/2910405.html; a null id returns the input unchanged.
		String bookId = getBookId(oldSearchUrl);
		if (bookId != null) {
			return "http://h5.17k.com/book/" + bookId + ".html";
		} else {
			return oldSearchUrl;
		}
	}

	@Override
	public String getBookId(String originBookUrl) {
		// Takes the last path segment and strips ".html", so /list/605997.html yields 605997; a
		// segment without ".html" comes back as is.
		Uri uri = Uri.parse(originBookUrl);
		String id = uri.getLastPathSegment();
		return id.replace(".html", "");
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

	@Override
	protected void addHeaders(Map<String, String> cookies) {
		// The pf=pc entry goes into the map the caller passes in, which the parameter name marks
		// as cookies.
		cookies.put("pf", "pc");
	}
	 
	@Override
	protected SiteResponse fetchRaw(final String oldUrl) throws IOException {
		// Raw fetches also follow the interstitial, so callers always see the final page.
		return fetchFollowingRedirect(oldUrl);
	}

	// Follows the script-based redirect page that the site serves instead of an HTTP redirect
	private SiteResponse fetchFollowingRedirect(final String oldUrl) throws IOException {
		// The first request carries no referrer; only the follow-up request sets one.
		SiteRequest request = new SiteRequest.RequestBuilder().setUrl(oldUrl).build();
		SiteResponse response = execute(request);
		if (response.isSuccessful()) {
			final String responseText = response.getBodyString();
			// The body is scanned for the script target only when this marker text is present, so
			// normal pages are returned after a single request.
			if (responseText.contains("如果页面没有自动跳转")) {
				Pattern pattern = Pattern.compile("window.location=\"([^\"]+)\";");// window.location="/book/2473145.html"
				Matcher matcher = pattern.matcher(responseText);
				if (matcher.find()) {
					String path = matcher.group(1);
					String scheme = response.getScheme();
					String host = response.getHost();
					String url = scheme + "://" + host + path;
					// The original URL is sent as referrer on the second request.
					request = new SiteRequest.RequestBuilder().setUrl(url).setReferrer(oldUrl).build();
					response = execute(request);
				}
			}
		}
		// Only one hop is followed; a failed first response, a missing marker or no script match
		// all return the first response unchanged.
		return response;
	}

	@Override
	public String resolveUrl(final String url) {
		String bookId = null;
		String listurl = null;
		// Recognises /book/<id>.htm(l) and /list/<id>.htm(l) (first segment compared
		// case-insensitively) and /chapter/<id>/..., returning the list page URL for that id or
		// null for anything else.
		final List<String> segments = Uri.parse(url).getPathSegments();
		final int nsegments = segments.size();
		if (nsegments >= 2) {
			String sg = segments.get(0);
			if (sg.equalsIgnoreCase("book") || sg.equalsIgnoreCase("list")) {
				sg = segments.get(1);
				// Lowercasing lets ".HTML" match too; find() means both "2910405.html" and
				// "2910405.htm" yield 2910405.
				sg = sg.toLowerCase();
				Pattern p = Pattern.compile("(\\d+)\\.htm");
				Matcher m = p.matcher(sg);
				if (m.find()) {
					bookId = m.group(1);
				}
			} else if (sg.equalsIgnoreCase("chapter")) {
				// For chapter URLs the second segment is taken as the id with no digit check, e.g.
				// /chapter/2673205/46717195.html gives 2673205.
				bookId = segments.get(1);
			}
		}
		if (bookId != null) {
			listurl = "http://www.17k.com/list/" + bookId + ".html";
		}
		return listurl;
	}

	@Override
	protected void search(int rtype, String retrieval, String oldkeyword, boolean s2tChecked, NovelPageResult pageResult) throws IOException {
		Context context = getContext();
		// When s2tChecked is set the keyword is first run through ChineseConverter before
		// encoding.
		if (s2tChecked) {
			ChineseConverter s2t = ChineseConverter.getInstance(context);
			oldkeyword = s2t.convert(oldkeyword, false);
		}
		final String encodedKeyword = URLEncoder.encode(oldkeyword, getEncoding());

		String url;
		// rtype 1 selects c.st=1; every other value selects c.st=2.
		if (rtype == 1) {
			url = "http://search.17k.com/search.xhtml?c.st=1&c.q=" + encodedKeyword;
		} else {
			url = "http://search.17k.com/search.xhtml?c.st=2&c.q=" + encodedKeyword;
		}
		SiteRequest rq = new SiteRequest.RequestBuilder().setUrl(url).build();
		SiteResponse response = execute(rq);
		
		// A failed request sets err with a message such as "Not Found (404)" and skips parsing.
		if (!response.isSuccessful()) {
			pageResult.err = true;
			pageResult.errmsg = response.message() + " (" + response.code() + ")";
		} else {
			parseSearchResults(response, pageResult);
		}
	}

	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
		final String pageUrl = response.getFinalUrl();
		final String responseText = response.getBodyString();

		final Document doc = HtmlParser.parse(responseText, pageUrl);

		// A div.notext element marks an empty result page; in that case no novels and no next-page
		// URL are added.
		final Element nonoveltip = doc.select("div.notext").first();
		if (nonoveltip == null) {
			// 搜索状态-有小说
			final Elements tables = doc.select("div.search-list > div.textlist");
			if (tables.size() > 0) {
				// The cover is taken from the raw HTML of div.textleft, capturing the first img
				// src attribute.
				final Pattern imgpattern = Pattern.compile("<img\\s*src=\"(.+?)\"[^>]+>");
				final Pattern datepattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");

				for (Element table : tables) {
					final Element div = table.select("div.textmiddle > dl").first();
					if (div != null) {
						final Element novellink = div.select("dt > a").first();
						if (novellink != null) {
							final Novel novel = new Novel(this);
							novel.name = novellink.text();
							// Points the novel at its chapter-list page instead of its book page.
							String url = novellink.attr("href").replace("/book/", "/list/");
							novel.url = url;

							// 作品介绍
							final Element intro = div.select("dd > ul > li:not(.bq10) > p").first();
							if (intro != null) {
								novel.intro = intro.text();
							}
							// 最后更新日期
							final Element updatetime = div.select("dd > ul > li > cite").first();
							if (updatetime != null) {
								// Keeps only the first date-like run, e.g. "2017-01-12" from the
								// cite text; with no such run the whole text is kept.
								final Matcher matcher = datepattern.matcher(updatetime.text());
								if (matcher.find()) {
									novel.update = matcher.group();
								} else {
									novel.update = updatetime.text();
								}
							}

							// 作品作者
							final Element author = div.select("dd > ul > li.bq > span.ls").first();
							if (author != null) {
								// Strips the "作者：" label, so "作者：X" becomes "X".
								novel.author = author.text().replace("作者：", "");
							}
							// 作品分类
							final Element category = div.select("dd > ul > li.bq > span:contains(类别)").first();
							if (category != null) {
								// Strips the "类别：" label, e.g. "类别：原创-科幻" becomes "原创-科幻".
								novel.category = category.text().replace("类别：", "");
							}

							final Element vip = div.select("li > b.vip").first();
							if (vip != null) {
								novel.vip = true;
							}

							// 封面图
							final Element imgdiv = table.select("div.textleft").first();
							if (imgdiv != null) {
								final Matcher matcher = imgpattern.matcher(imgdiv.outerHtml());
								if (matcher.find()) {
									novel.cover = matcher.group(1);
								}
							}
							pageResult.novels.add(novel);
						}
					}
				}

				// A next-page link is only looked for when more than one novel was parsed, so a
				// single-hit page never gets a nextpageurl.
				if (pageResult.novels.size() > 1) {
					// 提取下一页链接, 如: <a href="/search.xhtml?&c.st=1&c.q=新書&page=412"
					// title="下一页" class="down" style="margin-left:3px;">下一页</a>
					final Element pagebar = doc.select("div.page > a:contains(下一)").first();
					if (pagebar != null) {// <a href="/search.xhtml?&c.st=1&c.q=炼气万年&c.t=0&page=2"
											// title="第2页">2</a>
						try {
							// Uri parse断章取义, 需要转义%
							final Uri uri = Uri.parse(pagebar.attr("href"));
							final Uri pageUri = Uri.parse(pageUrl);
							// A relative href has no scheme or host, so both fall back to those of
							// the fetched page.
							final String scheme = uri.getScheme() != null ? uri.getScheme() : pageUri.getScheme();
							final String host = uri.getHost() != null ? uri.getHost() : pageUri.getHost();
							final String path = uri.getPath();
							final StringBuilder sb = new StringBuilder();
							sb.append(scheme).append("://").append(host).append(path).append("?");
							int param = 0;
							// The query is rebuilt from the parsed names; getQueryParameterNames
							// keeps first-seen order and collapses repeated names, and
							// getQueryParameter returns decoded values, so c.q is re-encoded with
							// getEncoding while other values are appended as decoded.
							for (String parameterName : uri.getQueryParameterNames()) {
								// Puts "&" before every parameter except the first.
								if (param++ > 0)
									sb.append("&");
								if ("c.q".equals(parameterName)) {
									String value = URLEncoder.encode(uri.getQueryParameter(parameterName), getEncoding());
									sb.append(parameterName).append("=").append(value);
								} else {
									sb.append(parameterName).append("=").append(uri.getQueryParameter(parameterName));
								}
							}
							pageResult.nextpageurl = sb.toString();
						} catch (UnsupportedEncodingException ignore) {
						}
					}
				}
			}
		}
	}

	@Override
	protected void parseContent(String bookUrl, String currentUrl, SiteResponse response, boolean nosound, boolean nobr, boolean nohtml, ChapterContent chapterResult, String lastUrl, ContentResult contentResult) throws IOException {
		final String pageurl = response.getFinalUrl();
		// A final URL containing "vipChapter" means the read was redirected to a paid page; only
		// the vip flag is set and chapterResult is left untouched.
		if (pageurl.contains("vipChapter")) {
			contentResult.vip = true;
			return;
		} 
					
		final String responseText = response.getBodyString();
		final Document doc = HtmlParser.parse(responseText, pageurl);
		boolean forcedSdContent = false;
		// <div id="readAreaBox" class="readAreaBox content">
		Element content = doc.select("div#readAreaBox > div#chapterContent").first();
		if (content == null) {
			content = doc.select("div.readAreaBox > div.p").first();
		}
		if (content == null) {
			content = doc.select("div.content").first();
			if (content != null) {
				forcedSdContent = true;
			}
		}
		// 章节正文
		String text = null;
		if (content != null) {
			// Recommendation, recent-read, QR code and style blocks are removed before the
			// inherited cleanElement and fixImages run on what is left.
			content.select("div#authorSpenk").remove();
			content.select("div#hotRecommend").remove();
			content.select("p.recent_read").remove();
			content.select("div.like_box").remove();
			content.select("div[class^=ct]").remove();
			content.select("style").remove();
			content.select("div.qrcode").remove();
			cleanElement(content, true);
			fixImages(content, currentUrl, nosound, nobr, lastUrl, chapterResult, true);
			String add = "";
			if (forcedSdContent) {
				add = "<br/><br/>此文章為VIP文章, 請至網站本身閱讀";
			}
			text = content.html() + add;
			chapterResult.content = text;
		} else {
			// Second fallback: the bookchapterContent block, with the vip_reg_tit block appended
			// after two line breaks when present.
			final Element pb = doc.select("div#bookchapterContent").first();
			if (pb != null) {
				StringBuilder sb = new StringBuilder(4096);
				sb.append(pb.html());
				
				final Element likeTutor = doc.select("div.vip_reg_tit").first();
				if (likeTutor != null) {
					sb.append("<br/><br/>").append(likeTutor.html());
				}
				
				text = sb.toString();
				chapterResult.content = text;
			} else {
				// <ul id="loginBox">
				final Element login = doc.select("ul#loginBox").first();
				// With no content block at all, a login box marks the chapter as vip; any other
				// page is flagged unexpected.
				if (login != null) {
					contentResult.vip = true;
				} else {
					contentResult.unexpected = true;
				}
			}
		}
	}
	
	@Override
	protected void parseNovelList(String searchUrl, Document doc, SiteResponse response, NovelListResult listResult) {
		
//		<div class="textlist">
//          <div class="textleft">
//                <img src="http://cdn.17k.com/img/b/96/967269/academic.jpg" width="100" height="120" alt="光影手記" onerror="javascript:this.src='http://cdn.17k.com/img/b/96/967269/20160619024616_s.jpg'" />
//            </div>
//            <div class="textmiddle">
//                <dl>
//                  <dt>
//                        <a title="光影手記" target="_blank" href="/book/2673205.html" class="blue">光影手記</a>
//                    </dt>
//                    <dd><b class="cover">签约作者</b>&nbsp;<b class="qy">已签约</b></dd>
//                    <dd>
//                        <ul>
//                            <li class="bq10"><p>“妈妈……”〖科幻小说网〗 （小动物扑过妈妈的怀抱） “乖……” 脚踏乱尘去，心随落花归(深度科幻，硬核中文科幻小说)
//那东西可以构建，也可以拆除。
//在这个世界上，只有那东西才能对阿瑟小说们做到善的拒绝、挑剔……</p></li>
//                            <li class="bq"><span class="ls">作者：</span><span class="ls">类别：原创-科幻</span></li>
//                            <li class="bq"><span class="ls">阅读：<i>4586</i></span><span class="ls">字数：<i>114916</i></span></li>
//                            <li><span>最后更新：</span><cite><a target="_blank" title="第十七章 妈妈" href="/chapter/2673205/46717195.html">第十七章 妈妈</a></cite></li>
//                            <li><b class="vip">VIP</b><cite>2017-01-12</cite></li>
//                        </ul>
//                        <span class="holmSpan"></span>
//                    </dd>
//                </dl>
//            </div>
//        </div>
		

		final Pattern invalidDatePattern = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		// One matcher is created with empty input and reset on each novel's update text instead of
		// compiling per item.
		Matcher m_invalidDate = invalidDatePattern.matcher("");

		// List pages use the alltext* class names, unlike the textlist layout of search results.
		final Elements novels = doc.select("div.search-list > div.alltextlist");
		if (!novels.isEmpty()) {
			for (Element novel : novels) {
				Element div = novel.select("div.alltextmiddle > dl").first();
				if (div != null) {
					final Element a = div.select("dt > a").first();
					if (a != null) {
						final Novel newNovel = new Novel(this);
						newNovel.name = a.text();
						String href = a.attr("href").replace("/book/", "/list/");
						newNovel.url = href;
						
						Element aqy = div.select("b.qy").first();
						// A b.qy element sets vip, and a b.vip element further down sets it too;
						// either one is enough.
						if (aqy != null) {
							newNovel.vip = true;
						}

						// 作品介绍
						final Element intro = div.select("dd > ul > li:not(.bq10) > p").first();
						if (intro != null) {
							newNovel.intro = intro.text();
						}
						// 最后更新日期
						final Element updatetime = div.select("dd > ul > li > cite").first();
						if (updatetime != null) {
							if (m_invalidDate.reset(updatetime.text()).find()) {
								newNovel.update = m_invalidDate.group();
							} else {
								newNovel.update = updatetime.text();
							}
						}
						
						// 作品作者
						final Element author = div.select("dd > ul > li.bq > span.ls").first();
						if (author != null) {
							newNovel.author = author.text().replace("作者：", "");
						}
						// 作品分类
						final Element category = div.select("dd > ul > li.bq > span:contains(类别)").first();
						if (category != null) {
							newNovel.category = category.text().replace("类别：", "");
						}
						
						final Element aVip = div.select("li > b.vip").first();
						if (aVip != null) {
							newNovel.vip = true;
						}
						
						// Here the cover comes straight from the img src attribute, not from a
						// regex over HTML as in parseSearchResults.
						Element img = novel.select("div.alltextleft > a > img").first();
						if (img != null) {
							newNovel.cover = img.attr("src");
						}
						
						listResult.novels.add(newNovel);
					}
				}
			}
		
			// As in search parsing, the next-page link is only taken when more than one novel was
			// added.
			if (listResult.novels.size() > 1) {
				// 提取下一页链接, 如: <a href="/search.xhtml?&c.st=1&c.q=新書&page=412"
				// title="下一页" class="down" style="margin-left:3px;">下一页</a>
				final Element pagebar = doc.select("div.page > a:contains(下一)").first();
				if (pagebar != null) {// <a href="/search.xhtml?&c.st=1&c.q=炼气万年&c.t=0&page=2"
										// title="第2页">2</a>
					String nexturl = pagebar.attr("href");
					// The href is stored as found, possibly relative, without the scheme, host or
					// c.q rebuilding done in parseSearchResults.
					listResult.nextpageurl = nexturl;
					return;
				}
			}
		}
		
		return;
	}

	@Override
	protected String parseTitle(final Document doc, final SiteResponse response, final boolean nocache) {
		
		// Returns the trimmed h1.Title text, or null when the page has no such heading.
		final Element h1 = doc.select("h1.Title").first();
		if (h1 != null) {
			final String title = h1.text().trim();
			return title;
		}
		
		return null;
	}

	@Override
	protected void parseChapterList(final Document doc, final String oldBookId, final SiteResponse response, final String title, final List<ChapterLink> chapters, final FetchStatus status) {
		final Context context = getContext();
		
		// Two layouts are handled: dl.Volume blocks, or else paired div.tit / div.con blocks; if
		// neither is present, chapters is left unchanged.
		final Elements volumes = doc.select("dl.Volume");
		
		if (!volumes.isEmpty()) {
			for (Element volume : volumes) {
				Element span = volume.select("dt > span.tit").first();
				if (span != null) {
					String volumeTitle = span.text().trim();
					// A volume heading is added as a ChapterLink with a name and no url, ahead of
					// its chapters.
					ChapterLink chapter = new ChapterLink();
					chapter.name = volumeTitle;
					chapters.add(chapter);
				}

				Elements links = volume.select("dd > a");// <a href="/chapter/2910405/43831527.html" target="_blank">第一章 （1）</a>
				if (!links.isEmpty()) {
					for (Element a : links) {
						ChapterLink chapter = new ChapterLink();
						chapter.name = a.text().trim();
						chapter.url = a.attr("href");
						Element vip = a.select("span.vip").first();
						// Each chapter link is marked vip when it contains a span.vip.
						chapter.vip = vip != null; 
						chapters.add(chapter);
					}
				}
			}
		} else {
			final Elements celems = doc.select("div.directory_con > div.con");
			if (!celems.isEmpty()) {
				// Titles and containers are paired by position, so the i-th div.tit names the i-th
				// div.con.
				final Elements titles = doc.select("div.directory_con > div.tit");
				final int total = celems.size();
				for (int i = 0; i < total; i++) {
					final Element con = celems.get(i);
					// <ul class="cf">
					Elements lis = con.select("ul > li");
					// A container without list items is skipped, so its title is not added as an
					// empty heading.
					if (lis.size() == 0) {
						continue;
					}
					Element ctit = titles.get(i);
					ChapterLink chapter = new ChapterLink();
					chapter.name = ctit.text().trim();
					chapters.add(chapter);
					
					for (Element li : lis) {
						final Element a = li.select("a").first();
						if (a != null) {
							ChapterLink link = new ChapterLink();
							link.url = a.attr("href");
							Element em = li.select("em").first();
							if (em != null) {
								// The em marker is removed before reading the li text, so it is
								// kept out of the chapter name and only sets vip.
								em.remove();
								link.vip = true;
							}
							link.name = li.text().trim();
							chapters.add(link);
						}
					}
				}
			}
				
		}
	}
	
	@Override
	protected SiteResponse fetchVerified(String bookUrl, String chapterUrl, String lastpageFormat) throws IOException {
		// The chapter URL is rewritten by the inherited buildContentUrl before fetching with the
		// interstitial followed.
		chapterUrl = buildContentUrl(chapterUrl);
		return fetchFollowingRedirect(chapterUrl);
	}
	
}
