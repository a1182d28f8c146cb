/*
 * Tests the home screen after the splash's sync has filled the database. The year spinner and the
 * grid are read through their adapters. Clicks on grid items record the activity the home screen
 * starts, which depends on whether the issue is free, whether the user is logged in and which
 * payments are stored for it. Other tests cover the stored-year fallback, removing an issue's
 * stored pages, and the back key on home and on the screens that return to it.
 */
package com.galsatix.emagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

public class HomeTest extends AppTestBase {

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Builds a fresh item view from the grid's adapter, so the check does not need the grid to
     * have laid out its children.
     */
    private static String item(HomeActivity home, int position, int view) {
        GridView grid = (GridView) home.findViewById(R.id.image_gridview);
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(view)).getText().toString();
    }

    /**
     * performItemClick calls the item listener directly, with no layout or touch, and only records
     * the started intent.
     */
    private static Intent click(HomeActivity home, int position) {
        GridView grid = (GridView) home.findViewById(R.id.image_gridview);
        grid.performItemClick(grid, position, position);
        return home.getIntent();
    }

    @Test
    public void gridShowsTheChosenYearsMagazines() {
        splash();
        // The spinner's adapter is captured after create and before start, so the years from the
        // database can be told apart from those that arrive later from the server.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        Spinner years = (Spinner) home.findViewById(R.id.spinner_year);
        Adapter local = years.getAdapter();
        controller.start().resume().visible();
        // The first adapter offers two years from the synced database, with 2026 selected and its
        // two issues listed.
        assertEquals(2, local.getCount());
        assertEquals("2026", years.getSelectedItem());
        assertEquals(2, ((GridView) home.findViewById(R.id.image_gridview)).getAdapter().getCount());
        assertEquals("Ocean Life", item(home, 0, R.id.tv_title));
        assertEquals("Free", item(home, 0, R.id.tv_amount));
        assertEquals("Mountain Trails", item(home, 1, R.id.tv_title));
        assertEquals("99.00", item(home, 1, R.id.tv_amount));
        assertEquals("Rating: 3.0", item(home, 0, R.id.tv_rating));
        GridView grid = (GridView) home.findViewById(R.id.image_gridview);
        ImageView cover = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_cover);
        // The cover fades in over the placeholder as the clock goes on.
        waitFor(() -> {
            // Advancing the clock in 100 ms steps drives the fade; the wait ends once the centre
            // pixel matches the cover's solid colour.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(cover) == colour("cover_3.png");
        });

        // The server's year list replaces the adapter later, and selecting its first entry, 2025,
        // reloads the grid with that year's issues.
        waitFor(() -> years.getAdapter() != local);
        assertEquals("2025", years.getAdapter().getItem(0));
        years.setSelection(0);
        assertEquals("Spring Gardens", item(home, 0, R.id.tv_title));
        assertEquals("City Lights", item(home, 1, R.id.tv_title));
    }

    @Test
    public void yearFallsBackToTheLastStoredYear() {
        // With the server failing the years stay those of the database.
        publisher.failing = true;
        HomeActivity empty = home();
        settle();
        // With nothing stored, selectedYear stays 0.
        assertEquals(0, empty.selectedYear);

        MagazineDatabase db = new MagazineDatabase(app);
        // With stored years 2001 and 2000 and neither being the current year, the screen picks
        // 2001 and lists its issue.
        db.insertMagazine(7, "Old", "", "c.png", "May", "2001", 0, 0, 1, "Free", "0", "0", 0, 0, 0, 0, 0);
        db.insertMagazine(8, "Older", "", "c.png", "May", "2000", 0, 0, 1, "Free", "0", "0", 0, 0, 0, 0, 0);
        db.close();
        HomeActivity home = home();
        assertEquals(2001, home.selectedYear);
        assertEquals("Old", item(home, 0, R.id.tv_title));

        db = new MagazineDatabase(app);
        // Once the current calendar year has a stored issue, that year is chosen ahead of the
        // older ones.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        db.insertMagazine(9, "Now", "", "c.png", "May", String.valueOf(thisYear), 0, 0, 1, "Free", "0", "0", 0, 0, 0, 0, 0);
        db.close();
        assertEquals(thisYear, home().selectedYear);
    }

    @Test
    public void openingAMagazineDependsOnTypeAndLogin() {
        splash();
        HomeActivity home = home();
        click(home, 0);
        // A free issue opens at once with its id and title, and its cover is saved under uploads.
        Intent free = waitForStart(MagazineView.class);
        assertEquals("3", free.getStringExtra("m_id"));
        assertEquals("Ocean Life", free.getStringExtra("m_title"));
        waitFor(() -> stored("cover_3.png").length() > 0);

        click(home, 1);
        // A paid issue opened while logged out goes to login with the reason and the issue id.
        Intent login = waitForStart(LoginActivity.class);
        assertEquals("To View this magazine please Login/Register.", login.getStringExtra("message"));
        assertEquals("4", login.getStringExtra("m_id"));

        logIn();
        click(home(), 1);
        // When logged in but with no purchase, the paid issue opens the buy screen.
        assertEquals("4", waitForStart(BuyMagazineView.class).getStringExtra("m_id"));
    }

    @Test
    public void onlyExactlyOnePurchaseOpensAPaidIssue() {
        splash();
        logIn();
        String device = app.getSharedPreferences("log_session", 0).getString("device_id", "0");
        MagazineDatabase db = new MagazineDatabase(app);
        // Inserting the same payment twice with id 1 still lets issue 4 open in MagazineView.
        db.insertPayment(1, 4, 99f, 0, "Test Reader", "card", "success", "T1", device, EMAIL);
        db.insertPayment(1, 4, 99f, 0, "Test Reader", "card", "success", "T1", device, EMAIL);
        db.close();
        HomeActivity home = home();
        click(home, 1);
        waitForStart(MagazineView.class);

        db = new MagazineDatabase(app);
        // A second payment for issue 4, with id 2, sends the issue back to the buy screen.
        db.insertPayment(2, 4, 99f, 0, "Test Reader", "card", "success", "T2", device, EMAIL);
        db.close();
        click(home, 1);
        waitForStart(BuyMagazineView.class);
    }

    @Test
    public void removeDeletesTheStoredPagesOfThatMagazine() throws Exception {
        splash();
        // One-byte files stand for pages 6, 8 and 9; removing item 1 must delete pages 8 and 9 and
        // leave page 6.
        for (String name : new String[]{"page_6.png", "page_8.png", "page_9.png"}) {
            try (FileOutputStream out = new FileOutputStream(stored(name))) {
                out.write(1);
            }
        }
        HomeActivity home = home();
        GridView grid = (GridView) home.findViewById(R.id.image_gridview);
        // The remove button is clicked on a freshly built item view, and the result shows in a
        // dialog.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_remove).performClick();
        assertFalse(stored("page_8.png").exists());
        assertFalse(stored("page_9.png").exists());
        assertTrue(stored("page_6.png").exists());
        assertTrue(dialogText().contains(text(R.string.removed_message)));
    }

    @Test
    public void backKeys() {
        // The server is stopped first, so no sync answer arrives during the back-key checks.
        publisher.stop();
        HomeActivity home = home();
        // The first back press only warns with a toast, and a second press finishes home.
        home.onBackPressed();
        assertEquals("Press once again to exit!", toast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        Intent magazine = new Intent(app, MagazineView.class).putExtra("m_id", "3").putExtra("m_title", "Ocean Life");
        MagazineView view = Robolectric.buildActivity(MagazineView.class, magazine).setup().get();
        // Back from the issue viewer and from the buy screen starts home, and back from forget
        // starts login.
        view.onBackPressed();
        assertTrue(view.isFinishing());
        waitForStart(HomeActivity.class);

        BuyMagazineView buy = Robolectric.buildActivity(BuyMagazineView.class, magazine).setup().get();
        buy.onBackPressed();
        waitForStart(HomeActivity.class);

        Robolectric.buildActivity(ForgetActivity.class).setup().get().onBackPressed();
        waitForStart(LoginActivity.class);
    }
}
