/*
 * Adapts one novel site to the NovelSite base through its JSON endpoints instead of its HTML
 * pages. Search results, book lists, chapter lists and chapter text each arrive as one JSON
 * envelope: a "code" field where 1 means success, an optional "msg" on failure, and a "data"
 * object. Each parser checks these in that order before reading items. Book and chapter page URLs
 * are mapped to API URLs by pulling out a numeric id, and requests go to the host from getApiHost,
 * which moves to a numeric backup host whenever useBackupHost() is true.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class GongziCpSource extends NovelSite {
    GongziCpSource(Context c, NovelSiteConfig config) {
        super(c, config);
    }

    /**
     * Every API URL built in this class takes its host from here, so switching to the backup host
     * happens in this one place.
     */
    private String getApiHost() {
        return useBackupHost()?"39.106.141.109":"www.gongzicp.com";
    }

    /**
     * Turns on the base class's backup-host switching, which getApiHost and fetchRaw read through
     * useBackupHost().
     */
    @Override
    protected boolean hasBackupHost() {
        return true;
    }

    @Override
    protected boolean useFileCache() {
        return true;
    }

    @Override
    protected String getSiteTag() {
        return "www.gongzicp.com";
    }

    @Override
    protected String getSiteName() {
        return "長佩文學";
    }

    @Override
    protected String getBackupCookieHost() {
        // Built on the current API host so the cookie page lives on the same host the later
        // requests go to.
        return "https://"+getApiHost()+"/module/novel/info.php?tid=14&nid=4574";
    }

    @Override
    protected String getUserAgent() {
        return getDesktopUserAgent();
    }

    /**
     * The parsers in this class read the raw body with response.getBodyString() as JSON rather
     * than relying on the Document argument.
     */
    @Override
    protected boolean parseDocument() {
        return false;
    }

    @Override
    protected boolean isMultiPage() {
        return false;
    }

    @Override
    protected String rewriteUrlPage(String url, int page) {
        // The page argument is ignored because isMultiPage() is false. Only the host is moved to the
        // API host.
        return replaceUrlHost(url,getApiHost());
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean isVerifying) {
        // Returns null when the page has no span.info-name under a div.
        Element title = doc.select("div > span.info-name").first();
        if(title==null)return null;
        return title.text().trim();
    }

    @Override
    protected void search(int sourceId, String sourceTag, String keyword, boolean complete, NovelPageResult result) throws IOException {
        Context context = getContext();
        // When complete is true the keyword goes through ChineseConverter with flag false before
        // URL encoding; otherwise it is sent as typed.
        String key = complete?ChineseConverter.getInstance(context).convert(keyword,false):keyword;

        // Always asks for page 1; later pages come from parseSearchResults rewriting the page
        // parameter of the final URL.
        String url = "https://" + getApiHost() + "/index/novel/search.php?module=novel&keyword=" + URLEncoder.encode(key, getEncoding()) + "&page=1";
        
        SiteResponse response = execute(new SiteRequest.RequestBuilder()
        .setUrl(url)
        .addHeader("X-Requested-With","XMLHttpRequest")
        .build());

        // Checked before isSuccessful so a verification page is reported as verify rather than as
        // an HTTP error.
        if(isVerifyPage(response)){
            result.verify = true;
            return;
        }

        if (!response.isSuccessful()) {
            result.err = true;
            result.errmsg = response.message() + " (" + response.code() + ")";
            return;
        }

        parseSearchResults(response, result);
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult result) {
        try
        {
            // Envelope checks: a missing code gives unexpected, a code other than 1 gives err with
            // msg when present, and a missing data or data.list gives unexpected.
            JSONObject json = new JSONObject(response.getBodyString());
            if(!json.has("code"))
            {
                result.unexpected = true;
                return;
            }
            int code = json.getInt("code");
            if(code!=1){
                result.err = true;
                if(json.has("msg"))
                    result.errmsg = json.getString("msg");
                return;
            }
            if(!json.has("data")){
                result.unexpected = true;
                return;
            }
            JSONObject data = json.getJSONObject("data");
            if(!data.has("list")){
                result.unexpected = true;
                return;
            }
            
            // A missing count stays 0, and 0 >= page*10 never holds for page >= 1, so no next page
            // is offered.
            int count = 0;
            if(data.has("count")){
                count = data.getInt("count");
            }
            JSONArray array = data.getJSONArray("list");
            int len = array.length();
            for(int i=0;i<len;++i){
                JSONObject one = array.getJSONObject(i);
                // Items lacking a name or URL are skipped without flagging the result.
                if(!one.has("novel_name"))continue;
                if(!one.has("novelUrl"))continue;
                Novel novel = new Novel(this);
                // Name and author are fed through HtmlParser.parseHtml(...).text() so any markup
                // inside the JSON strings becomes plain text.
                novel.name = HtmlParser.parseHtml(one.getString("novel_name")).text();
                // Joined to the main site host, not the API host, so stored novel URLs do not
                // depend on whether the backup host is in use.
                novel.url = "https://www.gongzicp.com" + one.getString("novelUrl");
                if(one.has("novel_cover"))
                    novel.cover = one.getString("novel_cover");
                if(one.has("novel_update"))
                    novel.update = one.getString("novel_update");
                if(one.has("novel_author"))
                    novel.author = HtmlParser.parseHtml(one.getString("novel_author")).text();
                if(one.has("novel_desc"))
                    novel.intro = one.getString("novel_desc");

                result.novels.add(novel);
            }

            // ten results per page; more pages remain while the total exceeds what was shown
            Uri uri = Uri.parse(response.getFinalUrl());
            // Example: count 25 on page 2 gives 25 >= 20, so the next URL asks for page 3; on page
            // 3, 25 >= 30 fails and paging stops.
            String pageArg = uri.getQueryParameter("page");
            int page = 1;
            if(pageArg!=null)
                page = Integer.parseInt(pageArg);
            if(count >= page*10){
                String url = response.getFinalUrl();
                // The URL built in search() always carries page=1, so this text substitution finds
                // the page parameter to bump.
                url = url.replace("page="+pageArg,"page="+(page+1));
                result.nextpageurl = url;
            }

        }
        catch(JSONException e)
        {
            // Malformed or mistyped JSON is reported as an error carrying the exception text.
            result.err = true;
            result.errmsg = e.toString();
        }
    }

    @Override
    protected void parseContent(String sourceTag, String chapterUrl, SiteResponse response, boolean useCache, boolean rewriteImageSourceToHd, boolean noCache, ChapterContent content, String referer, ContentResult result) throws IOException {
        try
        {
            // Same envelope checks as the search parser; a missing code or data marks the result
            // unexpected.
            JSONObject json = new JSONObject(response.getBodyString());
           if(!json.has("code"))
           {
               result.unexpected = true;
               return;
           }
           int code = json.getInt("code");
           if(code!=1){
               result.err = true;
               if(json.has("msg"))
                   result.errmsg = json.getString("msg");
               return;
           }
           if(!json.has("data")){
               result.unexpected = true;
               return;
           }
           JSONObject data = json.getJSONObject("data");
           Context context = getContext();
           ChineseConverter.getInstance(context);
           // The chapter text is stored as-is from data.chapter_content; without that field the
           // result is marked unexpected.
           if(data.has("chapter_content")){
               content.content = data.getString("chapter_content");
               return;
           }
           result.unexpected = true;

        }
        catch(JSONException e)
        {
            result.err = true;
            result.errmsg = e.toString();
        }

    }

    @Override
    protected void parseNovelList(String url, Document doc, SiteResponse response, NovelListResult result) {
        try
        {
            // Unlike the search parser, a missing code, data or list returns with no flag set,
            // leaving the result simply empty.
            JSONObject json = new JSONObject(response.getBodyString());
            if(!json.has("code"))
            {
                return;
            }
            int code = json.getInt("code");
            if(code!=1){
                result.err = true;
                if(json.has("msg"))
                    result.errmsg = json.getString("msg");
                return;
            }
            if(!json.has("data")){
                return;
            }
            JSONObject data = json.getJSONObject("data");
            if(!data.has("list")){
                return;
            }
            
            int count = 0;
            if(data.has("count")){
                count = data.getInt("count");
            }
            JSONArray array = data.getJSONArray("list");
            int len = array.length();
            for(int i=0;i<len;++i){
                JSONObject one = array.getJSONObject(i);
                if(!one.has("novel_name"))continue;
                if(!one.has("novelUrl"))continue;
                Novel novel = new Novel(this);
                novel.name = HtmlParser.parseHtml(one.getString("novel_name")).text();
                novel.url = "https://www.gongzicp.com" + one.getString("novelUrl");
                if(one.has("novel_cover"))
                    novel.cover = one.getString("novel_cover");
                // Lists carry the update time in novel_uptime, while search results use
                // novel_update.
                if(one.has("novel_uptime"))
                    novel.update = one.getString("novel_uptime");
                if(one.has("novel_author"))
                    novel.author = HtmlParser.parseHtml(one.getString("novel_author")).text();
                if(one.has("novel_desc"))
                    novel.intro = one.getString("novel_desc");

                result.novels.add(novel);
            }

            Uri uri = Uri.parse(response.getFinalUrl());
            String pageArg = uri.getQueryParameter("page");
            int page = 1;
            if(pageArg!=null)
                page = Integer.parseInt(pageArg);
            if(count >= page*10){
                String newurl = response.getFinalUrl();
                // List URLs may lack a page parameter; then page defaults to 1 and page=2 is
                // appended through the Uri builder instead of text substitution.
                if(pageArg!=null)
                    newurl = newurl.replace("page="+pageArg,"page="+(page+1));
                else
                    newurl = uri.buildUpon().appendQueryParameter("page",String.valueOf(page+1)).build().toString();
                result.nextpageurl = newurl;
            }


        }
        catch(JSONException e)
        {
            result.err = true;
            result.errmsg = e.toString();
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String cookie, List<ChapterLink> list, FetchStatus status)
    {
         try
        {
            // A missing code, data or list returns with no flag set, giving an empty chapter list;
            // a code other than 1 sets status.err.
            JSONObject json = new JSONObject(response.getBodyString());
            if(!json.has("code"))
            {
                return;
            }
            int code = json.getInt("code");
            if(code!=1){
                status.err = true;
                if(json.has("msg"))
                status.errmsg = json.getString("msg");
                return;
            }
            if(!json.has("data")){
                return;
            }
            JSONObject data = json.getJSONObject("data");
            if(!data.has("list")){
                return;
            }
            
            // Chapter URLs are relative paths, so they are joined to the scheme and host of the
            // URL that was requested.
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            String host = uri.getHost();
            
            JSONArray array = data.getJSONArray("list");
            int len = array.length();
            for(int i=0;i<len;++i){
                JSONObject one = array.getJSONObject(i);
                if(!one.has("chapter_name"))continue;
                if(!one.has("url"))continue;

                ChapterLink link = new ChapterLink();
                link.name = one.getString("chapter_name");
                link.url = scheme + "://" + host + one.getString("url");
                // vip is true only when pay is present and true; a pay value that getBoolean
                // cannot read throws and is reported by the catch below.
                link.vip = one.has("pay") && one.getBoolean("pay");
                list.add(link);
            }

        }
        catch(JSONException e)
        {
            status.err = true;
            status.errmsg = e.toString();
        }
    }

    @Override
    protected SiteResponse fetchChapterList(String url, String cookie) throws IOException {
        
        // Turns the book page URL into the API chapter-list URL, and sends the book page as the
        // referrer.
        String chapterListUrl = buildChapterUrl(url);
        
        SiteResponse response = execute(new SiteRequest.RequestBuilder()
                .setUrl(chapterListUrl)
                .addHeader("X-Requested-With","XMLHttpRequest")
                .setReferrer(url)
                .build());
        return response;
    }

    @Override
    protected SiteResponse fetchUrl(String url, int page, String cookie) throws IOException {
        // The page argument is ignored since rewriteUrlPage only swaps the host.
        String targetUrl = rewriteUrlPage(url,page);

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl(targetUrl)
                .addHeader("X-Requested-With","XMLHttpRequest")
                .build();

        SiteResponse response = execute(request);
        return response;
    }

    @Override
    public String getEncoding()
    {
        return "utf8";
    }

    @Override
    protected String buildChapterUrl(String url)
    {
        // The id comes from nid, then aid, then the first digit run in the last path segment.
        // Example: a path ending in info/id/4574.php gives 4574 and the chapter list URL
        // getchapterlist.php?nid=4574. With no id the URL is returned unchanged.
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("nid");
        if(id==null){
            id = uri.getQueryParameter("aid");
        }
        if(id==null){
            Pattern pid = Pattern.compile("\\d+");
            Matcher matcher = pid.matcher(uri.getLastPathSegment());
            if(matcher.find()){
                id=matcher.group();
            }
        }
        if(id!=null)
            return "https://"+getApiHost()+"/index/novel/getchapterlist.php?nid=" + id;
        else
            return url;
    }

    @Override
    protected String buildContentUrl(String url)
    {
        // Uses cid, else the first digit run in the last path segment, to build read.php?cid=...;
        // with no id the URL is returned unchanged.
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("cid");
        if(id==null){
            Pattern pid = Pattern.compile("\\d+");
            Matcher matcher = pid.matcher(uri.getLastPathSegment());
            if(matcher.find()){
                id=matcher.group();
            }
        }
        if(id!=null)
        return "https://"+getApiHost()+"/index/novel/read.php?cid=" + id;
        else
            return url;
    }

    @Override
    protected String buildSearchUrl(String url) {
        return replaceUrlHost(url,getApiHost());
    }

    @Override
    public String getBookId(String url)
    {
        // Builds a key of the form tid_aid. Example: module/novel/info.php?tid=14&nid=4574 gives
        // "14_4574".
        Uri uri = Uri.parse(url);
        
        String tid=null,aid=null;
       
       

        // Needs at least two path segments, because get(1) throws on shorter paths; a second
        // segment of "novel" means the id is in nid, otherwise in aid.
        if(uri.getPathSegments().get(1).equalsIgnoreCase("novel")){
           tid = uri.getQueryParameter("tid");
           aid = uri.getQueryParameter("nid");
        }
        else{
           tid = uri.getQueryParameter("tid");
           aid = uri.getQueryParameter("aid");
        }
       
        // Fallback when either part is missing: tid becomes "0" and aid becomes the first digit
        // run of the last segment, so info/id/4574.php gives "0_4574". If there are no digits, the
        // whole segment is used.
        if(tid==null||aid==null){
            tid="0";
            Pattern pid = Pattern.compile("\\d+");
            Matcher matcher = pid.matcher(uri.getLastPathSegment());
            if(matcher.find()){
                aid=matcher.group();
            }
            else
                aid = uri.getLastPathSegment();
        }


        return tid + "_" +aid;

    }

    @Override
    protected SiteResponse fetchRaw(String url) throws IOException {
        // Applies the same backup-host choice as getApiHost to raw fetches.
        if(useBackupHost())
        return super.fetchRaw(replaceUrlHost(url,"39.106.141.109"));
        else
        return super.fetchRaw(url);
    }

    @Override
    public String resolveUrl(String url)
    {
        // Accepts three URL shapes: module/novel with nid, module/article with aid, and
        // index/novel/info with the id taken from the last segment's digits. Example:
        // module/novel/info.php?nid=4574 resolves to index/novel/info/id/4574.php; any other shape
        // returns null.
        Uri uri = Uri.parse(url);
        List<String> segs = uri.getPathSegments();
        String id = null;
        if(segs.size() >= 3 ){
            String first = segs.get(0);
            if(first.equalsIgnoreCase("module")){
                String second = segs.get(1);
                if(second.equalsIgnoreCase("novel")){
                    id = uri.getQueryParameter("nid");
                }else if(second.equalsIgnoreCase("article")){
                    id = uri.getQueryParameter("aid");
                }
            }else if(first.equalsIgnoreCase("index")){
                String second = segs.get(1);
                if(second.equalsIgnoreCase("novel")){
                    String third = segs.get(2);
                    if(third.equalsIgnoreCase("info")){
                        Pattern pid = Pattern.compile("\\d+");
                        Matcher matcher = pid.matcher(uri.getLastPathSegment());
                        if(matcher.find()){
                            id=matcher.group();
                        }
                    }
                }

            }
        }
        if(id==null)return null;
        return "https://www.gongzicp.com/index/novel/info/id/"+id+".php";
    }

    @Override
    protected SiteRequest buildRequestFor(String url) throws IOException {
        // Requests built by the base class also carry the XHR header that these endpoints are
        // called with elsewhere in this class.
        return new SiteRequest.RequestBuilder()
                .setUrl(url)
                .addHeader("X-Requested-With","XMLHttpRequest")
                .build();
    }

    @Override
    protected SiteResponse fetchVerified(String sourceTag, String chapterUrl, String cookie) throws IOException {
 
        // Maps the chapter page URL to its read.php API URL and sends the chapter page as the
        // referrer.
        String contentUrl = buildContentUrl(chapterUrl);

        SiteResponse response = execute(new SiteRequest.RequestBuilder()
        .setUrl(contentUrl)
        .addHeader("X-Requested-With","XMLHttpRequest")
        .setReferrer(chapterUrl)
        .build());

        return response;
    }
    
}
