package cn.bratania.sports.plank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import java.lang.reflect.Method;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import cn.bratania.sports.plank.activitys.*;
import cn.bratania.sports.plank.activitys.bbs.BBSDetailActivity;
import cn.bratania.sports.plank.app.MainApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;

/** The web screens and their bratania:// actions, the photo preview, and the rules of the web protocols. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.startServer();
    }

    /** The page follows a link (' stands for "), and the screen's WebViewClient decides. */
    static boolean go(Activity a, String url) {
        WebView w = a.findViewById(R.id.webview);
        // Tests write the JSON with single quotes so it fits in Java strings. true means the
        // client handled the link itself; false lets the WebView load it.
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url.replace('\'', '"'));
    }

    static String next(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call gives
        // the next start, or null when none is left.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName() + " " + i.getStringExtra("url");
    }

    static <T extends Activity> T open(Class<T> c, String url) {
        // Every screen gets a "url" extra and a "tid" extra of "1"; open(BBSDetailActivity.class,
        // null) passes a null url.
        return Robolectric.buildActivity(c, new Intent().putExtra("url", url).putExtra("tid", "1")).setup().get();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void localWebViewSharesThePrizePage() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        // The user signs in before the click, so the prize menu opens the local web screen with
        // its share button.
        Robolectric.buildActivity(UserCenter.class).setup().get().findViewById(R.id.user_center_menu_prize).performClick();
        Activity web = Host.nextActivity();
        assertEquals(View.VISIBLE, shown(web, R.id.right_btn));
        web.findViewById(R.id.right_btn).performClick();
        SocialController.Share s = SocialController.getLastShare();
        assertEquals("#挑战Plank#你运动，我给钱，快来挑战plank赢取示例赞助商奖金吧", s.title);
        // The shared address carries the signed-in user's openid as uid.
        assertEquals("http://203.0.113.10:8002/index.php?m=PlankApi&a=weixin&uid=q1", s.url);
    }

    @Test
    public void planWebViewActions() throws Exception {
        Activity p = open(PlanWebView.class, "http://forum.sports-app.example/index.php?m=plank&c=read&tid=2&fid=2&openid=0");
        assertTrue(go(p, "bratania://{'type':'show_titlebar','params':{'titlebar_visible':'hide',"
                + "'title':{'visible':'show','from':'local','text':'%E8%AE%A1%E5%88%92'}}}"));
        // show_titlebar with titlebar_visible "hide" hides the header bar, and the percent-encoded
        // title text is shown decoded.
        assertEquals(View.GONE, shown(p, R.id.head_ly));
        assertEquals("计划", ((TextView) p.findViewById(R.id.title)).getText().toString());
        go(p, "bratania://{'type':'jump','url':'http://forum.sports-app.example/p2'}");
        assertEquals(".activitys.PlanWebView http://forum.sports-app.example/p2", next(p));
        go(p, "bratania://{'type':'login'}");
        // The login action starts LoginActivity for a result. Once the user signs in and the
        // result is OK, the page reloads with openid=0 replaced by the user's openid.
        ShadowActivity.IntentForResult login = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        shadowOf(p).receiveResult(login.intent, Activity.RESULT_OK, null);
        WebView w = p.findViewById(R.id.webview);
        assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("read&tid=2&fid=2&openid=q1"));

        // time is the current time in seconds, so the plan starts on day 1.
        go(p, "bratania://{'type':'startplan','params':{'style':'0','time':" + System.currentTimeMillis() / 1000 + "}}");
        SharedPreferences plan = p.getSharedPreferences("user_plan", Context.MODE_PRIVATE);
        assertEquals("0", plan.getString("user_plan_style", null));
        assertEquals(3, plan.getInt("user_plan_maxcount", 0)); // day 1 of style 0: 3 x 20 s
        assertEquals(20000, plan.getLong("user_plan_maxtime", 0));
        // startplan finishes the web screen, sets MainApplication.fromPlanWebView and starts
        // MainTabActivity with no url extra.
        assertTrue(p.isFinishing() && MainApplication.fromPlanWebView);
        assertEquals(".MainTabActivity null", next(p));
    }

    @Test
    public void pkListWebViewActions() throws Exception {
        Host.signIn(SHARE_MEDIA.QQ, "q1", "Ann");
        SocialController.setAccount(SHARE_MEDIA.WEIXIN, "wx1", "Ann", null);
        Activity bind = Robolectric.buildActivity(WxBindActivity.class).setup().get();
        bind.findViewById(R.id.bind_wx).performClick();
        // Binding runs off the main thread, so the test waits until the bind screen finishes; the
        // screen it starts is PKListWebView.
        Host.await(bind::isFinishing);
        Activity pk = Host.nextActivity();
        assertTrue(go(pk, "bratania://{'type':'wx_challenge'}"));
        SocialController.Share s = SocialController.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, s.platform);
        // objectId is the uid that the server gives the user q1.
        assertEquals("http://forum.app.example/plugin.php?id=plank_wechat:pk&uid=1&objectId="
                + server.PlankServer.user("q1").uid, s.url);
        // On this screen jump reads a relative url from "param", and the new PKListWebView
        // resolves it against the forum host.
        go(pk, "bratania://{'type':'jump','param':{'url':'plugin.php?id=x'}}");
        assertEquals(".activitys.PKListWebView http://forum.app.example/plugin.php?id=x", next(pk));
        go(pk, "bratania://{'type':'show_titlebar','params':{'titlebar_visible':'hide'}}");
        assertEquals(View.GONE, shown(pk, R.id.head_ly));
    }

    @Test
    public void threadImageOpensPreviewWhosePagesMoveTheDots() throws Exception {
        Activity d = open(BBSDetailActivity.class, null);
        Object bridge = shadowOf((WebView) d.findViewById(R.id.webview)).getJavascriptInterface("imagelistner");
        Method m = bridge.getClass().getMethod("openImage", String.class, String.class);
        // getMethod finds only public methods; setAccessible still lets the call through if the
        // bridge's own class is not public.
        m.setAccessible(true);
        String u = "http://images.cdn.example/";
        // openImage takes every image address joined by '|' and the address that was tapped, here
        // the second one.
        m.invoke(bridge, u + "a|" + u + "b|" + u + "c", u + "b");
        PhotoPreview pv = Host.nextActivity();
        ViewPager pager = pv.findViewById(R.id.photoview_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The dot of the current page is off and the others are on, so page 1 of 3 gives "+-+".
        assertEquals("+-+", dots(pv));
        pager.setCurrentItem(2);
        assertEquals("++-", dots(pv));
    }

    /** The dots, + on and - off (the current page's). */
    static String dots(Activity a) {
        ViewGroup g = a.findViewById(R.id.photoview_pager_dot);
        String s = "";
        // Each child of the dot row adds one character: + when enabled, - when not.
        for (int i = 0; i < g.getChildCount(); i++) s += g.getChildAt(i).isEnabled() ? "+" : "-";
        return s;
    }

    @Test
    public void protocolRulesBadJsonUnknownTypesAndPlainLinks() throws Exception {
        Activity d = open(BBSDetailActivity.class, null); // URLAction, on the thread page
        // A plain http link returns false, so the WebView loads it itself.
        assertFalse(go(d, "http://forum.example/index.php?m=plank&c=read&tid=2"));
        // Broken JSON and an unknown type are still consumed (true) but start nothing.
        assertTrue(go(d, "bratania://{bad") && go(d, "bratania://{'type':'nope'}"));
        assertNull(next(d));
        assertTrue(go(d, "bratania://{'type':'unlogin'}"));
        assertEquals(".activitys.LoginActivity null", next(d));
        d.findViewById(R.id.right_btn).performClick(); // an action link leaves the page's address
        assertEquals("http://forum.example/index.php?m=plank&c=read&tid=2&share=1", SocialController.getLastShare().url);
        assertFalse(d.isFinishing());
        // frame_finish closes the screen that received it.
        go(d, "bratania://{'type':'frame_finish'}");
        assertTrue(d.isFinishing());

        // PlanWebView: only the plan thread (tid=1) keeps the stored plan and shows the share button
        Activity p = open(PlanWebView.class, "http://forum.sports-app.example/x");
        SharedPreferences plan = p.getSharedPreferences("user_plan", Context.MODE_PRIVATE);
        plan.edit().putString("user_plan_style", "0").commit();
        // The plan thread is the tid=1 page: it shows the share button and leaves the stored style
        // as it was.
        assertFalse(go(p, "http://forum.sports-app.example/index.php?m=plank&c=read&tid=1&fid=2&openid=0"));
        assertEquals(View.VISIBLE, shown(p, R.id.button_right));
        assertEquals("0", plan.getString("user_plan_style", null));
        p.findViewById(R.id.button_right).performClick(); // signed out: no openid
        assertTrue(SocialController.getLastShare().url.endsWith("c=like&a=show&openid="));
        // Any other page hides the share button and removes the stored plan style.
        assertFalse(go(p, "http://forum.sports-app.example/other"));
        assertEquals(View.GONE, shown(p, R.id.button_right));
        assertNull(plan.getString("user_plan_style", null));
        plan.edit().putString("user_plan_style", "1").commit();
        // An incomplete startplan or jump is consumed like broken JSON and changes no stored
        // value.
        for (String bad : new String[] {"{bad", "{'type':'startplan'}", "{'type':'nope'}", "{'type':'jump'}"}) {
            assertTrue(go(p, "bratania://" + bad));
        }
        assertEquals("1", plan.getString("user_plan_style", null));
        assertNull(next(p));
        assertFalse(p.isFinishing());
        go(p, "bratania://{'type':'frame_finish'}");
        assertTrue(p.isFinishing());

        // PKListWebView: the challenge page alone shows the share button
        Activity pk = open(PKListWebView.class, "http://forum.app.example/plugin.php?id=plank_wechat:process");
        // File access is switched off in this screen's WebView settings.
        assertFalse(((WebView) pk.findViewById(R.id.webview)).getSettings().getAllowFileAccess());
        assertEquals(View.VISIBLE, shown(pk, R.id.button_right));
        // the page hands its share text to window.handler.show, which a page can call only when marked
        Object handler = shadowOf((WebView) pk.findViewById(R.id.webview)).getJavascriptInterface("handler");
        Method show = handler.getClass().getMethod("show", String.class);
        show.setAccessible(true);
        assertNotNull(show.getAnnotation(JavascriptInterface.class));
        // show is called as page script would call it, and the text it stores becomes the text of
        // the next share.
        show.invoke(handler, "I planked 90 s");
        pk.findViewById(R.id.button_right).performClick();
        assertEquals("I planked 90 s", SocialController.getLastShare().text);
        // Leaving the challenge page hides the share button again.
        assertFalse(go(pk, "http://forum.app.example/other"));
        assertEquals(View.GONE, shown(pk, R.id.button_right));
    }
}
