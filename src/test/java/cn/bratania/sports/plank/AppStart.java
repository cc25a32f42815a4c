/*
 * Walks the app's first-run path under Robolectric on a fixed 360x640dp xxhdpi screen with native
 * graphics, and saves a PNG of each activity it reaches. start opens the welcome screen and lets
 * one second of main-looper time pass so it can hand off. follow then starts each activity the app
 * asked for, running any requested services and idling before each shot. Pictures are named by the
 * activity's simple class name, so a second visit to the same class overwrites the earlier file.
 */
package cn.bratania.sports.plank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.bratania.sports.plank.activitys.welcome.WelcomeActivity;

/** The start: launches the app under Robolectric and writes each screen it reaches to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startServer();
        shot(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // One simulated second lets the welcome screen's delayed work run and ask for the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity guide = follow();
        // a person swipes to the last page of the guide and taps "go"
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        Host.idle();
        guide.findViewById(R.id.go).performClick();
        follow();
    }

    /** Starts what the app asked the host for, shooting each screen; returns the first activity started. */
    private Activity follow() throws Exception {
        Activity first = null;
        Activity a;
        while ((a = Host.nextActivity()) != null) {
            Host.runServices();
            Host.idle();
            shot(a);
            // Keeps the first activity started, so start gets the guide and not a screen the guide
            // opened later.
            first = first == null ? a : first;
        }
        return first;
    }

    private void shot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A bare class name means two activities of the same class write to one file.
        String name = a.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> target/screens/" + name + ".png");
    }
}
