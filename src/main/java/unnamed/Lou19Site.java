/*
 * Adapts one novel site to the NovelSite base class. Keyword searches are sent as a form request,
 * and the reply is parsed either as a result table or as a single book page into Novel records.
 * Category listings, chapter lists and chapter bodies are parsed from GBK-encoded HTML. URLs are
 * moved between the host given in a link, a fixed mirror host and that host's mobile subdomain.
 * Cover, index and search URLs are rebuilt from the numeric book id alone: the directory is the id
 * minus its last three digits. Content fetches try the mirror host first and retry on the mobile
 * host when the reply is not a chapter page.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.SiteRequest.RequestBuilder;

class Lou19Site extends NovelSite {

	Lou19Site(Context ctx, NovelSiteConfig cfg) {
		super(ctx, cfg);
	}

	@NonNull
	@Override
	protected String getSiteTag() {
		return "www.19lou.tw";
	}

	@NonNull
	@Override
	protected String getSiteName() {
		return "十九樓書包網";
	}

	@NonNull
	@Override
	protected String getBackupCookieHost() {
		// A fixed book index page on the same mirror host that search, chapter-list and content
		// URLs are rewritten to.
		return "http://www.aishula.com/html/18/18204/index.html";
	}

    @Override
    protected String parseTitle(Document tree, SiteResponse response, boolean getPageCount) {
        // 十九楼
        Element title = tree.select("div#TextTitle > span.booktitle").first();
        // Returns null when the title span is absent, so callers can tell a page without a book
        // title. Otherwise a fixed Chinese suffix is cut from the title and the result trimmed.
        if (title == null)
            return null;
        else
            return title.text().replace("全文免费阅读", "").trim();
    }

	@Override
	protected void search(int searchIndex, @NonNull String url, @NonNull String kw, boolean isFirstPage, @NonNull NovelPageResult result) throws IOException {
		Context ctx = getContext();
		// Only the first page's keyword goes through ChineseConverter; later pages send kw exactly
		// as given.
		String key = isFirstPage ? ChineseConverter.getInstance(ctx).convert(kw, false) : kw;

		String fullUrl = "http://www.aishula.com/modules/article/search.php";
		// Search index 2 searches by author; every other index, including 0 and 1, searches by
		// book name.
		String type = searchIndex == 2 ? "author" : "articlename";
		SiteRequest req = new RequestBuilder()
				.setUrl(fullUrl)
				.setReferrer(fullUrl)
                .addFormParam(new FormParam("searchtype", type), new FormParam("searchkey", key))
				.build();
		SiteResponse resp = execute(req);
		// A failed HTTP status is reported as message plus code, for example "Not Found (404)",
		// and no parsing is attempted.
		if (!resp.isSuccessful()) {
			result.err = true;
			result.errmsg = resp.message() + " (" + resp.code() + ")";
			return;
		}
		parseSearchResults(resp, result);
	}

	@Override
	protected void parseSearchResults(@NonNull SiteResponse response, @NonNull NovelPageResult result) {

		Document tree = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element blockDiv = tree.select("div.block > div.blockcontent").first();
        // When this notice block is present, its text becomes the error message and no results are
        // parsed, even if a table is also on the page.
        if (blockDiv != null) {
            result.err = true;
            result.errmsg = blockDiv.text();
            return;
        }

        Novel novel;
        Elements trList = tree.select("div#content > table.grid > tbody > tr");
		if (trList.size() > 0) {
			// multi novels in the page
			trList.remove(0);
			Pattern pat = Pattern.compile("xs(\\d+).html");
			for (Element tr : trList) {
				novel = new Novel(this);
				Element td = tr.child(0);
				Elements aList = td.select("a");
				Element a = aList.first();
				if (a != null) {
					novel.name = a.text();
					String url = a.absUrl("href");
					Matcher m = pat.matcher(url);
					// Rows whose link has no xs<digits>.html id are skipped entirely, so they add
					// no partly filled novel.
					if (m.find()) {
						String id = m.group(1);
                        String dir;
                        // The directory is the id without its last three digits. Id 18204 gives
                        // dir 18, and a short id such as 742 gives dir 0. Both the cover and the
                        // index URL are built from it.
                        if (id.length() > 3)
                            dir = id.substring(0, id.length() - 3);
                        else
                            dir = "0";
						novel.cover = "http://www.aishula.com/files/article/image/" +
								dir + "/" + id + "/" + id + "s.jpg";
						novel.url = "http://www.aishula.com/html/" + dir + "/" + id + "/index.html";
						novel.intro = tr.child(1).text();
						novel.author = tr.child(2).text();
						novel.update = tr.child(4).text();
						result.novels.add(novel);
					}
				}
			}

			if (result.novels.size() > 1) {
				// next page
				Element npbtn = tree.select("div.pagelink > a.next").first();
				if (npbtn == null)
					npbtn = tree.select("div.pagelink > a").last();
				if (npbtn != null && npbtn.absUrl("href").equals(response.getFinalUrl())) npbtn = null;
				if (npbtn != null && !npbtn.text().trim().equals("1"))
					result.nextpageurl = npbtn.absUrl("href");
			}
		} else {
			// single novel in the page
            Element infoTable = tree.select("div.sf-mainbox > div.body > table > tbody > tr > td > table > tbody").first();
            if (infoTable == null)
                return;
            Elements trChildren = infoTable.children();
            if (trChildren.size() == 0)
                return;
            novel = new Novel(this);
            // The last heading link holds both the book name and its index URL.
            Element title = tree.select("div.sf-mainbox > div.head > h1 > a").last();
            if (title == null)
                return;
            else {
                novel.name = title.text();
                novel.url = title.absUrl("href");
            }
            Element tr0;
            Elements tdList;
            Element td;
            tr0 = infoTable.child(0);
            tdList = tr0.select("td[nowrap] > table > tbody");
            Element infoBlock = tdList.first();
            if (infoBlock == null)
                return;
            // The second child of the info block holds a row table. Row 0 has the category in cell
            // 1 and the update in cell 5, and row 1 has the author in cell 5. Each cell is read
            // only when the row has enough children.
            tdList = infoBlock.child(1).select("table > tbody > tr");
            if (tdList.size() == 0)
                return;
            Element tdChild1 = tdList.get(0);
            if (tdChild1.children().size() > 1) {
                td = tdChild1.child(1);
                novel.category = td.text();
                if (tdChild1.children().size() > 5) {
                    td = tdChild1.child(5);
                    novel.update = td.text();
                }
            }
            Element tdChild2 = tdList.get(1);
            if (tdChild2.children().size() > 5) {
                td = tdChild2.child(5);
                novel.author = td.text();
            }
            // The third row of the info table holds the summary block, whose fixed label prefix is
            // stripped from the intro text.
            td = trChildren.get(2);
            Element des = td.select("div#CrbsSum").first();
            if (des != null)
                novel.intro = des.text().replace("【作品簡介】\ufe30", "").trim();
            Element coverImg = infoTable.select("img.picborder").first();
            if (coverImg != null)
                novel.cover = coverImg.absUrl("src");
            result.novels.add(novel);
		}
	}

	@Override
	protected void parseContent(@NonNull String bookUrl, @NonNull String url, @NonNull SiteResponse response,
									   boolean explicitPageMode, boolean noCache, boolean checkVolume,
									   @NonNull ChapterContent result, String fontFamily, @NonNull ContentResult error)
			throws IOException {

		Document tree = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		Elements body = tree.select("div#booktext");
		// Chapter text is taken from div#booktext, else div#nr1. With neither present, the page is
		// flagged as unexpected rather than reported as an HTTP error.
		if (body.isEmpty()) {
			body = tree.select("div#nr1");
			if (body.isEmpty()) {
				error.unexpected = true;
				return;
			}
		}

		StringBuilder sb = new StringBuilder(4096);
		// Each matched element is cleaned and its images fixed in place before its HTML is taken.
		// NUL characters are then removed, and each element is followed by a line break.
		for (Element e : body) {
			cleanElement(e, true);
			fixImages(e, url, explicitPageMode, noCache, fontFamily, result, true);
			String content = e.html().replace("\0", "");
			sb.append(content);
			sb.append("<br/>");
		}
		result.content = sb.toString();
	}

	@Override
	protected void parseNovelList(@NonNull String url, @NonNull Document tree, @NonNull SiteResponse response, @NonNull NovelListResult result) {
		Elements trList = tree.select("div.body > table.sf-grid > tbody > tr");
        // An empty table leaves the result untouched, with no novels and no next-page URL.
        if (trList.isEmpty())
            return;

        Pattern pat = Pattern.compile("xs(\\d+).html");
        Novel novel;
        Element td;
        // Columns differ from search results: 0 is the category with square brackets removed, 1
        // the link, 2 the intro, 4 the author and 5 the update. The directory is derived from the
        // id the same way as in search.
        for (Element tr : trList) {
            novel = new Novel(this);
            td = tr.child(0);
            novel.category = td.text().replaceAll("\\[|\\]", "");
            td = tr.child(1);
            Elements aList = td.select("a");
            Element a = aList.first();
            if (a == null)
                continue;
            novel.name = a.text();
            String aUrl = a.absUrl("href");
            Matcher m = pat.matcher(aUrl);
            if (m.find()) {
                String id = m.group(1);
                int count = id.length();
                String dir;
                if (count > 3)
                    dir = id.substring(0, count - 3);
                else
                    dir = "0";
                novel.cover = "http://www.aishula.com/files/article/image/" +
                        dir + "/" + id + "/" + id + "s.jpg";
                novel.url = "http://www.aishula.com/html/" + dir + "/" + id + "/index.html";
                novel.intro = tr.child(2).text();
                novel.author = tr.child(4).text();
                novel.update = tr.child(5).text();
                result.novels.add(novel);
            }
        }

        // Same next-page rule as in search results, but applied as soon as one novel was found.
        if (result.novels.size() > 0) {
            // next page
            Element npbtn = tree.select("div.pagelink > a.next").first();
            if (npbtn == null)
                npbtn = tree.select("div.pagelink > a").last();
            if (npbtn != null && npbtn.absUrl("href").equals(response.getFinalUrl())) npbtn = null;
            if (npbtn != null && !npbtn.text().trim().equals("1"))
                result.nextpageurl = npbtn.absUrl("href");
        }
	}

	@Override
	protected void parseChapterList(@NonNull Document tree, @NonNull String novelUrl, @NonNull SiteResponse response,
									String refererUrl, @NonNull List<ChapterLink> result, @NonNull FetchStatus status) {
		Element div = tree.select("div#BookText > dl").first();
        if (div == null)
            return;
		Elements children = div.children();
		// Children of the dl are both heading entries and chapter entries, kept in page order.
		if (children.isEmpty())
			return;

		ChapterLink lk;
        // Chapter links get the host of novelUrl, so chapters are fetched from whichever host the
        // book index was loaded from.
        String h = Uri.parse(novelUrl).getHost();
        for (Element chi : children) {
			lk = new ChapterLink();
			Element a = chi.select("a").first();
			if (a == null) {
				// Children without a link are kept only when their id is NclassTitle, as a named
				// entry with no URL. Every other link-less child is skipped.
				if (chi.hasAttr("id") && chi.attr("id").equals("NclassTitle")) {
					lk.name = chi.text().trim();
				} else {
					continue;
				}
			} else {
				lk.name = a.text().trim();

                String aUrl = replaceUrlHost(a.absUrl("href"), h);
				lk.url = aUrl;
			}
			result.add(lk);
		}
	}

	@Override
	public String getEncoding() {
		// Pages on this site are decoded as GBK.
		return "gbk";
	}

	@Override
	protected String buildChapterUrl(@NonNull String url) {
		// Chapter-list URLs go through replaceHost with an http scheme and the mirror host, while
		// content URLs below only have their host replaced.
		return replaceHost(url, "http", "www.aishula.com");
	}

    @Override
    protected String buildContentUrl(@NonNull String url) {
        return replaceUrlHost(url, "www.aishula.com");
    }

	@Override
	protected String buildSearchUrl(@NonNull String url) {
		// A recognised id gives the mobile host's xs<id>.html page; otherwise the URL is returned
		// unchanged.
		String bookId = getBookId(url);
		return bookId != null ? "http://m.aishula.com/xs" + bookId + ".html" : url;
	}

	@Override
	public String getBookId(@NonNull String url) {
		Uri uri = Uri.parse(url);
		// cover: http://www.aishula.com/files/article/image/18/18204/18204s.jpg
		// url: http://www.aishula.com/html/18/18204/index.html
        String val = uri.getQueryParameter("aid");
        // For /html/18/18204/index.html the segments are html, 18, 18204 and index.html, so
        // segment 2 gives id 18204. Null is returned when an aid value is present or fewer than
        // three segments exist.
        if (val == null || val.length() == 0) {
            List<String> args = uri.getPathSegments();
            if (args != null && args.size() > 2)
                return args.get(2);
        }
        return null;
	}

	@Override
	public String resolveUrl(@NonNull String url) {
		Uri uri = Uri.parse(url);
		List<String> args = uri.getPathSegments();
		String category, bookId;
		String last = uri.getLastPathSegment();
		// Three forms are accepted. A last segment xs18204.html gives id 18204 and a derived
		// category. A path /html/18/18204/... takes category 18 and id 18204 directly. Anything
		// else falls back to the id query parameter.
		if (last != null && last.startsWith("xs") && last.endsWith(".html")) {
			bookId = last.replace("xs", "").replace(".html", "");
			category = null;
		} else {
			if (args.size() >= 3) {
				bookId = args.get(2);
				category = args.get(1);
			} else {
				bookId = uri.getQueryParameter("id");
				category = null;
			}
		}
		if (bookId == null)
			return null;

		// The derived category is the id minus its last three digits, or 0 for ids of three digits
		// or fewer, the same rule used when parsing search results.
		if (category == null) {
			category = "0";
			int count = bookId.length();
			if (count > 3)
				category = bookId.substring(0, count - 3);
		}
		return "http://www.aishula.com/html/" + category + "/" + bookId + "/index.html";
	}

	@Override
	public String transformUrl(@NonNull String url, boolean flag) {
        Uri uri = Uri.parse(url);
        // cover: http://www.aishula.com/files/article/image/18/18204/18204s.jpg
        // url: http://www.aishula.com/html/18/18204/index.html
        String val = uri.getQueryParameter("aid");
        // The cover path reuses segments 1 and 2, so /html/18/18204/index.html becomes
        // files/article/image/18/18204/18204s.jpg on the mirror host. flag is not used.
        if (val == null || val.length() == 0) {
            List<String> args = uri.getPathSegments();
            if (args != null && args.size() > 2)
                return "http://www.aishula.com/files/article/image/" +
                        args.get(1) + "/" + args.get(2) + "/" + args.get(2) + "s.jpg";
        }
        return null;
	}

    @Override
    protected SiteResponse fetchVerified(@NonNull String referer, @NonNull String url, @NonNull String bookUrl) throws IOException {
        String urlx = buildContentUrl(url);
        SiteResponse resp = execute(new RequestBuilder().setUrl(urlx).build());
        // Only a 200 reply is examined; a null reply or any other status is returned to the caller
        // unchanged.
        if (resp != null && resp.code() == 200) {
            String uri = resp.getFinalUrl();
            // A final URL that does not end in .html, or that ends in index.html, is not a chapter
            // page. The retry uses the original url, not the rewritten urlx.
            if (!uri.endsWith(".html") || uri.endsWith("index.html")) {
                // 已跳转，改用 m. 域名重新请求
                urlx = replaceUrlHost(url, "m.aishula.com");
                resp = execute(new RequestBuilder().setUrl(urlx).build());
            }
        }
        return resp;
    }
}
