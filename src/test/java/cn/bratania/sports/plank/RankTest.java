/*
 * Checks the rank screen's three pages against server data. Users are added on the server, holds
 * are posted as the app's sync posts them, and each page's rendered rows are compared with the
 * expected text. Day and week pages list only holds from their period, and each user appears once,
 * with the best hold. Pages are polled until their text matches, since answers arrive off the main
 * thread.
 */
package cn.bratania.sports.plank;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;
import java.text.SimpleDateFormat;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import cn.bratania.sports.plank.activitys.RankActivity;
import cn.bratania.sports.plank.utils.DateUtil;
import server.PlankServer;

/** The day, week and all-time rank lists. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
    }

    /** A hold stored on the server as the app's sync stores it. */
    static void record(String uid, long daysAgo, long score) throws Exception {
        // Formats in the default zone; a daysAgo of 0 means now.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - daysAgo * DateUtil.ONE_DAY);
        ForumTest.http("/record", uid, "{\"scoreGenDate\":\"" + date + "\",\"score\":" + score + "}");
    }

    /** A page's title and its rows as shown: place, name, best hold. */
    static String page(FragmentPagerAdapter pages, int p) {
        View root = pages.getItem(p).getView();
        String s = pages.getPageTitle(p) + ":";
        // Before its fragment has a view, a page reads as its title alone, so await keeps polling.
        ListView l = root == null ? null : root.findViewById(R.id.rank_list);
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            for (int id : new int[] {R.id.rank_place, R.id.rank_name, R.id.rank_score}) s += " " + ((TextView) v.findViewById(id)).getText();
        }
        return s;
    }

    @Test
    public void dayWeekAndAllTimeLists() throws Exception {
        String ann = PlankServer.addUser("qa", "Ann", "http://images.cdn.example/a", 2);
        String bob = PlankServer.addUser("qb", "Bob", "http://images.cdn.example/b", 1);
        PlankServer.addUser("qc", "Cid", "http://images.cdn.example/c", 1); // no records: in no list
        record(ann, 0, 65430);
        record(ann, 0, 20000);
        // Thirty days back falls outside the day and week ranges, so Bob shows only in the
        // all-time list.
        record(bob, 30, 90000);
        RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
        // Ann's two holds appear as one row with her best, 65430 ms, shown as 01:05.43.
        String[] want = {"今日排名: 1 Ann 01:05.43", "本周排名: 1 Ann 01:05.43", "历史排名: 1 Bob 01:30.00 2 Ann 01:05.43"};
        for (int i = 0; i < 3; i++) {
            int p = i;
            Host.await(() -> page(pages, p).equals(want[p]));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes once a list answers
    }
}
