/*
 * Adapts a second novel site to the NovelSite base class, with cookies and a file cache turned on.
 * Searches send the keyword as a form parameter, and the reply is parsed either as a list of
 * result blocks or, when the search lands on one book, as that book's page; listings and chapter
 * lists are parsed from the same kinds of markup. Chapters can span several pages named like
 * 5909_2.html. getFileIndex reads the page number, buildPageUrl strips it, and rewriteUrl puts a
 * chosen one back. parseContent uses these through appendPageLinks to build a navigation bar and
 * the next-page URL around the chapter text. Book ids come from /book/<id>/ paths and also fix the
 * cover image path.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.SiteRequest.RequestBuilder;

class Qb23Site extends NovelSite {

	Qb23Site(Context ctx, NovelSiteConfig cfg) {
		super(ctx, cfg);
	}

	/**
	 * File caching and cookies are both switched on for this site, and 34 is the index it reports.
	 */
	@Override
	protected boolean useFileCache() {
		return true;
	}

	@Override
	public int getSiteIndex() { return 34; }

	@NonNull
	@Override
	protected String getSiteTag() {
		return "www.23qb.com";
	}

	@NonNull
	@Override
	protected String getSiteName() {
		return "鉛筆小說網";
	}

	@NonNull
	@Override
	protected String getBackupCookieHost() {
		return "https://www.23qb.com/book/5909/";
	}

	@Override
	protected boolean needsCookies() {
		return true;
	}

    @Override
    protected String rewriteUrl(String url, int pageIndex) {
        // pageIndex -1 leaves the URL untouched. Otherwise any page suffix is stripped first, page
        // 1 keeps the bare name, and page 3 turns 5909.html into 5909_3.html.
        if (pageIndex != -1) {
            url = buildPageUrl(url);
            if (pageIndex != 1)
                url = url.replace(".html", "_" + pageIndex + ".html");
        }
        return url;
    }

    @Override
    protected String parseTitle(Document tree, SiteResponse response, boolean getPageCount) {
        // 鉛筆小說
        Element title = tree.select("div.d_title > h1").first();
        // Null marks a page without a book title; single-book search results rely on this to
        // decide whether to add a novel.
        return title == null ? null : title.text().trim();
    }

	@Override
	protected void search(int searchIndex, @NonNull String url, @NonNull String kw, boolean isFirstPage, @NonNull NovelPageResult result) throws IOException {
		Context ctx = getContext();
		// Only the first page's keyword goes through ChineseConverter; later pages send kw exactly
		// as given.
		String key = isFirstPage ? ChineseConverter.getInstance(ctx).convert(kw, false) : kw;
		String searchUrl = "https://www.23qb.com/search.php";
        SiteRequest req = new RequestBuilder()
				.setUrl(searchUrl)
                .addFormParam(new FormParam("searchkey", key))
                .build();
		SiteResponse response = execute(req);
		// A failed status is reported as message plus code, for example "Forbidden (403)", with no
		// parsing.
		if (!response.isSuccessful()) {
			result.err = true;
			result.errmsg = response.message() + " (" + response.code() + ")";
			return;
		}
		parseSearchResults(response, result);
	}

	@Override
	protected void parseSearchResults(@NonNull SiteResponse response, @NonNull NovelPageResult result) {

        String htm = response.getBodyString();
		// A page containing the JavaScript-required text is flagged as verify before any parsing,
		// so the caller sees verify instead of an empty result.
		if (isVerifyPage(response)) {
			result.verify = true;
			return;
		}

		Novel novel;
		Document tree = HtmlParser.parse(htm, response.getFinalUrl());
        Elements searchList = tree.select("div#sitebox > dl");
        // No result blocks means the search went straight to a book page. Its final URL becomes
        // the novel URL, and each other field is read only if present.
        if (searchList.isEmpty()) {
            // 单本书页面
            String title = parseTitle(tree, response, false);
            if (title != null) {
                novel = new Novel(this);
                novel.name = title;
                novel.url = response.getFinalUrl();
                Element cover = tree.select("div#bookimg > img").first();
                if (cover != null)
                    novel.cover = cover.absUrl("src");
                Element desc = tree.select("div#bookintro > p").first();
                if (desc != null)
                    novel.intro = desc.text();
                Element author = tree.select("span.p_author > a").first();
                if (author != null)
                    novel.author = author.text();
                Element latestChapter = tree.select("ul > li#uptime > span").first();
                if (latestChapter != null)
                    novel.update = latestChapter.text();
                result.novels.add(novel);
            }
            return;
        }
		for (Element dl : searchList) {
            // Each dl block with an h3 link becomes one novel. The cover is read from the image's
            // _src attribute rather than src.
            Element link = dl.select("h3 > a").first();
            if (link == null)
                continue;
            else {
                novel = new Novel(this);
                novel.name = link.text().trim();
                novel.url = link.absUrl("href");
            }
            Element latestChapter = dl.select("h3 > span").first();
            if (latestChapter != null)
                novel.update = latestChapter.text().trim();
            Element classify = dl.select("dd.book_other > span").first();
            if (classify != null)
                novel.category = classify.text().trim();
            Element desc = dl.select("dd.book_des").first();
            if (desc != null)
                novel.intro = desc.text().trim();
            Element cover = dl.select("dt > a > img").first();
            if (cover != null)
                novel.cover = cover.attr("_src");
            result.novels.add(novel);
		}

		// A next link is only looked for when more than one novel was parsed.
		if (result.novels.size() > 1) {
			// next page
			Element npbtn = tree.select("div.pagelink > a.next").first();
			if (npbtn != null)
				result.nextpageurl = npbtn.absUrl("href");
		}
	}

	@Override
	protected void parseContent(@NonNull String bookUrl, @NonNull String url, @NonNull SiteResponse response,
									   boolean explicitPageMode, boolean noCache, boolean checkVolume,
									   @NonNull ChapterContent result, String fontFamily, @NonNull ContentResult error)
			throws IOException {

		Document tree = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element body = tree.select("div#TextContent").first();
        // A page without the text container is flagged unexpected, not reported as an HTTP error.
        if (body == null) {
            error.unexpected = true;
            return;
        }

		StringBuilder sb = new StringBuilder();
        // The pager anchor is passed only when a next-page link exists; appendPageLinks uses it
        // only on page 1.
        Element pbtn = tree.select("div.jump > a:contains(下一页)").first();
        if (pbtn != null)
            appendPageLinks(tree, url, pbtn, sb, result, error);
        else
            appendPageLinks(tree, url, null, sb, result, error);
        // A failure while working out the page count returns without setting content.
        if (error.hasError())
            return;

        // When navigation exists, it appears both above and below the text, separated by
        // horizontal rules, giving nav<hr/>text<hr/>nav.
        String str = sb.length() > 0 ? sb.toString() + "<hr/>" : "";
        String temp;

        Pattern pat = Pattern.compile("\r|\n");
        Matcher m = pat.matcher("");

        Elements children;
        // This removal must stay after appendPageLinks, which reads the page count from the h1 of
        // this same tree on pages after the first. The h1, dt and center elements are removed so
        // they do not appear in the content.
        children = body.select("h1");
        children.remove();
        children = body.select("dt");
        children.remove();
        children = body.select("center");
        children.remove();
        // 清理有害标签
        cleanElement(body, true);
        fixImages(body, url, explicitPageMode, noCache, fontFamily, result, true);
        // 本节正文
        temp = body.html();
        // 移除换行符
        m.reset(temp).find();
        // Carriage returns and line feeds are removed from the serialised HTML before it is
        // appended after the navigation.
        str += m.replaceAll("");
        result.content = sb.length() > 0 ? str + "<hr/>" + sb.toString() : str;
	}

	@Override
	protected void parseNovelList(@NonNull String url, @NonNull Document tree, @NonNull SiteResponse response, @NonNull NovelListResult result) {

		Elements list = tree.select("div#sitebox > dl");
		if (list.isEmpty())
			return;

		Novel novel;
		for (Element dl : list) {
			Element link = dl.select("h3 > a").first();
			if (link == null)
				continue;
			else {
				novel = new Novel(this);
				novel.name = link.text().trim();
				novel.url = link.absUrl("href");
			}
			Element latestChapter = dl.select("h3 > span").first();
			if (latestChapter != null)
				novel.update = latestChapter.text().trim();
			Element classify = dl.select("dd.book_other > span").first();
			if (classify != null)
				novel.category = classify.text().trim();
			Element desc = dl.select("dd.book_des").first();
			if (desc != null) {
				novel.intro = desc.text().trim();
			}
			Element cover = dl.select("dt > a > img").first();
			if (cover != null)
				novel.cover = cover.attr("_src");
			result.novels.add(novel);
		}

		if (result.novels.size() > 1) {
			// next page
            Element npbtn = tree.select("div.pages > a").last();
            if (npbtn != null) {
                String npUrl = npbtn.absUrl("href");
                if (!npUrl.equals(url))
                    result.nextpageurl = npUrl;
            }
		}
	}

    @Override
    protected void parseChapterList(@NonNull Document tree, @NonNull String novelUrl, @NonNull SiteResponse response, String refererUrl, @NonNull List<ChapterLink> result, @NonNull FetchStatus status) {
        // Every anchor in the chapter list becomes one chapter with its trimmed text and absolute
        // URL; headings are not produced here.
        Elements list = tree.select("ul#chapterList > li > a");

        if (list.isEmpty())
            return;

        ChapterLink lk;
        for (Element e : list) {
            lk = new ChapterLink();
            lk.name = e.text().trim();
            lk.url = e.absUrl("href");
            result.add(lk);
        }
    }

	@Override
	protected boolean isVerifyPage(@NonNull SiteResponse response) {
		String body = response.getBodyString();
		// Any body containing this text is treated as a verification page.
		return body.contains("Javascript is required");
	}

	@Override
	public String getEncoding() {
		return "gbk";
	}

    @Override
    protected int getFileIndex(@NonNull String url) {
        int contentIndex;

        Uri uri = Uri.parse(url);
        String last = uri.getLastPathSegment();
        // The page number is the digits after the underscore, so 5909_3.html gives 3. A last
        // segment such as 5909.html, without that form, gives 1.
        Pattern pat = Pattern.compile("\\d+_(\\d+)");
        Matcher m = pat.matcher(last);
        if (m.find())
            contentIndex = Integer.parseInt(m.group(1));
        else
            contentIndex = 1;

        return contentIndex;
    }

    @Override
    protected String buildPageUrl(String url) {
        // Only the first _<digits>.html is turned back into .html, so 5909_3.html becomes
        // 5909.html.
        return url.replaceFirst("_\\d+\\.html", ".html");
    }

	@Override
	public String getBookId(@NonNull String url) {
		Uri uri = Uri.parse(url);
		// cover: https://www.23qb.com/files/article/image/18/18204/18204s.jpg
        // url: https://www.23qb.com/book/5909/
		List<String> args = uri.getPathSegments();
        // Path /book/5909/ has the segments book and 5909, so segment 1 is the id.
        return args.get(1);
    }

	@Override
	public String resolveUrl(@NonNull String url) {
		Uri uri = Uri.parse(url);
		List<String> args = uri.getPathSegments();
		String bookId;
		// Only paths whose first segment is book, in any case, are recognised; anything else
		// returns null. The result always ends with a slash.
		if (args.size() >= 2 && args.get(0).equalsIgnoreCase("book")) {
            bookId = args.get(1);
        } else {
            return null;
        }

		return "https://www.23qb.com/book/" + bookId + "/";
	}

	@Override
	public String transformUrl(@NonNull String url, boolean flag) {
		String bookId = getBookId(url);
        String category;
        // The cover directory is the id without its last three digits. Id 5909 gives 5 and the
        // image path 5/5909/5909s.jpg, while ids of three digits or fewer use 0. flag is ignored.
        int count = bookId.length();
        if (count > 3)
            category = bookId.substring(0, count - 3);
        else
            category = "0";
        return "https://www.23qb.com/files/article/image/" +
                category + "/" + bookId + "/" + bookId + "s.jpg";
	}

    /**
     * Builds the centred page bar into sb and sets chapterMaxPageIdx, plus nextPageUrl for any
     * page before the last. The total is read from an h1 shaped like n/total. On page 1 that h1 is
     * fetched from the page behind npbtn; later pages use the tree already loaded. Page 1 without
     * npbtn sets a maximum of 1 and leaves sb empty. Errors go to error, and sb stays empty.
     */
    private void appendPageLinks(Document tree, String url, @Nullable Element npbtn,
                                 StringBuilder sb, ChapterContent result, ContentResult error) {
		int curPage = getFileIndex(url);
		int allPage;
        SiteResponse resp;
        Document tree2;
        // extract page
        try {
            if (curPage == 1) {
                if (npbtn == null) {
                    result.chapterMaxPageIdx = 1;
                    return;
                }
                String pageUrl = npbtn.absUrl("href");
                RequestBuilder w = new SiteRequest.RequestBuilder();
                w.setUrl(pageUrl);
                resp = execute(w.build());
                if (!resp.isSuccessful()) {
                    error.err = true;
                    error.errmsg = resp.message() + " (" + resp.code() + ")";
                    return;
                }
                tree2 = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
            } else {
                tree2 = tree;
            }

            Element titleElement = tree2.select("div#TextContent > h1").first();
            if (titleElement == null) {
                error.unexpected = true;
                return;
            }
            // A heading containing 2/5 gives a total of 5; a heading with no such pair marks the
            // page as unexpected.
            Matcher m = Pattern.compile("\\d+/(\\d+)").matcher(titleElement.text());
            if (m.find())
                allPage = Integer.parseInt(m.group(1));
            else {
                error.unexpected = true;
                return;
            }
        } catch (IOException e) {
            error.err = true;
            error.errmsg = e.toString();
            return;
        }

        // set once the current page is passed, until the following page's link is recorded
        boolean pendingNext = false;
        sb.append("<div style='text-align:center'><span>");
        // Example: allPage 7 and curPage 3 give links for 1 and 2, plain text 3, and links 4 to 7,
        // with nextPageUrl set to page 4. A new block span starts after every fifth entry, and
        // spaces separate entries except after the last.
        for (int i = 0; i < allPage; i++) {
            if (i + 1 == curPage) {
                sb.append(Integer.toString(curPage));
                pendingNext = true;
            } else {
                sb.append("<a href='").append(rewriteUrl(url, i + 1)).append("#weakapp'>").append(i + 1).append("</a>");
                if (pendingNext) {
                    result.nextPageUrl = rewriteUrl(url, i + 1);
                    pendingNext = false;
                }
            }
            if ((i + 1) % 5 == 0)
                sb.append("</span><span style= 'display:block'>");
            if (i != allPage - 1)
                sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        sb.append("</span></div>");
        // The total is recorded even when the current page is the last and no nextPageUrl was set.
        result.chapterMaxPageIdx = allPage;
    }
}
