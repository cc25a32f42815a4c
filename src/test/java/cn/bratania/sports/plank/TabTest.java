/*
 * Covers MainTabActivity: the radio group switching the four tab fragments, the two-press back
 * exit, the user center's refresh thread and handler over the activity's life, the plan and push
 * account loaded after sign-in, a push payload opening a community thread, and the user center
 * tab's entries signed out and signed in. Thread counting scans live stacks, so each test compares
 * against a count taken at its start rather than zero.
 */
package cn.bratania.sports.plank;

import static cn.bratania.sports.plank.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.*;

import java.net.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bratania.sports.plank.activitys.*;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.fragment.*;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.maopao.MaopaoDetailActivity_;
import cn.bratania.sports.plank.model.Maopao;
import cn.bratania.sports.plank.user.UserDetailActivity_;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;

import server.PlankServer;

/** MainTabActivity's tabs, plan, push and back key; the user center tab. */
@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
    }

    private static int tab(Activity a) {
        // The current tab index of the activity's FragmentTabHost.
        return ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    private static void radio(Activity a, int i) {
        ((RadioGroup) a.findViewById(R.id.main_radioGroup)).getChildAt(i).performClick();
        // Idling lets the fragment switch started by the click finish before checks.
        Host.idle();
    }

    /** Live threads that run a user center's refresh looper. */
    private static int refreshThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(UserCenterFragment.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void radioGroupSwitchesTabsAndBackTwiceExits() throws Exception {
        int threads = refreshThreads();
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity m = c.get();
        assertEquals(0, tab(m));
        Class<?>[] tabs = {HomeCountTimeFragment.class, MyRecordsFragment.class, BBSFragment.class, UserCenterFragment.class};
        // Visiting 3, 1, 2, then 0 reaches each tab from another one, and each fragment is found
        // under its index as its tag.
        for (int i : new int[]{3, 1, 2, 0}) {
            radio(m, i);
            assertEquals(i, tab(m));
            assertTrue(tabs[i].isInstance(m.getSupportFragmentManager().findFragmentByTag("" + i)));
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is handled and only shows a toast, and the second one finishes the
        // activity.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(m.isFinishing());
        // the user center's view made again keeps its one refresh thread
        radio(m, 3);
        radio(m, 0);
        // Switching away and back makes the user center's view again; after a short wait, only one
        // refresh thread above the starting count must exist.
        Thread.sleep(100);
        assertEquals(threads + 1, refreshThreads());
        // closed, the user center tab takes its refresh handler away and ends its thread: a later sign-in sends it nothing
        MainApplication app = (MainApplication) Host.app();
        // The handler is set asynchronously, so the test waits for it before keeping a reference.
        Host.await(() -> app.refreshHandler != null);
        android.os.Handler refresh = app.refreshHandler;
        c.destroy();
        assertNull(app.refreshHandler);
        // Once destroyed, the handler is taken off the application and its looper no longer takes
        // messages, so sending fails, and the thread count returns to where it started.
        assertFalse(refresh.sendEmptyMessage(7));
        Host.await(() -> refreshThreads() == threads);
    }

    @Test
    public void planAndPushFollowSignIn() throws Exception {
        SharedPreferences plan = Host.app().getSharedPreferences("user_plan", Context.MODE_PRIVATE);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Host.idle();
        // Signed out, no plan is stored and no push account is bound.
        assertTrue(plan.getAll().isEmpty());
        assertNull(XGPushManager.getAccount());

        Host.signIn(SHARE_MEDIA.QQ, "q1", "Qian");
        // The plan's start is given in seconds, here 4 days ago, which makes today day 5.
        PlankServer.setPlan("q1", System.currentTimeMillis() / 1000 - 4 * 86400, "0");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Host.await(() -> plan.contains("user_plan_style"));
        assertEquals("0", plan.getString("user_plan_style", null));
        assertEquals(4, plan.getInt("user_plan_maxcount", 0)); // day 5 of the "0" plan
        assertEquals(45000, plan.getLong("user_plan_maxtime", 0));
        // After sign-in, the push account is the user's object id.
        assertEquals(LoginManager.getInstance().getObjectId(), XGPushManager.getAccount());
    }

    @Test
    public void pushedCommentOpensItsThread() throws Exception {
        PlankServer.addUser("o1", "Ann", null, 2);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/index.php?m=plank&c=post").openConnection();
        c.setDoOutput(true);
        // Posting as the added user creates a thread on the server, whose tid the push below
        // refers to.
        c.getOutputStream().write("openid=o1&atc_title=Hello".getBytes());
        assertEquals(200, c.getResponseCode());
        String tid = PlankServer.threads().get(0).tid;

        Intent launch = new Intent(Host.app(), MainTabActivity.class)
                .putExtra("messageCustomContent", "{\"showtype\":1,\"tweetid\":\"" + tid + "\",\"index\":3}");
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        // The pushed launch opens the community tab and then starts MaopaoDetailActivity_ with the
        // index and a thread object carrying the tid.
        assertEquals(2, tab(m));
        Intent[] got = new Intent[1];
        Host.await(() -> (got[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        is(MaopaoDetailActivity_.class, got[0]);
        assertEquals(3, got[0].getIntExtra("index", 0));
        assertEquals(tid, ((Maopao.MaopaoObject) got[0].getSerializableExtra("mMaopaoObject")).id);
        Activity d = Robolectric.buildActivity(MaopaoDetailActivity_.class, got[0]).setup().get();
        // The detail screen's web view loads a page whose query has the thread's tid.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl().contains("&tid=" + tid + "&"));
        // a push of no known kind opens the tabs all the same, on the community tab as any extras do
        launch.putExtra("messageCustomContent", "{\"showtype\":9}");
        assertEquals(2, tab(Robolectric.buildActivity(MainTabActivity.class, launch).setup().get()));
    }

    @Test
    public void userCenterTab() throws Exception {
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        radio(m, 3);
        TextView name = m.findViewById(R.id.user_center_nickname);
        // Signed out, the name shows the sign-in label and the plan entry leads to LoginActivity.
        assertEquals("登录", name.getText().toString());
        is(LoginActivity.class, click(m, R.id.user_center_menu_plan));
        m.findViewById(R.id.user_center_head_layout).performClick();
        // Primes the social controller so that the sign-in button below completes with this
        // account.
        SocialController.setAccount(SHARE_MEDIA.QQ, "q1", "Qian", "http://img.example/q1");
        Host.nextActivity().findViewById(R.id.login_btn_qq).performClick();
        // Signing in happens in another activity, so the test waits for the tab's name to update.
        Host.await(() -> name.getText().toString().equals("Qian"));
        String uid = LoginManager.getInstance().getObjectId();

        // Signed in, the profile, posts and plan entries each pass the user's object id: as
        // globalKey, as id, or in the plan page's path.
        assertEquals(uid, is(UserDetailActivity_.class, click(m, R.id.user_center_head_layout)).getStringExtra("globalKey"));
        assertEquals(uid, is(UserPostsList.class, click(m, R.id.user_center_menu_posts)).getStringExtra("id"));
        assertTrue(url(is(PlanWebView.class, click(m, R.id.user_center_menu_plan))).endsWith("/Plank/plan/" + uid + ".html"));
        assertTrue(url(click(m, R.id.user_center_menu_video)).endsWith("/Plank/About/video"));
        assertTrue(url(click(m, R.id.user_center_menu_about)).endsWith("/recommend/rec.html"));
        // The group entry copies the group number to the clipboard and confirms it with a toast.
        click(m, R.id.qqun_click);
        assertEquals("QQ群号已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager cb = m.getSystemService(ClipboardManager.class);
        assertEquals("100000001", cb.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
