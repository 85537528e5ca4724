/*
 * Adapts one light-novel site to the NovelSite base class, scraping search results, listing pages,
 * tables of contents and chapter bodies with jsoup selectors, and declaring gbk as its encoding.
 * Book pages are addressed by a numeric id plus a bucket value made by dropping the id's last
 * three digits; resolveUrl, parseNovelList, getBookId, buildSearchUrl and transformUrl all read or
 * rebuild that two-level path. search posts the keyword and hands a successful response to
 * parseSearchResults, and every parse method writes only into the result objects passed to it. The
 * source reports itself disabled through isEnabled.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LinovelCcSite extends NovelSite {

	/**
	 * Hard-wired to false; nothing in this class switches it on.
	 */
	@Override
	protected boolean isEnabled(){
		return false;
	}
	
	
	public LinovelCcSite(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

    @Override
    protected String getSiteTag()
    {
        return "www.linovel.cc";
    }

    @Override
    protected String getSiteName()
    {
        return "輕之書庫";
    }

    /**
     * Returns a full book index page address, under bucket 0 and id 1, rather than a bare host.
     */
    @Override
    protected String getBackupCookieHost()
    {
        return "http://www.linovel.cc/book/0/1/index.html";
    }

    /**
     * Takes the first h1 directly under div.info and returns null when there is none, so callers
     * can tell no title was found. The trimmed text goes through the shared converter with the
     * flag true only when the app is in traditional-Chinese mode.
     */
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean fast)
    {
        Element div = doc.select("div.info > h1").first();
        if (div == null)
        {
            return null;
        }
        
        boolean cht = isTraditionalChinese();
        ChineseConverter conv = ChineseConverter.getInstance(getContext());
        
        return (cht) ? conv.convert(div.text().trim(), true) : div.text().trim();
    }

    /**
     * When kw_cht is set, the keyword is converted with the flag false before sending. It is then
     * posted as form field searchkey, with the site root as referrer. A failed response sets
     * npr.err and a message of the form "message (code)", such as "Not Found (404)"; otherwise
     * parsing is delegated.
     */
    @Override
    protected void search(int type, String type1, String key, boolean kw_cht, NovelPageResult npr) throws IOException
    {
        Context ctx = getContext();
        if (kw_cht)
        {
            key = ChineseConverter.getInstance(ctx).convert(key, false);    
        }
        
        String url = "http://www.linovel.cc/modules/article/search.php";
        SiteResponse resp = execute(new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer("http://www.linovel.cc/")
                .addFormParam(new FormParam("searchkey", key))
                .build());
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
        
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        // More than one table row means a result grid whose row 0 is the header, so it is dropped.
        // A grid holding only its header row (size 1) falls through to the single-book branch
        // below.
        if (trs.size() > 1)
        {
            trs.remove(0);
            for (Element tr : trs)
            {
                Novel novel = new Novel(this);
                // Columns are read by position: 0 holds the title link, 1 the intro, 2 the author
                // and 4 the update; column 3 is not read. Rows without a link in column 0 are
                // skipped, and a row with fewer than five cells makes tr.child throw
                // IndexOutOfBoundsException.
                Element td = tr.child(0);                
                td = td.select("a").first();
                if (td == null)
                {
                    continue;
                }
                
                novel.name = td.text().trim();
                novel.url = td.absUrl("href");
                
                td = tr.child(1);
                novel.intro = td.text().trim();
                
                td = tr.child(2);
                novel.author = td.text().trim();
                
                td = tr.child(4);
                novel.update = td.text().trim();
                
                npr.novels.add(novel);
            }
            
            // A next page is looked for only when at least two novels were collected.
            if (npr.novels.size() > 1)
            {
                // An explicit a.next link is preferred. Otherwise the last pagination link is
                // used, but it is discarded when it points back at the page just fetched.
                Element next = doc.select("div.pagelink > a.next").first();
                if (next == null)
                {
                    next = doc.select("div.pagelink > a").last();
                    if (next != null && next.absUrl("href").equals(resp.getFinalUrl())) next = null;
                }
                
                // A link whose text is "1" leads back to the first page, so it is not taken as a
                // next page.
                if (next != null && !next.text().trim().equals("1"))
                {
                    npr.nextpageurl = next.absUrl("href");
                }
            }
        }
        else
        {
            // With at most one row, the page is read as a single book's info page. A missing info
            // box, title or read link returns without adding anything.
            Element bv = doc.select("div.box > div.info_box").first();
            if (bv == null)
            {
                return;
            }
            
            Novel novel = new Novel(this);
            
            Element a = bv.select("div.info > h1").first();
            if (a == null)
            {
                return;
            }
            
            novel.name = a.text().trim();
            Element div = bv.select("div.info").first();
            if (div != null)
            {
                // The first digits-dash-digits-dash-digits run in the info text, such as 1-2-3
                // inside a longer line, becomes the update value.
                Matcher reg = Pattern.compile("\\d+\\-\\d+\\-\\d+").matcher(div.text());
                if (reg.find())
                {
                    novel.update = reg.group();
                }
            }
            
            // The author is the label anchor whose href contains "author".
            a = bv.select("label > a[href*=author]").first();
            if (a != null)
            {
                novel.author = a.text().trim();
            }
            
            // The read button's link becomes the book URL. Without it the entry is abandoned, so a
            // novel from this branch is only added when it has a url.
            a = doc.select("div.b_link > div.btn > a").first();
            if (a != null)
            {
                novel.url = a.absUrl("href");
            }
            else
            {
                return;
            }

            // cover
            Element img = doc.select("div.box > div.pic > img").first();
            if (img != null)
            {
                novel.cover = img.absUrl("src");
            }
            
            div = doc.select("div.bg > ul.description").first();
            if (div != null)
            {
                novel.intro = div.text().trim();
            }
            
            npr.novels.add(novel);
        }
    }

    @Override
    protected void parseContent(String url, String referer, SiteResponse resp,
                                boolean cht, boolean appendsite, boolean appendall, ChapterContent chpContent,
                                String css, ContentResult cr) throws IOException
    {
        // The chapter body is the first div whose class attribute starts with yd_text; when it is
        // absent, cr.unexpected is set.
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Element main = doc.select("div[class^=yd_text]").first();
        if (main == null)
        {
            cr.unexpected = true;
            return;
        }
        
        // The Matcher starts on empty input and is reset onto the serialised HTML. replaceAll
        // strips every CR and LF, so "<p>a</p>\n<p>b</p>" is stored as "<p>a</p><p>b</p>".
        Matcher reg = Pattern.compile("\r|\n").matcher("");
        
        // Cleanup and image fixing run on the element before serialisation, so their changes are
        // captured by main.html().
        cleanElement(main, true);
        fixImages(main, referer, cht, appendsite, css, chpContent, true);
        
        String content = main.html();
        reg.reset(content).find();
        chpContent.content = reg.replaceAll("");
    }
    
    @Override
    protected void parseNovelList(String fullurl, Document doc, SiteResponse resp, NovelListResult npr)
    {
        // Each li under ul.clist is one book. An empty list adds nothing and sets no next page.
        Elements lis = doc.select("ul.clist > li");
        if (lis.isEmpty())
        {
            return;
        }
        
        Pattern pat_author = Pattern.compile("作者：([^<]+)");
        Pattern pat_update = Pattern.compile("\\d+\\-\\d+\\-\\d+");
        
        // One Matcher is reused for both lookups: each reset is followed by usePattern, which
        // switches between the author and update patterns.
        Matcher reg = pat_author.matcher("");
        for (Element li : lis)
        {
            Element a = li.select("h2 > a").first();
            if (a == null)
            {
                continue;
            }
            
            Novel novel = new Novel(this);
            novel.name = a.text().trim();
            
            // The book id is path segment 1 of the title link, so the link needs at least two
            // segments or get(1) throws. The bucket is the id without its last three digits, or
            // "0" for ids of three digits or fewer: id 56789 gives bucket 56, and id 789 gives 0.
            String id = Uri.parse(a.absUrl("href")).getPathSegments().get(1);
            String bid = "0";
            if (id.length() > 3)
            {
                bid = id.substring(0, id.length()-3);
            }
            
            // Rebuilds the book/bucket/id/index.html form that resolveUrl, getBookId and
            // buildSearchUrl read back.
            novel.url = "http://www.linovel.cc/book/" + bid + "/" + id + "/index.html";
            
            Element img = li.select("a.l > img").first();
            if (img != null)
            {
                novel.cover = img.absUrl("src");
            }
            
            Element div = li.select("div").first();
            if (div != null)
            {
                novel.intro = div.text().trim();
            }
            
            // The author is searched in the raw HTML so that [^<]+ stops at the next tag. The
            // update value is searched in the plain text instead.
            if (reg.reset(li.html()).usePattern(pat_author).find())
            {
                novel.author = reg.group(1);
            }
            
            if (reg.reset(li.text()).usePattern(pat_update).find())
            {
                novel.update = reg.group();
            }
            
            npr.novels.add(novel);
        }

        // Uses the same next-page rule as parseSearchResults, without the check for a link
        // labelled "1".
        if (npr.novels.size() > 1)
        {
            Element a = doc.select("div.pagelink > a.next").first();
            if (a == null)
            {
                a = doc.select("div.pagelink > a").last();
                if (a != null && a.absUrl("href").equals(resp.getFinalUrl())) a = null;
            }
            
            if (a != null)
            {
                npr.nextpageurl = a.absUrl("href");
            }
        }
    }
    
    @Override
    protected void parseChapterList(Document destDoc, String bookUrl, SiteResponse resp, String bookName,
                                 List<ChapterLink> cplinks, FetchStatus fetchStatus)
    {
        // Each div.vlist is walked child by child, in document order.
        Elements views = destDoc.select("div.vlist");
        if (views.isEmpty())
        {
            return;
        }
        
        for (Element div : views)
        {
            Elements children = div.children();
            if (children.isEmpty())
            {
                continue;
            }
            
            for (Element child : children)
            {
                // A child whose markup starts with "<center" becomes a ChapterLink with a name but
                // no url, serving as a volume heading. Any other child contributes each of its li
                // > a links as a chapter.
                if (child.outerHtml().startsWith("<center"))
                {
                    ChapterLink cplink = new ChapterLink();
                    cplink.name = child.text();
                    cplinks.add(cplink);
                }
                else
                {
                    Elements links = child.select("li > a");
                    if (!links.isEmpty())
                    {
                        for (Element a : links)
                        {
                            ChapterLink cplink = new ChapterLink();
                            cplink.name = a.text();
                            cplink.url = a.absUrl("href");
                            cplinks.add(cplink);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the encoding name "gbk" to the base class.
     */
    @Override
    public String getEncoding()
    {
        return "gbk";
    }
    
    /**
     * Segment 2 of a book/bucket/id/index.html address is the id. For segments [book, 1, 1234,
     * index.html], it builds the mbook page 1234.html.
     */
    @Override
    protected String buildSearchUrl(String url)
    {
        String chunk = Uri.parse(url).getPathSegments().get(2);
        return "http://www.linovel.cc/mbook/" + chunk + ".html";
    }

    /**
     * Joins the bucket and the id: segments [book, 1, 1234, index.html] give "1_1234".
     */
    @Override
    public String getBookId(String url)
    {
        List<String> segs = Uri.parse(url).getPathSegments();
        return segs.get(1) + "_" + segs.get(2);
    }

    /**
     * Accepts three address shapes and always returns the book/bucket/id/index.html form.
     */
    @Override
    public String resolveUrl(String url)
    {
        String id, bid;
        if (url.contains("/mbook/"))
        {
            // For mbook addresses, the digits before an underscore are the id, so 1234_5 gives
            // 1234. Otherwise the last segment, minus ".html", is used.
            Matcher matcher = Pattern.compile("(\\d+)_\\d+").matcher(url);
            if (matcher.find())
            {
                id = matcher.group(1);
            }
            else
            {
                id = Uri.parse(url).getLastPathSegment().replace(".html", "");
            }
            
            bid = "0";
            if (id.length() > 3)
            {
                bid = id.substring(0, id.length()-3);
            }
        }
        else
        {
            List<String> segs = Uri.parse(url).getPathSegments();
            // Other .html addresses are read directly as book/bucket/id/... Without ".html",
            // segment 1 is the id and the bucket is derived by dropping its last three digits, as
            // in parseNovelList.
            if (url.endsWith(".html"))
            {
                id = segs.get(2);
                bid = segs.get(1);
            }
            else
            {
                id = segs.get(1);
                bid = "0";
                if (id.length() > 3)
                {
                    bid = id.substring(0, id.length()-3);
                }
            }
        }
        
        return "http://www.linovel.cc/book/" + bid + "/" + id + "/index.html";
    }

    /**
     * Builds the cover image path from segments 1 and 2: bucket 1 and id 1234 give
     * image/1/1234/1234s.jpg. usebook does not affect the result.
     */
    @Override
    public String transformUrl(String url, boolean usebook)
    {
        List<String> segs = Uri.parse(url).getPathSegments();
        String id = segs.get(2);
        
        return "http://www.linovel.cc/files/article/image/" + segs.get(1) + "/" + id + "/" + id + "s.jpg";
    }
}
