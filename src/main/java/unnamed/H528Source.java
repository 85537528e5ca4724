/*
 * Adapts a blog-style site where each post is one complete work. Search uses the ?s= query, search
 * results and lists are read from post blocks, and chapter text comes from the post's entry div
 * with metadata and tables removed. The chapter list is a single entry pointing at the post
 * itself, so fetchChapterList makes no request.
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

class H528Source extends NovelSite {
    H528Source(Context c, NovelSiteConfig config) {
        super(c, config);
    }


    @Override
    protected String getSiteTag() {
        return "www.h528.com";
    }

    @Override
    protected String getSiteName() {
        return "風月文學網";
    }

    @Override
    protected String getBackupCookieHost()
    {
       return "http://www.h528.com/post/8242.html";
    }
    
    @Override
    protected boolean isDefaultDisplay()
    {
        return true;
    }


    @Override
    protected boolean parseDocument() {
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isVerifying) {
        Element title = doc.select("div.post > h2").first();
        if(title==null)return null;
        // ownText leaves out text of child elements inside the h2.
        return title.ownText().trim();
    }

    @Override
    protected void search(int sourceId, String sourceTag, String keyword, boolean complete, NovelPageResult result) throws IOException {
        Context context = getContext();
        // Unlike the other conversions in this package, the keyword is converted with flag true.
        String key = complete?ChineseConverter.getInstance(context).convert(keyword,true):keyword;

        String url = "http://www.h528.com/?s=" + URLEncoder.encode(key, getEncoding());

        SiteResponse response = execute(new SiteRequest.RequestBuilder()
        .setUrl(url)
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
        // Each table under div#content is one result. Tables without an h3 link are skipped, and
        // the category has its square brackets stripped, so "[Name]" becomes "Name".
        Elements items = document.select("div#content > table");
        if(items.size() >0){
            for(Element item:items){
                Element a = item.select("h3 > a").first();
                if(a==null)continue;
                Novel novel = new Novel(this);
                novel.name =  a.text();
                novel.url = a.absUrl("href");
                Element cate = item.select("small > a").first();
                if(cate!=null)
                novel.category = cate.text().replaceAll("\\[|\\]","");

                result.novels.add(novel);
            }
            // The pagination link marked » is only looked for when more than one result was
            // parsed.
            if(result.novels.size()>1){
            Element next = document.select("div.wp-pagenavi > a:contains(»)").first();
            if(next!=null)
            result.nextpageurl = next.absUrl("href");
            }
             
        }
    }

    @Override
    protected void parseContent(String sourceTag, String chapterUrl, SiteResponse response, boolean useCache, boolean rewriteImageSourceToHd, boolean noCache, ChapterContent content, String referer, ContentResult result) throws IOException
    {
        Document document = HtmlParser.parse(response.getBodyString(),response.getFinalUrl());
        Element div = document.select("div#content > div.post > div.entry").first();
        
        if(div==null){
            result.unexpected = true;
            return;
        }

        // Post metadata paragraphs and tables are removed before cleaning so they do not end up in
        // the chapter text.
        div.select("p.postmetadata").remove();
        div.select("table").remove();
        cleanElement(div,true);
        fixImages(div,chapterUrl,useCache,rewriteImageSourceToHd,referer,content,true);

        content.content = div.html();
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {

        // List pages hold div.post blocks instead of the tables search results use, but items are
        // read the same way.
        Elements items = doc.select("div#content > div.post");
        if(items.isEmpty())return;

        for(Element item:items){
                Element a = item.select("h3 > a").first();
                if(a==null)continue;
                Novel novel = new Novel(this);
                novel.name = a.text();
                novel.url = a.absUrl("href");
                
                Element cate = item.select("small > a").first();
                if(cate!=null)
                novel.category = cate.text().replaceAll("\\[|\\]","");

                result.novels.add(novel);
            }
            if(result.novels.size()>1){
            Element next = doc.select("div.wp-pagenavi > a:contains(»)").first();
            if(next!=null)
            result.nextpageurl = next.absUrl("href");
            }
    }


    @Override
    protected void parseChapterList(Document document, String url, SiteResponse response, String cookie, List<ChapterLink> list, FetchStatus status)
    {
        // each post is a single page; the post itself is the only chapter
        ChapterLink link = new ChapterLink();
        // A fixed label is used because the post has no chapter titles of its own.
        link.name = "第 1 頁";
        link.url = url;
        list.add(link);
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String cookie) throws IOException {
        // Builds a response from null instead of making a request; parseChapterList here never
        // reads the response.
        return new SiteResponse(null);
    }

    @Override
    public String getEncoding()
    {
        return "utf-8";
    }

    

    @Override
    public String getBookId(String url)
    {
        // Example: /post/8242.html gives "8242".
        return Uri.parse(url).getLastPathSegment().replace(".html","");
    }

    @Override
    public String resolveUrl(String url) {
        List<String> segs = Uri.parse(url).getPathSegments();
        // Needs exactly two segments with "post" first, and a second segment containing digits
        // followed by .htm, matched in lower case so .HTML also passes. The URL is returned
        // unchanged.
        if(segs.size() == 2){
             String first = segs.get(0);
             if(first.equalsIgnoreCase("post")){
                 String second = segs.get(1);
                 Pattern pid = Pattern.compile("\\d+\\.htm");
                 Matcher matcher = pid.matcher(second.toLowerCase());
                 if(matcher.find()){
                     return url;
                 }
                 
             }
        }
        return null;
    }

  
    
  
}
