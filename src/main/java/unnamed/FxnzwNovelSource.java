/*
 * Turns one novel site's pages into the app's novels, chapter lists and chapter text by overriding
 * the NovelSite hooks. search builds a path-based query URL, runs it through execute and passes
 * the response to parseSearchResults. That method reads either a list of result rows or a single
 * book detail page. parseNovelList repeats the row parsing for list pages. resolveUrl maps
 * reading, book and chapter-index links to one canonical chapter-index URL keyed by the numeric
 * book id. getBookId, buildSearchUrl and transformUrl all derive their results from the last path
 * segment of that URL.
 */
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

class FxnzwNovelSource extends NovelSite {
    FxnzwNovelSource(Context context,NovelSiteConfig siteConfig2){
        super(context,siteConfig2);
    }

    @Override
    protected String getSiteTag() {
        return "www.fxnzw.com";
    }

    @Override
    protected String getSiteName() {
        return "飛翔鳥中文網";
    }

    @Override
    protected String getBackupCookieHost() {
        // Uses the same /fxnchapter/<id>.html shape that resolveUrl produces.
        return "http://www.fxnzw.com/fxnchapter/44917.html";
    }

    @Override
    public String getEncoding() {
        // search also uses this charset to percent-encode the keyword.
        return "utf8";
    }

    @Override
    protected String parseTitle(Document doc,SiteResponse response, boolean create) {
        Element e=doc.select("div#content > h1").first();
        return e==null ? null : e.text().trim();
    }

