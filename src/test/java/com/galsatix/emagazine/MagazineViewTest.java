/*
 * Drives MagazineView and the screens it opens under Robolectric against the publisher server that
 * AppTestBase exposes as publisher. The tests check the page grid, page downloads into the app's
 * image storage, the page slider's zoom and the rating flow. Each test first calls splash(), and
 * results that arrive later are checked through waitFor conditions rather than read at once.
 * Server-side effects are read back through publisher.state(), and server failures are forced by
 * setting publisher.failing.
 */
package com.galsatix.emagazine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class MagazineViewTest extends AppTestBase {

    /**
     * Builds MagazineView for magazine mid with the given title and runs it through setup(), which
     * is create, start, resume and visible, so the caller gets a resumed, visible activity.
     */
    private MagazineView open(String mid, String title) {
        Intent intent = new Intent(app, MagazineView.class).putExtra("m_id", mid).putExtra("m_title", title);
        return Robolectric.buildActivity(MagazineView.class, intent).setup().get();
    }

    /**
     * True only when AppUtils.isImageValid accepts every name; the first rejected name ends the
     * loop, and an empty list gives true.
     */
    private boolean allValid(String... names) {
        for (String name : names) {
            if (!AppUtils.isImageValid(app, name)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void pageGridRecordsAViewAndDownloadsThePages() {
        splash();
        Intent intent = new Intent(app, MagazineView.class).putExtra("m_id", "2").putExtra("m_title", "City Lights");
        // Only create() runs here, so an observer can be registered on the grid's adapter before
        // the later lifecycle steps run.
        ActivityController<MagazineView> controller = Robolectric.buildActivity(MagazineView.class, intent).create();
        GridView grid = (GridView) controller.get().findViewById(R.id.magzine_gridview);
        // Told before the first batch can end, however fast the downloads are.
        boolean[] changed = {false};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        controller.start().resume().visible();
        // Magazine 2 is expected to have three pages, and the third grid item shows page number 3.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("3", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.tv_page_no)).getText().toString());
        waitFor(() -> changed[0]);
        assertTrue(allValid("page_3.png", "page_4.png", "page_5.png"));
        // state() returns a fresh copy on each call, so this condition re-reads the server until
        // addview has raised the views of the second entry in magazines to 31.
        waitFor(() -> publisher.state().getAsJsonArray("magazines").get(1).getAsJsonObject().get("views").getAsString().equals("31"));
    }

    @Test
    public void onlyMissingOrInvalidPagesAreDownloadedInBatchesOfTen() throws Exception {
        splash();
        // page_7.png is given another page's valid image bytes and page_6.png three bytes that are
        // no image, so only page_6.png is expected to be fetched again.
        byte[] other = Files.readAllBytes(new File("stubs/publisher/uploads/page_1.png").toPath());
        Files.write(stored("page_7.png").toPath(), other);
        Files.write(stored("page_6.png").toPath(), new byte[]{1, 2, 3});
        open("3", "Ocean Life");
        waitFor(() -> allValid("page_6.png"));
        // page_7.png still holds the copied bytes, so a file that passes isImageValid is left
        // alone even when it is not the page's own image.
        assertArrayEquals(other, Files.readAllBytes(stored("page_7.png").toPath()));

        // Thirteen pages are stored under magazine 20, more than one batch of ten, so a second
        // batch has to run before every name below turns valid.
        MagazineDatabase db = new MagazineDatabase(app);
        String[] names = {"page_1.png", "page_2.png", "page_3.png", "page_4.png", "page_5.png", "page_8.png",
                "page_9.png", "page_10.png", "cover_1.png", "cover_2.png", "cover_3.png"};
        for (int i = 0; i < names.length; i++) {
            db.insertMagazinePage(100 + i, 20, i + 1, "", names[i]);
        }
        // It gets page number 0, and the check below expects it at grid position 0.
        db.insertMagazinePage(99, 20, 0, "", "missing.png");
        // Its path's backslash is dropped for the download and the stored name.
        db.insertMagazinePage(98, 20, 12, "", "cover\\_4.png");
        db.close();
        GridView grid = (GridView) open("20", "Big issue").findViewById(R.id.magzine_gridview);
        // The wait ends only once all eleven plain names and cover_4.png are valid, whichever
        // batch each one fell in.
        waitFor(() -> allValid(names) && allValid("cover_4.png"));
        // The failed download stores no image, and the page shows the placeholder.
        assertEquals(0, stored("missing.png").length());
        assertEquals(placeholder(), shown((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_page)));
    }

    /**
     * Sends two down-and-up pairs at one point, 100 ms apart, inside Android's default double-tap
     * timeout of 300 ms, so a gesture detector on the view sees one double tap.
     */
    private static void doubleTap(ImageView page) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** Where the page's image shows in its view, as PhotoViewAttacher's getDisplayRect() gives it. */
    private static RectF displayed(ImageView page) {
        RectF rect = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
        page.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void pageTapOpensTheSliderWhereDoubleTapsZoom() {
        splash();
        GridView grid = (GridView) open("2", "City Lights").findViewById(R.id.magzine_gridview);
        // Clicking grid position 1 is expected to start MagazineSlider with page_no 2, one more
        // than the position, and the slider then opens at pager item 1.
        grid.performItemClick(grid, 1, 1);
        Intent slide = waitForStart(MagazineSlider.class);
        assertEquals("2", slide.getStringExtra("m_id"));
        assertEquals("2", slide.getStringExtra("page_no"));

        MagazineSlider slider = Robolectric.buildActivity(MagazineSlider.class, slide).setup().get();
        ViewPager pager = (ViewPager) slider.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("City Lights", slider.getSupportActionBar().getTitle());
        ImageView page = (ImageView) pager.getChildAt(0);
        // The page shows whole, centred, filling the pager's width or height.
        RectF fit = displayed(page);
        // The half-pixel margins absorb float rounding in the matrix mapping.
        assertTrue(fit.left >= -0.5f && fit.top >= -0.5f && fit.right <= pager.getWidth() + 0.5f && fit.bottom <= pager.getHeight() + 0.5f);
        assertEquals(pager.getWidth() / 2f, fit.centerX(), 0.5f);
        assertEquals(pager.getHeight() / 2f, fit.centerY(), 0.5f);
        // At least one side must span the pager, because a centre fit scales until the first side
        // meets the pager's edge.
        assertTrue(fit.width() >= pager.getWidth() - 0.5f || fit.height() >= pager.getHeight() - 0.5f);
        doubleTap(page);
        // Successive double taps are expected to step through PhotoViewAttacher's medium scale of
        // 1.75 and its maximum of 3.0, measured as displayed width over fitted width, and then
        // return to the fit.
        assertEquals(1.75f, displayed(page).width() / fit.width(), 0.01f);
        doubleTap(page);
        assertEquals(3.0f, displayed(page).width() / fit.width(), 0.01f);
        doubleTap(page);
        // The comparison is exact because setScale at the minimum resets the zoom matrix instead
        // of scaling back by 1/3.0, so the image matrix equals the fit again with no rounding
        // left.
        assertEquals(fit, displayed(page));
    }

    @Test
    public void ratingNeedsALoginThenShowsAndTakesRatings() {
        splash();
        // Without a login, the rating button is expected to send the user to LoginActivity with
        // this message instead of opening the ratings.
        open("1", "Spring Gardens").findViewById(R.id.fab_rating).performClick();
        assertEquals("To Rate this e-Book please Login/Register.", waitForStart(LoginActivity.class).getStringExtra("message"));

        logIn();
        open("1", "Spring Gardens").findViewById(R.id.fab_rating).performClick();
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, waitForStart(RatingActivity.class)).setup().get();
        TextView average = (TextView) rating.findViewById(R.id.tv_avg_rating);
        ListView reviews = (ListView) rating.findViewById(R.id.list_reviews);
        // The test waits for the list to get an adapter before it reads the loaded title, average
        // and reviews.
        waitFor(() -> reviews.getAdapter() != null);
        assertEquals("Spring Gardens", ((TextView) rating.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Average rating: 4.0", average.getText().toString());
        assertEquals(1, reviews.getAdapter().getCount());

        rating.findViewById(R.id.submit_btn).performClick();
        // Submitting before any star is set is expected to give the rating_empty toast.
        assertEquals(text(R.string.rating_empty), toast());

        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(2);
        type(rating, R.id.et_review, "Too short");
        rating.findViewById(R.id.submit_btn).performClick();
        // The server averages over the five star counts, not over the listed reviews: for example,
        // three earlier ratings summing to 12 show 4.0, and a 2 makes 14 / 4 = 3.5.
        waitFor(() -> average.getText().toString().equals("Average rating: 3.5"));
        assertEquals(text(R.string.rating_success), toast());
        assertTrue(((TextView) rating.findViewById(R.id.tv_rating_counts)).getText().toString().contains("2 stars: 1"));
        waitFor(() -> reviews.getAdapter().getCount() == 2);
        // A successful submit is expected to clear the review field.
        assertEquals("", ((TextView) rating.findViewById(R.id.et_review)).getText().toString());

        // Pointing the session at an email the server has no user for makes addRating find no user
        // and answer 102, which the test expects to show as rating_failed.
        app.getSharedPreferences("log_session", 0).edit().putString("user_email", "nobody@example.com").commit();
        rating.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(R.string.rating_failed).equals(toast()));

        publisher.failing = true;
        // Clearing the toasts keeps the earlier rating_failed toast from meeting the next wait
        // before this submit is answered.
        ShadowToast.reset();
        rating.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(R.string.rating_failed).equals(toast()));
        // A fresh RatingActivity loads its reviews while every call answers 500, which is expected
        // to show internet_error.
        Robolectric.buildActivity(RatingActivity.class, rating.getIntent()).setup();
        waitFor(() -> text(R.string.internet_error).equals(toast()));
    }
}
