/*
 * Shows a payment web page for the magazine whose id arrives in the launching intent's "m_id"
 * extra. The page URL is built from that id, the device id and an encoded email, all read from the
 * "log_session" preferences. The page can call back through a JavaScript object named "android":
 * its success_function fetches the user's payment history, stores each record in MagazineDatabase
 * and returns to HomeActivity. loadPaymentPage, run from onCreate, sets the loggedIn flag that
 * onPrepareOptionsMenu reads to offer either login or logout and change password. The
 * change-password dialog sends the old and new passwords to the server.
 */
package com.galsatix.emagazine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.Payment;
import com.galsatix.emagazine.model.PaymentHistoryResponse;
import com.galsatix.emagazine.model.StatusResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Owns one WebView for payment; the back key and the toolbar home button both lead to HomeActivity
 * through onBackPressed.
 */
public class BuyMagazineView extends AppCompatActivity {

    /**
     * Assigned only in the offline dialog's Ok handler, where it shows the bundled no-internet
     * image.
     */
    private WebView paymentWebView;
    /**
     * These three fields are rebound from a freshly inflated view each time
     * showChangePasswordDialog runs; changePassword and its callbacks read and clear them.
     */
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    private ProgressBar progressBar;
    /**
     * Kept so the asynchronous changePassword callback can dismiss the dialog after the server
     * answers.
     */
    private AlertDialog changePasswordDialog;
    private TextView messageText;
    private SessionManager session;
    /**
     * Set only when loadPaymentPage finds a network; success_function passes it to
     * downloadMagazines, so it stays null when the page was never built.
     */
    String userEmail;
    /**
     * Starts true and becomes false only on the online path when the "loggedin" preference is "0",
     * which is also its default when the key is missing; offline it stays true.
     */
    boolean loggedIn = true;
    /**
     * Text sent by the share menu item, with one trailing space appended there.
     */
    private String shareUrl="https://play.google.com/store/apps/details?id=com.galsatix.emagazine";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_magazine_view);
        Toolbar appbar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        // Used only by the logout menu action.
        session=new SessionManager(getApplicationContext());
        //set display to make a back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs once per creation; rotation or recreation rebuilds the page and shows the loader
        // again.
        loadPaymentPage();
    }

    /****** Goes back to the home screen ******/
    @Override
    public void onBackPressed() {
        // Starts a new HomeActivity and then finishes this one so it leaves the back stack; the
        // transition override is applied after finish so it covers this exit.
        Intent intent=new Intent(BuyMagazineView.this,HomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    //check internet is available or not
    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first or isConnected would throw.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds and shows the dialog, then swaps in a positive-button listener that validates input
     * and starts the request; invalid input keeps the dialog open with a message.
     */
    private void showChangePasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own container.
        View linflaterview=inflater.inflate(R.layout.dialog_change_password, null);
        oldPasswordField=(EditText)linflaterview.findViewById(R.id.et_old_password);
        newPasswordField=(EditText)linflaterview.findViewById(R.id.et_new_password);
        confirmPasswordField=(EditText)linflaterview.findViewById(R.id.confirm_password);
        messageText=(TextView)linflaterview.findViewById(R.id.tv_message);
        progressBar = (ProgressBar) linflaterview.findViewById(R.id.progress);

        builder.setView(linflaterview);
        builder.setTitle("Change Password");
        // The empty listener only makes the builder create a "Done" button; its real behaviour is
        // attached after show().
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.dismiss();
            }
        });
        changePasswordDialog=builder.create();
        //Showing alert message

        changePasswordDialog.show();

        // Replace the positive button's handler so the dialog stays open until the request is made
        Button b = changePasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // AlertDialog.getButton returns a button only after show(), so this listener must be set
        // after the call above.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPass=oldPasswordField.getText().toString();
                String newPass=newPasswordField.getText().toString();
                String confirmPass=confirmPasswordField.getText().toString();
                // All three fields must be non-empty; only the new and confirm values are compared
                // here, and the old password is left for the server to check.
                if(!oldPass.isEmpty() && !newPass.isEmpty() && !confirmPass.isEmpty()) {
                    if (!newPass.equals(confirmPass)) {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText("Passwords do not match");
                        return;
                    }
                    // The spinner shows before the connectivity check; the offline branch hides it
                    // again, while the online path leaves it until the dialog is dismissed or the
                    // request fails.
                    progressBar.setVisibility(View.VISIBLE);
                    if (isNetworkAvailable()) {
                        changePassword();
                    } else {
                        //message saying there is no internet connection
                        //Displays connectivity error if network is unavailable
                        AlertDialog.Builder builder = new AlertDialog.Builder(BuyMagazineView.this);
                        // Not cancelable, so the user must press Ok, which only dismisses it and
                        // leaves the change-password dialog open.
                        builder.setCancelable(false);
                        builder.setTitle("No Internet");
                        builder.setMessage("Please Check Your Internet Connection!");
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        //Showing alert message
                        alertDialog.show();

                        Toast.makeText(BuyMagazineView.this, "Network Unavailable!", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);

                    }
                }
                else
                {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("Fields are empty");
                }
            }
        });
    }

    /**
     * Sends the email stored in preferences (default "0" when missing) with the current old and
     * new field values. On a response, success or not, it clears the fields and closes the dialog.
     * On a network failure it only hides the spinner and keeps the typed values for a retry.
     */
    private void changePassword() {
        // Reads the email from preferences instead of the userEmail field, so it works even when
        // loadPaymentPage took the offline path.
        SharedPreferences loginSession=getSharedPreferences("log_session",MODE_PRIVATE);
        String email=loginSession.getString("user_email","0");
        String oldPass=oldPasswordField.getText().toString();
        String newPass=newPasswordField.getText().toString();

        Call<StatusResponse> passChangeCall=ApiClient.getRetrofit().create(MagazineService.class).changePassword(email,oldPass,newPass);
        passChangeCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // A null body, as Retrofit gives for non-2xx responses, counts as failure; only
                // code "101" is treated as success.
                if(response.body()!=null && "101".equals(response.body().getCode()))
                {
                    Toast.makeText(BuyMagazineView.this,R.string.pass_change_success,Toast.LENGTH_SHORT).show();
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    changePasswordDialog.dismiss();

                }else
                {
                    Toast.makeText(BuyMagazineView.this,R.string.pass_not_change,Toast.LENGTH_SHORT).show();
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    changePasswordDialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // The dialog stays open here, unlike both response branches.
                Toast.makeText(BuyMagazineView.this,R.string.pass_not_change,Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Online, it reads session values, builds the payment URL, configures the WebView and loads
     * it, then records whether the user is logged in. Offline, it shows a no-internet alert whose
     * Ok button replaces the page with a bundled image. The "m_id" extra must be present on the
     * launching intent.
     */
    private void loadPaymentPage()
    {
        if (isNetworkAvailable()) {
            Bundle passedBundle = getIntent().getExtras();
            String mId = passedBundle.getString("m_id");

            // Values default to "0" when missing; userName and userPhone are read but not used in
            // the URL.
            SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);
            String isLoggedIn = loginSession.getString("loggedin", "0");
            userEmail = loginSession.getString("user_email", "0");
            String userName = loginSession.getString("user_name", "0");
            String userPhone = loginSession.getString("user_phone", "0");
            String udid = loginSession.getString("device_id", "0");

            String paymentURL;
            String encodedEmail;
            try {
                // The email's UTF-8 bytes are Base64-encoded without line breaks, then URL-encoded
                // because Base64 may contain '+', '/' and '='; for example "ab" becomes "YWI=" and
                // then "YWI%3D".
                encodedEmail = URLEncoder.encode(Base64.encodeToString(userEmail.getBytes("UTF-8"), Base64.NO_WRAP), "utf-8");
                // Path layout is make_payment/{m_id}/{device id}/{email}; the device id is
                // URL-encoded, while mId is inserted as given.
                paymentURL = "https://payments.example/magazine/index.php/api/make_payment/" + mId + "/" + URLEncoder.encode(udid, "utf-8") + "/" + encodedEmail ;

                WebView wv = (WebView) findViewById(R.id.webview_payment);
                WebSettings webSettings = wv.getSettings();
                // setMixedContentMode exists only from API 21, hence the guard.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                webSettings.setJavaScriptEnabled(true);
                wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    try {
                        // These settings are applied by reflection. Any missing method or failing
                        // call skips the rest of this block and is ignored, so the page still
                        // loads with whatever settings succeeded.
                        WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE}).invoke(webSettings, new Object[]{Boolean.valueOf(true)});
                        WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE}).invoke(webSettings, new Object[]{Boolean.valueOf(true)});
                        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
                        WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class}).invoke(webSettings, new Object[]{databasePath});
                        // 8388608 is 8 × 1024 × 1024 bytes.
                        WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE}).invoke(webSettings, new Object[]{8388608});
                        WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class}).invoke(webSettings, new Object[]{"/data/data/" + this.getPackageName() + "/cache/"});
                        WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE}).invoke(webSettings, new Object[]{Boolean.valueOf(true)});
                    } catch (NoSuchMethodException e) {
                        ;
                    } catch (InvocationTargetException e) {
                        ;
                    } catch (IllegalAccessException e) {
                        ;
                    }
                }

                // Shown before loading starts and dismissed at the first onPageFinished; the
                // isShowing check makes later page finishes a no-op.
                final ProgressDialog progressDialog = ProgressDialog.show(BuyMagazineView.this,"", "Loading...");
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    //Hide loader once the page has loaded
                    public void onPageFinished(WebView view, String url) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // Load errors only show a toast; the page and any open loader are left as they
                    // are.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Toast.makeText(BuyMagazineView.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }

                });
                wv.loadUrl(paymentURL);

                wv.getSettings().setJavaScriptEnabled(true);
                // Exposes PaymentJsInterface to page scripts as the global object "android", so
                // the payment page can call android.success_function().
                wv.addJavascriptInterface(new PaymentJsInterface(this), "android");

            } catch (UnsupportedEncodingException e) {
                // Reached only if the "UTF-8" charset is reported unsupported; no page is loaded
                // in that case.
                e.printStackTrace();
                Toast.makeText(this,"Server Error Please try again",Toast.LENGTH_SHORT).show();
            }

            // Runs after the try block, so the login state is recorded even when URL building
            // failed.
            if (isLoggedIn.equals("0")) {
                loggedIn = false;
            }
        }else{
            //message saying there is no internet connection
            //Displays connectivity error if network is unavailable
            AlertDialog.Builder builder = new AlertDialog.Builder(BuyMagazineView.this);
            builder.setCancelable(false);
            builder.setTitle("No Internet");
            builder.setMessage("Please Check Your Internet Connection!");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //show no internet image
                    paymentWebView=(WebView)findViewById(R.id.webview_payment);
                    // Initial scale 1 with overview mode and a wide viewport zooms the image out
                    // to fit the screen; zoom controls let the user enlarge it.
                    paymentWebView.setInitialScale(1);
                    paymentWebView.getSettings().setJavaScriptEnabled(true);
                    paymentWebView.getSettings().setLoadWithOverviewMode(true);
                    paymentWebView.getSettings().setUseWideViewPort(true);
                    paymentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    paymentWebView.setScrollbarFadingEnabled(false);
                    paymentWebView.loadUrl("file:///android_asset/no_internet.PNG");
                    paymentWebView.getSettings().setBuiltInZoomControls(true);
                    paymentWebView.getSettings().setDisplayZoomControls(true);

                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            //Showing alert message
            alertDialog.show();

            Toast.makeText(this, "Network Unavailable!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Inner class so it can read the activity's userEmail and call downloadMagazines; page scripts
     * reach it through the "android" name.
     */
    public class PaymentJsInterface {

        private Context context;

        public PaymentJsInterface(Context ctx) {
            this.context = ctx;
        }

        /**
         * Only methods with this annotation are callable from page JavaScript; the WebView calls
         * them on its own background thread, not the UI thread.
         */
        @JavascriptInterface
        public void success_function() {
            downloadMagazines(userEmail);
        }
    }
    /**
     * Fetches the payment history for the email and inserts each payment into the local database,
     * converting pid, mid and paid date to int and amount to float. It then opens HomeActivity and
     * finishes. The database is closed on both the success and failure paths.
     */
    private void downloadMagazines(String emailId)
    {
        final MagazineDatabase db = new MagazineDatabase(this);
        Call<PaymentHistoryResponse> paymentCall = ApiClient.getRetrofit().create(MagazineService.class).getPaymentHistory(emailId);
        paymentCall.enqueue(new Callback<PaymentHistoryResponse>() {
            @Override
            public void onResponse(Call<PaymentHistoryResponse> call, Response<PaymentHistoryResponse> response) {
                // A null body is routed to onFailure with a null Throwable, so it gets the same
                // close and toast handling.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<Payment> payments=response.body().getPayments();
                // An empty list inserts nothing but still leads to HomeActivity.
                for (int i=0; i< payments.size();i++) {
                    int pid=Integer.parseInt(payments.get(i).getPid());
                    int mid = Integer.parseInt(payments.get(i).getMid());
                    float amount=Float.parseFloat(payments.get(i).getAmount());
                    int paidDate=Integer.parseInt(payments.get(i).getPaidDate());
                    String paymentGateway=payments.get(i).getPaymentGateway();
                    String paymentStatus=payments.get(i).getPaymentStatus();
                    String transactionId=payments.get(i).getTransactionId();
                    String deviceId=payments.get(i).getDeviceId();
                    String email=payments.get(i).getEmail();
                    String userName=payments.get(i).getName();

                    db.insertPayment(pid,mid,amount,paidDate,userName,paymentGateway,paymentStatus,transactionId,deviceId,email);
                }
                // Closed only after every insert, since the same instance serves the whole loop.
                db.close();
                Intent intent=new Intent(BuyMagazineView.this,HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<PaymentHistoryResponse> call, Throwable t) {
                // Stays on the payment page; only a toast reports the problem.
                db.close();
                Toast.makeText(BuyMagazineView.this, R.string.internet_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mother_home, menu);
        // Returning true makes the menu visible; onPrepareOptionsMenu then adjusts which items
        // show.
        return true;
    }

    /** The change password option is only shown when the user is logged in. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Logout sets "loggedin" to "0" and blanks the email, name and phone, leaving device_id in
        // place. commit writes synchronously, so the values are saved before session.logout runs
        // and LoginActivity starts.
        if (id == R.id.logout){
            //clearing login session and moving user to login activity.
            SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);
            SharedPreferences.Editor loginEdit = loginSession.edit();
            loginEdit.putString("loggedin", "0");
            //clearing end user email id form shared preferences
            loginEdit.putString("user_email", "");
            loginEdit.putString("user_name", "");
            loginEdit.putString("user_phone", "");
            loginEdit.commit();
            session.logout();
            Toast.makeText(this, "Logged Out", Toast.LENGTH_LONG).show();

            // This activity finishes before LoginActivity is started.
            finish(); // return to the caller.
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);

        }

        //show change password dialog and perform operation
        if(id==R.id.change_password){
            showChangePasswordDialog();
        }
        if(id==R.id.login)
        {
            // LoginActivity receives a "message" extra holding a single space.
            Bundle b=new Bundle();
            b.putString("message"," ");
            Intent intent=new Intent(this,LoginActivity.class);
            intent.putExtras(b);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
        }
        //handle our share button
        if(id==R.id.share)
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The trailing space follows the URL in the shared text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl+" ");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
        //notification button actions
        if(id==R.id.notification)
        {
            Intent intent=new Intent(this,NotificationsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
        }
        if(id==R.id.copyRights)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            builder.setView(inflater.inflate(R.layout.dialog_privacy_policy, null))
                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
        }
        if(id==R.id.aboutUs){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            builder.setView(inflater.inflate(R.layout.dialog_about_us, null))
                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
        }
        // Only the home id returns true from this method; every other id, including ones handled
        // above, returns the superclass result after its action has already run.
        if(id==android.R.id.home){
            onBackPressed();
        }else{
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs before the menu is shown and toggles the three items so either login or logout and
     * change password appear, based on loggedIn. The menu must contain all three ids, since
     * findItem results are used without checks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logoutButton = menu.findItem(R.id.logout);
        MenuItem changePassButton = menu.findItem(R.id.change_password);
        MenuItem loginButton = menu.findItem(R.id.login);

        if(this.loggedIn == false){
            changePassButton.setVisible(false);
            logoutButton.setVisible(false);
            loginButton.setVisible(true);
        }
        else{
            logoutButton.setVisible(true);
            changePassButton.setVisible(true);
            loginButton.setVisible(false);
        }
        return true;
    }

}
