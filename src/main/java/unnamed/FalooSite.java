/*
 * Adapts a novel site to the shared NovelSite base, with the girlSite flag fixed at construction
 * choosing between two channels. The flag picks the host tag, display name, cookie page and the
 * URL shapes for search and listing. The base class sends requests through execute and calls back
 * into the parse methods for search results, novel lists, chapter lists and chapter text. Book
 * identity flows through resolveUrl, which turns many URL forms into one book page URL, and
 * getBookId, which takes its last path segment; buildChapterUrl and buildSearchUrl rebuild other
 * pages from that id. Pages are read as gb2312 and cookies are required.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 飛盧小說網
 */
class FalooSite extends NovelSite {
    /**
     * Fixed for the instance's life; every channel-dependent choice below reads it.
     */
    private boolean girlSite;
    
    /**
     * @param falooGirl <b>true</b> 是女生網，反之則是小說網
     */
    FalooSite(Context context, NovelSiteConfig site, boolean falooGirl){
        super(context, site);
        this.girlSite = falooGirl;
    }
    
    @Override
    protected int getSiteIndex() {
        return 39;
    }
    
    @Override
    protected String getSiteTag(){
        return girlSite ? "mm.faloo.com" : "b.faloo.com";
    }

    @Override
    protected String getSiteName() {
        return girlSite ? "飛盧女生網" : "飛盧小說網";
    }

    @Override
    protected String getBackupCookieHost(){
        return girlSite ? "https://b.faloo.com/f/358544.html" 
                : "https://b.faloo.com/f/406389.html";
    }
    
    @Override
    protected boolean needsCookies() {
        return true;
    }
    
    @Override
    protected String getBackupHost(){
        return "https://u.faloo.com/regist/login.aspx?backurl=http%3A%2F%2Fb.faloo.com%2F";
    }
    
    @Override
    protected boolean hasLoginCookie(){
        return true;
    }
    
    /**
     * Reports a saved login only when the cookie map is non-empty and holds the KeenFire key; a
     * null or empty map counts as logged out.
     */
    @Override
    protected boolean hasSavedCookie(){
        //核心 Cookie
        Map<String, String> cookies = getCookieMap();
        if(cookies == null || cookies.isEmpty()){//未登入
            return false;
        }
        return cookies.containsKey("KeenFire");
    }
    
    @Override
    protected String parseTitle(Document doc, SiteResponse resp, boolean detectNovel){
        // Only the first matching heading counts; a page without it yields a null title rather
        // than an empty string.
        Element h1 = doc.select("div.ni_10 > h1.a_24b").first();
        return h1 == null ? null : h1.text().trim();
    }
    
    @Override
    protected void search(int pageid, String site, String keyword,
            boolean chineseConvert, NovelPageResult result) throws IOException {
        Context aContext = getContext();
        // Conversion runs before URL encoding so the encoded query carries the converted keyword.
        if(chineseConvert){
            ChineseConverter conv = ChineseConverter.getInstance(aContext);
            keyword = conv.convert(keyword, false);
        }
        
        //搜尋作品
        String url;
        // The first page asks with t=1 and any other page id with t=2; both append the keyword
        // encoded in the site charset from getEncoding.
        if(pageid == 1){
            url = girlSite ? "https://mm.faloo.com/girl/0/1.html?t=1&k=" 
                    : "https://b.faloo.com/l/0/1.html?t=1&k=";
            url += URLEncoder.encode(keyword, getEncoding());
        }else{
            url = girlSite ? "https://mm.faloo.com/girl/0/1.html?t=2&k=" 
                    : "https://b.faloo.com/l/0/1.html?t=2&k=";
            url += URLEncoder.encode(keyword, getEncoding());
        }
        SiteResponse resp = execute(new SiteRequest
                .RequestBuilder().setUrl(url).build());
        // A failed status is reported through err and errmsg, for example "Not Found (404)", and
        // nothing is parsed.
        if(!resp.isSuccessful()){
            result.err = true;
            result.errmsg = resp.message() + " (" + resp.code() + ")";
        }else{
            parseSearchResults(resp, result);
        }
    }
    
