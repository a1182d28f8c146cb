/*
 * Signs a user in against the publisher's server and records the login for the other screens. A
 * click checks the network first, then validates both fields, and only then sends the request. A
 * reply coded "101" writes the email, a logged-in flag and the device's Android ID to
 * "log_session", flags the session manager and opens the home screen. Any other reply, a missing
 * body or a failed call shows a toast and leaves the user here. The links open the password-reset
 * and registration screens, and back returns home.
 */
package com.galsatix.emagazine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galsatix.emagazine.api.ApiClient;
import com.galsatix.emagazine.api.MagazineService;
import com.galsatix.emagazine.model.StatusResponse;

public class LoginActivity extends AppCompatActivity {

    Button loginButton;
    EditText emailField;
    EditText passwordField;
    TextView messageView;
    TextView forgetLink;
    TextView registerLink;
    /**
     * Built in onCreate from the application context; login() flags it once the server accepts the
     * credentials.
     */
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        session = new SessionManager(getApplicationContext());

        messageView = (TextView) findViewById(R.id.tv_message);
        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_btn);
        forgetLink = (TextView) findViewById(R.id.tv_forget);
        registerLink = (TextView) findViewById(R.id.tv_register);
        // ORing in the underline flag keeps the paint flags the text view already has, so the
        // links only gain an underline.
        forgetLink.setPaintFlags(forgetLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerLink.setPaintFlags(registerLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The screens that send a user here say why; the splash sends no extras.
        Bundle extras = getIntent().getExtras();
        String message = extras == null ? null : extras.getString("message");
        // A blank or whitespace-only message counts as none, so the banner is hidden rather than
        // shown empty.
        if (message != null && !message.trim().isEmpty()) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection nothing is validated or sent; only the no-internet toast
                // appears.
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    if (validateFields()) {
                        login();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        forgetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /****** The app is used logged out too: back goes to the home screen ******/
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    private boolean validateFields() {
        // Both checks always run, so an empty password and a bad email are flagged together on one
        // click rather than one after the other.
        boolean valid = true;
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.email_error));
            valid = false;
        }
        if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.field_empty));
            valid = false;
        }
        return valid;
    }

    private void login() {
        final String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        // The call runs asynchronously. Retrofit on Android delivers its callbacks on the main
        // thread, so they can show toasts and start activities directly.
        Call<StatusResponse> loginCall = ApiClient.getRetrofit().create(MagazineService.class).login(email, password);
        loginCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // A response without a parsed body, such as an HTTP error, is passed to onFailure
                // so it gets the same internet-error toast as a failed call.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                if ("101".equals(response.body().getCode())) {
                    // The other screens read the login from "log_session".
                    SharedPreferences loginSession = getSharedPreferences("log_session", MODE_PRIVATE);
                    SharedPreferences.Editor editor = loginSession.edit();
                    editor.putString("loggedin", "1");
                    editor.putString("user_email", email);
                    // Stored next to the email. MagazineDatabase.queryPurchases matches purchases
                    // on email, mid and device_id together.
                    editor.putString("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    // commit writes synchronously, so the values are saved before the next screen
                    // starts.
                    editor.commit();
                    session.setLogin(true);
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    finish();
                } else {
                    // Any code other than "101" is treated as rejected credentials.
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Toast.makeText(LoginActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
