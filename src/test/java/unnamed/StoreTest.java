/*
 * Drives the store screens under Robolectric against a StandInServer whose seed is the stub seed
 * plus a generated category of 24 books; the server is started once for the class and its address
 * is published as the reader.server system property before any activity is built. Each test builds
 * activities with setup(), follows the intents they fire by reading
 * shadowOf(...).getNextStartedActivity() (which removes that intent, so the next call returns the
 * one after), and polls with await so network results posted to the main looper get delivered. The
 * helpers find, rowText, row, rows and pageTo locate lists in the shown hierarchy, force a
 * fixed-size layout so a RecyclerView binds its rows, and read the rows' texts. logIn writes the
 * test account's uuid and token into the "user" preferences for the tests that need a signed-in
 * reader.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.SearchActivity;
import com.fenbetec.reader.activity.SearchResultActivity;
import com.fenbetec.reader.activity.SearchTagsActivity;
import com.fenbetec.reader.activity.choice.RecommendMoreActivity;
import com.fenbetec.reader.activity.classify.ClassifySexListActivity;
import com.fenbetec.reader.activity.detail.BookChaptersActivity;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.activity.detail.BookWriteDiscussActivity;
import com.fenbetec.reader.activity.detail.BookdiscussActivity;
import com.fenbetec.reader.activity.detail.CommentDetailActivity;
import com.fenbetec.reader.activity.detail.NoticeActivity;
import com.fenbetec.reader.activity.login.BookTicketActivity;
import com.fenbetec.reader.activity.Mine.UserRankActivity;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.LevelBean;
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.StandInServer;

/**
 * The store's jobs through their screens against the stand-in server: the choice page, a
 * category's list, search, the detail page's add to shelf, reviews and replies, tickets and rank.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The seed and 24 books by 葉舟 in a new category 武俠: the first ongoing, 23 finished, newest last. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The seed is read as UTF-8 and parsed into a JsonObject; every change below stays in
        // memory until the whole object is written out into the temporary directory.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The new category's fields use the same keys the seed's categories use; sex "1" and
        // sto_cid 68 are kept as they stand.
        JsonObject cat = new JsonObject();
        cat.addProperty("category_id", "5");
        cat.addProperty("category_name", "武俠");
        cat.addProperty("sex", "1");
        cat.addProperty("sto_cid", 68);
        seed.getAsJsonArray("categories").add(cat);
        for (int i = 0; i < 24; i++) {
            // Each book starts as a deep copy of the first seed book, so it carries every field
            // that book has, and editing the copy leaves that book in the array unchanged.
            JsonObject b = seed.getAsJsonArray("books").get(0).getAsJsonObject().deepCopy();
            // Ids run from 20001 for i = 0 to 20024 for i = 23, and names from 江湖卷1 to 江湖卷24, so
            // each copy is unique and the tests can count distinct names.
            b.addProperty("book_main_id", String.valueOf(20001 + i));
            b.addProperty("name", "江湖卷" + (i + 1));
            b.addProperty("author", "葉舟");
            b.addProperty("category", "武俠");
            b.addProperty("tags", "");
            // Only i = 0 gets "0": 江湖卷1 is the one book the status filter's 連載 must leave, and the
            // other 23 make up the finished list that pages as 20 then 3.
            b.addProperty("finish_type", i == 0 ? "0" : "1");
            // %02d pads the day: i = 0 gives day 01 and i = 23 gives day 24, so later copies carry
            // later creation dates.
            b.addProperty("create_date", String.format("2026-10-%02d 08:00:00", i + 1));
            // Tickets are zeroed, while down_num takes the loop index, 0 to 23, so the copies also
            // differ in download count.
            b.addProperty("day_ticket", 0);
            b.addProperty("week_ticket", 0);
            b.addProperty("down_num", i);
            seed.getAsJsonArray("books").add(b);
        }
        // StandInServer takes a directory holding seed.json, so the edited seed is written to a
        // fresh temporary directory; start() returns the string stored in reader.server.
        File dir = Files.createTempDirectory("seed").toFile();
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("reader.server", new StandInServer(dir).start());
    }

    /**
     * A condition polled by await; it runs on the test thread after each idle of the main looper.
     */
    interface Check {
        boolean ok();
    }

    /**
     * Polls at most 200 times, each round idling the main looper before the check and sleeping 50
     * ms after a failed one, so a check gets roughly ten seconds of real time; on running out it
     * fails with "timed out: " plus what.
     */
    static void await(String what, Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * The predicate find tests against each view it visits.
     */
    interface Is {
        boolean is(View v);
    }

    /** The first shown view under root that matches. */
    private static View find(View root, Is is) {
        // A view that is not shown prunes its whole subtree, since isShown is false for every
        // descendant of a hidden view; this keeps closed menus and hidden pages out of the search.
        if (!root.isShown()) {
            return null;
        }
        // The search is depth first in child order, so the outermost match nearest the start of
        // the tree wins.
        if (is.is(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), is);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of view id in row pos of the first shown list under root holding that row. */
    private static String rowText(View root, int pos, int id) {
        // The list chosen is the first shown RecyclerView whose adapter holds more than pos items;
        // for pos = 1 a list with a single row is passed over.
        RecyclerView list = (RecyclerView) find(root, v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > pos);
        // An empty string rather than an exception keeps await polling while the list or its data
        // is still loading.
        if (list == null) {
            return "";
        }
        // A RecyclerView only creates and binds holders during layout, so the list is measured and
        // laid out at 480 by 4000 first; without that findViewHolderForAdapterPosition would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
        // An empty string also covers a row outside the laid-out area and a row whose layout has
        // no view with that id.
        TextView view = row == null ? null : (TextView) row.itemView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Unlike rowText nothing here is checked, so a missing list or an unbound row throws; each
     * test calls it only after an await on rowText has laid that list out.
     */
    private static View row(View root, int pos) {
        return ((RecyclerView) find(root, v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > pos)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The text of view id in each row of the list, bound as the list binds them. */
    private static List<String> rows(RecyclerView list, int id) {
        // Instead of reading laid-out children, each position gets a new holder created and bound
        // through the adapter, so every item is read, not only those that would fit on screen.
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            // Rows of a view type without that id are skipped, so the result can be shorter than
            // getItemCount.
            if (h.itemView.findViewById(id) != null) {
                out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    /** Swipes the list to its end (each swipe there asks for the next page) until it holds n rows. */
    private static List<String> pageTo(final RecyclerView list, final int id, final int n) throws Exception {
        // Each poll lays the list out 300 high and scrolls 100000 pixels, far past its end, which
        // is the swipe that makes the list ask for its next page; the loop stops once at least n
        // rows are bound.
        await(n + " rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            list.scrollBy(0, 100000);
            return rows(list, id).size() >= n;
        });
        // The rows are read again after the wait, and the caller checks the count and duplicates
        // on this list.
        return rows(list, id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the activity through create, start and resume, delivering the given intent as
     * the activity's own.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** What the app's login stores: the user's uuid and token in the "user" preferences. */
    static void logIn() throws Exception {
        // The account logs in directly through the API and blocks on the first result of the
        // returned observable, skipping the login screen.
        UserInfoBean.DataBean me = ApiProvider.getUserApi().login("reader01", "123456").toBlocking().first().getData();
        // commit() writes synchronously, so the uuid and token are in the "user" preferences
        // before the next activity is built and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("login_state", true).putString("uuid", me.getUuid()).putString("token", me.getToken()).commit();
    }

    @Test
    public void choicePageShowsTicketListsAndCategoryListShowsItsBooks() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_calssify).performClick();
        // The tab's book names come from the network, so the check waits until tv_book_name exists
        // and is not empty.
        await("top books", () -> main.findViewById(R.id.tv_book_name) != null && text(main, R.id.tv_book_name).length() > 0);
        // most daily tickets first
        assertEquals("長街燈火", text(main, R.id.tv_book_name));
        assertEquals("月下花箋", text(main, R.id.tv_book_name_2));
        assertTrue("banners", ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);
        // the three lists inside the scrolling page take their rows' height
        View page = (View) main.findViewById(R.id.female_grid).getParent();
        for (int id : new int[]{R.id.female_grid, R.id.male_grid, R.id.xRecyclerContentLayout}) {
            final RecyclerView list = ((XRecyclerContentLayout) page.findViewById(id)).getRecyclerView();
            await("list rows", list::isShown);
            // The whole decor view is measured and laid out at 480 by 800, so each list gets its
            // height from the page around it; a list that measured to zero height or bound no
            // child fails.
            main.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            main.getWindow().getDecorView().layout(0, 0, 480, 800);
            assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
        }
        main.findViewById(R.id.ll_recommend).performClick();
        // The top recommended book opens its detail with book_id 10002; reading that intent also
        // clears it before the next click.
        assertEquals("10002", shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_fam).performClick();
        // The intent tv_fam fired is delivered to a new RecommendMoreActivity, the way the real
        // start would.
        final RecommendMoreActivity more = start(RecommendMoreActivity.class, shadowOf(main).getNextStartedActivity());
        // the week's male list, most weekly tickets first
        await("more", () -> rowText(more.findViewById(R.id.xRecyclerContentLayout), 0, R.id.nick_name).equals("青雲劍錄"));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        // The following lookups search from the root view of tabLayout_classify.
        final View classify = main.findViewById(R.id.tabLayout_classify).getRootView();
        // genre tags: a tag opens the tag search, which pages through the books of that category
        final Is tags = v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) ((RecyclerView) v).getLayoutManager()).getSpanCount() == 3;
        await("genre tags", () -> rowText(find(classify, tags), 1, R.id.book_name).length() > 0);
        assertEquals("武俠", rowText(find(classify, tags), 1, R.id.book_name));
        // Row 1 can be clicked because the await on rowText has already laid this grid out.
        row(find(classify, tags), 1).performClick();
        final SearchTagsActivity tagged = start(SearchTagsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("武俠", text(tagged, R.id.title));
        // Paging must reach all 24 copies in the new category.
        List<String> tagBooks = pageTo(((XRecyclerContentLayout) tagged.findViewById(R.id.xRecyclerContentLayout)).getRecyclerView(), R.id.book_name, 24);
        // 24 distinct names among the paged rows means no page came back twice.
        assertEquals(24, new HashSet<>(tagBooks).size());
        ShadowLooper.idleMainLooper();
        ((ViewPager) find(classify, v -> v.getId() == R.id.viewPager)).setCurrentItem(1);
        final Is grid = v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) ((RecyclerView) v).getLayoutManager()).getSpanCount() == 2;
        // The grid's row 3 is the added category, and it is clicked once its name has bound.
        await("male categories", () -> rowText(find(classify, grid), 3, R.id.book_name).equals("武俠"));
        row(find(classify, grid), 3).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals("武俠", list.getStringExtra("categoryName"));

        // the category's finished books (the first filter), two pages, each once
        final ClassifySexListActivity category = start(ClassifySexListActivity.class, list);
        // The first shown ListView under the drop-down menu is the book list; the status list is
        // found later by its second item.
        final ListView rows = (ListView) find(category.findViewById(R.id.dropDownMenu), v -> v instanceof ListView);
        // The first page holds 20 finished books, so the await ends once 20 state badges are read.
        await("first page", () -> states(rows).size() == 20);
        // the swipe that shows the list's end
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 20000);
        ((android.widget.AbsListView.OnScrollListener) rows).onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 20 rows from the first page plus the 3 remaining finished books gives 23.
        await("second page", () -> states(rows).size() == 23);
        assertEquals(23, new HashSet<>(names(rows)).size());
        // Every row badge reads 已完結, so the first filter sent only finished books.
        assertEquals(new HashSet<>(Arrays.asList("已完結")), new HashSet<>(states(rows)));
        // the status filter's 連載: the one ongoing book
        find(category.findViewById(R.id.dropDownMenu), v -> v instanceof TextView && "完結".equals(((TextView) v).getText().toString())).performClick();
        // The status list is the shown ListView whose item 1 is 連載.
        ListView status = (ListView) find(category.findViewById(R.id.dropDownMenu), v -> v instanceof ListView && "連載".equals(((ListView) v).getAdapter().getItem(1)));
        // Item 1 is picked with a freshly built row view, the way a tap on that row would deliver
        // it.
        status.performItemClick(status.getAdapter().getView(1, null, status), 1, 1);
        await("ongoing", () -> names(rows).equals(Arrays.asList("江湖卷1")));
        assertEquals(Arrays.asList("連載中"), states(rows));
    }

    @Test
    public void pickingAStatusWhileTheListScrollsDoesNotAskForRemovedRows() throws Exception {
        // The category list is opened straight from an intent with the category name and sex,
        // skipping the classify screen.
        final ClassifySexListActivity category = start(ClassifySexListActivity.class, new Intent().putExtra("categoryName", "武俠").putExtra("sex", "1"));
        final ListView rows = (ListView) find(category.findViewById(R.id.dropDownMenu), v -> v instanceof ListView);
        await("first page", () -> states(rows).size() == 20);
        // The list is laid out 800 high, so it holds live rows that the coming scroll can move.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        find(category.findViewById(R.id.dropDownMenu), v -> v instanceof TextView && "完結".equals(((TextView) v).getText().toString())).performClick();
        ListView status = (ListView) find(category.findViewById(R.id.dropDownMenu), v -> v instanceof ListView && "連載".equals(((ListView) v).getAdapter().getItem(1)));
        status.performItemClick(status.getAdapter().getView(1, null, status), 1, 1);
        // The scroll comes right after the status pick while the 20 finished rows are being
        // replaced, and the await then needs the list to settle on just the ongoing book.
        rows.scrollListBy(400);
        await("ongoing", () -> names(rows).equals(Arrays.asList("江湖卷1")));
    }

    /**
     * Only items that are TicketListBookBean.DataBean count, so any other item the adapter holds
     * is skipped.
     */
    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof TicketListBookBean.DataBean) {
                names.add(((TicketListBookBean.DataBean) rows.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** The state badge of each book row. */
    private static List<String> states(ListView rows) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof TicketListBookBean.DataBean) {
                // Each book's row is built through getView with no view to reuse, and its tv_state
                // text is read.
                states.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_state)).getText().toString());
            }
        }
        return states;
    }

    @Test
    public void searchShowsHotWordsAndResults() throws Exception {
        final SearchActivity search = start(SearchActivity.class, new Intent());
        final ViewGroup hot = search.findViewById(R.id.flowLayout_search);
        // Hot words are added as children of the flow layout once they arrive, so the await ends
        // at the first child.
        await("hot words", () -> hot.getChildCount() > 0);
        assertEquals("青雲", ((TextView) hot.getChildAt(0)).getText().toString());

        EditText box = search.findViewById(R.id.edit_search);
        box.setText("星");
        // A single character is enough to bring up the suggestion icon.
        await("suggestions", () -> search.findViewById(R.id.ivSearchSug).getVisibility() == View.VISIBLE);
        box.setText("星海");
        // The IME send action on the search box starts the result screen, carrying the typed word
        // as the "word" extra.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("星海", next.getStringExtra("word"));

        final SearchResultActivity result = start(SearchResultActivity.class, next);
        await("search results", () -> rowText(result.findViewById(R.id.xRecyclerContentLayout), 0, R.id.book_name).equals("星海拾遺"));

        // a category's 24 books, from the app's server and from the source (asked in simplified script), page by page
        final SearchResultActivity wuxia = start(SearchResultActivity.class, new Intent().putExtra("word", "武俠"));
        // 48 rows for 24 distinct names means every book comes back twice, once from each side of
        // the search.
        List<String> found = pageTo(((XRecyclerContentLayout) wuxia.findViewById(R.id.xRecyclerContentLayout)).getRecyclerView(), R.id.book_name, 48);
        assertEquals(48, found.size());
        assertEquals(24, new HashSet<>(found).size());
    }

    @Test
    public void searchMarksTheUsersShelfBooks() throws Exception {
        // The reader must be signed in before the result screen starts, so the rows can be matched
        // against that reader's shelf.
        logIn();
        // 青雲劍錄 is on reader01's shelf
        final SearchResultActivity result = start(SearchResultActivity.class, new Intent().putExtra("word", "青雲"));
        final RecyclerView list = ((XRecyclerContentLayout) result.findViewById(R.id.xRecyclerContentLayout)).getRecyclerView();
        // rows binds every result, and the marked row's add_case shows the already_added string.
        await("marked on shelf", () -> rows(list, R.id.add_case).contains(result.getString(R.string.already_added)));
    }

    @Test
    public void detailAddsTheBookToTheShelf() throws Exception {
        final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("book_id", "10004"));
        await("detail", () -> text(detail, R.id.book_name).equals("星海拾遺"));
        detail.findViewById(R.id.add_case).performClick();
        // The shelf is checked through BookshelfManager, and the button text is checked only after
        // the book is there.
        await("on shelf", () -> BookshelfManager.getInstance().hasBook("10004"));
        assertEquals("已收藏", text(detail, R.id.add_case));

        // a source's chapter list, as the source rows open it
        ChangeHttpWithFailedBean.DataSuccessBean source = ApiProvider.getReadApi().getSourceList("10004", null).toBlocking().first().getData_success().get(0);
        final BookChaptersActivity chapters = start(BookChaptersActivity.class, new Intent().putExtra("book_id", "10004")
                .putExtra("book_url", source.getBook_url()).putExtra("recommendBooks", new Recommend.RecommendBooks()));
        final ListView list = chapters.findViewById(R.id.listView);
        // Three chapters is the whole list from that source; the first row's text view reads the
        // first chapter's title.
        await("chapters", () -> list.getAdapter().getCount() == 3);
        assertEquals("第一章 拾荒者", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void detailTagsOpenTheTagSearch() throws Exception {
        final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("book_id", "10001"));
        final View tagRow = detail.findViewById(R.id.tagSpan);
        // The tags come with the book's data, so the await waits for the first TagView to appear
        // in tagSpan.
        await("tags", () -> find(tagRow, v -> v instanceof TagView) != null);
        TextView tag = (TextView) find(tagRow, v -> v instanceof TagView);
        assertEquals("玄幻", tag.getText().toString());
        tag.performClick();
        final SearchTagsActivity tagged = start(SearchTagsActivity.class, shadowOf(detail).getNextStartedActivity());
        await("tagged books", () -> rowText(tagged.findViewById(R.id.xRecyclerContentLayout), 0, R.id.book_name).equals("青雲劍錄"));
    }

    @Test
    public void writtenReviewIsListedAndTakesAReply() throws Exception {
        logIn();
        final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("book_id", "10003"));
        await("detail", () -> text(detail, R.id.book_name).equals("月下花箋"));
        detail.findViewById(R.id.book_discuss).performClick();
        // The review list's intent is kept, because the same intent opens the list again after the
        // new review is sent.
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        BookdiscussActivity discuss = start(BookdiscussActivity.class, reviews);
        discuss.findViewById(R.id.ll_write_discuss).performClick();

        final BookWriteDiscussActivity write = start(BookWriteDiscussActivity.class, shadowOf(discuss).getNextStartedActivity());
        await("book shown", () -> text(write, R.id.book_name).equals("月下花箋"));
        assertEquals(null, write.getSupportActionBar());
        EditText content = write.findViewById(R.id.write_content);
        // A char array of 320 starts as NUL characters, each replaced by 好, so 320 characters are
        // typed.
        content.setText(new String(new char[320]).replace('\0', '好'));
        // The field keeps only 300 of them, and the counter shows 0 of the 300 left.
        assertEquals(300, content.length());
        assertEquals("0/300", text(write, R.id.leftNum));
        ((EditText) write.findViewById(R.id.write_content)).setText("信裡的桂花寫得真好");
        write.findViewById(R.id.sendWord).performClick();
        // The write screen finishes itself once the review is sent.
        await("sent", write::isFinishing);

        // A fresh review list built from the kept intent loads again, so the new review must come
        // back from the server.
        final BookdiscussActivity again = start(BookdiscussActivity.class, reviews);
        final View pager = again.findViewById(R.id.viewPager);
        await("review listed", () -> rowText(pager, 0, R.id.discuss_comment).equals("信裡的桂花寫得真好"));
        row(pager, 0).performClick();

        final CommentDetailActivity comment = start(CommentDetailActivity.class, shadowOf(again).getNextStartedActivity());
        await("comment", () -> text(comment, R.id.discuss_comment).equals("信裡的桂花寫得真好"));
        // the review above its replies
        View review = comment.findViewById(R.id.LL);
        // The review block ends at or above the top of the frame that holds the replies.
        assertTrue(review.getBottom() > 0 && review.getBottom() <= comment.findViewById(R.id.framelayout).getTop());
        ((EditText) comment.findViewById(R.id.et_name)).setText("同感");
        // comment_Text sends what et_name holds as a reply to this review.
        comment.findViewById(R.id.comment_Text).performClick();
        final View replies = comment.findViewById(R.id.xRecyclerContentLayout);
        await("reply listed", () -> rowText(replies, 0, R.id.discuss_comment).equals("同感"));

        // another reader's review takes a like
        final BookdiscussActivity other = start(BookdiscussActivity.class, new Intent().putExtra("book_id", "10001"));
        final View otherPager = other.findViewById(R.id.viewPager);
        // The other book's top review starts with 0 likes, so the single tap must bring it to
        // exactly 1.
        await("other review", () -> rowText(otherPager, 0, R.id.up_num).equals("0"));
        row(otherPager, 0).findViewById(R.id.up_num).performClick();
        final String me = other.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid", "");
        // The count is checked on the server, through the TIME-ordered comment list for book 10001
        // fetched with this reader's uuid, rather than on screen.
        await("liked", () -> ApiProvider.getReadApi().getBookComments("TIME", "10001", me, 0).toBlocking().first().getComments().get(0).getLike_num().equals("1"));
    }

    @Test
    public void ticketsRankAndNotices() throws Exception {
        // Notices are checked before logIn, so they load without a signed-in reader.
        final NoticeActivity notices = start(NoticeActivity.class, new Intent());
        await("notices", () -> rowText(notices.findViewById(R.id.xRecyclerContentLayout), 0, R.id.system_title).equals("字型上架"));

        logIn();
        final BookTicketActivity tickets = start(BookTicketActivity.class, new Intent());
        await("tickets", () -> text(tickets, R.id.ticket_num).equals("5"));
        final UserRankActivity rank = start(UserRankActivity.class, new Intent());
        SharedPreferences user = rank.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The expected level is fetched from the API with the same uuid and token the screen
        // reads, so the assertion compares the screen with the server instead of with a fixed
        // number.
        LevelBean.DataBean level = ApiProvider.getUserApi().getUserRank(user.getString("uuid", ""), user.getString("token", "")).toBlocking().first().getData();
        await("rank", () -> text(rank, R.id.tv_level).equals("LV " + level.getLevel()));
        // reader01 has read 86 chapters, 3 of them today
        assertEquals("累計閱讀86章", text(rank, R.id.all_num));
        assertEquals(null, rank.getSupportActionBar());
    }
}
