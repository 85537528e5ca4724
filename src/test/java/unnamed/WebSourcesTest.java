/*
 * Drives the web-source views that WinActivity hosts, against two local servers: StandInServer for
 * the app's own API and an OkHttp MockWebServer that answers the book sites' pages. Requests reach
 * the sites server as a proxy, so each RecordedRequest path is a full absolute address, which the
 * dispatcher matches against the sites' pages. Before each test app() builds a bare host Activity;
 * a test then launches a view, fragment or search from it, builds the WinActivity from the host's
 * next started intent, and polls with until while main-looper tasks and network callbacks run.
 * Books that land on the shelf are checked through BookshelfManager's local shelf, and bookmarks
 * through the DAO session of BookDataSource.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.v3reader.book.R;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.fennorel.atomic.h.MWebReader;
import org.fennorel.atomic.h.Searcher;
import org.fennorel.atomic.h.VBookItems;
import org.fennorel.atomic.m.NetNovel;
import org.fennorel.cm.WinActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web-source views in the generic host WinActivity, against the stand-in server: site list,
 * a site's categories and pages, search across sites, kinds and ranks.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSourcesTest {
    /**
     * Rebuilt before every test by app(); views are launched from it and their WinActivity intents
     * are read from its shadow.
     */
    private android.app.Activity host;

    /**
     * The forum page the dispatcher answers with one novel titled 遮天; the web reader tests open it
     * and the posted message in the main-screen test names it.
     */
    private static final String THREAD = "http://www.dk101.com/Discuz/viewthread.php?tid=281574";

    @BeforeClass
    public static void server() throws Exception {
        // This server serves the unmodified seed from stubs/standin, unlike the store tests, which
        // add a category.
        System.setProperty("reader.server", new standin.StandInServer(new File("stubs/standin")).start());
        // the sites' pages: a local server that NovelSiteProxy's client takes as its proxy
        MockWebServer sites = new MockWebServer();
        sites.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches are tried in order: the plugin site's pages, the search form, the
                // https-only site's index, then THREAD; any other path gets 404.
                if (siteBook(request.getPath()) != null) return siteBook(request.getPath());
                if (request.getPath().equals("http://www.dhzw.org/modules/article/search.php")) { // the rows whose title holds the searchkey
                    // The form body is searchkey= followed by the key URL-encoded in GBK, so
                    // stripping the prefix and decoding as GBK gives the key back; each fixed row
                    // is kept when its title holds the key, e.g. 青云 keeps both rows and 青云剑 only
                    // the first.
                    String key = java.net.URLDecoder.decode(request.getBody().readUtf8().replace("searchkey=", ""), java.nio.charset.Charset.forName("gbk"));
                    StringBuilder rows = new StringBuilder();
                    for (String row : new String[]{"<li><span>[玄幻]</span><span><a href='/book/9/9608/'>青云剑录</a></span><span>第一章</span><span>云生</span><span>05-01</span></li>",
                            "<li><span>[仙侠]</span><span><a href='/book/9/9609/'>青云志</a></span><span>第二章</span><span>忘语</span><span>05-02</span></li>"}) if (row.contains(key)) rows.append(row);
                    // The body is encoded in GBK and labelled with that charset, so the client
                    // decodes the same bytes it was sent.
                    return new MockResponse().setHeader("Content-Type", "text/html; charset=gbk").setBody(new okio.Buffer().writeString(
                            "<div id='newscontent'><div class='l'><ul>" + rows + "</ul></div></div>", java.nio.charset.Charset.forName("gbk")));
                }
                // Matched on the http form of the index page that the https-only reader test
                // opens; the page gives only the title 魔女之旅.
                if (request.getPath().equals("http://www.wenku8.net/novel/2/2580/index.htm")) return new MockResponse()
                        .setHeader("Content-Type", "text/html; charset=gbk").setBody(new okio.Buffer().writeString("<div id='title'>魔女之旅</div>", java.nio.charset.Charset.forName("gbk")));
                return THREAD.equals(request.getPath()) ? new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>遮天</title></head><body><div class='postmessage'><h2>遮天</h2></div></body></html>")
                        : new MockResponse().setResponseCode(404);
            }
        });
        sites.start();
        System.setProperty("reader.sites", "127.0.0.1:" + sites.getPort());
    }

    @Before
    public void app() throws Exception {
        // commit() stores the preference synchronously, so it is in place before the host activity
        // is built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_general_use_proxy", false).commit();
        host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    /**
     * Up to 200 rounds, each running the main looper's tasks due within 50 ms of looper time, then
     * the check, then 50 ms of real sleep; it returns false instead of throwing, so callers wrap
     * it in assertTrue.
     */
    private static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Shows the view in WinActivity, as WinActivity.startView does for a screen. */
    private android.view.View show(android.view.View view) {
        // startView only fires an intent from the host; building a WinActivity from that intent
        // attaches the view.
        WinActivity.Launcher.startView(host, "", view);
        Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return view;
    }

    /**
     * All shelf titles are joined into one string, so a contains check finds a title anywhere in
     * it.
     */
    private static String shelfTitles() {
        StringBuilder titles = new StringBuilder();
        for (com.fenbetec.reader.bean.change.Bookshelf b : BookshelfManager.getInstance().findLocalBookshelf()) titles.append(b.getTitle());
        return titles.toString();
    }

    /** A plugin site's (大漢中文's) category page, and its book 青云剑录 (also in its search) with two chapters. */
    private static MockResponse siteBook(String path) {
        // Three kinds of page are answered: the category listing, the book's chapter index with or
        // without index.html, and chapters 1 and 2, e.g. a path ending in 2.html gets the second
        // chapter; any other path gives null so the dispatcher tries its next case.
        String page = path.startsWith("http://www.dhzw.com/items") ? "<div id='newscontent'><div class='l'><ul><li><span>[玄幻]</span>"
                + "<span><a href='/book/9/9608/'>青云剑录</a></span><span>第一章</span><span>云生</span><span>05-01</span></li></ul></div></div>"
                : path.matches("http://www.dhzw.org/book/9/9608/(index.html)?") ? "<div class='infotitle'><h1>青云剑录</h1></div><div id='list'><dl>"
                + "<dd><a href='1.html'>第一章 下山</a></dd><dd><a href='2.html'>第二章 入城</a></dd></dl></div>"
                : path.matches("http://www.dhzw.org/book/9/9608/[12].html") ? "<div id='BookText'>" + (path.endsWith("1.html")
                ? "少年背剑下山，回头望了一眼云雾里的青云峰。" : "少年走进城门，街上的灯火一盏接一盏亮起。") + "</div>" : null;
        return page == null ? null : new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>" + page + "</body></html>");
    }

    private static NetNovel book(VBookItems books, int i) {
        // The adapter's item at that position is cast to NetNovel.
        return (NetNovel) books.getBookAdapter().getItem(i);
    }

    @Test
    public void bookcaseMenuOpensTheSitesKindsAndRanks() throws Exception {
        com.fenbetec.reader.MainActivity main = Robolectric.buildActivity(com.fenbetec.reader.MainActivity.class).setup().get();
        // The entries and the expected view classes are paired by index: sites, then kinds, then
        // ranks.
        int[] entries = {R.id.tv_sites, R.id.tv_kinds, R.id.tv_ranks};
        Class<?>[] views = {SiteTabView.class, BookKindView.class, BookTabView.class};
        View shown = null;
        for (int i = 0; i < entries.length; i++) {
            // Each round reopens the bookcase popup, because its entry's click starts a new
            // WinActivity from the main activity.
            BookcaseTest.popup(main).findViewById(entries[i]).performClick();
            WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // The launched view is the first child of the window's content view.
            shown = ((ViewGroup) win.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(views[i].isInstance(shown));
        }
        // After the loop the last view shown is the ranks view, whose list must fill past three
        // rows.
        final BookTabView ranks = (BookTabView) shown;
        assertTrue(until(() -> ranks.getBooksView().getBookAdapter().getItemCount() > 3));
    }

    @Test
    public void siteTabsListTheSyncedSitesAndPageThroughACategory() throws Exception {
        final SiteTabView view = (SiteTabView) show(new SiteTabView(host, true));
        assertTrue(until(() -> view.getBooksView().getBookAdapter().getItemCount() > 0));
        // Four synced sites give four site tags.
        assertEquals(4, view.getSiteNumber());
        assertEquals(4, ((ViewGroup) view.findViewById(R.id.site_tag)).getChildCount());
        assertEquals("青雲劍錄", book(view.getBooksView(), 0).getName());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fab).getVisibility());
        assertTrue(view.getNextpage().endsWith("pid=2"));
        // getOnLoadMore() is invoked the way the list's end would invoke it, and it returns true.
        assertTrue(view.getBooksView().getOnLoadMore().invoke());
        until(() -> view.getNextpage() != null);
        assertNull(view.getNextpage());
    }

    @Test
    public void siteWhoseCategoriesDoNotLoadEndsWithAMessage() throws Exception {
        final SiteTabView view = (SiteTabView) show(new SiteTabView(host, true));
        assertTrue(until(() -> view.getBooksView().getBookAdapter().getItemCount() > 0));
        // A site built in the test with only a title and the tag file none.json is handed to the
        // view.
        org.fennorel.cm.m.Site site = new org.fennorel.cm.m.Site();
        site.setTitle("無分類站");
        site.setTags("none.json");
        view.refreshAllTags(site); // the retries, then the message and no loading dialog left over
        assertTrue(until(() -> "無法讀入檔案, 請檢查網路".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // After the message, the loading dialog is no longer showing.
        assertTrue(!view.getLoadingView().getDialog().isShowing());
    }

    @Test
    public void searchFindsTheBookAcrossSites() throws Exception {
        Searcher.Companion.newInstance(host).search("青雲", null);
        // search() starts a WinActivity from the host, and the window is built from that intent.
        WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView list = win.findViewById(R.id.bookItems);
        assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertEquals("青雲劍錄", ((NetNovel) ((VBookItems.HomeAdapter) list.getAdapter()).getItem(0)).getName());
        assertEquals(View.GONE, win.findViewById(R.id.fab).getVisibility()); // no blank button over the rows

        // the advanced search asks every site and adds a tab for the one with hits
        final android.widget.TextView message = win.findViewById(R.id.soMessage);
        // This message ends the first pass; clicking it starts the advanced search across every
        // site.
        assertTrue(until(() -> "搜尋完畢，點此進階搜尋".equals(message.getText().toString())));
        message.performClick();
        // The site tabs are the first child of the vertical tab_left layout.
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) win.findViewById(R.id.tab_left)).getChildAt(0);
        assertTrue(until(() -> "全部網站搜尋完畢".equals(message.getText().toString())));
        // The starting tab plus the one added site tab makes two children.
        assertEquals(2, tabs.getChildCount());
    }

    @Test
    public void searchWithNoHitsEndsAfterOnePassOverTheSites() throws Exception {
        Searcher.Companion.newInstance(host).search("無此書名", null);
        WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final android.widget.TextView message = win.findViewById(R.id.soMessage);
        assertTrue(until(() -> "全部網站搜尋完畢".equals(message.getText().toString())));
        // One more second of looper time runs any tasks still scheduled, so a second pass would
        // have changed the message by now.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("全部網站搜尋完畢", message.getText().toString()); // no second pass
    }

    @Test
    public void siteViewsMenusAreReachedByTaps() throws Exception {
        com.fenbetec.reader.MainActivity main = Robolectric.buildActivity(com.fenbetec.reader.MainActivity.class).setup().get();
        BookcaseTest.popup(main).findViewById(R.id.tv_sites).performClick();
        WinActivity sites = Robolectric.buildActivity(WinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The toolbar menu is driven through performIdentifierAction, which runs the item as a tap
        // would.
        menu(sites).performIdentifierAction(R.id.action_search, 0);
        // The search window is started from the main activity's context, so its intent is read
        // from main.
        WinActivity search = Robolectric.buildActivity(WinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(search.getFragment() instanceof Searcher);

        // a hit's 詳情 leads by 到此站淘書 to its site's books (BookStree, the sites synced by 網站書城), whose
        // site list's 進階設定 → 打開網站 sets how a tapped site opens
        final SiteTabView tabView = (SiteTabView) ((ViewGroup) sites.findViewById(android.R.id.content)).getChildAt(0);
        // The site list must have loaded before searching, so the sites' data exists for the steps
        // that follow.
        assertTrue(until(() -> tabView.getBooksView().getBookAdapter().getItemCount() > 0));
        Searcher.Companion.newInstance(search).search("青雲", null);
        WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        final RecyclerView list = win.findViewById(R.id.bookItems);
        final android.widget.TextView message = win.findViewById(R.id.soMessage);
        assertTrue(until(() -> "搜尋完畢，點此進階搜尋".equals(message.getText().toString())));
        message.performClick();
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) win.findViewById(R.id.tab_left)).getChildAt(0);
        assertTrue(until(() -> "全部網站搜尋完畢".equals(message.getText().toString())));
        // Tab 1 is the site tab added for the site with hits, and selecting it swaps the list to
        // that site's results.
        tabs.getChildAt(1).performClick();
        assertTrue(until(() -> list.getChildCount() > 0 && ((NetNovel) ((VBookItems.HomeAdapter) list.getAdapter()).getItem(0)).getUrl().contains("dhzw")));
        // ShadowPopupMenu keeps the popup that opened, and its click listener is called directly
        // with the item to pick.
        list.getChildAt(0).findViewById(R.id.moreMenu).performClick();
        android.widget.PopupMenu more = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.popup_more));
        ViewGroup dialog = (ViewGroup) ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(android.R.id.custom);
        java.util.ArrayList<View> open = new java.util.ArrayList<>();
        // findViewsWithText collects every view in the dialog's custom layout that shows that
        // text, and the first is clicked.
        dialog.findViewsWithText(open, "到此站淘書", View.FIND_VIEWS_WITH_TEXT);
        open.get(0).performClick();
        WinActivity shop = Robolectric.buildActivity(WinActivity.class, shadowOf(win).getNextStartedActivity()).setup().get();
        assertTrue(shop.getFragment() instanceof org.fennorel.atomic.h.BookStree);
        // Menu item 5 is used by its number as it stands; its dialog's neutral button is then
        // pressed.
        menu(shop).performIdentifierAction(5, 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The site list's open type reads 1 after the neutral button.
        assertEquals(1, (int) ((NovelSiteView) shop.getFragment().getView()).getSiteList().getOpenType());
    }

    private static android.view.Menu menu(WinActivity win) throws Exception {
        // The menu is the one on the appcompat action_bar toolbar of the window.
        final android.view.Menu menu = ((android.support.v7.widget.Toolbar) win.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // The menu is polled until it holds at least one item before any item is driven.
        assertTrue(until(() -> menu.size() > 0));
        return menu;
    }

    @Test
    public void kindsListBooksOfTheFirstKind() throws Exception {
        final BookKindView view = (BookKindView) show(new BookKindView(host, true));
        assertTrue(until(() -> view.getBooksView().getBookAdapter().getItemCount() > 0));
        // The first book's category comes from the first kind.
        assertEquals("玄幻", book(view.getBooksView(), 0).getCategory());
    }

    @Test
    public void ranksShowTheRankTabsAndTheFirstRank() throws Exception {
        final BookTabView view = (BookTabView) show(new BookTabView(host, true));
        assertTrue(until(() -> view.getBooksView().getBookAdapter().getItemCount() > 3));
        assertEquals("長街燈火", book(view.getBooksView(), 0).getName());
    }

    @Test
    public void ranksStayOneViewWhenTheirWindowIsRecreated() throws Exception {
        // The view is launched by hand so the test keeps the object that recreate() must reuse.
        BookTabView view = new BookTabView(host, true);
        WinActivity.Launcher.startView(host, "", view);
        // recreate() tears down and rebuilds the window from the same intent.
        WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        assertEquals(view, ((ViewGroup) win.findViewById(android.R.id.content)).getChildAt(0));
        // The same view object is the content's child again, with one child of its own, so
        // recreating did not add its layout a second time.
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void webReaderFindsOpensAndShelvesTheNovelOnTheOpenedPage() throws Exception {
        final MWebReader reader = MWebReader.Companion.newInstance(host);
        reader.open(THREAD);
        // MainActivity is built before the reader's window, so the main screen exists while the
        // reader's events run.
        Robolectric.buildActivity(com.fenbetec.reader.MainActivity.class).setup();
        WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The novel is known only after the page has loaded and been read, so both the web view
        // and its novel are polled.
        assertTrue(until(() -> reader.getWebView() != null && reader.getWebView().getNovel() != null));
        assertEquals("遮天", reader.getWebView().getNovel().getName());

        // the fab opens the novel's detail (100111); a long press puts it on the shelf (1002)
        reader.getWebView().findViewById(R.id.fab).performClick();
        final com.fenbetec.reader.activity.detail.BookDetailActivity detail = Robolectric.buildActivity(
                com.fenbetec.reader.activity.detail.BookDetailActivity.class, shadowOf(win).getNextStartedActivity()).setup().get();
        // The detail screen takes the novel's name from what the fab sent.
        assertTrue(until(() -> "遮天".equals(((android.widget.TextView) detail.findViewById(R.id.book_name)).getText().toString())));
        reader.getWebView().findViewById(R.id.fab).performLongClick();
        assertTrue(until(() -> shelfTitles().contains("遮天")));

        // an https-only site goes through the same route
        final MWebReader https = MWebReader.Companion.newInstance(host);
        // The second reader uses the https address, which the dispatcher answers on its http form.
        https.open("https://www.wenku8.net/book/2580.htm");
        Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(until(() -> https.getWebView() != null && https.getWebView().getNovel() != null));
        assertEquals("魔女之旅", https.getWebView().getNovel().getName());
    }

    @Test
    public void webPanelShowsItsFirstPageAtTheDefaultTextSize() throws Exception {
        // The context and site are set before the panel is attached and initView runs.
        NovelWebPanel panel = new NovelWebPanel();
        panel.setCtx(host);
        panel.setWebSite(THREAD);
        host.setContentView(panel);
        panel.initView();
        // The text zoom is 100 right after initView and again after loadPage with false.
        assertEquals(100, panel.getMWebView().getAgentWebSettings().getWebSettings().getTextZoom());
        panel.loadPage(THREAD, false);
        assertEquals(100, panel.getMWebView().getAgentWebSettings().getWebSettings().getTextZoom());
    }

    @Test
    public void webPanelStaysOneViewWhenReattached() throws Exception {
        NovelWebPanel panel = new NovelWebPanel();
        panel.setCtx(host);
        host.setContentView(panel);
        // initView runs again after the panel is detached and attached once more; one child
        // afterwards means the second run did not add a second layout.
        panel.initView();
        ((ViewGroup) panel.getParent()).removeView(panel);
        host.setContentView(panel);
        panel.initView();
        assertEquals(1, panel.getChildCount());
    }

    @Test
    public void siteBrowserShowsTheFirstCategoryOfOneSite() throws Exception {
        org.fennorel.cm.m.Site site = new org.fennorel.cm.m.Site();
        site.setTitle("海量小說");
        WinActivity win = null;
        VBookItems books = null;
        for (String tags : new String[]{"sto.json", "dum.json"}) { // dum.json: DumSite's API, served by the stand-in
            site.setTags(tags);
            org.fennorel.atomic.h.BookStree.Companion.openSite(host, site);
            win = Robolectric.buildActivity(WinActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            // The book list is the first child of bookItems, and it is kept in books for the
            // checks after the loop.
            final VBookItems list = books = (VBookItems) ((ViewGroup) win.findViewById(R.id.bookItems)).getChildAt(0);
            assertTrue(tags, until(() -> list.getBookAdapter().getItemCount() > 0));
            assertEquals("玄幻", book(list, 0).getCategory());
            assertTrue(book(list, 0).getUrl().startsWith("http://" + tags.replace(".json", ".book.com")));
        }
        // These checks use the window and list from the last round, the dum.json site.
        assertEquals(View.GONE, books.findViewById(R.id.fab).getVisibility());
        assertTrue(((android.widget.ImageView) win.findViewById(R.id.fabb)).getDrawable() != null);
    }

    @Test
    public void mainScreenOpensAddsAndMarksWhatTheViewsPost() throws Exception {
        // MainActivity is built first so the main screen is present to handle what the views post
        // through EventBus.
        Robolectric.buildActivity(com.fenbetec.reader.MainActivity.class).setup();
        final BookTabView view = (BookTabView) show(new BookTabView(host, true));
        final RecyclerView list = view.getBooksView().findViewById(R.id.bookItems);
        assertTrue(until(() -> view.getBooksView().getBookAdapter().getItemCount() > 3));
        // The list is laid out 480 by 800, so it has child rows that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Clicking the first rank row opens its detail address, with the book id and an empty sid,
        // as the "uri" extra.
        assertEquals("http://sto.book.com/sto/detail?id=10002&sid=", shadowOf(host).getNextStartedActivity().getStringExtra("uri"));

        android.os.Message add = new android.os.Message();
        add.what = 1002;
        // The message carries the first rank book itself, as a view posts it.
        add.obj = book(view.getBooksView(), 0);
        EventBus.getDefault().post(add);
        assertTrue(until(() -> shelfTitles().contains("長街燈火")));

        android.os.Message mark = new android.os.Message();
        mark.what = 10030;
        // The payload's fields are joined with @ in the order the main screen reads them, and the
        // THREAD address is one of them.
        mark.obj = "2@遮天@" + THREAD + "@dk101";
        EventBus.getDefault().post(mark);
        // The stored record is looked up by @ followed by DataKt.toMd5 of the THREAD address, and
        // its system value must read 1003.
        assertEquals(1003, BookDataSource.Companion.getInstance().getDaoSession().getBookDao()
                .load("@" + org.fennorel.cm.m.DataKt.toMd5(THREAD)).getSystem());
    }

    @Test
    public void siteBookAddedFromASiteListReadsFromTheShelfAfterARestart() throws Exception {
        com.fenbetec.reader.MainActivity main = Robolectric.buildActivity(com.fenbetec.reader.MainActivity.class).setup().get();
        BookcaseTest.popup(main).findViewById(R.id.tv_sites).performClick();
        WinActivity win = Robolectric.buildActivity(WinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final SiteTabView sites = (SiteTabView) ((ViewGroup) win.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(until(() -> sites.getBooksView().getBookAdapter().getItemCount() > 0));
        ((com.view.verticaltablayout.VerticalTabLayout) win.findViewById(R.id.tab_left)).getTabAt(2).performClick(); // 大漢中文
        // Tab 2's list has loaded once its first book's address is the site's book index.
        assertTrue(until(() -> book(sites.getBooksView(), 0).getUrl().equals("https://www.dhzw.org/book/9/9608/")));
        RecyclerView list = BookcaseTest.list(sites.getBooksView().findViewById(R.id.bookItems));
        list.getChildAt(0).findViewById(R.id.moreMenu).performClick();
        android.widget.PopupMenu more = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly, the same way as in the search test.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.popup_add)); // 加入書架
        assertTrue(until(() -> shelfTitles().contains("青雲劍錄")));

        // the app started again: the book read from the shelf, chapter 1 then 2, and its place kept
        main = Robolectric.buildActivity(com.fenbetec.reader.MainActivity.class).setup().get();
        final RecyclerView shelf = BookcaseTest.list(main.findViewById(R.id.bookcase_Xrecy));
        assertTrue(until(() -> BookcaseTest.row(BookcaseTest.list(shelf), "青雲劍錄") != null));
        BookcaseTest.row(shelf, "青雲劍錄").performClick();
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        // The controller is kept so this reader can be paused, stopped and destroyed before a
        // second one opens the same intent.
        org.robolectric.android.controller.ActivityController<com.fenbetec.reader.activity.ReadActivity> reader = Robolectric.buildActivity(com.fenbetec.reader.activity.ReadActivity.class, open).setup();
        com.fenbetec.reader.activity.ReadActivity read = reader.get();
        // The page loader is fetched from the PageView, and its status, chapter position and text
        // are polled below.
        final BaseChapterLoader loader = ((com.fenbetec.reader.widget.page.PageView) read.findViewById(R.id.read_pv_page)).getPageLoader(null, read);
        // The chapter is served in simplified script and expected on the page in traditional form:
        // 背剑 in the served page reads 背劍.
        assertTrue(until(() -> loader.getPageStatus() == BaseChapterLoader.STATUS_FINISH && loader.getPageText().contains("少年背劍下山")));
        read.findViewById(R.id.read_tv_next_chapter).performClick();
        // Chapter position 1 is the second chapter, and its page must have finished loading before
        // its text is read.
        assertTrue(until(() -> loader.getChapterPos() == 1 && loader.getPageStatus() == BaseChapterLoader.STATUS_FINISH));
        assertTrue(loader.getPageText(), loader.getPageText().contains("少年走進城門"));
        // The first reader is taken fully through pause, stop and destroy, so its reading place is
        // saved before the second one opens.
        reader.pause().stop().destroy();
        read = Robolectric.buildActivity(com.fenbetec.reader.activity.ReadActivity.class, open).setup().get();
        final BaseChapterLoader again = ((com.fenbetec.reader.widget.page.PageView) read.findViewById(R.id.read_pv_page)).getPageLoader(null, read);
        // The second reader opens from the same intent and must land on chapter position 1, the
        // place the first left.
        assertTrue(until(() -> again.getPageStatus() == BaseChapterLoader.STATUS_FINISH && again.getChapterPos() == 1));

        // its detail page (the shelf row's 書籍詳情) shows what the site gives
        BookcaseTest.row(shelf, "青雲劍錄").performLongClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        final com.fenbetec.reader.activity.detail.BookDetailActivity detail = Robolectric.buildActivity(
                com.fenbetec.reader.activity.detail.BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The author and category come from the site's listing row, shown in traditional script
        // with their labels.
        assertTrue(until(() -> "作者：雲生".equals(((android.widget.TextView) detail.findViewById(R.id.writer)).getText().toString())));
        assertEquals("分類：玄幻", ((android.widget.TextView) detail.findViewById(R.id.book_type)).getText().toString());
    }
}
