/*
 * Checks the toolbar menu on every screen that screens() returns: sharing, the about and privacy
 * dialogs, the notifications list, and the items that depend on the session. Each check runs once
 * per screen, and the notifications test also sets publisher.failing to check the error toast.
 */
package com.galsatix.emagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

    @Test
    public void shareOffersTheStoreLink() {
        for (Activity screen : screens()) {
            shadowOf(screen).clickMenuItem(R.id.share);
            // getNextStartedActivity removes the intent it returns, so each turn of the loop reads
            // its own chooser.
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The expected text ends in a space and is matched exactly.
            assertEquals("https://play.google.com/store/apps/details?id=com.galsatix.emagazine ", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void aboutUsAndPrivacyPolicyOpenTheirDialogs() {
        for (Activity screen : screens()) {
            shadowOf(screen).clickMenuItem(R.id.aboutUs);
            assertTrue(dialogText().contains(text(R.string.about_us_text)));
            shadowOf(screen).clickMenuItem(R.id.copyRights);
            assertTrue(dialogText().contains(text(R.string.privacy_policy_text)));
        }
    }

    @Test
    public void notificationsListTheServersNotifications() {
        for (Activity screen : screens()) {
            shadowOf(screen).clickMenuItem(R.id.notification);
            waitForStart(NotificationsActivity.class);
        }
        // The activity is built without extras and is expected to load the server's two
        // notifications by itself.
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = (ListView) notifications.findViewById(R.id.list_notifications);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("New issue", ((TextView) first.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Mountain Trails is out now.", ((TextView) first.findViewById(R.id.text_body)).getText().toString());
        assertEquals("2026-06-01", ((TextView) first.findViewById(R.id.text_note)).getText().toString());

        // With every API call answering 500, a new NotificationsActivity is expected to show
        // internet_error.
        publisher.failing = true;
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        waitFor(() -> text(R.string.internet_error).equals(toast()));
    }

    /**
     * login is visible only when logged out, while logout and change_password are visible only
     * when logged in.
     */
    private static void assertMenu(Activity screen, boolean loggedIn) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertEquals(!loggedIn, menu.findItem(R.id.login).isVisible());
        assertEquals(loggedIn, menu.findItem(R.id.logout).isVisible());
        assertEquals(loggedIn, menu.findItem(R.id.change_password).isVisible());
    }

    @Test
    public void menuFollowsTheLoginState() {
        for (Activity screen : screens()) {
            assertMenu(screen, false);
        }
        // After logIn the screens' menus are checked again, so each screen must reflect the new
        // session.
        logIn();
        for (Activity screen : screens()) {
            assertMenu(screen, true);
        }
    }
}
