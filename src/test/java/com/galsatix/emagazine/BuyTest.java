/*
 * Tests the payment screen for a paid issue. BuyMagazineView loads a payment page in a WebView
 * whose last path segment carries the user's email, and it exposes a JavaScript interface named
 * "android". Calling that interface's success_function goes to the server and then back to home.
 * The home grid opens the issue in MagazineView only once the server holds a payment for that
 * email, issue and device. Offline, the screen shows a connection alert and, after its negative
 * button, a local no-internet image.
 */
package com.galsatix.emagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URLDecoder;

public class BuyTest extends AppTestBase {

    /**
     * Issue 4 is the paid issue in the server's data; each test points this intent at the buy
     * screen with setClass.
     */
    private final Intent issue = new Intent().putExtra("m_id", "4").putExtra("m_title", "Mountain Trails");

    /**
     * Clicks the second grid item, the paid issue, and returns the intent the home screen starts,
     * which shows whether the issue counts as bought.
     */
    private Intent openPaidIssueFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.image_gridview);
        grid.performItemClick(grid, 1, 1);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void paymentSuccessStoresThePurchaseAndTheIssueOpens() throws Exception {
        splash();
        logIn();
        BuyMagazineView buy = Robolectric.buildActivity(BuyMagazineView.class, issue.setClass(app, BuyMagazineView.class)).setup().get();
        WebView page = (WebView) buy.findViewById(R.id.webview_payment);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://payments.example/magazine/index.php/api/make_payment/4/"));
        // The payment page reads the email back from the last segment of a valid URL.
        String[] path = new URI(shadowOf(page).getLastLoadedUrl()).getRawPath().split("/");
        // The segment is URL-decoded before Base64 decoding, because Base64 output can contain
        // characters such as '+' and '/' that are escaped in a path.
        assertEquals(EMAIL, new String(Base64.decode(URLDecoder.decode(path[path.length - 1], "UTF-8"), Base64.DEFAULT), "UTF-8"));
        BuyMagazineView.PaymentJsInterface android = (BuyMagazineView.PaymentJsInterface) shadowOf(page).getJavascriptInterface("android");

        // With no payment recorded yet, success still returns to home, but the issue still opens
        // the buy screen.
        android.success_function();
        waitForStart(HomeActivity.class);
        assertEquals(BuyMagazineView.class.getName(), openPaidIssueFromHome().getComponent().getClassName());

        // When the server fails, the interface shows internet_error and starts nothing.
        publisher.failing = true;
        android.success_function();
        waitFor(() -> text(R.string.internet_error).equals(toast()));
        assertNull(nextStarted());
        publisher.failing = false;

        // The payment is recorded under the device_id the app stored in log_session.
        String device = app.getSharedPreferences("log_session", 0).getString("device_id", "0");
        publisher.recordPayment(EMAIL, "4", device);
        android.success_function();
        waitForStart(HomeActivity.class);
        assertEquals(MagazineView.class.getName(), openPaidIssueFromHome().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheNoInternetPage() {
        offline();
        BuyMagazineView buy = Robolectric.buildActivity(BuyMagazineView.class, issue.setClass(app, BuyMagazineView.class)).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("Please Check Your Internet Connection!"));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WebView page = (WebView) buy.findViewById(R.id.webview_payment);
        // The no-internet page loads only after the alert's negative button, so the wait runs the
        // looper until the WebView's last URL is that asset.
        waitFor(() -> "file:///android_asset/no_internet.PNG".equals(shadowOf(page).getLastLoadedUrl()));
    }
}
