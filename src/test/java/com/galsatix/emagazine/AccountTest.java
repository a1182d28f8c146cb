/*
 * Tests the account screens against the publisher server through their real views. Login, register
 * and forget are driven by typing into fields and clicking buttons. They are checked by field
 * errors, toasts, the next started activity and the "log_session" preferences. Change-password and
 * logout are driven through the options menu of each screen that has one. Failures are forced by
 * setting publisher.failing or by removing the active network, and the server's stored state is
 * read back to confirm a password change.
 */
package com.galsatix.emagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * The login screen keeps its session in "log_session", a separate preferences file from the
     * one SessionManager uses; the tests check both.
     */
    private SharedPreferences session() {
        return app.getSharedPreferences("log_session", 0);
    }

    /**
     * Returns right after the click without waiting, so the caller decides whether to wait for a
     * toast or a started screen, or to check field errors at once.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void loginStoresTheSession() {
        // A login writes "1" for loggedin and the email to log_session, and also sets the flag
        // that SessionManager reads.
        login(EMAIL, PASSWORD);
        waitForStart(HomeActivity.class);
        assertEquals("1", session().getString("loggedin", "0"));
        assertEquals(EMAIL, session().getString("user_email", ""));
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void loginShowsWhyAndRefusesBadInputWrongPasswordAndFailedCalls() {
        // The message extra is what the home screen passes when a paid issue is opened while
        // logged out; the login screen shows it in tv_message.
        Intent why = new Intent(app, LoginActivity.class).putExtra("message", "To View this magazine please Login/Register.");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, why).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_message).getVisibility());

        // Validation runs before any request: a malformed email and an empty password each get
        // their own field error, and the message view is hidden after the click.
        login = login("not-an-email", "");
        assertEquals(text(R.string.email_error), error(login, R.id.login_email).toString());
        assertEquals(text(R.string.field_empty), error(login, R.id.login_password).toString());
        assertEquals(View.GONE, login.findViewById(R.id.tv_message).getVisibility());

        // A wrong password gets login_failed from the server, and a failing server gives
        // internet_error. With no active network the toast is checked at once, without waiting, so
        // it appears on the click itself.
        login(EMAIL, "wrong");
        waitFor(() -> text(R.string.login_failed).equals(toast()));
        publisher.failing = true;
        login(EMAIL, PASSWORD);
        waitFor(() -> text(R.string.internet_error).equals(toast()));
        offline();
        login(EMAIL, PASSWORD);
        assertEquals(text(R.string.no_internet_connection), toast());
        // None of the three refused logins starts a screen or marks SessionManager logged in.
        assertNull(nextStarted());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void registerAddsAUserOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // Clicking the register link only records the start; the register screen is built from
        // that intent to go on.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, waitForStart(RegisterActivity.class)).setup().get();
        // With every field empty, the click stops at the name field's error.
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(text(R.string.field_empty), error(register, R.id.reg_name).toString());
        type(register, R.id.reg_name, "New Reader");
        type(register, R.id.reg_email, "new@example.com");
        type(register, R.id.reg_mobile, "5550199");
        type(register, R.id.reg_password, "pass1");
        register.findViewById(R.id.register_btn).performClick();
        // A successful registration returns to login with register_success, and the new account
        // can then log in.
        waitForStart(LoginActivity.class);
        assertEquals(text(R.string.register_success), toast());
        login("new@example.com", "pass1");
        waitForStart(HomeActivity.class);

        // The register screen still holds the same fields, so the second click sends the same
        // email and is refused. The toast is cleared before the failing-server case so that the
        // same register_failed text can be seen again.
        register.findViewById(R.id.register_btn).performClick();
        waitFor(() -> text(R.string.register_failed).equals(toast()));
        ShadowToast.reset();
        publisher.failing = true;
        register.findViewById(R.id.register_btn).performClick();
        waitFor(() -> text(R.string.register_failed).equals(toast()));
    }

    @Test
    public void forgetChecksTheEmailThenResets() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_forget).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, waitForStart(ForgetActivity.class)).setup().get();
        // "reader@" has no domain, so it fails the local email check before any call.
        type(forget, R.id.forget_email, "reader@");
        forget.findViewById(R.id.forget_btn).performClick();
        assertEquals(text(R.string.email_error), error(forget, R.id.forget_email).toString());

        // An address with no account gets pass_not_reset from the server, and so does a failing
        // server, without leaving the screen.
        type(forget, R.id.forget_email, "stranger@example.com");
        forget.findViewById(R.id.forget_btn).performClick();
        waitFor(() -> text(R.string.pass_not_reset).equals(toast()));
        ShadowToast.reset();
        publisher.failing = true;
        type(forget, R.id.forget_email, EMAIL);
        forget.findViewById(R.id.forget_btn).performClick();
        waitFor(() -> text(R.string.pass_not_reset).equals(toast()));
        assertNull(nextStarted());

        // Only a successful reset returns to the login screen with pass_reset_success.
        publisher.failing = false;
        type(forget, R.id.forget_email, EMAIL);
        forget.findViewById(R.id.forget_btn).performClick();
        waitForStart(LoginActivity.class);
        assertEquals(text(R.string.pass_reset_success), toast());
    }

    private AlertDialog changePassword(Activity screen, String old, String fresh) {
        return changePassword(screen, old, fresh, fresh);
    }

    /**
     * Opens the change-password dialog through the screen's options menu, fills all three fields
     * and presses the positive button. It returns the dialog so the caller can tell whether it
     * closed.
     */
    private AlertDialog changePassword(Activity screen, String old, String fresh, String confirm) {
        shadowOf(screen).clickMenuItem(R.id.change_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void changePasswordFromEachMenu() {
        logIn();
        String password = PASSWORD;
        for (Activity screen : screens()) {
            // When the new and confirm passwords differ, the dialog stays open with an error and
            // the password is not changed.
            AlertDialog mismatch = changePassword(screen, password, password + "x", password + "y");
            assertTrue(mismatch.isShowing());
            assertTrue(dialogText().contains("Passwords do not match"));
            mismatch.dismiss();
            publisher.failing = true;
            AlertDialog refused = changePassword(screen, password, password + "x");
            waitFor(() -> !refused.isShowing());
            assertEquals(text(R.string.pass_not_change), toast());
            publisher.failing = false;
            AlertDialog dialog = changePassword(screen, password, password + "x");
            waitFor(() -> !dialog.isShowing());
            assertEquals(text(R.string.pass_change_success), toast());
            // Each successful change appends "x", so after the three screens the server holds the
            // starting password plus "xxx" for its first user.
            password += "x";
        }
        assertEquals(password, publisher.state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void changePasswordKeepsTheDialogOnEmptyFieldsAndOffline() {
        splash();
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Empty fields keep the dialog open, while a wrong old password closes it with
        // pass_not_change from the server.
        AlertDialog dialog = changePassword(home, "", "");
        assertTrue(dialog.isShowing());
        assertTrue(dialogText().contains("Fields are empty"));

        AlertDialog wrong = changePassword(home, "wrong", "new");
        waitFor(() -> !wrong.isShowing());
        assertEquals(text(R.string.pass_not_change), toast());

        // Without a network the dialog stays open with the connection message, and the server's
        // stored password is unchanged.
        offline();
        AlertDialog offline = changePassword(home, PASSWORD, "new");
        assertTrue(offline.isShowing());
        assertTrue(dialogText().contains("Please Check Your Internet Connection!"));
        assertEquals(PASSWORD, publisher.state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void logoutFromEachMenu() {
        splash();
        // All three screens are built from this one intent, which carries the paid issue's id and
        // title.
        Intent issue = new Intent(app, MagazineView.class).putExtra("m_id", "4").putExtra("m_title", "Mountain Trails");
        for (Class<? extends Activity> screen : new Class[]{HomeActivity.class, MagazineView.class, BuyMagazineView.class}) {
            // Logging in again each round makes every logout start from a logged-in session.
            logIn();
            Activity activity = Robolectric.buildActivity(screen, issue).setup().get();
            shadowOf(activity).clickMenuItem(R.id.logout);
            // Logout finishes the current screen, opens login, resets loggedin to "0" and
            // user_email to empty, and clears SessionManager's flag.
            assertTrue(activity.isFinishing());
            waitForStart(LoginActivity.class);
            assertEquals("0", session().getString("loggedin", ""));
            assertEquals("", session().getString("user_email", "0"));
            assertFalse(new SessionManager(app).isLoggedIn());
        }
    }
}
