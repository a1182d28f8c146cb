package com.galsatix.emagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import publisher.PublisherServer;

/**
 * Starts the publisher's API stand-in with fresh data for each test, and the app's common steps.
 * Images decode for real, as the screens decode the pages and covers they store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    static final String EMAIL = "reader@example.com";
    static final String PASSWORD = "secret123";

    PublisherServer publisher;
    Application app;

    @Before
    public void startPublisher() throws Exception {
        app = RuntimeEnvironment.getApplication();
        publisher = PublisherServer.start();
    }

    @After
    public void stopPublisher() {
        publisher.stop();
    }

    /** Idles the main looper, where Retrofit, AsyncTask and Ion deliver, until done holds. */
    void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while, for calls whose answer changes nothing visible. */
    void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    Intent waitForStart(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Runs the splash until it routes: the sync fills the database. */
    Intent splash() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Logs in through the login screen. */
    void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, EMAIL);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitForStart(HomeActivity.class);
    }

    /** Syncs, then opens the three screens that have the menu, on a paid issue. */
    Activity[] screens() {
        splash();
        Intent issue = new Intent(app, MagazineView.class).putExtra("m_id", "4").putExtra("m_title", "Mountain Trails");
        return new Activity[]{
                Robolectric.buildActivity(HomeActivity.class).setup().get(),
                Robolectric.buildActivity(MagazineView.class, issue).setup().get(),
                Robolectric.buildActivity(BuyMagazineView.class, issue).setup().get()};
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String text(int id) {
        return app.getString(id);
    }

    /** The texts of the latest dialog: title, message and its view's texts. */
    static String dialogText() {
        StringBuilder text = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The colour at the centre of what an image view shows, laid out at 120x160. */
    static int shown(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 160);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(60, 80);
    }

    /** The colour of one of the publisher's images, each one solid colour. */
    static int colour(String name) {
        return BitmapFactory.decodeFile("stubs/publisher/uploads/" + name).getPixel(60, 80);
    }

    int placeholder() {
        return BitmapFactory.decodeResource(app.getResources(), R.drawable.placeholder).getPixel(30, 40);
    }

    File stored(String name) {
        return AppUtils.getFilePath(app, "uploads", name);
    }
}
