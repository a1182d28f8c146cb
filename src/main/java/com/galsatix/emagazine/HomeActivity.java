/*
 * Shows a grid of magazine issues for one year, read from a local MagazineDatabase, and sends a
 * tapped issue to a reader, a purchase screen or login. The choice depends on the issue's type,
 * the stored session and a purchase lookup. On creation the year list is loaded from the database
 * first, which may move selectedYear to a year that exists there. A server request may then
 * replace that list asynchronously, and finally the issues for selectedYear are loaded; both
 * spinner listeners reload the grid through loadMagazines. Login state comes from the
 * "log_session" shared preferences, which drive the menu entries and the change-password dialog's
 * server call.
 */
package com.galsatix.emagazine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.koushikdutta.ion.Ion;
import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.StatusResponse;
import com.galsatix.emagazine.model.YearsResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    /**
     * One entry per issue, each a list of seven strings filled by loadMagazines in a fixed order:
     * mid, title, magazine type, cover photo path, average rating, amount and the purchase row
     * count. The grid click handler reads entries by these indices, so the order must not change.
     * loadYears resets it to an empty list before loadMagazines rebuilds it.
     */
    ArrayList<ArrayList<String>> magazineRows;

    GridView gridView;

    Spinner yearSpinner;

    TextView noContentView;

    /**
     * Year labels shown in the spinner, first from the database and later replaced by the server's
     * list if the server answers with a body.
     */
    List<String> years;

    /**
     * Starts as the current calendar year; loadYears may replace it with a year the database
     * holds, or with 0 when it holds none.
     */
    int selectedYear;
    /**
     * Stays 0 unless loadYears meets a row equal to selectedYear; it is never reset, and loadYears
     * runs once per onCreate.
     */
    int yearFound = 0;

    /**
     * Read once in onCreate from the session, defaulting to "0" when absent; loadMagazines passes
     * it to the purchase query.
     */
    public String userEmail;

    private SessionManager sessionManager;

    /**
     * Static, so the time of the last back press survives across instances of this activity within
     * the same process.
     */
    private static long lastBackPressTime = 0;

    /**
     * Set in onCreate; onPrepareOptionsMenu uses it to choose between the login entry and the
     * logout and change password entries.
     */
    boolean loggedIn = true;

    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private ProgressBar progressBar;
    private TextView messageView;

    /**
     * Kept in a field so the change-password callback can dismiss the dialog after the server
     * answers.
     */
    private AlertDialog changePasswordDialog;

    /**
     * Sent as plain text by the share menu entry.
     */
    private String playStoreUrl = "https://play.google.com/store/apps/details?id=com.galsatix.emagazine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sessionManager = new SessionManager(getApplicationContext());

        // A missing "loggedin" key defaults to "0" and so counts as logged out; any other stored
        // value leaves loggedIn true.
        SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);
        String isLoggedIn = loginSession.getString("loggedin", "0");
        userEmail = loginSession.getString("user_email", "0");

        if (isLoggedIn.equals("0")) {
            loggedIn = false;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        gridView = (GridView) findViewById(R.id.image_gridview);

        Calendar calendar = Calendar.getInstance();

        // The current year, for example 2024, is checked against the stored years in loadYears.
        selectedYear = calendar.get(Calendar.YEAR);

        yearSpinner = (Spinner) findViewById(R.id.spinner_year);

        noContentView = (TextView) findViewById(R.id.no_content);

        // The toast only warns; loading continues because loadYears and loadMagazines read the
        // local database.
        if (!AppUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // Order matters: loadYears may change selectedYear, and loadMagazines below reads it after
        // that. fetchYears only enqueues a request, so its callback runs later and positions the
        // spinner by whatever selectedYear holds then.
        loadYears();

        fetchYears();

        loadMagazines(selectedYear);

    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous press came less than 2000 ms ago. Example: a press at 10,000
        // ms stores that time; a second at 11,500 ms passes since 12,000 > 11,500, while one at
        // 12,500 ms shows the toast again and stores 12,500 as the new reference.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity, so the stack closes instead of returning to an earlier screen.
            finishAffinity();
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads the stored years into the spinner and settles selectedYear on a year that exists
     * locally, then wires the spinner to reload the grid on each selection.
     */
    private void loadYears() {
        MagazineDatabase db = new MagazineDatabase(this);

        // The row count is kept so the year in the last row can be picked below.
        Cursor yearCursor = db.getYears();
        int numRows = yearCursor.getCount();

        years = new ArrayList<>();

        int columnYearIndex = yearCursor.getColumnIndex("year");

        magazineRows = new ArrayList<>();

        yearCursor.moveToFirst();
        while (yearCursor.isAfterLast() == false) {
            years.add(yearCursor.getString(columnYearIndex));
            // The comparison is on strings, so selectedYear matches only a year stored in the same
            // decimal text form.
            if (yearCursor.getString(columnYearIndex).equals(String.valueOf(
                    selectedYear))) {
                yearFound = selectedYear;
            }
            yearCursor.moveToNext();
        }
        yearCursor.close();

        // When the current year is missing, the year in the last cursor row becomes selectedYear.
        // Example: rows "2019", "2020", "2021" with the current year 2024 give yearFound 0 and
        // selectedYear 2021. With no rows at all it becomes 0.
        if (yearFound == 0) {
            if (years.size() != 0) {
                selectedYear = Integer.parseInt(years.get(numRows - 1));
            } else {
                selectedYear = 0;
            }
        }

        db.close();

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                years);

        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        yearSpinner.setAdapter(yearAdapter);

        // The position is looked up by the same string form the list holds, so the spinner opens
        // on selectedYear when it is present.
        int spinnerPosition = yearAdapter.getPosition(String.valueOf(selectedYear));

        yearSpinner.setSelection(spinnerPosition);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The year is parsed from the selected label, so every entry must be a plain
                // integer string or parseInt throws.
                int year = Integer.parseInt(yearSpinner.getSelectedItem().toString());
                loadMagazines(year);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs before the menu is shown; visibility follows loggedIn alone, so the login entry and the
     * logout and change password entries are never visible together.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logout = menu.findItem(R.id.logout);
        MenuItem changePassword = menu.findItem(R.id.change_password);
        MenuItem login = menu.findItem(R.id.login);
        if (!loggedIn) {
            changePassword.setVisible(false);
            logout.setVisible(false);
            login.setVisible(true);
        } else {
            logout.setVisible(true);
            changePassword.setVisible(true);
            login.setVisible(false);
        }
        return true;
    }

    /**
     * Asks the server for the year list through Retrofit; enqueue runs the call in the background
     * and delivers the callback later on the Android main thread.
     */
    private void fetchYears() {
        MagazineService magazineService = ApiClient.getRetrofit().create(MagazineService.class);

        Call<YearsResponse> call = magazineService.getYears();
        call.enqueue(new Callback<YearsResponse>() {
            @Override
            public void onResponse(Call<YearsResponse> call, Response<YearsResponse> response) {
                // An error status brings no body: the local years stay, as on a failure.
                if (response.body() == null) {
                    return;
                }
                List<String> serverYears = response.body().getYears();
                // A fresh list replaces the local one, so years absent from the server vanish from
                // the spinner even if the database has issues for them.
                years = new ArrayList<>();
                for (int i = 0; i < serverYears.size(); i++) {
                    years.add(serverYears.get(i));
                }

                ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(HomeActivity.this,
                        android.R.layout.simple_spinner_item, years);

                yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                yearSpinner.setAdapter(yearAdapter);

                // selectedYear is not changed by the spinner listeners, so this re-selects the
                // year settled in loadYears even if the user picked another one before the
                // response arrived.
                int spinnerPosition = yearAdapter.getPosition(String.valueOf(
                        selectedYear));

                yearSpinner.setSelection(spinnerPosition);

                // The listener is attached again to the new adapter, with the same behaviour as
                // the one in loadYears.
                yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int year = Integer.parseInt(yearSpinner.getSelectedItem().toString());
                        loadMagazines(year);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // onFailure does nothing, so the locally loaded years stay in the spinner.
            @Override
            public void onFailure(Call<YearsResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Rebuilds magazineRows for one year, one entry per issue row, and hands them to a new
     * MagazineGridAdapter; the click listener set here decides what a tap opens.
     */
    private void loadMagazines(int year) {
        MagazineDatabase db = new MagazineDatabase(this);
        // One database handle serves the issue cursor and one purchase query per issue, and it is
        // closed only after the loop.
        Cursor magazinesCursor = db.getMagazinesByYear(year);

        int columnIndexMid = magazinesCursor.getColumnIndex("mid");

        int columnIndexTitle = magazinesCursor.getColumnIndex("title");

        int columnIndexMagType = magazinesCursor.getColumnIndex("magazine_type");

        int columnIndexCoverPhoto = magazinesCursor.getColumnIndex("cover_photo");

        int columnIndexAvgRating = magazinesCursor.getColumnIndex("avg_rating");

        int columnIndexAmount = magazinesCursor.getColumnIndex("amount");

        magazineRows = new ArrayList<>();

        magazinesCursor.moveToFirst();
        while (magazinesCursor.isAfterLast() == false) {
            ArrayList<String> magazineIssue = new ArrayList<>();

            String mid = magazinesCursor.getString(columnIndexMid);

            // Purchases are counted for the session email with "0" as the third argument, whereas
            // the click handler passes the stored device id.
            Cursor purchasesCursor = db.queryPurchases(userEmail, String.valueOf(
                    mid), "0");

            // The raw row count, not a boolean, is stored as the seventh string, so two matching
            // rows give "2".
            int purchasedFlag = purchasesCursor.getCount();
            purchasesCursor.close();

            String coverPhotoPath = magazinesCursor.getString(columnIndexCoverPhoto);

            String title = magazinesCursor.getString(columnIndexTitle);

            String magType = magazinesCursor.getString(columnIndexMagType);

            String avgRating = magazinesCursor.getString(columnIndexAvgRating);

            String amount = magazinesCursor.getString(columnIndexAmount);

            magazineIssue.add(mid);
            magazineIssue.add(title);
            magazineIssue.add(magType);
            magazineIssue.add(coverPhotoPath);
            magazineIssue.add(avgRating);
            magazineIssue.add(amount);
            magazineIssue.add(String.valueOf(
                    purchasedFlag));

            magazineRows.add(magazineIssue);

            magazinesCursor.moveToNext();
        }
        magazinesCursor.close();

        db.close();

        // The adapter receives magazineRows, the same list the click listener below indexes by
        // position.
        MagazineGridAdapter magazineGridAdapter = new MagazineGridAdapter(this, magazineRows);

        gridView.setAdapter(magazineGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A new database handle is opened on every tap for the purchase check below.
                MagazineDatabase db = new MagazineDatabase(HomeActivity.this);

                // position indexes magazineRows directly, so the grid must show the rows in list
                // order.
                ArrayList<String> magazineIssue = magazineRows.get(position);

                String dirpath = "uploads";

                // The link is the download_link resource followed by the cover path. Backslashes
                // are stripped here, so "a\b.jpg" becomes "ab.jpg".
                String download_link = getString(R.string.download_link) + magazineIssue.get(3);
                download_link = download_link.replace("\\", "");

                // The cover is fetched only when no local file exists for its path; Ion writes it
                // into the "uploads" location asynchronously, and the tap carries on without
                // waiting for the download.
                if (!AppUtils.isFileAvailable(HomeActivity.this, magazineIssue.get(3))) {
                    Ion.with(HomeActivity.this).load(download_link).write(AppUtils.getFilePath(HomeActivity.this.getApplicationContext(), dirpath, magazineIssue.get(3)));
                }

                // Only the exact type "Free" opens the reader directly; any other type needs a
                // login and a purchase row.
                if (magazineIssue.get(2).equals("Free")) {
                    Bundle magazineBundle = new Bundle();
                    // The keys m_id and m_title are used for every screen a tap can open.
                    magazineBundle.putString("m_id", magazineIssue.get(0));
                    magazineBundle.putString("m_title", magazineIssue.get(1));

                    Intent startActivityIntent = new Intent(HomeActivity.this, MagazineView.class);

                    startActivityIntent.putExtras(
                            magazineBundle);
                    startActivity(startActivityIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {

                    // The session is read again here instead of from the fields, so the check uses
                    // the values stored at tap time.
                    SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);
                    String isLoggedIn = loginSession.getString("loggedin", "0");
                    String userEmail = loginSession.getString("user_email", "0");
                    String userName = loginSession.getString("user_name", "0");
                    String deviceId = loginSession.getString("device_id", "0");

                    // Only "1" counts as logged in here, while onCreate treats any value but "0"
                    // as logged in.
                    if (isLoggedIn.equals("1")) {

                        Cursor paidMagazineCursor = db.queryPurchases(userEmail, magazineIssue.get(0), deviceId);
                        int numRows = paidMagazineCursor.getCount();
                        paidMagazineCursor.close();
                        db.close();

                        // Exactly one purchase row opens the reader; zero rows, or more than one,
                        // send the user to BuyMagazineView.
                        if (numRows == 1) {
                            Bundle magazineBundle = new Bundle();
                            magazineBundle.putString("m_id", magazineIssue.get(0));
                            magazineBundle.putString("m_title", magazineIssue.get(1));

                            Intent startActivityIntent = new Intent(HomeActivity.this, MagazineView.class);

                            startActivityIntent.putExtras(
                                    magazineBundle);
                            startActivity(startActivityIntent);
                        } else {
                            Bundle magazineBundle = new Bundle();
                            magazineBundle.putString("m_id", magazineIssue.get(0));
                            magazineBundle.putString("m_title", magazineIssue.get(1));

                            Intent startActivityIntent = new Intent(HomeActivity.this, BuyMagazineView.class);

                            startActivityIntent.putExtras(
                                    magazineBundle);
                            startActivity(startActivityIntent);
                        }
                    } else {
                        // A logged-out user goes to LoginActivity with the issue id, title and a
                        // message in the extras.
                        Bundle magazineBundle = new Bundle();

                        magazineBundle.putString("m_id", magazineIssue.get(0));

                        magazineBundle.putString("m_title", magazineIssue.get(1));

                        magazineBundle.putString("message", "To View this magazine please Login/Register.");

                        Intent startActivityIntent = new Intent(HomeActivity.this, LoginActivity.class);

                        startActivityIntent.putExtras(magazineBundle);

                        startActivity(startActivityIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                }
            }
        });


    }

    /**
     * True only when there is an active network that reports itself connected; a null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the dialog, keeps its input views in fields for changePassword and its callback, and
     * replaces the Done handler after show().
     */
    private void showChangePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_change_password, null);

        oldPasswordField = (EditText) dialogView.findViewById(R.id.et_old_password);
        newPasswordField = (EditText) dialogView.findViewById(R.id.et_new_password);
        confirmPasswordField = (EditText) dialogView.findViewById(R.id.confirm_password);
        messageView = (TextView) dialogView.findViewById(R.id.tv_message);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);

        builder.setView(dialogView);
        builder.setTitle("Change Password");
        // Passing a handler here is what creates the Done button; its built-in click would close
        // the dialog, which is why the button's listener is replaced after show().
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Left Blank To Override below
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        changePasswordDialog = builder.create();
        changePasswordDialog.show();

        // getButton returns the button only once show() has built the dialog, so this must follow
        // show(); the View listener replaces the built-in one, so the dialog stays open until
        // dismissed in code.
        Button doneButton = changePasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Any empty field, or a confirmation that differs from the new password, keeps the
                // dialog open and shows a message. The request is never sent in that case.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("Fields are empty");
                } else if (!newPassword.equals(confirmPassword)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("Passwords do not match");
                } else {
                    // The progress bar appears before the network check; it is hidden again in the
                    // offline branch or by changePassword's failure callback.
                    progressBar.setVisibility(View.VISIBLE);
                    if (isNetworkAvailable()) {
                        changePassword();
                    } else {
                        // The alert opens over the change-password dialog, which stays open with
                        // its input so the user can retry.
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("No Internet");
                        builder.setMessage("Please Check Your Internet Connection!");
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        Toast.makeText(HomeActivity.this, "Network Unavailable!", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Sends the session email with the current and new passwords read again from the dialog
     * fields, so it must run while the dialog built by showChangePasswordDialog is in place.
     */
    private void changePassword() {
        SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);

        // A missing email defaults to "0" and is sent as it is.
        String userEmail = loginSession.getString("user_email", "0");

        String currentPassword = oldPasswordField.getText().toString();

        String newPassword = newPasswordField.getText().toString();

        MagazineService magazineService = ApiClient.getRetrofit().create(MagazineService.class);

        Call<StatusResponse> call = magazineService.changePassword(userEmail, currentPassword,
                newPassword);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                StatusResponse statusResponse = response.body();

                // Only code "101" counts as success. Any other code, or an error status, clears the
                // fields and closes the dialog just the same.
                if (statusResponse != null && "101".equals(statusResponse.getCode())) {
                    Toast.makeText(HomeActivity.this, R.string.pass_change_success, Toast.LENGTH_SHORT).show();
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    // The progress bar is not hidden here; dismissing the dialog removes it, and
                    // the next showChangePasswordDialog inflates fresh views.
                    changePasswordDialog.dismiss();
                } else {
                    Toast.makeText(HomeActivity.this, R.string.pass_not_change, Toast.LENGTH_SHORT).show();
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    changePasswordDialog.dismiss();
                }
            }

            // On a call failure a toast is shown and the progress bar hidden. The dialog and its
            // fields stay as they were.
            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(HomeActivity.this, R.string.pass_not_change, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mother_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks below run one after another; apart from home, every id, handled or not, ends
        // in super.onOptionsItemSelected, whose result is returned.
        int id = item.getItemId();

        if (id == R.id.logout) {
            // Logout overwrites the session keys with commit, which writes synchronously before
            // SessionManager.logout runs; "device_id" is left as it was.
            SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);
            SharedPreferences.Editor editor = loginSession.edit();
            editor.putString("loggedin", "0");
            editor.putString("user_email", "");
            editor.putString("user_name", "");
            editor.putString("user_phone", "");
            editor.commit();
            sessionManager.logout();
            Toast.makeText(this, "Logged Out", Toast.LENGTH_LONG).show();
            // finish comes before startActivity, so this screen is gone from the stack once
            // LoginActivity opens.
            finish();
            Intent homeIntent = new Intent(this, LoginActivity.class);
            startActivity(homeIntent);
        }

        if (id == R.id.change_password){
            showChangePasswordDialog();
        }

        if (id == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the store URL followed by one space.
            intent.putExtra(Intent.EXTRA_TEXT, playStoreUrl +" ");
            startActivity(Intent.createChooser(intent, "Share via"));
        }

        if (id == R.id.login) {
            Bundle loginBundle = new Bundle();

            // A single space is passed as the message, so LoginActivity receives a message extra
            // that is not empty.
            loginBundle.putString("message", " ");

            Intent startLogin = new Intent(this, LoginActivity.class);

            startLogin.putExtras(
                    loginBundle);
            startActivity(startLogin);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
        if(id == R.id.notification){
            startActivity(new Intent(this, NotificationsActivity.class));
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
        if(id == R.id.aboutUs){
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_about_us,
                    null);
            builder.setView(dialogView);
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        if(id == R.id.copyRights){
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy,
                    null);
            builder.setView(dialogView);

            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Home goes through the double-press exit logic and returns true; every other id returns
        // the super result.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Removes the stored image of every page of issue MID and then shows an alert. The work runs
     * on the calling thread between showing and dismissing the progress dialog, and an issue with
     * no pages still ends with the alert.
     */
    public void deleteMagazineFiles(String MID){
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setMessage("Removing files,Please wait ....");

        dialog.show();

        MagazineDatabase db = new MagazineDatabase(this);

        Cursor pageCursor = db.getPages(MID);

        int columnPageImage = pageCursor.getColumnIndex("page_image");

        pageCursor.moveToFirst();
        while (pageCursor.isAfterLast() == false) {
            // Pages are stored without the backslashes of their path, as MagazineView saves them.
            String pageImage = pageCursor.getString(columnPageImage).replace("\\", "");

            // Pages whose image file does not exist are skipped without error.
            if(AppUtils.isFileAvailable(this, pageImage)){
                // Removing the files for page
                AppUtils.deleteFile(this, pageImage);
            }

            pageCursor.moveToNext();
        }
        pageCursor.close();

        // The database is closed only after its cursor, and before the dialog is dismissed.
        db.close();
        dialog.dismiss();

        AppUtils.showAlert(this, getString(R.string.removed_title), getString(R.string.removed_message));
    }
}
