/*
 * Checks the launch sequence. The welcome screen finishes after one second of looper time and
 * hands off to the guide on the first launch and to the main screen on later ones. The tests also
 * check the guide's page indicator, its go button, and leaving by swiping past the last page.
 * Started activities are read from the application's shadow queue.
 */
package cn.bratania.sports.plank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.activitys.welcome.InstructionActivity;
import cn.bratania.sports.plank.activitys.welcome.WelcomeActivity;

/** The splash, then the guide on the first run and the main screen afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private Activity launch() throws Exception {
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The welcome screen must finish within the simulated second, or launch fails before
        // reading the next activity.
        assertTrue(w.isFinishing());
        // Host.nextActivity creates the requested activity, so its own setup runs here.
        return Host.nextActivity();
    }

    private static String next() {
        return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void welcomeOpensGuideOnFirstRunThenMainScreen() throws Exception {
        // The three launches share the app's stored state, so only the first one reaches the
        // guide.
        assertTrue(launch() instanceof InstructionActivity);
        assertTrue(launch() instanceof MainActivity);
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void guidePagesFollowIndicatorAndGoOpensMainAndPlan() throws Exception {
        Activity g = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        ViewPager pager = g.findViewById(R.id.viewpager);
        ImageView dot = g.findViewById(R.id.selector_tip);
        assertEquals(4, pager.getAdapter().getCount());
        int[] dots = {R.drawable.img_guidle_progress1, R.drawable.img_guidle_progress2,
                R.drawable.img_guidle_progress3, R.drawable.img_guidle_progress4};
        // The list includes a jump back to page 0 and a return to 3, so the indicator must follow
        // moves in both directions.
        for (int page : new int[]{1, 2, 3, 0, 3}) {
            pager.setCurrentItem(page);
            Host.idle();
            assertEquals(dots[page], shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        g.findViewById(R.id.go).performClick();
        assertTrue(g.isFinishing());
        Intent plan = shadowOf(Host.app()).getNextStartedActivity(); // the last one started comes first
        assertEquals(PlanWebView.class.getName(), plan.getComponent().getClassName());
        // Nobody is signed in after reset, and the plan page's url ends with openid=0.
        assertTrue(plan.getStringExtra("url").endsWith("&openid=0"));
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void swipingOntoLastPageStaysAndPastItOpensMain() throws Exception {
        Activity g = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        ViewPager pager = g.findViewById(R.id.viewpager);
        // false switches pages without a smooth scroll, so page 2 is current at once.
        pager.setCurrentItem(2, false);
        Host.idle();
        // The first drag moves from page 2 onto page 3, the last page, and the guide stays open.
        drag(pager);
        assertEquals(3, pager.getCurrentItem());
        assertFalse(g.isFinishing());
        // A second drag, past the last page, finishes the guide and asks for MainActivity.
        drag(pager);
        assertTrue(g.isFinishing());
        assertEquals(MainActivity.class.getName(), next());
    }

    /** A leftward swipe as a finger would make it, then the display's frames that settle the page. */
    private static void drag(ViewPager pager) {
        pager.beginFakeDrag();
        // Moves the content 60% of the pager's width to the left.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Sixty 16 ms steps give about one second for the settle scroll; computeScroll is called
        // by hand because no frames are drawn.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }
}
