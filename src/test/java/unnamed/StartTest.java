/*
 * Drives one launch sequence under Robolectric, passing each screen the intent the previous one
 * started. The splash activity is built and its main looper drained, and it must start the guide
 * activity. The guide's start button appears only on the pager's second page, and clicking it
 * finishes the guide and starts the main activity. The main activity must show the bookcase
 * fragment and stay alive through ten seconds of looper time. Re-running AppConfig's init then
 * makes a new splash go straight to the main activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.SplashActivity;
import com.fenbetec.reader.activity.WelActivity;
import com.fenbetec.reader.fragment.BookCase.BookCaseFragment;
import com.v3reader.book.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts as Android starts it: the manifest's App, the splash, the welcome guide on a first
 * start, then the main screen, which keeps running; a later start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheGuideThenTheBookcaseAndLaterStartsSkipIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main-looper tasks the splash posted during setup, so any activity it starts
        // from them is queued before the next-activity read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelActivity.class.getName(), next.getComponent().getClassName());

        WelActivity wel = Robolectric.buildActivity(WelActivity.class, next).setup().get();
        View start = wel.findViewById(R.id.btn_guide_start_experience);
        // Page 0 keeps the start button GONE; selecting page 1 must make that same view VISIBLE
        // without re-reading it.
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) wel.findViewById(R.id.vp_guide)).setCurrentItem(1);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(wel.isFinishing());
        // getNextStartedActivity pops one intent off the shadow's queue, so this reads the guide's
        // hand-off and not the splash's earlier one.
        next = shadowOf(wel).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof BookCaseFragment);
        // the window shown, the clock runs on past the notice strip's first turn
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Moves the paused main looper ten seconds of fake time ahead so delayed callbacks posted
        // after the window became visible run; the activity must still not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(main.isFinishing());

        // the next start counts as the app counts its starts
        AppConfig.INSTANCE.init(RuntimeEnvironment.getApplication(), "novelthree");
        // After the init call a freshly built splash must skip the guide and start MainActivity
        // directly.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
