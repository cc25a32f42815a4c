/*
 * Checks ExerciseIntensityUtil's daily plan figures and DateUtil's formatters and day helpers. The
 * default time zone is pinned to Asia/Shanghai for each test and restored afterwards. A plan is
 * saved with a type and start time and read back as type, day number, sets for today and time per
 * set in ms. Hold records saved through DataHelper count toward the sets done. Expected figures
 * are relative to today, taken from getCurDate.
 */
package cn.bratania.sports.plank;

import static cn.bratania.sports.plank.utils.DateUtil.*;
import static cn.bratania.sports.plank.utils.ExerciseIntensityUtil.TYPE_MAJIAXIAN;
import static cn.bratania.sports.plank.utils.ExerciseIntensityUtil.TYPE_SHOUSHEN;
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;
import cn.bratania.sports.plank.utils.ExerciseResult;

/** ExerciseIntensityUtil's plan days and DateUtil's formats and day helpers. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {
    private final TimeZone zone = TimeZone.getDefault();
    private long today;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the app's zone, no DST
        // Read after the zone change, so today and the plan math use the same zone.
        today = getCurDate();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Saves a plan and returns today's "type day count time". */
    private static String plan(String type, long start) {
        ExerciseIntensityUtil.getInstance().save(type, start);
        return str(ExerciseIntensityUtil.getInstance().getExerciseResult());
    }

    private static String str(ExerciseResult r) {
        return r.getType() + " " + r.getTheDay() + " " + r.getToDayCount() + " " + r.getToDayTime();
    }

    @Test
    public void planDayCountsCalendarDaysWithinTwentyOneDays() {
        assertNull(ExerciseIntensityUtil.getInstance().getExerciseResult());
        // A start one ms before tomorrow still counts as day 1, so days are counted by calendar
        // day and not by elapsed 24 hours.
        assertEquals("fubu 1 3 20000", plan(TYPE_SHOUSHEN, today + ONE_DAY - 1));
        // One ms before today falls on yesterday, so today is day 2: 3 sets of 30 s.
        assertEquals("fubu 2 3 30000", plan(TYPE_SHOUSHEN, today - 1));
        // A start tomorrow gives day 0 with no sets.
        assertEquals("fubu 0 0 0", plan(TYPE_SHOUSHEN, today + ONE_DAY));
        // Twenty days back is day 21 with 4 sets of 180000 ms; twenty-one days back is day 22,
        // past the plan, with none.
        assertEquals("fubu 21 4 180000", plan(TYPE_SHOUSHEN, today - 20 * ONE_DAY));
        assertEquals("fubu 22 0 0", plan(TYPE_SHOUSHEN, today - 21 * ONE_DAY));
        assertEquals("majiaxian 1 3 60000", plan(TYPE_MAJIAXIAN, today));
        // The majiaxian table gives 3 sets of 60 s on day 1 and 5 sets of 180000 ms on day 15.
        assertEquals("majiaxian 15 5 180000", plan(TYPE_MAJIAXIAN, today - 14 * ONE_DAY));
        ExerciseIntensityUtil.getInstance().save(TYPE_SHOUSHEN); // the type changes, the day goes on
        // Only the type changes: the start stays 14 days back, so today is day 15 of the fubu
        // table, with 4 sets of 135 s.
        assertEquals("fubu 15 4 135000", str(ExerciseIntensityUtil.getInstance().getExerciseResult()));
        ExerciseIntensityUtil.getInstance().save("");
        assertNull(ExerciseIntensityUtil.getInstance().getExerciseResult());
        // the server's style: "0" is the first table, anything else the second with an empty type
        assertEquals("fubu 2 3 30000", str(new ExerciseIntensityUtil(true).getExerciseResult("0", today - 1)));
        // Any style but "0" uses the second table and an empty type, so the string starts with a
        // space.
        assertEquals(" 2 3 60000", str(new ExerciseIntensityUtil(true).getExerciseResult("1", today - 1)));
    }

    @Test
    public void todaysSetsCountRunsReachingThePlanTime() {
        ExerciseIntensityUtil u = ExerciseIntensityUtil.getInstance();
        u.save(TYPE_SHOUSHEN, today); // 3 sets of 20 s
        // 19999 is 1 ms short of the 20 s set time, so only two of the three runs count.
        for (long score : new long[]{20000, 19999, 25000}) {
            DataHelper.saveRecord(score);
        }
        assertEquals(2, u.getExerciseResult().getHasCount());
        // getCount gives the sets still to do: 3 planned minus 2 reached is 1.
        assertEquals(1, u.getCount(TYPE_SHOUSHEN, today));
        DataHelper.saveRecord(20000);
        DataHelper.saveRecord(20000);
        // Four reaching runs against three planned give -1; the count is not held at zero.
        assertEquals(-1, u.getCount(TYPE_SHOUSHEN, today));
    }

    @Test
    public void durationFormats() {
        // Minutes run past 59 instead of rolling into hours; the last two digits are hundredths,
        // so 430 ms shows as .43.
        assertEquals("01:15.43 60:00.00", longToTimeMSs(75430) + " " + longToTimeMSs(3600000));
        // Below an hour the form is minutes and seconds; from an hour on it is hours and minutes
        // with seconds dropped, so 3725000 ms (1 h 2 min 5 s) prints 01时02分.
        assertEquals("59分59秒 01时00分 01时02分",
                longToTimeHM(3599999) + " " + longToTimeHM(3600000) + " " + longToTimeHM(3725000));
        assertEquals("00:59 61:01", longToTimeMS(59999) + " " + longToTimeMS(3661000));
        // Under a second gives 0秒, and whole minutes drop the seconds part.
        assertEquals("0秒 5秒 1分钟 1分30秒 10分钟", longToTimeString(999) + " " + longToTimeString(5000) + " "
                + longToTimeString(60000) + " " + longToTimeString(90000) + " " + longToTimeString(600000));
        // Hours are not capped at two digits, so 360000000 ms prints as 100 hours.
        assertEquals("00:00:59 01:02:05 100:00:00", longToTimeStringHMS(59999) + " "
                + longToTimeStringHMS(3725000) + " " + longToTimeStringHMS(360000000));
    }

    @Test
    public void dayHelpers() {
        Calendar c = Calendar.getInstance();
        c.set(2015, Calendar.MARCH, 8, 23, 59, 59);
        long t = c.getTimeInMillis();
        // getDay truncates to midnight of the same day, so 23:59:59 stays on March 8.
        assertEquals("2015-03-08 00:00:00.000", dateToString(getDay(new Date(t)).getTime(), "yyyy-MM-dd HH:mm:ss.SSS"));
        // getMonthAgo lies 29 days before today's midnight, so today counts as the thirtieth day.
        assertEquals(today - 29 * ONE_DAY, getMonthAgo().getTime());
        long week = getDay(getWeekStart()).getTime(); // this week's Sunday
        assertTrue(week <= today && week > today - 7 * ONE_DAY);
        // An older time gets the full date; five seconds ago gets a relative text.
        assertEquals("2015年03月08日", getDateString(t));
        assertEquals("5秒前", getDateString(System.currentTimeMillis() - 5000));
    }
}
