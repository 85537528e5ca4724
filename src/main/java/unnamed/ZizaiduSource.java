package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ZizaiduSource extends NovelSite
{
    public ZizaiduSource(Context context, NovelSiteConfig sc)
    {
        super(context, sc);
    }

    @Override
    protected String getSiteTag()
    {
        return "www.zizaidu.com";
    }

    @Override
    protected String getSiteName()
    {
        return "自在讀小說網";
    }

    @Override
    protected String getBackupCookieHost()
    {
        return "http://www.zizaidu.com/zizaidu/39/39302/index.html";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean chapter)
    {
        Element e = doc.select("div.uctitle > h1").first();
        return e == null ? null : e.text().trim();
    }

    @Override
    protected void search(int mode, String cookieHost, String key, boolean gb2312, NovelPageResult page) throws IOException {
        String searchKey;
        final Context context = getContext();

        // The key goes through ChineseConverter only when gb2312 is set. It is always
        // percent-encoded as GBK afterwards, so each CJK character becomes two %XX bytes.
        if(gb2312) {
            searchKey = ChineseConverter.getInstance(context).convert(key, false);
        }
        else
            searchKey = key;
        searchKey = URLEncoder.encode(searchKey, "gbk");
        String url;
        // Mode 1 searches by book name; every other mode searches by author.
        if (mode == 1) {
            url = "http://www.zizaidu.com/modules/article/search.php?searchtype=articlename&searchkey=" + searchKey;
        } else {
            url = "http://www.zizaidu.com/modules/article/search.php?searchtype=author&searchkey=" + searchKey;
        }

        SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl(url)
                .build();
        SiteResponse resp = execute(req);
        // On a non-success status the page gets an error message and no novels.
        if (!resp.isSuccessful()) {
            page.err = true;
            page.errmsg = resp.message() + " (" + resp.code() + ")";
        } else {
            parseSearchResults(resp, page);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult page) {
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements list = doc.select("div#update > div.con > ul");
        if (list.size() > 0) {
            for(Element e: list){
                // Rows with class "column" carry no book and are skipped.
                if(e.hasClass("column"))
                    continue;
                Novel novel = new Novel(this);
                // Search rows read category, link, intro, author and update from children 0, 1, 3,
                // 5 and 6, while parseUpdates reads 0, 1, 2, 4 and 5. A row with fewer children
                // makes child() throw.
                novel.category = e.child(0).text();

                Element les = e.child(1).select("a").first();
                if(les != null) {
                    novel.name = les.text();
                    novel.url = les.absUrl("href");
                    novel.intro = e.child(3).text();
                    Element dle = e.child(5);
                    // A blank author cell leaves author unset.
                    if(dle.text().trim().length() > 0)
                        novel.author = dle.text();
                    novel.update = e.child(6).text();
                    page.novels.add(novel);
                }
            }

            // The pager is read only when more than one book was found. The last pager link is the
            // fallback when no a.next exists.
            if(page.novels.size() > 1) {
                Element nextle = doc.select("div.pagelink > a.next").first();
                if(nextle == null)
                    nextle = doc.select("div.pagelink > a").last();
                // A link whose text is "1" points back to the first page and is not taken as a
                // next page.
                if(nextle != null && !nextle.absUrl("href").equals(nextle.baseUri()) && !nextle.text().trim().equals("1"))
                    page.nextpageurl = nextle.absUrl("href");
            }
        }
        else{
            // a single match shows the book's info page instead of a list
            Element infodiv = doc.select("div.ucbord").first();
            // Nothing is added when the info page lacks div.ucbord or its title link.
            if(infodiv != null){
                Novel novel = new Novel(this);
                Element xe = infodiv.select("div.ucbook > div.uctitle > h1 > a").first();
                if(xe != null) {
                    novel.name = xe.text();
                    novel.url = xe.absUrl("href");

                    xe = infodiv.select("div.ucbook > div.uctitle > em > a").first();
                    if(xe != null)
                        novel.author = xe.text();

                    xe = infodiv.select("div.ucbook > div.ucabout").first();
                    if(xe != null){
                        Elements ps = xe.children();
                        if(ps.size() > 0){
                            Element ae = ps.get(0).select("a").first();
                            if(ae != null)
                                novel.category = ae.text();
                            if(ps.size() > 1){
                                novel.update = ps.get(1).ownText();
                            }
                        }
                    }

                    xe = infodiv.select("div.ucbook > div.ucinfo > div.intro").first();
                    if(xe != null)
                        novel.intro = xe.text();

                    xe = infodiv.select("div.ucinfo > div.ucimg > img").first();
                    if(xe != null)
                        novel.cover = xe.absUrl("src");

                    page.novels.add(novel);
                }
            }
        }
    }

    @Override
    protected void parseContent(String url, String chapterUrl,
            SiteResponse resp, boolean uncle, boolean gb2312, boolean cs,
            ChapterContent content, String charset, ContentResult result
        ) throws IOException{
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        // Without div#content the result is flagged unexpected and content is left untouched.
        Element e = doc.select("div#content").first();
        if (e == null) {
            result.unexpected = true;
            return;
        }

        //remove ads
        e.select("div[class^=readad]").remove();

        // keep only the text of links back to the site
        e.select("a[href*=www.zizaidu.com]").unwrap();

        cleanElement(e, true);
        fixImages(e, chapterUrl, uncle, gb2312, charset, content, true);
        content.content = e.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result){
        Elements list = doc.select("div#update > div.con > ul");
        if (list.isEmpty())
            return;

        for(Element e: list){
            if(e.hasClass("column"))
                continue;
            Novel novel = new Novel(this);
            novel.category = e.child(0).text();

            Element les = e.child(1).select("a").first();
            if(les != null) {
                novel.name = les.text();
                novel.url = les.absUrl("href");
                novel.intro = e.child(2).text();
                Element dle = e.child(4);
                if(dle.text().trim().length() > 0)
                    novel.author = dle.text();
                novel.update = e.child(5).text();
                result.novels.add(novel);
            }
        }

        if(result.novels.size() > 1) {
            Element nextle = doc.select("div.pagelink > a.next").first();
            if(nextle == null)
                nextle = doc.select("div.pagelink > a").last();
            if(nextle != null && !nextle.absUrl("href").equals(nextle.baseUri()) && !nextle.text().trim().equals("1"))
                result.nextpageurl = nextle.absUrl("href");
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse resp, String chapterUrl, List<ChapterLink> list, FetchStatus st){
        // Cells are taken four at a time, and a short final row reads only the cells it has.
        // Each pass reads position i of all four cells before moving to
        // i+1, giving A0, B0, C0, D0, A1 and so on. Only the first three children of a cell are
        // read.
        Elements vols = doc.select("div.uclist > dl > dd");
        if(vols.isEmpty())
            return;

        // chapters are laid out in rows of four cells, read column by column
        for(int vi = 0; vi < vols.size(); vi += 4){
            for(int i = 0; i < 3; ++i){
                for(int ii=0; ii < 4 && vi + ii < vols.size(); ++ii){
                    Element e = vols.get(vi+ii);
                    Elements ps = e.children();
                    if(ps.size() > i){
                        Elements as = ps.get(i).select("a");
                        Element ae = as.first();
                        // A child without a link ends this position; the remaining cells are
                        // skipped for that i.
                        if(ae == null)
                            break;
                        ChapterLink ch = new ChapterLink();
                        ch.name = ae.text();
                        ch.url = ae.absUrl("href");
                        list.add(ch);
                    }
                }
            }
        }
    }

    @Override
    public String getEncoding(){
        return "gbk";
    }
	
	@Override
    protected String buildSearchUrl(String url){
		// getBookId throws when the path has fewer than three segments, so url must be a book
		// path.
		String bid = getBookId(url);
		if(bid != null)
			return "http://www.zizaidu.com/book/" + bid + "/index.html";
		return url;
	}
	
	@Override
	public String getBookId(String url){
		Uri uri = Uri.parse(url);
		List<String> segs = uri.getPathSegments();
		// For /zizaidu/39/39302/index.html the segments are zizaidu, 39, 39302, index.html, giving
		// 39302.
		String bid = segs.get(2);
		return bid;
	}
	
	@Override
	public String resolveUrl(String input){
		Uri uri = Uri.parse(input);
		List<String> segs = uri.getPathSegments();
		String id = null;
		String id2 = null;
		
		int si = 0;
		// Fewer than three segments yields null, even for a modules URL with a query id.
		if(segs.size() >= 3){
			// optional big5 prefix
			String root = segs.get(si);
			if(root.equalsIgnoreCase("big5")){
				++si;
				root = segs.get(si);
			}
			++si;
			
			// Query parameters are tried in the order id, bid, aid.
			if(root.equalsIgnoreCase("modules")){
				id = uri.getQueryParameter("id");
				if(id == null)
					id = uri.getQueryParameter("bid");
				if(id == null)
					id = uri.getQueryParameter("aid");
			}
			else if(root.equalsIgnoreCase("zizaidu") && segs.size() >= si + 3){
				//zizaidu/<prefix>/<book id>/index.html
				id2 = segs.get(si);
				id = segs.get(si + 1);
			}
			else if(root.equalsIgnoreCase("book"))
				id = segs.get(si);
		}
		
		if(id == null)
			return null;
		else{
			// the prefix is the book id without its last three digits
			if(id2 == null){
				// Example: id 39302 gives prefix 39. An id of three or fewer characters gives
				// prefix 0.
				id2 = "0";
				if(id.length() > 3)
					id2 = id.substring(0, id.length() - 3);
			}
			return "http://www.zizaidu.com/zizaidu/" + id2 + "/" + id + "/index.html";
		}
	}
	
	@Override
	public String transformUrl(String url, boolean resolveCover){
		String tu = null;
		Uri uri = Uri.parse(url);
		
		// The cover path reuses segments 1 and 2 as directory and book id, so
		// /zizaidu/39/39302/index.html gives .../image/39/39302/39302s.jpg.
		if(resolveCover){
			List<String> segs = uri.getPathSegments();
			if(segs != null && segs.size() > 2){
				String cid = segs.get(1);
				String bid = segs.get(2);
				String t = "http://www.zizaidu.com/files/article/image/" + 
							cid + "/" + bid + "/" + bid + "s.jpg";
				tu = t;
			}
		}
		else{
			url = buildSearchUrl(url);
			// A failed request, an IOException or a page without the cover image all return null.
			try{
				SiteRequest req = new SiteRequest.RequestBuilder().setUrl(url).build();
				SiteResponse resp = execute(req);
				if(resp.isSuccessful()) {
					Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
					Element cover = doc.select("div.ucbook > div.ucimg > img").first();
					if(cover != null)
						tu = cover.absUrl("src");
				}
			}catch(IOException e){
			}
		}
		
		return tu;
	}
}
