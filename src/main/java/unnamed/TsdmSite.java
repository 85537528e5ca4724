/*
 * Adapts one forum's light-novel section to the NovelSite base class by scraping its GBK-encoded
 * pages with jsoup. Search is a two-request exchange: search() loads the search page to read the
 * form's formhash token, then sends that token with the query to the same search URL and hands the
 * reply to parseSearchResults(). Both search results and category listings turn each book's view
 * link into its chapter-list link by swapping mod=view for mod=chapter, which is the same page
 * resolveUrl() builds from a novelid. parseChapterList() then flattens volume headings and their
 * chapter links into one ordered list.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 天使論壇 - 輕小說
 *
 */

public class TsdmSite extends NovelSite {

    public TsdmSite(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override protected boolean isEnabled()
    { return false; }

    @Override protected int getSiteIndex()
    { return 4; }

    @Override protected String getSiteTag()
    { return "www.tsdm.net"; }

    @Override protected String getSiteName()
    { return "天使論壇 - 輕小說"; }

    @Override protected String getBackupCookieHost()
    { return null; }

    @Override protected boolean needsCookies()
    { return true; }

    @Override protected String getBackupHost()
    { return "http://www.tsdm.net/member.php?mod=logging&action=login&mobile=no"; }

    @Override protected boolean hasLoginCookie()
    { return true; }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isBlogUrl)
    {
        Element e = doc.select("div.showhead > h1.headname").first();
        // The title is converted by ChineseConverter only for traditional Chinese; either way it
        // is trimmed, and it is null when the heading is absent.
        return e == null? null:(isTraditionalChinese()? ChineseConverter.getInstance(getContext()).convert(e.text().trim(), true):e.text().trim());
    }

