/*
 * Tests the plank timer pages of MainActivity under Robolectric. Time passes only when the paused
 * main looper's clock is moved on, so each run lasts exactly the seconds the test asks for.
 * Internal state is read by reflection: the canvas view's text and ring paint, the fragment's wake
 * lock, and the static debounce flag. Results are checked in three places: the intent of the next
 * started activity, the score store DataHelper, and the "timer" shared preferences, which
 * CountTimerService uses to restore a run after a process restart.
 */
package cn.bratania.sports.plank;

import static cn.bratania.sports.plank.service.CountTimerService.getInstance;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.fragment.*;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.service.CountTimerService;
import cn.bratania.sports.plank.utils.DateUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import server.PlankServer;

/**
 * The count-up timer, the countdown challenge, a run ending in the background, the prize post, and
 * CountTimerService's start/stop/restore rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
        // Every media source gets a 200 ms duration and no preparation delay, so sounds played by
        // the timer can prepare and finish under the MediaPlayer shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** MainActivity with its timer pages, as the app starts it. */
    private static ActivityController<MainActivity> main() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // timer fragments have views before the helpers read them.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        // Service starts are not run on their own here, so the start requested during setup is
        // carried out and the looper is drained again before the test goes on.
        Host.runServices();
        Host.idle();
        return c;
    }

    /** Taps the timer's button after its 500 ms debounce, and runs the service start it asks for. */
    private static void tap(Fragment f) throws Exception {
        // The field is set with a null target, which only works for a static field, so the
        // debounce flag is shared by the timer fragments; clearing it lets a tap right after
        // another one count without waiting out the 500 ms.
        Field pressed = f.getClass().getDeclaredField("hasPressed");
        pressed.setAccessible(true);
        pressed.set(null, false);
        f.getView().findViewById(R.id.btn).performClick();
        Host.runServices();
        Host.idle();
    }

    private static void run(long seconds) {
        // idleFor moves the main looper's virtual clock forward and runs every runnable posted for
        // that span, including the timer's own ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String clock(Fragment f) throws Exception {
        return (String) field(f.getView().findViewById(R.id.canvas), "text");
    }

    private static int ring(Fragment f) throws Exception {
        // The ring colour is the colour of the paint inside the canvas view's circleView1.
        return ((Paint) field(field(f.getView().findViewById(R.id.canvas), "circleView1"), "mPaint")).getColor();
    }

    /** The clock in ms ("mm:ss.hh"). */
    private static long ms(Fragment f) throws Exception {
        String[] t = clock(f).split("[:.]");
        // "01:01.25" splits into 01, 01 and 25, giving 1 × DateUtil.ONE_MINUTE + 1000 + 250; the
        // last field is hundredths of a second, so it is multiplied by 10.
        return Long.parseLong(t[0]) * DateUtil.ONE_MINUTE + Long.parseLong(t[1]) * 1000 + Long.parseLong(t[2]) * 10;
    }

    private static PowerManager.WakeLock lock(Fragment f) throws Exception {
        return (PowerManager.WakeLock) field(f, "mWakeLock");
    }

    private static String calories(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.cur_coke_count)).getText().toString();
    }

    /** The next activity's class and the result extras. */
    private static String next() throws Exception {
        Intent i = Host.nextActivity().getIntent();
        // A missing extra gives 0 or false. The short class name is relative to the package, for
        // example ".activitys.ShareActivity 30000 true 30000".
        return i.getComponent().getShortClassName() + " " + i.getLongExtra("grade", 0) + " "
                + i.getBooleanExtra("challage", false) + " " + i.getLongExtra("max_time", 0);
    }

    private static SharedPreferences timerPrefs() {
        return Host.app().getSharedPreferences("timer", Context.MODE_PRIVATE);
    }

    @Test
    public void countUpRunIsSavedAndShortRunAsksAgain() throws Exception {
        main();
        CountTimerFragment f = CountTimerFragment.getInstance();
        tap(f);
        assertTrue(getInstance().countIsRunning());
        // For the first minute the ring keeps its grey colour and turns red only after 60 s; 61 s
        // of running shows 10 kcal and the second calorie icon.
        run(59);
        assertEquals(0xFFEAEAEA, ring(f));
        run(2);
        assertTrue(clock(f), clock(f).startsWith("01:01"));
        assertEquals(0xFFF82116, ring(f));
        assertEquals("10大卡", calories(f));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.coke2).getVisibility());
        assertTrue(lock(f).isHeld());
        tap(f);
        assertFalse(getInstance().isRunning());
        assertFalse(lock(f).isHeld());
        // A stopped count-up run reports its elapsed ms as the grade, starts no challenge and
        // sends max_time 0.
        assertTrue(next().matches(".*ShareActivity 61\\d{3} false 0"));
        assertEquals(61, DataHelper.getMaxScore() / 1000);
        assertEquals("00:00.00", clock(f));
        assertEquals("0大卡", calories(f));
        // A 5 s run opens no result screen but shows the dialog, and the 30-day list still holds
        // only the 61 s run, so the short run is not saved.
        tap(f);
        run(5);
        tap(f);
        assertNull(Host.nextActivity());
        assertEquals("亲，还能再虚点儿吗？来条士力架吧！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, DataHelper.get30AllScore().size());
    }

    private static void swipe(View v, int... dys) {
        float y = 500;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int dy : dys) {
            y += dy;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void countDownSavesTargetAtEndAndElapsedOnStop() throws Exception {
        main();
        CountDownTimerFragment d = CountDownTimerFragment.getInstance();
        // Two upward moves of 30 px set the target to 45 s, and one downward move lowers it to 30
        // s.
        swipe(d.getView(), -30, -30);
        assertEquals("00:45.00", clock(d));
        swipe(d.getView(), 30);
        assertEquals("00:30.00", clock(d));
        tap(d);
        assertTrue(lock(d).isHeld());
        // 31 s passes the 30 s target, so the run ends by itself: it releases the wake lock and
        // reports the target as both grade and max_time.
        run(31);
        assertFalse(lock(d).isHeld());
        assertEquals(".activitys.ShareActivity 30000 true 30000", next());
        assertEquals(30000, DataHelper.getMaxScore());
        // the next target is the best rounded to 15 s; a stop after 20 s saves the elapsed time
        tap(d);
        run(20);
        tap(d);
        // The grade allows a tick of slack around the 20 s that passed.
        assertTrue(next().matches(".*ShareActivity (199[0-9]0|200[0-9]0) true 30000"));
        assertEquals(2, DataHelper.get30AllScore().size());
    }

    @Test
    public void runEndingWhilePausedReachesResultThroughReceiver() throws Exception {
        ActivityController<MainActivity> c = main();
        tap(CountDownTimerFragment.getInstance());
        // After pause the activity is in the background when the 15 s default challenge ends. The
        // result screen is started with FLAG_ACTIVITY_NEW_TASK, which a start from outside an
        // activity needs.
        c.pause();
        run(16);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(Host.app()).peekNextStartedActivity().getFlags());
        assertEquals(".activitys.ShareActivity 15000 true 15000", next());
    }

    @Test
    public void signedInMinuteRunPostsToPrizeService() throws Exception {
        Host.startServer();
        Host.signIn(SHARE_MEDIA.QQ, "qq-20", "Ann");
        String openid = LoginManager.getInstance().getCurUserInfo().getOpenId();
        main();
        CountTimerFragment f = CountTimerFragment.getInstance();
        tap(f);
        run(61);
        tap(f);
        // The prize post reaches the server off the main thread, so the test waits until the
        // server counts one post for this user's openid.
        Host.await(() -> PlankServer.prizeCount(openid) == 1);
    }

    @Test
    public void serviceRefusesStopBeforeStartAndSecondMode() throws Exception {
        main();
        CountTimerFragment f = CountTimerFragment.getInstance();
        CountDownTimerFragment d = CountDownTimerFragment.getInstance();
        CountTimerService.stopCountTime();
        CountTimerService.stopCountDownTime();
        Host.runServices();
        Host.idle();
        // Each stop with nothing running shows the "not started" toast, so there are two toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("尚未启动", ShadowToast.getTextOfLatestToast());
        tap(d);
        assertTrue(timerPrefs().getBoolean("count_down_start", false));
        tap(f);
        // Starting the count-up while a challenge runs is refused with a toast, and the challenge
        // keeps running.
        assertEquals("挑战模式已经启动", ShadowToast.getTextOfLatestToast());
        assertTrue(getInstance().countDownIsRunning());
        tap(d);
        // A stop removes every key from the timer preferences, not just the flag of its own mode.
        assertTrue(timerPrefs().getAll().isEmpty());
        tap(f);
        assertTrue(timerPrefs().getBoolean("count_start", false));
        tap(d);
        assertEquals("计时模式已经启动", ShadowToast.getTextOfLatestToast());
        assertTrue(getInstance().countIsRunning());
        // a stop of the other mode leaves the running one alone
        CountTimerService.stopCountDownTime();
        Host.runServices();
        Host.idle();
        assertEquals("尚未启动", ShadowToast.getTextOfLatestToast());
        assertTrue(getInstance().countIsRunning());
        // a screen that registers again while the run goes on leaves one timer, which the stop ends
        CountTimerService.initCountTime(f);
        Host.runServices();
        tap(f);
        run(2);
        assertEquals("00:00.00", clock(f));
    }

    /** A new process that finds a run of the mode ("count" or "count_down") started ago ms before. */
    private static void restart(String mode, long ago) throws Exception {
        Host.reset();
        // commit writes the preferences before main() builds the app, so the restore reads them.
        // count_down_max_time gives the challenge a one-minute target.
        timerPrefs().edit().putBoolean(mode + "_start", true).putLong("count_down_max_time", DateUtil.ONE_MINUTE)
                .putLong(mode + "_start_time", System.currentTimeMillis() - ago).commit();
        main();
    }

    @Test
    public void runsRestoreAfterProcessRestart() throws Exception {
        restart("count_down", 20000);
        CountDownTimerFragment d = CountDownTimerFragment.getInstance();
        assertTrue(getInstance().countDownIsRunning());
        run(1);
        // Of the one-minute challenge, 20 s had passed before the restart and 1 s more has run, so
        // the clock counting down shows at most 39 s.
        assertTrue(clock(d), ms(d) > 20000 && ms(d) <= 39000);
        run(40);
        // The extra 40 s passes the end, so the restored run ends by itself and clears the
        // preferences.
        assertFalse(getInstance().isRunning());
        assertTrue(timerPrefs().getAll().isEmpty());
        restart("count", 120000);
        CountTimerFragment f = CountTimerFragment.getInstance();
        assertTrue(getInstance().countIsRunning());
        run(1);
        long shown = ms(f);
        // 120 s before the restart plus the 1 s run puts the clock at 121 s or more.
        assertTrue(clock(f), shown >= 121000 && shown < 150000);
        tap(f);
        // The looper does not move between reading the clock and tapping, so the saved grade falls
        // in the same hundredth of a second as the clock.
        assertEquals(shown / 10, Host.nextActivity().getIntent().getLongExtra("grade", 0) / 10);
        // after 7 hours the run is dropped
        restart("count", DateUtil.COUNT_DOWN_MAX_COUNT);
        assertFalse(getInstance().isRunning());
        assertTrue(timerPrefs().getAll().isEmpty());
    }
}