    @Override
    protected void parseSearchResults(SiteResponse resp, NovelPageResult result) {
        // Rows lacking a title heading or a usable link are skipped, so the result can hold fewer
        // novels than the page has rows.
        Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
        
        //文字模式搜尋結果
        Elements bars = doc.select("div.l_main1 > div.l_bar");
        if(!bars.isEmpty()){
            for(Element div : bars){
                Novel novel = new Novel(this);
                
                Element el1 = div.select("div.l_title > h1").first();
                if(el1 == null){
                    //作品名
                    continue;
                }
                novel.name = el1.text();
                
                if(girlSite){
                    //女頻
                    Element a = div.select("div.l_btn > a").first();
                    if(a == null) continue;

                    // The girl channel's first button link ends in the book id; the reading URL is
                    // rebuilt under a folder made of the id minus its last three digits. For
                    // example id 1216954 gives folder 1216, while an id of three digits or fewer,
                    // such as 954, gives folder 0.
                    String cid = Uri.parse(a.absUrl("href")).getLastPathSegment();
                    if(cid == null || cid.trim().length() == 0)
                        continue;
                    cid = cid.replace(".html", "");
                    String folder = "0";
                    if(cid.length() > 3){
                        folder = cid.substring(0, cid.length() - 3);
                    }
                    novel.url = String.format("https://b.faloo.com/html/%s/%s/",
                            folder, cid);
                }else{
                    //白頻
                    el1 = div.select("div.l_btn > a:contains(目录)").first();
                    if(el1 == null) continue;
                    
                    // The main channel links straight to the catalogue page named by the button
                    // text, and that URL is used as is.
                    novel.url = el1.absUrl("href");
                }
                
                el1 = div.select("div.l_pic > a > img").first();
                if(el1 != null){
                    novel.cover = el1.absUrl("src");
                }

                el1 = div.select("div.l_rc > div.l_con").first();
                if(el1 != null){
                    novel.intro = el1.text().trim();
                }
                
                // The second intro selector is a fallback used only when the first is missing or
                // gives empty text.
                if(novel.getIntro() == null || novel.getIntro().length() == 0){
                    //尋找簡介
                    el1 = div.select("div.l_rc > div.l_nn").first();
                    if(el1 != null){
                        novel.intro = el1.text().trim();
                    }
                }
                 
                Elements as = div.select("div.l_title > a");
                // Author and category are taken only when at least two title links exist, read in
                // that order.
                if(as.size() > 1){
                    //作者和分類
                    novel.author = as.get(0).text().trim();
                    novel.category = as.get(1).text().trim();
                }
                
                //是否收費作品
                el1 = div.select("div.l_btn > a.a_vip:contains(订阅)").first();
                if(el1 != null){
                    novel.vip = true;
                }
                
                result.novels.add(novel);
            }//for

            //下一頁
            if(result.novels.size() > 1){
                // A next page is looked for only when more than one novel was parsed; one hit or
                // none leaves nextpageurl unset.
                Element a = doc.select("div.l_page a:contains(下一)").first();
                if(a != null){
                    // The k parameter comes back decoded from Uri and is re-encoded in gb2312; the
                    // regex replaces everything from k= to the end of the href, so parameters
                    // after k are dropped.
                    String k = Uri.parse(a.absUrl("href")).getQueryParameter("k");
                    try{
                        result.nextpageurl = a.absUrl("href").replaceAll("k=.+", 
                                "k="+URLEncoder.encode(k, getEncoding()));
                    }catch(UnsupportedEncodingException ex){}
                }
            }
        }
    }
    
    @Override
    protected void parseContent(String bid, String cid, SiteResponse response,
            boolean crossChapter, boolean remainParagraphTag, boolean remainSpace,
            ChapterContent chapter, String retainedText, ContentResult result)
            throws IOException {
        // Passes the final URL as the base for links; cid and remainSpace are not passed on.
        parseContentPage(bid, response.getFinalUrl(), response.getBodyString(), crossChapter, 
                remainParagraphTag, chapter, retainedText, result);
    }
    
