/*
 * Runs the app's launch path once under Robolectric and saves a picture of where it lands. With
 * the publisher server started, it launches MainActivity from the launcher intent. It then
 * advances the main looper so the splash can run its delayed routing and sync, and polls for the
 * activity the splash starts. That activity is built from the started intent and given time to
 * load, and its window is drawn into target/start-screen.png. The server is stopped in finally,
 * even when the splash starts nothing.
 */
package com.galsatix.emagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import publisher.PublisherServer;

/**
 * The README's start command: with the publisher's API stand-in running, it launches MainActivity
 * under Robolectric as the launcher intent does, lets the splash run and sync, opens the screen
 * the splash starts and saves it as target/start-screen.png for a person to look at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server has to be up before MainActivity is built, since the splash syncs as soon as
        // it runs.
        PublisherServer publisher = PublisherServer.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            Robolectric.buildActivity(MainActivity.class, launch).setup();
            // Advancing the clock by five seconds runs posts that were delayed on the main looper;
            // idle() on its own runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = null;
            // Polls every 20 ms for up to 20 seconds, because answers arrive on other threads and
            // post back to the main looper. The loop ends as soon as a started intent is recorded.
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash opened no screen");
            }
            // Robolectric only records the start, so the screen class is read from the intent's
            // component and built with that same intent, which keeps its extras.
            Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
            // A fixed two seconds of idling gives the screen's network and image callbacks time to
            // land before drawing.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = screen.getWindow().getDecorView();
            // The decor view has its size from setup's layout, so a bitmap of that size captures
            // the whole window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("After the splash: " + screenClass.getSimpleName() + ", saved as " + png.getAbsolutePath());
        } finally {
            publisher.stop();
        }
    }
}
