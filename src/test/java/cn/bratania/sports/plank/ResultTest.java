/*
 * Opens ShareActivity as a finished timer does, with the run's grade in milliseconds and, for a
 * challenge, its target. The tests check the shown time, the tip picked by level or by the
 * challenge outcome, the calorie and best-time lines, and what the share button sends. The last
 * test ties the result screen to MainActivity's plan tip, whose remaining sets go down as runs are
 * saved and the screen is cancelled.
 */
package cn.bratania.sports.plank;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.ShareActivity;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.utils.ExerciseIntensityUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;

import server.PlankServer;

/** The result screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** The result screen as a timer opens it. */
    private static ShareActivity result(long grade, boolean challenge, long maxTime) {
        Intent i = new Intent(Host.app(), ShareActivity.class).putExtra("grade", grade);
        // A challenge run adds the flag and its target time in milliseconds; a plain run sends the
        // grade alone.
        if (challenge) {
            i.putExtra("challage", true).putExtra("max_time", maxTime);
        }
        return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRunAndSharesTitleAndLink() throws Exception {
        Host.startServer();
        Host.signIn(SHARE_MEDIA.QQ, "qq-5", "Ann");
        DataHelper.saveRecord(120000);
        ShareActivity a = result(95000, false, 0);
        // 95000 ms shows as 01:35.00, and its level, judged by the boundaries in the next test,
        // uses tip 3.
        assertEquals("01:35.00", text(a, R.id.timer));
        assertEquals(a.getString(R.string.result_tail_tip3), text(a, R.id.tip));
        assertEquals("消耗热量15大卡 ≈ 0.1罐可乐", text(a, R.id.calorie_tip));
        // The best line shows the stored 120000 run; the 95000 grade is only passed to the screen
        // and is not saved here.
        assertEquals("历史最高：02:00.00", text(a, R.id.high_score));
        a.findViewById(R.id.share_btn).performClick();
        SocialController.Share share = SocialController.getLastShare();
        assertTrue(share.title, share.title.contains("1分35秒"));
        assertEquals(a.getString(R.string.share_content), share.text);
        // The link carries the signed-in user's uid and the grade in milliseconds.
        assertEquals("http://share.sports-app.example/index.php?s=Share&objectId="
                + LoginManager.getInstance().getCurUserInfo().uid + "&seconds=95000", share.url);
    }

    @Test
    public void tipFollowsLevelAndChallenge() throws Exception {
        // Levels 0 to 5 pick result_tail_tip0 to tip5; 29999 sits just below 30000, which is where
        // level 1 starts, and each later grade is the start of its level.
        long[] grades = {29999, 30000, 60000, 90000, 120000, 150000};
        for (int level = 0; level < grades.length; level++) {
            ShareActivity a = result(grades[level], false, 0);
            assertEquals(a.getString(R.string.class.getField("result_tail_tip" + level).getInt(null)),
                    text(a, R.id.tip));
        }
        ShareActivity a = result(25000, true, 30000);
        // A failed challenge hides the calorie line, and the two short runs, 25000 against 30000
        // and 40000 against 45000, get different failure tips.
        assertEquals(a.getString(R.string.challenge_failed_tip1), text(a, R.id.tip));
        assertEquals(View.GONE, a.findViewById(R.id.calorie_tip).getVisibility());
        a = result(40000, true, 45000);
        assertEquals(a.getString(R.string.challenge_failed_tip2), text(a, R.id.tip));
        a = result(45000, true, 45000);
        // Reaching the target exactly counts as success: the success prefix is followed by the
        // normal tip for 45000 ms, which is level 1.
        assertEquals("挑战45秒成功，" + a.getString(R.string.result_tail_tip1), text(a, R.id.tip));
        a.findViewById(R.id.share_btn).performClick(); // signed out: no user id
        assertEquals("http://share.sports-app.example/index.php?s=Share&objectId=&seconds=45000",
                SocialController.getLastShare().url);
    }

    @Test
    public void cancelRaisesRemainingSetsTip() throws Exception {
        Host.startServer();
        Host.signIn(SHARE_MEDIA.QQ, "qq-6", "Bob");
        // A plan of style "0" that starts now puts the user on day 1: 3 sets of 20 seconds each.
        PlankServer.setPlan("qq-6", System.currentTimeMillis() / 1000, "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity loads the plan asynchronously, so the tip is checked only once the result
        // is there.
        Host.await(() -> ExerciseIntensityUtil.getInstance().getExerciseResult() != null);
        assertEquals("第1天任务:3组各20秒", text(main, R.id.tip_view));
        DataHelper.saveRecord(25000);
        ShareActivity a = result(25000, false, 0);
        a.findViewById(R.id.cancel_btn).performClick();
        Host.idle();
        assertTrue(a.isFinishing());
        // The saved 25000 run meets the 20000 ms set time, so cancelling the result screen
        // finishes it and leaves the main tip at one set done and two to go.
        assertEquals("您已经完成1组任务，还剩2组各20秒", text(main, R.id.tip_view));
        // the last set of the day is praised
        DataHelper.saveRecord(20000);
        // With these two runs, today holds three runs of at least 20000 ms, so the next result
        // screen praises the finished plan and shows the star.
        DataHelper.saveRecord(30000);
        a = result(30000, false, 0);
        assertEquals("哇哦，今天的训练计划完成了。", text(a, R.id.tip));
        assertEquals(View.VISIBLE, a.findViewById(R.id.star).getVisibility());
    }
}
