/*
 * Adapts an HTML novel site to the NovelSite base by reading elements with jsoup selectors. Search
 * submits a form, and book lists come in two layouts: an author index, and entries written as
 * "title(author)". Chapters come from ul.news_list and text from div.articleContent. The site tag
 * differs from the host used in URLs, and chapter links are moved onto the scheme and host of the
 * requested page.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class GuishujiSource extends NovelSite{
    GuishujiSource(Context c, NovelSiteConfig config) {
		super(c, config);
	}

	@Override
    protected String getSiteTag() {
        return "book.guidaye.com";
    }

    @Override
    protected String getSiteName() {
        return "鬼大爺名著閱讀";
    }

    @Override
    protected String getBackupCookieHost() {
        return "https://www.guishuji.com/kongbu/5641/";
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isVerifying) {
        // The title is the alt text of the image in div.classinro, the same image whose src
        // transformUrl returns.
        Element title = doc.select("div.classinro > img").first();
        if(title!=null){
            if(title.hasAttr("alt"))
                return title.attr("alt").trim();
        }
        return null;
    }

    @Override
    protected void search(int sourceId, String sourceTag, String keyword, boolean complete, NovelPageResult result) throws IOException {
        Context context = getContext();
        String key = complete?ChineseConverter.getInstance(context).convert(keyword,false):keyword;
        
        String url = "https://www.guishuji.com/e/search/index.php";

        // Three form fields go to the search endpoint: show=title, tempid=1, and the keyword as
        // keyboard.
        FormParam data1 = new FormParam("show","title");
        FormParam data2 = new FormParam("tempid","1");
        FormParam data3 = new FormParam("keyboard",key);

        SiteResponse response = execute(new SiteRequest.RequestBuilder()
        .setUrl(url)
        .setReferrer("https://www.guishuji.com")
        .addFormParam(data1,data2,data3)
        .build());

        if(!response.isSuccessful()){
            result.err = true;
            result.errmsg = response.message() + " ("+response.code()+")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        Document document = HtmlParser.parse(response.getBodyString(),response.getFinalUrl());
        Elements rows = document.select("ul.indexlist > li > a");
        // No matching links returns an empty result with no error flag.
        if(rows.isEmpty())return;
        for(Element row:rows){
            Novel novel = new Novel(this);
            novel.name = row.text();
            novel.url = row.absUrl("href");
            result.novels.add(novel);
        }
        if(result.novels.size()>1){
           

        }
    }

    @Override
    protected void parseContent(String sourceTag, String chapterUrl, SiteResponse response, boolean useCache, boolean rewriteImageSourceToHd, boolean noCache, ChapterContent content, String referer, ContentResult result) throws IOException
    {
        Document document = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        // Takes only the first paragraph inside div.articleContent when one exists, and falls back
        // to the whole div otherwise.
        Element div = document.select("div.articleContent > p").first();
        if(div == null){
            div = document.select("div.articleContent").first();
            if(div == null){
                result.unexpected = true;
                return;
            }
        }
        
        // The matcher starts on empty input and is reset onto the cleaned HTML further down.
        final Matcher RM_NEWLINE = Pattern.compile("\r|\n").matcher("");
        cleanElement(div,true);
        fixImages(div,chapterUrl,useCache,rewriteImageSourceToHd,referer,content,true);

        RM_NEWLINE.reset(div.html()).find();
        
        // replaceAll removes every CR and LF from the serialized HTML, so the stored content is a
        // single line.
        content.content = RM_NEWLINE.replaceAll("");
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        // URLs ending in /writer/ are author indexes: each link's own text is a name, and the
        // novel is flagged authoronly.
        if(url.endsWith("/writer/")){
            Elements rows = doc.select("div.index_list > li > a");
            if(rows.isEmpty())return;
            for(Element row:rows){
                Novel novel = new Novel(this);
                novel.name = row.ownText();
                novel.url = row.absUrl("href");
                novel.authoronly = true;
                result.novels.add(novel);
            }
        }else{
            Elements rows = doc.select("div.index_list > a");
            if(rows.isEmpty())return;
            
            // entries look like "title(author)"
            Pattern pat = Pattern.compile("(.+)\\(([^\\)]*)\\)");
            // Example: "Name(Author)" gives name "Name" and author "Author". The greedy first
            // group makes "A(B)(C)" give name "A(B)" and author "C". Text without parentheses is
            // kept whole as the name.
            Matcher matcher = pat.matcher("");
            for(Element row:rows){
                Novel novel = new Novel(this);
                novel.name = row.ownText().trim();
                if(matcher.reset(novel.name).find()){
                    novel.name = matcher.group(1);
                    novel.author = matcher.group(2);
                }
                novel.url = row.absUrl("href");
                result.novels.add(novel);
            }
        }
        
        // The next-page link, whose text contains the characters 下一, is only looked for when more
        // than one novel was parsed.
        if(result.novels.size()>1){
            Element nextpage = doc.select("div.page > a:contains(下一)").first();
            if(nextpage!=null){
                result.nextpageurl = nextpage.absUrl("href");
            }
        }
    }


    @Override
    protected void parseChapterList(Document document, String url, SiteResponse response, String cookie, List<ChapterLink> list, FetchStatus status)
    {
        // No rows returns with the list untouched and no status flag.
        Elements rows = document.select("ul.news_list > li");
        if(rows.isEmpty())return;
        
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        for(Element row:rows){
            ChapterLink link = new ChapterLink();
            // The chapter name is the whole text of the list item; a row without an anchor is
            // still added, with no URL.
            link.name = row.text();
            Element a = row.select("a").first();
            if(a!=null){
                String href = a.absUrl("href");
                // The link is moved onto the scheme and host of the requested chapter-list URL.
                link.url = replaceHost(href,scheme,host);
            }
            list.add(link);
           
        }
    }
    
    

    @Override
    public String getEncoding()
    {
        return "utf8";
    }

 

    @Override
    protected String buildChapterUrl(String url)
    {
        // Chapter lists are always fetched from the main host over https, whatever host the book
        // URL used.
        return replaceHost(url,"https","www.guishuji.com");
    }

   
    @Override
    public String getBookId(String url)
    {
        // Joins the first two path segments with no separator, so /kongbu/5641/ gives
        // "kongbu5641"; it needs at least two segments.
        List<String> segments = Uri.parse(url).getPathSegments();
        return segments.get(0) + segments.get(1);
    }

    @Override
    public String resolveUrl(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if(segments.size() >= 2){
            String host = segments.get(0);
            
            // Only a letters-or-digits first segment followed by an all-digit second segment is
            // accepted, and it is turned into the canonical https URL with a trailing slash.
            if(UrlUtils.isLetterOrDigitOnly(host) && TextUtils.isDigitsOnly(segments.get(1))){
                return "https://www.guishuji.com/"+host+"/"+segments.get(1)+"/";
            }
        }
        return null;
    }

    @Override
    public String transformUrl(String url,boolean skipFetch) {
        // Fetches the book page and returns the absolute cover image src. The result is null when
        // skipFetch is set, the request fails or throws IOException, or no image is found.
        if(!skipFetch){
            try{
                SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
            if(response.isSuccessful()){
                Document doc = HtmlParser.parse(response.getBodyString(),response.getFinalUrl());
                Element img = doc.select("div.classinro > img").first();
                if(img!=null)
                return img.absUrl("src");
            }
            }catch(IOException e){
                
            }
            
            return null;
        }
        else{
           return null;
        }
    }
}
