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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The store's jobs through their screens against the stand-in server: the choice page, a
 * category's list, search, the detail page's add to shelf, reviews and replies, tickets and rank.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("reader.server", new StandInServer(new File("stubs/standin")).start());
    }

    interface Check {
        boolean ok();
    }

    private static void await(String what, Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    interface Is {
        boolean is(View v);
    }

    /** The first shown view under root that matches. */
    private static View find(View root, Is is) {
        if (!root.isShown()) {
            return null;
        }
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
        RecyclerView list = (RecyclerView) find(root, v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > pos);
        if (list == null) {
            return "";
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
        TextView view = row == null ? null : (TextView) row.itemView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static View row(View root, int pos) {
        return ((RecyclerView) find(root, v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() > pos)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** What the app's login stores: the user's uuid and token in the "user" preferences. */
    private static void logIn() throws Exception {
        UserInfoBean.DataBean me = ApiProvider.getUserApi().login("reader01", "123456").toBlocking().first().getData();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("login_state", true).putString("uuid", me.getUuid()).putString("token", me.getToken()).commit();
    }

    @Test
    public void choicePageShowsTicketListsAndCategoryListShowsItsBooks() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_calssify).performClick();
        await("top books", () -> main.findViewById(R.id.tv_book_name) != null && text(main, R.id.tv_book_name).length() > 0);
        // most daily tickets first
        assertEquals("長街燈火", text(main, R.id.tv_book_name));
        assertEquals("月下花箋", text(main, R.id.tv_book_name_2));
        assertTrue("banners", ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);
        main.findViewById(R.id.ll_recommend).performClick();
        assertEquals("10002", shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_fam).performClick();
        final RecommendMoreActivity more = start(RecommendMoreActivity.class, shadowOf(main).getNextStartedActivity());
        // the week's male list, most weekly tickets first
        await("more", () -> rowText(more.findViewById(R.id.xRecyclerContentLayout), 0, R.id.nick_name).equals("青雲劍錄"));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
        final View classify = main.findViewById(R.id.tabLayout_classify).getRootView();
        // genre tags: a tag opens the tag search, which lists the books of that category
        final Is tags = v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) ((RecyclerView) v).getLayoutManager()).getSpanCount() == 3;
        await("genre tags", () -> rowText(find(classify, tags), 0, R.id.book_name).length() > 0);
        String tag = rowText(find(classify, tags), 0, R.id.book_name);
        row(find(classify, tags), 0).performClick();
        assertEquals("玄幻", tag);
        final SearchTagsActivity tagged = start(SearchTagsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(tag, text(tagged, R.id.title));
        await("tagged books", () -> rowText(tagged.findViewById(R.id.xRecyclerContentLayout), 0, R.id.book_name).equals("青雲劍錄"));
        ShadowLooper.idleMainLooper();
        ((ViewPager) find(classify, v -> v.getId() == R.id.viewPager)).setCurrentItem(1);
        final Is grid = v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) ((RecyclerView) v).getLayoutManager()).getSpanCount() == 2;
        await("male categories", () -> rowText(find(classify, grid), 0, R.id.book_name).equals("玄幻"));
        row(find(classify, grid), 0).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals("玄幻", list.getStringExtra("categoryName"));

        final ClassifySexListActivity category = start(ClassifySexListActivity.class, list);
        final ListView rows = (ListView) find(category.findViewById(R.id.dropDownMenu), v -> v instanceof ListView);
        final List<String> names = new ArrayList<>();
        await("category books", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (rows.getAdapter().getItem(i) instanceof TicketListBookBean.DataBean) {
                    names.add(((TicketListBookBean.DataBean) rows.getAdapter().getItem(i)).getName());
                }
            }
            return !names.isEmpty();
        });
        assertEquals(Arrays.asList("青雲劍錄"), names);
    }

    @Test
    public void searchShowsHotWordsAndResults() throws Exception {
        final SearchActivity search = start(SearchActivity.class, new Intent());
        final ViewGroup hot = search.findViewById(R.id.flowLayout_search);
        await("hot words", () -> hot.getChildCount() > 0);
        assertEquals("青雲", ((TextView) hot.getChildAt(0)).getText().toString());

        EditText box = search.findViewById(R.id.edit_search);
        box.setText("星");
        await("suggestions", () -> search.findViewById(R.id.ivSearchSug).getVisibility() == View.VISIBLE);
        box.setText("星海");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("星海", next.getStringExtra("word"));

        final SearchResultActivity result = start(SearchResultActivity.class, next);
        await("search results", () -> rowText(result.findViewById(R.id.xRecyclerContentLayout), 0, R.id.book_name).equals("星海拾遺"));
    }

    @Test
    public void detailAddsTheBookToTheShelf() throws Exception {
        final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("book_id", "10004"));
        await("detail", () -> text(detail, R.id.book_name).equals("星海拾遺"));
        detail.findViewById(R.id.add_case).performClick();
        await("on shelf", () -> BookshelfManager.getInstance().hasBook("10004"));
        assertEquals("已收藏", text(detail, R.id.add_case));

        // a source's chapter list, as the source rows open it
        ChangeHttpWithFailedBean.DataSuccessBean source = ApiProvider.getReadApi().getSourceList("10004", null).toBlocking().first().getData_success().get(0);
        final BookChaptersActivity chapters = start(BookChaptersActivity.class, new Intent().putExtra("book_id", "10004")
                .putExtra("book_url", source.getBook_url()).putExtra("recommendBooks", new Recommend.RecommendBooks()));
        final ListView list = chapters.findViewById(R.id.listView);
        await("chapters", () -> list.getAdapter().getCount() == 3);
        assertEquals("第一章 拾荒者", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void writtenReviewIsListedAndTakesAReply() throws Exception {
        logIn();
        final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("book_id", "10003"));
        await("detail", () -> text(detail, R.id.book_name).equals("月下花箋"));
        detail.findViewById(R.id.book_discuss).performClick();
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        BookdiscussActivity discuss = start(BookdiscussActivity.class, reviews);
        discuss.findViewById(R.id.ll_write_discuss).performClick();

        final BookWriteDiscussActivity write = start(BookWriteDiscussActivity.class, shadowOf(discuss).getNextStartedActivity());
        await("book shown", () -> text(write, R.id.book_name).equals("月下花箋"));
        ((EditText) write.findViewById(R.id.write_content)).setText("信裡的桂花寫得真好");
        write.findViewById(R.id.sendWord).performClick();
        await("sent", write::isFinishing);

        final BookdiscussActivity again = start(BookdiscussActivity.class, reviews);
        final View pager = again.findViewById(R.id.viewPager);
        await("review listed", () -> rowText(pager, 0, R.id.discuss_comment).equals("信裡的桂花寫得真好"));
        row(pager, 0).performClick();

        final CommentDetailActivity comment = start(CommentDetailActivity.class, shadowOf(again).getNextStartedActivity());
        await("comment", () -> text(comment, R.id.discuss_comment).equals("信裡的桂花寫得真好"));
        ((EditText) comment.findViewById(R.id.et_name)).setText("同感");
        comment.findViewById(R.id.comment_Text).performClick();
        final View replies = comment.findViewById(R.id.xRecyclerContentLayout);
        await("reply listed", () -> rowText(replies, 0, R.id.discuss_comment).equals("同感"));

        // another reader's review takes a like
        final BookdiscussActivity other = start(BookdiscussActivity.class, new Intent().putExtra("book_id", "10001"));
        final View otherPager = other.findViewById(R.id.viewPager);
        await("other review", () -> rowText(otherPager, 0, R.id.up_num).equals("0"));
        row(otherPager, 0).findViewById(R.id.up_num).performClick();
        final String me = other.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid", "");
        await("liked", () -> ApiProvider.getReadApi().getBookComments("TIME", "10001", me, 0).toBlocking().first().getComments().get(0).getLike_num().equals("1"));
    }

    @Test
    public void ticketsRankAndNotices() throws Exception {
        final NoticeActivity notices = start(NoticeActivity.class, new Intent());
        await("notices", () -> rowText(notices.findViewById(R.id.xRecyclerContentLayout), 0, R.id.system_title).equals("字型上架"));

        logIn();
        final BookTicketActivity tickets = start(BookTicketActivity.class, new Intent());
        await("tickets", () -> text(tickets, R.id.ticket_num).equals("5"));
        final UserRankActivity rank = start(UserRankActivity.class, new Intent());
        SharedPreferences user = rank.getSharedPreferences("user", Context.MODE_PRIVATE);
        LevelBean.DataBean level = ApiProvider.getUserApi().getUserRank(user.getString("uuid", ""), user.getString("token", "")).toBlocking().first().getData();
        await("rank", () -> text(rank, R.id.tv_level).equals("LV " + level.getLevel()));
        assertTrue(text(rank, R.id.all_num).contains(level.getTotal_num()));
    }
}
