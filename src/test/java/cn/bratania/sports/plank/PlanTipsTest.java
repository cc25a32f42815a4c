/*
 * Checks the plan tip strip on MainActivity and the home tab, and the rating dialog. Without a
 * plan, the main screen's tip depends on how often it has opened. When signed in, the screens
 * fetch the plan from the server, and the tip names the day and its sets. With a local plan, the
 * home tab shows its day tip only while sets remain, and only once a day. The rating dialog's turn
 * depends on score_count in the app_config preferences, which scoreCount overwrites to bring the
 * dialog back.
 */
package cn.bratania.sports.plank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import server.PlankServer;

/** Plan tips on the main screen and the home tab; the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlanTipsTest {
    private static final String FIRST = "快去右上角定制plank训练计划";
    private static final String JOIN = "您还没加入Plank训练计划，快来试试!";

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static Activity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Activity tab() {
        Activity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Idling lets the home tab's posted work run before its tip is read.
        Host.idle();
        return a;
    }

    /** The tip shown, or null. */
    private static String tip(Activity a) {
        // A tip counts as shown only when its container is visible.
        return a.findViewById(R.id.tip_view_ly).getVisibility() == View.VISIBLE
                ? ((TextView) a.findViewById(R.id.tip_view)).getText().toString() : null;
    }

    @Test
    public void withoutPlanFirstTipThenThreeInvitationsADay() {
        // Five openings in one day: the first-time hint, the join invitation three times, then
        // nothing.
        for (String want : new String[]{FIRST, JOIN, JOIN, JOIN, null}) {
            assertEquals(want, tip(main()));
        }
    }

    @Test
    public void signedInMainScreenTipFollowsServerPlan() throws Exception {
        Host.startServer();
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Q");
        Activity none = main();
        // The server's answer comes from another thread; with no plan on the server yet, the tip
        // is the first-time hint.
        Host.await(() -> tip(none) != null);
        assertEquals(FIRST, tip(none));
        // Server times are in seconds; a start two days back makes today day 3.
        long start = System.currentTimeMillis() / 1000 - 2 * 86400;
        PlankServer.setPlan("q1", start, "1"); // style 1: the majiaxian plan
        Activity a = main();
        Host.await(() -> tip(a) != null);
        assertEquals("第3天任务:3组各1分钟", tip(a));
        // The server's start time is kept locally in ms.
        assertEquals(start * 1000, ExerciseIntensityUtil.getInstance().getLocalStartTime());
    }

    @Test
    public void signedInHomeTabTipFollowsServerPlan() throws Exception {
        Host.startServer();
        Host.signIn(SHARE_MEDIA.WEIXIN, "w1", "W");
        // Style "0" is the first table, whose day 1 is 3 sets of 20 s.
        PlankServer.setPlan("w1", System.currentTimeMillis() / 1000, "0");
        Activity a = tab();
        Host.await(() -> tip(a) != null);
        assertEquals("第1天任务:3组各20秒", tip(a));
    }

    @Test
    public void homeTabDayTipOnlyWithinPlanWhileSetsRemainOnceADay() {
        ExerciseIntensityUtil u = ExerciseIntensityUtil.getInstance();
        long now = System.currentTimeMillis();
        u.save(ExerciseIntensityUtil.TYPE_SHOUSHEN, now - 21 * DateUtil.ONE_DAY); // day 22: plan over
        assertNull(tip(tab()));
        u.save(ExerciseIntensityUtil.TYPE_SHOUSHEN, now - DateUtil.ONE_DAY); // day 2: 3 sets of 30 s
        for (int i = 0; i < 3; i++) {
            DataHelper.saveRecord(30000);
        }
        // All three sets reached 30 s and none remain, so no tip.
        assertNull(tip(tab()));
        u.save(ExerciseIntensityUtil.TYPE_MAJIAXIAN); // day 2 of the other plan: 3 sets of 60 s
        assertEquals("第2天任务:3组各1分钟", tip(tab()));
        // The tip was shown once today, so the next opening shows none.
        assertNull(tip(tab()));
    }

    @Test
    public void ratingDialogOnFifthOpenAndItsThreeChoices() {
        // Openings one to four show no rating dialog.
        for (int i = 0; i < 4; i++) {
            main();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        main();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我要评分", shadowOf(d).getTitle().toString());
        assertArrayEquals(new String[]{"喜欢，五分好评", "不好，我要吐槽", "不再提醒"}, shadowOf(d).getItems());
        // The first choice opens the store page for the app's package and closes the dialog.
        shadowOf(d).clickOnItem(0);
        Intent market = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=cn.bratania.sports.plank", market.getDataString());
        assertFalse(d.isShowing());
        main();
        // The latest dialog is still the old one, so the sixth opening showed no new dialog.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

        // its turn again (the count set back): feedback on the main screen, "no more" on the home tab
        scoreCount(4);
        main();
        AlertDialog fb = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(d, fb);
        shadowOf(fb).clickOnItem(1);
        // The feedback choice is detected through its log line; it starts no activity through the
        // app's shadow.
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").stream().anyMatch(l -> l.msg.equals("startFeedbackActivity")));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        scoreCount(4);
        tab();
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(fb, last);
        // "No more" only closes the dialog and starts nothing.
        shadowOf(last).clickOnItem(2);
        assertFalse(last.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    private static void scoreCount(int n) {
        Host.app().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("score_count", n).commit();
    }
}
