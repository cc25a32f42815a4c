/*
 * Drives the records page through the real activities: records are seeded locally or on the server
 * with serverRecord, then MainActivity's pager or MainTabActivity's tab is opened. The tests check
 * the best time, the total, the visible 30-day chart, the day list a tapped bar fills, and
 * deletion from that list. The helpers rec and serverRecord and the constant DAY are imported
 * statically by the other test classes, and the server is started before each test.
 */
package cn.bratania.sports.plank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.*;
import cn.bratania.sports.plank.utils.DateUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

import server.PlankServer;

/** The records page, in MainActivity's pager and MainTabActivity's tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RecordsTest {
    /**
     * One day in milliseconds as DateUtil defines it, used to place runs on earlier days.
     */
    static final long DAY = DateUtil.ONE_DAY;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
    }

    /** A record as the timer saves it: not uploaded yet. */
    static RecordInfo rec(long time, long score) {
        RecordInfo r = new RecordInfo();
        // The day comes from DateUtil.getDate(time) and the exact moment from time; ACTION_UPLOAD,
        // with no upload status set, is what makes the record pending.
        r.setDate(DateUtil.getDate(time));
        r.setTime(time);
        r.setScore(score);
        r.setAction(DataHelper.ACTION_UPLOAD);
        return r;
    }

    /** Stores a record on the server under uid, as an upload with that uid header does. */
    static void serverRecord(String uid, long time, long score) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sports-app.example/record").openConnection();
        c.setDoOutput(true);
        // The uid header decides whose records the server stores; the body gives the time as
        // yyyy-MM-dd HH:mm:ss in the default time zone and the score in milliseconds.
        c.setRequestProperty("uid", uid);
        c.getOutputStream().write(("{\"scoreGenDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(time)) + "\",\"score\":" + score + "}").getBytes());
        // Reading the response code sends the request, so the record is stored before the test
        // goes on.
        assertEquals(200, c.getResponseCode());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the shown chart's 30 days and checks its bars for 3 days ago and today. */
    @SuppressWarnings("unchecked")
    private static View chart(Activity a, long sumThreeDaysAgo, long sumToday) throws Exception {
        // Only one child of the chart box is visible at a time (total or best per day), so the
        // search reads the points of the chart in that child.
        ViewGroup box = a.findViewById(R.id.chart_ly);
        Object[] c = new Object[2];
        Host.await(() -> {
            for (int i = 0; i < box.getChildCount(); i++) {
                if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
                    c[0] = box.getChildAt(i).findViewById(R.id.scoreChatView);
                    // The day list is private, so it is read by reflection, and the poll retries
                    // until it holds all 30 days.
                    Field f = c[0].getClass().getDeclaredField("points");
                    f.setAccessible(true);
                    c[1] = f.get(c[0]);
                }
            }
            return c[1] != null && ((List<?>) c[1]).size() == 30;
        });
        List<ScoreInfo> days = (List<ScoreInfo>) c[1];
        // Index 26 is three days ago, 29 is today, and 27 (two days ago, with no runs) must be 0.
        assertEquals(sumThreeDaysAgo, days.get(26).sum);
        assertEquals(sumToday, days.get(29).sum);
        assertEquals(0, days.get(27).sum);
        return (View) c[0];
    }

    /** A finger taps the bar of day i (29 = today). */
    private static void tapBar(View chart, int i) {
        // Taps the middle of the bar's slot: width / 30 * (i + 0.5).
        float x = chart.getWidth() / 30f * (i + 0.5f), y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the listener's updates to the page run before the test checks them.
        Host.idle();
    }

    @Test
    public void recordsPageShowsBestTotalChartsDayListAndDeletes() throws Exception {
        DataHelper.saveAllRecords(Arrays.asList(rec(now - 3 * DAY, 60000), rec(now - 2000, 30000),
                rec(now - 1000, 150000)));
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        Host.idle();
        // Best 150000 ms shows as 02:30.00; the total adds all three runs, 60000 + 30000 + 150000
        // = 240000 ms, or 4 minutes.
        assertEquals("02:30.00", text(a, R.id.high_score));
        assertEquals("04分00秒", text(a, R.id.total_time));
        // The total chart comes first: 60000 three days ago and 30000 + 150000 = 180000 today.
        chart(a, 60000, 180000);

        a.findViewById(R.id.per_day_max_score_text).performClick();
        // The per-day best chart shows 150000 for today instead of the sum.
        View best = chart(a, 60000, 150000);
        ListView list = a.findViewById(R.id.daily_record_list);
        tapBar(best, 26);
        assertEquals(1, list.getCount());
        assertEquals(DateUtil.dateToString(now - 3 * DAY, "MM月dd日") + "的记录", text(a, R.id.daily_record_tip));
        // The day's time is that day's sum: one 60000 run shows 01:00.00, and today's two runs add
        // up to 180000, or 03:00.00.
        assertEquals("01:00.00", text(a, R.id.daily_record_time));
        tapBar(best, 29);
        assertEquals(2, list.getCount());
        assertEquals("03:00.00", text(a, R.id.daily_record_time));

        // the newest run of the day comes first: select it, tap its delete button, confirm
        Host.idle();
        // Clicking a row selects it, which is when its delete button can be pressed; the deletion
        // is then confirmed in the dialog.
        list.getChildAt(0).performClick();
        Host.idle();
        list.getChildAt(0).findViewById(R.id.daily_record_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // After the 150000 run is removed, the best falls to the 60000 run three days ago
        // (01:00.00) and the total to 60000 + 30000 = 90000 ms.
        assertEquals(1, list.getCount());
        assertEquals(30000, DataHelper.getOneDayScore(now).get(0).getScore());
        assertEquals("01:00.00", text(a, R.id.high_score));
        assertEquals("01分30秒", text(a, R.id.total_time));
    }

    @Test
    public void signedInRecordsTabShowsTheServersBestAndTotal() throws Exception {
        String uid = PlankServer.addUser("qq-7", "Ann", "", 2);
        serverRecord(uid, now - DAY, 200000);
        serverRecord(uid, now - 2 * DAY, 100000);
        DataHelper.saveAllRecords(Arrays.asList(rec(now, 50000)));
        Host.signIn(SHARE_MEDIA.QQ, "qq-7", "Ann");
        Activity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((RadioGroup) a.findViewById(R.id.main_radioGroup)).getChildAt(1).performClick();
        // The tab waits for the server's answer: best 200000 ms is 03:20.00, and the total 200000
        // + 100000 = 300000 ms leaves out the local 50000 run that has not been uploaded.
        Host.await(() -> "03:20.00".equals(text(a, R.id.high_score)));
        assertEquals("05分00秒", text(a, R.id.total_time));
    }
}
