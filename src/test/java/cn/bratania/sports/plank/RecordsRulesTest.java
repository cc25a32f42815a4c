/*
 * Checks the record store's rules directly through DataHelper's static helpers: per-day and
 * per-period queries that leave pending deletions out, the pending list read by offset, what
 * removing a record and reporting server success do to each kind of row, how ScoreTask turns
 * stored runs into 30 padded chart days, and how BarChartCanvas and LeftTipView behave on taps,
 * shrinking data and repeated draws. Every test starts from Host.reset(), and records come from
 * RecordsTest.rec, so each one starts as a pending upload.
 */
package cn.bratania.sports.plank;

import static cn.bratania.sports.plank.RecordsTest.*;
import static cn.bratania.sports.plank.score.DataHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bratania.graphics.chart.BarChartCanvas;
import cn.bratania.graphics.chart.LeftTipView;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.*;
import cn.bratania.sports.plank.utils.DateUtil;

/** The rules under the records: DataHelper's queries and state changes, ScoreTask's day padding. */
@RunWith(RobolectricTestRunner.class)
public class RecordsRulesTest {
    /**
     * The queries below treat today as the start of the current day: today + 1000 falls on today
     * and today - DAY + 1000 on yesterday, while now is any moment of today for the calls that
     * take a time.
     */
    private final long today = DateUtil.getCurDate(), now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Reduces records to their scores so that both the order and the content of a query's result
     * can be checked with one assertEquals.
     */
    private static List<Long> scores(List<RecordInfo> l) {
        List<Long> s = new ArrayList<>();
        for (RecordInfo r : l) {
            s.add(r.getScore());
        }
        return s;
    }

    /**
     * A pending deletion: stored like any run but marked ACTION_DELETE, which every query below is
     * expected to leave out.
     */
    private static RecordInfo deleted(long time, long score) {
        RecordInfo r = rec(time, score);
        r.setAction(ACTION_DELETE);
        return r;
    }

    @Test
    public void dayAndPeriodQueries() {
        saveAllRecords(Arrays.asList(rec(today - 30 * DAY, 90000), rec(today - 29 * DAY, 10000),
                rec(today - DAY + 1000, 70000), deleted(today - DAY + 5000, 500000), rec(today + 1000, 60000),
                rec(today + 2000, 59999), rec(today + 3000, 20000)));
        // The 500000 pending deletion would otherwise be the best, and the 90000 run from 30 days
        // ago still counts for the all-time best.
        assertEquals(90000, getMaxScore());
        // One best per day that has a live run: 30 days ago, 29 days ago, yesterday and today make
        // 4.
        assertEquals(4, getAllMaxScore().size());
        // per-day best from 29 days ago on; pending deletions never count
        assertEquals(Arrays.asList(10000L, 70000L, 60000L), scores(get30MaxScore(DateUtil.getMonthAgo().getTime())));
        // Every live run from 29 days ago on, oldest first; the 90000 run from 30 days ago falls
        // outside the window.
        assertEquals(Arrays.asList(10000L, 70000L, 60000L, 59999L, 20000L), scores(get30AllScore()));
        // Today's three runs come back in the reverse of the times they were saved at, which here
        // also runs from the lowest score to the highest.
        assertEquals(Arrays.asList(20000L, 59999L, 60000L), scores(getOneDayScore(now)));
        // 20000 + 59999 + 60000 = 139999.
        assertEquals(139999, getOneDayTotalScore(now));
        // Yesterday adds up to 70000 alone, because the 500000 pending deletion is left out.
        assertEquals(70000, getOneDayTotalScore(today - DAY));
        // A day with no runs gives 0 rather than failing.
        assertEquals(0, getOneDayTotalScore(today - 2 * DAY));
        // today's runs at or above a target; today's runs that reach the plan's time
        assertEquals(2, getDateMoreScore(now, 59999));
        assertEquals(1, getTodayExceedRecord(60000));
        // Also inclusive: 60000 matches one of today's runs, and 20000 matches all three.
        assertEquals(3, getTodayExceedRecord(20000));

        // the week sum counts what came after the week's start
        clearAll();
        long week = DateUtil.getWeekStart().getTime();
        // An hour before the week's start (1000) is outside the sum, an hour after (2000) is
        // inside, and the pending deletion (4000) is left out, giving 2000.
        saveAllRecords(Arrays.asList(rec(week - 3600000, 1000), rec(week + 3600000, 2000),
                deleted(week + 3600000, 4000)));
        assertEquals(2000, getToWeekScore());
    }