    @Override
    protected void search(int gravity, String site, String key,boolean translate, NovelPageResult result) throws IOException {
        Context context=getContext();
        if(translate) key=ChineseConverter.getInstance(context).convert(key,false);
        // URLEncoder writes a space as '+', but the keyword goes into the path, where '+' is not
        // read as a space; so "ab cd" becomes "ab%20cd".
        key= URLEncoder.encode(key,getEncoding())
                .replace("+","%20");
        String surl="http://www.fxnzw.com/fxnlist/"+key;
        SiteRequest request=new SiteRequest.RequestBuilder()
                .setUrl(surl)
                .build();
        SiteResponse response=execute(request);
        if(!response.isSuccessful()){
            result.err=true;
            // The message pairs the response text with the status code, for example "Not Found
            // (404)".
            result.errmsg=response.message()+" ("+response.code()+")";
        }
        else{
            parseSearchResults(response,result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        String html=response.getBodyString();
        Document doc= HtmlParser.parse(html,response.getFinalUrl());
        // There are two page shapes: a list of div#CrListText rows, or, when no rows are found, a
        // book detail page under div.m_content.
        Elements items=doc.select("div.p_content > div#CrListText");
        if(items.size()>0){
            // Captures the dash-separated digit triple that follows a '|' in the row text and
            // stores it as the update value.
            Pattern p=Pattern.compile("\\|\\s*(\\d+\\-\\d+\\-\\d+)");
            for(Element e : items){
                Elements a=e.select("a");
                Novel novel=new Novel(this);
                // Each row is read as having at least two anchors: the first gives the name and
                // link, the second the author with its "作者：" prefix removed.
                Element name=a.get(0);
                novel.name=name.text();
                novel.url=name.absUrl("href");
                Element author=a.get(1);
                novel.author=author.text().replace("作者：","");
                Element intro=e.select("font").last();
                if(intro!=null){
                    novel.intro=intro.text();
                }
                Matcher m=p.matcher(e.text());
                if(m.find()){
                    novel.update=m.group(1);
                }
                result.novels.add(novel);
            }
            // A next-page link is looked for only when more than one novel was collected.
            if(result.novels.size()>1){
                Element nextpage=doc.select("div.wd4.bor2 > a:contains(下一)").first();
                if(nextpage!=null){
                    result.nextpageurl=nextpage.absUrl("href");
                }
            }
        }
        else{
            Element result_div=doc.select("div.m_content").first();
            if(result_div!=null){
                // Keeps only the slash-separated date part and drops the clock time after it.
                Pattern p=Pattern.compile("(\\d+/\\d+/\\d+)\\s*\\d+:\\d+:\\d+");
                Element name=result_div.select("div.rcot > div.title > h2").first();
                Element authordiv=name.select("span > a").first();
                Element urldiv=result_div.select("div.bkcontent > a").first();
                Element intro=result_div.select("div.bkcontent > textarea#CommentText").first();
                Element update=result_div.select("div.zhangx").first();
                Novel novel=new Novel(this);
                // ownText leaves out the author span nested inside the h2, so the name does not
                // contain the author.
                novel.name=name.ownText();
                novel.url=urldiv.absUrl("href");
                if(authordiv!=null) novel.author=authordiv.text();
                if(intro!=null) novel.intro=intro.text();
                if(update!=null){
                    Matcher m=p.matcher(update.text());
                    if(m.find()) novel.update=m.group(1);
                }
                Element cover=result_div.select("span#Lab_BookImg > img").first();
                if(cover!=null) novel.cover=cover.absUrl("src");
                result.novels.add(novel);
            }
        }
    }

    @Override
    protected void parseContent(String site, String url, SiteResponse response, boolean translate, boolean lazy, boolean unused, ChapterContent chapter, String savePath, ContentResult result) throws IOException {
        Document doc=HtmlParser.parse(response.getBodyString(),response.getFinalUrl());
        Element checkdiv=doc.select("form#form1").first();
        if(checkdiv!=null){
            String action=checkdiv.attr("action");
            // A form posting to "404.aspx" marks a missing page. The page is then fetched again at
            // buildContentUrl(url) with a trailing slash, and newBuilder keeps the original
            // request's settings.
            if(!TextUtils.isEmpty(action) && action.equals("404.aspx")){
                String nextUrl=buildContentUrl(url)+"/";
                SiteRequest request=response.getRequest()
                        .newBuilder()
                        .setUrl(nextUrl)
                        .build();
                response=execute(request);
                if(!response.isSuccessful()){
                    result.err=true;
                    result.errmsg=response.message()+" ("+response.code()+")";
                    return;
                }
                doc=HtmlParser.parse(response.getBodyString(),response.getFinalUrl());
            }
        }
        // In jsoup, [attr~=regex] is a regex match, so this takes the first child div whose style
        // attribute contains "line-height".
        Element content=doc.select("div#content > div[style~=line-height]").first();
        if(content==null){
            result.unexpected=true;
            return;
        }
        // Cleaning runs before fixImages so that only the kept nodes have their images rewritten;
        // the cleaned HTML then becomes the chapter text.
        cleanElement(content,true);
        fixImages(content,url,translate,lazy,savePath,chapter,true);
        chapter.content= content.html();
    }

    @Override
    public String getBookId(String url) {
        Uri u=Uri.parse(url);
        // Takes the last segment without ".html", so /fxnchapter/44917.html gives "44917".
        return u.getLastPathSegment().replace(".html","");
    }

    @Override
    public String resolveUrl(String url) {
        Uri u=Uri.parse(url);
        List<String> segments=u.getPathSegments();
        String bookId=null;
        // Handles three link shapes: /fxnread/123_456.html takes the digits before '_' (123);
        // /fxnbook/123.html and /fxnchapter/123.html take the first run of digits. Any other shape
        // returns null.
        if(segments.size()>=2){
            String prefix=segments.get(0);
            if(prefix.equalsIgnoreCase("fxnread")){
                Pattern p=Pattern.compile("(\\d+)_\\d+");
                Matcher m=p.matcher(segments.get(1));
                if(m.find()) bookId=m.group(1);
            }
            else if(prefix.equalsIgnoreCase("fxnbook")
                    || prefix.equalsIgnoreCase("fxnchapter")){
                Pattern p=Pattern.compile("\\d+");
                Matcher m=p.matcher(segments.get(1));
                if(m.find()) bookId=m.group();
            }
        }
        if(bookId==null) return null;
        return "http://www.fxnzw.com/fxnchapter/"+bookId+".html";
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        // Gives the book page for the same id by swapping the path prefix, for example
        // /fxnbook/44917.html.
        return bookUrl.replace("fxnchapter","fxnbook");
    }

    @Override
    public String transformUrl(String url, boolean small) {
        Uri u=Uri.parse(url);
        String filename=u.getLastPathSegment();
        if(filename!=null){
            // The cover is named after the numeric id: /fxnchapter/44917.html maps to
            // images/fxnid/44917.jpg. The result is null when no digits are followed by "html".
            Pattern p=Pattern.compile("(\\d+).html");
            Matcher m=p.matcher(filename);
            if(m.find()){
                String id=m.group(1);
                return "http://www.fxnzw.com/images/fxnid/"+id+".jpg";
            }
        }
        return null;
    }

    /**
     * This repeats the row parsing of parseSearchResults, so keep both in step when the list
     * markup changes.
     */
    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        Elements items=doc.select("div.p_content > div#CrListText");
        if(items.isEmpty()){
            return;
        }
        Pattern p=Pattern.compile("\\|\\s*(\\d+\\-\\d+\\-\\d+)");
        for(Element e : items){
            Elements a=e.select("a");
            Novel novel=new Novel(this);
            Element name=a.get(0);
            novel.name=name.text();
            novel.url=name.absUrl("href");
            Element author=a.get(1);
            novel.author=author.text().replace("作者：","");
            Element intro=e.select("font").last();
            if(intro!=null){
                novel.intro=intro.text();
            }
            Matcher m=p.matcher(e.text());
            if(m.find()){
                novel.update=m.group(1);
            }
            result.novels.add(novel);
        }
        if(result.novels.size()>1){
            Element nextpage=doc.select("div.wd4.bor2 > a:contains(下一)").first();
            if(nextpage!=null){
                result.nextpageurl=nextpage.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String bookId, List<ChapterLink> chapters, FetchStatus status) {
        Elements items=doc.select("div#BookText > ul > li > a");
        if(items.isEmpty()){
            return;
        }
        for(Element e : items){
            String href=e.absUrl("href");
            if(!href.contains("fxnread")) continue;
            Uri u=Uri.parse(href);
            ChapterLink chapter=new ChapterLink();
            chapter.name=e.text();
            chapter.url="http://www.fxnzw.com/fxnread/"+u.getLastPathSegment();
            chapters.add(chapter);
        }
    }
}
