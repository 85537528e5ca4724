package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Serves both the male site (book.zongheng.com) and the female site (huayu.baidu.com). The
 * constructor flag picks the tag, name, cookie host, id prefix and resolved URLs.
 */
class ZonghengSource extends NovelSite
{
    private boolean female = false;

    ZonghengSource(Context context, NovelSiteConfig sc, boolean female)
    {
        super(context, sc);
        this.female = female;
    }

    @Override
    protected String getSiteTag()
    {
        if (female)
            return "huayu.baidu.com";
        else
            return "www.zongheng.com";
    }
	
    @Override
    protected String getSiteName()
    {
        if (female)
            return "縱橫小說網 - 女生站";
        else
            return "縱橫小說網 - 男生站";
    }
	
    @Override
    protected String getBackupCookieHost()
    {
        if (female)
            return "http://huayu.baidu.com/showchapter/577863.html";
        else
            return "http://book.zongheng.com/showchapter/378522.html";
    }
	
    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean chapter)
    {
        // Two page layouts are tried: div.book_title first, then div.book-meta.
        Element te = doc.select("div.book_title > h1").first();
        if (te == null)
            te = doc.select("div.book-meta > h1").first();
        return te == null ? null : te.text().trim();
    }

    /**
     * searchmode is not read. Every search is a keyword query for page 1 on search.zongheng.com,
     * for either site.
     */
    @Override
    protected void search(int searchmode, String baseurl, String searchkey, boolean convertKey, NovelPageResult page) throws IOException
    {
        final Context context = getContext();
        String keyFinal;
        if (convertKey)
            keyFinal = ChineseConverter.getInstance(context).convert(searchkey, false);
        else
            keyFinal = searchkey;
        // Encoded as UTF-8 per getEncoding, so each CJK character becomes three %XX bytes.
        keyFinal = URLEncoder.encode(keyFinal, getEncoding());

        String url = "http://search.zongheng.com/search/book?keyword=" + keyFinal + "&pageNo=1";

        SiteRequest req = new SiteRequest.RequestBuilder()
                .setUrl(url)
                .build();

        SiteResponse resp = execute(req);

        if (!resp.isSuccessful())
        {
            page.err = true;
            page.errmsg = resp.message() + " (" + resp.code() + ")";
        }
        else
            parseSearchResults(resp, page);
    }

    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult page)
    {
        //div.search-result-list
        //  div > h2.tit > a
        //  div.se-result-infos > p
        //  div.bookinfo > a[href*=/userInfo/]
        //  div.bookinfo > a[href*=/category/]
        //  div.imgbox > a > img

        //  div.search_d_pagesize > a.search_d_next

        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements list = doc.select("div.search-result-list");
        if (list.isEmpty())
            return;

        for(Element e: list)
        {
            Element le = e.select("div > h2.tit > a").first();
            if(le == null)
                continue;
            Novel n = new Novel(this);
            n.name = le.text();
            n.url = le.absUrl("href");

            le = e.select("div.se-result-infos > p").first();
            if(le != null)
                n.intro = le.text();
            le = e.select("div.bookinfo > a[href*=/userInfo/]").first();
            if(le != null)
                n.author = le.text();
            le = e.select("div.bookinfo > a[href*=/category/]").first();
            if(le != null)
                n.category = le.text();
            le = e.select("div.imgbox > a > img").first();
            if(le != null)
                n.cover = le.absUrl("src");
            page.novels.add(n);
        }

        // The next-page link is read only when more than one book was found.
        if(page.novels.size() > 1)
        {
            Element ne = doc.select("div.search_d_pagesize > a.search_d_next").first();
            if(ne != null)
                page.nextpageurl = ne.absUrl("href");
        }
    }

    @Override
    protected void parseContent(String url, String chapterUrl,
            SiteResponse resp, boolean uncle, boolean gb2312, boolean cs,
            ChapterContent content, String charset, ContentResult result
        ) throws IOException{

        // The response URL is checked rather than url. A chapter served from a /notorder/ or /vip/
        // address is flagged vip, and no content is parsed.
        if (resp.getFinalUrl().contains("/notorder/") ||
               resp.getFinalUrl().contains("/vip/"))
        {
            result.vip = true;
            return;
        }

        // A huayu.baidu.com chapter URL uses the female layout even in a male-site instance.
        // parseChapterList makes the same choice from the response host instead.
        boolean female = this.female;
        if (url.contains("huayu.baidu.com"))
            female = true;
		
		getContext();
		Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());

        if (female)
        {
            parseBookContent(doc, url, chapterUrl, uncle, gb2312, content, charset, result);
            return;
        }

        //div.content
        //div.bookinfo
        //div.title
        //div.reader_line
        //div.chap_btnbox

        Element e = doc.select("div.content").first();
        // Three containers are tried in order. Only when all are missing is the result flagged
        // unexpected.
        if (e == null)
            e = doc.select("div#chapterContent").first();
        if (e == null)
            e = doc.select("div#readerFt").first();
        if (e == null) {
            result.unexpected = true;
            return;
        }

        //remove noises
        e.select("div.bookinfo").remove();
        // Header, title, divider and button blocks are removed before cleanElement and html(), so
        // they never reach the stored text.
        e.select("div.title").remove();
        e.select("div.reader_line").remove();
        e.select("div.chap_btnbox").remove();

        cleanElement(e, true);
        fixImages(e, chapterUrl, uncle, gb2312, charset, content, true);
        content.content = e.html();
    }

    private void parseBookContent(Document doc, String url, String chapterUrl, boolean uncle, boolean gb2312, ChapterContent content, String charset, ContentResult result) throws IOException{
        //div.book_reader
        //  div.book_con
        Element e = doc.select("div.book_reader > div.book_con").first();
        if (e == null) {
            result.unexpected = true;
            return;
        }

        // Watermark and addition blocks are removed before the text is captured.
        e.select(".watermark").remove();
        e.select("div.addition").remove();

        cleanElement(e, true);
        fixImages(e, chapterUrl, uncle, gb2312, charset, content, true);
        content.content = e.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result){
        // update time, month-day hour:minute
        final String dateTimeRegex = "\\d+\\-\\d+\\s*\\d+:\\d+";
        Elements list = doc.select("div.bookbox");
        if (list.isEmpty())
            return;

        Element le;
        // The pattern matches a month-day time such as "05-12 18:30". The one Matcher is reset for
        // each row, and the first match becomes update.
        Pattern pattern = Pattern.compile(dateTimeRegex);
        Matcher matcher = pattern.matcher("");

        for (Element e : list)
        {
            le = e.select("div.bookname > a").first();
            if (le == null)
                continue;
            Novel n = new Novel(this);
            n.name = le.text();
            n.url = le.absUrl("href");

            le = e.select("div.bookintro").first();
            if (le != null)
                n.intro = le.text();

            le = e.select("div.bookilnk > a[href*=/userInfo/]").first();
            if (le != null)
                n.author = le.text();

            le = e.select("div.bookilnk > a[href*=/category/]").first();
            if (le != null)
                n.category = le.text();

            le = e.select("div.bookilnk").first();
            if(le != null && matcher.reset(le.text().trim()).find())
                n.update = matcher.group();

            le = e.select("div.bookimg > a > img").first();
            if (le != null)
                n.cover = le.absUrl("src");
            result.novels.add(n);
        }

        if(result.novels.size() > 1) {
            Element nextle = doc.select("a[title=下一页]").first();
            if(nextle != null){
                String pageval = nextle.attr("page");
                if(!TextUtils.isEmpty(pageval)){
                    // The page attribute replaces the first /p<digits>/ segment: with page "3",
                    // /p2/ becomes /p3/. If url has no such segment, nextpageurl is url
                    // unchanged.
                    String replace = "/p" + pageval + "/";
                    result.nextpageurl = url.replaceFirst("/p\\d+/", replace);
                }
            }
        }
    }

    @Override
    protected void parseChapterList(
        Document doc, String url, SiteResponse resp, String chapterUrl,
        List<ChapterLink> list, FetchStatus st){

        boolean female = this.female;
        // This compares the host of the response URL, not url, so any response served from
        // huayu.baidu.com switches to the volume layout.
        if (Uri.parse(resp.getFinalUrl()).getHost().equals("huayu.baidu.com"))
            female = true;

        if (female)
        {
            parseVolumeChapters(doc, resp, chapterUrl, url, list, st);
            return;
        }

        //div.volume-list > div
        //  first child: volume header, otherwise the chapters are in the second child
        Elements vols = doc.select("div.volume-list > div");
        if(vols.isEmpty())
            return;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        for(Element e: vols){
            // Divs with fewer than two child elements are skipped before child(0) and child(1) are
            // read.
            if(e.children().size() < 2)
                continue;
            Element ve = e.child(0);
            if(ve.hasClass("volume ")){
                ChapterLink v = new ChapterLink();
                v.name = ve.ownText();
                list.add(v);
            }
            else{
                Element cd = e.child(1);
                Elements aes = cd.select("li > a");
                for(Element ae: aes){
                    ChapterLink ch = new ChapterLink();
                    ch.name = ae.text();
                    // Chapter links are passed to replaceHost with the listing URL's scheme and
                    // host.
                    ch.url = replaceHost(ae.absUrl("href"), scheme, host);
                    list.add(ch);
                }
            }
        }
    }

    private void parseVolumeChapters(
        Document doc, SiteResponse resp, String url, String chapterUrl,
        List<ChapterLink> list, FetchStatus st
    ){
        //  div.bookchaplist
        final Context context = getContext();
        Element el = doc.select("div.bookchaplist").first();
        if(el == null)
            return;

        //  div.book_chapter x n
        Elements vs = el.select("div.book_chapter");
        if(vs.isEmpty())
            return;

        // Names go through the converter only when isTraditionalChinese() is true. Otherwise they stay
        // as trimmed text.
        boolean convert = isTraditionalChinese();
        ChineseConverter conv = ChineseConverter.getInstance(context);

        for(Element ve: vs){
            //    div.title > h2 > span.about
            Element te = ve.select("div.title > h2 > span.about").first();
            if(te != null){
                // A volume heading is added as a ChapterLink without a url, ahead of its chapters.
                ChapterLink v = new ChapterLink();
                if(convert)
                    v.name = conv.convert(te.text().trim(), true);
                else
                    v.name = te.text().trim();
                list.add(v);
            }

            //    ul
            //      li
            //        span.chapname
            //          a (chapter)
            Elements ces = ve.select("ul > li > span.chapname");
            if(ces.size() == 0)
                continue;

            for(Element ce: ces){
                Element cue = ce.select("a").first();
                if(cue == null)
                    continue;
                ChapterLink ch = new ChapterLink();
                if(convert)
                    ch.name = conv.convert(cue.text().trim(), true);
                else
                    ch.name = cue.text().trim();
                ch.url = cue.absUrl("href");

                // An em.vip inside the chapter's span marks it vip; the link is still listed.
                Element vipmark = ce.select("em.vip").first();
                if(vipmark != null)
                    ch.vip = true;
                list.add(ch);
            }
        }
    }

    @Override
    public String getEncoding(){
        return "utf-8";
    }
	
	@Override
    protected String buildChapterUrl(String url){
		String url2;
		if (url.contains("huayu.baidu.com"))
            url2 = url.replace("book.zongheng.com", "huayu.baidu.com");
        else
            url2 = url.replace("huayu.baidu.com", "book.zongheng.com");
		return url2;
	}
	
	@Override
    protected String buildSearchUrl(String url){
		// Example: /showchapter/378522.html becomes /book/378522.html.
		return url.replace("showchapter", "book");
	}
	
	@Override
	public String getBookId(String url){
		Uri uri = Uri.parse(url);
		String seg = uri.getLastPathSegment();
		// Female ids carry an "mm_" prefix so equal numbers on the two sites give distinct ids;
		// 577863.html gives mm_577863.
		if(female)
			return "mm_" + seg.replace(".html", "");
		else
			return seg.replace(".html", "");
	}
	
	@Override
    public String resolveUrl(String input){
		Uri uri = Uri.parse(input);
		String bookid = null;
		List<String> segs = uri.getPathSegments();
		// Paths with fewer than two segments resolve to null, including h5 links that carry a
		// bookid query.
		if(segs.size() >= 2){
			String root = segs.get(0);
			if(root.equalsIgnoreCase("h5")){
				bookid = uri.getQueryParameter("bookid");
			}
			else if(root.equalsIgnoreCase("book") || 
					root.equalsIgnoreCase("chapter") || 
					root.equalsIgnoreCase("showchapter") || 
					root.equalsIgnoreCase("totaltome") || 
					root.equalsIgnoreCase("download") || 
					root.equalsIgnoreCase("threadList")){
				// The first digit run in segment 1 is the id, so /book/378522.html gives 378522.
				// vip URLs take it from segment 2 instead.
				Pattern pei = Pattern.compile("\\d+");
				Matcher mi = pei.matcher(segs.get(1));
				if(mi.find())
					bookid = mi.group();
			}
			else if(segs.size() >= 3 && root.equalsIgnoreCase("vip")){
				Pattern pei = Pattern.compile("\\d+");
				Matcher mi = pei.matcher(segs.get(2));
				if(mi.find())
					bookid = mi.group();
			}
		}
		if(bookid == null)
			return null;
		// The result always points at the showchapter page of this instance's site, whatever host
		// the input had.
		if(female)
			return "http://huayu.baidu.com/showchapter/" + bookid + ".html";
		else
			return "http://book.zongheng.com/showchapter/" + bookid + ".html";
	}
}