    @Override
    protected void parseContentPage(String bid, String baseUri, String htmlData,
            boolean crossChapter, boolean remainParagraphTag, 
            ChapterContent chapter, String retainedText, ContentResult result){
        Document doc = HtmlParser.parse(htmlData, baseUri);
        // A page lacking either the main wrapper or the content div is flagged unexpected and
        // chapter.content is left untouched.
        Element main0 = doc.select("div.main0").first();
        if(main0 == null){
            result.unexpected = true;
            return;
        }
        
        //推薦小說資訊的區塊
        Element imgInfo = doc.select("div#con_imginfo").first();
        
        //內容區塊
        Element content = doc.select("div#content").first();
        if(content == null){
            result.unexpected = true;
            return;
        }
        
        // Stays empty without a recommendation block, so the chapter then starts with its own
        // text.
        String adText = "";
        if(imgInfo != null){
            //處理推薦的小說資訊
            cleanElement(imgInfo, true);
            fixImages(imgInfo, baseUri, crossChapter, remainParagraphTag, retainedText, chapter, true);
            // The recommendation block gets the same cleaning and image fixing as the content,
            // then becomes a prefix ending in a line break.
            adText = imgInfo.html()+"<br/>";
        }
                
        //文字內容在這裡
        //<div id="img_src_cok_0" ...><p>...</p><p>..</p><foso_="foso">
        //<div id="img_src_cok_1" ...
        //<div id="img_src_cok_2" ...
        
        //有些內容被混淆
        Pattern ptn = Pattern.compile("url\\('(.+)'\\);");
        // One matcher serves every text div through reset.
        Matcher mhc = ptn.matcher("");
        Elements ivs = main0.select("div[id^=img_src_cok_]");
        for(Element div : ivs){
            // Text divs are appended in document order. Each div's HTML is then unescaped for
            // quotes, ampersands and %20 so a CSS url('...') can be matched; the greedy group runs
            // to the last "');" in that div, and at most one img tag is added per div.
            content.append(div.html());
            
            //noscript
            String html = div.html().replaceAll("&quot;", "'")
                    .replaceAll("&amp;", "&").replaceAll("%20", " ");
            if(mhc.reset(html).find()){
                content.append("<img src='"+mhc.group(1)+"'>");
            }
        }
        
        //刪除廣告
        content.select("div.p_content_bottom").remove();
        
        //清理文字內容
        cleanElement(content, true);
        // Ad blocks are removed before cleaning so cleanup and image fixing see only chapter text.
        fixImages(content, baseUri, crossChapter, remainParagraphTag, retainedText, chapter, true);
         
        String text = content.html();
        //過濾廣告
        text = text.replace("飞卢小说网 b.faloo.com "
                + "欢迎广大书友光临阅读，最新、最快、最火的连载作品尽在飞卢小说网！ ", "");
        // The recommendation prefix is joined in front of the text after the fixed site banner
        // sentence is removed.
        chapter.content = adText + text;
    }

    @Override
    protected void parseNovelList(String tag, Document doc, SiteResponse response,
            NovelListResult result) {
        // Reads the same row layout as search results, but on both channels the book URL is
        // rebuilt as a book info page from the id in a button link.
        Elements books = doc.select("div.l_main1 > div.l_bar");
        if(books.isEmpty()){
            return;
        }
        
        for(Element div : books){
            Novel novel = new Novel(this);
            
            Element el1 = div.select("div.l_title > h1").first();
            if(el1 == null){
                //作品名
                continue;
            }
            novel.name = el1.text();
            
            String cid;
            if(girlSite){
                //女頻
                el1 = div.select("div.l_btn > a").first();
                if(el1 == null) continue;
                
                cid = Uri.parse(el1.absUrl("href")).getLastPathSegment();
                cid = cid.replace(".html", "");
            }else{
                //普通頻道
                el1 = div.select("div.l_btn > a:contains(阅读小说)").first();
                if(el1 == null) continue;
                
                // The main channel takes the id from the read button rather than the first button;
                // a last segment such as 1216954.html becomes 1216954.
                cid = Uri.parse(el1.absUrl("href")).getLastPathSegment();
                cid = cid.replace(".html", "");
            }
            novel.url = String.format("https://b.faloo.com/f/%s.html", cid);
            
            el1 = div.select("div.l_pic > a > img").first();
            if(el1 != null){
                novel.cover = el1.absUrl("src");
            }

            el1 = div.select("div.l_rc > div.l_con").first();
            if(el1 != null){
                novel.intro = el1.text().trim();
            }
            
            if(novel.getIntro() == null || novel.getIntro().length() == 0){
                el1 = div.select("div.l_rc > div.l_nn").first();
                if(el1 != null){
                    // Unlike the search results, this fallback intro and the author and category
                    // are not trimmed.
                    novel.intro = el1.text();
                }
            }
             
            Elements as = div.select("div.l_title > a");
            if(as.size() > 1){
                //作者和分類
                novel.author = as.get(0).text();
                novel.category = as.get(1).text();
            }
            
            //是否收費作品
            el1 = div.select("div.l_btn > a.a_vip:contains(订阅)").first();
            if(el1 != null){
                novel.vip = true;
            }
            
            result.novels.add(novel);
        }//for

        if(result.novels.size() > 1){
            //下一页
            Element el = doc.select("div.l_page a:contains(下一)").first();
            if(el != null){
                // The next link is kept as an absolute URL without re-encoding, and only when more
                // than one book was found.
                result.nextpageurl = el.absUrl("href");
            }//if
        }//if
    }
    