    @Override
    protected void search(int queryMask, String optionId, String query, boolean doParse, NovelPageResult res) throws IOException
    {
        Context context = getContext();

        // A queryMask of exactly 1 selects the name search; every other value, including 0 or a
        // combined mask, falls back to the author search.
        String searchUrl = (queryMask == 1)?
            "http://www.tsdm.net/qxs.php?mod=search&ac=name" :
            "http://www.tsdm.net/qxs.php?mod=search&ac=author";

        // This first request only fetches the page holding the search form; the results come from
        // the second request further down.
        SiteResponse resp = execute( new SiteRequest.RequestBuilder().setUrl( searchUrl ).build() );
        if( !resp.isSuccessful() ) {
            res.err = true;
            res.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            // Parse the form
            Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
            Element form = doc.select("form.searchform").first();
            // Without the form the layout is not what this parser expects, so the result is
            // flagged unexpected and no second request is sent.
            if( form == null ) {
                res.unexpected = true;
                return;
            }

            if( doParse )
                query = ChineseConverter.getInstance(context).convert( query, false );

            form.absUrl("action");
            Element formhash = form.select("input[name=formhash]").first();

            List<FormParam> params = new ArrayList<FormParam>();
            // The formhash token is posted only when the form carries one; srchtxt and
            // searchsubmit are always sent after it.
            if( formhash != null )
                params.add( new FormParam( "formhash", formhash.attr("value") ) );
            params.add( new FormParam( "srchtxt", query ) );
            params.add( new FormParam( "searchsubmit", "true" ) );

            // The form parameters go back to the same searchUrl, with the plain search page as
            // referrer.
            resp = execute( new SiteRequest.RequestBuilder()
                .setUrl( searchUrl )
                .setReferrer( "http://www.tsdm.net/qxs.php?mod=search" ).addFormParams( params ).build() );
            if( !resp.isSuccessful() ) {
                res.err = true;
                res.errmsg = resp.message() + " (" + resp.code() + ")";
            } else // send search result doc for parseSearchResults
                parseSearchResults( resp, res );
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult res)
    {
        Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
        Elements eResults = doc.select("div.showlist > ul > li");

        if( eResults.isEmpty() )
            return;

        Matcher matcherPubDate = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        for( Element e : eResults ) {
            Elements items = e.select("ul > li");
            // Each result holds a nested list, with the category link at index 0, the intro at 2
            // and the update text at 3, so entries with fewer than four items are skipped.
            if( items.size() < 4 )
                continue;

            Element eUrl = e.select("h3 > a").first();
            Element eAuthor = e.select("h3 > span").first();
            Element eIntro = items.get(2);
            Element eUpdate = items.get(3);
            Element eCategory = items.get(0).select("a").first();

            Novel novel = new Novel( this );
            // The view link is rewritten to the chapter page, e.g. "...mod=view&novelid=9" becomes
            // "...mod=chapter&novelid=9", the same form resolveUrl() returns.
            novel.url = eUrl.absUrl("href").replace("mod=view", "mod=chapter");
            String author = eAuthor != null? eAuthor.text() : null;
            Element ec = e.select("a.novelpic > img").first();
            if( ec != null )
                novel.cover = ec.absUrl("src");
            // Only the first digits-dash-digits-dash-digits run is kept, e.g. "x 1-2-3 y" gives
            // "1-2-3"; with no such run the whole own text is stored.
            if( matcherPubDate.reset(eUpdate.ownText()).find() ) {
                novel.update = matcherPubDate.group();
            } else {
                novel.update = eUpdate.ownText();
            }
            novel.name = eUrl.text();
            novel.intro = eIntro.text();
            novel.category = eCategory.text();
            novel.author = author;

            res.novels.add(novel);
        }

        // A next page is looked for only when more than one novel was parsed, so a single hit
        // never gets a nextpageurl.
        if( res.novels.size() > 1 ) {
            Element eNext = doc.select("div.pg > a.nxt").first();
            if( eNext != null )
                res.nextpageurl = eNext.absUrl("href");
        }
    }

    @Override
    protected void parseContent(String contentUrl, String chapterUrl, SiteResponse resp, boolean isOnlyOriginalText, boolean isUseSSTPreviewForChapterTitle, boolean isProcessContent, ChapterContent chapter, String originalChapterUrl, ContentResult res) throws IOException
    {
        Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
        Element eContent = doc.select("div.showcontent").first();

        // When the content block is missing, the alert block is returned as the chapter text
        // instead; only if both are absent is the result flagged unexpected.
        if( eContent == null ) {
            eContent = doc.select("div.alert_info").first();
            if( eContent == null ) {
                res.unexpected = true;
                return;
            }
        }

        // The element is cleaned and its images fixed before html() is read, so the stored content
        // reflects both steps.
        cleanElement( eContent, true );
        fixImages( eContent, chapterUrl, isOnlyOriginalText, isUseSSTPreviewForChapterTitle, originalChapterUrl, chapter, true );
        chapter.content = eContent.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult res)
    {
        Elements items = doc.select("div.sw");
        if( items.isEmpty() )
        	return;

		for( Element e : items ) {
			Novel novel = new Novel(this);
        	// Within an entry the links are, in order, cover link, name link and author link; the
        	// last link is taken as the category.
        	Elements cols = e.select("div.swc1 > a");

            // Cover
        	Element ec = cols.get(0).child(0);
        	if( ec != null )
        		novel.cover = ec.absUrl("src");

            // URL, name
        	Element eName = cols.get(1);
			String attr = eName.attr("title");
			// A non-blank title attribute is preferred as the name; otherwise the visible link
			// text is used.
			if( attr == null || attr.trim().length() == 0 )
				attr = eName.text();
            novel.name = attr;
        	novel.url = eName.absUrl("href").replace("mod=view", "mod=chapter");

        	// Author, category
        	novel.author = cols.get(2).text();
        	novel.category = cols.last().text();

        	// Intro
        	ec = e.select("div.txt").first();
        	if( ec != null )
        		novel.intro = ec.text();

        	res.novels.add( novel );
        }

        if( res.novels.size() > 1 ) {
        	// E.g. for a url with page=3, pg becomes "page=4"; nextpageurl is set only if the
        	// bottom bar links to a URL containing "page=4", and it is the url with page=3
        	// replaced. A url without page gets no next page.
        	String pg = Uri.parse(url).getQueryParameter("page");
        	if( pg != null ) {
        		// A next page exists if the page list links to "page=(n+1)"
        		pg = "page=" + (Integer.parseInt(pg) + 1);
        		if( doc.select("div.storelistbottom > a[href*=" + pg + "]").first() != null )
        			res.nextpageurl = url.replaceAll("page=\\d+", pg);
        	}
        }
    }

    @Override
    protected void parseChapterList(Document doc, String resolvedBookUrl, SiteResponse resp, String logId, List<ChapterLink> chapters, FetchStatus logs)
    {
		Element eChapterList = doc.select("div.showcontent").first();
		if( eChapterList != null ) {
			// Titles and chapter blocks are paired by position, so the i-th h2 heading owns the
			// i-th contentlist block.
			Elements eTitles = eChapterList.select("div.contenttitle > h2");
			Elements eChapterLists = eChapterList.select("div.contentlist");

			if( eTitles.size() > 0) {
				int i = 0;
				for( Element e : eTitles ) {
					// A heading becomes a ChapterLink with a name and no URL, followed by its
					// chapters in page order.
					ChapterLink chapter = new ChapterLink();
					chapter.name = e.ownText();
					chapters.add( chapter );

					// Chapter list
					Elements eChapterListTitle = eChapterLists.get(i).select("li > a");
					if( eChapterListTitle.size() > 0 ) {
						for( Element ee : eChapterListTitle ) {
							chapter = new ChapterLink();
							chapter.name = ee.text();
							chapter.url = ee.absUrl("href");
							chapters.add(chapter);
						}
					}
					i++;
				}
			}
		}
    }

    @Override public String getEncoding()
    { return "gbk"; }

    @Override
    protected String buildSearchUrl(String url)
    {
        String id = getBookId(url);
        // Any URL carrying a novelid is rewritten to the book's view page; otherwise the URL is
        // returned unchanged.
        return id != null? "http://www.tsdm.net/qxs.php?mod=view&novelid=" + id : url;
    }

    @Override
    public String getBookId(String url)
    {
        String id = Uri.parse(url).getQueryParameter("novelid");
        // A blank novelid counts as absent, so the caller gets null instead of an empty id.
        return id != null && id.trim().length() > 0? id : null;
    }

    @Override
    public String resolveUrl(String url)
    {
		String id = Uri.parse(url).getQueryParameter("novelid");
		// Returns the chapter-list page for the novelid, or null when the URL has none.
		return id != null && id.trim().length() != 0? "http://www.tsdm.net/" + "qxs.php?mod=chapter&novelid=" + id : null;
    }

    @Override
    protected void addHeaders( Map<String, String> headers )
    {
        // Adds this fixed header, with the value "no", to the map passed in by the base class.
        headers.put("gkr8_2132_mobile", "no");
    }

    @Override
    public String transformUrl(String url, boolean doResolve)
    {
        String coverUrl = null;
    	// With doResolve set this returns null without a request; otherwise it loads the view page
    	// and returns the absolute src of img#cover_body, or null when the request fails, throws
    	// or the image is absent.
    	if( !doResolve ) {
    		String viewUrl = buildSearchUrl(url);
			try {
				SiteResponse resp = execute( new SiteRequest.RequestBuilder().setUrl( viewUrl ).build() );
		        if( resp.isSuccessful() ) {
		        	Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
		        	Element eCover = doc.select("img#cover_body").first();
		        	if( eCover != null )
		        		coverUrl = eCover.absUrl("src");
		        }
			} catch (IOException ignored) {
			}
    	}

        return coverUrl;
    }

}
