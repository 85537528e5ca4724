/*
 * Drives the reader app's account screens under Robolectric against the server that StandInServer
 * starts, with one JUnit test per user flow. Each test builds real activities, fills their views
 * and clicks, then runs the main looper through waitFor until the screen or the "user"
 * SharedPreferences show the server's answer. logIn and registerNew first put a session into those
 * preferences, and screens built afterwards read it. mine, tap and row reach the main screen's
 * profile rows and list rows without a full layout. The server starts once for the whole class, so
 * an account one test registers is still there for the next, and registerNew therefore makes a new
 * name each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.Mine.AddTicketLimiteActivity;
import com.fenbetec.reader.activity.Mine.FollowUserListActivity;
import com.fenbetec.reader.activity.UserInfoSettingActivity;
import com.fenbetec.reader.activity.bookcase.SelfActivity;
import com.fenbetec.reader.activity.circle.HotFollowActivity;
import com.fenbetec.reader.activity.login.UserMsgActivity;
import com.fenbetec.reader.activity.setting.SettingActivity;
import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.fenbetec.reader.fragment.BookCase.SystemMsgFragment;
import com.fenbetec.reader.fragment.CircleOfBooks.HotArticleFragment;
import com.fenbetec.reader.activity.login.ChagePwdActivity;
import com.fenbetec.reader.activity.login.SuggestionActivity;
import com.fenbetec.reader.activity.setting.SignActivity;
import com.v3reader.book.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The user side through its screens against the stand-in server: log in / register on
 * LoginActivity, then feedback, daily sign-in, password change, follow and an article.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSideTest {

    /**
     * Runs once before any test, so the property is set before the first Activity is built; the
     * value stored under reader.server is whatever start() returns.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("reader.server", new StandInServer(new File("stubs/standin")).start());
    }

    /** Runs the main looper until the condition holds (answers come back on io threads). */
    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idle, check and a 20 ms sleep, so a wait gives up after roughly ten
        // seconds plus the time the idles take.
        for (int i = 0; i < 500; i++) {
            // Answers arrive on io threads and are posted to the main looper; idling runs those
            // posts so the condition can see their effect.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after the idle, so a result that is already delivered
            // ends the wait in the first round without sleeping.
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test with the label, e.g. "timed out waiting for the login answer".
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The session lives in this preference file: the tests read login_state, uuid, token,
     * userName, nickName and intro from it.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView or a subclass such as EditText; any other view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills LoginActivity's form and taps log in or register; returns once a session is stored or the screen reports. */
    private static LoginActivity logIn(String name, String password, boolean register) throws Exception {
        // A fresh LoginActivity on every call, taken through create, start and resume by setup().
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Clears toasts left by earlier steps, so only a toast raised by this click can end the
        // wait below.
        ShadowToast.reset();
        // The same form serves both actions; only the button clicked differs.
        login.findViewById(register ? R.id.bt_register : R.id.bt_login).performClick();
        waitFor("the login answer", new Callable<Boolean>() {
            public Boolean call() {
                // Any of three outcomes ends the wait: a stored session, the screen closing, or a
                // toast such as a wrong-password message. A session that is already stored ends it
                // at once, which is why the password test clears the preferences before it logs in
                // again.
                return user().getBoolean("login_state", false) || login.isFinishing() || ShadowToast.getLatestToast() != null;
            }
        });
        return login;
    }

    private static String registerNew(String prefix) throws Exception {
        // nanoTime modulo a million appends up to six digits, e.g. "fb" and 482913 give
        // "fb482913", so tests that share the one server do not register the same name.
        String name = prefix + System.nanoTime() % 1000000;
        logIn(name, "secret1", true);
        // A register click both creates the account and logs it in, so callers can rely on a
        // stored session afterwards.
        assertTrue("registered and logged in", user().getBoolean("login_state", false));
        return name;
    }

    /** The main screen, as the splash opens it, on its 我的 tab (the profile rows read the login on creation). */
    private static MainActivity mine() {
        // The main screen reads the stored login when it is created, so this must run after logIn
        // or registerNew for the profile rows to show that account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv_middle switches to the profile tab; the idle lets the fragment transaction run so the
        // tab's rows exist for findViewById.
        main.findViewById(R.id.tv_middle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a view of the screen and returns the screen it starts. */
    private static Intent tap(Activity screen, int id, Class<?> opens) {
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer re-arms on the looper
        screen.findViewById(id).performClick();
        // Runs the click's posted work so the started Intent gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the recorded Intent; it is null when the click started nothing, and then the next
        // line throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        // Robolectric records the start but does not launch the screen, so the caller builds the
        // opened Activity from this Intent.
        return next;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Creates and binds a holder straight from the adapter, so a row's views can be read
        // without measuring and laying out the list; the view type is taken from the position, so
        // footers get their own layout.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    @Test
    public void loginStoresTheSession() throws Exception {
        // reader01 with 123456 is an account the server already holds, and the uuid u1001 expected
        // below belongs to it.
        LoginActivity login = logIn("reader01", "123456", false);
        assertTrue(user().getBoolean("login_state", false));
        assertEquals("u1001", user().getString("uuid", ""));
        // Only the token's presence is checked, not its value.
        assertFalse(user().getString("token", "").isEmpty());
        assertEquals("reader01", user().getString("userName", ""));
        assertTrue(login.isFinishing());
        // A successful login closes the screen and starts MainActivity.
        assertEquals("com.fenbetec.reader.MainActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        // Same user, other password: the wait ends on the screen's toast, nothing is stored and
        // the screen stays open.
        LoginActivity login = logIn("reader01", "wrong1", false);
        assertFalse(user().getBoolean("login_state", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void feedbackIsSentAndListed() throws Exception {
        // A fresh account has no earlier feedback, so exactly one entry after sending is the
        // message just sent.
        registerNew("fb");
        final SuggestionActivity screen = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_suggestion)).setText("希望能加書籤同步");
        screen.findViewById(R.id.send).performClick();
        waitFor("the feedback list", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.lv_feedback);
                // The adapter is null until the list first loads, hence the null check before the
                // count.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void dailySignIn() throws Exception {
        registerNew("sg");
        final SignActivity screen = Robolectric.buildActivity(SignActivity.class).setup().get();
        final String signed = screen.getString(R.string.sign_in_today);
        // Waits for the screen's own load of today's record before clicking, so the click acts on
        // a known not-yet-signed state.
        waitFor("the sign-in record", new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.tv1).equals(screen.getString(R.string.no_sign_today));
            }
        });
        screen.findViewById(R.id.iv_sign_isSign).performClick();
        waitFor("signed today", new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.tv1).equals(signed);
            }
        });
        // After the sign-in the button is left disabled.
        assertFalse(screen.findViewById(R.id.iv_sign_isSign).isEnabled());
    }

    @Test
    public void passwordChangeThenLoginWithTheNewOne() throws Exception {
        String name = registerNew("pw");
        final ChagePwdActivity screen = Robolectric.buildActivity(ChagePwdActivity.class).setup().get();
        // The screen fills in the user name from the stored session.
        assertEquals(name, text(screen, R.id.et_username));
        ((EditText) screen.findViewById(R.id.newPwd)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.newPwd_again)).setText("newpass1");
        // Both new-password fields hold the same value; the screen closes once the change is
        // accepted.
        screen.findViewById(R.id.bt_sign_up).performClick();
        waitFor("the screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // commit() writes synchronously; without clearing, the old login_state would end logIn's
        // wait before the new login had answered.
        user().edit().clear().commit();
        logIn(name, "newpass1", false);
        assertTrue(user().getBoolean("login_state", false));
    }

    @Test
    public void followAHotUser() throws Exception {
        registerNew("fo");
        final HotFollowActivity screen = Robolectric.buildActivity(HotFollowActivity.class).setup().get();
        // Hot users load after creation, so the adapter is polled until it holds a row.
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor("the hot users", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // getView with a null convertView inflates a new row each time, bound to the adapter's
        // current data.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_follow).performClick();
        waitFor("the row to show followed", new Callable<Boolean>() {
            public Boolean call() {
                // A new row is inflated on every check, because the detached row clicked above is
                // not rebound by the list.
                View again = list.getAdapter().getView(0, null, list);
                return ((TextView) again.findViewById(R.id.tv_follow)).getText().toString().equals("已關注");
            }
        });
    }

    @Test
    public void myArticlesListOnlyMine() throws Exception {
        // reader01 owns exactly one article on the server.
        logIn("reader01", "123456", false);
        MyArticleActivity screen = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.XRecyclerView);
        // One article of reader01's, then the load-more footer.
        waitFor("my articles", new Callable<Boolean>() {
            public Boolean call() {
                // Two items are reader01's one article plus the load-more footer, so an article of
                // another user would push the count past two.
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // The same direct create-and-bind as row, written inline.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("冬天適合讀的三本書", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void articleOpensByItsId() throws Exception {
        logIn("reader01", "123456", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        // The detail screen takes the article's id as a String extra under "Article_id".
        intent.putExtra("Article_id", "1");
        final ArticleDetailActivity screen = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        waitFor("the article", new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.title).equals("冬天適合讀的三本書");
            }
        });
        // Only a fragment of the intro is checked.
        assertTrue(text(screen, R.id.tv_intro).contains("一盞燈"));
    }

    @Test
    public void profileRowsOpenTheScreensNothingOpened() throws Exception {
        logIn("reader01", "123456", false);
        MainActivity main = mine();
        // Each tap asserts which Activity was started and returns its Intent; the main screen
        // stays on the profile tab between taps.
        tap(main, R.id.ll_hot_follow, HotFollowActivity.class);
        tap(main, R.id.ll_notice, SelfActivity.class);
        // The ticket-limit screen is built from the Intent that tap returned, and it closes itself
        // once the server has answered.
        final Activity limit = Robolectric.buildActivity(AddTicketLimiteActivity.class,
                tap(main, R.id.ll_add_limit, AddTicketLimiteActivity.class)).setup().get();
        waitFor("the ticket answer", new Callable<Boolean>() {
            public Boolean call() {
                return limit.isFinishing();
            }
        });

        // messages: the checked radio is the page shown
        UserMsgActivity msg = Robolectric.buildActivity(UserMsgActivity.class, tap(main, R.id.ll_user_msg, UserMsgActivity.class)).setup().get();
        // The checked radio and the pager's current page must agree.
        ViewPager pages = (ViewPager) msg.findViewById(R.id.viewPager);
        assertTrue(((RadioButton) msg.findViewById(R.id.rb_system_msg)).isChecked());
        // instantiateItem at the current position returns the fragment the pager holds there.
        assertTrue(pages.getAdapter().instantiateItem(pages, pages.getCurrentItem()) instanceof SystemMsgFragment);

        // the book circle: three feeds, the hot one listing the seed's articles
        BookCircleActivity circle = Robolectric.buildActivity(BookCircleActivity.class, tap(main, R.id.ll_book_circle, BookCircleActivity.class)).setup().get();
        pages = (ViewPager) circle.findViewById(R.id.viewPager);
        // Three feeds, with the hot one at position 0.
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(pages.getAdapter().instantiateItem(pages, 0) instanceof HotArticleFragment);
        final RecyclerView feed = (RecyclerView) circle.findViewById(R.id.XRecyclerView);
        waitFor("the hot feed", new Callable<Boolean>() {
            public Boolean call() {
                // More than one item means at least one article besides the footer.
                return feed.getAdapter().getItemCount() > 1;
            }
        });
        // Binding row 0 through row checks that the hot feed gives its first article a title.
        assertFalse(((TextView) row(feed, 0).itemView.findViewById(R.id.tv_title)).getText().toString().isEmpty());
    }

    @Test
    public void followersListOffersToFollowBack() throws Exception {
        registerNew("fa");
        // a second account follows this one over the app's own API
        UserInfoBean other = ApiProvider.getUserApi().register("fan" + System.nanoTime() % 1000000, "secret2").toBlocking().first();
        // The other account, with its own uuid and token, follows the uuid stored for this one, so
        // the follow exists before the fans screen loads.
        ApiProvider.getUserApi().addFollowUser(other.getData().getUuid(), other.getData().getToken(), user().getString("uuid", "")).toBlocking().first();

        Intent fans = tap(mine(), R.id.ll_fans, FollowUserListActivity.class);
        // The fans row opens the list with isFollow false; the default of true makes the assertion
        // fail if the extra is missing.
        assertFalse(fans.getBooleanExtra("isFollow", true));
        FollowUserListActivity screen = Robolectric.buildActivity(FollowUserListActivity.class, fans).setup().get();
        // The RecyclerView sits inside the XRecyclerContentLayout and is reached through it.
        final RecyclerView list = ((cn.droidlover.xrecyclerview.XRecyclerContentLayout) screen.findViewById(R.id.xRecyclerContentLayout)).getRecyclerView();
        waitFor("the follower", new Callable<Boolean>() {
            public Boolean call() {
                // More than one item, the same count the hot feed above waits for.
                return list.getAdapter().getItemCount() > 1;
            }
        });
        final TextView follow = (TextView) row(list, 0).itemView.findViewById(R.id.tv_follow);
        // Before following back, the row offers add_attention.
        assertEquals(screen.getString(R.string.add_attention), follow.getText().toString());
        follow.performClick();
        waitFor("followed back", new Callable<Boolean>() {
            public Boolean call() {
                // The row is bound again on each check, so the label comes from the adapter's
                // current data.
                return ((TextView) row(list, 0).itemView.findViewById(R.id.tv_follow)).getText().toString()
                        .equals(follow.getContext().getString(R.string.abolish_concern));
            }
        });
    }

    @Test
    public void editProfileShowsNicknameAndIntroAndSaves() throws Exception {
        String name = registerNew("ed");
        // The editor is opened from the profile's editInfo row and built from the Intent that tap
        // returns.
        final UserInfoSettingActivity edit = Robolectric.buildActivity(UserInfoSettingActivity.class,
                tap(mine(), R.id.editInfo, UserInfoSettingActivity.class)).setup().get();
        waitFor("the nickname", new Callable<Boolean>() {
            public Boolean call() {
                // The nickname arrives from the server, so the wait is for any text in the field.
                return !text(edit, R.id.nick_name).isEmpty();
            }
        });
        // A fresh account's nickname is its registration name.
        assertEquals(name, text(edit, R.id.nick_name));
        ((EditText) edit.findViewById(R.id.ed)).setText("愛讀書");
        edit.findViewById(R.id.send).performClick();
        waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Saving writes nickName and intro back into the session preferences.
        assertEquals(name, user().getString("nickName", ""));
        assertEquals("愛讀書", user().getString("intro", ""));
    }

    @Test
    public void editProfileSavesThePickedSexAsTheServerCode() throws Exception {
        registerNew("sx");
        final UserInfoSettingActivity edit = Robolectric.buildActivity(UserInfoSettingActivity.class,
                tap(mine(), R.id.editInfo, UserInfoSettingActivity.class)).setup().get();
        waitFor("the nickname", new Callable<Boolean>() {
            public Boolean call() {
                return !text(edit, R.id.nick_name).isEmpty();
            }
        });
        edit.findViewById(R.id.ll_sex).performClick();
        // The sex row opens an AlertDialog with a list, and item 0 is clicked through the list as
        // a user would.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        // The picked option shows at once as the female label, before anything is saved.
        assertEquals(edit.getString(R.string.female), text(edit, R.id.tvSex));
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer re-arms on the looper
        edit.findViewById(R.id.send).performClick();
        waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Reads the profile back with the stored uuid and token: picking item 0 saves sex as "2"
        // on the server.
        assertEquals("2", ApiProvider.getUserApi().getUserInfo(user().getString("uuid", ""), user().getString("token", ""))
                .toBlocking().first().getData().getSex());
    }

    @Test
    public void settingsShowTheVersionAndSortTheShelfByUpdateTime() throws Exception {
        // read last / updated first
        for (String[] b : new String[][]{{"s1", "讀過的書", "2000", "1000"}, {"s2", "更新的書", "1000", "2000"}}) {
            // s1 was read later (2000) but updated earlier (1000), and s2 the other way round, so
            // sorting by update time puts s2 first while sorting by reading would put s1 first.
            Bookshelf book = new Bookshelf();
            book._id = b[0];
            book.title = b[1];
            // updated is left empty; only the two timestamps decide the order.
            book.updated = "";
            book.timeReading = Long.parseLong(b[2]);
            book.timeUpdate = Long.parseLong(b[3]);
            BookshelfManager.getInstance().addBook(book);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, tap(main, R.id.settingbtn, SettingActivity.class)).setup().get();
        // The settings screen shows the app's version label.
        assertEquals("版本號1.0", text(settings, R.id.current_Version_Text));
        settings.findViewById(R.id.bookShelf_sort).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the sort dialog is the update-time order, and its label shows at once.
        assertEquals("按更新時間", text(settings, R.id.tv_bookshelves_sort));

        // Back from settings starts MainActivity again, and the new instance reads the sort
        // setting on creation.
        main = Robolectric.buildActivity(MainActivity.class, tap(settings, R.id.back, MainActivity.class)).setup().get();
        RecyclerView shelf = BookcaseTest.list(main.findViewById(R.id.bookcase_Xrecy));
        // Waits until both books are on the shelf list.
        assertTrue(BookcaseTest.waitFor(shelf, 2));
        // 更新的書 (s2, timeUpdate 2000) comes first.
        assertEquals("更新的書", ((TextView) row(shelf, 0).itemView.findViewById(R.id.book_name)).getText().toString());
    }
}
