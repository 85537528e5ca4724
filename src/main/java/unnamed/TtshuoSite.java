/*
 * Adapts a GB2312-encoded novel site to the NovelSite base class. search() builds a GET URL whose
 * keyword is percent-encoded in GB2312, and buildRequestFor() rebuilds such URLs by reading the
 * keyword raw through getEncodedQueryParameter(), decoding and re-encoding it. Search results and
 * category listings share one layout pattern, and both form a book's chapter-list URL by appending
 * "List.html" to its link; buildSearchUrl() strips that suffix and resolveUrl() adds it back.
 * parseChapterList() walks the list container's children in order, emitting volume headings as
 * name-only entries followed by their chapters.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 天天小說網
 *
 */

public class TtshuoSite extends NovelSite {

    public TtshuoSite(Context context, NovelSiteConfig conf) {
        super(context, conf);
    }

    @Override protected boolean isEnabled()
    { return false; }

    @Override protected String getSiteTag()
    { return "www.ttshuo.com"; }

    @Override protected String getSiteName()
    { return "天天小說網"; }

    @Override protected String getBackupCookieHost()
    { return null; }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isBlogUrl)
    {
        Element e = doc.select("div.VolumeTitle > a.VoTitle").first();
        // The title is converted only for traditional Chinese and is null when the volume title
        // link is missing.
        return e == null? null:(isTraditionalChinese()? ChineseConverter.getInstance(getContext()).convert(e.text().trim(), true):e.text().trim());
    }

    @Override
    protected void search(int queryMask, String optionId, String query, boolean doParse, NovelPageResult res)
        throws IOException
    {
        Context context = getContext();
        if( doParse )
            query = ChineseConverter.getInstance(context).convert( query, false );
        // A queryMask of exactly 1 searches with type=1, any other value with type=2; URLEncoder
        // turns the GB2312 bytes into %XX escapes and spaces into '+'.
        String url = (queryMask == 1)?
            "http://www.ttshuo.com/search.asp?type=1&keyword=" + URLEncoder.encode( query, getEncoding() ):
            "http://www.ttshuo.com/search.asp?type=2&keyword=" + URLEncoder.encode( query, getEncoding() );

        SiteResponse resp = execute( new SiteRequest.RequestBuilder().setUrl(url).build() );
        if( !resp.isSuccessful() ) {
            res.err = true;
            res.errmsg = resp.message() + " (" + resp.code() + ")";
        } else
            parseSearchResults(resp, res);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult res)
    {
        Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
        Elements eResultList = doc.select( "div.SearchBook" );
        if( eResultList.size() <= 0 )
            return;

        for( Element eResult : eResultList ) {
            Element eTitle = eResult.select("div.SearchBookTitle > a").first();
            if( eTitle == null )
                continue;

            Novel novel = new Novel(this);
            novel.name = eTitle.text();
            // The book link plus "List.html" gives the chapter-list page; buildSearchUrl() removes
            // the suffix again.
            novel.url  = eTitle.absUrl("href") + "List.html";

            Element eAuthor = eResult.select("div.SearchBookTitle > font").first();
            if( eAuthor != null )
                novel.author = eAuthor.text().trim().replace("作者：", "");

            Element eIntro = eResult.select("div.SearchBookContent").first();
            if( eIntro != null )
                novel.intro = eIntro.text();

            Element eCover = eResult.select("div.SearchBookImg img").first();
            if( eCover != null )
                novel.cover = eCover.absUrl("src");

            res.novels.add(novel);
        }

        // A next page is looked up only with more than one result; parseNovelList() uses a
        // threshold of one.
        if( res.novels.size() > 1 ) {
            Element eNext = doc.select("div.ShowSearchPage > a:contains(下一)").first();
            if( eNext != null )
                res.nextpageurl = eNext.absUrl("href");
        }
    }

    @Override
    protected void parseContent(String contentUrl, String chapterUrl, SiteResponse resp, boolean isOnlyOriginalText, boolean isUseSSTPreviewForChapterTitle, boolean isProcessContent, ChapterContent chapter, String originalChapterUrl, ContentResult res) throws IOException
    {
        Document doc = HtmlParser.parse( resp.getBodyString(), resp.getFinalUrl() );
        Element eContent = doc.select("div#detailcontent").first();
        // Three content containers are tried in order: by id, by class, then the NovelTxt id; the
        // first one found is used.
        if( eContent == null )
            eContent = doc.select("div.detailcontent").first();
        if( eContent == null )
            eContent = doc.select("div#NovelTxt").first();
        if( eContent == null ) {
            res.unexpected = true;
        } else {
			// Remove the <p> elements with "tb<n>" classes
			Elements eP = eContent.select("p[class~=tb\\d+]");
			eP.remove();

            cleanElement( eContent, true );
            fixImages( eContent, chapterUrl, isOnlyOriginalText, isUseSSTPreviewForChapterTitle, originalChapterUrl, chapter, true );
            chapter.content = eContent.html();
        }
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult res)
    {
        Elements eResultList = doc.select("div.ClassBook");
        if( eResultList.isEmpty() )
        	return;

		for( Element eResult : eResultList ) {
            Element eTitle = eResult.select("div.ClassBookTitle > a").first();
            if( eTitle == null )
                continue;

            Novel novel = new Novel(this);
            novel.name = eTitle.text();
            novel.url  = eTitle.absUrl("href") + "List.html";

            Element eAuthor = eResult.select("div.ClassBookTitle > font").first();
            if( eAuthor != null )
                novel.author = eAuthor.text().trim().replace("作者：", "");

            Element eIntro = eResult.select("div.ClassBookContent").first();
            if( eIntro != null )
                novel.intro = eIntro.text();

            Element eCover = eResult.select("div.ClassBookImg img").first();
            if( eCover != null )
                novel.cover = eCover.absUrl("src");

            res.novels.add(novel);
        }

        if( res.novels.size() > 0 ) {
            Element eNext = doc.select("div.showpage > a:contains(下一)").first();
            if( eNext != null )
                res.nextpageurl = eNext.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String resolvedBookUrl, SiteResponse resp, String logId, List<ChapterLink> chapters, FetchStatus logs)
    {
        Element eChapterList = doc.select("div.ChapterList").first();
        if( eChapterList == null )
            return;

        // Each direct child is either a volume heading, stored as a name-only entry, or a block
        // whose list links are stored as chapters, keeping page order.
        Elements eChapters = eChapterList.children();
        if( eChapters.isEmpty() )
            return;

        for( Element e : eChapters ) {
            if( e.hasClass("ChapterList_Volume") ) {
                // Volume
                ChapterLink chapter = new ChapterLink();
                chapter.name = e.text();
                chapters.add(chapter);

            } else {
                // Chapter list
                Elements chapterList = e.select("ul > li > a");
                if( chapterList.size() > 0 ) {
                    for( Element ee : chapterList ) {
                        ChapterLink chapter = new ChapterLink();
                        // A title attribute wins over the link text whenever it exists, even when
                        // it is empty.
                        if( ee.hasAttr("title") )
                            chapter.name = ee.attr("title");
                        else
                            chapter.name = ee.text();
                        chapter.url = ee.absUrl("href");
                        chapters.add(chapter);
                    }
                }
            }
        }
    }

    @Override public String getEncoding()
    { return "gb2312"; }

    @Override
    protected String buildSearchUrl(String url)
    { return url.replace("List.html", ""); }

    @Override
    public String getBookId(String url)
    {
        List<String> path = Uri.parse(url).getPathSegments();
        // Needs more than four path segments and joins segments 2 and 3 without a separator, e.g.
        // "/a/b/12/345/List.html" gives "12345"; fewer segments give null.
        return path == null || path.size() <= 4? null : path.get(2) + path.get(3);
    }

    @Override
    public String resolveUrl(String url)
    {
        Uri uri = Uri.parse(url);
        List<String> pathSegment = uri.getPathSegments();
        StringBuilder buf = new StringBuilder("http://");
        buf.append( uri.getHost() ).append("/");
        int i = 0, s = pathSegment.size();
        for( ; i < s; i++ )
            if( !pathSegment.get(i).endsWith(".html") )
                buf.append( pathSegment.get(i) ).append("/");
        buf.append( "List.html" );
        return buf.toString();
    }

    @Override
    protected SiteRequest buildRequestFor(String url)
        throws IOException
    {
        Uri uri = Uri.parse(url);
        // The keyword is taken still percent-encoded, because the Uri accessor would decode it as
        // UTF-8 instead of GB2312.
        String query = URLDecoder.decode( getEncodedQueryParameter(uri, "keyword"), getEncoding() );
        String type  = uri.getQueryParameter("type");
        String pn    = uri.getQueryParameter("page");

        // The keyword is read raw and decoded as gb2312, then re-encoded in gb2312
        // before the search URL is rebuilt.
        String searchUrl = "http://www.ttshuo.com/search.asp?type=" + type + "&keyword=" + URLEncoder.encode( query, getEncoding() ) + "&page=" + pn;
        return new SiteRequest.RequestBuilder().setUrl(searchUrl).build();
    }

    private static String getEncodedQueryParameter(Uri uri, String name)
    {
        // Splits the raw query on '&' and returns the value of the first pair whose key equals
        // name, undecoded; e.g. in "a=1&b&c=x=y", "c" gives "x=y" and "b" gives "". No query or no
        // match gives null.
        String q = uri.getEncodedQuery();
        if( q == null )
            return null;
        for( String pair : q.split("&") ) {
            int eq = pair.indexOf('=');
            String key = eq < 0? pair : pair.substring(0, eq);
            if( key.equals(name) )
                return eq < 0? "" : pair.substring(eq + 1);
        }
        return null;
    }

}
