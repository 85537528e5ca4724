/*
 * Adapts another novel site to NovelSite, parsing pages for titles, novel lists, chapter lists and
 * chapter text. Search takes two requests: the home page supplies a sid number, which then
 * addresses an external site search service whose mobile result page parseSearchResults reads.
 * buildContentUrl maps chapter links to mobile chapter pages and buildRequestFor sets a mobile
 * agent and utf8 for requests made through it. Book ids come from getBookId and resolveUrl, which
 * accept desktop and mobile URL forms; buildChapterUrl and buildSearchUrl rebuild pages from those
 * ids.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 飛速中文網
 */
public class FeizwSite extends NovelSite {

    public FeizwSite(Context aContext, NovelSiteConfig site) {
        super(aContext, site);
    }

    @Override
    protected String getSiteTag() {
        return "www.feizw.com";
    }
    
    @Override
    protected String getSiteName() {
        return "飛速中文網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.feizw.com/Book/10826/Index.aspx";
    }
    
    @Override
    protected String getUserAgent() {
        // Desktop agent by default; buildRequestFor and the search request set a mobile agent
        // explicitly.
        return getDesktopUserAgent();
    }
    
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean detectNovel) {
        // Tries a link starting with /Book, then one starting with /book; null when neither
        // exists.
        Element title = doc.select("div.info > p > a[href^=/Book]").first();
        if(title == null){
            title = doc.select("div.info > p > a[href^=/book]").first();
        }
        return title == null ? null : title.text().trim();
    }

    @Override
    protected void search(int pageid, String site, String keyword, 
            boolean chineseConvert, NovelPageResult result) throws IOException {
        // The home page is fetched only to read the first sid=<digits> value; a page without it
        // flags the result unexpected and no search is sent.
        SiteResponse resp1 = execute(new SiteRequest.RequestBuilder()
                .setUrl("http://www.feizw.com").build());
        if(!resp1.isSuccessful()){
            result.err = true;
            result.errmsg = resp1.message()+" ("+resp1.code()+")";
            return;
        }
        
        String html = resp1.getBodyString();
        Matcher m = Pattern.compile("sid=(\\d+)").matcher(html);
        if(!m.find()){
            result.unexpected = true;
            return;
        }
        
        if(chineseConvert){
            ChineseConverter cvr = ChineseConverter.getInstance(getContext());
            keyword = cvr.convert(keyword, false);
        }
        
        //load搜尋作品頁面
        String url = "http://zhannei.baidu.com/cse/search?s=";
        url += m.group(1)+"&q="+
                URLEncoder.encode(keyword, "gbk")+"&nsid=0&area=2";
        // Sorting by modification date is added only when the search-by-date setting is on.
        if(isSearchByDate()){
            //依更新排序
            url += "&srt=dateModified";
        }
        SiteResponse resp2 = execute(new SiteRequest
                .RequestBuilder().setUrl(url).setReferrer("http://www.feizw.com")
                .setCharset("utf8").userAgent(getMobileUserAgent()).build());
        if(!resp2.isSuccessful()){
            result.err = true;
            result.errmsg = resp2.message()+" ("+resp2.code()+")";
            return;
        }
        //parse
        parseSearchResults(resp2, result);
    }
    
    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        //手機瀏覽
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        Elements bookTds = doc.select("div.result-list > div.result-item");
        if(bookTds.isEmpty()){
            return;
        }
        // Each item's first child carries the book URL in an onclick of the form
        // window.location='...'; items without it or without an h3 name are skipped, and the
        // matcher is reused through reset.
        Matcher m = Pattern.compile("window\\.location='([^']+)'").matcher("");
        for(Element td : bookTds){
            Element ant = td.child(0);
            
            if(!m.reset(ant.attr("onclick")).find()){
                continue;
            }
            Novel novel = new Novel(this);
            novel.url = m.group(1);
            
            Element img = td.select("div > img").first();
            if(img != null){
                novel.cover = img.absUrl("src");
            }
            
            Element el = td.select("div > h3").first();
            if(el == null){
                continue;
            }
            novel.name = el.text();

            //intro
            el = td.select("p.result-game-item-desc").first();
            if(el != null){
                novel.intro = el.text().trim();
            }
            
            //作者/篇幅/連載狀態
            Element pTags = td.select("div.result-game-item-info").first();
            // Info rows are read by position, taking the last span of each: row 0 author, row 1
            // category, row 2 latest update; absent rows leave those fields unset.
            if(pTags != null){
                int size = pTags.children().size();
                if(size > 0){
                    //作者
                    Element pAuthor = pTags.child(0).select("span").last();
                    if(pAuthor != null){
                        novel.author = pAuthor.text();
                    }
                }
                
                if(size > 1){
                    //分類
                    Element pCat = pTags.child(1).select("span").last();
                    if(pCat != null){
                        novel.category = pCat.text();
                    }
                }
                
                if(size > 2){
                    //最新更新
                    Element pChapter = pTags.child(2).select("span").last();
                    if(pChapter != null){
                        novel.update = pChapter.text().trim();
                    }
                }
            }
            
            result.novels.add(novel);
        }
        
         //measure next
        if(result.novels.size() > 1){
            // A next page is set only when more than one novel was found and the loading marker is
            // present; it targets the search API on the same scheme and host, re-encoding q,
            // copying s and always sending p=1.
            Element li = doc.select("div.s_bottom > span:contains(加载中)").first();
            if(li != null){
                String s = resp.findQueryParameter("q", getEncoding());
                String m2 = resp.getQueryParameter("s");
                try{
                    result.nextpageurl = resp.getScheme()+"://"+resp.getHost(); 
                    result.nextpageurl += "/api/customsearch/searchwap?q="+
                            URLEncoder.encode(s, getEncoding())+"&s="+m2+
                            "&p=1&nsid=0&area=2";
                    if(isSearchByDate()){
                        result.nextpageurl += "&srt=dateModified";
                    }
                }catch(UnsupportedEncodingException ex){}
            }
        }
    }
    
    @Override
    protected void parseContent(String bid, String cid, SiteResponse response,
            boolean crossChapter, boolean remainParagraphTag, boolean remainSpace,
            ChapterContent chapter, String retainedText, ContentResult result) 
            throws IOException {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Element content = doc.select("div#nr1").first();
        if(content == null){
            result.unexpected = true;
            return;
        }
        
        //移除無用的元素
        Matcher m = Pattern.compile("\r|\n").matcher("");
        cleanElement(content, true);
        fixImages(content, cid, crossChapter, remainParagraphTag, retainedText, chapter, true);
        // The find result is not used; replaceAll resets the matcher and strips every CR and LF
        // from the cleaned HTML, whose images were fixed with cid as base.
        m.reset(content.html()).find();
        String text = m.replaceAll("");
        
        //移除無關的資訊
        int at = text.lastIndexOf("最快更新无错小说阅读");
        // Text is cut from the last site tagline onward only when that tagline sits past index 0;
        // absent, it is left whole.
        if(at > 0){
            text = text.substring(0, at);
        }
        chapter.content = text;
    }

    @Override
    protected void parseNovelList(String s, Document doc, SiteResponse response, 
            NovelListResult result) {
        //作品
        Elements books = doc.select("div.listbox > div.book > ul");
        // The first ul is a header row and is dropped; with one ul or none nothing is parsed.
        if(books.size() > 1){
            books.remove(0);//移除第一個元素
        }else{
            return;
        }
        
        for(Element book : books){
            int size = book.children().size();
            // Rows are read by position and need at least seven children: 1 category with square
            // brackets removed, 2 name and link, 3 intro, 4 author, 5 update.
            if(size < 7) continue;
            
            //分類/作品名/摘要/最新章節
            
            //作品名
            Element a = book.child(2).select("a").first();
            if(a == null) continue;
            Novel novel = new Novel(this);
            novel.name = a.text();
            novel.url = a.absUrl("href");
            
            novel.intro = book.child(3).text().trim();
            novel.author = book.child(4).text().trim();
            novel.update = book.child(5).text().trim();
            //分類
            novel.category = book.child(1).text().trim().replaceAll("\\[|\\]", "");
            
            result.novels.add(novel);
        }
        
        //measure next
        if(result.novels.size() > 1){
            // The next link is set only when more than one book was parsed.
            Element a = doc.select("td > a:contains(下一)").first();
            if(a != null){
                result.nextpageurl = a.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document d1, String bid, SiteResponse r1, 
            String p1, List<ChapterLink> cList, FetchStatus fs){
        Elements lis = d1.select("div.chapterlist > ul > li");
        if(lis.isEmpty()){
            return;
        }
        
        // Every chapter link is moved to the book URL's scheme and host, so chapters stay on the
        // host the book was opened from.
        Uri uri = Uri.parse(bid);
        String bhost = uri.getHost();
        String scheme = uri.getScheme();
        for(Element ce : lis){
            Element a = ce.select("a").first();
            if(a == null) continue;
            
            ChapterLink cp = new ChapterLink();
            cp.name = a.text();
            cp.url = replaceHost(a.absUrl("href"), scheme, bhost);
            cList.add(cp);
        }
    }
    
    @Override
    public String getEncoding(){
        return "gb2312";
    }
    
    @Override
    protected String buildChapterUrl(String url) {
        //http://www.feizw.com/Html/0012/88/Index.html
        return "http://www.feizw.com/Html/"+getBookId(url)+"/Index.html";
    }
    
    @Override
    protected String buildContentUrl(String url){
        //http://m.feizw.com/chapter-88-6188906/
        List<String> segs = Uri.parse(url).getPathSegments();
        String bookNo = segs.get(1);
        Matcher m = Pattern.compile("\\d+").matcher(segs.get(2));
        m.find();
        String contentNo = m.group();
        return "http://m.feizw.com/chapter-"+bookNo+"-"+contentNo+"/";
    }
    
    @Override
    protected String buildSearchUrl(String contentUrl){
        //http://m.feizw.com/book-88/
        String bid = getBookId(contentUrl);
        // Without a book id the URL is only moved to the www host over http; otherwise it becomes
        // the mobile book page, so id 88 gives book-88.
        return bid == null ? replaceHost(contentUrl, "http", "www.feizw.com") 
                : "http://m.feizw.com/book-"+bid+"/";
    }
    
    @Override
    protected SiteRequest buildRequestFor(String url)
            throws IOException {
        // Requests built here use the mobile user agent and decode the body as utf8.
        return new SiteRequest.RequestBuilder().setUrl(url)
                .userAgent(getMobileUserAgent()).setCharset("utf8").build();
    }

    @Override
    public String getBookId(String url) {
        //http://www.feizw.com/Book/0012/Index.aspx
        List<String> segs = Uri.parse(url).getPathSegments();
        // /Book/0012/Index.aspx gives "0012". A single mobile segment such as book-88 gives "88".
        if(segs.size() >= 2){
            return segs.get(1);
        }
        // With no segments the pattern runs on an empty string and gives null, as does a segment
        // without a -digits run.
        Matcher m = Pattern.compile("-(\\d+)").matcher(segs.isEmpty() ? "" : segs.get(0));
        return m.find() ? m.group(1) : null;
    }
    
    @Override
    public String resolveUrl(String novelUrl){
        //http://ixbook.net/read/22/22456/
        //http://www.feizw.com/Book/10870/Index.aspx
        //http://v.feizw.com/Html/10870/6437211.html
        //http://m.feizw.com/chapter-10870-6437211/
        //http://m.feizw.com/book-10870/
        List<String> segs = Uri.parse(novelUrl).getPathSegments();
        String bookid = null;
        // With two or more segments, a first segment of book or html in any case gives the second
        // as id, so /Html/10870/6437211.html gives 10870; other prefixes such as read give null.
        if(segs.size() >= 2){
            String seg0 = segs.get(0);
            if(seg0.equalsIgnoreCase("book") || seg0.equalsIgnoreCase("html")){
                bookid = segs.get(1);
            }
        }else if(segs.size() >= 1){
            // With one segment, book- or chapter forms give the first -digits run, so
            // chapter-10870-6437211 gives 10870.
            String seg0 = segs.get(0).toLowerCase(Locale.US);
            if(seg0.startsWith("book-") || seg0.startsWith("chapter")){
                Matcher m = Pattern.compile("-(\\d+)").matcher(seg0);
                if(m.find()){
                    bookid = m.group(1);
                }
            }
        }
        // Every resolved id maps to the desktop book index page.
        return bookid == null ? null : "http://www.feizw.com/Book/"+bookid+"/Index.aspx";
    }
}
