/*
 * Adapts a UTF-8 novel site to the NovelSite base class. search() first loads the search host to
 * learn the 's' key, either from the final URL after redirects or from the search form, then
 * requests the results page with s and a GBK-encoded query and passes the reply to
 * parseSearchResults(). That parser takes each book URL from the item's onclick script and, when
 * the page shows it is still loading, sets the next page to the search API with the same s and
 * query. Book, chapter and content URLs are forced onto one fixed host, while chapter links found
 * in a book page follow the host of the resolved book URL.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Vv44Site extends NovelSite {

    public Vv44Site(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override protected boolean isEnabled()
    { return false; }

    @Override protected String getSiteTag()
    {
        return "www.vv44.net";
    }
    @Override protected String getSiteName()
    { return "琦書屋"; }

    @Override protected String getBackupCookieHost()
    { return "http://www.vv44.net/novel/24898"; }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isBlogUrl)
    {
        Element e = doc.select("div#list > div.bt > h1").first();
        // For traditional Chinese, only the heading's own text (without child elements) is converted;
        // otherwise the full text is used.
        return e == null? null:(isTraditionalChinese()? ChineseConverter.getInstance(getContext()).convert(e.ownText().trim(), true):e.text().trim());
    }

    @Override
    protected void search(int queryMask, String optionId, String query, boolean doParse, NovelPageResult res)
        throws IOException
    {
        Context context = getContext();
        // Get search key 's' from the fetched URL, or else from the search form
        SiteResponse resp = execute( new SiteRequest.RequestBuilder().setUrl("http://s.vv44.net").build() );
        if( !resp.isSuccessful() ) {
            res.err = true;
            res.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            String s = null;
            // The key is looked up in the final URL first, so a redirect carrying s spares parsing
            // the form.
            Uri uri = Uri.parse( resp.getFinalUrl() );
            if( (s = uri.getQueryParameter("s")) == null || s.trim().length() == 0 ) {
                // Parse the form - get s
                Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
                Element eForm = doc.select("form.search-form").first();
                if( eForm == null ) {
                    res.unexpected = true;
                    return;
                }
                s = eForm.select("input[name=s]").first().attr("value");
            }
            if( s == null ) {
                res.unexpected = true;
                return;
            }

            if( doParse )
                query = ChineseConverter.getInstance(context).convert( query, false );
            // The host comes from the final URL of the first request, and the query is escaped as
            // GBK although the reply is decoded as UTF-8.
            String url = "http://" + uri.getHost() + "/cse/search?s=" + s + "&q=" + URLEncoder.encode(query, "gbk") + "&nsid=0";
            // Date sorting appends srt=dateModified here and again to the next-page API URL.
            if( isSearchByDate() )
                url += "&srt=dateModified";

            resp = execute( new SiteRequest.RequestBuilder()
                .setUrl( url )
                .setReferrer( "http://s.vv44.net" )
                .setCharset( "utf8" ).build() );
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
        Elements eResultList = doc.select("div.result-list > div.result-item");

        if( eResultList.isEmpty() )
            return;

        // The book URL is the quoted target of window.location in the first child's onclick; items
        // whose onclick does not match are skipped.
        Matcher matcher = Pattern.compile("window\\.location='([^']+)'").matcher("");
        String url;

        for( Element eResult : eResultList ) {
            if( !matcher.reset( eResult.child(0).attr("onclick") ).find() )
                continue;
            url = matcher.group(1);

            Element eName = eResult.select("div > h3").first();
            if( eName == null )
                continue;

            Novel novel = new Novel(this);
            novel.url   = url;
            novel.name  = eName.text().trim();

            Element eIntro = eResult.select("p").first();
            if( eIntro != null )
                novel.intro = eIntro.text().trim();

            Element eInfo = eResult.select("div.result-game-item-info").first();
            // The info children hold author, category and update time in positions 0, 1 and 2,
            // each read from its last span; missing positions leave the field unset.
            if( eInfo != null ) {

                if( eInfo.children().size() > 0 ) {
                    eName = eInfo.child(0).select("span").last();
                    if( eName != null )
                        novel.author = eName.text().trim();
                }

                if( eInfo.children().size() > 1 ) {
                    eName = eInfo.child(1).select("span").last();
                    if( eName != null )
                        novel.category = eName.text().trim();
                }

                if( eInfo.children().size() > 2 ) {
                    eName = eInfo.child(2).select("span").last();
                    if( eName != null )
                        novel.update = eName.text().trim();
                }
            }

            res.novels.add(novel);
        }

        // The API URL always starts at p=1, reusing s from the results URL and q read as GBK and
        // re-encoded; if encoding throws, nextpageurl stays unset.
        if( res.novels.size() > 1 && doc.select("div.s_bottom > span:contains(加载中)").first() != null ) {
            // Further results are loaded through the search API
            String s = resp.getQueryParameter("s");
            String q = resp.findQueryParameter("q", "gbk");
            try {
                res.nextpageurl = "http://" + resp.getHost() + "/api/customsearch/searchwap?q=" + URLEncoder.encode(q, "gbk") + "&s=" + s + "&p=1&nsid=0";
                if( isSearchByDate() )
                    res.nextpageurl += "&srt=dateModified";
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    @Override
    protected void parseContent(String contentUrl, String chapterUrl, SiteResponse resp, boolean isOnlyOriginalText, boolean isUseSSTPreviewForChapterTitle, boolean isProcessContent, ChapterContent chapter, String originalChapterUrl, ContentResult res) throws IOException
    {
        // The body string is handed to parseContentPage(), which does all the parsing.
        parseContentPage(contentUrl, chapterUrl, resp.getBodyString(), isOnlyOriginalText, isUseSSTPreviewForChapterTitle, chapter, originalChapterUrl, res);
    }

    @Override
    protected void parseContentPage(String contentUrl, String chapterUrl, String html, boolean isOnlyOriginalText, boolean isUseSSTPreviewForChapterTitle, ChapterContent chapter, String originalChapterUrl, ContentResult res)
    {
        // chapterUrl is the base URI, so relative links and images resolve against the chapter
        // page.
        Document doc = HtmlParser.parse( html, chapterUrl );
        Element eContent = doc.select("div#content").first();
        if( eContent == null ) {
            res.unexpected = true;
        } else {
            // Remove \r, \n
            Matcher matcher = Pattern.compile("\r|\n").matcher("");

            cleanElement( eContent, true );
            fixImages( eContent, chapterUrl, isOnlyOriginalText, isUseSSTPreviewForChapterTitle, originalChapterUrl, chapter, true );
            // Carriage returns and line feeds are stripped from the serialized HTML after cleaning
            // and image fixing; when none occur the HTML is stored as is.
            chapter.content = matcher.reset( eContent.html() ).find()? matcher.replaceAll(""):eContent.html();
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult res)
    {
        Elements eList = doc.select("div.up > ul");
        if( eList.isEmpty() )
            return;

        for( Element e : eList ) {
            // Each row lists name link, intro, author and update at children 0, 1, 2 and 4; rows
            // whose first child has no link are skipped.
            Element eName = e.child(0).select("a").first();
            if( eName == null )
                continue;
            Novel novel = new Novel(this);
            novel.url    = eName.absUrl("href");
            novel.name   = eName.text().trim();
            novel.intro  = e.child(1).text().trim();
            novel.author = e.child(2).text().trim();
            novel.update = e.child(4).text().trim();
            res.novels.add(novel);
        }

        if( res.novels.size() > 1 ) {
            // The next-page link is the one whose title attribute starts with the given
            // characters.
            Element eNext = doc.select("div.pg > a[title^=下一]").first();
            if( eNext != null )
                res.nextpageurl = eNext.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String resolvedBookUrl, SiteResponse resp, String logId, List<ChapterLink> chapters, FetchStatus logs)
    {
        Elements eLinks = doc.select("div.book li > a");
        if( eLinks.isEmpty() )
            return;

        Uri uri = Uri.parse( resolvedBookUrl );
        uri.getScheme();
        String host     = uri.getHost();
        for( Element e : eLinks ) {
            ChapterLink link = new ChapterLink();
            link.name = e.text();
            // Each chapter link is moved onto the host of resolvedBookUrl, so chapters follow
            // whichever host the book was resolved on.
            link.url  = replaceUrlHost( e.absUrl("href"), host );
            chapters.add(link);
        }
    }

    @Override public String getEncoding()
    { return "utf8"; }

    @Override
    protected String buildChapterUrl(String url)
    { return replaceUrlHost( url, "www.vv44.net" ); }

    @Override
    protected String buildContentUrl(String url)
    { return replaceUrlHost( url, "www.vv44.net" ); }

    @Override
    protected String buildSearchUrl(String url)
    { return replaceUrlHost( url, "www.vv44.net" ); }

    @Override
    public String getBookId(String url)
    { return Uri.parse(url).getLastPathSegment(); }

    @Override
    public String resolveUrl(String url)
    {
        List<String> segs = Uri.parse(url).getPathSegments();
        // The second path segment is taken as the book id, e.g. "/x/123/456" gives the book page
        // for "123"; fewer than two segments give null.
        return segs.size() < 2 ? null : "http://www.vv44.net/novel/" + segs.get(1);
    }

    @Override
    protected SiteRequest buildRequestFor(String url)
        throws IOException
    { return new SiteRequest.RequestBuilder().setUrl(url).setCharset( "utf8" ).build(); }

    @Override
    public String transformUrl(String url, boolean doResolve)
    { return "http://www.vv44.net/Uploads/bookcover/" + getBookId(url) + ".jpg"; }

}
