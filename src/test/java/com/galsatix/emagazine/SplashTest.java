/*
 * Checks what splash() leads to. With the server up, the stored magazines and pages are replaced
 * by the server's, the app subscribes to the notifications topic, and the next screen depends on
 * the session. Offline, or with a failing or stopped server, the splash goes to HomeActivity. The
 * column helper reads query results back from MagazineDatabase as one string.
 */
package com.galsatix.emagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

public class SplashTest extends AppTestBase {

    /**
     * Joins the first column of every row with single spaces; a query with no rows gives an empty
     * string.
     */
    private String column(String sql) {
        MagazineDatabase db = new MagazineDatabase(app);
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) {
            values.append(cursor.getString(0)).append(' ');
        }
        db.close();
        return values.toString().trim();
    }

    @Test
    public void syncReplacesStoredMagazinesThenRoutesOnTheSession() {
        MagazineDatabase db = new MagazineDatabase(app);
        // Magazine 99 and its page exist only locally, so their absence after the sync shows the
        // stored rows were replaced rather than merged.
        db.insertMagazine(99, "Old", "", "old.png", "May", "2020", 0, 0, 1, "Free", "0", "0", 0, 0, 0, 0, 0);
        db.insertMagazinePage(99, 99, 1, "", "old.png");
        db.close();

        // No session is set yet, so the splash is expected to route to LoginActivity.
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("notifications"));
        assertEquals("1 2 3 4", column("SELECT mid FROM magazines ORDER BY mid"));
        assertEquals("Mountain Trails Paid 99.00 2026", column("SELECT title || ' ' || magazine_type || ' ' || amount || ' ' || year FROM magazines WHERE mid = 4"));
        assertEquals("1 2 3 4 5 6 7 8 9 10", column("SELECT pid FROM pages ORDER BY pid"));
        assertEquals("page_10.png", column("SELECT page_image FROM pages WHERE mid = 4 AND page_number = 3"));

        new SessionManager(app).setLogin(true);
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void offlineGoesStraightHome() {
        offline();
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("", column("SELECT mid FROM magazines"));
    }

    @Test
    public void refusedOrFailedSyncKeepsWhatIsStoredAndGoesHome() {
        MagazineDatabase db = new MagazineDatabase(app);
        db.insertMagazine(99, "Old", "", "old.png", "May", "2020", 0, 0, 1, "Free", "0", "0", 0, 0, 0, 0, 0);
        db.close();
        publisher.failing = true;
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals(text(R.string.internet_error), toast());
        assertEquals("99", column("SELECT mid FROM magazines"));
        // A stopped server refuses the connection instead of answering 500, and the splash is
        // still expected to go home.
        publisher.stop();
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
    }
}
