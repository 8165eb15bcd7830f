/*
 * Runs under the Robolectric test runner to launch the app as a device would and save a picture of
 * its screen. It starts the StandInServer from a seed file, grants the start permissions, resolves
 * the package's launch intent to an activity class, and builds that class through its full
 * lifecycle. It then advances the main looper in 100 ms steps, building each newly started
 * activity so the latest becomes the top one. Finally it draws that activity's decor view into a
 * bitmap and writes it as PNG.
 */
package com.brasavel.capsule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brasavel.capsule.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: it starts the stand-in server, boots the app from its
 * manifest (the Application, then the LAUNCHER activity), runs the main looper for a few seconds
 * of app time, follows the screens that the app starts, and writes target/start.png.
 * -Dseed=FILE names the seed (stubs/seed.json by default), -Dseconds=N the app time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer(System.getProperty("seed", "stubs/seed.json"));
        TestSupport.grantPermissions();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity top = Robolectric.buildActivity(cls, launch).setup().get();
        int seconds = Integer.getInteger("seconds", 5);
        // Runs seconds × 10 steps of 100 ms each; the default 5 gives 50 steps. The short real
        // sleep gives background threads time to post network replies to the looper.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // Each call takes at most one started intent off the queue; intents without a
            // component are skipped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                top = Robolectric.buildActivity(c, next).setup().get();
            }
        }
        View root = top.getWindow().getDecorView();
        // Native graphics mode makes the draw produce real pixels; the decor view has its size
        // from the setup above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + top.getClass().getSimpleName() + " written to target/start.png");
        server.stop();
    }
}
