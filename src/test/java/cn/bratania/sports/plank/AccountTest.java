/*
 * Robolectric tests that drive LoginActivity, UserCenter, Setting and WxBindActivity through
 * clicks and check the results on both sides: the app state (LoginManager, the saved account,
 * preferences, toasts), the records in PlankServer and the XGPushManager push account. The helpers
 * click a view, call Host.idle and then read the next activity start from the application shadow;
 * is asserts the target class and url reads the "url" extra.
 */
package cn.bratania.sports.plank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import cn.bratania.sports.plank.activitys.*;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.AccountInfo;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;

import server.PlankServer;

/** Sign-in, the user center activity, settings and the WeChat bind. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, calling reset before the server is started.
        Host.reset();
        Host.startServer();
    }

    /** Clicks a view and returns the activity start it asked for, or null. */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets posted work run before the started intent is read.
        Host.idle();
        // getNextStartedActivity removes the intent it returns, so each click sees only its own
        // start, or null when none happened.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    static Intent is(Class<?> c, Intent i) {
        // Checks the target class and returns the intent so that the call can be nested; a null
        // intent fails with an exception here.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String url(Intent i) {
        return i.getStringExtra("url");
    }

    static boolean logged(String tag, String msg) {
        // Matches by prefix, so only the start of the log message must equal msg.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(msg));
    }

    @Test
    public void qqSignInRegistersWithServer() throws Exception {
        // Sets the QQ account the next sign-in should report; the assertions below expect these
        // exact values on the server.
        SocialController.setAccount(SHARE_MEDIA.QQ, "q1", "Qian", "http://img.example/q1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_qq).performClick();
        // Sign-in completes asynchronously, so the test waits until the activity finishes instead
        // of idling once.
        Host.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        PlankServer.User u = PlankServer.user("q1");
        assertEquals(2, u.type);
        assertEquals("Qian", u.name);
        assertEquals("http://img.example/q1", u.headUrl);
        // The uid assigned by the server must be both the LoginManager object id and the push
        // account.
        assertEquals(u.uid, LoginManager.getInstance().getObjectId());
        assertEquals(u.uid, XGPushManager.getAccount());
    }

    @Test
    public void platformTypesAndCancelledSignIn() throws Exception {
        // Pairs each platform with its expected type code: Sina 1, QQ 2, WeChat 3.
        Object[][] cases = {{SHARE_MEDIA.QQ, 2}, {SHARE_MEDIA.SINA, 1}, {SHARE_MEDIA.WEIXIN, 3}};
        for (Object[] c : cases) {
            // Using the code in the id keeps the three server users apart: "id2", "id1", "id3".
            Host.signIn((SHARE_MEDIA) c[0], "id" + c[1], "n");
            assertEquals(c[1], PlankServer.user("id" + c[1]).type);
            assertEquals(c[1], LoginManager.getInstance().getCurUserInfo().getType());
            // Logging out between cases means each sign-in starts signed out.
            LoginManager.getInstance().logout();
        }
        // A null Sina account must make sign-in fail: the failure toast appears, no user is signed
        // in and the login screen stays open.
        SocialController.setAccount(SHARE_MEDIA.SINA, null, null, null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_btn_sina);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void userCenterMenu() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Qian");
        Activity uc = Robolectric.buildActivity(UserCenter.class).setup().get();
        assertEquals("Qian", ((TextView) uc.findViewById(R.id.user_center_nickname)).getText().toString());
        is(UserPostsList.class, click(uc, R.id.user_center_menu_posts));
        // The plan URL carries the QQ id as openid, not the server uid.
        assertTrue(url(is(PlanWebView.class, click(uc, R.id.user_center_menu_plan))).endsWith("c=read&tid=2&fid=2&openid=q1"));
        Intent prize = is(LocalWebView.class, click(uc, R.id.user_center_menu_prize));
        // The head image URL is passed as a percent-encoded query value.
        assertTrue(url(prize).endsWith("uid=q1&imgUrl=http%3A%2F%2Fimages.cdn.example%2Fhead%2Fq1"));
        assertTrue(prize.getStringExtra("shareUrl").endsWith("a=weixin&uid=q1"));
        assertTrue(url(click(uc, R.id.user_center_menu_video)).endsWith("/Plank/About/video"));
        assertTrue(url(click(uc, R.id.user_center_menu_about)).endsWith("/recommend/rec.html"));
        is(Setting.class, click(uc, R.id.user_center_menu_setting));
        click(uc, R.id.user_center_menu_suggest);
        // Suggest starts no activity that is checked here; the feedback call is checked only
        // through the log.
        assertTrue(logged("FeedbackAgent", "startFeedbackActivity"));
    }

    @Test
    public void userCenterGuardsLoginAndNetwork() throws Exception {
        // Nobody is signed in, so every guarded item must open LoginActivity instead.
        Activity uc = Robolectric.buildActivity(UserCenter.class).setup().get();
        for (int id : new int[]{R.id.user_center_head_layout, R.id.user_center_menu_posts, R.id.user_center_menu_prize}) {
            is(LoginActivity.class, click(uc, id));
        }
        // With no active network, the web items start nothing and show the network toast instead.
        shadowOf((ConnectivityManager) uc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.user_center_menu_plan, R.id.user_center_menu_video, R.id.user_center_menu_about}) {
            assertNull(click(uc, id));
            assertEquals("网络连接不正常，请检查网络", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void settingsSwitchesVersionUpdateAboutAndSignOut() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Qian");
        Activity s = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals("V1.0", ((TextView) s.findViewById(R.id.setting_version)).getText().toString());
        CheckBox sound = s.findViewById(R.id.setting_sound_tip), push = s.findViewById(R.id.setting_push_tip);
        // Both switches default to on.
        assertTrue(sound.isChecked() && push.isChecked());
        sound.performClick();
        push.performClick();
        // Turning push off clears the push account at once.
        assertNull(XGPushManager.getAccount());
        // A fresh Setting screen must read the saved switch states, not the ones kept in memory.
        Activity s2 = Robolectric.buildActivity(Setting.class).setup().get();
        assertFalse(((CheckBox) s2.findViewById(R.id.setting_sound_tip)).isChecked());
        assertFalse(((CheckBox) s2.findViewById(R.id.setting_push_tip)).isChecked());
        // Turning push back on from the second screen restores the account to the user's object
        // id.
        click(s2, R.id.setting_push_tip);
        assertEquals(LoginManager.getInstance().getObjectId(), XGPushManager.getAccount());
        assertTrue(url(click(s, R.id.setting_aboutus)).endsWith("/html5/AboutUs.html"));
        click(s, R.id.setting_check_new_version);
        assertTrue(logged("UmengUpdateAgent", "forceUpdate"));

        // Seeds a plan preference so that the test can prove sign-out clears the user_plan file.
        s.getSharedPreferences("user_plan", Context.MODE_PRIVATE).edit().putString("user_plan_style", "0").commit();
        click(s, R.id.setting_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
        // The first dialog is dismissed without signing out, so the user is still signed in.
        assertTrue(LoginManager.getInstance().isLogin());
        click(s, R.id.setting_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the sign-out work run before the state is checked.
        Host.idle();
        assertFalse(LoginManager.getInstance().isLogin());
        assertTrue(s.getSharedPreferences("user_plan", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(XGPushManager.getAccount());
        assertEquals("", MainApplication.sUserObject.global_key); // the empty account, saved
        // The empty account written at sign-out is what AccountInfo loads afterwards.
        assertEquals("", AccountInfo.loadAccount(s).global_key);
        assertEquals("成功退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        // Once signed out, a new Setting screen hides the logout button.
        assertEquals(View.GONE, Robolectric.buildActivity(Setting.class).setup().get()
                .findViewById(R.id.setting_logout).getVisibility());
    }

    @Test
    public void wechatBindOpensFriendsPk() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Qian");
        Activity w = Robolectric.buildActivity(WxBindActivity.class).setup().get();
        click(w, R.id.bind_wx);
        // Before a WeChat account is set, binding fails with the cancelled message, and the
        // progress dialog is dismissed.
        assertEquals("失败123 :授权取消", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertFalse(w.isFinishing() || LoginManager.getInstance().hasWxBing());
        // With a WeChat account set, the same click now has to succeed.
        SocialController.setAccount(SHARE_MEDIA.WEIXIN, "wx9", "Wei", "http://img.example/wx9");
        w.findViewById(R.id.bind_wx).performClick();
        Host.await(w::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        Intent pk = is(PKListWebView.class, shadowOf(Host.app()).getNextStartedActivity());
        // The friends PK page opens with uid=1 in its URL, not the QQ id.
        assertTrue(url(pk).endsWith("/plugin.php?id=plank_wechat:friendPk&uid=1"));
    }
}