    @Override
    protected void parseChapterList(Document d1, String bid, SiteResponse r1,
            String p1, List<ChapterLink> cList, FetchStatus fs) {
        // Each table is a grid of cells; tables with one cell or fewer are skipped and cells
        // classed nv_info are ignored.
        Elements tables = d1.select("div.ni_list > table");
        if(tables.isEmpty()){
            return;
        }
        
        // The book URL's scheme is applied to every chapter link.
        String site = Uri.parse(bid).getScheme();
        for(Element t : tables){
            Elements tds = t.select("tr > td");
            if(tds.size() <= 1) continue;
            
            for(Element e1 : tds){
                if(e1.hasClass("nv_info")) continue;
                ChapterLink cp = new ChapterLink();
                
                // A cell with an h1 is a section heading: it gets a name, marked (VIP) when its
                // text contains VIP, but no URL. Other cells need a link, and that link is flagged
                // VIP when its URL contains /vip/.
                Element h1 = e1.select("h1").first();
                if(h1 == null){
                    Element a = e1.select("a").first();
                    if(a == null) continue;

                    cp.name = a.text();
                    cp.url = a.absUrl("href");
                    cp.url = replaceUrlScheme(cp.url, site);
                    cp.vip = cp.url.contains("/vip/");
                }else{
                    cp.name = h1.text();
                    if(e1.text().contains("VIP")){
                        cp.name += " (VIP)";
                    }
                }
                cList.add(cp);
            }
        }
    }
    
    @Override
    public String getEncoding(){
        return "gb2312";
    }
    
    /**
     * Rebuilds the book page from getBookId, so the given URL must end in the book id.
     */
    @Override
    protected String buildChapterUrl(String url){
        //https://b.faloo.com/f/1216954.html
        return "https://b.faloo.com/f/"+getBookId(url)+".html";
    }
    
    /**
     * Maps a book to its mobile page, which transformUrl reads for the cover.
     */
    @Override
    protected String buildSearchUrl(String contentUrl){
        //https://wap.faloo.com/book/1227839.html
        return "https://wap.faloo.com/book/"+getBookId(contentUrl)+".html";
    }
    
    /**
     * Takes the last path segment without .html, so /f/1216954.html gives 1216954 and
     * /html/1109/0001216/ gives 0001216.
     */
    @Override
    public String getBookId(String url){
        //b.faloo.com/1216954.html
        //mm.faloo.com/html/1109/0001216/
        return Uri.parse(url).getLastPathSegment().replace(".html", "");
    }
    
    @Override
    public String resolveUrl(String noveUrl){
        //http://bbs.faloo.com/forum.do?method=forumIndex&forumId=205613
        //https://wap.faloo.com/book/xiaoshuo.aspx?id=1232897
        //https://b.faloo.com/xiaoshuo/1232897.html
        //https://b.faloo.com/f/1232897.html
        //https://b.faloo.com/html/1232/897/
        //http://b.faloo.com/195362_1.html
        String bookid = null;
        // Needs at least two path segments. For book-like first segments the first digit run of
        // the second segment is the id, so /xiaoshuo/1232897.html gives 1232897; for html with
        // three segments the third is used, so /html/1232/897/ gives 897. Other paths,
        // single-segment ones included, give null.
        List<String> segs = Uri.parse(noveUrl).getPathSegments();
        if(segs.size() >= 2){
            String className = segs.get(0).toLowerCase();
            if(className.startsWith("book") || className.equalsIgnoreCase("chapter")
                    || className.equalsIgnoreCase("f") || className.equalsIgnoreCase("p")
                    || className.equalsIgnoreCase("d") || className.equalsIgnoreCase("xiaoshuo")){
                bookid = segs.get(1);
                //以正規表達式取出數字
                Pattern ptn = Pattern.compile("\\d+");
                Matcher m = ptn.matcher(bookid);
                if(m.find()){
                    bookid = m.group();
                }else{
                    bookid = null;
                }
            }else if(className.equalsIgnoreCase("html") && segs.size() >= 3){
                bookid = segs.get(2);
            }
        }
        
        return bookid == null ? null : "https://b.faloo.com/f/"+bookid+".html";
    }
    
    @Override
    public String transformUrl(String novelUrl, boolean background){
        // Background calls return null at once, so no request is made then.
        if(background){
            return null;
        }
        // Fetches the mobile book page and returns its cover image URL; a failed status, a missing
        // image or an IOException all give null.
        String surl = buildSearchUrl(novelUrl);
        String coverUrl = null;
        try{
            SiteResponse resp = execute(new SiteRequest
                    .RequestBuilder().setUrl(surl).build());
            if(resp.isSuccessful()){
                Document doc = HtmlParser.parse(resp.getBodyString(), resp.getFinalUrl());
                Element img = doc.select("div.ni_5 > a > img").first();
                if(img != null){
                    coverUrl = img.absUrl("src");
                }
            }//if
        }catch(IOException ex){}
        
        return coverUrl;
    }
}
