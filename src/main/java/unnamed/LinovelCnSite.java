/*
 * Adapts a second light-novel source to NovelSite, using jsoup selectors and declaring utf8 as its
 * encoding. It covers keyword search over GET, a listing page split into titled recommended and
 * recent sections plus a paginated category list, volume-grouped tables of contents and chapter
 * bodies. Books are keyed by a numeric id that getBookId takes from an id query parameter or a
 * trailing "N.html" segment, and buildChapterUrl, resolveUrl and buildContentUrl rebuild detail
 * and reader addresses from it. Besides search, only transformUrl performs its own request. The
 * source reports itself disabled through isEnabled.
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

public class LinovelCnSite extends NovelSite {

	/**
	 * Hard-wired to false; nothing in this class switches it on.
	 */
	@Override
	protected boolean isEnabled(){
		return false;
	}
	
	
	public LinovelCnSite(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

    @Override
    protected String getSiteTag()
    {
        return "lknovel.lightnovel.cn";
    }

    @Override
    protected String getSiteName()
    {
        return "輕之文庫";
    }

    /**
     * This source supplies no backup cookie host.
     */
    @Override
    protected String getBackupCookieHost()
    {
        return null;
    }

    /**
     * Uses ownText, so the text of elements nested inside the h2 is left out. Returns null when no
     * heading is found, and converts the title with the flag true only in traditional-Chinese
     * mode.
     */
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean fast)
    {
        Element div = doc.select("div.info > div.title > h2").first();
        if (div == null)
        {
            return null;
        }
        
        boolean cht = isTraditionalChinese();
        
        ChineseConverter conv = ChineseConverter.getInstance(getContext());
                
        return (cht) ? conv.convert(div.ownText().trim(), true) : div.ownText().trim();    
    }
    
    /**
     * When kw_cht is set, the keyword is converted with the flag false. It is then URL-encoded
     * with getEncoding (utf8) and sent as a GET query. A failed response sets npr.err and a
     * message of the form "message (code)".
     */
    @Override
    protected void search(int type, String type1, String key, boolean kw_cht, NovelPageResult npr) throws IOException
    {
        Context ctx = getContext();

        if (kw_cht)
        {
            key = ChineseConverter.getInstance(ctx).convert(key, false);    
        }
                
        String url = "http://www.linovel.com/search/?keyword=" +
                URLEncoder.encode(key, getEncoding());
        
        SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
        if (!resp.isSuccessful()) {
        	npr.err = true;
        	npr.errmsg = resp.message() + " (" + resp.code() + ")";
		} else {
			this.parseSearchResults(resp, npr);
		}
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult npr)
    {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());        
        // Each li in the result list is one book; when there are no items, nothing is added and no
        // next page is set.
        Elements lis = doc.select("div.search-result > div > ul.list > li");
        if (lis.isEmpty())
        {
            return;
        }
        
        // A single Matcher is reset for each item to find the first digits-dash-digits-dash-digits
        // run in its update line.
        Matcher reg = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher("");
        
        for (Element li : lis)
        {
            Novel novel = new Novel(this);
            
            Element img = li.select("a > img").first();            
            if (img != null)
            {
                novel.cover = img.absUrl("src");                            
            }
            
            // Items without a title link are skipped, and any cover already read for them is
            // dropped with them.
            Element a = li.select("div.info > h3 > a").first();
            if (a == null)
            {
                continue;
            }
                        
            novel.name = a.text().trim();
            novel.url = a.absUrl("href");
            
            a = li.select("div.desc > p > a.author").first();
            if (a != null)
            {
                novel.author = a.text().trim();
            }
            
            // The publisher link's text is stored as the novel's category.
            a = li.select("div.desc > p > a.publisher").first();
            if (a != null)
            {
                novel.category = a.text().trim();
            }
            
            Element div = li.select("div.desc > p.intro").first();
            if (div != null)
            {
                // Label spans are removed from the intro paragraph first, so their text stays out
                // of the intro. This edits the parsed document in place.
                div.select("span.label").remove();
                
                novel.intro = div.text().trim();
            }
            
            div = li.select("div.desc > p.update").first();
            if (div != null && reg.reset(div.text().trim()).find())
            {
                novel.update = reg.group();
            }
            
            npr.novels.add(novel);
        }
        
        // With two or more novels, the next page is the pagination anchor whose text contains the
        // given marker.
        if (npr.novels.size() > 1)
        {
            Element a = doc.select("div.pagination > a:contains(下一)").first();
            if (a != null)
            {
                npr.nextpageurl = a.absUrl("href");
            }
        }
    }
    
    @Override
    protected void parseContent(String url, String referer, SiteResponse resp,
                                boolean cht, boolean appendsite, boolean appendall, ChapterContent chpContent,
                                String css, ContentResult cr) throws IOException
    {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        // The chapter body is the first article.content element; when it is missing, cr.unexpected
        // is set. The serialised HTML is stored with its line breaks kept.
        Element main = doc.select("article.content").first();
        if (main == null)
        {
            cr.unexpected = true;
            return;
        }
        
        // Cleanup and image fixing run before main.html(), so the stored content reflects them.
        cleanElement(main, true);
        fixImages(main, referer, cht, appendsite, css, chpContent, true);
        chpContent.content = main.html();
    }
    
    @Override
    protected void parseNovelList(String fullurl, Document doc, SiteResponse resp, NovelListResult npr)
    {
        // A section heading becomes a separator entry that has sep = true and only a name, so
        // readers of the list can group the books that follow under it.
        Element sec = doc.select("div.layout-left > section.recommend").first();
        if (sec != null)
        {
            Element h4 = sec.select("h4.title").first();
            if (h4 != null)
            {
                Novel novel = new Novel(this);
                novel.sep = true;
                novel.name = h4.ownText();
                npr.novels.add(novel);
            }
            
            // Each featured link yields a book with url, title, an optional status text stored as
            // intro, and an optional cover.
            Elements as = sec.select("ul.featured-book > li > a");
            for (Element a : as)
            {
                Novel novel = new Novel(this);
                novel.url = a.absUrl("href");
                
                Element span = a.select("span.title").first();
                novel.name = span.text().trim();
                
                span = a.select("span.status").first();
                if (span != null)
                {
                    novel.intro = span.text().trim();
                }
                
                Element img = a.select("img").first();
                if (img != null)
                {
                    novel.cover = img.absUrl("src");                    
                }
                
                npr.novels.add(novel);
            }
        }
        
        // The recent section is read exactly like the recommended one and is appended after it.
        sec = doc.select("div.layout-left > section.recent").first();
        if (sec != null)
        {
            Element h4 = sec.select("h4.title").first();
            if (h4 != null)
            {
                Novel novel = new Novel(this);
                novel.sep = true;
                novel.name = h4.ownText();
                npr.novels.add(novel);
            }
            
            Elements as = sec.select("ul.recent > li > a");
            for (Element a : as)
            {
                Novel novel = new Novel(this);
                novel.url = a.absUrl("href");
                
                Element span = a.select("span.title").first();
                novel.name = span.text().trim();
                
                span = a.select("span.status").first();
                if (span != null)
                {
                    novel.intro = span.text().trim();
                }
                
                Element img = a.select("img").first();
                if (img != null)
                {
                    novel.cover = img.absUrl("src");                    
                }
                
                npr.novels.add(novel);
            }
        }
        
        // The category list and its pagination are read only when fullurl does not end with
        // "index". Index pages therefore yield just the two sections.
        if (!fullurl.endsWith("index"))
        {
            Elements lis = doc.select("section.category > ul > li > a");
            if (lis.isEmpty())
            {
                return;
            }
            
            // Category links without a span.title are skipped.
            for (Element a : lis)
            {
                Novel novel = new Novel(this);
                novel.url = a.absUrl("href");
                Element span = a.select("span.title").first();
                if (span == null)
                {
                    continue;
                }
                
                novel.name = span.text().trim();
                Element img = a.select("img").first();
                if (img != null)
                {
                    novel.cover = img.absUrl("src");                        
                }
                
                npr.novels.add(novel);
            }
            
            // The count includes the separators and section books added above, so one separator
            // plus one book is already enough to look for a next page.
            if (npr.novels.size() > 1)
            {
                Element a = doc.select("div.pagination > a:contains(下一)").first();
                if (a != null)
                {
                    npr.nextpageurl = a.absUrl("href");
                }
            }
        }
    }
    
    @Override
    protected void parseChapterList(Document destDoc, String bookUrl, SiteResponse resp, String bookName,
                                 List<ChapterLink> cplinks, FetchStatus fetchStatus)
    {
        Element vjson = null;
        // Scans the scripts under div.around for one whose data mentions volJson, stopping at the
        // first match.
        for (Element script : destDoc.select("div.around > script"))
        {
            if (script.data().contains("volJson"))
            {
                vjson = script;
                break;
            }
        }
        
        // chapter lists loaded through a volJson script are not supported
        if (vjson != null)
        {
            fetchStatus.unexpected = true;
            return;
        }
        
        // Otherwise the table of contents comes from the static volume sections; when there are
        // none, nothing is added.
        Elements sections = destDoc.select("div.list > section.volume");
        if (sections.isEmpty())
        {
            return;
        }
        
        for (Element section : sections)
        {
            // Each volume adds its heading as a url-less ChapterLink before its chapters, so the
            // volumes stay grouped in order.
            Element h3 = section.select("div.info > h3.title").first();
            if (h3 != null)
            {
                ChapterLink cplink = new ChapterLink();
                cplink.name = h3.text();
                cplinks.add(cplink);
            }
            
            Elements links = section.select("ul.chaps > li > a");
            if (links.isEmpty())
            {
                continue;
            }
            
            for (Element a : links)
            {
                ChapterLink cplink = new ChapterLink();
                cplink.name = a.text();
                cplink.url = a.absUrl("href");
                cplinks.add(cplink);
            }
        }
    }

    /**
     * Also used to URL-encode the search keyword.
     */
    @Override
    public String getEncoding()
    {
        return "utf8";
    }

    /**
     * Goes through getBookId, so either a detail address or a path ending in "678.html" becomes
     * the detail page with id=678.
     */
    @Override
    protected String buildChapterUrl(String bookid)
    {
        return "http://www.linovel.com/book/detail?id=" + getBookId(bookid);
    }
    
    /**
     * Addresses that already carry chapterId are returned unchanged. Otherwise the last segment
     * minus ".html" becomes the chapter id, so 9012.html gives chapterId=9012.
     */
    @Override
    protected String buildContentUrl(String url)
    {
        if (!url.contains("chapterId"))
        {
            String chpid = Uri.parse(url).getLastPathSegment();
            return "http://www.linovel.com/book/read?chapterId=" + chpid.replace(".html", "");
        }
        
        return url;
    }
    
    /**
     * The id query parameter is preferred. When it is null or blank, the last path segment with
     * ".html" removed is used instead.
     */
    @Override
    public String getBookId(String url)
    {
        Uri uri = Uri.parse(url);
        
        String id = uri.getQueryParameter("id");
        if (id == null || id.trim().length() == 0)
        {
            id = uri.getLastPathSegment().replace(".html", "");
        }
        
        return id;
    }
    
    /**
     * Detail addresses are returned unchanged. Otherwise the last segment must contain digits
     * followed by ".html", so 678.html gives the detail page with id=678. Returns null when there
     * is no segment or no match.
     */
    @Override
    public String resolveUrl(String url)
    {
        if (url.contains("/book/detail"))
        {
            return url;
        }
        
        String id = Uri.parse(url).getLastPathSegment();
        if (id == null)
        {
            return null;
        }
        Matcher matcher = Pattern.compile("(\\d+)\\.html").matcher(id);
        if (matcher.find())
        {
            id = matcher.group(1);
            return "http://www.linovel.com/book/detail?id=" + id;
        }
        
        return null;
    }

    /**
     * Only when usebook is false, fetches the page at url and returns the absolute src of its
     * cover image. It returns null when usebook is true, when the response is unsuccessful, when
     * no image matches, or when an IOException is caught and ignored.
     */
    @Override
    public String transformUrl(String url, boolean usebook)
    {
        if (!usebook)
        {
            try
            {
                SiteResponse resp = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
                if (resp.isSuccessful())
                {
                    Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
                    Element img = doc.select("div.layout > div.cover > img").first();
                    return (img != null) ? img.absUrl("src") : null;
                }
            }
            catch (IOException e)
            {}
        }
        
        return null;
    }
}
