package cn.bratania.sports.plank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.bratania.sports.plank.activitys.LoginActivity;
import cn.bratania.sports.plank.login.LoginManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocialController;

import server.PlankServer;

/** The host's part, for the tests and the start: the server replacement, the looper, started activities and services. */
public final class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Static state of the app and the stand-ins that would otherwise outlive a test's application. */
    private static final String[] STATE = {
            "cn.bratania.sports.plank.score.DataHelper#db",
            "cn.bratania.sports.plank.controllers.PlanConfig#single",
            "cn.bratania.sports.plank.helper.SettingHelper#single",
            "cn.bratania.sports.plank.utils.ExerciseIntensityUtil#mUtil",
            "cn.bratania.sports.plank.service.CountTimerService#mService",
            "cn.bratania.sports.plank.service.CountTimerService#countTimerLinstener",
            "cn.bratania.sports.plank.service.CountTimerService#countDownTimerLinstener",
            "cn.bratania.sports.plank.service.AyncDataService#hasStart",
            "cn.bratania.sports.plank.service.AyncDataService#offset",
            "cn.bratania.sports.plank.fragment.CountTimerFragment#countTimerFragment",
            "cn.bratania.sports.plank.fragment.CountDownTimerFragment#countDownTimerFragment",
            "cn.bratania.sports.plank.fragment.CountDownTimerFragment#hasPressed",
            "cn.bratania.sports.plank.fragment.MyRecordsFragment#myRecordsFragment",
            "cn.bratania.sports.plank.activitys.MainActivity#isExit",
            "cn.bratania.sports.plank.app.MainApplication#fromPlanWebView",
            "cn.bratania.sports.plank.utils.UIEvent#instance.handlers",
            "com.umeng.socialize.controller.SocialController#sAccounts",
            "com.umeng.socialize.controller.SocialController#sLastShare",
            "com.tencent.android.tpush.XGPushManager#account"};

    private Host() {
    }

    /** Puts the app's static state back as at a process start; call first in each test. */
    public static void reset() throws Exception {
        services.clear();
        for (String s : STATE) {
            String[] path = s.split("#")[1].split("\\.");
            Object owner = null;
            Field f = Class.forName(s.split("#")[0]).getDeclaredField(path[0]);
            if (path.length > 1) {
                f.setAccessible(true);
                owner = f.get(null);
                f = owner.getClass().getDeclaredField(path[1]);
            }
            f.setAccessible(true);
            Object v = f.get(owner);
            if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (f.getType() == Boolean.class || f.getType() == boolean.class) {
                f.set(owner, Boolean.FALSE);
            } else {
                f.set(owner, f.getType() == int.class ? (Object) 0 : null);
            }
        }
    }

    /** Signs in through LoginActivity with the platform account the stand-in returns, and waits for the server's uid. */
    public static void signIn(SHARE_MEDIA media, String id, String name) throws Exception {
        SocialController.setAccount(media, id, name, "http://images.cdn.example/head/" + id);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(media == SHARE_MEDIA.QQ ? R.id.login_btn_qq
                : media == SHARE_MEDIA.SINA ? R.id.login_btn_sina : R.id.login_btn_weixin).performClick();
        await(() -> LoginManager.getInstance().isLogin());
    }

    /** Starts the server replacement (once per JVM) with empty data. */
    public static void startServer() throws Exception {
        PlankServer.start();
        PlankServer.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds: HTTP answers come from a thread pool. Fails after 10 s. */
    public static void await(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the next activity the app asked for and returns it, or null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs each service start the app asked for, on one instance per service class, as a device would. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null || c.get().getApplication() != app()) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
