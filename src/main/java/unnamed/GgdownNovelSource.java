/*
 * Adapts NovelSite to a second site that serves pages in desktop and mobile forms. search first
 * loads the home page to read the search form's action and its "s" value, then queries with a
 * mobile user agent; parseSearchResults turns the result items into novels and builds a next-page
 * API URL. Chapter text is fetched through a PHP endpoint built by buildContentUrl and requested
 * by fetchVerified, and parseContent passes the body on to parseContentPage. Book ids are numeric.
 * Chapter-index and cover paths put the id without its last three digits in front as a directory.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class GgdownNovelSource extends NovelSite {
    GgdownNovelSource(Context context,NovelSiteConfig siteConfig2){
        super(context,siteConfig2);
    }

    @Override
    protected String getUserAgent() {
        // Desktop is only the default: the second search request and buildRequestFor switch to the
        // mobile agent.
        return getDesktopUserAgent();
    }

    @Override
    protected String getSiteTag() {
        return "www.ggdown.com";
    }

    @Override
    protected String getSiteName() {
        return "格格黨";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.ggdown.com/books/9345.html";
    }

    @Override
    protected String parseTitle(Document doc,SiteResponse response, boolean create) {
        Element e=doc.select("div.book-title > h1").first();
        return e==null ? null : e.text().trim();
    }

    @Override
    protected void search(int gravity, String site, String key,boolean translate, NovelPageResult result) throws IOException {
        // The search target and its "s" value are read from the home page form, so a missing form
        // or input ends with result.unexpected.
        Context context=getContext();
        SiteRequest request=new SiteRequest.RequestBuilder()
                .setUrl("http://www.ggdown.com")
                .build();
        SiteResponse response=execute(request);
        if(!response.isSuccessful()){
            result.err=true;
            result.errmsg=response.message()+" ("+response.code()+")";
            return;
        }
        Document doc=HtmlParser.parse(response.getBodyString(),response.getFinalUrl());
        Element form=doc.select("form.searchwrap").first();
        if(form==null){
            result.unexpected=true;
            return;
        }
        String action=form.absUrl("action");
        Element selabel=form.select("input[name=s]").first();
        if(selabel==null){
            result.unexpected=true;
            return;
        }
        // The keyword is converted first when translate is set, then encoded in getEncoding()
        // (gbk). The "s" value is appended exactly as read from the form, and area=1 is fixed.
        String purl=action+"?s="+selabel.attr("value")+"&q="+URLEncoder.encode(translate ? ChineseConverter.getInstance(context).convert(key,false) : key,getEncoding())+"&area=1";
        String surl= isSearchByDate() ? purl+"&srt=dateModified" : purl;
        request=new SiteRequest.RequestBuilder()
                .setUrl(surl)
                .setReferrer("http://www.ggdown.com")
                .setCharset("utf8")
                .userAgent(getMobileUserAgent())
                .build();
        response=execute(request);
        if(!response.isSuccessful()){
            result.err=true;
            result.errmsg=response.message()+" ("+response.code()+")";
        }
        else{
            parseSearchResults(response,result);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        String html=response.getBodyString();
        Document doc=HtmlParser.parse(html,response.getFinalUrl());
        Elements items=doc.select("div.result-list > div.result-item");
        if(items.isEmpty()){
            return;
        }
        // A single Matcher is reused through reset for every item. Given
        // onclick="window.location='/books/9345.html'" it captures "/books/9345.html", which is
        // stored without being made absolute.
        Matcher urlMatcher=Pattern.compile("window\\.location='([^']+)'")
                .matcher("");
        for(Element e : items){
            Element urlDiv=e.child(0);
            String onclick=urlDiv.attr("onclick");
            // Items whose first child has no matching onclick are skipped. Items without an h3 are
            // dropped by the continue before they are added.
            if(urlMatcher.reset(onclick).find()){
                Novel novel=new Novel(this);
                novel.url=urlMatcher.group(1);
                Element cover=e.select("div > img").first();
                if(cover!=null) novel.cover=cover.absUrl("src");
                Element name=e.select("div > h3").first();
                if(name!=null) novel.name=name.text().trim();
                else continue;
                Element intro=e.select("p").first();
                if(intro!=null) novel.intro=intro.text().trim();
                Element urlInfo=e.select("div.result-game-item-info").first();
                if(urlInfo!=null){
                    if(urlInfo.children().size()>0){
                        // The update text comes from the last span inside the first child of the
                        // info block.
                        Element source=urlInfo.child(0).select("span").last();
                        if(source!=null) novel.update=source.text().trim();
                    }
                }
                result.novels.add(novel);
            }
        }
        if(result.novels.size()>1){
            Element loading=doc.select("div.s_bottom > span:contains(加载中)").first();
            if(loading!=null){
                // The next page is the search API with p=1. q is decoded from the current URL as
                // gbk and encoded again as gbk; s is passed on unchanged. If gbk is unsupported,
                // nextpageurl is left as it was.
                String s=response.getQueryParameter("s");
                String q=response.findQueryParameter("q","gbk");
                try {
                    result.nextpageurl=response.getScheme()+"://"+response.getHost()+"/api/customsearch/searchwap?q="+URLEncoder.encode(q,"gbk")+"&s="+s+"&p=1";
                    if(isSearchByDate()){
                        result.nextpageurl+="&srt=dateModified";
                    }
                } catch (UnsupportedEncodingException ignored) {}
            }
        }
    }

    @Override
    protected void parseContent(String site, String url, SiteResponse response, boolean translate, boolean lazy, boolean unused, ChapterContent chapter, String savePath, ContentResult result) throws IOException {
        // The requested chapter URL is passed as hostUrl, and parseContentPage resolves links
        // against it rather than the final response URL.
        parseContentPage(response.getFinalUrl(),url,response.getBodyString(),translate,lazy,chapter,savePath,result);
    }

    @Override
    protected void parseContentPage(String htmlUrl, String hostUrl, String html, boolean translate, boolean lazy, ChapterContent chapter, String savePath, ContentResult result) {
        Document doc= HtmlParser.parse(html,hostUrl);
        // Falls back to the whole body when div#pagecontent is absent; only a page with no body is
        // treated as unexpected.
        Element content=doc.select("div#pagecontent").first();
        if(content==null){
            content=doc.select("body").first();
            if(content==null){
                result.unexpected=true;
                return;
            }
        }
        Pattern p=Pattern.compile("\r|\n");
        Matcher newline=p.matcher("");
        // font elements are removed before cleanElement runs.
        content.select("font").remove();
        cleanElement(content,true);
        fixImages(content,hostUrl,translate,lazy,savePath,chapter,true);
        // CR and LF are stripped from the serialized HTML, so line breaks in the chapter come only
        // from markup.
        String text=newline.reset(content.html()).replaceAll("");
        chapter.content= text;
    }

    @Override
    public String getBookId(String url) {
        Uri u=Uri.parse(url);
        // For example, .../books/9345.html gives "9345".
        return u.getLastPathSegment().replace(".html","");
    }

    @Override
    public String resolveUrl(String url) {
        Uri u=Uri.parse(url);
        List<String> segments=u.getPathSegments();
        String novelID=null;
        // Link shapes handled: /books/9345.html takes the digits; /modules/... takes the id query
        // value; a first segment starting with "xs" (any case, since it is lowercased) takes the
        // second segment as is; /9/9345 with both segments all digits takes the second. Anything
        // else gives null.
        if(segments.size()>=2){
            String prefix=segments.get(0).toLowerCase();
            if(prefix.equalsIgnoreCase("books")){
                Pattern p=Pattern.compile("\\d+");
                Matcher m=p.matcher(segments.get(1));
                if(m.find()) novelID=m.group();
            }
            else if(prefix.equalsIgnoreCase("modules")){
                novelID=u.getQueryParameter("id");
            }
            else if(prefix.startsWith("xs")){
                novelID=segments.get(1);
            }
            // the real book address is carried in the "url" query parameter
            else if(prefix.equalsIgnoreCase("wap")){
                String rurl=u.getQueryParameter("url");
                // A wap link without a url parameter leaves novelID null, so the result is null.
                if(rurl!=null) return resolveUrl(rurl);
            }
            else if(TextUtils.isDigitsOnly(prefix) && TextUtils.isDigitsOnly(segments.get(1))){
                novelID=segments.get(1);
            }
        }
        if(novelID==null) return null;
        return "http://www.ggdown.com/books/"+novelID+".html";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Page requests use the mobile agent and read the body as utf8, with no referrer.
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setCharset("utf8")
                .userAgent(getMobileUserAgent())
                .build();
    }

    @Override
    public String getEncoding() {
        // gbk is used only for encoding search keywords; the requests here set utf8 for reading
        // bodies.
        return "gbk";
    }

    @Override
    protected String buildSearchUrl(String bookUrl) {
        // The search URL is the same book URL on the mobile host.
        return replaceUrlHost(bookUrl,"m.ggdown.com");
    }

    @Override
    protected String buildChapterUrl(String bookUrl) {
        String id=getBookId(bookUrl);
        // The directory is the id without its last three digits, or "0" when the id has three
        // digits or fewer: 9345 gives /9/9345/ and 345 gives /0/345/.
        String bid=id.length()>3 ? id.substring(0,id.length()-3) : "0";
        return "http://www.ggdown.com/"+bid+"/"+id+"/";
    }

    @Override
    protected String buildContentUrl(String chapterUrl) {
        Uri u=Uri.parse(chapterUrl);
        List<String> segments=u.getPathSegments();
        // Expects at least three path segments: /9/9345/123.html becomes
        // t/t.php?id=/9&qid=9345&vid=123&page=0.
        return "http://www.ggdown.com/t/t.php?id=/"+segments.get(0)
                +"&qid="+segments.get(1)
                +"&vid="+segments.get(2).replace(".html","")
                +"&page=0";
    }

    @Override
    protected SiteResponse fetchVerified(String bookUrl, String chapterUrl, String caller) throws IOException {
        String url=buildContentUrl(chapterUrl);
        // Requests the PHP content endpoint with the chapter page as referrer and utf8 decoding.
        // Unlike buildRequestFor, it sets no user agent.
        SiteRequest request=new SiteRequest.RequestBuilder()
                .setUrl(url)
                .setReferrer(chapterUrl)
                .setCharset("utf8")
                .build();
        return execute(request);
    }

    @Override
    public String transformUrl(String url, boolean small) {
        String id=getBookId(url);
        String bid=id.length()>3 ? id.substring(0,id.length()-3) : "0";
        // Uses the same directory rule as buildChapterUrl: 9345 gives image/9/9345/9345s.jpg.
        return "http://www.ggdown.com/image/"+bid+"/"+id+"/"+id+"s.jpg";
    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        Elements items=doc.select("div.details > ul.item-con > li");
        if(items.isEmpty()){
            return;
        }
        for(Element e : items){
            // Rows with fewer than four children are skipped. Child 0 holds the bracketed category
            // (brackets removed), child 1 the link and the i intro, child 2 the author and child 3
            // the update.
            if(e.children().size()<4) continue;
            Element item=e.child(1);
            Element aElement=item.select("a").first();
            if(aElement==null) continue;
            Novel novel=new Novel(this);
            novel.name=aElement.text();
            novel.url=aElement.absUrl("href");
            Element iElement=item.select("i").first();
            if(iElement!=null){
                novel.intro=iElement.text().trim();
            }
            novel.category=e.child(0).text().trim()
                    .replaceAll("\\[|\\]","");
            novel.author=e.child(2).text().trim();
            novel.update=e.child(3).text().trim();
            result.novels.add(novel);
        }
        if(result.novels.size()>1){
            Element next=doc.select("div.pagelink > a.next").first(); //下一页
            if(next==null) next=doc.select("div.pagelink > a").last(); //末页
            // The next page comes from a.next, or else from the last pager link. It is not used
            // when it points at the current final URL or its label is "1".
            if(next!=null && !next.absUrl("href").equals(response.getFinalUrl())){
                String label=next.text().trim();
                if(!label.equals("1")){
                    result.nextpageurl=next.absUrl("href");
                }
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String bookId, List<ChapterLink> chapters, FetchStatus status) {
        Element div=doc.select("dl.chapterlist").first();
        if(div==null) return;
        Elements childrens=div.children();
        if(childrens.isEmpty()) return;
        for(Element e : childrens){
            ChapterLink link;
            // dt entries become name-only links with no URL, keeping section headings in order
            // among the chapters. Other children need an anchor or are skipped.
            if(e.outerHtml().startsWith("<dt")){
                link=new ChapterLink();
                link.name=e.text();
            }
            else{
                Element a=e.select("a").first();
                if(a==null) continue;
                link=new ChapterLink();
                link.name=a.text();
                link.url=a.absUrl("href");
            }
            chapters.add(link);
        }
    }
}