    @Test
    public void pendingRecordsByOffsetAndTheirStatusOnRemoveAndSuccess() {
        saveRecord(30000);
        saveRecord(40000);
        RecordInfo up = rec(now, 50000);
        // STATUS_YES with server id 7 marks this run as already uploaded, so it stays out of the
        // pending list until it is removed.
        up.setStatus(STATUS_YES);
        up.setSid(7);
        saveAllRecords(Arrays.asList(up));
        // Offsets index the pending rows in the order they were saved, and an offset past the end
        // gives null.
        assertEquals(30000, getNotUploadOneRecord(0).getScore());
        assertEquals(40000, getNotUploadOneRecord(1).getScore());
        assertNull(getNotUploadOneRecord(2));

        // never uploaded: gone at once; uploaded: kept as a pending deletion, hidden from the records
        removeRecord(getNotUploadOneRecord(0));
        removeRecord(up);
        RecordInfo del = getNotUploadOneRecord(1);
        assertEquals(ACTION_DELETE, del.getAction());
        // The pending deletion keeps the server id, so the server can be told which record to
        // delete.
        assertEquals(7, del.sid);
        assertEquals(Arrays.asList(40000L), scores(getOneDayScore(now)));

        // done on the server: an upload is marked uploaded, a deletion removes the row
        setSuccessStatus(getNotUploadOneRecord(0));
        setSuccessStatus(del);
        assertNull(getNotUploadOneRecord(0));
        assertEquals(STATUS_YES, get30AllScore().get(0).getStatus());
        assertEquals(1, get30AllScore().size());
    }

    /**
     * ScoreTask answers asynchronously, so the callback copies the day list and the max, and the
     * caller polls until the list arrives; an empty list would leave the poll waiting.
     */
    private static List<ScoreInfo> chart(int style, long[] max) throws Exception {
        List<ScoreInfo> out = new ArrayList<>();
        new ScoreTask(style, (scores, m) -> {
            max[0] = m;
            out.addAll(scores);
        }).execute();
        Host.await(() -> !out.isEmpty());
        return out;
    }

    @Test
    public void scoreTaskPadsEachOfTheLast30Days() throws Exception {
        // The chart's first day is the month-ago point, and each bar i sits at first + i * DAY.
        long first = DateUtil.getMonthAgo().getTime();
        long[] max = new long[1];
        List<ScoreInfo> empty = chart(0, max);
        assertEquals(30, empty.size());
        assertEquals(first + 29 * DAY, empty.get(29).date);
        // With no runs at all, the reported max is 100 rather than 0.
        assertEquals(100, max[0]);

        // runs 20 and 5 days ago, none today: zero days before, between and after (total, then best)
        saveAllRecords(Arrays.asList(rec(today - 20 * DAY, 10000), rec(today - 5 * DAY + 1000, 30000),
                rec(today - 5 * DAY + 2000, 50000)));
        // Style 0 sums each day and style 1 keeps each day's best: day 24 gives 30000 + 50000 =
        // 80000 for style 0 and 50000 for style 1, hence 80000 - style * 30000.
        for (int style = 0; style < 2; style++) {
            List<ScoreInfo> days = chart(style, max);
            assertEquals(30, days.size());
            for (int i = 0; i < 30; i++) {
                assertEquals(first + i * DAY, days.get(i).date);
                assertEquals(i == 9 ? 10000 : i == 24 ? 80000 - style * 30000 : 0, days.get(i).sum);
            }
            // A style 0 day lists its runs in save order, while a style 1 day lists only its best.
            assertEquals(style == 0 ? Arrays.asList(30000L, 50000L) : Arrays.asList(50000L), days.get(24).scores);
            assertEquals(80000 - style * 30000, max[0]);
        }
    }

    /**
     * A measure spec of 0 is UNSPECIFIED mode, so the view picks its own size. The view is laid
     * out at that size and drawn into a bitmap canvas, which is returned so its shadow can be
     * inspected.
     */
    private static Canvas draw(android.view.View v) {
        v.measure(0, 0);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return c;
    }

    @Test
    public void chartTapsASelectionAndItsLabelsHoldThroughLateMeasureFewerDaysAndRedraw() {
        // Thirty days from today onward, where day i sums 1000 * i and holds that one score.
        List<ScoreInfo> days = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            ScoreInfo d = new ScoreInfo();
            d.date = today + i * DAY;
            d.sum = 1000 * i;
            d.scores.add(d.sum);
            days.add(d);
        }
        BarChartCanvas chart = new BarChartCanvas(Host.app(), null);
        int[] hit = {-1};
        chart.setmLocationListener((i, time) -> hit[0] = i);
        // the days arrive before the first measure: a tap on bar 26 still finds it
        chart.setPoints(days);
        draw(chart);
        // The x is the middle of slot 26 of the 30 equal slots: width / 30 * 26.5.
        float x = chart.getWidth() / 30f * 26.5f, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the pair makes a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(26, hit[0]);
        // the last bar selected, then ten days: the redraw selects the new last bar
        chart.setSelected(29);
        // With the last of 30 bars selected, cutting the data to 10 days and redrawing moves the
        // selection to the new last bar, index 9, and reports it to the listener.
        chart.setPoints(days.subList(0, 10));
        draw(chart);
        assertEquals(9, hit[0]);

        LeftTipView labels = new LeftTipView(Host.app());
        labels.setNames(Arrays.asList("1", "2", "3", "4", "5"));
        draw(labels);
        // The text count is read from a fresh canvas, so it counts only the second draw, which
        // must still draw all five labels.
        Canvas again = new Canvas(Bitmap.createBitmap(labels.getWidth(), labels.getHeight(), Bitmap.Config.ARGB_8888));
        labels.draw(again);
        assertEquals(5, shadowOf(again).getTextHistoryCount());
    }
}
