package cn.bratania.sports.plank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.PlankServer;

/** The host's part, for the tests and the start: the server replacement, the looper, started activities and services. */
public final class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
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
