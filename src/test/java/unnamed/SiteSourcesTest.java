/*
 * Robolectric tests of the novel site plugins. Each case registers canned pages on a MockWebServer
 * under a "METHOD absolute-url" key and creates a plugin for a site URL with NovelSite.create. It
 * then calls the plugin's list, search, name, chapter-list or chapter method and checks the
 * returned JSON, the files the plugin wrote and the requests the server recorded. Every connection
 * goes through the server, and an interceptor puts the original scheme back on each response, so
 * plugins see their own https addresses. The page(), request(), chapters() and chapter() helpers
 * hold the registration, lookup and file reading that the cases share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Drives one plugin of each family through NovelSite.create with a client whose requests go to a
 * local server that serves pages shaped like the site's (the server acts as the HTTP proxy, https
 * goes out as http).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiteSourcesTest {

    /**
     * A fresh temporary folder for each case holds the index, data and chapter files that the
     * plugins write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Canned responses are keyed by method and request path. Through an HTTP proxy the path is the
     * full absolute URL, which is why every key holds a complete http URL.
     */
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> pages = new HashMap<>();
    /**
     * Every request the server saw, in arrival order; the dispatcher runs on server threads, so
     * additions are synchronized.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();
    private Context context;
    private OkHttpClient client;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Stores pref_general_use_proxy as false before any site is created, so every case starts
        // from the same setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_general_use_proxy", false).commit();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                // An unregistered request gets a 404, so a plugin asking for an unexpected URL
                // sees a failed response instead of a connection error.
                MockResponse page = pages.get(request.getMethod() + " " + request.getPath());
                return page != null ? page : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Routing every host through the server as an HTTP proxy means plain http requests reach
        // it with their absolute URL as the path, and the dispatcher matches that path against the
        // page keys.
        client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort())))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The original scheme is kept so it can be restored on the response.
                        String scheme = request.url().scheme();
                        // Sending https requests as http keeps the proxy from opening a TLS
                        // tunnel, so the plain mock server can answer them.
                        Response response = chain.proceed(request.newBuilder()
                                .url(request.url().newBuilder().scheme("http").build()).build());
                        HttpUrl finalUrl = response.request().url().newBuilder().scheme(scheme).build();
                        return response.newBuilder()
                                .request(response.request().newBuilder().url(finalUrl).build()).build();
                    }
                }).build();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** the server sees https urls as http */
    private void page(String method, String url, String html, String charset) {
        // The body is encoded in the given charset and the Content-Type header declares the same
        // charset, so a gbk page arrives as gbk bytes labelled gbk.
        pages.put(method + " " + url.replace("https://", "http://"), new MockResponse()
                .setHeader("Content-Type", "text/html; charset=" + charset)
                .setBody(new Buffer().writeString(html, Charset.forName(charset))));
    }

    private void page(String url, String html) {
        // Shorthand for the usual case: a GET answered in UTF-8.
        page("GET", url, html, "utf-8");
    }

    /**
     * Returns the first recorded request with that method and absolute path, or null when the
     * server never saw one; a case reading a header or body from that null then fails.
     */
    private RecordedRequest request(String method, String url) {
        for (RecordedRequest r : requests) {
            if (r.getMethod().equals(method) && r.getPath().equals(url)) {
                return r;
            }
        }
        return null;
    }

    private NovelSite site(String url) {
        // Creates the plugin for a URL using the proxied client; the instanceof checks in the
        // cases show which subclass each URL yields.
        return NovelSite.create(context, url, false, client);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** getChapters writes an index file and a data file beside it; this returns the data. */
    private JSONArray chapters(NovelSite site, String url) throws Exception {
        File index = new File(tmp.getRoot(), "index");
        JSONObject status = new JSONObject(site.getChapters(url, url, url, index.getPath(), 0));
        // If either err or unexpected is true, the case fails with the whole status JSON as its
        // message.
        assertFalse(status.toString(), status.getBoolean("err") || status.getBoolean("unexpected"));
        // The index file names the data file in base_datafile, and the data file is read from the
        // temporary folder.
        String dataFile = new JSONObject(read(index)).getString("base_datafile");
        JSONArray links = new JSONArray(read(new File(tmp.getRoot(), dataFile)));
        // The chapter count in the status must equal the length of the array written to the data
        // file.
        assertEquals(status.getInt("chaptersCount"), links.length());
        return links;
    }

    /** fetchNovel keeps the chapter in the given file (kept is where it lands); this returns it. */
    private JSONObject chapter(NovelSite site, String url, String contentUrl, File file, File kept) throws Exception {
        // Every case passes false, false and -1 here. The returned JSON is only checked for
        // errors; the chapter itself is read back from the kept file.
        JSONObject result = new JSONObject(site.fetchNovel(url, contentUrl, file.getPath(), false, false, -1));
        assertFalse(result.toString(), result.getBoolean("err") || result.getBoolean("unexpected"));
        return new JSONObject(read(kept));
    }

    private JSONObject chapter(NovelSite site, String url, String contentUrl) throws Exception {
        // Names the file after the content URL's hashCode; for a single-page chapter, the file
        // written and the file read back are the same.
        File file = new File(tmp.getRoot(), "chapter" + contentUrl.hashCode());
        return chapter(site, url, contentUrl, file, file);
    }

    @Test
    public void plainSiteListsSearchesInItsCharsetAndReads() throws Exception {
        String rows = "<div id='newscontent'><div class='l'><ul>"
                + "<li><span>[玄幻]</span><span><a href='/book/9/9608/'>斗破苍穹</a></span><span>第一章</span><span>天蚕土豆</span><span>05-01</span></li>"
                + "<li><span>[仙侠]</span><span><a href='/book/9/9609/'>凡人修仙传</a></span><span>第二章</span><span>忘语</span><span>05-02</span></li>"
                + "</ul></div></div>";
        // Two rows each give category, name, author and a relative book link, and the pager's next
        // link is relative too; the plugin is expected to resolve both against the page URL.
        page("https://www.dhzw.org/sort/1_1.html", "<html><body>" + rows
                + "<div class='pagelink'><a class='next' href='/sort/1_2.html'>下一页</a></div></body></html>");
        // The search result page is a POST answered in gbk, matching the encoding in which the
        // form is expected to be sent.
        page("POST", "http://www.dhzw.org/modules/article/search.php", "<html><body>" + rows + "</body></html>", "gbk");
        String index = "<html><body><div class='infotitle'><h1>斗破苍穹</h1></div>"
                + "<div id='list'><dl><dd><a href='/book/9/9608/1.html'>第一章 陨落的天才</a></dd>"
                + "<dd><a href='/book/9/9608/2.html' title='第二章 斗气大陆'>2</a></dd></dl></div></body></html>";
        // The book index is served at both index.html and the bare folder URL, so the page is
        // found whichever of the two the plugin requests for the name or the chapter list.
        page("https://www.dhzw.org/book/9/9608/index.html", index);
        page("https://www.dhzw.org/book/9/9608/", index);
        // The chapter text is mixed with a script and a font tag: the content must keep all the
        // text, including the font's text, and lose the script call and the tag.
        page("https://www.dhzw.org/book/9/9608/1.html", "<html><body><div id='BookText'>萧炎站在台上<br/><script>ad()</script>"
                + "<font>测验</font>结束</div></body></html>");

        // The plugin is created from one domain, while every page it is expected to fetch lives on
        // another host.
        NovelSite site = site("https://www.dhzw.com/");
        assertTrue(site instanceof DhzwSite);

        JSONObject list = new JSONObject(site.getNovelList("https://www.dhzw.org/sort/1_1.html", 1));
        JSONArray novels = list.getJSONArray("novels");
        assertEquals(2, novels.length());
        assertEquals("斗破苍穹", novels.getJSONObject(0).getString("name"));
        // The relative href comes back as https, which works only because the interceptor restores
        // the scheme on the response.
        assertEquals("https://www.dhzw.org/book/9/9608/", novels.getJSONObject(0).getString("url"));
        assertEquals("天蚕土豆", novels.getJSONObject(0).getString("author"));
        // The category is the text of the first span without its brackets.
        assertEquals("仙侠", novels.getJSONObject(1).getString("category"));
        assertEquals("https://www.dhzw.org/sort/1_2.html", list.getString("nextpageurl"));

        // the traditional keyword goes out simplified, form-encoded in the site's gbk
        JSONObject found = new JSONObject(site.searchByTitle("https://www.dhzw.com/", "鬥破", true));
        assertEquals("凡人修仙传", found.getJSONArray("novels").getJSONObject(1).getString("name"));
        RecordedRequest post = request("POST", "http://www.dhzw.org/modules/article/search.php");
        // The body must be exactly searchkey with the gbk percent-encoding of the simplified
        // keyword, and the Referer must be the root of the serving host.
        assertEquals("searchkey=" + URLEncoder.encode("斗破", "gbk"), post.getBody().readUtf8());
        assertEquals("https://www.dhzw.org/", post.getHeader("Referer"));

        // Only the registered index page carries the name heading, so the plugin is expected to
        // turn the id in txt/9608.htm into that book's index address on the serving host.
        assertEquals("斗破苍穹", site.getNovelName("https://www.dhzw.com/txt/9608.htm"));

        JSONArray links = chapters(site, "https://www.dhzw.org/book/9/9608/");
        assertEquals(2, links.length());
        assertEquals("第一章 陨落的天才", links.getJSONObject(0).getString("name"));
        // The second name comes from the anchor's title attribute, not from its visible text of 2.
        assertEquals("第二章 斗气大陆", links.getJSONObject(1).getString("name"));
        assertEquals("https://www.dhzw.org/book/9/9608/2.html", links.getJSONObject(1).getString("url"));

        String content = chapter(site, "https://www.dhzw.org/book/9/9608/", "https://www.dhzw.org/book/9/9608/1.html")
                .getString("content");
        // The stored content is wrapped in a div with the class novel.
        assertTrue(content, content.startsWith("<div class='novel'>") && content.contains("测验结束"));
        assertFalse(content, content.contains("ad()") || content.contains("font"));
    }

    @Test
    public void lastListPageWhosePagerLinksToItselfHasNoNextPage() throws Exception {
        String last = "https://www.dhzw.org/sort/1_2.html";
        // The pager has first and last links and no next link, and the last link points at this
        // same page; nextpageurl must then be JSON null rather than the page's own URL.
        page(last, "<html><body><div id='newscontent'><div class='l'><ul>"
                + "<li><span>[玄幻]</span><span><a href='/book/9/9608/'>斗破苍穹</a></span><span>-</span><span>-</span><span>-</span></li>"
                + "<li><span>[仙侠]</span><span><a href='/book/9/9609/'>凡人修仙传</a></span><span>-</span><span>-</span><span>-</span></li>"
                + "</ul></div></div><div class='pagelink'><a class='first' href='/sort/1_1.html'>1</a><strong>2</strong>"
                + "<a class='last' href='/sort/1_2.html'>2</a></div></body></html>");

        JSONObject list = new JSONObject(site("https://www.dhzw.com/").getNovelList(last, 2));
        assertEquals(2, list.getJSONArray("novels").length());
        assertTrue(list.toString(), list.isNull("nextpageurl"));
    }

    @Test
    public void listPageWhoseBodyBreaksOffIsAnError() throws Exception {
        // The server drops the connection while sending the body, so reading it throws
        // IOException; getNovelList is expected to report err instead of throwing.
        pages.put("GET http://www.dhzw.org/sort/1_1.html", new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><div id='newscontent'><div class='l'><ul></ul></div></div></body></html>")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));

        JSONObject list = new JSONObject(site("https://www.dhzw.com/").getNovelList("https://www.dhzw.org/sort/1_1.html", 1));
        assertTrue(list.toString(), list.getBoolean("err"));
    }

    @Test
    public void formSearchPostsTheSiteFormWithItsCookieAndFollowsTheRedirect() throws Exception {
        // The advanced search page sets the session cookie and carries the formhash field, and
        // both must be read before the form is posted.
        pages.put("GET http://www.xvna.org/search.php?mod=forum&adv=yes", new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .addHeader("Set-Cookie", "xvna_sid=s1; path=/")
                .setBody("<html><body><div class='bm_c'><form action='search.php?mod=forum' method='post'>"
                        + "<input name='formhash' value='f00d'></form></div></body></html>"));
        // The POST answers 302 with a relative Location, which the client follows with a GET
        // resolved against the form's URL.
        pages.put("POST http://www.xvna.org/search.php?mod=forum", new MockResponse().setResponseCode(302)
                .setHeader("Location", "search.php?mod=forum&searchid=7&searchsubmit=yes"));
        String row = "<li><h3><a href='forum.php?mod=viewthread&tid=%s'>《%s》BY%s（完结）TXT下载</a></h3><p>-</p>"
                + "<p>%s</p><div><p><span>2018-05-0%s 10:00</span> <span>玄幻小说下载</span></p></div></li>";
        // Two thread rows: each title link holds the name in brackets, BY and the author, and the
        // first span holds a date and a time.
        page("http://www.xvna.org/search.php?mod=forum&searchid=7&searchsubmit=yes", "<html><body><div id='threadlist'><ul>"
                + String.format(row, "101", "斗破苍穹", "天蚕土豆", "少年萧炎", "1")
                + String.format(row, "102", "武动乾坤", "天蚕土豆", "林动", "2")
                + "</ul></div><div class='pg'><a class='nxt' href='search.php?mod=forum&searchid=7&page=2'>下一页</a></div></body></html>");

        NovelSite site = site("http://ncs.xvna.com/");
        assertTrue(site instanceof XvnaSite);
        // The keyword is in traditional script and the third argument is false; the form is
        // expected to carry it unchanged, percent-encoded as UTF-8.
        JSONObject found = new JSONObject(site.searchByTitle("", "鬥破", false));

        RecordedRequest post = request("POST", "http://www.xvna.org/search.php?mod=forum");
        String form = post.getBody().readUtf8();
        assertTrue(form, form.startsWith("formhash=f00d&srchtxt=" + URLEncoder.encode("鬥破", "utf-8") + "&seltableid=0"));
        // The brackets of srchfid[] are percent-encoded as %5B%5D, and the value 115 must be
        // present in the form.
        assertTrue(form, form.contains("srchfid%5B%5D=115"));
        assertEquals("http://www.xvna.org/search.php?mod=forum&adv=yes", post.getHeader("Referer"));
        // The cookie set by the first GET comes back on the POST, so cookies persist between the
        // two requests.
        assertEquals("xvna_sid=s1", post.getHeader("Cookie"));

        JSONArray novels = found.getJSONArray("novels");
        assertEquals(2, novels.length());
        JSONObject first = novels.getJSONObject(0);
        assertEquals("斗破苍穹", first.getString("name"));
        assertEquals("天蚕土豆", first.getString("author"));
        // Only the date part of the span's date and time is kept.
        assertEquals("2018-05-01", first.getString("update"));
        // The result URL is built from the thread id on another host instead of using the forum
        // link.
        assertEquals("https://new.xvna.org/bookf.aspx?tid=101", first.getString("url"));
        // the next page resolves against the page the redirect led to
        assertEquals("http://www.xvna.org/search.php?mod=forum&searchid=7&page=2", found.getString("nextpageurl"));
    }

    @Test
    public void searchResultRowsGiveTheirBooks() throws Exception {
        // The search is a POST answered in gb2312; the single result pairs a book link with a
        // contents link and ends with a month-and-day date.
        page("POST", "http://www.999wx.com/Book/Search.aspx", "<html><body><div id='Content'><div id='CListTitle'>"
                + "<a href='/Book/483.aspx'>遮天</a> <a href='/article/19/483/Default.shtml'>目录</a> 5月12日</div>"
                + "<div id='CListText'>九龙拉棺</div></div></body></html>", "gb2312");

        NovelSite site = site("http://www.999wx.com/");
        assertTrue(site instanceof Site999Wx);
        JSONArray novels = new JSONObject(site.searchByTitle("", "遮天", false)).getJSONArray("novels");
        assertEquals(1, novels.length());
        assertEquals("遮天", novels.getJSONObject(0).getString("name"));
        // The url is the contents link, not the book link, resolved against the site root.
        assertEquals("http://www.999wx.com/article/19/483/Default.shtml", novels.getJSONObject(0).getString("url"));
        // The month-and-day text is rewritten as 5/12.
        assertEquals("5/12", novels.getJSONObject(0).getString("update"));
    }

    @Test
    public void forumSourceListsThreadPagesAndReadsFloors() throws Exception {
        String thread = "http://www.dk101.com/Discuz/viewthread.php?tid=281574";
        // The first page gives the name from its heading. The pager's last link names page 3, so
        // three entries are expected even though only page 2 is linked by number.
        page(thread, "<html><body><div class='postmessage'><h2>遮天</h2></div>"
                + "<div class='pages'><a href='viewthread.php?tid=281574&page=2'>2</a>"
                + "<a class='last' href='viewthread.php?tid=281574&page=3'>... 3</a></div></body></html>");
        // Page 2 holds two floors: each postnum gives a floor's name and each postmessage div its
        // text, and the pstatus edit note must be dropped.
        page(thread + "&page=2", "<html><body>"
                + "<strong id='postnum_1'>11#</strong><div id='postmessage_1'>第十一章 荒古禁地<i class='pstatus'>edited</i></div>"
                + "<strong id='postnum_2'>12#</strong><div id='postmessage_2'>第十二章 神秘古地</div></body></html>");

        NovelSite site = site(thread);
        assertTrue(site instanceof Dk101Forum);

        assertEquals("遮天", site.getNovelName(thread));
        JSONArray links = chapters(site, thread);
        assertEquals(3, links.length());
        // Each page of the thread becomes one entry named by its page number, with the page's URL.
        assertEquals("第 3 页", links.getJSONObject(2).getString("name"));
        assertEquals(thread + "&page=2", links.getJSONObject(1).getString("url"));

        JSONObject chapter = chapter(site, thread, thread + "&page=2");
        // floor_count and floors describe the page's floors, while content joins the text of all
        // of them.
        assertEquals(2, chapter.getInt("floor_count"));
        assertEquals("12#", chapter.getJSONArray("floors").getJSONObject(1).getString("name"));
        String content = chapter.getString("content");
        assertTrue(content, content.contains("第十一章 荒古禁地"));
        assertTrue(content, content.contains("第十二章 神秘古地"));
        assertFalse(content, content.contains("edited"));
    }

    @Test
    public void forumSourceReadsThePostBodyByItsIdPrefix() throws Exception {
        String thread = "http://www.eyny.com/thread-5-1-1.html";
        // The post body sits inside a pcb div and is found by its postmessage_ id prefix; the
        // floor number is in an anchor, not a strong tag.
        page(thread, "<html><body><a id='postnum1'>1#</a>"
                + "<div class='pcb'><div id='postmessage_1'>第一章 少年</div></div></body></html>");

        NovelSite site = site(thread);
        assertTrue(site instanceof EynySite);
        String content = chapter(site, thread, thread).getString("content");
        assertTrue(content, content.contains("第一章 少年"));
    }

    @Test
    public void noSearchSourceReadsChaptersFromTheDesktopPage() throws Exception {
        // The chapter list exists only on the desktop host, so the plugin created for the mobile
        // URL has to fetch it there.
        page("https://www.8wenku.com/book/1520", "<html><body><div class='section_list'>"
                + "<div class='hd'>第一卷</div><div class='bd'><ul><li><a href='/chapter/1520/1.html'>序章</a></li>"
                + "<li><a href='/chapter/1520/2.html'>第一话</a></li></ul></div></div></body></html>");
        // The chapter page itself is on the mobile host.
        page("https://m.8wenku.com/chapter/1520/1.html", "<html><body><div class='content'><h1>序章</h1>"
                + "<br>\n<br><br>春天来了<br>花开了<div>广告</div></div></body></html>");

        NovelSite site = site("https://m.8wenku.com/book/1520");
        assertTrue(site instanceof EightWenkuSource);

        JSONArray links = chapters(site, "https://m.8wenku.com/book/1520");
        // A volume heading becomes an entry with a null url, so one volume and two chapters give
        // three entries.
        assertEquals(3, links.length());
        assertEquals("第一卷", links.getJSONObject(0).getString("name"));
        assertTrue(links.getJSONObject(0).isNull("url"));
        // Chapter links point at the mobile host.
        assertEquals("https://m.8wenku.com/chapter/1520/2.html", links.getJSONObject(2).getString("url"));
        // The recorded key is http because every request goes out downgraded; the desktop page is
        // expected to be fetched with a Linux desktop User-Agent.
        String ua = request("GET", "http://www.8wenku.com/book/1520").getHeader("User-Agent");
        assertTrue(ua, ua.contains("X11; Linux"));

        String content = chapter(site, "https://m.8wenku.com/book/1520", "https://m.8wenku.com/chapter/1520/1.html")
                .getString("content");
        // the heading, the inner div and the first three line breaks go
        assertEquals("<div class='novel'>春天来了<br>花开了</div>", content.replace("> ", ">"));
    }

    @Test
    public void chapterInPagesGivesEachPageAndTheNextOneWithTheSiteCookie() throws Exception {
        String page1 = "https://www.123du.cc/dudu-42/97619/123.html";
        String page2 = "https://www.123du.cc/dudu-42/97619/123-2.html";
        // The first page sets PHPSESSID and carries a pager, and its text ends with a source note
        // naming the site that must be stripped.
        pages.put("GET http://www.123du.cc/dudu-42/97619/123.html", new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .addHeader("Set-Cookie", "PHPSESSID=abc; path=/")
                .setBody("<html><body><div id='DivContentBG'><div id='DivContent'>第一页正文本文来源：123读书网。</div>"
                        + "<div id='PageSet'><a href='123.html'>首页</a><span>1</span><a href='123-2.html'>2</a>"
                        + "<a href='123-2.html'>尾页</a></div></div></body></html>"));
        page("http://www.123du.cc/dudu-42/97619/123-2.html", "<html><body><div id='DivContentBG'>"
                + "<div id='DivContent'>第二页正文</div><div id='PageSet'><a href='123.html'>首页</a>"
                + "<a href='123.html'>1</a><span>2</span><a href='123-2.html'>尾页</a></div></div></body></html>");

        NovelSite site = site(page1);
        assertTrue(site instanceof Du123Site);
        String book = "https://www.123du.cc/dudu-42/97619/list/";

        // the pages of a chapter are kept as files 1, 2... in the chapter's folder
        File dir = new File(tmp.getRoot(), "chapter");
        JSONObject first = chapter(site, book, page1, dir, new File(dir, "1"));
        // chapterMaxPageIdx is the highest page in the pager, 2, and nextPageURL is the absolute
        // URL of the page after this one.
        assertEquals(2, first.getInt("chapterMaxPageIdx"));
        assertEquals(page2, first.getString("nextPageURL"));
        String content = first.getString("content");
        assertTrue(content, content.contains("第一页正文"));
        assertFalse(content, content.contains("123读书网"));
        // Pager links are written into the content as absolute links with #weakapp appended.
        assertTrue(content, content.contains("<a href='" + page2 + "#weakapp'>2</a>"));

        JSONObject second = chapter(site, book, first.getString("nextPageURL"), dir, new File(dir, "2"));
        assertTrue(second.getString("content").contains("第二页正文"));
        // The last page gets no nextPageURL key at all.
        assertFalse(second.has("nextPageURL"));
        // The request for the second page must carry the cookie that the first page set.
        assertEquals("PHPSESSID=abc", request("GET", "http://www.123du.cc/dudu-42/97619/123-2.html").getHeader("Cookie"));
    }

    @Test
    public void laterPageOfAChapterKeepsItsTextAndLinksTheSitePages() throws Exception {
        String page2 = "http://www.xs5.la/book/33794/123_2.html";
        // Only page 2 is served, and its title says 2 of 3. From this the plugin is expected to
        // derive 123_3.html as the next page and 123.html, without a suffix, as page 1.
        page(page2, "<html><body><h1 class='readTitle'>第一章 <small>(2/3)</small></h1>"
                + "<div id='htmlContent'>第二页正文</div></body></html>");

        NovelSite site = site(page2);
        assertTrue(site instanceof Xs5Site);
        File dir = new File(tmp.getRoot(), "chapter");
        // The page lands in file 2 of the chapter folder because its title says it is page 2.
        JSONObject second = chapter(site, "http://www.xs5.la/book/33794/", page2, dir, new File(dir, "2"));
        assertEquals("http://www.xs5.la/book/33794/123_3.html", second.getString("nextPageURL"));
        String content = second.getString("content");
        assertTrue(content, content.contains("第二页正文"));
        assertTrue(content, content.contains("<a href='http://www.xs5.la/book/33794/123.html#weakapp'>1</a>"));
    }

    @Test
    public void chapterListWhoseLastRowIsShortListsEveryChapter() throws Exception {
        String book = "http://www.zizaidu.com/zizaidu/39/39302/index.html";
        StringBuilder cells = new StringBuilder();
        // Builds five dd cells with relative links 1.html to 5.html; all five must be listed.
        for (int i = 1; i <= 5; i++) {
            cells.append("<dd><p><a href='").append(i).append(".html'>第").append(i).append("章</a></p></dd>");
        }
        page("GET", book, "<html><body><div class='uclist'><dl>" + cells + "</dl></div></body></html>", "gbk");

        JSONArray links = chapters(site(book), book);
        assertEquals(5, links.length());
        assertEquals("第5章", links.getJSONObject(4).getString("name"));
    }

    @Test
    public void chapterListIsAskedWithTheInfoPageScriptValues() throws Exception {
        String book = "https://www.xxsy.net/info/55999.html";
        // The script sets special to 1 and allbuy to 0. The chapter list is registered only at the
        // URL with bookid 55999, noNeedBuy=0 and special=1, so any other values would get a 404.
        page(book, "<html><body><script>var info = {special: parseInt(1), allbuy: parseInt(0)};</script></body></html>");
        page("https://www.xxsy.net/partview/GetChapterList?bookid=55999&noNeedBuy=0&special=1", "<html><body><dl id='chapter'>"
                + "<dt>第一卷</dt><dd><ul class='catalog-list'><li><a href='/chapter/1.html'>第一章</a></li></ul></dd></dl></body></html>");

        JSONArray links = chapters(site(book), book);
        // The dt volume heading and the one chapter give two entries.
        assertEquals(2, links.length());
        assertEquals("第一章", links.getJSONObject(1).getString("name"));
    }

    @Test
    public void plainListPageOfNinePwxLists() throws Exception {
        // Books are runs of a bracketed category, book link, author link, intro link and update
        // span, with no row elements; the author is the second link of each run.
        page("GET", "https://www.9pwx.com/sort/1/index.html", "<html><body><div id='tab2_1'>"
                + "【玄幻】<a href='/info/1.html'>甲</a><a href='/a/1.html'>作者甲</a><a href='/view/1.html'>简介</a><span class='updatedate'>05-01</span>"
                + "【仙侠】<a href='/info/2.html'>乙</a><a href='/a/2.html'>作者乙</a><a href='/view/2.html'>简介</a><span class='updatedate'>05-02</span>"
                + "</div></body></html>", "gbk");

        NovelSite site = site("https://www.9pwx.com/");
        assertTrue(site instanceof NinePwxSource);
        JSONObject list = new JSONObject(site.getNovelList("https://www.9pwx.com/sort/1/index.html", 1));
        assertEquals(list.toString(), 2, list.getJSONArray("novels").length());
        assertEquals("作者乙", list.getJSONArray("novels").getJSONObject(1).getString("author"));
    }

    @Test
    public void listRowsOfWebqxsGiveTheirBooks() throws Exception {
        // Each row is a ul of number, book link and latest chapter link; the header row has the
        // same shape without links and must not produce a book.
        String row = "<ul><li>%s</li><li><a href='/lightnovel/%s.html'>%s</a></li><li><a href='/1/%s/9.html'>第九章</a></li></ul>";
        page("GET", "http://www.webqxs.com/sort/1.html", "<html><body><div class='rec_rullist'>"
                + "<ul><li>序号</li><li>书名</li><li>最新章节</li></ul>"
                + String.format(row, 1, 1234, "甲", 1234) + String.format(row, 2, 1235, "乙", 1235)
                + "</div></body></html>", "gbk");

        JSONArray novels = new JSONObject(site("http://www.webqxs.com/")
                .getNovelList("http://www.webqxs.com/sort/1.html", 1)).getJSONArray("novels");
        assertEquals(novels.toString(), 2, novels.length());
        assertEquals("乙", novels.getJSONObject(1).getString("name"));
        assertEquals("http://www.webqxs.com/lightnovel/1235.html", novels.getJSONObject(1).getString("url"));
    }

    @Test
    public void converterTurnsScriptBothWays() {
        ChineseConverter converter = ChineseConverter.getInstance(context);
        // true converts simplified to traditional and false converts back; a null input returns
        // null.
        assertEquals("簡體中文的小說", converter.convert("简体中文的小说", true));
        assertEquals("简体中文的小说", converter.convert("簡體中文的小說", false));
        assertNull(converter.convert(null, true));
        // An unknown host still yields a NovelSite rather than null.
        assertNotNull(NovelSite.create(context, "http://unknown.example/", false, client));
    }
}
